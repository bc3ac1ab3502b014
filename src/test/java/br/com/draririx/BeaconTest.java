/*
 * Starts the main screen, picks the beacon service out of the services that screen starts, and
 * builds that service by hand. The test then feeds it sets of beacons through the static
 * `BeaconManager.setBeaconsInRange`. It checks three results: the nearest beacon's content opens
 * as an activity, a repeated sighting followed by an empty set posts exactly one enter row and one
 * end row, and two beacons near at once each get their own row. The only state read back is the
 * service's started intents and the server's "beaconPresences" table.
 */
package br.com.draririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import br.com.draririx.ibeacon.BeaconService;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/* Job 68: near a beacon, its content opens on the screen; leaving it is recorded. */
public class BeaconTest extends AppTest {

    /**
     * Every beacon built here shares this UUID and major 1001, so only the minor (7 or 8) tells
     * them apart.
     */
    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    @Test
    public void aBeaconInRangeShowsItsContentAndLeavingItReachesTheServer() throws Exception {
        UIMain main = startMain();
        locate();
        Intent started;
        // Other services the main screen starts are skipped; the loop stops at the first intent
        // addressed to BeaconService, which is the intent the controller below is built from.
        do {
            started = shadowOf(main).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BeaconService.class.getName()));
        // o sistema cria o serviço que a tela principal pediu
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class, started).create().startCommand(0, 1);

        // um beacon a 1 m e outro a mais de 40 m
        BeaconManager.setBeaconsInRange(new Beacon(UUID, 1001, 7, -59, -60), new Beacon(UUID, 1001, 8, -59, -100));
        // The scan result is handled off the test thread, so the test polls until the service has
        // started an activity.
        waitFor(() -> shadowOf(service.get()).peekNextStartedActivity() != null);
        Intent content = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(UIBeacon.class.getName(), content.getComponent().getClassName());
        // The activity is started from a service, not from an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertNotEquals(0, content.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        UIBeacon beacon = Robolectric.buildActivity(UIBeacon.class, content).setup().get();
        assertEquals("Happy hour no Bar do Zé", ((TextView) beacon.findViewById(R.id.tvTitulo)).getText().toString());
        assertEquals("Chope em dobro até as 20h.", ((TextView) beacon.findViewById(R.id.tvDescricao)).getText().toString());
        assertTrue(shown(beacon, R.id.ivBeacon));

        // o ciclo seguinte da busca o encontra de novo: é a mesma visita
        BeaconManager.setBeaconsInRange(new Beacon(UUID, 1001, 7, -59, -60));
        // Lets the repeated sighting be handled before the next set is given, so it is seen as a
        // second scan cycle.
        idle();
        // An empty set means every beacon has left range, which ends the visit.
        BeaconManager.setBeaconsInRange();
        // Exactly two rows means the repeated sighting added none: one "enter" row and one "end"
        // row.
        waitFor(() -> server.table("beaconPresences").size() == 2);
        String[] types = {"enter", "end"};
        for (int i = 0; i < 2; i++) {
            JsonObject presence = server.table("beaconPresences").get(i).getAsJsonObject();
            assertEquals(types[i], presence.get("presenceType").getAsString());
            assertEquals(1, presence.get("beaconId").getAsInt());
            assertEquals(1, presence.get("userId").getAsInt());
        }

        // two beacons near at once: each one's content
        BeaconManager.setBeaconsInRange(new Beacon(UUID, 1001, 7, -59, -60), new Beacon(UUID, 1001, 8, -59, -60));
        // With both beacons at the near signal, rows 3 and 4 must carry different beacon ids.
        waitFor(() -> server.table("beaconPresences").size() == 4);
        assertNotEquals(server.table("beaconPresences").get(2).getAsJsonObject().get("beaconId"),
                server.table("beaconPresences").get(3).getAsJsonObject().get("beaconId"));
        // Stops the service built here before the test ends.
        service.destroy();
    }
}
