/*
 * Calls PokemonManager.getPokemon directly with fixed positions, one call per step, and checks its
 * status, message and selection after each. The setup logs the accepted account in against the
 * server on 127.0.0.1. The tests then change the login, the map address or the position between
 * calls to drive refused sign-ins, server errors, the end of a session and the end of a scan.
 */
package davis.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Location;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

public class PokemonManagerTest extends AppTestBase {
    private PokemonManager pokemonManager;
    /**
     * The start position; the sightings lie 30, 60 and 90 m from it.
     */
    private final Location here = location(LAT, LNG);

    @Before
    public void setUp() throws Exception {
        host(SIGHTINGS, SAME_VERSION).login("ash", "pikachu");
        pokemonManager = PokemonManager.getInstance();
    }

    private static Location location(double latitude, double longitude) {
        // The provider name is left empty, since only the coordinates matter for distances.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private String string(int id) {
        return host.app.getString(id);
    }

    @Test
    public void loginThenScanAddsTheSightingsNearbyAndNamesTheNewOnes() {
        // The first call only logs in and reports scanning; the second is the first scan round.
        pokemonManager.getPokemon(here);
        assertEquals(string(R.string.scanning), pokemonManager.getStatus());
        pokemonManager.getPokemon(here);
        assertEquals("Scan 1%", pokemonManager.getStatus());
        // Finds are compared as sets, so the order of the message's lines is not checked.
        assertEquals(new HashSet<>(Arrays.asList("PIDGEY - 30m", "PIKACHU - 60m", "RATTATA - 90m")),
                new HashSet<>(Arrays.asList(pokemonManager.getMessage().split("\n"))));
        assertEquals("PIDGEY", pokemonManager.getSelectedPokemon().name);
        assertFalse(pokemonManager.showProgress());
    }

    @Test
    public void refusedAccountShowsAuthFailedAndTheNextCallLogsInAgain() {
        // The wrong password makes the next call's login fail.
        host.login("ash", "wrong");
        pokemonManager.getPokemon(here);
        assertEquals(string(R.string.auth_failed), pokemonManager.getMessage());
        // The failed login is over, so a later call may try again.
        assertFalse(pokemonManager.isLoggingIn());
        host.login("ash", "pikachu");
        pokemonManager.getPokemon(here);
        // With the right password the next call logs in and reports scanning, as a first call
        // does.
        assertEquals(string(R.string.scanning), pokemonManager.getStatus());
    }

    @Test
    public void failuresThreeMoreThanSuccessesEndTheSessionAndTheNextCallLogsInAgain() throws Exception {
        // Saved so the working map address can be restored between steps.
        String map = System.getProperty("rallaro.map.url");
        pokemonManager.getPokemon(here);
        // A map server that never gave this token refuses it; a missing path is a server error.
        StandInServer other = new StandInServer(0, folder.newFile().toPath(), folder.newFile().toPath(), folder.newFile().toPath());
        // getPort gives the port the other server took, since it was started with port 0.
        System.setProperty("rallaro.map.url", "http://127.0.0.1:" + other.getPort() + "/map");
        pokemonManager.getPokemon(here);
        assertEquals(string(R.string.auth_failed), pokemonManager.getMessage());
        other.stop();
        // A missing path gives a server error while the token stays accepted.
        System.setProperty("rallaro.map.url", map.replace("/map", "/missing"));
        pokemonManager.getPokemon(here);
        assertEquals(string(R.string.pokemon_error), pokemonManager.getMessage());
        System.setProperty("rallaro.map.url", map);
        // The one success of this session; the first call only logged in.
        pokemonManager.getPokemon(here);
        System.setProperty("rallaro.map.url", map.replace("/map", "/missing"));
        pokemonManager.getPokemon(here);
        assertEquals(string(R.string.pokemon_error), pokemonManager.getMessage());
        // This fourth failure against one success puts failures three ahead, so the session ends
        // and the status reads scan failed.
        pokemonManager.getPokemon(here);
        assertEquals(string(R.string.scan_failed), pokemonManager.getStatus());
        System.setProperty("rallaro.map.url", map);
        // The next call logs in again and reports scanning, as a first call does.
        pokemonManager.getPokemon(here);
        assertEquals(string(R.string.scanning), pokemonManager.getStatus());
        // The new session starts with no errors, so one failure keeps it.
        System.setProperty("rallaro.map.url", map.replace("/map", "/missing"));
        pokemonManager.getPokemon(here);
        assertEquals(string(R.string.pokemon_error), pokemonManager.getMessage());
    }

    @Test
    public void aPositionFarFromTheGridsStartEndsTheScan() {
        pokemonManager.getPokemon(here);
        // 0.01 degrees north is about 1.1 km from where the scan's grid started.
        Location far = location(LAT + 0.01, LNG);
        pokemonManager.getPokemon(far);
        // Two rounds still run at the far position before the scan ends.
        pokemonManager.getPokemon(far);
        assertEquals("Scan 2%", pokemonManager.getStatus());
        pokemonManager.getPokemon(far);
        assertEquals(string(R.string.scan_finished), pokemonManager.getStatus());
        // After a finished scan, the next call starts a new one and reports scanning.
        pokemonManager.getPokemon(far);
        assertEquals(string(R.string.scanning), pokemonManager.getStatus());
    }
}
