/*
 * Shows a one-to-one chat with another user: it loads the message history page by page, receives
 * new messages over a socket, and sends, deletes and blocks or unblocks. The messages list is the
 * shared state: history pages, socket messages and sent messages all land in it, and Adapter
 * renders it, so each change is followed by notifyDataSetChanged on the UI thread. LoadMessages
 * runs load on a worker thread; the first call fills chatMessageList, which Adapter takes over as
 * messages, while later calls, started when the list is scrolled to its top, fetch older pages and
 * prepend them. A header view serves as the load-more indicator, shown or hidden by scrolling and
 * listIsFinish.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadProfile;
import br.com.draririx.bo.BlockedUser;
import br.com.draririx.bo.ChatMessages;
import br.com.draririx.bo.ChatMessagesList;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.FromTo;
import br.com.draririx.bo.Message;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.socket.OnChatMessage;
import br.com.draririx.socket.SocketChat;
import br.com.draririx.view.helper.ImageDownloader;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Chat extends LLBase {

	Button btSend;
	EditText etMessage;
	ListView lvChat;
	/**
	 * Backing list of the adapter; replaced by the history list when Adapter is built, after which
	 * the socket, send, paging and delete code all change it on the UI thread.
	 */
	List<Message> messages = new ArrayList<Message>();
	ProgressBar pbChat;
	/**
	 * Load-more header view; null until the end of the constructor, which the scroll listener
	 * checks for.
	 */
	View view;
	/**
	 * Last requested history page: 1 after the first load, raised by one for each older page and
	 * lowered again when that request fails.
	 */
	int pageNumber;
	/**
	 * Set once a page comes back empty, which stops the scroll listener from toggling the header.
	 */
	boolean listIsFinish;
	Adapter adapter;
	SocketChat socketChat;
	boolean backProfile;
	FromTo to;
	/**
	 * History from the first load, read by LoadMessages to build the Adapter.
	 */
	ChatMessagesList chatMessageList;
	
	/**
	 * Block state taken from the extras and flipped by BlockOrUnblockUser on success; it drives
	 * the action bar icon and the dialog texts.
	 */
	boolean isBlocked;
	
	public Chat(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.view_chat, extra);
		
		btSend = (Button) findViewById(R.id.btSend);
		etMessage = (EditText) findViewById(R.id.etMessage);
		lvChat = (ListView) findViewById(R.id.lvChat);
		pbChat = (ProgressBar) findViewById(R.id.pbChat);
		
		// The other participant is stored in the extras under this class's name; its id goes into
		// every request.
		to = extra.get(Chat.class.toString(), FromTo.class);
		
		isBlocked = extra.getBoolean(BlockedUser.class.toString());
		backProfile = extra.getBoolean("backProfile", false);
		
		etMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The send button shows one text color while the input is empty and another once it
			// has text.
			@Override
			public void afterTextChanged(Editable s) {

				if(Utils.StringIsNullOrEmpty(etMessage)){
					btSend.setTextColor(Color.parseColor("#AA000000"));
				}else{
					btSend.setTextColor(Color.parseColor("#4159A0"));
				}
			}
		});
		
		btSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is ignored; the text is captured now because SendMessage clears the
				// field in onPreExecute.
				if(!Utils.StringIsNullOrEmpty(etMessage)) {
					new SendMessage(etMessage.getText().toString()).execute();
				}
			}
		});
		
		lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Whenever onScroll reports the first row visible, a LoadMessages page request
				// starts; the header is only toggled while more pages may exist.
				if(firstVisibleItem == 0) {
					
					if(Chat.this.view != null) {				
						if(!listIsFinish) {
							Chat.this.view.setVisibility(View.VISIBLE);
						}
					}
					
					new LoadMessages(Chat.this.to.getId()).execute(false);
				} else {
					if(Chat.this.view != null) {
						if(!listIsFinish) {
							Chat.this.view.setVisibility(View.GONE);
						}
					} 
				}
			}
		});
		
		// Initial history load with firstTime true, which resets pageNumber to 1.
		new LoadMessages(to.getId()).execute(true);
		
		// Socket messages arrive off the UI thread, so parsing, the sound and the list change are
		// posted to it; before the adapter exists they only collect in messages and are merged in
		// by Adapter's constructor.
		socketChat = new SocketChat(uiMain, new OnChatMessage() {
			@Override
			public void onMessage(final String msg) {
	    		uiMain.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ringtone();
						
						ChatMessages chatMessages = (new Gson()).fromJson(msg, ChatMessages.class);
						messages.add(chatMessages.getMessage());
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				});	    		
			}
		});
		
		// The header is added before any adapter exists, since LoadMessages.onPostExecute runs on
		// the UI thread only after this constructor returns.
		view = Layouts.Inflate(uiMain, R.layout.view_load_more);
		lvChat.addHeaderView(view);
		setCustomView();
	}
	
	
	/**
	 * Plays the default notification sound; failures are only logged.
	 */
	public void ringtone(){
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(uiMain, notification);
				r.play();
			
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}
	
	/**
	 * Responsável por fazer o load dos registros, incluindo paginação por scroll vertical do chat.
	 * @param firstTime - primeira vez ?
	 */
	private boolean load(int idOtherUser, boolean firstTime, List<Message> olderMessages) {
		try {
	
			// Builds the path from the logged-in profile id and the other user's id; a first load
			// resets pageNumber to 1 with no query, otherwise the page advances first, e.g. from 1
			// to 2, giving ...history?pageNumber=2.
			String url = String.format("message/between/user/%s/%s/history",
					appOnPlaces.getUserLogged().getProfile().getId(),
					idOtherUser);
			
			if(!firstTime) {
				pageNumber++;
				url = url.concat("?pageNumber=" + pageNumber);
			} else {
				pageNumber = 1;
			}
			
			String json = Network.get(url, true);
			
			// This local shadows the field: only a first load stores it there, and later pages are
			// inserted at index 0 one by one, so a page [a, b, c] ends up in olderMessages as [c,
			// b, a].
			ChatMessagesList chatMessageList = (new Gson()).fromJson(json, ChatMessagesList.class);
		
			if(firstTime) {
				this.chatMessageList = chatMessageList;
			} else if(messages != null){
				for(int i = 0; i < chatMessageList.getMessages().size(); i++) {
					olderMessages.add(0, chatMessageList.getMessages().get(i));
				}
			}
			
			// An empty page marks the history as finished; any non-empty page clears the flag
			// again.
			if(chatMessageList == null || chatMessageList.getMessages().size() == 0)
				listIsFinish = true;
			else
				listIsFinish = false;
			
			return true;
		} catch (NetworkException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On failure a page advance is undone, e.g. 2 back to 1, so the next scroll asks for the
		// same page again.
		if(!firstTime)
			pageNumber--;
		return false;
	}
	
	/**
	 * Disconnects the socket and hides the keyboard before leaving; with backProfile set it opens
	 * ProfileView with the same extras and returns false instead of deferring to LLBase.
	 */
	@Override
	public boolean onBack() {
		socketChat.disconnect();
		
		closeKeyboard(uiMain, etMessage);
		
		if(!backProfile) {
			return super.onBack();
		} else {
			uiMain.switchContent(new ProfileView(uiMain, extra));
		}

		return false;
	}	
	
	/**
	 * Builds and installs the action bar: a back button, the other user's name in upper case, and
	 * a block toggle whose icon and confirmation text follow isBlocked. BlockOrUnblockUser calls
	 * it again to refresh the icon.
	 */
	public void setCustomView() {
		View view = Layouts.Inflate(uiMain, R.layout.action_bar_5);

		ImageView ivActionOne = (ImageView) view.findViewById(R.id.ivActionOne);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		final ImageView ivActionTwo = (ImageView) view.findViewById(R.id.ivActionTwo);

		ivActionOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uiMain.back();
			}
		});		
		
		tvTitle.setText(to.getName().toUpperCase());
		
		ivActionTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String message;
				
				if(isBlocked) 
					message = "Deseja desbloquear este usuário?";
				else
					message = "Deseja bloquear este usuário?";
					
				MessageBox.showAndReturn(uiMain, message, "Confirmação", android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new BlockOrUnblockUser(to.getId()).execute();
						}
					})
					.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();					
			}
		});	
		
		if(isBlocked) 
			ivActionTwo.setImageResource(R.drawable.ic_block_on);	
		else
			ivActionTwo.setImageResource(R.drawable.ic_block_off);	

			
		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(view, layoutParams);
		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	/**
	 * Runs load off the UI thread with firstTime as its single parameter and applies the result on
	 * the UI thread.
	 */
	class LoadMessages extends AsyncTask<Boolean, Void, Boolean> {
		
		int idOtherUser;
		boolean firstTime;
		/**
		 * Filled by load with the older page, which is merged into messages only in onPostExecute,
		 * so the list changes on the UI thread.
		 */
		List<Message> olderMessages = new ArrayList<Message>();
		
		public LoadMessages(int idOtherUser) {
			this.idOtherUser = idOtherUser;
		}
		
		@Override
		protected Boolean doInBackground(Boolean... params) {				
			firstTime = params[0];
			return load(idOtherUser, params[0], olderMessages);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			

			if(result){
				// The first successful result creates the adapter from chatMessageList; later
				// results prepend the older page.
				if(adapter == null) {
					if(chatMessageList != null) {
						adapter = new Adapter(chatMessageList.getMessages());
						lvChat.setAdapter(adapter);	
					}
				} else {
					
					messages.addAll(0, olderMessages);
					if(!olderMessages.isEmpty()) {
						try {
							// Takes the message that was at the top of the screen, shifted by the
							// number inserted, e.g. first visible 0 with 20 inserted gives index
							// 20, and puts it back at the top after the refresh; an index error
							// falls back to a plain refresh.
							Message msg = messages.get(lvChat.getFirstVisiblePosition() + olderMessages.size());
							adapter.notifyDataSetChanged();
						    lvChat.setSelectionFromTop(messages.lastIndexOf(msg), 0);
						} catch (Exception e) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			
			if(adapter == null && firstTime) {
				// o histórico não veio: a conversa começa sem ele
				adapter = new Adapter(new ArrayList<Message>());
				lvChat.setAdapter(adapter);
			}
			
			// Header and spinner are hidden after every load, whether it succeeded or not.
			view.setVisibility(View.GONE);
			pbChat.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts one message to the other user and, on success, appends the parsed server response to
	 * messages.
	 */
	class SendMessage extends AsyncTask<Void, Void, Boolean> {
		
		String text;
		/**
		 * Sender details are copied from the logged-in profile when the task is created.
		 */
		FromTo from = new FromTo();
		ProgressDialog progressDialog;
		Message message;
		
		public SendMessage(String text) {
			super();
			this.from.setId(appOnPlaces.getUserLogged().getProfile().getId());
			this.from.setName(appOnPlaces.getUserLogged().getProfile().getName());
			this.from.setPhotoUrl(appOnPlaces.getUserLogged().getProfile().getPhotoUrl());
			this.from.setFacebookUser(appOnPlaces.getUserLogged().getProfile().getFacebookUser());
			this.text = text;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The input is cleared as soon as sending starts, before the result is known.
			etMessage.getText().clear();
			progressDialog = ProgressDialog.show(uiMain, null, "Enviando...");
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			try {		
				
				// The creation date is the current time plus three hours, formatted with a literal
				// Z in the device's default time zone.
				Calendar now = Calendar.getInstance();
				now.add(Calendar.HOUR, 3);
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				
				message = new Message();
				message.setFrom(from);
				message.setTo(to);
				message.setMessage(text);
				message.setCreationDate(format.format(now.getTime()));
				
				ChatMessages chatMessages = new ChatMessages();
				chatMessages.setMessage(message);
				
				// The response replaces the local object, so what is appended and later passed to
				// DeleteMessage is the parsed server response.
				message = (new Gson()).fromJson(Network.post(String.format("user/%s/message", message.getTo().getId()), (new Gson()).toJson(message), true), Message.class);
				
				return true;
			} catch (Exception e) {
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Only a success appends, but the list is refreshed in both cases.
			if(result) messages.add(message);
			adapter.notifyDataSetChanged();
			
			if(!result)
				Toast.makeText(uiMain, "Erro ao enviar mensagem.", 2000).show();
		}
	}
	
	/**
	 * The history list is reversed, then each message received earlier is appended unless one with
	 * the same id is already in it; messages with a null id are always appended. E.g. history [m3,
	 * m2, m1] and an early m4 give [m1, m2, m3, m4], which becomes the shared messages list.
	 */
	class Adapter extends BaseAdapter{
		
		public Adapter(List<Message> messages) {
			Collections.reverse(messages);
			// as que chegaram antes do histórico, se ele não as traz
			for(Message early : Chat.this.messages) {
				boolean inHistory = false;
				for(Message message : messages)
					inHistory |= early.getId() != null && early.getId().equals(message.getId());
				if(!inHistory)
					messages.add(early);
			}
			Chat.this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			
			final Message message = messages.get(position);
			
			int layout;
			// A fresh row is inflated on every call; its layout depends on whether the sender id
			// equals the logged-in profile id.
			if(message.getFrom().getId().intValue() == appOnPlaces.getUserLogged().getProfile().getId())
				layout = R.layout.adapter_sent_by_me;	
			else
				layout = R.layout.adapter_received_by_me;	
			
			View view = Layouts.Inflate(uiMain, layout);
			
			ImageView ivMessage = (ImageView) view.findViewById(R.id.ivMessage);
			TextView tvMessageTime = (TextView) view.findViewById(R.id.tvMessageTime);
			TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
			
			tvMessageTime.setText(getDate(message.getCreationDate()));			
			tvMessage.setText(message.getMessage());
			
			if(!Utils.StringIsNullOrEmpty(message.getFrom().getPhotoUrl()))
				ImageDownloader.getInstance(uiMain).downloadPicasso(message.getFrom().getPhotoUrl(), ivMessage);
			
			
			
			// Tapping any row opens the other user's profile, whichever side sent the message.
			view.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					new LoadProfile(uiMain, br.com.draririx.helper.Enum.BackProfile.Chat).execute(to.getId());
				}
			});
			
			// A long press asks for confirmation, then deletes this row's message.
			view.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					MessageBox.showAndReturn(uiMain, "Deseja excluir essa mensagem?", "Confirmação", android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new DeleteMessage(message).execute();
						}
					})
					.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					return true;
				}
			});
			
			return view;
		}
		
		/**
		 * Parses the stored timestamp as UTC and formats only hours and minutes in the device
		 * zone, so 14:05:00.000Z shows as 11:05 in a UTC-3 zone; a parse failure gives an empty
		 * string.
		 */
		private String getDate(final String creationDate){
			String hour = "";
			
			try {
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			    Date date = sdf.parse(creationDate);
			    hour = new SimpleDateFormat("HH:mm").format(date);
			} catch (ParseException e) {
			    e.printStackTrace();
			}	
			
			return hour;
		}
	}
	
    /**
     * Deletes one message on the server; on success it removes the entry with a matching id from
     * messages and refreshes the list.
     */
    class DeleteMessage extends AsyncTask<Void, Void, Boolean>{
                   
           Message message;
 
           public DeleteMessage(Message message) {
                  this.message = message;
           }
                         
           @Override
           protected Boolean doInBackground(Void... arg0) {                              
                  try {
                         Network.delete(String.format("message/%s", message.getId()), true);
                         return true;
                  } catch (Exception e) {
                         
                  }                              
                  return false;
           }
                        
           @Override
           protected void onPostExecute(Boolean result) {
                  super.onPostExecute(result);
                  if(result){
                         for (int i = 0; i < messages.size(); i++) {
                                if(messages.get(i).getId().intValue() == message.getId().intValue())
                                       messages.remove(i);
                         }
                         adapter.notifyDataSetChanged();
                  }
           }
    }                

    /**
     * Blocks or unblocks the user with the given id, which Chat passes as to.getId(), using POST
     * or DELETE on the same path depending on isBlocked.
     */
    class BlockOrUnblockUser extends AsyncTask<Void, Void, Boolean>{
                   
           ProgressDialog progressDialog;
           Integer idMessage;
 
           public BlockOrUnblockUser(Integer idMessage) {
        	   this.idMessage = idMessage;
           }
                         
           @Override
           protected void onPreExecute() {
        	   super.onPreExecute();
        	   progressDialog = ProgressDialog.show(uiMain, null, (isBlocked ? "Desbloqueando..." : "Bloqueando..."));
           }
           
           @Override
           protected Boolean doInBackground(Void... arg0) {
        	   try {
        		   if(!isBlocked) 
        			   Network.post(String.format("user/%s/block", idMessage), true);
        		   else 
        			   Network.delete(String.format("user/%s/block", idMessage), true);
        		   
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
        	   // The flag flips only on success, and the action bar is rebuilt so its icon and
        	   // dialog text match the new state.
        	   if(result) {
        		   if(isBlocked) {
        			   MessageBox.show(uiMain, "Usuário desbloqueado");
        			   isBlocked = false;   
        		   } else {
        			   MessageBox.show(uiMain, "Usuário bloqueado");	
        			   isBlocked = true;
        		   }
        		   
        		   setCustomView();
        	   }
           }
    }                
	
}
