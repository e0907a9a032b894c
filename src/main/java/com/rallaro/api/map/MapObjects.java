/*
 * Holds the wild Pokemon from one parsed map answer, exactly the collection Map passed in.
 */
package com.rallaro.api.map;

import POGOProtos.Map.Pokemon.WildPokemonOuterClass.WildPokemon;

import java.util.Collection;

/**
 * What one map request found.
 */
public class MapObjects {
    private final Collection<WildPokemon> wildPokemons;

    public MapObjects(Collection<WildPokemon> wildPokemons) {
        this.wildPokemons = wildPokemons;
    }

    public Collection<WildPokemon> getWildPokemons() {
        return wildPokemons;
    }
}
