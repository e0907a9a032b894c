/*
 * Shows a compass needle, distance and countdown toward the entry chosen in a spinner, driven by
 * three singleton Observable managers for location, heading and the found list. onResume registers
 * the activity as an observer of each and onPause removes it, so update() runs only between those
 * calls and dispatches on which manager changed. onCreate binds FloatService; once bound, the Go
 * button floats the service's overlay and leaves for another app, and each resume restarts the
 * service's search thread. A background task compares a remote version number with the installed
 * versionCode when over an hour has passed since the last finished check.
 */
package davis.compass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CompassActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, Observer {
    private static final String TAG = CompassActivity.class.getSimpleName();
    /**
     * Request codes tell the runtime location permission callback apart from the overlay settings
     * result in onActivityResult.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 6;
    private static final int REQUEST_OVERLAY_PERMISSIONS = 9191;
    /**
     * Package whose launch intent overlay() starts; if it has no launch intent, the home screen is
     * opened instead.
     */
    private static final String POKEMON_GO_PACKAGE_NAME = "com.nianticlabs.pokemongo";
    private ProgressBar progress;

    private ImageView needle;
    private TextView textDirection, distance, timer, scans;

    private CurrentLocationManager currentLocationManager;
    private DirectionManager directionManager;
    private PokemonManager pokemonManager;
    /**
     * Last location copied from currentLocationManager in update(); null until the first fix, in
     * which case distance and bearing stay unset and getSortedPokemon receives null.
     */
    private Location location;
    /**
     * Assigned by the connection callback; bound, not a null check, decides whether calls are made
     * on it.
     */
    private FloatService service;
    private Spinner pokemonSpinner;

    private Handler timerHandler;
    /**
     * Time in ms of the last finished version check; 0 makes the first resume run a check.
     */
    private long lastVersionCheck = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_compass);

        needle = (ImageView) findViewById(R.id.main_image_hands);
        textDirection = (TextView) findViewById(R.id.text_direction);
        pokemonSpinner = (Spinner) findViewById(R.id.pokemon);
        distance = (TextView) findViewById(R.id.distance);
        timer = (TextView) findViewById(R.id.timer);
        scans = (TextView) findViewById(R.id.scans);
        progress = (ProgressBar) findViewById(R.id.progress);

        // Created on the main thread, so the countdown Runnable's posts run there and may touch
        // views.
        timerHandler = new Handler();

        // Ads
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompassActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOverlayPermission()) {
                    overlay();
                }
            }
        });

        // Binding completes asynchronously; until onServiceConnected sets bound, overlay() and
        // onResume skip all service calls.
        Intent intent = new Intent(this, FloatService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing until bound; otherwise asks the service to float its overlay and then moves the
     * user out of this activity.
     */
    private void overlay() {
        if (bound) {
            service.floatApp();

            PackageManager manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(POKEMON_GO_PACKAGE_NAME);
            if (i != null) {
                startActivity(i);
            } else {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Let the service stop the managers if it is not showing an icon.
        if (service != null) {
            service.stopManagersIfNoIcon();
        }

        // Removing the observers here means no update() arrives while paused; the fields are
        // assigned in onResume, which always runs before onPause.
        currentLocationManager.deleteObserver(this);
        directionManager.deleteObserver(this);
        pokemonManager.deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Set up observers again
        currentLocationManager = CurrentLocationManager.getInstance();
        currentLocationManager.addObserver(this);
        directionManager = DirectionManager.getInstance();
        directionManager.addObserver(this);
        pokemonManager = PokemonManager.getInstance();
        pokemonManager.addObserver(this);

        //Make sure they are started
        currentLocationManager.startListingToLocationUpdates();
        // The adapter is rebuilt on each resume from the current location, possibly null; later
        // updates swap its data instead, which is why update() can cast it to PokemonAdapter.
        pokemonSpinner.setAdapter(new PokemonAdapter(this, R.layout.pokemon_item, R.id.name, pokemonManager.getSortedPokemon(location)));

        // Version Check
        if (lastVersionCheck + TimeUnit.HOURS.toMillis(1) < System.currentTimeMillis()) {
            // If the last check finished at time t, resumes before t plus 3,600,000 ms skip it;
            // since lastVersionCheck is set only when a task completes, quick resumes before that
            // can start more than one task.
            new CheckVersion().execute();
        }

        // Returning to the activity clears the floating icons and resumes searching, but only once
        // binding has completed.
        if (bound) {
            service.removeIconsFromScreen();
            service.startSearchThread();
        }
    }

    private boolean bound = false;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast relies on FloatService returning a FloatBinder from its bind call.
            service = ((FloatService.FloatBinder) binder).getService();
            service.startSearchThread();

            // Shows the waiting message until pokemonManager notifies with a status of its own.
            scans.setText(getString(R.string.waiting_for_location));

            // Set after service is assigned, so overlay() never sees bound true with service still
            // unset.
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown post so the Runnable stops rescheduling itself once the
        // activity is gone.
        stopCountDownTimer();
        // onCreate always binds, so the connection is released even if it never connected or
        // has disconnected.
        unbindService(connection);
        bound = false;
    }

    /**
     * Returns true below API 23 or when overlays are already allowed; otherwise opens the system
     * overlay settings for this package and returns false, so the caller skips overlay() and the
     * user must tap Go again after granting.
     */
    private boolean checkOverlayPermission() {
        boolean canDrawOverlays = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_OVERLAY_PERMISSIONS);
                canDrawOverlays = false;
            }
        }

        return canDrawOverlays;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result when the request is interrupted, shows a message and closes
        // the activity, since the compass cannot work without location.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    currentLocationManager.startListingToLocationUpdates();
                } else {
                    Toast.makeText(this, getString(R.string.location_permission_required), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only reports a denial; a grant does not start overlay() on its own.
        if (requestCode == REQUEST_OVERLAY_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, getString(R.string.overlay_permission_required), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Dispatch is by identity against the three manager fields, so they must be the same
        // instances observed in onResume.
        if (observable == currentLocationManager) {

            // Every location notification may prompt again for permission or settings while the
            // manager flags it.
            if (currentLocationManager.promptPermission()) {
                ActivityCompat.requestPermissions(CompassActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSIONS);
            }
            if (currentLocationManager.promptSettings()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getString(R.string.gps_location_not_enabled));
                dialog.setPositiveButton(getString(R.string.open_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        CompassActivity.this.startActivity(myIntent);
                    }
                });
                dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Toast.makeText(CompassActivity.this, getString(R.string.location_required), Toast.LENGTH_LONG).show();
                        CompassActivity.this.finish();
                    }
                });
                dialog.show();
            }

            // The location is read even when a prompt was just shown, and may be null.
            location = currentLocationManager.getLocation();
            updateSelectedPokemon();
        } else if (observable == directionManager) {
            updateCompass();
        } else if (observable == pokemonManager) {
            scans.setText(pokemonManager.getStatus());

			if (!TextUtils.isEmpty(pokemonManager.getMessage())) {
				Toast.makeText(this, pokemonManager.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
			if (pokemonManager.showProgress()) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }

            // The listener is detached while the data is swapped and the selection is set in code,
            // so those changes do not feed back into setSelectedPokemon.
            pokemonSpinner.setOnItemSelectedListener(null);
            ((PokemonAdapter) pokemonSpinner.getAdapter()).swap(pokemonManager.getSortedPokemon(location));

            SelectedPokemon selectedPokemon = pokemonManager.getSelectedPokemon();
            if (selectedPokemon != null) {
                // If the selected entry is now at index 3 of the new list, the spinner moves to 3;
                // if it dropped out (-1), the first entry becomes selected, or the selection is
                // cleared when the list is empty.
                int position = ((PokemonAdapter) pokemonSpinner.getAdapter()).getPosition(selectedPokemon);
                if (position != -1) {
                    pokemonSpinner.setSelection(position);
                } else {
                    if (pokemonSpinner.getCount() > 0 && pokemonSpinner.getAdapter().getCount() > 0) {
                        // When all the pokemon expire, just load the top of the spinner and select pokemon
                        pokemonSpinner.setSelection(0);
                        pokemonManager.setSelectedPokemon(((PokemonAdapter) pokemonSpinner.getAdapter()).getPokemon(0));
                    } else {
                        pokemonManager.setSelectedPokemon(null);
                    }
                }
            }
            // Reattached after the swap; a user pick stores that entry in the manager and
            // refreshes distance, timer and bearing.
            pokemonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    pokemonManager.setSelectedPokemon(((PokemonAdapter) pokemonSpinner.getAdapter()).getPokemon(position));
                    updateSelectedPokemon();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });

            // Both views are refreshed because the selection may have changed above.
            updateSelectedPokemon();
            updateCompass();
        }
    }

    private void updateSelectedPokemon() {
        // Stopping first means repeated calls never leave two chains of timer posts running.
        stopCountDownTimer();

        SelectedPokemon selectedPokemon = pokemonManager.getSelectedPokemon();

        if (selectedPokemon == null) {
            distance.setText("");
            timer.setText("");
            // With nothing selected the heading manager is stopped and its offset cleared, so the
            // compass no longer tracks a target.
            directionManager.stop();
            directionManager.clearNorthOffset();
        } else {
            directionManager.start();

            // An expired entry gets a blank timer instead of a countdown.
            if (!selectedPokemon.isExpired()) {
                startCountDownTimer();
            } else {
                timer.setText("");
            }

            if (location != null) {
                distance.setText(
                        selectedPokemon.getDistance(location)
                );

                // bearingTo gives degrees east of true north from here to the target, e.g. 90 for
                // a target due east, and is passed as the north offset.
                directionManager.setNorthOffset(location.bearingTo(selectedPokemon.location));
            }
        }
    }

    private void updateCompass() {
        // In text mode any running needle animation is cleared and the needle hidden.
        if (directionManager.showTextDirection()) {
            textDirection.setText(directionManager.getTextDirection());
            needle.clearAnimation();
            needle.setVisibility(View.GONE);
        } else {
            textDirection.setText("");

            if (directionManager.isRunning()) {

                needle.setVisibility(View.VISIBLE);

                if (needle != null) {
                    // Animates from the last shown azimuth to the new one, negated so the dial
                    // turns against the heading; e.g. start 10 and end 40 rotate the image from
                    // -10 to -40 degrees about its centre over 500 ms.
                    float degreeStart = directionManager.getCurrentAzimuth();
                    float degreeEnd = directionManager.getAzimuth();

                    RotateAnimation ra = new RotateAnimation(
                            -degreeStart,
                            -degreeEnd,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                    );
                    // Stored at once so the next update starts from where this animation ends.
                    directionManager.setCurrentAzimuth(degreeEnd);

                    ra.setDuration(500);
                    ra.setRepeatCount(0);
                    // Keeps the final rotation after the animation ends instead of snapping back.
                    ra.setFillAfter(true);

                    needle.startAnimation(ra);
                }
            } else {
                needle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the timer and reposts itself every 1000 ms; the finally block keeps the chain going
     * even if updateTime throws, so only stopCountDownTimer ends it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                updateTime();
            } finally {
                timerHandler.postDelayed(mStatusChecker, 1000);
            }
        }
    };

    private void updateTime() {
        SelectedPokemon selectedPokemon = pokemonManager.getSelectedPokemon();

        if (selectedPokemon == null) {
            timer.setText("");
        } else {
            timer.setText(
                    selectedPokemon.timeToExpire()
            );
        }
    }

    void startCountDownTimer() {
        // The first tick runs at once on the caller's thread, then continues through timerHandler;
        // callers stop any earlier chain first.
        mStatusChecker.run();
    }

    void stopCountDownTimer() {
        timerHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * getJSON
     *
     * @param url HTTP URL
     * @return Return HTTP response as a string
     */
    public String getJSON(String url) {
        // Blocking network call, run off the main thread by CheckVersion. Returns the body with a
        // newline after each line for status 200 or 201, null for any other status, and the
        // exception's text on failure, which the JSON parse in onPostExecute then rejects.
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.connect();
            int status = c.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (Exception ex) {
            return ex.toString();
        } finally {
            try {
                if (c != null) {
                    // In finally, so the connection is released on every path, including the early
                    // returns.
                    c.disconnect();
                }
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Fetches in doInBackground, then handles the result in onPostExecute on the main thread,
     * where dialogs can be shown.
     */
    class CheckVersion extends AsyncTask<Void, Void, Void> {

        String result = null;

        @Override
        protected Void doInBackground(Void... params) {
            // A system property can replace the default version URL.
            result = getJSON(System.getProperty("compass.version.url", "https://version.example/pokemon/version.php"));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Recorded before parsing, so a failed or unreadable response still delays the next
            // check by an hour.
            lastVersionCheck = System.currentTimeMillis();

            if (result != null) {
                try {
                    // Parse JSON
                    final JSONObject jsonObject = new JSONObject(result);

                    // Check App Version
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int version = pInfo.versionCode;

                    // A server version of 12 against an installed versionCode of 11 shows the
                    // dialog; 11 or lower shows nothing. A missing "version" or "message" throws
                    // JSONException, which skips the dialog without a message.
                    if (jsonObject.getInt("version") > version) {
                        // Show Update alert
                        AlertDialog.Builder dialog = new AlertDialog.Builder(CompassActivity.this);
                        dialog.setMessage(jsonObject.getString("message"));
                        dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                // Open Link
                                try {
                                    // "url" and "exit" are optional: a missing key throws and is
                                    // ignored, so OK opens the link only if one is given and
                                    // closes the activity only if exit is true.
                                    String url = jsonObject.getString("url");

                                    if (!TextUtils.isEmpty(url)) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(i);
                                    }
                                } catch (JSONException e) {
                                }

                                // Exit App
                                try {
                                    if (jsonObject.getBoolean("exit")) {
                                        finish();
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        });
                        // Cancel skips the link but still honours exit, so cancelling does not get
                        // past an update that requires exiting.
                        dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                // Exit App
                                try {
                                    if (jsonObject.getBoolean("exit")) {
                                        finish();
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        });
                        // Not cancelable, so back or outside taps cannot close the dialog without
                        // choosing a button.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } catch (JSONException e) {
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
    }
}
