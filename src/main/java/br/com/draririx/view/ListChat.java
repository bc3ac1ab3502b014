/*
 * Shows the logged-in user's conversations in a pull-to-refresh list, one row per message returned
 * by the server, and dims rows whose other participant is blocked. The constructor starts Read,
 * which marks message notifications as read and refreshes the menu, and an initial ChatList load;
 * pulling the list reloads it in place. Long-pressing a row offers to delete the conversation or
 * to toggle the block. Each of these runs as an AsyncTask that calls the server in the background,
 * then updates the shared chatMessagesList and adapter on the UI thread. Everywhere, the other
 * participant is the message's recipient when the logged user sent it, and its sender otherwise.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.BlockedUser;
import br.com.draririx.bo.ChatMessagesList;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.FromTo;
import br.com.draririx.bo.ListBlockedUser;
import br.com.draririx.bo.Message;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

public class ListChat extends LLBase {

	PullToRefreshListView pllvChat;
	ProgressBar pbChat;
	TextView tvEmptyChat;

	/**
	 * Stays null until the first successful load, and the adapter is created only after it is set,
	 * so the adapter never reads a null list.
	 */
	ChatMessagesList chatMessagesList;
	/**
	 * Replaced on every updateList call; containsInList reads whichever list was fetched last.
	 */
	ListBlockedUser listBlockedUser;

	/**
	 * Created on the first successful load; later loads only notify it of changes.
	 */
	Adapter adapter;

	public ListChat(UIMain uiMain) {
		super(uiMain, R.layout.view_list_chat, null);
		// Keeps the soft keyboard hidden while this screen is shown.
		uiMain.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		pllvChat = (PullToRefreshListView) findViewById(R.id.pllvChat);
		pbChat = (ProgressBar) findViewById(R.id.pbChat);
		tvEmptyChat = (TextView) findViewById(R.id.tvEmptyChat);

		pllvChat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing true makes onPreExecute leave the list visible and the progress bar
				// hidden during a pull refresh.
				new ChatList(true).execute();
			}
		});

		// Both tasks start independently, so the order in which they finish is not fixed.
		new Read().execute();
		new ChatList(false).execute();

		setCustomView();
	}

	public void setCustomView() {
		View mCustomView = Layouts.Inflate(this.uiMain, R.layout.action_bar);

		LinearLayout llItemLeft = (LinearLayout) mCustomView
				.findViewById(R.id.llItemLeft);
		TextView tvTitle = (TextView) mCustomView.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) mCustomView.findViewById(R.id.tvAction);

		View viewMenu = View.inflate(this.uiMain, R.layout.menu_count, null);

		llItemLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uiMain.toggle();
			}
		});

		// Swaps the left slot's children for the menu_count view; the click listener sits on the
		// container, so tapping that view toggles the menu.
		llItemLeft.removeAllViewsInLayout();
		llItemLeft.addView(viewMenu);

		tvTitle.setText("MENSAGENS");

		tvAction.setVisibility(View.GONE);

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		actionBar.setCustomView(mCustomView, layoutParams);
		// setDisplayOptions with a single flag sets all flags at once, leaving only the custom
		// view shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	// Marks each conversation as blocked when the other participant is in the blocked list
	private void updateList(ChatMessagesList list) throws Exception {
		// Runs on a background thread, because both callers are doInBackground methods; the whole
		// block list is fetched on each call, and network or parse exceptions propagate so the
		// calling task returns false.
		String response = Network.get("user/me/block", true);
		this.listBlockedUser = new Gson().fromJson(response,
				ListBlockedUser.class);

		for (Message message : list.getMessages()) {
			// The id checked is the other participant's: with logged id 7, a message from 7 to 12
			// checks 12, and one from 12 to 7 also checks 12.
			message.setBlocked(containsInList((appOnPlaces.getUserLogged()
					.getProfile().getId() == message.getFrom().getId() ? message
					.getTo().getId() : message.getFrom().getId())));
		}
	}

	/**
	 * Linear scan that stops at the first match, so duplicate entries in the block list do not
	 * change the result.
	 */
	private boolean containsInList(int idComparate) {
		for (int i = 0; i < this.listBlockedUser.getBlockedUsers().size(); i++) {
			if (this.listBlockedUser.getBlockedUsers().get(i).getId() == idComparate)
				return true;
		}

		return false;
	}

	class ChatList extends AsyncTask<Void, Void, Boolean> {

		boolean isRefresh;
		/**
		 * Held until onPostExecute and published to chatMessagesList only on success, so a failed
		 * refresh keeps the previous rows.
		 */
		ChatMessagesList loaded;

		public ChatList(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvEmptyChat.setVisibility(View.GONE);
			if (!isRefresh) {
				pllvChat.setVisibility(View.GONE);
				pbChat.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				String response = Network.get("user/message", true);
				loaded = new Gson().fromJson(response,
						ChatMessagesList.class);
				updateList(loaded);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pbChat.setVisibility(View.GONE);

			if (result) {
				chatMessagesList = loaded;
				if (adapter == null) {
					adapter = new Adapter();
					pllvChat.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			// After a failed load, rows loaded earlier stay visible; if nothing was ever loaded,
			// the empty-state text is shown instead.
			if (chatMessagesList != null && chatMessagesList.getMessages().size() > 0) {
				pllvChat.setVisibility(View.VISIBLE);
				tvEmptyChat.setVisibility(View.GONE);
			} else {
				pllvChat.setVisibility(View.GONE);
				tvEmptyChat.setVisibility(View.VISIBLE);
			}

			// Ends the pull animation on every path, including the initial load and failures.
			pllvChat.onRefreshComplete();
		}
	}

	class DeleteChat extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;
		Message message;

		public DeleteChat(Message message) {
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(uiMain, null, "Apagando...");
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				int friendId = message.getFrom().getId() == appOnPlaces
						.getUserLogged().getProfile().getId() ? message.getTo()
						.getId() : message.getFrom().getId();
				// The path carries the logged user's id first and the friend's second, e.g.
				// "message/between/user/7/12".
				Network.delete(
						String.format("message/between/user/%s/%s",
								appOnPlaces.getUserLogged().getProfile().getId(),
								Integer.toString(friendId)), true);
				// Refreshes the block flags on the current list before onPostExecute removes rows
				// from it.
				updateList(chatMessagesList);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result) {
				int userId = message.getFrom().getId() == appOnPlaces
						.getUserLogged().getProfile().getId() ? message.getTo()
						.getId() : message.getFrom().getId();
				// The i-- after each removal re-checks the element that shifted into index i. For
				// example, with messages involving users 12, 5 and 12, removing index 0 makes i go
				// to -1 and then to 0, which checks the 5 message. Every message involving that
				// user is dropped.
				for (int i = 0; i < chatMessagesList.getMessages().size(); i++) {
					if (userId == chatMessagesList.getMessages().get(i).getFrom().getId()
							|| userId == chatMessagesList.getMessages().get(i).getTo().getId()) {
						chatMessagesList.getMessages().remove(i--);
					}
				}
			}
			// The menu is refreshed and the adapter notified whether or not the deletion
			// succeeded.
			uiMain.refreshMenu(extra);
			adapter.notifyDataSetChanged();
		}
	}

	class BlockOrUnblockUser extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;
		Message message;
		/**
		 * Holds the state before the action: true means this task sends an unblock request.
		 */
		boolean isBlocked;

		public BlockOrUnblockUser(Message message, boolean isBlocked) {
			this.message = message;
			this.isBlocked = isBlocked;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog
					.show(uiMain, null,
							isBlocked ? "Desbloqueando..."
									: "Bloqueando...");
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				Integer idAux = 0;
				idAux = appOnPlaces.getUserLogged().getProfile().getId() == message
						.getFrom().getId() ? message.getTo().getId() : message
						.getFrom().getId();

				// The same path is used for both actions: POST blocks the user and DELETE
				// unblocks.
				if (!isBlocked)
					Network.post(String.format("user/%s/block", idAux), true);
				else
					Network.delete(String.format("user/%s/block", idAux), true);

				// Re-reads the block flags so the dimming and the long-press label reflect the new
				// state once the adapter is notified.
				updateList(chatMessagesList);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result) {
				// The message is chosen from the state before the action, so isBlocked true
				// reports an unblock.
				if (isBlocked)
					MessageBox.show(uiMain, "Usuário desbloqueado");
				else
					MessageBox.show(uiMain, "Usuário bloqueado");
			}
			adapter.notifyDataSetChanged();
		}
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe to dereference because the adapter is created only after chatMessagesList is
			// assigned.
			return chatMessagesList.getMessages().size();
		}

		@Override
		public Object getItem(int arg0) {
			return chatMessagesList.getMessages().get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			final Message message = chatMessagesList.getMessages().get(arg0);
			final FromTo friend = appOnPlaces.getUserLogged().getProfile().getId() == message
					.getFrom().getId() ? message.getTo() : message.getFrom();

			// Inflates a fresh row on each call and ignores the recycled view, so the listeners
			// below always bind to this position's message.
			arg1 = Layouts.Inflate(uiMain, R.layout.adapter_list_chat);

			TextView tvName = (TextView) arg1.findViewById(R.id.tvName);
			TextView tvMessage = (TextView) arg1.findViewById(R.id.tvMessage);
			TextView tvTime = (TextView) arg1.findViewById(R.id.tvTime);
			ImageView ivProfile = (ImageView) arg1.findViewById(R.id.ivProfile);

			tvTime.setText(Utils.getDateDifference(message.getCreationDate()));
			tvName.setText(friend.getName());
			tvMessage.setText(message.getMessage());

			if (!Utils.StringIsNullOrEmpty(friend.getPhotoUrl())) {
				ImageDownloader.getInstance(uiMain).downloadPicasso(friend.getPhotoUrl(),
						ivProfile);
			}
			
			arg1.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					// Index 0 deletes the conversation and index 1 toggles the block; the second
					// label follows the message's current flag.
					CharSequence[] items = new CharSequence[] { "Apagar conversa", message.isBlocked() ? "Desbloquear" : "Bloquear"};
					AlertDialog.Builder builder = new AlertDialog.Builder(uiMain);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) delete();
							else if (item == 1) new BlockOrUnblockUser(message, message.isBlocked()).execute();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					return true;
				}

				// Asks for confirmation first; only "Sim" starts DeleteChat.
				private void delete() {
					AlertDialog.Builder alertDialogBuilder = MessageBox.showAndReturn(uiMain, "Deseja excluir essa mensagem?", "Confirmação",
							android.R.drawable.ic_dialog_alert).setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									new DeleteChat(message).execute();
								}
							}).setNegativeButton("Não",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							});
					alertDialogBuilder.show();
				}
			});

			arg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FromTo personTo = message.getFrom().getId() == appOnPlaces.getUserLogged().getProfile().getId() ?
							message.getTo() : message.getFrom();
					Extra extra = new Extra();
					// Passes the other participant under the Chat class string key and the blocked
					// flag under the BlockedUser class string key.
					extra.put(Chat.class.toString(), personTo);
					extra.put(BlockedUser.class.toString(), message.isBlocked());
					uiMain.switchContent(new Chat(uiMain, extra));
				}
			});
			
			// Blocked conversations are drawn at half opacity.
			if (message.isBlocked())
				arg1.setAlpha(0.5f);
			else
				arg1.setAlpha(1);
			
			return arg1;
		}
	}

	class Read extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... param) {
			try {
				// Marks message notifications as read; onPostExecute refreshes the menu whether
				// this succeeded or failed.
				Network.put("user/notification/message/read", true);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			uiMain.refreshMenu(extra);
		}
	}
}
