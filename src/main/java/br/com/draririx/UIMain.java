/*
 * Main screen that shows one LLBase view at a time, wrapped in a FragmentBase inside flContent,
 * with a hideable side menu and its own back stack. switchContent records the outgoing view's
 * class and back extra in previous, cuts the stack when a view already in it is revisited, and
 * replaces the fragment. back lets the current view decide first, then rebuilds the newest
 * previous entry by reflection, falls back to the timeline, or finishes from the timeline.
 * refreshMenu fetches menu data on a worker thread and draws it on the UI thread. Resume and
 * activity results are forwarded to SimpleFacebook and the current fragment.
 */
package br.com.draririx;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.draririx.bo.Extra;
import br.com.draririx.bo.Menu;
import br.com.draririx.bo.MenuInformation;
import br.com.draririx.bo.ParticipatingPlace;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.FragmentBase;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Network;
import br.com.draririx.ibeacon.BeaconService;
import br.com.draririx.view.AddPlace;
import br.com.draririx.view.Likes;
import br.com.draririx.view.ListChat;
import br.com.draririx.view.Notifications;
import br.com.draririx.view.Opportunities;
import br.com.draririx.view.ShowProfile;
import br.com.draririx.view.Summary;
import br.com.draririx.view.TimeLine;

import com.google.gson.Gson;
import com.sromku.simple.fb.SimpleFacebook;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/*
* Tela principal: hospeda as views (LLBase), o menu lateral e o caminho de volta entre elas.
* */
public class UIMain extends ActivityBase implements View.OnClickListener {

    /**
     * Wraps llBase and is replaced on every switchContent. It is null until the first switch,
     * hence the null checks in onResume and onActivityResult.
     */
    public FragmentBase fragmentBase;

    /**
     * The view on screen. It is null only before the first switchContent, which then skips the
     * back-stack bookkeeping.
     */
    private LLBase llBase;

    /*
    * Views anteriores, com o extra de cada uma, para o voltar.
    * */
    private final List<Previous> previous = new ArrayList<>();

    ScrollView svMenu;
    TextView tvMenuName;
    TextView tvMenuMessages;
    TextView tvMenuNotifications;
    LinearLayout llMenuPlaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As views não se recriam sozinhas: nada é restaurado.
        super.onCreate(null);
        setContentView(this, R.layout.activity_main);

        svMenu = (ScrollView) findViewById(R.id.svMenu);
        tvMenuName = (TextView) findViewById(R.id.tvMenuName);
        tvMenuMessages = (TextView) findViewById(R.id.tvMenuMessages);
        tvMenuNotifications = (TextView) findViewById(R.id.tvMenuNotifications);
        llMenuPlaces = (LinearLayout) findViewById(R.id.llMenuPlaces);

        for (int id : new int[]{R.id.tvMenuTimeLine, R.id.tvMenuProfile, R.id.tvMenuMessages, R.id.tvMenuNotifications,
                R.id.tvMenuLikes, R.id.tvMenuOpportunities, R.id.tvMenuAddPlace}) {
            findViewById(id).setOnClickListener(this);
        }

        // Background work starts with this screen: the app's receiver and service, then the beacon
        // service.
        appOnPlaces.registerReceiver();
        appOnPlaces.startService();
        startService(new Intent(this, BeaconService.class));

        // Categories are fetched asynchronously and only when verifyCategory asks for them, so the
        // first view is not held up.
        if (appOnPlaces.verifyCategory())
            new LoadCategories().execute();

        // The timeline is always the first view, so the back stack starts empty beneath it.
        switchContent(new TimeLine(this));

