/*
 * Robolectric tests of the settings screen as opened from the compass screen's settings button.
 * The first test checks that logging in stores the username and password in the default shared
 * preferences under "u" and "p" and swaps the login layout for the logout layout, and that logging
 * out removes both. The second checks that the show-text checkbox and the per-species exclusion
 * checkboxes change what the compass screen shows once it resumes. Each test calls host(...) from
 * AppTestBase before the compass screen starts, because openSettings works through host.compass.
 */
package davis.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTestBase {
    /** Opens the settings screen with the compass screen's settings button. */
    private SettingsActivity openSettings(CompassActivity compass) {
        compass.findViewById(R.id.settings).performClick();
        // The click only records the start request in Robolectric. The settings activity is then
        // built from that same intent, so any extras it carries reach the settings screen.
        Intent intent = shadowOf(compass).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing the compass controller plays the compass screen leaving the foreground, so a
        // later host.compass.resume() plays the return from settings.
        host.compass.pause();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void loginSavesAndLogoutClearsTheCredentials() throws Exception {
        // The fix is given before the compass screen starts, so Android's LocationManager already
        // holds it as the last known location.
        host(SIGHTINGS, SAME_VERSION).fix(LAT, LNG);
        SettingsActivity settings = openSettings(host.start(true));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logout_layout).getVisibility());

        ((EditText) settings.findViewById(R.id.username)).setText("ash");
        ((EditText) settings.findViewById(R.id.password)).setText("pikachu");
        settings.findViewById(R.id.login).performClick();
        assertEquals("ash", prefs.getString("u", null));
        assertEquals("pikachu", prefs.getString("p", null));
        assertEquals(View.GONE, settings.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logout_layout).getVisibility());

        settings.findViewById(R.id.logout).performClick();
        // Logout removes both keys rather than blanking them, so contains is false for each.
        assertFalse(prefs.contains("u") || prefs.contains("p"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void textSwitchAndExclusionsReachTheCompassScreen() throws Exception {
        host(SIGHTINGS, SAME_VERSION).addCompassSensors();
        host.restartApp();
        final CompassActivity compass = startScanning();
        // Runs the looper for at most 5 s, until names(compass) holds three entries, and only then
        // opens settings.
        host.idle(5000, () -> names(compass).size() == 3);
        SettingsActivity settings = openSettings(compass);

        ((CheckBox) settings.findViewById(R.id.show_text)).setChecked(true);
        LinearLayout rows = settings.findViewById(R.id.llChb);
        // There are nine exclusion rows, more than the three names on the compass screen. The loop
        // casts every row to CheckBox and checks only the row reading PIDGEY.
        assertEquals(9, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox row = (CheckBox) rows.getChildAt(i);
            if (row.getText().toString().equals("PIDGEY")) {
                row.setChecked(true);
            }
        }
        // Checking the row alone writes the excluded set before Done is pressed, and the set holds
        // just the species name.
        assertEquals(Collections.singleton("PIDGEY"),
                PreferenceManager.getDefaultSharedPreferences(host.app).getStringSet("excluded_pokemon", null));
        settings.findViewById(R.id.done).performClick();
        assertTrue(settings.isFinishing());

        host.compass.resume();
        // The wait starts after resume and lasts until PIDGEY is gone from the list and the
        // direction text is non-empty. A false from idle fails the test.
        assertTrue(host.idle(10000, () -> !names(compass).contains("PIDGEY") && !text(compass, R.id.text_direction).isEmpty()));
        assertEquals(View.GONE, compass.findViewById(R.id.main_image_hands).getVisibility());

        settings = openSettings(compass);
        CheckBox showText = settings.findViewById(R.id.show_text);
        // The checkbox reopens checked, so the earlier choice was kept across closing and
        // reopening the settings screen.
        assertTrue(showText.isChecked());
        showText.setChecked(false);
        // There is no Done click here: unchecking alone, then resuming, has to bring the hands
        // back and empty the direction text.
        host.compass.resume();
        assertTrue(host.idle(10000, () -> compass.findViewById(R.id.main_image_hands).getVisibility() == View.VISIBLE));
        assertEquals("", text(compass, R.id.text_direction));
    }
}
