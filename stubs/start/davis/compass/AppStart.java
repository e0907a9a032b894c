// The start of the app under Robolectric, its host here (see README): Host does the host's part,
// then this prints what the compass screen shows every few seconds.
package davis.compass;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Path data = Paths.get(System.getProperty("data", "stubs/data"));
        Host host = new Host(data.resolve("accounts.txt"), data.resolve("sightings.txt"), data.resolve("version.json"));
        host.login(System.getProperty("user", "ash"), System.getProperty("password", "pikachu"));
        double latitude = Double.parseDouble(System.getProperty("lat", "51.5007"));
        double longitude = Double.parseDouble(System.getProperty("lng", "-0.1246"));
        CompassActivity compass = host.start(true);
        int toasts = 0;
        AlertDialog dialog = null;
        for (int second = 0; second < Integer.parseInt(System.getProperty("seconds", "30")); second += 3) {
            host.idle(3000, () -> false);
            // Every round reports the same fixed latitude and longitude, so the position never
            // moves the way it would on a device carried around.
            host.fix(latitude, longitude);
            if (dialog == null && ShadowAlertDialog.getLatestAlertDialog() != null) {
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast().toString().replace("\n", "; "));
            }
            Spinner spinner = compass.findViewById(R.id.pokemon);
            PokemonAdapter adapter = (PokemonAdapter) spinner.getAdapter();
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < adapter.getCount(); i++) {
                list.append(i == 0 ? "" : ", ").append(adapter.getPokemon(i).name).append(' ').append(adapter.getPokemon(i).getDistance(null));
            }
            SelectedPokemon chosen = (SelectedPokemon) spinner.getSelectedItem();
            System.out.printf("[%2ds] %s | list: %s | chosen: %s %s, %s | direction: %s%n", second + 3, text(compass, R.id.scans),
                    list, chosen == null ? "-" : chosen.name, text(compass, R.id.distance), text(compass, R.id.timer), text(compass, R.id.text_direction));
        }
        host.stop();
    }

    private static String text(CompassActivity compass, int id) {
        return ((TextView) compass.findViewById(id)).getText().toString();
    }
}
