/*
 * Turns accelerometer and magnetometer readings into a compass heading measured against a target
 * bearing, with an eight-point text label as the alternative display. init builds the single
 * instance and reads the show_text preference. Text mode is forced when either sensor is missing,
 * and start refuses to register listeners while it is on. onSensorChanged smooths both vectors,
 * derives the azimuth and subtracts northOffset, which setNorthOffset stores along with the text
 * label. Each state change notifies observers with null data on the main thread, so they pull
 * values through the getters.
 */
package davis.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Observable;

public class DirectionManager extends Observable implements SensorEventListener {
    private static final String TAG = DirectionManager.class.getSimpleName();

    private static DirectionManager instance;

    private Sensor gsensor;
    private Sensor msensor;
    /**
     * Low-pass filtered vectors that both start at zero; each event of either sensor type
     * recomputes the heading from the newest pair.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    private boolean isRunning = false;
    private SensorManager sensorManager;
    private boolean showText = false;
    private String textDirection = "";

    private float currentAzimuth = 0f;
    private float northOffset;
    private float azimuth = 0f;

    private DirectionManager(Context context) {
        showText = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_text", false);

        //Sensor Manager
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); //TYPE_ACCELEROMETER
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); //TYPE_MAGNETIC_FIELD

        if (gsensor == null || msensor == null) {
            showText = true;
        }
    }

    public static DirectionManager init(Context context) {
        if(instance == null) {
            instance = new DirectionManager(context);
        }

        return instance;
    }

    public static DirectionManager getInstance() {
        return instance;
    }

    public void start() {
        if (!isRunning && !showText) {
            sensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
            isRunning = true;
            setChanged();
            notifyObservers();
        }
    }

    public void stop() {
        // Observers are notified even when nothing was running, so a stop always refreshes
        // whatever draws the compass.
        if (isRunning) {
            sensorManager.unregisterListener(this);
        }

        isRunning = false;
        setChanged();
        notifyObservers();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (this) {
            // Each reading contributes 3% to the filtered value: a steady input of 10 starting
            // from 0 reaches 0.3 after one event and about 2.6 after ten.
            final float alpha = 0.97f;

            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                mGravity[0] = alpha * mGravity[0] + (1 - alpha)
                        * sensorEvent.values[0];
                mGravity[1] = alpha * mGravity[1] + (1 - alpha)
                        * sensorEvent.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha)
                        * sensorEvent.values[2];

            }

            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha)
                        * sensorEvent.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha)
                        * sensorEvent.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha)
                        * sensorEvent.values[2];

            }

            //getRotationMatrix
            float R[] = new float[9];
            float I[] = new float[9];
            // Can fail, for instance while the filtered gravity is still near zero just after
            // start; then no heading is produced or announced.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                // getOrientation gives the azimuth in radians from -π to π, so it becomes -180 to
                // 180 degrees.
                SensorManager.getOrientation(R, orientation);
              /* orientation contains: azimuth, pitch and roll */
                azimuth = (float) Math.toDegrees(orientation[0]);

                // Adding 720 keeps the sum positive before the modulo when azimuth and offset each
                // lie within ±180: azimuth -30 with offset 60 gives (-30 + 720 - 60) % 360 = 270.
                azimuth = (azimuth + 720 - northOffset) % 360;
                setChanged();
                notifyObservers();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Stores the raw bearing as the offset, then shifts a copy by 360 and rounds it into one of
     * eight 45-degree sectors: -90 becomes 270, 270/45 = 6, label W; 100 becomes 460 % 360 = 100,
     * and 100/45 ≈ 2.2 rounds to 2, label E.
     */
    public void setNorthOffset(float northOffset) {
        this.northOffset = northOffset;

        northOffset = northOffset + 360;

        String [] directions = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        textDirection = directions[Math.round(northOffset % 360 / 45) % 8];
        setChanged();
        notifyObservers();
    }

    /**
     * Clears only the label; northOffset keeps its last value and still shifts the azimuth.
     */
    public void clearNorthOffset() {
        textDirection = "";
        setChanged();
        notifyObservers();
    }

    @Override
    public void notifyObservers() { notifyObservers(null); }

    /**
     * Sensor callbacks and other threads are reposted to the main looper because observers update
     * views.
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
                    DirectionManager.super.notifyObservers(data);
                }
            });
        } else {
            super.notifyObservers(data);
        }
    }

    public void setCurrentAzimuth(float currentAzimuth) {
        this.currentAzimuth = currentAzimuth;
    }

    public boolean showTextDirection() {
        return showText;
    }

    public String getTextDirection() {
        return textDirection;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public float getCurrentAzimuth() {
        return currentAzimuth;
    }

    public float getAzimuth() {
        return azimuth;
    }

    /**
     * Changes only the flag: a running listener keeps running, and start checks the new value only
     * on its next call.
     */
    public void updateShowText(boolean showText) {
        this.showText = showText;
    }
}
