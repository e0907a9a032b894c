/*
 * Keeps the device's latest location fix in one shared instance and reports it, along with a
 * missing permission or disabled providers, to observers. init must run once with a Context before
 * getInstance returns anything but null. startListingToLocationUpdates checks the permission and
 * the provider setting, then registers this object with each enabled provider. Every non-null fix
 * that reaches onLocationChanged replaces the stored one. Observers are always notified with null
 * data on the main thread, so they read getLocation, promptPermission and promptSettings after
 * each call.
 */
package davis.compass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import java.util.Observable;

public class CurrentLocationManager extends Observable implements LocationListener {
    private static CurrentLocationManager instance;
    private final Context context;

    /**
     * Volatile because location callbacks write it while other threads read it, such as a worker
     * loop polling for the first fix.
     */
    private volatile Location location;
    /**
     * Set only when the permission check fails with prompt true; a failed check from
     * stopListingToLocationUpdates clears it instead.
     */
    private boolean promptPermission = false;
    private boolean promptSettings = false;
    private LocationManager locationManager;

    private CurrentLocationManager(Context context) {
        this.context = context;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static CurrentLocationManager init(Context context) {
        if(instance == null) {
            instance = new CurrentLocationManager(context);
        }

        return instance;
    }

    public static CurrentLocationManager getInstance() {
        return instance;
    }

    public void startListingToLocationUpdates() {
        // Each check notifies observers when it fails, so callers learn why nothing started by
        // reading the prompt flags.
        if(checkLocationPermission(true) && checkLocationSetting()) {
            // Attach to Location Updates
            if(locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Fixes come at most every 3000 ms and after at least 1 m of movement; GPS and
                // network updates both land in onLocationChanged, and whichever arrives last wins.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 1.0F, this);
                // Seeds the location from the cached fix so observers have a value before the
                // first update; setLocation ignores a null cached fix.
                if(location == null) {
                    setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                }
            }

            if(locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000L, 1.0F, this);
                if(location == null) {
                    setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                }
            }
        }
    }

    public void stopListingToLocationUpdates() {
        // Passes false so a missing permission clears the prompt flag rather than asking for it
        // while stopping.
        if(checkLocationPermission(false)) {
            locationManager.removeUpdates(this);
        }
    }

    private boolean checkLocationPermission(boolean prompt) {
        boolean result = false;
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            promptPermission = prompt;
            setChanged();
            notifyObservers();
        } else {
            promptPermission = false;
            result = true;
        }

        return result;
    }

    /**
     * A provider whose query throws counts as disabled; the result is true as soon as either GPS
     * or network is on.
     */
    public boolean checkLocationSetting() {
        boolean result = false;

        boolean gps_enabled=false,network_enabled=false;
        try{
            gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}
        try{
            network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        if(!gps_enabled && !network_enabled) {
            promptSettings = true;
            setChanged();
            notifyObservers();
        } else {
            promptSettings = false;
            result = true;
        }

        return result;
    }

    @Override
    public void notifyObservers() { notifyObservers(null); }

    /**
     * Observable calls observers on the calling thread, so calls from provider or worker threads
     * are reposted to the main looper with the same data.
     */
    @Override
    public void notifyObservers(final Object data) {
        // we can't notify from a background thread so make sure the handler
        // posts from the UI thread
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CurrentLocationManager.super.notifyObservers(data);
                }
            });
        } else {
            super.notifyObservers(data);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        setLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Null fixes are dropped, so once a location is set it is never cleared, and observers hear
     * only about real fixes.
     */
    private void setLocation(Location location) {
        if(location != null) {
            this.location = location;
            setChanged();
            notifyObservers();
        }
    }

    public boolean promptPermission() {
        return promptPermission;
    }

    public boolean promptSettings() {
        return promptSettings;
    }

    public Location getLocation() {
        return location;
    }
}
