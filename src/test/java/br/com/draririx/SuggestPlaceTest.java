/*
 * Tests for suggesting a new place from the side menu, either with a blank form or with a form
 * filled from a venue search near the phone. openAddPlace stores the started UIMain in main, and
 * type, save and chooseCategory all act on that field, so each test calls it first. sent waits for
 * the success toast, checks that the screen went back to the timeline, and returns the single
 * suggestedPlaces record the server field holds. Each test then checks that record's fields.
 */
package br.com.draririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.draririx.view.DialogCategory;
import br.com.draririx.view.NewPlace;
import br.com.draririx.view.TimeLine;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* Job 67: suggesting a new place, from the side menu (AddPlace), blank or from a Foursquare venue near the phone. */
public class SuggestPlaceTest extends AppTest {

    /**
     * Null until openAddPlace sets it.
     */
    private UIMain main;

    /* The side menu's "suggest a place", with the phone located and the categories loaded. */
    private void openAddPlace() throws Exception {
        main = startMain();
        locate();
        waitFor(() -> app.getLocation() != null && app.getCategories() != null);
        main.getActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        main.findViewById(R.id.tvMenuAddPlace).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void save() {
        main.getActionBar().getCustomView().findViewById(R.id.tvAction).performClick();
    }

    /* The category button opens DialogCategory; the spinners are set by name, "Pronto" gives the choice back. */
    private void chooseCategory(String category, String subCategory) {
        main.findViewById(R.id.btCategoria).performClick();
        // The category button starts DialogCategory for a result. The test builds that activity
        // from the same intent and later hands its result code and intent back through
        // receiveResult, as the system would.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        DialogCategory dialog = Robolectric.buildActivity(DialogCategory.class, intent).setup().get();
        select((Spinner) dialog.findViewById(R.id.spCategory), category);
        select((Spinner) dialog.findViewById(R.id.spSubCategory), subCategory);
        dialog.findViewById(R.id.btPronto).performClick();
        // Pronto must finish the dialog; only then are its result code and intent read.
        assertTrue(dialog.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /**
     * Matches items by toString and selects the first match. A name that no item has fails with an
     * AssertionError carrying that name.
     */
    private static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(name)) {
                spinner.setSelection(i);
                // Idling lets work posted by the selection run before the next spinner is read.
                idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    private JsonObject sent() {
        waitFor(() -> "Sugestão enviada com sucesso. Obrigado!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.fragmentBase.getView() instanceof TimeLine);
        // Exactly one suggestion must have reached the server, and the record returned is the one
        // with id 1.
        assertEquals(1, server.table("suggestedPlaces").size());
        return server.find("suggestedPlaces", 1);
    }

    @Test
    public void aNewPlaceIsSuggestedWithItsCategoryPriceAndPhoto() throws Exception {
        openAddPlace();
        main.findViewById(R.id.btNewPlace).performClick();
        idle();
        assertTrue(main.fragmentBase.getView() instanceof NewPlace);
        type(R.id.etNome, "Bar do Zé");
        type(R.id.etEndereco, "Rua Augusta, 1500");
        type(R.id.etDDD, "11");
        type(R.id.etTelefone, "32145566");
        // This price button is expected to come back as price "3".
        main.findViewById(R.id.btValueSSS).performClick();
        chooseCategory("Restaurantes", "Japonês");
        assertEquals("Japonês", ((Button) main.findViewById(R.id.btCategoria)).getText().toString());
        main.findViewById(R.id.llLocation).performClick();
        // llLocation opens the photo-source list here. Position 1 is chosen and pickPhoto supplies
        // the picture that must later decode from the photo URL.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pickPhoto(main);
        save();

        JsonObject place = sent();
        assertEquals(1, place.get("userId").getAsInt());
        assertEquals("USER", place.get("origin").getAsString());
        assertEquals("Bar do Zé", place.get("name").getAsString());
        JsonObject address = place.getAsJsonObject("address");
        assertEquals("Rua Augusta, 1500", address.get("street").getAsString());
        assertEquals(-23.561802, address.get("latitude").getAsDouble(), 1e-6);
        assertEquals(-46.666227, address.get("longitude").getAsDouble(), 1e-6);
        // The number sits two levels deep, under phone.phone.
        assertEquals("32145566", place.getAsJsonObject("phone").getAsJsonObject("phone").get("number").getAsString());
        assertEquals("3", place.get("price").getAsString());
        // Restaurantes/Japonês is expected as subCategory id 2; Bares/Boteco in the venue test is
        // expected as id 4.
        assertEquals(2, place.getAsJsonObject("subCategory").get("id").getAsInt());
        assertNotNull(BitmapFactory.decodeStream(new java.net.URL(place.get("photo").getAsString()).openStream()));
    }

    @Test
    public void aPhotoNotTakenIsNotSent() throws Exception {
        openAddPlace();
        main.findViewById(R.id.btNewPlace).performClick();
        idle();
        type(R.id.etNome, "Bar do Zé");
        type(R.id.etEndereco, "Rua Augusta, 1500");
        chooseCategory("Restaurantes", "Japonês");
        main.findViewById(R.id.llLocation).performClick();
        // The Gallery provider is registered under "media" before the camera item, position 0, is
        // picked. The camera result is then cancelled, so the sent record must have no photo key.
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        save();
        assertFalse(sent().has("photo"));
    }

    @Test
    public void aFoursquareVenueNearbyFillsTheSuggestion() throws Exception {
        openAddPlace();
        EditText search = (EditText) main.findViewById(R.id.etSearch);
        search.setText("pao dourado");
        // The search runs as if the keyboard's search key were pressed. Results come later, so the
        // test waits for the list's adapter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView venues = (ListView) main.findViewById(R.id.lvPlaces);
        waitFor(() -> venues.getAdapter() != null);
        // o que tem o nome, perto do aparelho, o mais perto primeiro; o de Campinas fica de fora
        assertEquals(2, venues.getCount());
        // Each row shows the venue name and its street on two lines joined by a newline.
        assertEquals("Pão Dourado Doceria\nRua Oscar Freire, 900", venues.getItemAtPosition(0));
        // Position 1 picks the second row, and that venue's name, street, phone and site must fill
        // the form.
        venues.performItemClick(null, 1, 1);
        idle();

        assertEquals("Padaria Pão Dourado", ((EditText) main.findViewById(R.id.etNome)).getText().toString());
        assertEquals("Rua Haddock Lobo, 354", ((EditText) main.findViewById(R.id.etEndereco)).getText().toString());
        assertEquals("32141000", ((EditText) main.findViewById(R.id.etTelefone)).getText().toString());
        assertEquals("www.paodourado.example", ((EditText) main.findViewById(R.id.etSite)).getText().toString());
        chooseCategory("Bares", "Boteco");
        save();

        JsonObject place = sent();
        assertEquals("FOURSQUARE", place.get("origin").getAsString());
        assertEquals("4b1f7a2cf964a520c92424e3", place.get("externalReference").getAsString());
        assertEquals("Padaria Pão Dourado", place.get("name").getAsString());
        // The DDD "11" and the price "2" are expected in the record even though this test never
        // types or presses them on the form.
        assertEquals("11", place.getAsJsonObject("phone").getAsJsonObject("phone").get("ddd").getAsString());
        assertEquals("2", place.get("price").getAsString());
        assertEquals(4, place.getAsJsonObject("subCategory").get("id").getAsInt());
        assertFalse(place.has("photo"));
    }

    @Test
    public void aSuggestionNeedsANameAnAddressAndACategory() throws Exception {
        openAddPlace();
        main.findViewById(R.id.btNewPlace).performClick();
        idle();
        // Each save reports only the first missing field, in the order name, address, category,
        // and nothing reaches the server.
        save();
        assertEquals("Nome do local obrigatório!", message());
        type(R.id.etNome, "Bar do Zé");
        save();
        assertEquals("Endereço obrigatório!", message());
        type(R.id.etEndereco, "Rua Augusta, 1500");
        save();
        assertEquals("Selecione uma categoria!", message());
        assertEquals(0, server.table("suggestedPlaces").size());
    }
}
