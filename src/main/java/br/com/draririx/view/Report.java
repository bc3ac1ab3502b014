/*
 * Lets the user write a report about a feed post and send it to the server. In the action bar,
 * Cancelar goes back and Confirmar checks the text before starting SendReport. SendReport posts
 * the text as JSON to "post/<id>/report" while a progress dialog is shown. Both a successful send
 * and onBack remove the FeedItem from the Extra and select the Mural tab for Summary.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.FeedItem;
import br.com.draririx.helper.Enum.ShowSummary;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;

public class Report extends LLBase {

	EditText etReport = (EditText) findViewById(R.id.etReport);
	FeedItem feedItem;

	public Report(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.view_report, extra);
		feedItem = extra.get(FeedItem.class.toString(), FeedItem.class);
		setCustomView();
	}

	public void setCustomView() {
		View customNav = Layouts.Inflate(uiMain, R.layout.action_bar_2);

		TextView tvActionOne = (TextView) customNav.findViewById(R.id.tvActionOne);
		TextView tvTitle = (TextView) customNav.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) customNav.findViewById(R.id.tvAction);

		tvActionOne.setText("Cancelar");
		tvAction.setText("Confirmar");

		tvActionOne.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				uiMain.back();
			}
		});

		tvAction.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Requires at least three characters: "ab" is rejected with a message, while "abc"
				// starts the upload.
				if (Utils.StringIsNullOrEmpty(etReport) || etReport.getText().toString().length() < 3) {
					MessageBox.show(uiMain, "Necessário ao menos 3 digitos!");
				} else {
					new SendReport().execute();
				}
			}
		});

		tvTitle.setText("DENUNCIAR");

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		actionBar.setCustomView(customNav, layout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Drops the reported post and selects the Mural tab before the base class handles going back.
	 */
	public boolean onBack() {
		extra.remove(FeedItem.class.toString());
		extra.put(ShowSummary.class.toString(), ShowSummary.Mural);
		return super.onBack();
	}

	class SendReport extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute whatever the result.
		 */
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(uiMain, null, "Reportando...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			try {
				// quote() escapes the user text so it stays a single JSON string value
				String json = "{ \"report\": { \"text\": " + JSONObject.quote(etReport.getText().toString()) + " } }";
				// For the text hello the body is { "report": { "text": "hello" } }, posted for
				// example to "post/7/report".
				Network.post(String.format("post/%s/report", feedItem.getId()), json, true);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// On success the keyboard is closed and Summary opens on its Mural tab. On failure the
			// user stays here with the text intact and can retry.
			progressDialog.dismiss();

			if (success) {
				closeKeyboard(uiMain, etReport);

				extra.remove(FeedItem.class.toString());
				extra.put(ShowSummary.class.toString(), ShowSummary.Mural);
				uiMain.switchContent(new Summary(uiMain, extra));
			} else {
				MessageBox.show(uiMain, "Erro ao acessar o servidor");
			}
		}

	}
}
