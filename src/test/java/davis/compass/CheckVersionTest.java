/*
 * Checks the update dialog that the compass screen raises from the version answer. A higher
 * version shows a dialog that cannot be cancelled, whose OK opens the given url and, with exit
 * true, closes the screen. Cancel without exit leaves the screen open, and an equal version or a
 * body that is not JSON shows no dialog.
 */
package davis.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CheckVersionTest extends AppTestBase {
    private CompassActivity startWithVersion(String version) throws Exception {
        // The fix is given before start(true), so the screen opens with a position already known.
        host(SIGHTINGS, version).fix(LAT, LNG);
        return host.start(true);
    }

    private AlertDialog awaitDialog() throws Exception {
        // Polls for up to 3 s; the tests expecting no dialog rely on this full wait to show that
        // none arrives.
        host.idle(3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionShowsAFixedDialogWhoseOkOpensTheUrlAndCloses() throws Exception {
        CompassActivity compass = startWithVersion(
                "{\"version\": 2, \"message\": \"Update now\", \"url\": \"http://127.0.0.1/app\", \"exit\": true}");
        AlertDialog dialog = awaitDialog();
        assertEquals("Update now", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.idle(1000, compass::isFinishing));
        Intent open = shadowOf(compass).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/app", open.getDataString());
    }

    @Test
    public void cancelWithoutExitLeavesTheScreenOpen() throws Exception {
        CompassActivity compass = startWithVersion("{\"version\": 2, \"message\": \"Update\", \"exit\": false}");
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives any delayed finish time to run before checking that the screen is still open.
        host.idle(500, () -> false);
        assertFalse(compass.isFinishing());
    }

    @Test
    public void anEqualVersionShowsNothing() throws Exception {
        startWithVersion("{\"version\": 1, \"message\": \"Same\", \"exit\": true}");
        assertNull(awaitDialog());
    }

    @Test
    public void aBodyThatIsNotJsonShowsNothing() throws Exception {
        startWithVersion("<html>down</html>");
        assertNull(awaitDialog());
    }
}
