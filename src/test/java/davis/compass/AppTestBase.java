/*
 * Shared setup for the Robolectric tests. Each test builds a Host from three temporary files
 * holding an account line, sighting lines and a version answer, and the host is stopped after the
 * test. startScanning drives a logged-in compass screen to its first finds. names, text and
 * overlays read what the screen, its Pokemon spinner and FloatService's windows show.
 */
package davis.compass;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Start position for fixes; the SIGHTINGS distances are measured from here.
     */
    static final double LAT = 51.5007, LNG = -0.1246;
    /** PIDGEY 30 m north, PIKACHU 60 m east and RATTATA 90 m south of the start, all seen from the scan's first point. */
    static final String SIGHTINGS = "1 PIDGEY 51.50097 -0.1246 900\n2 PIKACHU 51.5007 -0.123734 900\n3 RATTATA 51.49989 -0.1246 900\n";
    /**
     * Version 1 counts as equal to the app's own, so no update dialog appears.
     */
    static final String SAME_VERSION = "{\"version\": 1}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Host host;

    Host host(String sightings, String version) throws Exception {
        // The account file holds the one login the server accepts, matching host.login("ash",
        // "pikachu").
        host = new Host(write("ash pikachu\n"), write(sightings), write(version));
        return host;
    }

    private Path write(String text) throws Exception {
        // Each call takes a new file in the rule's folder, which JUnit deletes after the test.
        return Files.write(folder.newFile().toPath(), text.getBytes());
    }

    @After
    public void stopHost() {
        // host is still null when a test never built one.
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Starts the compass screen logged in, with no fix yet, as on a first launch; the first fix at
     * the start position comes after a second, and this waits for the first finds.
     */
    CompassActivity startScanning() throws Exception {
        // A test that needs other sightings or settings builds its host first; otherwise the
        // defaults are used.
        if (host == null) {
            host(SIGHTINGS, SAME_VERSION);
        }
        host.login("ash", "pikachu");
        final CompassActivity compass = host.start(true);
        // The false condition makes idle run the whole second before the first fix arrives.
        host.idle(1000, () -> false);
        host.fix(LAT, LNG);
        // 15 s allows several scan rounds; a false result here means no find reached the spinner.
        assertTrue(host.idle(15000, () -> names(compass).size() > 0));
        return compass;
    }

    static List<String> names(CompassActivity compass) {
        // Names are read in the adapter's display order, which is what the ordering tests compare.
        PokemonAdapter adapter = (PokemonAdapter) ((Spinner) compass.findViewById(R.id.pokemon)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getPokemon(i).name);
        }
        return names;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The mini compasses that FloatService shows over other apps. */
    List<View> overlays() {
        WindowManager windowManager = (WindowManager) host.service.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only overlay views contain a found field, so other windows Robolectric records are
            // skipped.
            if (view.findViewById(R.id.found) != null) {
                overlays.add(view);
            }
        }
        return overlays;
    }
}