        // Logo após o cadastro: a primeira escolha dos tipos de lugares de que gosto.
        if (getIntent().hasExtra(UIPreferences.class.toString()))
            startActivity(new Intent(this, UIPreferences.class));
    }

    public void switchContent(LLBase view) {
        switchContent(view, 0, 0);
    }

    public void switchContent(LLBase view, int animIn, int animOut) {

        if (llBase != null) {

            // Looks up whether the incoming view's class is already on the back stack.
            int index = indexOf(view.getClass());

            // Revisiting a stacked class drops that entry and all newer ones, and the current view
            // is not pushed. Example: the stack holds A and B, C is showing, and the user switches
            // to A. The index is 0, the stack empties, and back from A falls through to the
            // timeline. A new view of the same class as the current one replaces it without an
            // entry. Otherwise the outgoing view's class and back extra are pushed, which keeps
            // each class at most once on the stack.
            if (index >= 0)
                previous.subList(index, previous.size()).clear();
            else if (llBase.getClass() != view.getClass())
                previous.add(new Previous(llBase.getClass(), fragmentBase.getObjectInBack()));

            // Runs after getObjectInBack, so the extra is taken before the outgoing fragment is
            // torn down.
            fragmentBase.onDestroyFragment();
        }

        // Every navigation closes the side menu.
        svMenu.setVisibility(View.GONE);

        llBase = view;
        fragmentBase = new FragmentBase(view);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (animIn != 0)
            transaction.setCustomAnimations(animIn, animOut);
        // commitAllowingStateLoss lets a switch happen even after the activity state was saved, at
        // the cost of the transaction not surviving a restore.
        transaction.replace(R.id.flContent, fragmentBase).commitAllowingStateLoss();
    }

    /**
     * Compares classes by identity, so a subclass never matches its parent. Returns -1 when the
     * class is absent.
     */
    private int indexOf(Class<?> view) {
        for (int i = 0; i < previous.size(); i++) {
            if (previous.get(i).view == view)
                return i;
        }
        return -1;
    }

    /*
    * A view decide o voltar; quando devolve true, volta para a view anterior, e da timeline sai do app.
    * */
    public void back() {

        // The view may handle back itself by returning false; then nothing else happens.
        if (!fragmentBase.onBackFragment())
            return;

        if (!previous.isEmpty()) {
            // Recreating the newest entry through switchContent also pops it, because indexOf
            // finds its class on the stack and the trim removes it.
            switchContent(previous.get(previous.size() - 1).create(this));
        } else if (llBase instanceof TimeLine) {
            finish();
        } else {
            switchContent(new TimeLine(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open menu is closed instead of navigating. The key is always consumed, so only
            // back() decides when the activity finishes.
            if (svMenu.getVisibility() == View.VISIBLE)
                toggle();
            else
                back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
    * Abre ou fecha o menu lateral.
    * */
    public void toggle() {

        if (svMenu.getVisibility() == View.VISIBLE) {
            svMenu.setVisibility(View.GONE);
        } else {
            // The name is refreshed each time the menu opens, which needs a logged user with a
            // profile.
            tvMenuName.setText(appOnPlaces.getUserLogged().getProfile().getName());
            svMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Menu entries always build a fresh view, passing either no extra or a false flag.
        switch (v.getId()) {
            case R.id.tvMenuTimeLine:
                switchContent(new TimeLine(this));
                break;
            case R.id.tvMenuProfile:
                switchContent(new ShowProfile(this, null));
                break;
            case R.id.tvMenuMessages:
                switchContent(new ListChat(this));
                break;
            case R.id.tvMenuNotifications:
                switchContent(new Notifications(this));
                break;
            case R.id.tvMenuLikes:
                switchContent(new Likes(this, false));
                break;
            case R.id.tvMenuOpportunities:
                switchContent(new Opportunities(this, null));
                break;
            case R.id.tvMenuAddPlace:
                switchContent(new AddPlace(this, null));
                break;
        }
    }

    /*
    * Recarrega do servidor os locais onde participo e os contadores do menu; pode ser chamado de qualquer thread.
    * */
    public void refreshMenu(Extra extra) {

        // The request runs on a new thread, so this returns at once. Views change only inside
        // runOnUiThread, because Android allows UI updates only on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MenuInformation menu = new Gson().fromJson(Network.get("user/menu", true), Menu.class).getMenuInformation();
                    // The participating places are stored in appOnPlaces from the worker thread,
                    // before the menu is drawn.
                    appOnPlaces.setPlacesParticipate(menu.getParticipatingPlaces());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMenu(menu);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged, and the menu keeps what it showed before.
                    Log.e(UIMain.class.toString(), "Erro ao atualizar o menu");
                }
            }
        }).start();
    }

    private void showMenu(MenuInformation menu) {

        tvMenuMessages.setText(counter("Mensagens", menu.getUnreadMessageNotificationCount()));
        tvMenuNotifications.setText(counter("Notificações", menu.getUnreadNotificationCount()));

        // The place rows are rebuilt from scratch on each refresh, so places no longer returned
        // disappear.
        llMenuPlaces.removeAllViews();
        for (final ParticipatingPlace place : menu.getParticipatingPlaces()) {
            TextView tvPlace = new TextView(this);
            tvPlace.setText(place.getName());
            // 12 dp of vertical padding, converted to pixels for the current screen.
            tvPlace.setPadding(0, Configuration.getDip(12), 0, Configuration.getDip(12));
            tvPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Extra extra = new Extra();
                    // Each row passes its own place in the Extra, keyed by the ParticipatingPlace
                    // class's toString.
                    extra.put(ParticipatingPlace.class.toString(), place);
                    switchContent(new Summary(UIMain.this, extra));
                }
            });
            llMenuPlaces.addView(tvPlace);
        }
    }

    private String counter(String text, Integer count) {
        // Null or zero shows the bare label. For example, 3 unread messages gives "Mensagens (3)".
        return count == null || count == 0 ? text : text + " (" + count + ")";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Outras activities tomam o lugar em Configuration: a principal volta a ele.
        Configuration.initDeviceConfiguration(this);
        // Called on each resume so SimpleFacebook is tied to this activity again.
        SimpleFacebook.getInstance(this);
        if (fragmentBase != null)
            fragmentBase.onResumeFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to SimpleFacebook, then the base class, then the current view, so a view
        // that started another screen gets its answer.
        SimpleFacebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentBase != null)
            fragmentBase.onFragmentResult(requestCode, resultCode, data);
    }

    /*
    * Guarda as categorias em cache para os filtros e a sugestão de local.
    * */
    class LoadCategories extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The JSON string is cached as received. On error it is only logged and the cache
                // is left untouched.
                appOnPlaces.saveCacheCategories(Network.get("category", true));
            } catch (Exception e) {
                Log.e(UIMain.class.toString(), "Erro ao carregar categorias");
            }
            return null;
        }
    }

    /*
    * Uma view anterior: é recriada com o extra que tinha.
    * */
    static class Previous {
        /**
         * The earlier view's class and the extra its fragment returned when it was left.
         */
        final Class<? extends LLBase> view;
        final Extra extra;

        Previous(Class<? extends LLBase> view, Extra extra) {
            this.view = view;
            this.extra = extra;
        }

        /**
         * Rebuilds the view through the first constructor from getConstructors, whose first
         * parameter must accept UIMain. Each later parameter gets the saved extra when declared as
         * Extra, and Boolean.FALSE otherwise. For example, a constructor taking UIMain and a
         * boolean is called with this and false. Any reflection failure yields a fresh TimeLine
         * instead.
         */
        LLBase create(UIMain uiMain) {
            try {
                Constructor<?> constructor = view.getConstructors()[0];
                Class<?>[] types = constructor.getParameterTypes();
                Object[] args = new Object[types.length];
                args[0] = uiMain;
                for (int i = 1; i < types.length; i++)
                    args[i] = types[i] == Extra.class ? extra : Boolean.FALSE;
                return (LLBase) constructor.newInstance(args);
            } catch (Exception e) {
                return new TimeLine(uiMain);
            }
        }
    }

}
