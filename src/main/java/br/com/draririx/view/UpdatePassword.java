/*
 * Shows a change-password form with fields for the current password, the new password and its
 * confirmation, under an action bar with a cancel action and a submit action. Submit checks that
 * all three fields are filled and that the two new entries match, then starts SendPassword.
 * SendPassword serializes the values with Gson and sends them through Network.put to user/password
 * in the background. A successful send closes the screen; a failure shows the exception message
 * and keeps the form open.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.AlterPassword;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;

import com.google.gson.Gson;

public class UpdatePassword extends LLBase {
	
	EditText etPassword;
	EditText etNewPassword1;
	EditText etNewPassword2;
	
	public UpdatePassword(UIMain uiMain) { 
		super(uiMain, R.layout.view_update_password); 
		
		etPassword = (EditText)findViewById(R.id.etPassword);
		etNewPassword1 = (EditText)findViewById(R.id.etNewPassword1);
		etNewPassword2 = (EditText)findViewById(R.id.etNewPassword2);
		
		etPassword.setTypeface(Typeface.DEFAULT);
		etNewPassword1.setTypeface(Typeface.DEFAULT);
		etNewPassword2.setTypeface(Typeface.DEFAULT);
		
		// The action bar is built once the three fields are found, because its submit handler
		// reads them.
		setCustomView();
	}
	
	public void setCustomView() {
		View view = Layouts.Inflate(uiMain, R.layout.action_bar_2);
		TextView tvActionOne = (TextView) view.findViewById(R.id.tvActionOne);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);

		tvActionOne.setText("Cancelar");
		tvAction.setText("Opinar");

		tvActionOne.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				close();
			}
		});

		tvAction.setOnClickListener(new View.OnClickListener() {			 	
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, each showing its own
				// message. The task starts only when all fields are filled and the two new entries
				// are exactly equal, compared case-sensitively and including spaces.
				if (Utils.StringIsNullOrEmpty(etPassword))
					MessageBox.show(uiMain, "Digite sua senha atual");
				else if (Utils.StringIsNullOrEmpty(etNewPassword1))
					MessageBox.show(uiMain, "Digite sua nova senha");
				else if (Utils.StringIsNullOrEmpty(etNewPassword2))
					MessageBox.show(uiMain, "Digite sua confirmação da nova senha");
				else if(etNewPassword1.getText().toString().equals(etNewPassword2.getText().toString()) == false)
					MessageBox.show(uiMain, "Senha e confirmação de senha não conferem");
				else{
					SendPassword sendPassword = new UpdatePassword.SendPassword();
					sendPassword.execute();
				}
			}
		});  

		tvTitle.setText("ALTERAR SENHA");

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);

		actionBar.setCustomView(view, layout);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	/**
	 * Hides the keyboard for each field before going back. Both cancel and a successful send use
	 * this.
	 */
	private void close(){
		closeKeyboard(uiMain, etPassword);
		closeKeyboard(uiMain, etNewPassword1);
		closeKeyboard(uiMain, etNewPassword2);
		
		uiMain.back();				
	}
	
	class SendPassword extends AsyncTask<Void, Void, Boolean>{
		
		ProgressDialog progressDialog; 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// The dialog is shown on the UI thread before the background work begins, and stays up
			// until onPostExecute.
			progressDialog = ProgressDialog.show(uiMain, null, "Alterando senha...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {			
			Boolean alterou = false;
			
			try{  
				AlterPassword alterPassword = new AlterPassword();
				alterPassword.setActualPassword(etPassword.getText().toString());
				alterPassword.setNewPassword(etNewPassword1.getText().toString());
				alterPassword.setNewPasswordConfirmation(etNewPassword2.getText().toString());
				
				String json = new Gson().toJson(alterPassword);
				Network.put("user/password", json, true);
				alterou = true;
			} 
			catch (final Exception ex){ 
				alterou = false;
				
				uiMain.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toast.makeText(uiMain, ex.getMessage(), 2000).show();						
					}
				});
			}
			  
			return alterou;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed on both outcomes, but only success closes the screen, so on
			// failure the entered values remain for correction.
			progressDialog.dismiss();
			
			if(result)
				close();
		}		
	}
}
