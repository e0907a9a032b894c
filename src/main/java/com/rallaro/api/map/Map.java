/*
 * Turns one session request into the wild Pokemon near the session's position by calling
 * PokemonGo.sendRequest, parsing the bytes as GetMapObjectsResponse and wrapping its wild Pokemon
 * list in MapObjects.
 */
package com.rallaro.api.map;

import POGOProtos.Networking.Responses.GetMapObjectsResponseOuterClass.GetMapObjectsResponse;

import com.google.protobuf.InvalidProtocolBufferException;
import com.rallaro.api.PokemonGo;
import com.rallaro.exceptions.LoginFailedException;
import com.rallaro.exceptions.RemoteServerException;

/**
 * The map around the session's position.
 */
public class Map {
    private final PokemonGo api;

    public Map(PokemonGo api) {
        this.api = api;
    }

    /**
     * Asks the map server what stands around the session's position.
     *
     * @param width cells on each side of the square asked for; the server answers its own radius
     *              around the position, so the request carries the position alone
     * @throws LoginFailedException when the server refuses the token
     * @throws RemoteServerException when the server fails or its answer cannot be read
     */
    public MapObjects getMapObjects(int width) throws LoginFailedException, RemoteServerException {
        try {
            // LoginFailedException and RemoteServerException from sendRequest pass through
            // unchanged. A body that does not parse as GetMapObjectsResponse is reported the same
            // way as a failed request.
            return new MapObjects(GetMapObjectsResponse.parseFrom(api.sendRequest()).getWildPokemonsList());
        } catch (InvalidProtocolBufferException e) {
            throw new RemoteServerException(e);
        }
    }
}
