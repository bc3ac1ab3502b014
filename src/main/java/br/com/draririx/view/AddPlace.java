/*
 * Shows a Foursquare search screen as the first step of suggesting a place. The keyboard's search
 * action runs the Search task, which queries the server near the user's location and lists the
 * results. Tapping one stores it in the shared Extra under the PlacesFoursquareOut class-name key
 * and opens NewPlace; the new-place button removes that key first, so NewPlace starts with no
 * chosen place.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.PlacesFoursquareOut;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/*
* Primeiro passo de sugerir um local: escolher um local do Foursquare para partir dele, ou partir do zero.
* */
public class AddPlace extends LLBase {

    EditText etSearch;
    ListView lvPlaces;

    public AddPlace(UIMain uiMain, Extra extra) {
        // A null extra becomes an empty Extra so the later put and remove calls always have an
        // object to work on.
        super(uiMain, R.layout.view_add_place, extra == null ? new Extra() : extra);

        etSearch = (EditText) findViewById(R.id.etSearch);
        lvPlaces = (ListView) findViewById(R.id.lvPlaces);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other editor actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyboard(AddPlace.this.uiMain, etSearch);
                    new Search().execute(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.btNewPlace).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any place picked in an earlier search, so coming back here and choosing a
                // new place does not carry it over.
                AddPlace.this.extra.remove(PlacesFoursquareOut.class.toString());
                AddPlace.this.uiMain.switchContent(new NewPlace(AddPlace.this.uiMain, AddPlace.this.extra));
            }
        });

        setCustomView();
    }

    public void setCustomView() {
        // Replaces the action bar content with the shared custom layout: the title set here,
        // tvAction hidden and ivAction going back.
        View view = Layouts.Inflate(uiMain, R.layout.action_bar);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("SUGERIR UM LOCAL");
        view.findViewById(R.id.tvAction).setVisibility(View.GONE);
        view.findViewById(R.id.ivAction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uiMain.back();
            }
        });

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Setting only DISPLAY_SHOW_CUSTOM turns off the default title and home options, leaving
        // the custom view alone.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    class Search extends AsyncTask<String, Void, List<PlacesFoursquareOut>> {

        @Override
        protected List<PlacesFoursquareOut> doInBackground(String... params) {
            try {
                // Falls back to the last known location; if both are null the NullPointerException
                // is caught below and ends as the server error toast.
                Location location = appOnPlaces.getLocation() == null ? appOnPlaces.getLastLocation() : appOnPlaces.getLocation();
                // The %s placeholders use Double.toString, so coordinates keep a dot decimal
                // separator in any locale; the query text is URL-encoded.
                String json = Network.get(String.format("place/foursquare?latitude=%s&longitude=%s&query=%s",
                        location.getLatitude(), location.getLongitude(), Uri.encode(params[0])), true);
                return Arrays.asList(new Gson().fromJson(json, PlacesFoursquareOut[].class));
            } catch (Exception e) {
                Log.e(AddPlace.class.toString(), "Error in search place", e);
                // Null is how onPostExecute tells a failure apart from an empty result list.
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<PlacesFoursquareOut> places) {
            if (places == null || places.isEmpty()) {
                Toast.makeText(uiMain, places == null ? "Erro ao acessar o servidor" : "Nenhum local encontrado.", Toast.LENGTH_SHORT).show();
                // Clearing the adapter removes results left from a previous search.
                lvPlaces.setAdapter(null);
                return;
            }
            String[] names = new String[places.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = places.get(i).getName() + "\n" + places.get(i).getAddress();

            lvPlaces.setAdapter(new ArrayAdapter<>(uiMain, android.R.layout.simple_list_item_1, names));
            lvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions match because the listener captures this search's list, the same
                    // one the adapter was built from.
                    extra.put(PlacesFoursquareOut.class.toString(), places.get(position));
                    uiMain.switchContent(new NewPlace(uiMain, extra));
                }
            });
        }
    }

}
