// Stand-in for the host's part of a run under Robolectric, Android's and the user's: it runs the
// stand-in server of stubs/ and points the app's settings at it, starts the app's managers as a new
// process would, grants the location, gives GPS fixes, saves the login as the settings screen does,
// and hands CompassActivity's bindService the binder of a FloatService.
package davis.compass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

import standin.StandInServer;

public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public ServiceController<FloatService> service;
    public ActivityController<CompassActivity> compass;

    public Host(Path accounts, Path sightings, Path version) throws Exception {
        server = new StandInServer(0, accounts, sightings, version);
        String address = "http://127.0.0.1:" + server.getPort();
        System.setProperty("rallaro.login.url", address + "/login");
        System.setProperty("rallaro.map.url", address + "/map");
        System.setProperty("compass.version.url", address + "/pokemon/version.php");
        restartApp();
    }

    /**
     * Robolectric gives each run a new Application but keeps the app's static fields, so the
     * managers are cleared and the Application's start runs again, as in a new process.
     */
    public void restartApp() throws Exception {
        for (Class<?> manager : new Class<?>[]{CurrentLocationManager.class, DirectionManager.class, PokemonManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ((CompassApplication) app).onCreate();
    }

    /** The device's accelerometer and magnetometer; restartApp() lets DirectionManager find them. */
    public void addCompassSensors() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** The user's login, saved where the settings screen saves it. */
    public void login(String username, String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("u", username).putString("p", password).commit();
    }

    /**
     * A GPS fix, handed to Android's LocationManager as the system does: it becomes the last known
     * location and reaches the listeners whose time and distance filters let it through.
     */
    public Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        return location;
    }

    /** Launches the compass screen; the location permission is granted up front when asked. */
    public CompassActivity start(boolean grantLocation) {
        if (grantLocation) {
            // Granted without asking, where Android shows the user a dialog for a runtime
            // permission request.
            shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION);
        }
        service = Robolectric.buildService(FloatService.class).create();
        // The service is created here before any bind, and its onBind gets an empty Intent.
        // Android instead creates the service when bindService is called and passes onBind the
        // Intent given to bindService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatService.class), service.get().onBind(new Intent()));
        compass = Robolectric.buildActivity(CompassActivity.class).setup();
        return compass.get();
    }

    /** Runs the main thread in real time for at most the given time, until done says so. */
    public boolean idle(long millis, BooleanSupplier done) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public void stop() {
        if (compass != null) {
            compass.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }
}
