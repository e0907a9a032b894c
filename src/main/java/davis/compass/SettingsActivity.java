/*
 * Settings screen that writes each change straight to the default SharedPreferences as it happens,
 * with no separate save step. Login and logout only store or clear u and p and swap which of two
 * layouts shows. The show-text box and the per-species boxes also push their new value to
 * DirectionManager or PokemonManager at once, so a running screen or scan follows without
 * rereading preferences. The species rows come from the PokemonId enum descriptor, so the list
 * follows whatever values that enum has.
 */
package davis.compass;

import POGOProtos.Map.Pokemon.WildPokemonOuterClass.PokemonId;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.protobuf.Descriptors;

import java.util.HashSet;
import java.util.Set;

/**
 * Saves the login (u, p), the text-direction switch (show_text) and the excluded Pokemon
 * (excluded_pokemon) in the default preferences, and hands the last two to their managers.
 */
public class SettingsActivity extends Activity {
    private SharedPreferences prefs;
    private View loginLayout, logoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loginLayout = findViewById(R.id.login_layout);
        logoutLayout = findViewById(R.id.logout_layout);
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        // Called only after both layouts are found, since it sets their visibility.
        showLoginState();

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes to disk later, but SharedPreferences changes its in-memory values
                // at once, so showLoginState already sees the new name.
                prefs.edit().putString("u", username.getText().toString())
                        .putString("p", password.getText().toString()).apply();
                showLoginState();
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both keys gone, showLoginState reads an empty name and shows the login
                // layout again.
                prefs.edit().remove("u").remove("p").apply();
                showLoginState();
            }
        });

        CheckBox showText = (CheckBox) findViewById(R.id.show_text);
        // Defaults to false, so text directions stay off until the box is ticked.
        showText.setChecked(prefs.getBoolean("show_text", false));
        showText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean("show_text", checked).apply();
                DirectionManager.getInstance().updateShowText(checked);
            }
        });

        // One row per species, named as PokemonManager compares them; zero is no species.
        LinearLayout rows = (LinearLayout) findViewById(R.id.llChb);
        // Read once only to tick the starting boxes; each listener reads the set again, so it also
        // sees changes made through other boxes.
        Set<String> excluded = prefs.getStringSet("excluded_pokemon", new HashSet<String>());
        for (Descriptors.EnumValueDescriptor species : PokemonId.getDescriptor().getValues()) {
            if (species.getNumber() == 0) {
                continue;
            }
            // Final so the listener can use it; the same string is the box label and the entry
            // stored in the set.
            final String name = species.getName();
            // Inflated with rows as parent but not attached, so the row keeps its layout
            // parameters; addView attaches it below.
            View row = LayoutInflater.from(this).inflate(R.layout.pokemon_check_row, rows, false);
            CheckBox box = (CheckBox) row.findViewById(R.id.chbContent);
            box.setText(name);
            box.setChecked(excluded.contains(name));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // The set that SharedPreferences returns must not be changed in place.
                    Set<String> set = new HashSet<>(prefs.getStringSet("excluded_pokemon", new HashSet<String>()));
                    if (checked) {
                        set.add(name);
                    } else {
                        set.remove(name);
                    }
                    // The new set replaces the stored one whole; adding a name already there or
                    // removing one that is absent leaves it unchanged.
                    prefs.edit().putStringSet("excluded_pokemon", set).apply();
                    // The manager gets the same set that was just saved, so its filter matches the
                    // stored preference.
                    PokemonManager.getInstance().updateExcludedPokemon(set);
                }
            });
            rows.addView(row);
        }

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every change was stored when it was made, so closing only returns to the
                // previous screen.
                finish();
            }
        });
    }

    private void showLoginState() {
        // Only the username decides the state; an empty username counts as logged out even if a
        // password is stored.
        boolean loggedIn = !TextUtils.isEmpty(prefs.getString("u", ""));
        loginLayout.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        logoutLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }
}
