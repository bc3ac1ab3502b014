/*
 * Application subclass that holds app-wide state for the whole process. It keeps a few values in
 * memory: current location, open fragment, scroll offsets, participant list and filter, and photo
 * URL. Most other values are get/set pairs backed by SharedPreferences, spread over the files
 * ONPLACES, ONPLACES_CACHE, ONPLACES_ACCESS, ONPLACES_ADVERTISING, ONPLACES_CACHE_CATEGORIES and
 * ONPLACES_SERVICE, and clearAll wipes only ONPLACES. Objects are stored as JSON through Gson and
 * read back the same way. Every write ends with commit, so it completes synchronously on the
 * calling thread.
 */
package br.com.draririx;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import br.com.draririx.bo.Advertising;
import br.com.draririx.bo.CacheTimeline;
import br.com.draririx.bo.Participant;
import br.com.draririx.bo.ParticipatingPlace;
import br.com.draririx.bo.TimeFilter;
import br.com.draririx.bo.UserLogged;
import br.com.draririx.bo.filter.Categories;
import br.com.draririx.bo.filter.Category;
import br.com.draririx.bo.filter.SubCategory;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.ParticipantsFilter;
import br.com.draririx.helper.Token;
import br.com.draririx.helper.Utils;
import br.com.draririx.push.GCM;
import br.com.draririx.push.GcmBroadcastReceiver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppOnPlaces extends Application {

    /**
     * Static flags read from other classes; when IN_DEBUG is true, setLocation here and the
     * background location listener replace the coordinates with a fixed latitude and longitude.
     */
    public static boolean IN_TEST = false;
    public static boolean IN_DEBUG = false;
    /**
     * This field and the ones below it live in memory only and are lost when the process ends,
     * unlike the values kept in preferences.
     */
    private List<Participant> listParticipants;
    private Location location;
    /**
     * Identifier of the open fragment, exposed through getFragmentOpen and setFragmentOpen rather
     * than under its own name.
     */
    private int view;
    private String urlPhoto;
    /**
     * Set by registerReceiver and used by unregisterReceiver; it stays null until registerReceiver
     * is first called.
     */
    private GcmBroadcastReceiver gcmBroadcastReceiver;
    private int lastScrollTimeLine;
    private int lastScrollParticipants;
    private ParticipantsFilter participantsFilter;

    public int getFragmentOpen() {
        return view;
    }

    public void setFragmentOpen(int view) {
        this.view = view;
    }

    public Location getLocation() {
        return location;
    }

    public int getLastScrollTimeLine() {
        return lastScrollTimeLine;
    }

    public void setLastScrollTimeLine(int lastScrollTimeLine) {
        this.lastScrollTimeLine = lastScrollTimeLine;
    }

    public int getLastScrollParticipants() {
        return lastScrollParticipants;
    }

    public void setLastScrollParticipants(int lastScrollParticipants) {
        this.lastScrollParticipants = lastScrollParticipants;
    }

    public ParticipantsFilter getParticipantsFilter() {
        return participantsFilter;
    }

    public void setParticipantsFilter(ParticipantsFilter participantsFilter) {
        this.participantsFilter = participantsFilter;
    }

    public List<Participant> getListParticipants() {
        return listParticipants;
    }

    public void setListParticipants(List<Participant> listParticipants) {
        this.listParticipants = listParticipants;
    }

    /**
     * Keeps the given instance itself, so in debug mode the caller's Location object is changed in
     * place; it then caches the coordinates for getLastLocation and returns the same object.
     */
    public Location setLocation(Location location) {
        this.location = location;

        if (AppOnPlaces.IN_DEBUG) {
            this.location.setLatitude(-23.288271);
            this.location.setLongitude(-51.225590);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Coordinates are stored as float, so getLastLocation returns them at single precision,
        // about seven significant digits.
        editor.putFloat("cached_latitude", (float) this.location.getLatitude());
        editor.putFloat("cached_longitude", (float) this.location.getLongitude());
        editor.commit();

        return this.location;
    }

    /**
     * Builds a fresh Location with provider name "cache" from the last values written by
     * setLocation; when nothing was ever cached, both coordinates come back as 0.
     */
    public Location getLastLocation() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE", Context.MODE_PRIVATE);
        Location loc = new Location("cache");

        loc.setLatitude(sharedPreferences.getFloat("cached_latitude", 0));
        loc.setLongitude(sharedPreferences.getFloat("cached_longitude", 0));
        return loc;
    }

    public boolean getAlreadyAccessed() {
        // Kept in its own file, ONPLACES_ACCESS, so clearAll does not reset it; reads false until
        // setAlreadyAccessed is called.
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_ACCESS", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("already_accessed", false);

    }

    public void setAlreadyAccessed() {
        setAlreadyAccessed(true);
    }

    public void setAlreadyAccessed(boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_ACCESS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("already_accessed", value);
        editor.commit();

    }

    public String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        // Returns null when no token was stored or after clearAll.
        return sharedPreferences.getString("token", null);
    }

    public void setToken(String token) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public UserLogged getUserLogged() {
        // Any failure while reading or parsing is caught and reported as null, the same result as
        // when no user is stored.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);

            String strUserLogged = sharedPreferences.getString("user_logged", null);
            if (!Utils.StringIsNullOrEmpty(strUserLogged)) {
                Gson gson = new Gson();
                return gson.fromJson(strUserLogged, UserLogged.class);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Order matters: the raw JSON is saved first, then parsed for the access token, which is
     * stored with setToken before Token.getInstance().sendToken() is called.
     */
    public void setUserLogged(String json) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_logged", json);
        editor.commit();

        Gson gson = new Gson();
        UserLogged user = gson.fromJson(json, UserLogged.class);
        setToken(user.getAccess_token());
        Token.getInstance().sendToken();
    }

    public Participant getUserLoggedParticipant() {
        // As in getUserLogged, a read or parse failure gives null, the same as an absent value.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);

            String strUserLoggedParticipant = sharedPreferences.getString("user_logged_participant", null);
            if (!Utils.StringIsNullOrEmpty(strUserLoggedParticipant)) {
                Gson gson = new Gson();
                return gson.fromJson(strUserLoggedParticipant, Participant.class);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null or empty input is ignored, so an earlier stored advertising JSON is kept rather than
     * cleared.
     */
    public void setAdvertising(String json) {
        if (!Utils.StringIsNullOrEmpty(json)) {
            SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_ADVERTISING", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key "adversiting" is shared with advertisingExist and getAdvertising; all three
            // must use the same spelling.
            editor.putString("adversiting", json);
            editor.commit();
        }
    }


    /**
     * Only checks that a non-empty string is stored without parsing it, so it can return true
     * while getAdvertising returns null for JSON that fails to parse.
     */
    public boolean advertisingExist() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_ADVERTISING", Context.MODE_PRIVATE);

        String strAdvertising = sharedPreferences.getString("adversiting", null);
        if (!Utils.StringIsNullOrEmpty(strAdvertising)) {
            return true;
        }else {
            return false;
        }


    }

    public Advertising getAdvertising() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_ADVERTISING", Context.MODE_PRIVATE);

            String strAdvertising = sharedPreferences.getString("adversiting", null);
            if (!Utils.StringIsNullOrEmpty(strAdvertising)) {
                Gson gson = new Gson();
                return gson.fromJson(strAdvertising, Advertising.class);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored raw without parsing; getUserLoggedParticipant parses it on each read.
     */
    public void setUserLoggedParticipant(String json) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_logged_participant", json);
        editor.commit();
    }

    /**
     * Returns a new mutable ArrayList copied from the parsed array; with nothing stored or on any
     * failure, including a stored "null", it returns an empty list, never null.
     */
    public List<ParticipatingPlace> getPlacesParticipate() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);

            String strParticipatingPlace = sharedPreferences.getString("list_places", null);
            if (!Utils.StringIsNullOrEmpty(strParticipatingPlace)) {
                Gson gson = new Gson();
                return new ArrayList<>(
                        Arrays.asList(gson.fromJson(strParticipatingPlace, ParticipatingPlace[].class)));
            }
            return new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setPlacesParticipate(List<ParticipatingPlace> lParticipatingPlace) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString("list_places", gson.toJson(lParticipatingPlace));
        editor.commit();
    }

    /**
     * Unregisters the push receiver first, then empties only the ONPLACES file: token, logged
     * user, participant, places, GPS flag, init photo and exit flag are removed, while the caches,
     * advertising, access flag and service flag in the other files remain.
     */
    public void clearAll() {
        unregisterReceiver();
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Each call creates a new receiver and overwrites the field, so unregisterReceiver acts on the
     * one registered last.
     */
    public void registerReceiver() {
        gcmBroadcastReceiver = new GcmBroadcastReceiver();
        registerReceiver(gcmBroadcastReceiver, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
    }

    public void unregisterReceiver() {
        // Errors from unregistering or from GCM.cancelar are caught and only logged, so clearAll
        // still goes on to clear the preferences.
        try {
            if (gcmBroadcastReceiver != null) {
                unregisterReceiver(gcmBroadcastReceiver);
                GCM.cancelar(Configuration.appContext);
            }
        } catch (Exception e) {

            Log.e(AppOnPlaces.class.toString(), "Erro ao remover GCM");
        }
    }


    public String getUrlPhoto() {
        return urlPhoto;
    }

    /**
     * Returns the value just stored, so the call can be used inline.
     */
    public String setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
        return this.urlPhoto;
    }


    /**
     * Returns a default-constructed TimeFilter when none is stored, so callers get an object
     * instead of null in that case.
     */
    public TimeFilter getTimeFilter() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE", Context.MODE_PRIVATE);
        String jsonTimeFilter = sharedPreferences.getString("filter_timeline", null);

        TimeFilter timeFilter = null;

        if (!Utils.StringIsNullOrEmpty(jsonTimeFilter)) {
            Gson gson = new Gson();
            timeFilter = gson.fromJson(jsonTimeFilter, TimeFilter.class);
        } else {
            timeFilter = new TimeFilter();
        }

        return timeFilter;
    }

    public void setTimeFilter(TimeFilter timeFilter) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        editor.putString("filter_timeline", gson.toJson(timeFilter));
        editor.commit();
    }


    /**
     * Stores category and JSON under separate keys in ONPLACES_CACHE; getCacheTimeline rebuilds
     * the object from those two keys.
     */
    public void saveCacheTimeline(CacheTimeline cacheTimeline) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("cache_timeline_category", cacheTimeline.getCategory());
        editor.putString("cache_timeline_json", cacheTimeline.getJson());
        editor.commit();
    }

    /**
     * When nothing is cached, the category falls back to the Explorar id and the JSON is null, so
     * only the null JSON tells an empty cache apart from a cached Explorar timeline.
     */
    public CacheTimeline getCacheTimeline() {

        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE", Context.MODE_PRIVATE);

        return new CacheTimeline
                (sharedPreferences.getInt(
                        "cache_timeline_category",
                        br.com.draririx.helper.Enum.Category.Explorar.getId()),
                        sharedPreferences.getString(
                                "cache_timeline_json",
                                null));

    }

    /**
     * Removes just the two timeline keys; the location cache and time filter in the same file
     * stay.
     */
    public void clearCacheTimeline() {

        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove("cache_timeline_category");
        editor.remove("cache_timeline_json");
        editor.commit();
    }

    //fazer sorting para categorias e para sub categorias
    public void saveCacheCategories(String jsonCategories) {
        // Parses the JSON, sorts it, then stores the re-serialized sorted form, so getCategories
        // returns categories already in order without sorting again.
        Gson gson = new Gson();
        Categories categories = gson.fromJson(jsonCategories, Categories.class);
        //ordena categorias
        Collections.sort(categories.getCategories(), new Comparator<Category>() {
            @Override
            public int compare(Category cat1, Category cat2) {
                // Compares names after formatValue while ignoring case, so "Água" sorts as "Agua",
                // after "Academia" and before "Bar".
                return formatValue(cat1.getName()).compareToIgnoreCase(formatValue(cat2.getName()));
            }
        });
        //ordena sub categorias de cada categoria
        //tem que ordenar primeiro para depois colocar em cache
        for (Category category : categories.getCategories()) {
            // Each category's subcategory list is sorted in place with the same rule before the
            // whole tree is saved.
            Collections.sort(category.getSubCategories(), new Comparator<SubCategory>() {
                @Override
                public int compare(SubCategory subCat1, SubCategory subCat2) {
                    return formatValue(subCat1.getName()).compareToIgnoreCase(formatValue(subCat2.getName()));
                }
            });
        }
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE_CATEGORIES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("filter_category", gson.toJson(categories));
        editor.commit();
    }

    //trocar letra acentuada pra letra sem acento
    //só para funcionar no sorting
    private String formatValue(String name) {
        // Only the first character is examined and replaced, and only the uppercase accented
        // vowels listed here; "Ótica" becomes "Otica", while "Café" and "água" are returned
        // unchanged.
        if (name.startsWith("Á") || name.startsWith("À") || name.startsWith("Ã") || name.startsWith("Â")) {
            return name.substring(0, 1).replace("Á", "A").replace("À", "A").replace("Ã", "A").replace("Â", "A") + name.substring(1);
        } else if (name.startsWith("É") || name.startsWith("Ê")) {
            return name.substring(0, 1).replace("É", "E").replace("Ê", "E") + name.substring(1);
        } else if (name.startsWith("Í")) {
            return name.substring(0, 1).replace("Í", "I") + name.substring(1);
        } else if (name.startsWith("Ô") || name.startsWith("Ó")) {
            return name.substring(0, 1).replace("Ó", "O").replace("Ô", "O") + name.substring(1);
        } else if (name.startsWith("Ú")) {
            return name.substring(0, 1).replace("Ú", "U") + name.substring(1);
        } else {
            return name;
        }
    }

    /**
     * Returns null when no categories were saved; parse errors are not caught here, but
     * verifyCategory catches them.
     */
    public Categories getCategories() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_CACHE_CATEGORIES", Context.MODE_PRIVATE);

        String jsonCategories = sharedPreferences.getString("filter_category", null);

        Categories categories = null;

        if (!Utils.StringIsNullOrEmpty(jsonCategories)) {
            Gson gson = new Gson();
            categories = gson.fromJson(jsonCategories, Categories.class);
        }

        return categories;
    }

    // true quando não há categorias em cache
    public boolean verifyCategory() {
        // Starts as true and turns false only when getCategories returns a non-null value, so a
        // read failure also counts as no cached categories.
        boolean categoria = true;
        try {
            if (getCategories() != null) {
                categoria = false;
            }
        } catch (Exception e) {

        }
        return categoria;
    }

    public void saveFirstGPS(boolean gps) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("gps", gps);
        editor.commit();
    }

    public boolean getFirstGPS() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        // Defaults to true, so the flag reads as true before saveFirstGPS is ever called and after
        // clearAll.
        return sharedPreferences.getBoolean("gps", true);
    }

    /**
     * Records the service flag and then starts LocationService; LocationService.onStart returns
     * early when its listener already exists, so repeated calls do not register location updates
     * twice.
     */
    public void startService() {
        //ativa o serviço de localização em background
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_SERVICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("service_location", true);
        editor.commit();
        Intent serviceLocationIntent = new Intent(getApplicationContext(), LocationService.class);
        startService(serviceLocationIntent);
    }

    public boolean isServiceStarted() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES_SERVICE", Context.MODE_PRIVATE);
        // Reports only the flag stored by startService; clearAll does not reset it, and it does
        // not check whether the service is actually running.
        return sharedPreferences.getBoolean("service_location", false);
    }


    /**
     * Also starts LocationService, but unlike startService it does not set the service_location
     * flag.
     */
    public void saveInitPhoto(String url) {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("photo_init", url);
        editor.commit();

        //inicia o serviço de localização
        Intent serviceLocationIntent = new Intent(getApplicationContext(), LocationService.class);
        startService(serviceLocationIntent);
    }

    public String getInitPhoto() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        // Defaults to an empty string rather than null.
        return sharedPreferences.getString("photo_init", "");
    }

    /**
     * Only sets the exit flag in ONPLACES; clearAll resets it to the default false that
     * hasLeftFacebook reads.
     */
    public void exitFacebook() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("exit", true);
        editor.commit();
    }

    public boolean hasLeftFacebook() {
        SharedPreferences sharedPreferences = getSharedPreferences("ONPLACES", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("exit", false);
    }

}
