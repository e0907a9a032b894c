/*
 * Holds a sign-in token and a position and turns them into one protobuf POST to the map server,
 * returning the raw answer body. Map keeps this session and calls sendRequest, then parses what
 * comes back. The token, HTTP client and Map are fixed at construction, and only the position
 * changes between requests. Until setLocation is called, every request carries latitude, longitude
 * and altitude of 0.0.
 */
package com.rallaro.api;

import POGOProtos.Networking.Envelopes.RequestEnvelopeOuterClass.RequestEnvelope;
import POGOProtos.Networking.Envelopes.RequestEnvelopeOuterClass.RequestEnvelope.AuthInfo;

import com.rallaro.api.map.Map;
import com.rallaro.exceptions.LoginFailedException;
import com.rallaro.exceptions.RemoteServerException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A signed-in session with the game's map server, whose address is the system property
 * rallaro.map.url.
 */
public class PokemonGo {
    /**
     * Content type of every envelope body this session posts.
     */
    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    private final AuthInfo authInfo;
    private final OkHttpClient client;
    /**
     * Built during construction with this session; Map's constructor only keeps the reference, so
     * the unfinished session is never used early.
     */
    private final Map map = new Map(this);
    /**
     * Position sent with the next request, overwritten as a whole by setLocation.
     */
    private double latitude;
    private double longitude;
    private double altitude;

    public PokemonGo(AuthInfo authInfo, OkHttpClient client) {
        this.authInfo = authInfo;
        this.client = client;
    }

    public void setLocation(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public Map getMap() {
        return map;
    }

    /**
     * Sends the token and the position to the map server.
     *
     * @return the body of its answer
     * @throws LoginFailedException when the server refuses the token
     * @throws RemoteServerException when it cannot be reached or answers with another error
     */
    public byte[] sendRequest() throws LoginFailedException, RemoteServerException {
        RequestEnvelope envelope = RequestEnvelope.newBuilder()
                .setAuthInfo(authInfo)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setAltitude(altitude)
                .build();
        // The address is read on every call, so changing the property moves the next request
        // without a new session; the tests switch it between calls.
        Request request = new Request.Builder()
                .url(System.getProperty("rallaro.map.url", "https://map.example/rpc"))
                .post(RequestBody.create(PROTOBUF, envelope.toByteArray()))
                .build();
        try (Response response = client.newCall(request).execute()) {
            // 401 and 403 are tested before isSuccessful, so a refused token becomes
            // LoginFailedException rather than a generic server error.
            if (response.code() == 401 || response.code() == 403) {
                throw new LoginFailedException("Token refused with status " + response.code());
            }
            if (!response.isSuccessful()) {
                throw new RemoteServerException("Map server answered " + response.code());
            }
            // The try-with-resources closes the response only after the body has been read into
            // the array.
            return response.body().bytes();
        } catch (IOException e) {
            // Timeouts, refused connections and failed body reads from execute or bytes all become
            // RemoteServerException.
            throw new RemoteServerException(e);
        }
    }
}
