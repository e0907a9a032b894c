/*
 * Drives the compass screen, its scan service and the overlays through Robolectric against servers
 * on 127.0.0.1. Most tests go through startScanning, so the screen is logged in and has first
 * finds before any check. The others build the host themselves to set preferences, sensors,
 * permissions or providers first, then restart the app or start the screen. Time passes only
 * through host.idle, which waits up to a limit for a condition, so scan rounds, countdowns and
 * delayed finishes are checked by polling.
 */
package davis.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class CompassActivityTest extends AppTestBase {
    @Test
    public void startBindsTheServiceWhichScansAndToastsFinds() throws Exception {
        CompassActivity compass = startScanning();
        assertTrue(compass.findViewById(R.id.adView) instanceof AdView);
        // The scans line shows progress as a percentage, as in Scan 1% after the first round.
        assertTrue(text(compass, R.id.scans).matches("Scan \\d+%"));
        // Each find is toasted as name, dash and distance in metres; (?s) lets the rest of the
        // pattern span the toast's further lines.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().matches("(?s)\\w+ - \\d+m.*"));
    }

    @Test
    public void searchThreadEndsWhenTheServiceIsDestroyedBeforeAnyFix() throws Exception {
        // No fix is ever given, so the search thread is still waiting for one when the service is
        // destroyed.
        host(SIGHTINGS, SAME_VERSION);
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class).create();
        // searchThread is private, so reflection reads it to check that the thread itself ends.
        Field field = FloatService.class.getDeclaredField("searchThread");
        field.setAccessible(true);
        Thread search = (Thread) field.get(service.get());
        // Gives the thread time to start before the service is destroyed.
        Thread.sleep(500);
        service.destroy();
        // join waits at most 2 s; a thread still alive after that means destroying the service did
        // not stop it.
        search.join(2000);
        assertFalse(search.isAlive());
    }

    @Test
    public void refusedLocationPermissionToastsAndCloses() throws Exception {
        host(SIGHTINGS, SAME_VERSION).fix(LAT, LNG);
        // With false the screen has to ask for fine location, as the next lines check.
        CompassActivity compass = host.start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(compass).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        // The denial is handed to the callback with the request's own code and permissions, as the
        // system would deliver it.
        compass.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast(compass.getString(R.string.location_permission_required)));
        assertTrue(compass.isFinishing());
    }

    @Test
    public void providersOffShowDialogWhoseCancelCloses() throws Exception {
        host(SIGHTINGS, SAME_VERSION).fix(LAT, LNG);
        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off is the case that raises the dialog; the fix is still given, so only
        // the providers differ from the other tests.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CompassActivity compass = host.start(true);
        // The dialog is read right after start, with no wait.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(compass.getString(R.string.gps_location_not_enabled), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.idle(1000, compass::isFinishing));
        assertTrue(ShadowToast.showedToast(compass.getString(R.string.location_required)));
    }

    @Test
    public void listIsNearestFirstWithoutExcludedFarOrExpiredAndKeepsAPick() throws Exception {
        // CATERPIE stands 45 m west and hides 8 s after the server starts.
        host(SIGHTINGS + "4 CATERPIE 51.5007 -0.12525 8\n", SAME_VERSION);
        // commit writes the set at once, before the app restarts.
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putStringSet("excluded_pokemon", new HashSet<>(Collections.singleton("RATTATA"))).commit();
        host.restartApp();
        final CompassActivity compass = startScanning();
        // RATTATA is excluded, so the list holds three once CATERPIE is found, nearest first:
        // PIDGEY at 30 m, CATERPIE at 45 m west (0.00065 degrees of longitude) and PIKACHU at 60
        // m.
        host.idle(5000, () -> names(compass).size() == 3);
        assertEquals(Arrays.asList("PIDGEY", "CATERPIE", "PIKACHU"), names(compass));
        PokemonManager pokemonManager = PokemonManager.getInstance();
        // With nothing chosen yet, the nearest find is the selected one.
        assertEquals("PIDGEY", pokemonManager.getSelectedPokemon().name);

        ((Spinner) compass.findViewById(R.id.pokemon)).setSelection(2);
        // Index 2 is PIKACHU; the manager picks up the choice after a moment.
        assertTrue(host.idle(1000, () -> "PIKACHU".equals(pokemonManager.getSelectedPokemon().name)));
        // CATERPIE's 8 s runs out within these 10 s, so it leaves the list while PIDGEY and
        // PIKACHU stay, and the pick stays on PIKACHU rather than going back to the nearest.
        assertTrue(host.idle(10000, () -> names(compass).equals(Arrays.asList("PIDGEY", "PIKACHU"))));
        assertEquals("PIKACHU", pokemonManager.getSelectedPokemon().name);

        // 0.02 degrees north moves about 2.2 km, so every sighting is too far and the list
        // empties.
        host.fix(LAT + 0.02, LNG);
        assertTrue(host.idle(10000, () -> names(compass).isEmpty()));
    }

    @Test
    public void textDirectionFollowsTheBearing() throws Exception {
        host(SIGHTINGS, SAME_VERSION);
        // With show_text on, the screen writes a direction letter instead of turning the needle.
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("show_text", true).commit();
        host.restartApp();
        final CompassActivity compass = startScanning();
        // PIDGEY, selected first as the nearest, lies due north of the fix, so the letter is N.
        assertTrue(host.idle(5000, () -> text(compass, R.id.text_direction).equals("N")));
        ((Spinner) compass.findViewById(R.id.pokemon)).setSelection(names(compass).indexOf("PIKACHU"));
        // PIKACHU lies due east of the fix.
        assertTrue(host.idle(5000, () -> text(compass, R.id.text_direction).equals("E")));
        // In text mode the needle is hidden while the letter has been laid out.
        assertEquals(View.GONE, compass.findViewById(R.id.main_image_hands).getVisibility());
        assertTrue(compass.findViewById(R.id.text_direction).getHeight() > 0);
    }

    @Test
    public void needleTurnsBySensorAzimuthLessTheBearing() throws Exception {
        // The sensors are added before the restart, so the restarted app has them from its start.
        host(SIGHTINGS, SAME_VERSION).addCompassSensors();
        host.restartApp();
        final CompassActivity compass = startScanning();
        ((Spinner) compass.findViewById(R.id.pokemon)).setSelection(names(compass).indexOf("PIKACHU"));
        assertTrue(host.idle(5000, () -> "PIKACHU".equals(PokemonManager.getInstance().getSelectedPokemon().name)));

        // The phone lies flat with its top to magnetic north.
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // Gravity along +z means lying face up, and a field along +y that dips into the ground
        // puts magnetic north at the top, so the phone's heading is 0.
        for (int i = 0; i < 40; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[]{0, 30, -40}).build());
        }
        Location here = CurrentLocationManager.getInstance().getLocation();
        float bearing = here.bearingTo(PokemonManager.getInstance().getSelectedPokemon().location);
        // With heading 0 the needle angle is (720 - bearing) % 360. For PIKACHU due east, a
        // bearing near 90 gives 630 % 360 = 270; the 720 keeps the result positive, since
        // bearingTo can return down to -180.
        assertEquals((720 - bearing) % 360, DirectionManager.getInstance().getAzimuth(), 1f);
        View needle = compass.findViewById(R.id.main_image_hands);
        assertEquals(View.VISIBLE, needle.getVisibility());
        assertTrue(needle.getHeight() > 0);
        // The needle turns through a view animation.
        assertNotNull(needle.getAnimation());
        // Without show_text the letter stays empty.
        assertEquals("", text(compass, R.id.text_direction));
    }

    @Test
    public void countdownTicksEachSecond() throws Exception {
        final CompassActivity compass = startScanning();
        final String first = text(compass, R.id.timer);
        // The screen's countdown shows two-digit minutes and seconds.
        assertTrue(first.matches("\\d\\d min, \\d\\d sec"));
        // The text must change within 3 s, showing that it ticks.
        assertTrue(host.idle(3000, () -> !text(compass, R.id.timer).equals(first)));
        assertTrue(text(compass, R.id.timer).matches("\\d\\d min, \\d\\d sec"));

        // Once the screen is destroyed, its timer must stop writing.
        host.compass.pause().stop().destroy();
        host.compass = null;
        ((TextView) compass.findViewById(R.id.timer)).setText("");
        // The timer was blanked by hand, so any tick in the next 1.5 s would show as non-empty
        // text.
        host.idle(1500, () -> false);
        assertEquals("", text(compass, R.id.timer));
    }

    @Test
    public void goAsksForOverlayRightsThenFloatsAndStartsHome() throws Exception {
        CompassActivity compass = startScanning();
        // Without overlay rights, Go asks for them through the system settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        compass.findViewById(R.id.go).performClick();
        Intent settings = shadowOf(compass).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // A cancelled result with the rights still missing shows a toast and floats nothing.
        shadowOf(compass).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast(compass.getString(R.string.overlay_permission_required)));
        assertTrue(overlays().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        compass.findViewById(R.id.go).performClick();
        // With rights, Go adds one overlay and sends the user to the home screen.
        assertEquals(1, overlays().size());
        assertTrue(shadowOf(compass).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // A second press does not add a second overlay.
        compass.findViewById(R.id.go).performClick();
        assertEquals(1, overlays().size());

        // Destroying the service removes its overlay.
        host.service.destroy();
        assertTrue(overlays().isEmpty());
        host.service = null;
    }

    @Test
    public void overlayShowsTheChosenPokemonAndATapReopensTheApp() throws Exception {
        CompassActivity compass = startScanning();
        ShadowSettings.setCanDrawOverlays(true);
        compass.findViewById(R.id.go).performClick();
        // Takes the home intent that Go started off the queue.
        shadowOf(compass).getNextStartedActivity();
        final View overlay = overlays().get(0);
        // Waits until the service has filled the overlay with a single-digit count of finds.
        assertTrue(host.idle(5000, () -> text(overlay, R.id.found).matches("\\d found")));
        assertEquals(PokemonManager.getInstance().getSelectedPokemon().name, text(overlay, R.id.pokemon));
        assertTrue(text(overlay, R.id.distance).matches("\\d+m"));
        // The overlay's countdown uses the short form, such as 14m 59s, unlike the screen's.
        assertTrue(text(overlay, R.id.timer).matches("\\d\\dm \\d\\ds"));

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart count as a tap, not a drag.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tap removes the overlay and starts the compass screen from the app context, without
        // finishing the old screen.
        assertTrue(overlays().isEmpty());
        Intent reopen = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), reopen.getComponent().getClassName());
        assertFalse(compass.isFinishing());
    }

    /**
     * Reads text inside an overlay view, which is not an Activity, so the base class's text cannot
     * be used.
     */
    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
