/*
 * Holds one found encounter: its id, name, position, distance in meters from the user and absolute
 * expiry time in milliseconds. Distance is a cached value that getDistance recomputes; the time
 * methods format what is left before expiry.
 */
package davis.compass;

import android.location.Location;

import java.util.concurrent.TimeUnit;

public class SelectedPokemon {

    long id;
    String name;
    Location location;
    /**
     * Whole meters, 0 until getDistance is called with a location.
     */
    int distance;
    long expire;

    String timeToExpire() {
        long timeLeft = expire - System.currentTimeMillis();
        // Minutes plus leftover seconds: 125000 ms left gives "02 min, 05 sec"; 100 ms or less
        // shows zeros.
        return timeLeft > 100 ? String.format("%02d min, %02d sec",
                TimeUnit.MILLISECONDS.toMinutes(timeLeft),
                TimeUnit.MILLISECONDS.toSeconds(timeLeft) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(timeLeft))) : "00 min, 00 sec";
    }

    String timeToExpireShort() {
        long timeLeft = expire - System.currentTimeMillis();
        // Same arithmetic as timeToExpire in a shorter form: 125000 ms gives "02m 05s".
        return timeLeft > 100 ? String.format("%02dm %02ds",
                TimeUnit.MILLISECONDS.toMinutes(timeLeft),
                TimeUnit.MILLISECONDS.toSeconds(timeLeft) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(timeLeft)))
                : "00m, 00s";
    }

    boolean isExpired() {
        // Expired once the deadline is strictly before the current time.
        return expire < System.currentTimeMillis();
    }

    /**
     * With a null location the cached distance is returned without recomputing it.
     */
    public String getDistance(Location location) {
        if (location != null) {
            updatePokemonDistance(this, location);
        }
        return distance + "m";
    }

    private void updatePokemonDistance(SelectedPokemon pokemon, Location currentLocation) {
        double dist = currentLocation.distanceTo(pokemon.location);
        // distanceTo gives meters as a float; rounding 42.6 stores 43.
        pokemon.distance = (int) Math.round(dist);
    }
}
