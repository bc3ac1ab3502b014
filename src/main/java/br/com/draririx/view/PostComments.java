/*
 * Shows one feed post followed by its comments, and lets the logged-in user comment, like or
 * unlike, delete the post, or delete a comment. The constructor inflates the layout, reads the
 * FeedItem from the summary's Extra, builds the post row and comment rows, then installs an action
 * bar. Background AsyncTasks call endpoints under "post/...", change the shared feedItem, and then
 * redraw. setPost(false) updates the first row in place, while setPost(true) clears and rebuilds
 * the whole list. The post row sits at index 0 of llPostComments, and a newly sent comment is
 * inserted at index 1.
 */
package br.com.draririx.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.AppOnPlaces;
import br.com.draririx.R;
import br.com.draririx.UIImage;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.bo.Comment;
import br.com.draririx.bo.Creator;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.FeedItem;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.notification.Post;
import br.com.draririx.helper.KeyBoard;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PostComments extends LinearLayout {
	
	UIMain uiMain;
	Summary summary;
	AppOnPlaces appOnPlaces;
	Button btEnviar;
	LinearLayout llPostComments;
	/**
	 * Set to the same Summary as the summary field in init; setCustomView prefers it when it is
	 * non-null.
	 */
	Summary muralParticipants;
	/**
	 * Post being shown, read once from the Extra; the AsyncTasks mutate it and setPost redraws
	 * from it.
	 */
	FeedItem feedItem;	
	EditText etComentario;
	
	/**
	 * The context's Application is cast to AppOnPlaces, and the summary's Extra must hold a
	 * FeedItem keyed by FeedItem.class.toString().
	 */
	public PostComments(UIMain context, Summary summary){
		super(context);
		this.appOnPlaces = (AppOnPlaces)context.getApplication();
		this.uiMain = context;
		this.summary = summary;	
		Extra extra = summary.getExtra();
		init(context,summary,extra);
	}	
	
	/**
	 * feedItem must be assigned before setPost and setCustomView run, because both dereference it.
	 */
	private void init(UIMain uiMain, Summary summary, Extra extra){
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_post_comments, this, true);
		this.feedItem = extra.get(FeedItem.class.toString(), FeedItem.class);	
		this.muralParticipants = summary;
		btEnviar = (Button) findViewById(R.id.btEnviar);
		etComentario = (EditText) findViewById(R.id.etComentario);
		llPostComments = (LinearLayout) findViewById(R.id.llPostComments);
		
		etComentario.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {			
				// The button colour only signals whether text is present (blue) or absent (grey);
				// the click handler checks the text again itself.
				if (Utils.StringIsNullOrEmpty(etComentario) == false)
					btEnviar.setTextColor(Color.BLUE);
				else
					btEnviar.setTextColor(Color.parseColor("#CCCCCC"));
			}
		});
		
		btEnviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty comment box makes the click do nothing, so no request is sent.
				if (Utils.StringIsNullOrEmpty(etComentario) == false)
					new SendComment().execute();				
			}
		});		
		
		// A failure while building the post row is only logged, so setCustomView still installs
		// the action bar.
		try {
			setPost(true);
		} catch (Exception e1) {
			Log.e(PostComments.class.toString(), "Erro ao postar comentário");
		}
		setCustomView();
	}
	
	// addView: inflate a new post row and rebuild the list; otherwise refresh the existing first row
	private void setPost(boolean addView) throws Exception{	
		View row;
		if (addView){
			row = Layouts.Inflate(this.uiMain,R.layout.adapter_mural);
		}else{
			row = llPostComments.getChildAt(0);
		}
						
		ImageView ivRecommend = (ImageView) row.findViewById(R.id.ivRecommend);
		TextView tvRecommendName = (TextView) row.findViewById(R.id.tvRecommendName);
		TextView tvRecommendTime = (TextView) row.findViewById(R.id.tvRecommendTime);
		TextView tvRecommendText = (TextView) row.findViewById(R.id.tvRecommendText);
		LinearLayout llComment = (LinearLayout) row.findViewById(R.id.llComment);
		ImageView ivImage = (ImageView) row.findViewById(R.id.ivImage);
		ImageView ivDelete = (ImageView) row.findViewById(R.id.ivDelete);
		
		// The row's own comment area stays hidden here; comments are added to llPostComments as
		// separate rows instead.
		llComment.setVisibility(GONE);
		
		// The image and its tap-to-enlarge handler are set up only for a non-empty photo URL; the
		// tap opens UIImage with the URL under the "image" key.
		if (Utils.StringIsNullOrEmpty(feedItem.getPhotoUrl()) == false){
			
			ImageDownloader.getInstance(uiMain).downloadPicasso(feedItem.getPhotoUrl(), ivImage);
			ivImage.setVisibility(VISIBLE);
			
			ivImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(uiMain, UIImage.class);                	
					i.putExtra("image", feedItem.getPhotoUrl());
					uiMain.startActivity(i); 						
				}
			});				
		}
		
		LinearLayout llMuralCount = (LinearLayout) row.findViewById(R.id.llMuralCount);
		TextView tvLikeCount = (TextView) row.findViewById(R.id.tvLikeCount);
		TextView tvCommentCount = (TextView) row.findViewById(R.id.tvCommentCount);
		LinearLayout llLike = (LinearLayout) row.findViewById(R.id.llLike);
		ImageView ivLike = (ImageView) row.findViewById(R.id.ivLike);
		TextView tvLike = (TextView) row.findViewById(R.id.tvLike);
		
		// The counter strip appears when at least one of the two counts is positive.
		if (feedItem.getLikesCount() > 0 || feedItem.getCommentsCount() > 0){
			llMuralCount.setVisibility(VISIBLE);

			// Zero and any count above one take the plural "s". For example, 0 likes and 3
			// comments give "0 curtidas" and "3 comentários", while 1 like gives "1 curtida".
			boolean hasPluralLike = feedItem.getLikesCount() == 0 ? true : feedItem.getLikesCount() > 1;
			boolean hasPluralComment = feedItem.getCommentsCount() == 0 ? true : feedItem.getCommentsCount() > 1;			

			tvLikeCount.setText(String.format("%s curtida", feedItem.getLikesCount()) + (hasPluralLike ? "s" : ""));
			tvCommentCount.setText(String.format("%s comentário", feedItem.getCommentsCount()) + (hasPluralComment ? "s" : ""));
			
			tvLikeCount.setOnClickListener(new OnClickListener() {
				

				@Override
				public void onClick(View v) {
					
					// Tapping the like count loads the post's place using the current location,
					// then opens PeoplesLike. The Extra carries the place, the post id,
					// LikeType.Comment and BackLikes.Comments. A null place is handled as an error
					// and shows a toast.
					LoadPlaceInfos asyncLoadPLaceInfos = new LoadPlaceInfos(feedItem.getPlaceId(),new LoadPlaceInfos.OnPlaceInfosResult(){

						@Override
						public void onResult(Place place) {
							if (place == null){
								onError();
							}else{
								Extra extra = new Extra();
								extra.put(LoadPlaceInfos.class.toString(), place);
								extra.put(Post.class.toString(), feedItem.getId());
								extra.put(br.com.draririx.helper.Enum.LikeType.class.toString(), br.com.draririx.helper.Enum.LikeType.Comment);
								extra.put(br.com.draririx.helper.Enum.BackLikes.class.toString(), br.com.draririx.helper.Enum.BackLikes.Comments);
								uiMain.switchContent(new PeoplesLike(uiMain, extra));							
							}
						}

						@Override
						public void onError() {
							Toast.makeText(uiMain, "Erro ao acessar o servidor",2000).show();
						}
					
					},true);
					asyncLoadPLaceInfos.execute(appOnPlaces.getLocation());					
				}
			});
		}else{
			llMuralCount.setVisibility(GONE);
		}
		
		// The like icon and label reflect the likedByUser flag of the current feedItem;
		// setPost(false) reruns this after each toggle.
		if (feedItem.getLikedByUser()){
			ivLike.setImageResource(R.drawable.ic_like_on);
			tvLike.setText("Curtiu");
		}else{
			ivLike.setImageResource(R.drawable.ic_like_off);
			tvLike.setText("Curtir");
		}
		
		llLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SendLike().execute();
			}
		});
		
		// The delete icon is shown only when the creator id matches the logged user's profile id
		// under this comparison; otherwise it is hidden.
		if (feedItem.getCreator().getId() != appOnPlaces.getUserLogged().getProfile().getId())
			ivDelete.setVisibility(GONE);
		else{
			ivDelete.setVisibility(VISIBLE);

			ivDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Asks for confirmation first; "Sim" starts RemovePost, and "Não" just closes
					// the dialog.
					MessageBox.showAndReturn(uiMain, "Deseja realmente apagar o post?", "Confirmação", android.R.drawable.ic_dialog_alert).setPositiveButton("Sim", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new RemovePost(feedItem).execute();
						}
					}).setNegativeButton("Não", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
			
		}
		
		ImageDownloader.getInstance(uiMain).downloadPicasso(feedItem.getCreator().getPhotoUrl(), ivRecommend);		
		tvRecommendName.setText(feedItem.getCreator().getName());		
		tvRecommendText.setText(feedItem.getText());		
		tvRecommendTime.setText(Utils.getDateDifference(feedItem.getCreationDate()));
		
		// Only in rebuild mode is the list cleared and refilled: the post row goes first, then
		// every comment in list order. In refresh mode the existing row's texts and listeners are
		// updated in place.
		if (addView){
			llPostComments.removeAllViewsInLayout();
			llPostComments.addView(row);
			addComments();
		}
	}	
	
	/**
	 * Appends one row per comment in the order of feedItem's list.
	 */
	private void addComments(){
		for (Comment comment : feedItem.getComments()){		
			addComment(comment);			
		}
	}
	
	private void addComment(final Comment comment) {
		addComment(comment, false);
	}
	
	/**
	 * With inSecond true, the row goes to index 1, right under the post row, so a just-sent
	 * comment appears at the top of the comments. Otherwise it is appended at the end.
	 */
	private void addComment(final Comment comment, boolean inSecond) {
		View row = Layouts.Inflate(this.uiMain,R.layout.adapter_recommend);
		
		ImageView ivRecommend = (ImageView) row.findViewById(R.id.ivRecommend);
		TextView tvRecommendName = (TextView) row.findViewById(R.id.tvRecommendName);
		TextView tvRecommendTime = (TextView) row.findViewById(R.id.tvRecommendTime);
		TextView tvRecommendText = (TextView) row.findViewById(R.id.tvRecommendText);	
		
		ImageDownloader.getInstance(uiMain).downloadPicasso(comment.getCreator().getPhotoUrl(), ivRecommend);		
		tvRecommendName.setText(comment.getCreator().getName());		
		tvRecommendText.setText(comment.getText());		
		tvRecommendTime.setText(Utils.getDateDifference(comment.getCreationDate()));
		
		if (inSecond)
			llPostComments.addView(row,1);
		else
			llPostComments.addView(row);
		
		
		row.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Removal is offered only for a comment that has a server id, and only to the
				// post's creator or the comment's creator. Returning false leaves the long click
				// unconsumed.
				if (comment.getId() != null && 
						(appOnPlaces.getUserLogged().getProfile().getId() == feedItem.getCreator().getId() || 
						appOnPlaces.getUserLogged().getProfile().getId() == comment.getCreator().getId())){
					
					String message = "Deseja remover este comentário?";
					MessageBox.showAndReturn(uiMain, message, "Atenção", android.R.drawable.ic_dialog_alert).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new RemoveComment(comment).execute();
						}
					}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}				
				return false;
			}
		});
	}

	/**
	 * Builds the action bar row and hands it to summary.setCustomView. The action icon returns to
	 * the mural, the title is the post creator's name when that is non-empty, and the text action
	 * is hidden.
	 */
	public void setCustomView(){
		View row = Layouts.Inflate(uiMain,R.layout.action_bar);
		ImageView ivAction = (ImageView)row.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView)row.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView)row.findViewById(R.id.tvAction);
		
		ivAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (muralParticipants != null){
					muralParticipants.showMural();
				}else{
					summary.showMural();
				}
			}
		});
		
		if (feedItem != null && !Utils.StringIsNullOrEmpty(feedItem.getCreator().getName()))
			tvTitle.setText(feedItem.getCreator().getName());
			
		tvAction.setVisibility(GONE);
		
		summary.setCustomView(row);
	}
	
	/**
	 * Posts a JSON comment holding only the text to "post/{id}/comment" and keeps the parsed
	 * response in sent. On success it fills that response in locally and inserts it into the list.
	 */
	class SendComment extends AsyncTask<Void, Void, Boolean>{

		Comment sent;

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				Comment comment = new Comment();
				comment.setText(etComentario.getText().toString());
				
				// Any network or parsing exception makes the task return false, and the user then
				// gets an error toast.
				sent = new Gson().fromJson(Network.post(String.format("post/%s/comment", feedItem.getId()), new Gson().toJson(comment),true), Comment.class);	
				return true;				
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
				
			if (result){			
				// The creation date is stamped locally as the current UTC time in the pattern
				// yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. The formatter's zone is set to UTC so the literal
				// 'Z' matches the time it formats.
				Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				// The creator is copied from the logged-in profile, so the new row can show the
				// name and photo without another request.
				Creator creator = new Creator();				
				creator.setFacebookUser(appOnPlaces.getUserLogged().getProfile().getFacebookUser());
				creator.setId(appOnPlaces.getUserLogged().getProfile().getId());
				creator.setName(appOnPlaces.getUserLogged().getProfile().getName());
				creator.setPhotoUrl(appOnPlaces.getUserLogged().getProfile().getPhotoUrl());
				
				// The object parsed from the server is reused; its date, creator and text are
				// overwritten here.
				Comment comment = sent;
				comment.setCreationDate(sdf.format(current.getTime()));
				comment.setCreator(creator);
				// The text is read from the input again, before it is cleared below; clearing
				// first would leave it empty.
				comment.setText(etComentario.getText().toString());
				// Adding the comment and incrementing the count keep feedItem matching the screen,
				// so setPost(false) can then show the new comment count.
				feedItem.getComments().add(comment);
				feedItem.setCommentsCount(feedItem.getCommentsCount() + 1);				
				
				addComment(comment, true);
				
				etComentario.getText().clear();
				
				KeyBoard.hide(uiMain);
				
				try {
					setPost(false);
				} catch (Exception e) {
					Log.e(PostComments.class.toString(), "Erro ao postar comentário");
				}
				
			}else{
				Toast.makeText(uiMain, "Erro ao enviar comentário", 2000).show();
			}			
		}		
	}
	
	/**
	 * Toggles the like according to likedByUser: a DELETE to "post/{id}/like" when already liked,
	 * a POST otherwise. The flag and the count by one change only after the call returns without
	 * an exception.
	 */
	class SendLike extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				
				if (feedItem.getLikedByUser()){
					Network.delete(String.format("post/%s/like", feedItem.getId()),true);		
					feedItem.setLikedByUser(false);
					feedItem.setLikesCount(feedItem.getLikesCount()-1);
				}else{
					Network.post(String.format("post/%s/like", feedItem.getId()),true);				
					feedItem.setLikedByUser(true);
					feedItem.setLikesCount(feedItem.getLikesCount()+1);
				}				
				return true;				
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
				
			// On success only the post row is refreshed in place; a failure shows no message and
			// leaves the row as it was.
			if (result){			
				
				try {
					setPost(false);
				} catch (Exception e) {
					Log.e(PostComments.class.toString(), "Erro ao postar comentário");
				}
								
			}			
		}		
	}
	
	/**
	 * Deletes the whole post with a DELETE to "post/{id}" while a progress dialog is shown. On
	 * success it returns to the mural.
	 */
	class RemovePost extends AsyncTask<Void, Void, Boolean>{
		
		ProgressDialog progressDialog;
		/**
		 * Set through the constructor, and shadows the outer feedItem inside this task.
		 */
		FeedItem feedItem;
		
		public RemovePost(FeedItem feedItem){			
			this.feedItem = feedItem;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(uiMain, null, "Removendo...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {	
			try {	
				Network.delete(String.format("post/%s", feedItem.getId()),true);				
				return true;					
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			if (result){			
				summary.showMural();								
			}			
		}		
	}
	
	/**
	 * Sends a DELETE to "post/comment/{id}", then drops list entries whose id has the same int
	 * value, decrementing the count once per removal.
	 */
	class RemoveComment extends AsyncTask<Void, Void, Boolean>{
		
		Comment comment;
		ProgressDialog progressDialog;
		
		public RemoveComment(Comment comment){			
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(uiMain, null, "Removendo...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {	
			try {	
				Network.delete(String.format("post/comment/%s", comment.getId()),true);				
				for(int i = 0; i < feedItem.getComments().size(); i++){
					if (comment.getId().intValue() == feedItem.getComments().get(i).getId().intValue()){
						feedItem.getComments().remove(i);
						feedItem.setCommentsCount(feedItem.getCommentsCount() - 1);
					}
				}
				return true;				
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			if (result){							
				try {
					// The whole list is rebuilt from feedItem, so the removed comment's row
					// disappears and the counts are redrawn.
					setPost(true);
				} catch (Exception e) {
					Log.e(PostComments.class.toString(), "Erro ao postar comentário");
				}				
			}			
		}		
	}
}
