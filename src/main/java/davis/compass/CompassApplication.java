/*
 * Creates the location, direction and Pokemon managers once per process, in Application.onCreate,
 * before any activity or service of the app runs, so their getInstance calls find them.
 */
package davis.compass;

import android.app.Application;

/**
 * Starts the three managers once, so that the compass screen and FloatService find them.
 */
public class CompassApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CurrentLocationManager.init(this);
        DirectionManager.init(this);
        PokemonManager.init(this);
    }
}
