/*
 * Shows the signed-in user's blocked users and lets each one be unblocked. onCreate starts the
 * User task, which fetches user/me/block on a background thread and parses it with Gson. Back on
 * the main thread it stores the result in listBlockedUser and then attaches a new Adapter that
 * reads that field. A long press on a row offers an unblock option that runs UnblockUser. When the
 * delete succeeds, User runs again, so the list is reloaded from the server rather than edited in
 * place.
 */
package br.com.draririx;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.bo.BlockedUser;
import br.com.draririx.bo.ListBlockedUser;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.view.helper.ImageDownloader;

import com.google.gson.Gson;

public class UIUsersBlocked extends ActivityBase {

    ListView lvUsers;

    /**
     * Set only by User.onPostExecute on success; Adapter reads it directly, so an adapter can only
     * be attached after a successful load.
     */
    ListBlockedUser listBlockedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this, R.layout.view_users_blocked);

        lvUsers = (ListView) findViewById(R.id.lvUsers);

        new User().execute();

        setCustomView();
    }

    /**
     * Replaces the action bar with a custom layout: the left image closes the screen, the title is
     * fixed and the right-hand text action is hidden.
     */
    public void setCustomView() {
        View view = Layouts.Inflate(this, R.layout.action_bar);

        ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvAction = (TextView) view.findViewById(R.id.tvAction);

        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle.setText("USUÁRIOS BLOQUEADOS");
        tvAction.setVisibility(View.GONE);

        ActionBar actionBar = getActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(view, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Row adapter over listBlockedUser; the position doubles as the item id. Each getView call
     * inflates a new row, loads the photo through ImageDownloader and binds the name.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listBlockedUser.getBlockedUsers().size();
        }

        @Override
        public BlockedUser getItem(int position) {
            return listBlockedUser.getBlockedUsers().get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(UIUsersBlocked.this, R.layout.adapter_user_blocked, null);

            ImageView ivUser = (ImageView) view.findViewById(R.id.ivUser);
            TextView tvUser = (TextView) view.findViewById(R.id.tvUser);

            ImageDownloader.getInstance(UIUsersBlocked.this).downloadPicasso(getItem(position).getPhotoUrl(), ivUser);
            tvUser.setText(getItem(position).getName());

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog has a single option, so the clicked item index is not checked;
                    // any selection unblocks the user at this row's position.
                    CharSequence[] items = {"Desbloquear"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(UIUsersBlocked.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            new UnblockUser(getItem(position).getId()).execute();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    return false;
                }
            });

            return view;
        }
    }

    /**
     * Sends a delete for one block on a background thread and reports the outcome with a toast.
     * The constructor argument, stored as idMessage, is the blocked user's id taken from the row.
     */
    class UnblockUser extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog;
        Integer idMessage;

        public UnblockUser(Integer idMessage) {
            this.idMessage = idMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(UIUsersBlocked.this, null, "Desbloqueando...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The path is built from that id, so id 42 gives user/42/block. Any exception is
                // printed and turned into false, so the UI sees only success or failure.
                Network.delete(String.format("user/%s/block", idMessage), true);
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
                Toast.makeText(UIUsersBlocked.this, "Usuário desbloqueado", 2000).show();
                // Reloads the whole list so the unblocked user disappears from it.
                new User().execute();
            } else {
                Toast.makeText(UIUsersBlocked.this, "Erro ao acessar o servidor", 2000).show();
            }
        }
    }

    /**
     * Loads the blocked list into the task-local loaded, so the activity field is only replaced on
     * the main thread.
     */
    class User extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog;
        ListBlockedUser loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(UIUsersBlocked.this, null, "Carregando...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String jsonBlockedUsers = Network.get("user/me/block", true);
                loaded = new Gson().fromJson(jsonBlockedUsers, ListBlockedUser.class);
                return true;
            } catch (Exception e) {
                // Network or parsing failures become false; the dialog is dismissed, a toast is
                // shown and any earlier list stays on screen.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            if (result) {
                listBlockedUser = loaded;
                lvUsers.setAdapter(new Adapter());
            } else {
                Toast.makeText(UIUsersBlocked.this, "Erro ao acessar o servidor", 2000).show();
            }
        }
    }
}
