/*
 * Builds the timeline filter panel and edits the TimeFilter held by the main screen's appOnPlaces
 * directly. It covers ordering by most indicated or by distance, a distance bar, and a category
 * chosen through DialogCategory. The category button starts that dialog for a result on UIMain,
 * and the owner must hand the returned intent to setCategoryButton, which stores both ids and
 * refreshes the button label. Apply passes the same TimeFilter object to
 * OnFilterTimeline.onFilter, while cancel only calls onCancel. The constructor first mirrors the
 * filter's stored order and distance into the controls.
 */
package br.com.draririx.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.TimeFilter;
import br.com.draririx.bo.filter.Category;
import br.com.draririx.bo.filter.SubCategory;
import br.com.draririx.helper.Configuration;

import java.util.List;

public class FilterTimeline extends LinearLayout {

	/**
	 * The object returned by getTimeFilter. The controls write into it as they change, not when
	 * apply is pressed.
	 */
	TimeFilter timeFilter;

	OnFilterTimeline onFilterTimeline;

	ImageButton ibIndicated, ibDistance;
	Button btCategoria, btLimpar;
	SeekBar sbDistance;
	TextView tvDistance;

	public FilterTimeline(final UIMain uiMain,
			OnFilterTimeline onFilterTimeline) {
		super(uiMain);

		this.timeFilter = uiMain.appOnPlaces.getTimeFilter();
		this.onFilterTimeline = onFilterTimeline;

		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_filter_timeline, this, true);

		ibIndicated = (ImageButton) findViewById(R.id.ibIndicated);
		ibDistance = (ImageButton) findViewById(R.id.ibDistance);
		btCategoria = (Button) findViewById(R.id.btCategoria);
		sbDistance = (SeekBar) findViewById(R.id.sbDistance);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		btLimpar = (Button) findViewById(R.id.btLimpar);

		ibIndicated.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setIndicated();
			}
		});

		ibDistance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDistance();
			}
		});

		btCategoria.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Exeção caso não existe categorias na memória
					Configuration.appOnPlaces.getCategories().getCategories();
					Intent intent = new Intent(uiMain, DialogCategory.class);
					
					// Ids are passed only when set, so for a filter with no category the hasExtra
					// checks in DialogCategory leave its spinners at their defaults.
					if( timeFilter.getCategoryId() != null ){
						intent.putExtra(DialogCategory.CATEGORY, timeFilter.getCategoryId());
					}
					
					if( timeFilter.getSubCategoryId() != null){
						intent.putExtra(DialogCategory.SUBCATEGORY, timeFilter.getSubCategoryId());
					}
					
					uiMain.startActivityForResult(intent, DialogCategory.REQUEST_CODE);
				} catch (Exception e) {
					Log.e(FilterTimeline.class.toString(), "Error show Category");
				}
			}
		});

		sbDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is stored only when the drag ends, while the label follows every
				// change. The label shows progress plus one, so progress 0 reads "1 KM".
				timeFilter.setCountKM(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tvDistance.setText(Integer.toString(progress + 1) + " KM");
			}
		});

		btLimpar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing leaves distance ordering highlighted, the label "Todas" in grey and the
				// bar at progress 2. If the progress actually changes, the label then shows "3
				// KM". The filter object is reset by its own clear.
				ibDistance.setImageResource(R.drawable.ico_filter_pin);
				ibIndicated .setImageResource(R.drawable.ico_filter_thermometer_off);
				btCategoria .setText("Todas");
				sbDistance.setProgress(2);
				btCategoria.setTextColor(Color.parseColor("#C7C7C7"));
				timeFilter.clear();
			}
		});

		// The comparison ignores case. Any other order leaves both icons as the layout defines
		// them.
		if (timeFilter.getOrder().equalsIgnoreCase("most_indicated")) {
			setIndicated();
		} else if (timeFilter.getOrder().equalsIgnoreCase("distance")) {
			setDistance();
		}

		sbDistance.setProgress(timeFilter.getCountKM(false));
		tvDistance
				.setText(Integer.toString(timeFilter.getCountKM(true)) + " KM");

		this.setTextButton();
		this.setCustomView();
	}

	/**
	 * Ignores a null intent or one lacking either id. The done button in DialogCategory writes
	 * both, so its result passes.
	 */
	public void setCategoryButton(Intent intent) {
		if (intent != null && intent.hasExtra(DialogCategory.CATEGORY) && intent.hasExtra(DialogCategory.SUBCATEGORY) ) {

			this.timeFilter.setCategoryId(intent.getIntExtra(
					DialogCategory.CATEGORY, 0));

			this.timeFilter.setSubCategoryId(intent.getIntExtra(DialogCategory.SUBCATEGORY, 0));

			setTextButton();
		}
	}

	/**
	 * Looks for the subcategory whose id matches the filter inside the category whose id matches,
	 * and shows its name in black. If no categories are loaded, or the filter's category or
	 * subcategory id is null, the exception is caught and the button keeps its text.
	 */
	private void setTextButton() {
		try {
			List<Category> categories = Configuration.appOnPlaces
					.getCategories().getCategories();
			for (Category category : categories) {
				if (category.getId().intValue() == timeFilter.getCategoryId().intValue()) {
					for (SubCategory subCategory : category
							.getSubCategories()) {
						if (subCategory.getId().intValue() == timeFilter
								.getSubCategoryId().intValue()) {
							btCategoria.setText(subCategory.getName());
							btCategoria.setTextColor(Color.BLACK);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d(FilterTimeline.class.toString(), "Não existem categorias");
		}
	}

	public void setCustomView() {
		TextView tvActionOne = (TextView) findViewById(R.id.tvActionOne);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) findViewById(R.id.tvAction);

		tvActionOne.setText("Cancelar");
		tvAction.setText("Aplicar");

		tvActionOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFilterTimeline.onCancel();
			}
		});

		tvAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFilterTimeline.onFilter(timeFilter);
			}
		});

		tvTitle.setText("Filtros");
	}

	private void setIndicated() {
		ibIndicated.setImageResource(R.drawable.ico_filter_thermometer);
		ibDistance.setImageResource(R.drawable.ico_filter_pin_off);

		timeFilter.setOrder("most_indicated");
	}

	private void setDistance() {
		ibIndicated.setImageResource(R.drawable.ico_filter_thermometer_off);
		ibDistance.setImageResource(R.drawable.ico_filter_pin);

		timeFilter.setOrder("distance");
	}

	public void show(View view, OnAnimation onAnimation) {
		this.startAnimation(view, false, onAnimation);
	}

	public void hide(View view, OnAnimation onAnimation) {
		this.startAnimation(view, true, onAnimation);
	}

	/**
	 * Works like the animation in FilterParticipants, except the animation is loaded with the
	 * animated view's own context.
	 */
	private void startAnimation(View view, boolean isHide,
			final OnAnimation onAnimation) {
		Animation animation;
		if (isHide) {
			animation = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.slide_out_to_bottom);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					onAnimation.onStart();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					onAnimation.onComplete();
				}
			});

			view.startAnimation(animation);
		} else {
			animation = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.slide_in_from_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					onAnimation.onStart();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					onAnimation.onComplete();
				}
			});

			view.startAnimation(animation);
		}
	}

	/**
	 * Callback for show and hide, also used by FilterParticipants. onStart runs when the slide
	 * begins and onComplete when it ends.
	 */
	public interface OnAnimation {
		void onComplete();

		void onStart();
	}

	/**
	 * onFilter receives the same filter object this panel has been editing.
	 */
	public interface OnFilterTimeline {
		void onCancel();

		void onFilter(TimeFilter timeFilter);
	}
}
