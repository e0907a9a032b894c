/*
 * Tracks wild encounters found by scanning a series of map points around the user and publishes
 * scan progress to observers. One shared instance is created by init(Context); getInstance()
 * returns null until then. Each getPokemon call does one step: it logs in when there is no client,
 * scans the next grid point when there is one, or resets when the grid is exhausted. Found entries
 * live in foundPokemon until they expire, and selectedPokemon points into that list. Status,
 * message and progress flag are set together by updateStatus and delivered to observers on the
 * main thread.
 */
package davis.compass;

import POGOProtos.Map.Pokemon.WildPokemonOuterClass;
import POGOProtos.Networking.Envelopes.RequestEnvelopeOuterClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.rallaro.api.PokemonGo;
import com.rallaro.api.map.MapObjects;
import com.rallaro.auth.PTCLogin;
import com.rallaro.exceptions.LoginFailedException;
import com.rallaro.exceptions.RemoteServerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PokemonManager extends Observable {

    /**
     * Entries are unique by encounter id and are dropped once expired, at the start of each
     * getPokemon call.
     */
    private List<SelectedPokemon> foundPokemon;
    private static PokemonManager instance;
    private final Context context;
    private PokemonGo go;
    /**
     * Raised by one per failed scan and lowered by one per successful scan, so only a net run of
     * three failures clears the client.
     */
    private int errorCount = 0;
    private Grid grid;
    private SelectedPokemon selectedPokemon;
    private Set<String> excludedPokemon;
    /**
     * Meters, compared against the cached distance of each entry in getSortedPokemon.
     */
    private static final int MAX_DISTANCE = 1500;
    private boolean loggingIn = false;
    private boolean showProgress = true;
    private String status = "";
    private String message = "";

    private PokemonManager(Context c) {
        context = c;
        foundPokemon = new ArrayList<>();
        SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Names here are matched against the PokemonId string stored in each entry's name.
        excludedPokemon = sharedprefs.getStringSet("excluded_pokemon", new HashSet<String>());
    }

    /**
     * Only the first Context is kept; later calls return the existing instance and ignore their
     * argument.
     */
    public static PokemonManager init(Context c) {
        if (instance == null) {
            instance = new PokemonManager(c);
        }
        return instance;
    }

    public static PokemonManager getInstance() {
        return instance;
    }

    /**
     * The first call only logs in and builds the grid, so no point is scanned until the second
     * call.
     */
    public void getPokemon(Location location) {
        removeExpiredPokemon(location);
        //login if needed
        if (go == null) {
            loggingIn = true;
            updateStatus(R.string.authenticating, true);
            SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
            String username = sharedprefs.getString("u", "");
            String password = sharedprefs.getString("p", "");
            // The same client is used for login and for the map session built from it.
            OkHttpClient http = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            try {
                // If login fails, go stays null, so the next call tries to log in again.
                RequestEnvelopeOuterClass.RequestEnvelope.AuthInfo auth = new PTCLogin(http).login(username, password);
                go = new PokemonGo(auth, http);
                updateStatus(R.string.scanning, false);
                setChanged();
                notifyObservers();
                // The grid is centered on the location given at login, not on later locations.
                grid = new Grid(location);
                loggingIn = false;
            } catch (LoginFailedException e) {
                go = null;
                loggingIn = false;
                updateStatus("", R.string.auth_failed, false);
            }
        } else {
            // A null point means every grid point has been scanned.
            Grid.GridPoint scan = grid.getNextPoint(location);
            if (scan != null) {
                String scanStatus = "Scan " + grid.getPercentComplete();
                updateStatus(scanStatus, true);
                go.setLocation(scan.location.getLatitude(), scan.location.getLongitude(), 0);
                try {
                    String pokemonFound = "";
                    List<WildPokemonOuterClass.WildPokemon> wildPokemon = getWildPokemon(go);
                    for (WildPokemonOuterClass.WildPokemon p : wildPokemon) {
                        SelectedPokemon pokemonToAdd = new SelectedPokemon();
                        pokemonToAdd.id = p.getEncounterId();
                        pokemonToAdd.name = p.getPokemonData().getPokemonId().toString();
                        Location l = new Location("");
                        l.setLatitude(p.getLatitude());
                        l.setLongitude(p.getLongitude());
                        pokemonToAdd.location = l;
                        // The remaining time is turned into an absolute deadline: 90000 ms left at
                        // time T gives expire T+90000.
                        pokemonToAdd.expire = p.getTimeTillHiddenMs() + System.currentTimeMillis();
                        // Only newly added entries go into the message; getDistance also caches
                        // each one's distance from the user.
                        if (addIfNotAlreadyInFoundList(pokemonToAdd)) {
                            if (!TextUtils.isEmpty(pokemonFound)) {
                                pokemonFound += "\n";
                            }
                            pokemonFound += pokemonToAdd.name +
                                    " - " + pokemonToAdd.getDistance(location);
                        }
                    }
                    // Picks the nearest non-excluded entry within range only when nothing is
                    // selected, so a manual selection is kept.
                    if (selectedPokemon == null && foundPokemon.size() > 0) {
                        List<SelectedPokemon> pokemonSorted = getSortedPokemon(location);
                        if (pokemonSorted.size() > 0) {
                            selectedPokemon = pokemonSorted.get(0);
                        }
                    }
                    updateStatus(scanStatus, pokemonFound, false);
                    // Example: fail, succeed, fail, fail leaves the count at 2 with no reset;
                    // three failures in a row reach 3.
                    if (errorCount > 0) {
                        errorCount--;
                    }
                } catch(RemoteServerException e) {
                    updateStatus(scanStatus, R.string.pokemon_error, false);
                    errorCount++;
                } catch (LoginFailedException e) {
                    updateStatus(scanStatus, R.string.auth_failed, false);
                    errorCount++;
                }
                if (errorCount > 2) {
                    // Clearing go forces a fresh login on the next call, which starts with no errors.
                    go = null;
                    errorCount = 0;
                    updateStatus(R.string.scan_failed, false);
                }
            } else {
                //Reset for future scans
                grid = new Grid(location);
                go = null;
                updateStatus(R.string.scan_finished, false);
            }
        }
    }

    /**
     * The set is replaced, not merged; it affects later getSortedPokemon calls.
     */
    public void updateExcludedPokemon(Set<String> pokemon) {
        excludedPokemon = pokemon;
    }

    /**
     * Clears the selection when the selected entry expires, so a later scan can pick a new one.
     */
    private void removeExpiredPokemon(Location location) {
        for (int i = 0; i < foundPokemon.size(); i++) {
            SelectedPokemon p = foundPokemon.get(i);
            if (p.isExpired()) {
                if (p == selectedPokemon) {
                    selectedPokemon = null;
                }
                foundPokemon.remove(i);
                // Stay on this index, the next element has shifted into it
                i--;
            }
        }
    }

    /**
     * Check found pokemon for same encounter id.  Add if not already in list
     * @param p Pokemon to add
     * @return did pokemon get added
     */
    private boolean addIfNotAlreadyInFoundList(SelectedPokemon p) {
        // Ids are primitive longs, so == compares values; a duplicate or already expired entry is
        // not added.
        boolean alreadyOnList = false;
        for (SelectedPokemon foundP : foundPokemon) {
            if (foundP.id == p.id) {
                alreadyOnList = true;
            }
        }
        if (!alreadyOnList && !p.isExpired()) {
            foundPokemon.add(p);
            return true;
        }
        return false;
    }

    /**
     * Get the wild pokemon
     * @param go The current go instance
     * @return Wild Pokemon near the player
     * @throws LoginFailedException
     * @throws RemoteServerException
     */
    private List<WildPokemonOuterClass.WildPokemon> getWildPokemon(PokemonGo go) throws LoginFailedException,
            RemoteServerException {
        List<WildPokemonOuterClass.WildPokemon> wildPokemon = new ArrayList<>();
        // Copies the service's wild entries into a new list for the caller.
        MapObjects mapobjects = go.getMap().getMapObjects(9);
        // What pokemon can we see?
        for (WildPokemonOuterClass.WildPokemon p : mapobjects.getWildPokemons()) {
            wildPokemon.add(p);
        }
        return wildPokemon;
    }

    private void updateStatus(int text, boolean show) {
        updateStatus(context.getString(text), show);
    }

    private void updateStatus(String text, boolean show) {
        updateStatus(text, "", show);
    }

    private void updateStatus(int text, int message, boolean show) {
        updateStatus(context.getString(text), context.getString(message), show);
    }

    private void updateStatus(int text, String message, boolean show) {
        updateStatus(context.getString(text), message, show);
    }

    private void updateStatus(String text, int message, boolean show) {
        updateStatus(text, context.getString(message), show);
    }

    /**
     * Every other overload resolves resource ids to strings and ends here; observers read the new
     * values through the getters.
     */
    private void updateStatus(String text, String message, boolean show) {
        status = text;
        this.message = message;
        showProgress = show;
        setChanged();
        notifyObservers();
    }

    @Override
    public void notifyObservers() {
        notifyObservers(null);
    }

    /**
     * Called off the main thread, the notification is posted to the main looper so observers can
     * touch views.
     */
    @Override
    public void notifyObservers(final Object data) {
        // Make sure updates are run on UI thread
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PokemonManager.super.notifyObservers(data);
                }
            });
        } else {
            super.notifyObservers(data);
        }
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean showProgress() {
        return showProgress;
    }

    /**
     * Returns a new list; the stored list and its order are not changed.
     */
    public List<SelectedPokemon> getSortedPokemon(Location location) {
        List<SelectedPokemon> foundPokemon = new ArrayList<>();
        for (SelectedPokemon pokemon : this.foundPokemon) {
            // The range check uses each entry's last cached distance, before it is recomputed
            // below.
            if (!excludedPokemon.contains(pokemon.name) && pokemon.distance <= MAX_DISTANCE) {
                foundPokemon.add(pokemon);
            }
        }
        if (foundPokemon.size() > 0 && location != null) {
            for (int i = 0; i < foundPokemon.size(); i++) {
                // Refreshes each kept entry's cached distance so the sort uses the current
                // location.
                foundPokemon.get(i).getDistance(location);
            }
            Collections.sort(foundPokemon, new Comparator<SelectedPokemon>() {
                public int compare(SelectedPokemon o1, SelectedPokemon o2) {
                    // Ascending by meters: 120 against 300 gives -180, so the entry at 120 comes
                    // first.
                    return o1.distance - o2.distance;
                }
            });
        }
        return foundPokemon;
    }

    /**
     * Passing null lets the next successful scan select the nearest entry again.
     */
    public void setSelectedPokemon(SelectedPokemon p) {
        selectedPokemon = p;
    }

    public SelectedPokemon getSelectedPokemon() {
        return selectedPokemon;
    }
}
