/*
 * Builds the detail screen for one place held by a Summary. It inflates its layout, fills the
 * featured and news rows, address, price, participants, thermometer, photo gallery and action
 * icons, and places a marker on an embedded map fragment. The constructor wires listeners and ends
 * in initViews, which fills the fields from summary.getPlace() and then starts two background
 * tasks: IsOpen reads venue hours, and PhotosInstagram appends remote photos to the shared photos
 * list and rebuilds the gallery adapter. showMap and hideMap resize the map view with a
 * ResizeAnimation and toggle the detail panels around it. Most taps either open UIWebSite with a
 * URL stored under the UIWebSite class name as extra key, or hand a new view to
 * uiMain.switchContent.
 */
package br.com.draririx.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.AppOnPlaces;
import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.UIWebSite;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.Itens;
import br.com.draririx.bo.ItensDetails;
import br.com.draririx.bo.ItensFeatured;
import br.com.draririx.bo.Photo;
import br.com.draririx.bo.PhotoDetails;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.foursquare.Foursquare;
import br.com.draririx.bo.instagram.Datum;
import br.com.draririx.bo.instagram.InstaId;
import br.com.draririx.bo.instagram.Instagram;
import br.com.draririx.bo.instagram.next.InstagramNext;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.ShowSummary;
import br.com.draririx.helper.Enum.Thermometer;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.animation.ResizeAnimation;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.helper.NiceSupportMapFragment;
import br.com.draririx.view.pageindicator.CirclePageIndicator;
import br.com.draririx.view.pageindicator.DetailsAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Details extends LinearLayout {
	DetailsAdapter detailsAdapter;
	AppOnPlaces appOnPlaces;
	UIMain uiMain;
	/**
	 * Number of location fixes already passed to the application; after two, the next fix turns
	 * the my-location layer off.
	 */
	private int countLocation = 0;
	Location location;
	NiceSupportMapFragment niceSupportMapFragment;
	GoogleMap googleMap;
	Summary summary;
	/**
	 * Set by addMarker only when a map exists; showMap and hideMap use it to open or close the
	 * info window.
	 */
	Marker marker;
	ProgressBar pbInstagram;
	ImageView ivClose;
	LinearLayout llCategory;
	LinearLayout llDetails;
	/**
	 * Gallery entries shared by initViews and PhotosInstagram: place photos are added first,
	 * Instagram entries are appended later, and each adapter rebuild uses the whole list.
	 */
	List<PhotoDetails> photos;
	LinearLayout llNoticias;
	LinearLayout llFeatured;

	/**
	 * Inflating with attachToRoot true must happen before any findViewById, since the child views
	 * exist only after it. The setCustomView call here runs before the map and the other views are
	 * looked up; it reads only summary and uiMain, both set just above.
	 */
	public Details(UIMain uiMain, final Summary summary) {
		super(uiMain);
		appOnPlaces = (AppOnPlaces) uiMain.getApplication();
		this.summary = summary;
		this.uiMain = uiMain;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_details, this, true);
		setCustomView();
		// The map fragment lives in the activity's support fragment manager, not in this view, so
		// it is looked up there by id; getMap may give null, and every map step below is guarded
		// by that check.
		niceSupportMapFragment = ((NiceSupportMapFragment) uiMain
				.getSupportFragmentManager().findFragmentById(R.id.fMap));
		googleMap = niceSupportMapFragment.getMap();
		pbInstagram = (ProgressBar) findViewById(R.id.pbInstagram);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		llCategory = (LinearLayout)findViewById(R.id.llCategory);
		llDetails = (LinearLayout)findViewById(R.id.llDetails);
		
		llNoticias = (LinearLayout)findViewById(R.id.llNoticias);
		llFeatured = (LinearLayout)findViewById(R.id.llFeatured);
		
		// Both containers are cleared before the loops, so each construction starts from empty
		// lists.
		llFeatured.removeAllViewsInLayout();
		llNoticias.removeAllViewsInLayout();
		
		// One inflated row per featured item. An empty title, description or icon URL hides that
		// part, and a background string, when given, is parsed by Color.parseColor, which throws
		// on a malformed value.
		if (summary.getPlace().getItensFeatured() != null) {
			for (final ItensFeatured itensFeatured : summary.getPlace()
					.getItensFeatured()) {
				View vFeatured = View.inflate(uiMain, R.layout.adapter_featured,
						null);
				TextView tvTitleFeatured = (TextView) vFeatured
						.findViewById(R.id.tvTitleFeatured);
				TextView tvDescriptionFeatured = (TextView) vFeatured
						.findViewById(R.id.tvDescriptionFeatured);
				ImageView ivIconFeatured = (ImageView) vFeatured
						.findViewById(R.id.ivIconFeatured);

				if (!Utils.StringIsNullOrEmpty(itensFeatured.getTittle())) {
					tvTitleFeatured.setText(itensFeatured.getTittle());
				} else {
					tvTitleFeatured.setVisibility(View.GONE);
				}

				if (!Utils.StringIsNullOrEmpty(itensFeatured.getDescription())) {
					tvDescriptionFeatured.setText(itensFeatured
							.getDescription());
				} else {
					tvDescriptionFeatured.setVisibility(View.GONE);
				}

				if (!Utils.StringIsNullOrEmpty(itensFeatured.getIconUrl())) {
					ImageDownloader.getInstance(uiMain).downloadPicasso(
							itensFeatured.getIconUrl(), ivIconFeatured);
				} else {
					ivIconFeatured.setVisibility(View.GONE);
				}
				if (!Utils.StringIsNullOrEmpty(itensFeatured.getBackground()))
					vFeatured.setBackgroundColor(Color
							.parseColor(itensFeatured.getBackground()));

				vFeatured.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A featured item without a link opens the Opportunities screen for this
						// place, storing the place id and the item title in the summary's Extra
						// before switching. With a link it opens the web view instead. Any
						// exception in either path only shows a toast.
						try {
							if (Utils.StringIsNullOrEmpty(itensFeatured
									.getLinkUrl())) {
								Extra extra = summary.getExtra();
								extra.put(Opportunities.class.toString(),
										summary.getPlace().getId());
								extra.put(Opportunities.TITLE,
										itensFeatured
												.getTittle());
								uiMain.switchContent(new Opportunities(uiMain,
										extra));
							} else {
								String url = itensFeatured.getLinkUrl();
								// Map items get the last known location appended as query
								// parameters, e.g. a link L with latitude -23.5 and longitude
								// -46.6 becomes L?latitude=-23.5&longitude=-46.6.
								if (itensFeatured.isMap()) {
									url = String.format("%s?latitude=%s&longitude=%s",
											itensFeatured.getLinkUrl(),
											Configuration.appOnPlaces.getLastLocation().getLatitude(),
											Configuration.appOnPlaces.getLastLocation().getLongitude());
								}
								Intent intent = new Intent(summary.uiMain,
										UIWebSite.class);
								intent.putExtra(UIWebSite.class.toString(),
										url);
								summary.uiMain.startActivity(intent);
							}
						} catch (Exception e) {
							Toast.makeText(uiMain, "Erro ao exibir item.",
									2000).show();
						}
					}
				});
				llFeatured.addView(vFeatured);
			}
		}

		// Each details group adds a header row built from its item group name and description,
		// followed by one row per item of that group, all in llNoticias in that order.
		if (summary.getPlace().getItensDetails() != null) {
			for (ItensDetails itensDetails : summary.getPlace()
					.getItensDetails()) {
				View vItens = View.inflate(uiMain, R.layout.adapter_notices,
						null);
				TextView tvTitleItens = (TextView) vItens
						.findViewById(R.id.tvTitle);
				TextView tvDescriptionItens = (TextView) vItens
						.findViewById(R.id.tvDescription);

				if (!Utils
						.StringIsNullOrEmpty(itensDetails.getItemGroup().getName())) {
					tvTitleItens.setText(itensDetails.getItemGroup()
							.getName());
				} else {
					tvTitleItens.setVisibility(View.GONE);
				}

				if (!Utils.StringIsNullOrEmpty(itensDetails.getItemGroup()
						.getDescription())) {
					tvDescriptionItens.setText(itensDetails.getItemGroup()
							.getDescription());
				} else {
					tvDescriptionItens.setVisibility(View.GONE);
				}
				
				llNoticias.addView(vItens);

				for (final Itens itens : itensDetails.getItens()) {
					// Items with a photo use the image layout, where an empty title is hidden.
					// Items without a photo use the plain notice layout and show the extra label
					// only when a link is present.
					if (!Utils.StringIsNullOrEmpty(itens.getPhotoUrl())) {
						vItens = View.inflate(uiMain, R.layout.adapter_notices_image, null);
						ImageView ivImageNotice = (ImageView)vItens.findViewById(R.id.ivImageNotice);
						TextView tvTitleNotice = (TextView)vItens.findViewById(R.id.tvTitleNotice);
						TextView tvDescriptionNotice = (TextView)vItens.findViewById(R.id.tvDescriptionNotice);
						if (Utils.StringIsNullOrEmpty(itens.getTittle())) {
							tvTitleNotice.setVisibility(View.GONE);
						} else {
							tvTitleNotice.setVisibility(View.VISIBLE);
							tvTitleNotice.setText(itens.getTittle());
						}
						ImageDownloader.getInstance(uiMain).downloadPicasso(
								itens.getPhotoUrl(), ivImageNotice);
						tvDescriptionNotice.setText(itens.getDescription());
					} else {
						vItens = View.inflate(uiMain, R.layout.adapter_notices, null);
						TextView tvTitle = (TextView) vItens.findViewById(R.id.tvTitle);
						TextView tvDescription = (TextView) vItens.findViewById(R.id.tvDescription);
						TextView tvSaibaMais = (TextView) vItens.findViewById(R.id.tvSaibaMais);
						tvTitle.setText(itens.getTittle());
						tvDescription.setText(itens.getDescription());
						if (!Utils.StringIsNullOrEmpty(itens.getLink()) && Utils.StringIsNullOrEmpty(itens.getPhotoUrl()))
							tvSaibaMais.setVisibility(View.VISIBLE);
					}
					
					// Only rows that carry a link get a click listener, and it opens that link in
					// the web view; other rows do nothing when tapped.
					if (!Utils.StringIsNullOrEmpty(itens.getLink())) {
						vItens.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										summary.uiMain, UIWebSite.class);
								intent.putExtra(
										UIWebSite.class.toString(),
										itens.getLink());
								summary.uiMain.startActivity(intent);
							}
						});
					}
					
					llNoticias.addView(vItens);
				}
			}
		}

		// An empty listener still makes the panel clickable, so taps on it are consumed here and
		// are not passed to the views behind it.
		llDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		if (googleMap != null) {
			// Bottom padding of 75 dp shifts the map's visible centre up while the map is
			// collapsed; showMap drops it to 10 when the map fills the view, and hideMap restores
			// it.
			googleMap.setPadding(10, 10, 10, Configuration.getDip(75)); 
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.setMyLocationEnabled(true);

			googleMap
					.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
						// The first two fixes are stored in the application, e.g. fixes one and
						// two raise countLocation to 1 and then 2. The third call turns the
						// location layer off, so no further fixes arrive from it.
						@Override
						public void onMyLocationChange(Location location) {
							if (countLocation < 2) {
								appOnPlaces.setLocation(location);
								countLocation++;
							} else {
								googleMap.setMyLocationEnabled(false);
							}
						}
					});

			// A tap on the map expands it only while the detail panel is visible, so taps on an
			// already expanded map do nothing here.
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {
					if (llDetails.getVisibility() == View.VISIBLE)
					showMap();
				}
			});
		}
		
		// The close icon becomes visible only when showMap finishes, and tapping it shrinks the
		// map back.
		ivClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMap();
			}
		});
		initViews();
	}

	/**
	 * Picks a category icon by name after lowercasing and trimming, e.g. " Bares " matches "Bares"
	 * and gets ic_2_category_on. A name matching none of the ten leaves the image unchanged, and a
	 * null name throws.
	 */
	private void setImageCategory(ImageView imageView, String categoryName) {

		categoryName = categoryName.toLowerCase().trim();

		if (categoryName.equalsIgnoreCase("Explorar"))
			imageView.setImageResource(R.drawable.ic_0_category_on);

		else if (categoryName.equalsIgnoreCase("Restaurantes"))
			imageView.setImageResource(R.drawable.ic_1_category_on);

		else if (categoryName.equalsIgnoreCase("Bares"))
			imageView.setImageResource(R.drawable.ic_2_category_on);

		else if (categoryName.equalsIgnoreCase("Baladas"))
			imageView.setImageResource(R.drawable.ic_3_category_on);

		else if (categoryName.equalsIgnoreCase("Lazer"))
			imageView.setImageResource(R.drawable.ic_4_category_on);

		else if (categoryName.equalsIgnoreCase("Shopping"))
			imageView.setImageResource(R.drawable.ic_5_category_on);

		else if (categoryName.equalsIgnoreCase("Hospedagem"))
			imageView.setImageResource(R.drawable.ic_6_category_on);

		else if (categoryName.equalsIgnoreCase("Educação"))
			imageView.setImageResource(R.drawable.ic_7_category_on);

		else if (categoryName.equalsIgnoreCase("Empresas"))
			imageView.setImageResource(R.drawable.ic_8_category_on);

		else if (categoryName.equalsIgnoreCase("Transportes"))
			imageView.setImageResource(R.drawable.ic_9_category_on);
	}

	/**
	 * Grows the map view from its current size to the full size of this view. The panels are
	 * hidden when the animation starts so the map has room. When it ends, the close icon appears,
	 * padding shrinks to 10 on every side, the marker's info window opens and the camera recentres
	 * on the place at zoom 15.
	 */
	private void showMap() {
		View l = niceSupportMapFragment.getView();
		Animation a = new ResizeAnimation(l,l.getWidth(),l.getHeight(),getWidth(),getHeight());
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				llDetails.setVisibility(View.GONE);
				llCategory.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				ivClose.setVisibility(View.VISIBLE);
				googleMap.setPadding(10, 10, 10, 10); 
				marker.showInfoWindow();
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(summary.getPlace().getAddress().getLatitude(), summary.getPlace().getAddress().getLongitude()), 15));
			}
		});
		l.startAnimation(a);
	}

	/**
	 * Reverses showMap by shrinking the map to this view's width and 200 dp height. At the start
	 * it restores the 75 dp bottom padding and hides the info window; at the end it shows the
	 * panels again and recentres at zoom 15.
	 */
	private void hideMap() {
		View l = niceSupportMapFragment.getView();
		Animation a = new ResizeAnimation(l,l.getWidth(),l.getHeight(),getWidth(),Configuration.getDip(200));
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ivClose.setVisibility(View.GONE);
				googleMap.setPadding(10, 10, 10, Configuration.getDip(75)); 
				marker.hideInfoWindow();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				llDetails.setVisibility(View.VISIBLE);
				llCategory.setVisibility(View.VISIBLE);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(summary.getPlace().getAddress().getLatitude(), summary.getPlace().getAddress().getLongitude()), 15));
			}
		});
		l.startAnimation(a);
	}
	
	/**
	 * Fills every field of the detail layout from the place, then starts the two background tasks.
	 * setCustomView runs again here so the action bar reflects the current participation state.
	 */
	private void initViews() {
		setCustomView();
		ImageView ivLocal;
		LinearLayout imCategoryWithSpace = (LinearLayout)findViewById(R.id.imCategoryWithSpace);
		LinearLayout imCategoryWithoutSpace = (LinearLayout)findViewById(R.id.imCategoryWithoutSpace);
		// Two header variants exist. Without a place photo, the variant with margin shows a
		// category icon; otherwise the plain one shows the downloaded photo. ivLocal points to the
		// image view of whichever variant is visible.
		if (Utils.StringIsNullOrEmpty(summary.getPlace().getPhotoUrl())) {
			imCategoryWithoutSpace.setVisibility(View.GONE);
			imCategoryWithSpace.setVisibility(View.VISIBLE);
			ivLocal = (ImageView)findViewById(R.id.ivLocalWithMargin);
		} else {
			imCategoryWithoutSpace.setVisibility(View.VISIBLE);
			imCategoryWithSpace.setVisibility(View.GONE);
			ivLocal = (ImageView)findViewById(R.id.ivLocal);
		}
		TextView tvCategory = (TextView) findViewById(R.id.tvCategory);
		TextView tvType = (TextView) findViewById(R.id.tvType);
		TextView tvDistance = (TextView) findViewById(R.id.tvDistance);
		ImageView ivComments = (ImageView) findViewById(R.id.ivComments);
		TextView tvCommentsCount = (TextView) findViewById(R.id.tvCommentsCount);
		TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
		LinearLayout llParticipantsCount = (LinearLayout) findViewById(R.id.llParticipantsCount);
		LinearLayout llFace = (LinearLayout) findViewById(R.id.llFace);
		TextView tvFace = (TextView) findViewById(R.id.tvFace);
		LinearLayout llFemale = (LinearLayout) findViewById(R.id.llFemale);
		TextView tvFemale = (TextView) findViewById(R.id.tvFemale);
		LinearLayout llMale = (LinearLayout) findViewById(R.id.llMale);
		TextView tvMale = (TextView) findViewById(R.id.tvMale);
		LinearLayout llFotos = (LinearLayout) findViewById(R.id.llFotos);
		ViewPager vpDetailPhotos = (ViewPager) findViewById(R.id.vpDetailPhotos);
		CirclePageIndicator cpDetailPhotos = (CirclePageIndicator) findViewById(R.id.cpDetailPhotos);
		LinearLayout llThermometer = (LinearLayout) findViewById(R.id.llThermometer);
		
		LinearLayout llValue = (LinearLayout)findViewById(R.id.llValue);
		TextView tvValue1 = (TextView)findViewById(R.id.tvValue1); 
		TextView tvValue2 = (TextView)findViewById(R.id.tvValue2);
		TextView tvValueDetail = (TextView)findViewById(R.id.tvValueDetail);
		
		ImageView ivParticipateRange = (ImageView) findViewById(R.id.ivParticipateRange);
		
		TextView tvTitleDetails = (TextView)findViewById(R.id.tvTitleDetails);
		LinearLayout llDetailsComp = (LinearLayout)findViewById(R.id.llDetailsComp);
		
		LinearLayout dividerCardapio = (LinearLayout)findViewById(R.id.dividerCardapio);
		LinearLayout llCardapio = (LinearLayout)findViewById(R.id.llCardapio);
		TextView tvCardapio = (TextView)findViewById(R.id.tvCardapio);
		
		LinearLayout llDescription = (LinearLayout)findViewById(R.id.llDescription);
		TextView tvDescription = (TextView)findViewById(R.id.tvDescription);
		
		LinearLayout dividerFacebook = (LinearLayout)findViewById(R.id.dividerFacebook);
		LinearLayout llFacebook = (LinearLayout)findViewById(R.id.llFacebook);
		TextView tvFacebook = (TextView) findViewById(R.id.tvFacebook);
		
		// The section title and body are hidden only when the menu URL, the description and the
		// Facebook id are all empty.
		if (Utils.StringIsNullOrEmpty(summary.getPlace().getMenuUrl()) && Utils.StringIsNullOrEmpty(summary.getPlace().getDescription()) && Utils.StringIsNullOrEmpty(summary.getPlace().getFacebookId())) {
			llDetailsComp.setVisibility(View.GONE);
			tvTitleDetails.setVisibility(View.GONE);
		} else {
			llDetailsComp.setVisibility(View.VISIBLE);
			tvTitleDetails.setVisibility(View.VISIBLE);
		}
		
		// The menu row appears only when there is a menu URL; its divider is hidden when neither a
		// description nor a Facebook id follows it.
		if (Utils.StringIsNullOrEmpty(summary.getPlace().getMenuUrl())) {
			llCardapio.setVisibility(View.GONE);
		} else {
			if (Utils.StringIsNullOrEmpty(summary.getPlace().getDescription()) && Utils.StringIsNullOrEmpty(summary.getPlace().getFacebookId())) {
				dividerCardapio.setVisibility(View.GONE);
			}
			llCardapio.setVisibility(View.VISIBLE);
			tvCardapio.setText("VER CARDÁPIO");
			llCardapio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							summary.uiMain, UIWebSite.class);
					intent.putExtra(
							UIWebSite.class.toString(),
							summary.getPlace().getMenuUrl());
					summary.uiMain.startActivity(intent);
				}
			});
		}
		
		if (Utils.StringIsNullOrEmpty(summary.getPlace().getDescription())) {
			llDescription.setVisibility(View.GONE);
		} else {
			llDescription.setVisibility(View.VISIBLE);
			tvDescription.setText(summary.getPlace().getDescription());
		}
		
		// The Facebook row shows, and on tap opens, the profile address built from the place's
		// Facebook id.
		if (Utils.StringIsNullOrEmpty(summary.getPlace().getFacebookId())) {
			llFacebook.setVisibility(View.GONE);
		} else {
			if (Utils.StringIsNullOrEmpty(summary.getPlace().getDescription()) && Utils.StringIsNullOrEmpty(summary.getPlace().getFacebookId())) {
				dividerFacebook.setVisibility(View.GONE);
			}
			llFacebook.setVisibility(View.VISIBLE);
			tvFacebook.setText("http://www.facebook.com/" + summary.getPlace().getFacebookId());
			llFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							summary.uiMain, UIWebSite.class);
					intent.putExtra(
							UIWebSite.class.toString(),
							"http://www.facebook.com/" + summary.getPlace().getFacebookId());
					summary.uiMain.startActivity(intent);
				}
			});
		}
		
		// A true range flag selects the open-group status icon, and false selects the off icon.
		ivParticipateRange.setImageResource((summary.getPlace().getInParticipateRange()) ? 
				R.drawable.ico_status_group_open :
					R.drawable.ic_status_off);
		
		// Price levels 1 to 4 split four dollar signs between two labels, e.g. level 3 gives "$$$"
		// and "$", and level 4 gives "$$$$" and an empty label. Null or 0 hides the row, and any
		// other value leaves the labels as inflated.
		if (summary.getPlace().getPrice() == null || summary.getPlace().getPrice() == 0) {
			llValue.setVisibility(View.GONE);
		}
		else {
			if (summary.getPlace().getPrice() == 1) {
				tvValue1.setText("$");
				tvValue2.setText("$$$");
				tvValueDetail.setText("(até R$25)");
			} else if (summary.getPlace().getPrice() == 2) {
				tvValue1.setText("$$");
				tvValue2.setText("$$");
				tvValueDetail.setText("(de R$26 até R$50)");
			} else if (summary.getPlace().getPrice() == 3) {
				tvValue1.setText("$$$");
				tvValue2.setText("$");
				tvValueDetail.setText("(de R$51 até R$100)");
			} else if (summary.getPlace().getPrice() == 4) {
				tvValue1.setText("$$$$");
				tvValue2.setText("");
				tvValueDetail.setText("(a partir de R$100)");
			}
		}
		textParticipate();
		if (summary.getPlace().getPhotos() != null
				&& summary.getPlace().getPhotos().size() > 0) {
			llFotos.setVisibility(View.VISIBLE);
			
			if (photos == null)
				photos = new ArrayList<PhotoDetails>();
			
			// Each place photo becomes a gallery entry of type "image". Its creation date is
			// parsed as a UTC timestamp with milliseconds and a literal Z, and a value that fails
			// to parse leaves the date null.
			for (Photo phot : summary.getPlace().getPhotos()) {
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				PhotoDetails photoDetails = new PhotoDetails();
				try {
					photoDetails.setCreationDate(df.parse(phot.getCreationDate()));
				} catch (ParseException e) {
					photoDetails.setCreationDate(null);
				}
				photoDetails.setInstagram(false);
				photoDetails.setMediumPhotoUrl(phot.getMediumPhotoUrl());
				photoDetails.setPhotoUrl(phot.getPhotoUrl());
				photoDetails.setSmallPhotoUrl(phot.getSmallPhotoUrl());
				photoDetails.setType("image");

				photos.add(photoDetails);
			}
			// The adapter built here shows the place photos right away; PhotosInstagram later
			// replaces it with one over the extended list.
			if (photos != null
					&& photos.size() > 0) {
				detailsAdapter = new DetailsAdapter(uiMain
						.getSupportFragmentManager(), photos);
				vpDetailPhotos.setAdapter(detailsAdapter);
				cpDetailPhotos.setViewPager(vpDetailPhotos);
				cpDetailPhotos.setSnap(true);
			}
		} else {
			llFotos.setVisibility(View.GONE);
		}

		tvCategory.setText(summary.getPlace().getCategory().getName());
		tvType.setText(summary.getPlace().getSubCategory());
		tvFace.setText(Integer.toString(summary.getPlace()
				.getFacebookParticipantsCount()));
		tvMale.setText(Integer.toString(summary.getPlace()
				.getMaleParticipantsCount()));
		tvFemale.setText(Integer.toString(summary.getPlace()
				.getFemaleParticipantsCount()));
		tvDistance.setText(summary.getPlace().getDistance());
		tvAddress.setText(summary.getPlace().getAddress().getStreet());
		setThermometer(summary.getPlace(), llThermometer);
		startIcons(summary.getPlace());
		// The marker is added only when the map exists, so marker stays null when there is no map.
		if (googleMap != null)
			addMarker(summary.getPlace());
	
		if (Utils.StringIsNullOrEmpty(summary.getPlace().getPhotoUrl())) {
			setImageCategory(ivLocal, summary.getPlace().getCategory().getName());
		} else {
			ImageDownloader.getInstance(uiMain).downloadPicassoRounded(summary.getPlace().getPhotoUrl(), ivLocal, 50, 0);
		}

		// The participants row is hidden when all three counts are zero. Otherwise each zero count
		// is dimmed to half opacity, e.g. Facebook 3, male 0, female 1 dims only the male entry.
		if (summary.getPlace().getFacebookParticipantsCount() == 0
				&& summary.getPlace().getMaleParticipantsCount() == 0
				&& summary.getPlace().getFemaleParticipantsCount() == 0) {
			llParticipantsCount.setVisibility(View.GONE);
		} else {
			llParticipantsCount.setVisibility(View.VISIBLE);
			if (summary.getPlace().getFacebookParticipantsCount() == 0) {
				llFace.setAlpha(.5f);
			}
			if (summary.getPlace().getMaleParticipantsCount() == 0) {
				llMale.setAlpha(.5f);
			}
			if (summary.getPlace().getFemaleParticipantsCount() == 0) {
				llFemale.setAlpha(.5f);
			}
		}
		// A count of 1 reads "1 opinião" and 3 reads "3 opiniões"; zero hides both the text and
		// the icon.
		if (summary.getPlace().getOpinionsCount() == 0) {
			tvCommentsCount.setVisibility(View.GONE);
			ivComments.setVisibility(View.GONE);
		} else {
			tvCommentsCount.setText(Integer.toString(summary.getPlace()
					.getOpinionsCount())
					+ ((summary.getPlace().getOpinionsCount() > 1) ? " opiniões"
							: " opinião"));
			ivComments.setVisibility(View.VISIBLE);
		}
		// Both tasks start after the views are filled, because their results update views found in
		// this layout.
		new IsOpen().execute();
		new PhotosInstagram().execute();
	}

	/**
	 * Sets the participation text and colour. The button gets a listener only while the user is
	 * participating, and then opens a new Summary set to show the Mural, reusing the same Extra.
	 */
	public void textParticipate() {

		Button btParticipate = (Button) findViewById(R.id.btParticipate);
		TextView tvParticipate = (TextView) findViewById(R.id.tvParticipate);

		if (!summary.getPlace().getParticipating()) {
			tvParticipate
					.setText("Para participar é necessário estar no local");

			tvParticipate.setTextColor(Color.parseColor("#666666"));

		} else {

			tvParticipate.setTextColor(Color.parseColor("#76BC26"));
			tvParticipate.setText("Você está participando");

			btParticipate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					summary.getExtra().put(
							ShowSummary.class.toString(),
							ShowSummary.Mural);
					uiMain.switchContent(new Summary(uiMain, summary.getExtra()));
				}
			});
		}
	}

	/**
	 * Places a marker at the address coordinates with the name as title and the street as snippet.
	 * It keeps the marker for the show and hide animations and moves the camera there at zoom 15.
	 */
	private void addMarker(Place place) {
		LatLng latLng = new LatLng(place.getAddress().getLatitude(), place
				.getAddress().getLongitude());

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.title(place.getName());
		markerOptions.snippet(place.getAddress().getStreet());
		markerOptions.icon(BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.marker)));
		markerOptions.draggable(true);
		markerOptions.visible(true);

		marker = googleMap.addMarker(markerOptions);

		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
	}

	/**
	 * Enables or greys out each action. The on state uses blue text and attaches a listener; the
	 * off state uses grey text and attaches none. Favorite always gets a listener, and its icon
	 * shows the current flag.
	 */
	private void startIcons(final Place place) {
		LinearLayout llCall = (LinearLayout) findViewById(R.id.llCall);
		ImageView ivCall = (ImageView) findViewById(R.id.ivCall);
		TextView tvCall = (TextView) findViewById(R.id.tvCall);

		LinearLayout llRoute = (LinearLayout) findViewById(R.id.llRoute);
		ImageView ivRoute = (ImageView) findViewById(R.id.ivRoute);
		TextView tvRoute = (TextView) findViewById(R.id.tvRoute);

		LinearLayout llSite = (LinearLayout) findViewById(R.id.llSite);
		ImageView ivSite = (ImageView) findViewById(R.id.ivSite);
		TextView tvSite = (TextView) findViewById(R.id.tvSite);

		LinearLayout llFavorite = (LinearLayout) findViewById(R.id.llFavorite);
		ImageView ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
		TextView tvFavorite = (TextView) findViewById(R.id.tvFavorite);

		// Calling needs a non-null phone with a non-empty dial number. The number is trimmed and
		// URI-encoded after "tel:", and ACTION_CALL places the call directly rather than opening
		// the dialer.
		if (place.getPhone() != null
				&& !Utils.StringIsNullOrEmpty(place.getPhone().getDialNumber())) {
			ivCall.setImageResource(R.drawable.ic_call_on);
			tvCall.setTextColor(Color.parseColor("#43619E"));
			llCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ Uri.encode(place.getPhone()
											.getDialNumber().trim())));
					uiMain.startActivity(intent);
				}
			});
		} else {
			ivCall.setImageResource(R.drawable.ic_call_off);
			tvCall.setTextColor(Color.parseColor("#CCCCCC"));
		}

		// Coordinates of exactly 0,0 count as no location and disable the route action.
		if (place.getAddress().getLatitude() == 0
				&& place.getAddress().getLongitude() == 0) {
			ivRoute.setImageResource(R.drawable.ic_route_off);
			tvRoute.setTextColor(Color.parseColor("#CCCCCC"));
		} else {
			ivRoute.setImageResource(R.drawable.ic_route_on);
			tvRoute.setTextColor(Color.parseColor("#43619E"));
			llRoute.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Try Waze first, then Google navigation, then the Waze store page
					try {
						// Coordinates are written with Double.toString, e.g. latitude -23.5 and
						// longitude -46.6 give ll=-23.5,-46.6.
						String uri = String.format("waze://?ll=%s,%s&navigate=yes",
								Double.toString(place.getAddress().getLatitude()),
								Double.toString(place.getAddress().getLongitude()));

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						uiMain.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						// The first catch handles only a missing activity for the waze URI. The
						// second fallback catches any exception and then opens the store page.
						try {
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse(String
											.format("google.navigation:q=%s,%s",
													Double.toString(place.getAddress().getLatitude()),
													Double.toString(place.getAddress().getLongitude()))));

							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							uiMain.startActivity(intent);

						} catch (Exception e) {
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.waze"));
							uiMain.startActivity(intent);
						}
					}
				}
			});
		}

		if (!Utils.StringIsNullOrEmpty(place.getSiteUrl())) {
			ivSite.setImageResource(R.drawable.ic_web_on);
			tvSite.setTextColor(Color.parseColor("#43619E"));
			llSite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							summary.uiMain, UIWebSite.class);
					intent.putExtra(
							UIWebSite.class.toString(),
							place.getSiteUrl());
					summary.uiMain.startActivity(intent);
				}
			});
		} else {
			ivSite.setImageResource(R.drawable.ic_web_off);
			tvSite.setTextColor(Color.parseColor("#CCCCCC"));
		}

		if (place.getFavorite()) {
			ivFavorite.setImageResource(R.drawable.ic_favorites_on);
		} else {
			ivFavorite.setImageResource(R.drawable.ic_favorites_details);
		}
		tvFavorite.setTextColor(Color.parseColor("#43619E"));
		llFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFavorite(place);
			}
		});
	}

	/**
	 * Toggles the favorite on the server in the background: DELETE when the place is already a
	 * favorite, POST otherwise, both to the same per-place path. The button is hidden behind a
	 * progress bar while the request runs and is shown again either way. The flag and icon flip
	 * only when the request returned without an exception.
	 */
	private void setFavorite(final Place place) {
		final LinearLayout llFavorite = (LinearLayout) findViewById(R.id.llFavorite);
		final ImageView ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
		final ProgressBar pbFavorite = (ProgressBar) findViewById(R.id.pbFavorites);

		class Favorite extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				llFavorite.setVisibility(View.GONE);
				pbFavorite.setVisibility(View.VISIBLE);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if (place.getFavorite()) {
						Network.delete(String.format(
								"user/place/%s/favorite", place.getId()), true);
					} else {
						Network.post(String.format("user/place/%s/favorite",
								place.getId()), null, true);
					}
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				pbFavorite.setVisibility(View.GONE);
				if (result) {
					if (place.getFavorite()) {
						place.setFavorite(false);
						ivFavorite
								.setImageResource(R.drawable.ic_favorites_details);
					} else {
						place.setFavorite(true);
						ivFavorite.setImageResource(R.drawable.ic_favorites_on);
					}
				}
				llFavorite.setVisibility(View.VISIBLE);
			}
		}
		new Favorite().execute();
	}

	/**
	 * Text-level fallback used when the numeric temperature cannot be read. WARM, HOT and BOILING
	 * map to fixed icons with the labels 20, 32 and 40 degrees, and NONE hides the layout. Any
	 * other value leaves the icon and label as they were, changing only their opacity.
	 */
	private void setThermometer(String thermometer,
			LinearLayout linearLayoutThermometer) {
		if (thermometer.equalsIgnoreCase(Thermometer.NONE.toString())) {
			linearLayoutThermometer.setVisibility(View.GONE);
		}

		ImageView ivThermometer = (ImageView) linearLayoutThermometer
				.findViewById(R.id.ivThermometer);
		TextView tvThermometer = (TextView) linearLayoutThermometer
				.findViewById(R.id.tvThermometer);

		if (thermometer.equalsIgnoreCase(Thermometer.WARM.toString())) {
			ivThermometer.setImageResource(R.drawable.ic_termometro_min);
			tvThermometer.setText("20˚C");
		} else if (thermometer.equalsIgnoreCase(Thermometer.HOT.toString())) {
			ivThermometer.setImageResource(R.drawable.ic_termometro_med);
			tvThermometer.setText("32˚C");
		} else if (thermometer.equalsIgnoreCase(Thermometer.BOILING.toString())) {
			ivThermometer.setImageResource(R.drawable.ic_termometro_max);
			tvThermometer.setText("40˚C");
		}
		ivThermometer.setAlpha(.8f);
		tvThermometer.setAlpha(.5f);

	}

	/**
	 * Chooses a thermometer icon from the numeric temperature in the bands (0,10], (10,15],
	 * (15,22], (22,28], (28,34] and (34,40], e.g. 25 selects therm_quente. The label shows the
	 * number with a degree sign. A value of 0 or a NONE level hides the layout, and values outside
	 * 1 to 40 keep whatever icon the layout had. If reading either value throws, the catch below
	 * uses the text level instead.
	 */
	private void setThermometer(final Place place,
			LinearLayout linearLayoutThermometer) {
		try {
			int temperature = place.getTemperature();
			if (temperature == 0
					|| place.getThermometer().equalsIgnoreCase(
							Thermometer.NONE.toString())) {
				linearLayoutThermometer.setVisibility(View.GONE);
			}

			ImageView ivThermometer = (ImageView) linearLayoutThermometer
					.findViewById(R.id.ivThermometer);
			TextView tvThermometer = (TextView) linearLayoutThermometer
					.findViewById(R.id.tvThermometer);

			if (temperature > 0 && temperature <= 10) 
				ivThermometer.setImageResource(R.drawable.therm_frio);
	        else if (temperature > 10 && temperature <= 15) 
	        	ivThermometer.setImageResource(R.drawable.therm_morno);
	        else if (temperature > 15 && temperature <= 22) 
	        	ivThermometer.setImageResource(R.drawable.therm_aquecendo);
	        else if (temperature > 22 && temperature <= 28) 
	        	ivThermometer.setImageResource(R.drawable.therm_quente);
	        else if (temperature > 28 && temperature <= 34) 
	        	ivThermometer.setImageResource(R.drawable.therm_muito_quente);
	        else if (temperature > 34 && temperature <= 40) 
	        	ivThermometer.setImageResource(R.drawable.therm_fervendo);

			tvThermometer.setText(Integer.toString(temperature) + "˚C");
			tvThermometer.setTextColor(Color.parseColor("#000000"));
			ivThermometer.setAlpha(.8f);
			tvThermometer.setAlpha(.5f);
		} catch (Exception e) {
			// Fall back to the textual thermometer level
			setThermometer(place.getThermometer(), linearLayoutThermometer);
		}
	}

	/**
	 * Builds the action bar view and hands it to the Summary. While the user is participating, the
	 * left item is replaced with the menu count view and toggles uiMain's menu; otherwise the
	 * action icon calls uiMain.back. The "Editar" action is set up but always hidden.
	 */
	public void setCustomView() {
		View view = Layouts.Inflate(uiMain, R.layout.action_bar);

		LinearLayout llItemLeft = (LinearLayout) view
				.findViewById(R.id.llItemLeft);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);

		if (summary.getPlace().getParticipating()) {
			View viewMenu = View.inflate(uiMain, R.layout.menu_count, null);

			llItemLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uiMain.toggle();
				}
			});
			llItemLeft.removeAllViewsInLayout();
			llItemLeft.addView(viewMenu);
		} else {
			ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
			ivAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uiMain.back();
				}
			});
		}

		// The title is set only when the place has a non-empty name; otherwise the inflated title
		// text stays.
		if (summary.getPlace() != null && !Utils.StringIsNullOrEmpty(summary.getPlace().getName())) {
			tvTitle.setText(summary.getPlace().getName());
		}
		tvAction.setText("Editar");

		tvAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		tvAction.setVisibility(View.GONE);

		summary.setCustomView(view);
	}

	/**
	 * Loads Instagram media for the place in the background. When the place has no Instagram id,
	 * it looks one up from the Foursquare id and takes the first result. It then appends the first
	 * page and at most one following page to photos. Any exception, e.g. an empty lookup result at
	 * get(0), makes it return false, and the gallery is left as initViews built it.
	 */
	class PhotosInstagram extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbInstagram.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String instagramId = "";

				if (Utils.StringIsNullOrEmpty(summary.getPlace()
						.getInstagramId())) {
					InstaId instaId = new Gson().fromJson(Network
							.getInstagramId(summary.getPlace()
									.getFoursquareid()), InstaId.class);
					instagramId = instaId.getData().get(0).getId();
				} else {
					instagramId = summary.getPlace().getInstagramId();
				}

				Instagram instagram = addValue(new Gson()
						.fromJson(Network.getInstagramPhotos(instagramId),
								Instagram.class));

				if (instagram != null && !Utils.StringIsNullOrEmpty(instagram.getPagination().getNextUrl()))
				addValue(new Gson()
						.fromJson(Network.getWithoutDefault(
								instagram.getPagination().getNextUrl(), false),
								InstagramNext.class));

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Turns each datum into a gallery entry marked as Instagram. The created time is in
		 * seconds and is multiplied by 1000 for Date, e.g. "1400000000" becomes 1400000000000 ms.
		 * It returns its argument so the caller can read the pagination; null input returns null
		 * and adds nothing.
		 */
		private Instagram addValue(Instagram instagram) {
			if (instagram == null)
				return null;
			else {
				if (photos == null)
					photos = new ArrayList<PhotoDetails>();
			
				for (Datum datum : instagram.getData()) {
					PhotoDetails photoDetails = new PhotoDetails();
					if (!Utils.StringIsNullOrEmpty(datum.getCreatedTime()))
						photoDetails.setCreationDate(new Date(Long
								.parseLong(datum.getCreatedTime()) * 1000));
					photoDetails.setInstagram(true);
					photoDetails.setSmallPhotoUrl(datum
							.getImages().getLowResolution().getUrl());
					photoDetails.setPhotoUrl(datum.getImages()
							.getStandardResolution().getUrl());
					photoDetails.setUsername(datum
							.getUser().getUsername());
					photoDetails.setType(datum.getType());
					photoDetails.setLink(datum.getLink());
					if (datum.getCaption() != null)
						photoDetails.setTextPhoto(datum.getCaption().getText());
					photos.add(photoDetails);
				}	
			}
			return instagram;
		}
		
		/**
		 * Same mapping for the follow-up page type, which has its own Datum class. It returns
		 * nothing because no further page is fetched after this one.
		 */
		private void addValue(InstagramNext instagram) {
			if (instagram != null) {
				if (photos == null)
					photos = new ArrayList<PhotoDetails>();
				for (br.com.draririx.bo.instagram.next.Datum datum : instagram.getData()) {
					PhotoDetails photoDetails = new PhotoDetails();
					if (!Utils.StringIsNullOrEmpty(datum.getCreatedTime()))
						photoDetails.setCreationDate(new Date(Long
								.parseLong(datum.getCreatedTime()) * 1000));
					photoDetails.setInstagram(true);
					photoDetails.setSmallPhotoUrl(datum
							.getImages().getLowResolution().getUrl());
					photoDetails.setPhotoUrl(datum.getImages()
							.getStandardResolution().getUrl());
					photoDetails.setUsername(datum
							.getUser().getUsername());
					photoDetails.setType(datum.getType());
					photoDetails.setLink(datum.getLink());
					if (datum.getCaption() != null)
						photoDetails.setTextPhoto(datum.getCaption().getText());
					photos.add(photoDetails);
				}
			}
		}

		/**
		 * On success the gallery is rebuilt over the combined list and made visible, even when the
		 * place itself had no photos. Exceptions from the fragment manager, such as when the view
		 * is no longer attached, are only logged.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pbInstagram.setVisibility(View.GONE);
			if (result) {
				try {
					LinearLayout llFotos = (LinearLayout) findViewById(R.id.llFotos);
					ViewPager vpDetailPhotos = (ViewPager) findViewById(R.id.vpDetailPhotos);
					CirclePageIndicator cpDetailPhotos = (CirclePageIndicator) findViewById(R.id.cpDetailPhotos);
					detailsAdapter = new DetailsAdapter(uiMain
							.getSupportFragmentManager(), photos);
					vpDetailPhotos.setAdapter(detailsAdapter);
					cpDetailPhotos.setViewPager(vpDetailPhotos);
					cpDetailPhotos.setSnap(true);
					llFotos.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					Log.e(Details.class.toString(),
							"IllegalStateException - Fragment DetailsFragment is not currently in the FragmentManager");
				}
			}
		}
	}
	
	/**
	 * Removes the fragment found under R.id.fMap through a transaction on the activity's support
	 * fragment manager.
	 */
	public void onDestroy(){
	     Fragment fragment = niceSupportMapFragment.getFragmentManager().findFragmentById(R.id.fMap);
	     FragmentTransaction ft = uiMain.getSupportFragmentManager().beginTransaction();
	     ft.remove(fragment);
	     ft.commit();
	}
	
	/**
	 * Reads the place's venue from Foursquare in the background, and any failure yields null. On
	 * the UI thread, the open or closed tag is shown from the venue hours; a null result or a
	 * missing nested field hides it.
	 */
	class IsOpen extends AsyncTask<Void, Void, Foursquare> {
		@Override
		protected Foursquare doInBackground(Void... params) {
			Foursquare foursquare = null;
			try {
				foursquare = new Gson().fromJson(Network.getFoursquare(
									summary.getPlace().getFoursquareid()), Foursquare.class);
			} catch (Exception e) {
			}
			return foursquare;
		}

		@Override
		protected void onPostExecute(Foursquare result) {
			super.onPostExecute(result);
			ImageView ivTag = (ImageView)findViewById(R.id.ivTag);
			if (result != null) {
				try {
					ivTag.setVisibility(View.VISIBLE);
					if (result.getResponse().getVenue().getHours().getIsOpen()) 
						ivTag.setImageResource(R.drawable.tag_open);
					else
						ivTag.setImageResource(R.drawable.tag_close);
				} catch (Exception e) {
					ivTag.setVisibility(View.GONE);
				}
			} else {
				ivTag.setVisibility(View.GONE);
			}
		}
	}
}
