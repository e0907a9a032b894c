/*
 * Runs a draggable overlay window above other apps that shows a small compass and the selected
 * target's details, fed by the shared location, direction and pokemon managers. onCreate takes the
 * existing manager instances and observes all three. It also starts a worker thread that waits for
 * a location and for any login to finish, calls pokemonManager.getPokemon with that location,
 * sleeps two seconds and repeats. Each start command that carries an intent inflates the overlay,
 * and update refreshes its views from whichever manager changed. onDestroy and
 * stopManagersIfNoIcon end the worker by interrupting it and clearing searchThread, and they stop
 * location and sensor updates.
 */
package davis.compass;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class FloatService extends Service implements Observer {
    private CurrentLocationManager currentLocationManager;
    private DirectionManager directionManager;
    private PokemonManager pokemonManager;
    private PackageManager packageManager;
    private WindowManager windowManager;
    private View miniCompass;

    /**
     * Volatile so the worker sees a cleared or replaced field promptly, because its loop compares
     * this field with itself on every pass.
     */
    private volatile Thread searchThread;

    private Binder binder = new FloatBinder();

    public class FloatBinder extends Binder {
        FloatService getService() {
            return FloatService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        packageManager = getPackageManager();

        // Depends on init having run for each manager first; CurrentLocationManager and
        // DirectionManager getInstance return null before that.
        currentLocationManager = CurrentLocationManager.getInstance();
        directionManager = DirectionManager.getInstance();
        pokemonManager = PokemonManager.getInstance();

        currentLocationManager.addObserver(this);
        directionManager.addObserver(this);
        pokemonManager.addObserver(this);

        startSearchThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupting wakes the worker from its sleep, and clearing the field ends its loop even
        // though the interrupted flag is reset when sleep throws.
        if(searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }

        // Unhook all listeners from background service so things don't get left behind
        removeIconsFromScreen();
        currentLocationManager.stopListingToLocationUpdates();
        directionManager.stop();

        // The managers are static singletons that outlive the service, so removing the observers
        // stops them calling back into it.
        currentLocationManager.deleteObserver(this);
        directionManager.deleteObserver(this);
        pokemonManager.deleteObserver(this);
    }

    public void startSearchThread() {
        // A new worker is made only when none is alive; assigning a new thread makes any older one
        // fail isSearchThread and exit.
        if(searchThread == null || !searchThread.isAlive() || searchThread.isInterrupted()) {
            searchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reads the field on each pass, so nulling or replacing searchThread from
                    // outside stops this loop, and the waits below.
                    while(isSearchThread()) {
                        // Block until we have location
                        while(currentLocationManager.getLocation() == null && isSearchThread()) {}
                        // Like the location wait above, this spins without sleeping and rechecks
                        // isSearchThread, so a shutdown still breaks out.
                        while(pokemonManager.isLoggingIn() && isSearchThread()) {}
                        // Needed because the waits may have ended from a shutdown rather than from
                        // the condition they wait on.
                        if(!isSearchThread()) {
                            break;
                        }

                        pokemonManager.getPokemon(currentLocationManager.getLocation());

                        // An interrupt here clears the thread's flag, so the next loop check
                        // relies on the field having been nulled or replaced.
                        try { Thread.sleep(TimeUnit.SECONDS.toMillis(2)); } catch (InterruptedException e) { }
                    }
                }
            });
            searchThread.start();
        }
    }

    private boolean isSearchThread() {
        // True only for the current worker; a thread left behind after the field is nulled or
        // reassigned gets false.
        return searchThread == Thread.currentThread() && !Thread.currentThread().isInterrupted();
    }

    /**
     * Stops the managers that are started in the onCreate function of the background Service.
     * These managers are the current location manager, direction manager, and the search
     * thread. Only stops the manager if the icon (miniCompass view) is null, meaning the
     * tracker is not running
     */
    public void stopManagersIfNoIcon() {
        // Observers stay registered here; only onDestroy removes them.
        if(miniCompass == null) {
            if(searchThread != null) {
                searchThread.interrupt();
                searchThread = null;
            }
            currentLocationManager.stopListingToLocationUpdates();
            directionManager.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate a killed service with a null intent, and such a
        // restart leaves the overlay hidden.
        if(intent != null) {
            floatApp();
        }

        return START_STICKY;
    }

    public void floatApp() {
        //Create Layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The field holds only the latest inflated view, so the earlier one is removed first.
        removeIconsFromScreen();
        miniCompass = inflater.inflate(R.layout.mini_compass, null);

        //Create item holder
        ImageView iconView = miniCompass.findViewById(R.id.icon);
        TextView direction = miniCompass.findViewById(R.id.direction_text);
        TextView distance = miniCompass.findViewById(R.id.distance);
        TextView timer = miniCompass.findViewById(R.id.timer);
        TextView pokemon = miniCompass.findViewById(R.id.pokemon);
        TextView found = miniCompass.findViewById(R.id.found);

        IconHolder iconHolder = new IconHolder(miniCompass,
                iconView,
                direction,
                distance,
                timer,
                pokemon,
                found);

        // The tag carries the holder so update can reach the child views without looking them up
        // again.
        miniCompass.setTag(iconHolder);

        //Setup LayoutParams
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Negative coordinates select the default placement: x at the display width, y at 0.
        setWindowParams(params, -1, -1);

        windowManager.addView(miniCompass, params);

        //OnTouchListener
        final ViewConfiguration vc = ViewConfiguration.get(miniCompass.getContext());
        int mLongPressTimeOut = vc.getLongPressTimeout();// Long press delay
        int mTapTimeOut = vc.getTapTimeout(); // Tap delay

        miniCompass.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            // This is the same object that was passed to addView, so dragging edits the live
            // layout parameters.
            private WindowManager.LayoutParams paramsF = params;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = paramsF.x;
                        initialY = paramsF.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A touch counts as a tap only if the finger stayed within 20 px on both
                        // axes and lifted before the tap timeout; a tap then opens this app's
                        // launch activity and removes the overlay.
                        boolean notMoved = (Math.abs(initialTouchX - event.getRawX()) <= 20 && Math.abs(initialTouchY - event.getRawY()) <= 20);
                        if (notMoved) {
                            if ((event.getEventTime() - event.getDownTime()) < mTapTimeOut) {
                                startAppActivity(getApplicationContext().getPackageName());
                                removeIconsFromScreen();
                            } else if ((event.getEventTime() - event.getDownTime()) >= mLongPressTimeOut) {
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The window follows the finger by the raw-screen delta from the down
                        // point: starting at (500, 0) with a down at (100, 200), a move to (130,
                        // 260) places it at (530, 60).
                        paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

                        // Skips the layout update once the overlay has been removed and the field
                        // cleared.
                        if (miniCompass != null) {
                            windowManager.updateViewLayout(miniCompass, paramsF);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves each event unconsumed.
                return false;
            }
        });
    }

    private void startAppActivity(String packageString) {
        // getLaunchIntentForPackage returns null when the package has no launch activity, and then
        // nothing is started.
        Intent intent = packageManager.getLaunchIntentForPackage(packageString);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void setWindowParams(WindowManager.LayoutParams params, int x, int y) {
        //Add the view to the window
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // TYPE_PHONE places the view above application windows, and FLAG_NOT_FOCUSABLE keeps key
        // input going to the windows beneath it.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT; // Don't know if it's a safe choice
        params.gravity = Gravity.TOP | Gravity.LEFT; // Don't know if it's a safe choice

        params.y = 0;

        // Both coordinates must be non-negative to be used; otherwise x is the display width in
        // pixels, measured from the left edge because of the top-left gravity.
        if(x >= 0 && y >= 0) {
            params.x = x;
            params.y = y;
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();

            windowManager.getDefaultDisplay().getMetrics(displaymetrics);

            params.x = displaymetrics.widthPixels;
        }
    }

    /**
     * Does nothing when no overlay is shown; clearing the field also makes update ignore later
     * notifications.
     */
    public void removeIconsFromScreen() {
        if (miniCompass != null) {
            windowManager.removeView(miniCompass);
            miniCompass = null;
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications are ignored while no overlay exists; the holder comes from the tag set in
        // floatApp.
        if(miniCompass != null) {
            IconHolder holder = (IconHolder) miniCompass.getTag();

            if(observable == currentLocationManager) {
                updatePokemonDetails(holder);
            } else if(observable == directionManager) {
                updateCompassDetails(holder);
            } else if(observable == pokemonManager) {
                // A change from pokemonManager can alter both the target details and whether the
                // compass runs, so both parts are refreshed.
                updatePokemonDetails(holder);
                updateCompassDetails(holder);
            }
        }
    }

    private void updatePokemonDetails(IconHolder holder) {
        if(holder.distance != null && holder.timer != null && holder.pokemon != null) {
            SelectedPokemon selectedPokemon = pokemonManager.getSelectedPokemon();
            if (selectedPokemon == null) {
                holder.distance.setText(pokemonManager.getStatus());
                holder.timer.setText(pokemonManager.getMessage());
                holder.pokemon.setText("");
                holder.found.setText("");

                // stop and clearNorthOffset notify observers, which calls back into update for
                // directionManager and, on the main thread, redraws the compass part at once.
                directionManager.stop();
                directionManager.clearNorthOffset();
            } else {
                holder.distance.setText(selectedPokemon.getDistance(currentLocationManager.getLocation()));
                holder.timer.setText(selectedPokemon.timeToExpireShort());
                holder.pokemon.setText(selectedPokemon.name);
                holder.found.setText(pokemonManager.getSortedPokemon(currentLocationManager.getLocation()).size() + " found");

                // start, and setNorthOffset below, also notify, so the compass redraws with the
                // new offset right away.
                directionManager.start();
                if (currentLocationManager.getLocation() != null) {
                    // The bearing from the device to the target becomes the offset that the
                    // compass subtracts, so the shown angle is zero when the device faces the
                    // target.
                    directionManager.setNorthOffset(currentLocationManager.getLocation().bearingTo(pokemonManager.getSelectedPokemon().location));
                }
            }
        }
    }

    private void updateCompassDetails(IconHolder holder) {
        if(holder.view != null && holder.direction != null) {
            //Handle text and normal views
            if (directionManager.showTextDirection()) {
                // In text mode the image is blanked and only the eight-point label shows.
                holder.direction.setText(directionManager.getTextDirection());
                holder.view.setImageResource(R.drawable.mini_compass_blank);
            } else {
                holder.direction.setText("");

                if (directionManager.isRunning()) {
                    holder.view.setImageResource(R.drawable.mini_compass);
                    // Rotating by the negative azimuth turns the image against the device's turn,
                    // keeping it aimed along the bearing set as the offset.
                    holder.view.setRotation(-directionManager.getAzimuth());
                } else {
                    holder.view.setImageResource(R.drawable.mini_compass_blank);
                }
            }
        }
    }

    private class IconHolder {
        public View layout;
        public ImageView view;
        public TextView direction;
        public TextView distance;
        public TextView timer;
        public TextView pokemon;
        public TextView found;

        IconHolder(View layout, ImageView view, TextView direction, TextView distance, TextView timer, TextView pokemon, TextView found) {
            this.layout = layout;
            this.view = view;
            this.direction = direction;
            this.distance = distance;
            this.timer = timer;
            this.pokemon = pokemon;
            this.found = found;
        }
    }
}
