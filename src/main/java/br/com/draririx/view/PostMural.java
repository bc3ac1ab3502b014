/*
 * Lets the user write a short text post for a place's mural, optionally attach one photo from the
 * camera or gallery, send it to the server and optionally share it on Facebook. The constructor
 * binds the widgets, wires a character counter, the photo chooser and a Facebook login check, then
 * builds the action bar. The chosen photo comes back through onActivityResult, which fills the
 * shared path field and shows a preview via createPicture. Publishing runs SendMural, which
 * uploads the photo when path is set, posts the text and returns to Summary on success. A
 * non-empty path means a photo is attached.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.PhotoUrl;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.Post;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.ShowSummary;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.BitmapHelper;

import com.google.gson.Gson;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.io.File;

public class PostMural extends LLBase {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera result from a gallery result.
	 */
	public static final int MURAL_CAMERA = 1010;
	public static final int MURAL_GALERY = 1011;

	EditText etPost;
	TextView tvTextCount;
	LinearLayout llFoto;
	LinearLayout llPicture;
	CheckBox cbFacebookShare;
	/**
	 * File path of the attached photo; null or empty means no photo, which also changes the
	 * text-length rule in the publish handler.
	 */
	String path;
	Place place;

	public PostMural(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.view_post_mural, extra);
		// The place is read from extra under the LoadPlaceInfos class-name key and supplies the
		// title, the id in the post URL and the share link.
		place = extra.get(LoadPlaceInfos.class.toString(), Place.class);
		etPost = (EditText) findViewById(R.id.etPost);
		tvTextCount = (TextView) findViewById(R.id.tvTextCount);
		llFoto = (LinearLayout) findViewById(R.id.llFoto);
		llPicture = (LinearLayout) findViewById(R.id.llPicture);
		cbFacebookShare = (CheckBox) findViewById(R.id.cbFacebookShare);
		etPost.addTextChangedListener(new TextWatcher() {
			// Shows the characters left out of 240, e.g. 10 typed shows 230; it only displays the
			// count and does not block input.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// remaining characters out of 240
				tvTextCount.setText(Integer.toString(240 - etPost.getText().toString().length()));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		llFoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { getString(R.string.take_photo),
						getString(R.string.choose_existing) };
				AlertDialog.Builder builder = new AlertDialog.Builder(uiMain);
				builder.setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// The item index follows the order of items: 0 takes a new photo,
								// 1 picks an existing one.
								if (item == 0) {
									// The name uses the current time in hex, e.g. 255 ms would
									// give IMG_ff.jpg, so each capture gets a new file.
									File file = new File(
											Configuration.getPath(),
											"IMG_"
													+ Long.toHexString(System
															.currentTimeMillis())
													+ ".jpg");
									Uri uri = Uri.fromFile(file);
									// Path is stored before launching because the camera writes to
									// EXTRA_OUTPUT and onActivityResult reads the location from
									// this field.
									path = file.toString();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											uri);
									uiMain.startActivityForResult(intent,
											MURAL_CAMERA);
								} else if (item == 1) {
									Intent intent = new Intent(
											Intent.ACTION_PICK,
 MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									uiMain.startActivityForResult(intent,
											MURAL_GALERY);
								}
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}

		});
		
		cbFacebookShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Login is started only when the box becomes checked while logged out; onFail and
				// onException uncheck it so publishing won't try to share.
				if(isChecked && !SimpleFacebook.getInstance(uiMain).isLogin()) {
					SimpleFacebook.getInstance(uiMain).login(new OnLoginListener() {

						@Override
						public void onThinking() {
							
						}
						@Override
						public void onNotAcceptingPermissions(
								Permission.Type permissionType) {
							
						}
						@Override
						public void onLogin() {
							
						}
						@Override
						public void onFail(String reason) {
							cbFacebookShare.setChecked(false);
						}
						@Override
						public void onException(Throwable throwable) {
							cbFacebookShare.setChecked(false);
						}
					});
				}
				
			}

		});

		setCustomView();
	}

	/**
	 * Builds the custom action bar: Cancelar goes back to Summary on the Mural tab, Publicar
	 * validates and starts SendMural, and the title shows the place name when there is one.
	 */
	public void setCustomView() {

		View view = Layouts.Inflate(uiMain, R.layout.action_bar_2);

		TextView tvActionOne = (TextView) view.findViewById(R.id.tvActionOne);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
		tvActionOne.setText("Cancelar");
		tvAction.setText("Publicar");

		tvActionOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				extra.put(ShowSummary.class.toString(), ShowSummary.Mural);
				uiMain.switchContent(new Summary(uiMain, extra));
			}
		});
		
		tvAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With a photo attached any text, even empty, is accepted; without one at least 3
				// characters are needed, so "ab" is rejected.
				if(Utils.StringIsNullOrEmpty(path)){
					if(Utils.StringIsNullOrEmpty(etPost) || etPost.getText().toString().length()<3){
						MessageBox.show(uiMain, "Necessário ao menos 3 digitos!");
					}else{
						new SendMural().execute();
					}
				}else{
					new SendMural().execute();
				}
			}
		});

		if ((place != null) && (!Utils.StringIsNullOrEmpty(place.getName()))) {
			tvTitle.setText(place.getName());
		}

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(view, layout);

		// Passing only DISPLAY_SHOW_CUSTOM hides the default title and home parts, leaving just
		// the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MURAL_CAMERA:
			// -1 is Activity.RESULT_OK; on cancel path is cleared so an empty capture file is not
			// uploaded.
			if (resultCode == -1)
				createPicture(path);
			else
				path = null;
			break;
		case MURAL_GALERY:
			// The gallery returns a content URI, which is resolved to a file path through the DATA
			// column; path is set only when the cursor has a row.
			if (resultCode == -1 && data != null) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = uiMain.getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					path = cursor.getString(columnIndex);
					if (path != null)
						createPicture(cursor.getString(columnIndex));
				}
				if (cursor != null)
					cursor.close();
			}
			break;
		}
	}

	/**
	 * Replaces any earlier preview and hides the add-photo button; the image is decoded, passed
	 * through getBitmapCorrect, center-cropped to 720x720 and shown in a 130x170 dip box.
	 */
	private void createPicture(String path) {
		this.path=path;
		llFoto.setVisibility(View.GONE);
		llPicture.removeAllViewsInLayout();
		View view = Layouts.Inflate(uiMain, R.layout.view_picture);
		ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
		 
		Bitmap original = BitmapHelper.decodeFile(path);
		Bitmap correct = BitmapHelper.getBitmapCorrect(original, path);
		Bitmap scale = BitmapHelper.scaleCenterCrop(path, correct, 720, 720);
		ivPhoto.setImageBitmap(scale);
		
		Log.d("DEBUG", "createPicture(String) width=" + scale.getWidth() + "height=" + scale.getHeight());
		
		// The delete icon undoes this method through removePicture.
		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				removePicture();
			}
		});
		
		llPicture.addView(view,new LinearLayout.LayoutParams(Configuration.getDip(130),
				Configuration.getDip(170)));
	}
	
	/**
	 * Clearing path makes SendMural skip the upload and brings back the 3-character minimum.
	 */
	private void removePicture(){
		path = null;
		llPicture.removeAllViewsInLayout();
		llFoto.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onBack() {
		extra.put(ShowSummary.class.toString(), ShowSummary.Mural);
		uiMain.switchContent(new Summary(uiMain, extra));
		return false;
	}
	
	/**
	 * Sends the post off the UI thread; doInBackground returns null on any exception, which
	 * onPostExecute reports as a server error.
	 */
	class SendMural extends AsyncTask<Void, Void, Post>{

		 
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(uiMain, null,
					"Enviando post..."); 
		}
		
		@Override
		protected Post doInBackground(Void... arg0) {
			try{
				Post post = new Post(); 
 
				if(!Utils.StringIsNullOrEmpty(path)){
					// The photo is uploaded first because the post must carry the URL that the
					// server's JSON reply returns.
					PhotoUrl photoUrl = new Gson().fromJson(Network.postImage("post/photo", new File(path)), PhotoUrl.class);
					post.setPhotoUrl(photoUrl.getPhotoUrl());
				}
				
				post.setText(etPost.getText().toString());
				post.setPublicPhoto(true);
				// The post is wrapped under a post key, giving {"post":{...}}, and sent to e.g.
				// place/42/post for place id 42.
				String json = "{\"post\":" + new Gson().toJson(post) + "}";
				Network.post(String.format("place/%s/post", place.getId()),json, true); 
				// Returns the locally built post rather than a server reply; its text and photo
				// URL feed the Facebook share.
				return post;
			}catch(Exception ex){
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Post post) {
			super.onPostExecute(post);
			progressDialog.dismiss();
			if(post!=null){
				// Sharing happens only after a successful post and only if the box is still
				// checked.
				if(cbFacebookShare.isChecked()){
					shareOnFacebook(post);
				}

				closeKeyboard(uiMain, etPost);
				extra.put(ShowSummary.class.toString(), ShowSummary.Mural);
				uiMain.switchContent(new Summary(uiMain, extra));
			}else{
				MessageBox.show(uiMain, "Erro ao acessar o servidor");
			}
		}
		
		private void shareOnFacebook(Post mPost) {
			Feed.Builder feedBuilder = new Feed.Builder()
	        .setMessage(mPost.getText()); 
			// The link is the place's site URL, or else a fallback link carrying the place id;
			// picture, name and street are added only when present.
			if(place.getSiteUrl() != null){
				feedBuilder.setLink(place.getSiteUrl());
			}else{
				feedBuilder.setLink("www.venuewall.example?placeId="+place.getId());
			}
			
			if(mPost.getPhotoUrl() != null)
				feedBuilder.setPicture(mPost.getPhotoUrl()); 		
			if(place.getName() != null)
				feedBuilder.setName(place.getName());
			if(place.getAddress() != null && place.getAddress().getStreet() != null)
				feedBuilder.setDescription(place.getAddress().getStreet()); 		
			Feed feed = feedBuilder.build();
			SimpleFacebook.getInstance(uiMain).publish(feed, null); 		 
		} 
	}
	
}
