/*
 * Adapts a list of SelectedPokemon for a selection widget with a dropdown. The closed view shows
 * only the name, while dropdown rows also show distance and remaining time. The adapter keeps its
 * own reference to the list it was built with, and swap refills that same list in place before
 * telling the widget to redraw.
 */
package davis.compass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class PokemonAdapter extends ArrayAdapter<SelectedPokemon> {
    private List<SelectedPokemon> pokemon;

    public PokemonAdapter(Context context, int resource, int textViewResourceId, List<SelectedPokemon> pokemon) {
        super(context, resource, textViewResourceId, pokemon);
        this.pokemon = pokemon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled views are rebound rather than inflated again.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.pokemon_item_name, null);
        }

        SelectedPokemon p = null;
        // A position past the end leaves the view unbound instead of throwing.
        if (position < pokemon.size()) {
            p = pokemon.get(position);
        }

        if (p != null) {
            TextView name = v.findViewById(R.id.name);

            if (name != null) {
                name.setText(p.name);
            }
        }

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.pokemon_item, null);
        }

        SelectedPokemon p = pokemon.get(position);

        if (p != null) {
            TextView name = v.findViewById(R.id.name);
            TextView distance = v.findViewById(R.id.distance);
            TextView timer = v.findViewById(R.id.timer);

            if (name != null) {
                name.setText(p.name);
            }

            if (distance != null) {
                distance.setText(p.getDistance(null));
            }

            if(timer != null) {
                // Expired entries show an empty timer rather than a time.
                if (!p.isExpired()) {
                    timer.setText(p.timeToExpire());
                } else {
                    timer.setText("");
                }
            }
        }

        return v;
    }

    public void swap(List values) {
        // Clears and refills the existing list, which the base adapter also holds, so passing that
        // same list in would empty it before addAll.
        if (pokemon != null) {
            pokemon.clear();
            pokemon.addAll(values);
        } else {
            pokemon = values;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pokemon.size();
    }

    @Override
    public int getPosition(SelectedPokemon p) {
        // Linear search by equals, returning -1 when there is no match; p must be non-null.
        for (int i = 0; i < getCount(); i++) {
            if (p.equals(pokemon.get(i))) {
                return i;
            }
        }

        return -1;
    }

    public SelectedPokemon getPokemon(int position) {
        return pokemon.get(position);
    }
}
