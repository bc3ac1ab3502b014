/*
 * Shows one wall post reached from a notification, with its comments below it, and lets the user
 * like it, comment on it, and delete the post or a comment. The constructor takes the Place and
 * Post from the Extra, then setPost(true) builds the list: the post header is child 0 of
 * llPostComments and the comment rows follow it. The four AsyncTasks call the server through
 * Network, then redraw the header in place with setPost(false), rebuild the whole list with
 * setPost(true), or switch to the Notifications screen. They all read and change the one shared
 * Post model, so header counts come from that model after a successful request, not from a fresh
 * server read.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIImage;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.bo.Comment;
import br.com.draririx.bo.Creator;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.notification.Post;
import br.com.draririx.helper.KeyBoard;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PostNotification extends LLBase {

  /**
   * Shared model: like and comment changes are written into it after a successful request, and the
   * header is redrawn from it.
   */
  Post post;
  /**
   * Used only in the constructor; the LoadPlaceInfos callback below has its own place parameter
   * that hides this field.
   */
  Place place;

  LinearLayout llSend;
  Button btEnviar;
  EditText etComentario;
  /**
   * Holds the post header at index 0 followed by one view per comment; setPost(false) and
   * addComment(comment, true) depend on that order.
   */
  LinearLayout llPostComments;

  public PostNotification(UIMain ui, Extra extra) {
    super(ui, R.layout.view_post_comments, extra);

    // Both values are looked up with their class name as the key; the Place must be present,
    // because getParticipating is called on it right away.
    place = extra.get(Place.class.toString(), Place.class);
    post = extra.get(Post.class.toString(), Post.class);

    llSend = (LinearLayout) findViewById(R.id.llSend);
    btEnviar = (Button) findViewById(R.id.btEnviar);
    etComentario = (EditText) findViewById(R.id.etComentario);
    llPostComments = (LinearLayout) findViewById(R.id.llPostComments);

    // Only participants get the comment input bar; liking and deleting do not depend on it.
    if (place.getParticipating())
      llSend.setVisibility(View.VISIBLE);
    else
      llSend.setVisibility(View.GONE);

    etComentario.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Blue marks the send button as active once the field has text, grey once it is empty
        // again; the click handler repeats the same check, so an empty field sends nothing.
        if (!Utils.StringIsNullOrEmpty(etComentario))
          btEnviar.setTextColor(Color.BLUE);
        else
          btEnviar.setTextColor(Color.parseColor("#CCCCCC"));
      }
    });

    btEnviar.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!Utils.StringIsNullOrEmpty(etComentario))
          new SendComment().execute();
      }
    });

    setPost(true);

    setCustomView();
  }

  /**
   * With reset true, inflates a new header, replaces every row and re-adds the comments from the
   * model. With reset false, it refills the header already at child 0 so the counts and like state
   * match the model, leaving the comment rows alone. A false call needs an earlier true call, or
   * there is no child 0.
   */
  private void setPost(boolean reset) {

    View v = null;

    if (reset) {
      v = Layouts.Inflate(uiMain, R.layout.adapter_mural);
    } else {
      v = llPostComments.getChildAt(0);
    }

    ImageView ivRecommend = (ImageView) v.findViewById(R.id.ivRecommend);
    TextView tvRecommendName = (TextView) v.findViewById(R.id.tvRecommendName);
    TextView tvRecommendTime = (TextView) v.findViewById(R.id.tvRecommendTime);
    TextView tvRecommendText = (TextView) v.findViewById(R.id.tvRecommendText);
    LinearLayout llComment = (LinearLayout) v.findViewById(R.id.llComment);

    ImageView ivImage = (ImageView) v.findViewById(R.id.ivImage);
    ImageView ivDelete = (ImageView) v.findViewById(R.id.ivDelete);

    // The mural layout's own comment area is hidden, because comments are listed as separate rows
    // under the header.
    llComment.setVisibility(View.GONE);

    // The photo view is only ever made visible here; with no URL it keeps whatever visibility the
    // layout gives it.
    if (!Utils.StringIsNullOrEmpty(post.getPost().getPhotoUrl())) {
      ImageDownloader.getInstance(uiMain).downloadPicasso(post.getPost().getPhotoUrl(), ivImage);
      ivImage.setVisibility(View.VISIBLE);

      ivImage.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(uiMain, UIImage.class);
          intent.putExtra("image", post.getPost().getPhotoUrl());
          uiMain.startActivity(intent);
        }
      });
    }

    LinearLayout llMuralCount = (LinearLayout) v.findViewById(R.id.llMuralCount);
    TextView tvLikeCount = (TextView) v.findViewById(R.id.tvLikeCount);
    TextView tvCommentCount = (TextView) v.findViewById(R.id.tvCommentCount);
    LinearLayout llLike = (LinearLayout) v.findViewById(R.id.llLike);
    ImageView ivLike = (ImageView) v.findViewById(R.id.ivLike);
    TextView tvLike = (TextView) v.findViewById(R.id.tvLike);

    // Example: 0 likes and 0 comments hides the counts row; 0 likes and 2 comments shows it with
    // "0 curtidas" and "2 comentários", and 1 like gives "1 curtida".
    if (post.getPost().getLikesCount() <= 0 && post.getPost().getCommentsCount() <= 0) {
      llMuralCount.setVisibility(View.GONE);
    } else {

      llMuralCount.setVisibility(View.VISIBLE);

      // Plural suffix for zero or more than one
      boolean like = post.getPost().getLikesCount() == 0 || post.getPost().getLikesCount() > 1;
      boolean comments = post.getPost().getCommentsCount() == 0 || post.getPost().getCommentsCount() > 1;

      tvLikeCount.setText(String.format("%s curtida", post.getPost().getLikesCount()) + (like ? "s" : ""));
      tvCommentCount.setText(String.format("%s comentário", post.getPost().getCommentsCount()) + (comments ? "s" : ""));

      tvLikeCount.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
          // Loads the place for the current location, then opens the list of people who liked,
          // keyed by this post's id. A null place gets the same error toast as a failed request.
          if (post.getPost().getLikesCount() > 0) {
            new LoadPlaceInfos(post.getPost().getPlaceId(), new LoadPlaceInfos.OnPlaceInfosResult() {
              @Override
              public void onResult(Place place) {
                if (place == null) {
                  onError();
                } else {
                  Extra extra = new Extra();
                  extra.put(br.com.draririx.helper.Enum.BackLikes.class.toString(), br.com.draririx.helper.Enum.BackLikes.Notification);
                  extra.put(LoadPlaceInfos.class.toString(), place);
                  extra.put(Post.class.toString(), post.getPost().getId());
                  extra.put(br.com.draririx.helper.Enum.LikeType.class.toString(), br.com.draririx.helper.Enum.LikeType.Comment);

                  uiMain.switchContent(new PeoplesLike(uiMain, extra));
                }
              }

              @Override
              public void onError() {
                Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
              }
            }, true).execute(appOnPlaces.getLocation());
          }
        }
      });
    }

    if (post.getPost().getLikedByUser()) {
      ivLike.setImageResource(R.drawable.ic_like_on);
      tvLike.setText("Curtiu");
    } else {
      ivLike.setImageResource(R.drawable.ic_like_off);
      tvLike.setText("Curtir");
    }

    llLike.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Each tap starts a new toggle task, which picks like or unlike from the model's current
        // flag.
        new SendLike().execute();
      }
    });

    // The delete icon appears only when the logged user created the post, and deleting asks for
    // confirmation first.
    if (post.getPost().getCreator().getId() != appOnPlaces.getUserLogged().getProfile().getId()) {
      ivDelete.setVisibility(View.GONE);
    } else {
      ivDelete.setVisibility(View.VISIBLE);
      ivDelete.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          MessageBox.showAndReturn(uiMain, "Deseja realmente apagar o post?", "Confirmação", android.R.drawable.ic_dialog_alert)
              .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                  new RemovePost(post).execute();
                }
              }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                  dialog.dismiss();
                }
              }).show();
        }
      });
    }

    ImageDownloader.getInstance(uiMain).downloadPicasso(post.getPost().getCreator().getPhotoUrl(), ivRecommend);
    tvRecommendName.setText(post.getPost().getCreator().getName());
    tvRecommendText.setText(post.getPost().getText());
    tvRecommendTime.setText(Utils.getDateDifference(post.getPost().getCreationDate()));

    // The header must be added before addComments so that it sits at index 0.
    if (reset) {
      llPostComments.removeAllViewsInLayout();
      llPostComments.addView(v);

      addComments();
    }
  }

  /**
   * Appends one row per model comment, in list order, after the rows already present.
   */
  private void addComments() {

    for (Comment comment : post.getPost().getComments()) {
      addComment(comment);
    }
  }

  private void addComment(Comment comment) {
    addComment(comment, false);
  }

  /**
   * Inflates and fills one comment row, then attaches a long-press that offers to delete it.
   */
  private void addComment(final Comment comment, boolean reverse) {
    View v = Layouts.Inflate(uiMain, R.layout.adapter_recommend);

    ImageView ivRecommend = (ImageView) v.findViewById(R.id.ivRecommend);
    TextView tvRecommendName = (TextView) v.findViewById(R.id.tvRecommendName);
    TextView tvRecommendTime = (TextView) v.findViewById(R.id.tvRecommendTime);
    TextView tvRecommendText = (TextView) v.findViewById(R.id.tvRecommendText);

    ImageDownloader.getInstance(uiMain).downloadPicasso(comment.getCreator().getPhotoUrl(), ivRecommend);
    tvRecommendName.setText(comment.getCreator().getName());
    tvRecommendText.setText(comment.getText());
    tvRecommendTime.setText(Utils.getDateDifference(comment.getCreationDate()));

    // Newly sent comments go right below the post
    if (reverse)
      llPostComments.addView(v, 1);
    else
      llPostComments.addView(v);

    v.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        // Deletion is offered only for comments with a server id, and only to the post's creator
        // or the comment's creator. Comments added locally by SendComment get no id, so a
        // long-press on them does nothing.
        if (comment.getId() != null && (appOnPlaces.getUserLogged().getProfile().getId() == post.getPost().getCreator().getId() || appOnPlaces.getUserLogged()
            .getProfile().getId() == comment.getCreator().getId())) {
          String msg = "Deseja remover este comentário?";

          MessageBox.showAndReturn(uiMain, msg, "Atenção", android.R.drawable.ic_dialog_alert).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
              new RemoveComment(comment).execute();
            }
          }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
              dialog.dismiss();
            }
          }).show();
        }

        // Returning false leaves the long-press event unconsumed.
        return false;
      }
    });
  }

  /**
   * Deletes the post on the server behind a progress dialog. On success it switches to the
   * Notifications screen; on failure it only closes the dialog and stays here.
   */
  class RemovePost extends AsyncTask<Void, Void, Boolean> {

    ProgressDialog progressDialog;
    Post post;

    public RemovePost(Post post) {
      this.post = post;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      progressDialog = ProgressDialog.show(uiMain, null, "Removendo...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        Network.delete(String.format("post/%s", post.getPost().getId()), true);
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }

      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      progressDialog.dismiss();
      if (result) {
        uiMain.switchContent(new Notifications(uiMain));
      }
    }
  }

  /**
   * Toggles the like: DELETE when the model says it is already liked, POST otherwise. The flag and
   * count change only if the request throws nothing; for example, liked with 4 likes becomes not
   * liked with 3. A failure leaves the model and header unchanged.
   */
  class SendLike extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        if (post.getPost().getLikedByUser()) {
          Network.delete(String.format("post/%s/like", post.getPost().getId()), true);
          post.getPost().setLikedByUser(false);
          post.getPost().setLikesCount(post.getPost().getLikesCount() - 1);
        } else {
          Network.post(String.format("post/%s/like", post.getPost().getId()), true);
          post.getPost().setLikedByUser(true);
          post.getPost().setLikesCount(post.getPost().getLikesCount() + 1);
        }
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }

      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      // Redraws only the existing header; the comment rows are not touched.
      if (result)
        setPost(false);
    }

  }

  /**
   * Posts the field text as a JSON Comment. On success it builds the same comment locally instead
   * of reloading: the logged user's profile is the creator and the current UTC time is the
   * creation date. It then adds the comment to the model and the count, inserts its row under the
   * header, clears the field and redraws the header counts.
   */
  class SendComment extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        Comment comment = new Comment();
        comment.setText(etComentario.getText().toString());
        Network.post(String.format("post/%s/comment", post.getPost().getId()), new Gson().toJson(comment), true);
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }

      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      if (result) {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Formats the time as ISO 8601 in UTC with milliseconds and a literal Z, the same shape as
        // the creation dates passed to Utils.getDateDifference.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Creator creator = new Creator();
        creator.setFacebookUser(appOnPlaces.getUserLogged().getProfile().getFacebookUser());
        creator.setId(appOnPlaces.getUserLogged().getProfile().getId());
        creator.setName(appOnPlaces.getUserLogged().getProfile().getName());
        creator.setPhotoUrl(appOnPlaces.getUserLogged().getProfile().getPhotoUrl());

        Comment comment = new Comment();
        comment.setCreationDate(dateFormat.format(calendar.getTime()));
        comment.setCreator(creator);
        // Read before the clear below empties the field.
        comment.setText(etComentario.getText().toString());

        post.getPost().getComments().add(comment);
        post.getPost().setCommentsCount(post.getPost().getCommentsCount() + 1);

        addComment(comment, true);
        etComentario.getText().clear();

        KeyBoard.hide(uiMain);

        setPost(false);
      } else
        Toast.makeText(uiMain, "Erro ao enviar comentário", 2000).show();
    }
  }

  /**
   * Deletes one comment on the server, then removes every model entry with the same id and lowers
   * the count once for each removal. On success the whole list is rebuilt with setPost(true),
   * since the row's position in the layout is not kept.
   */
  class RemoveComment extends AsyncTask<Void, Void, Boolean> {
    ProgressDialog progressDialog;
    Comment comment;

    public RemoveComment(Comment comment) {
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
        Network.delete(String.format("post/comment/%s", comment.getId()), true);

        for (int i = 0; i < post.getPost().getComments().size(); i++) {
          // comment.getId() is not null here, because the long-press starts this task only for
          // comments that have an id.
          if (comment.getId().equals(post.getPost().getComments().get(i).getId())) {
            post.getPost().getComments().remove(i);
            post.getPost().setCommentsCount(post.getPost().getCommentsCount() - 1);
          }
        }

        return true;

      } catch (Exception e) {
        e.printStackTrace();
      }

      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      progressDialog.dismiss();
      if (result) {
        setPost(true);
      }
    }
  }

  /**
   * Puts a custom action bar with the screen title; its icon returns to Notifications, and the
   * text action is hidden.
   */
  public void setCustomView() {
    View v = Layouts.Inflate(uiMain, R.layout.action_bar);

    ImageView ivAction = (ImageView) v.findViewById(R.id.ivAction);

    TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
    TextView tvAction = (TextView) v.findViewById(R.id.tvAction);

    ivAction.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        uiMain.switchContent(new Notifications(uiMain));
      }
    });

    tvTitle.setText("PUBLICAÇÃO");
    tvAction.setVisibility(View.GONE);

    ActionBar actionBar = getActionBar();

    android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT,
        android.app.ActionBar.LayoutParams.MATCH_PARENT);
    actionBar.setCustomView(v, layout);
    // DISPLAY_SHOW_CUSTOM is the only display option set, so the action bar shows just the custom
    // view.
    actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
  }

  /**
   * Back goes to the Notifications screen, the same place as the action bar icon and a deleted
   * post.
   */
  @Override
  public boolean onBack() {
    uiMain.switchContent(new Notifications(uiMain));

    return false;
  }
}
