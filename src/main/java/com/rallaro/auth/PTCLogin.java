/*
 * Exchanges a username and password for an AuthInfo by posting them as a form to the sign-in
 * service and taking the whole trimmed answer body as the token. The resulting AuthInfo is what
 * PokemonGo puts into each map request.
 */
package com.rallaro.auth;

import POGOProtos.Networking.Envelopes.RequestEnvelopeOuterClass.RequestEnvelope.AuthInfo;

import com.rallaro.exceptions.LoginFailedException;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs a trainer club account in. The sign-in service's address is the system property
 * rallaro.login.url.
 */
public class PTCLogin {
    private final OkHttpClient client;

    public PTCLogin(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Posts the account to the sign-in service, which answers with a token.
     *
     * @return the provider "ptc" and the token the service gave
     * @throws LoginFailedException when the service refuses the account or cannot be reached
     */
    public AuthInfo login(String username, String password) throws LoginFailedException {
        // The address is read on each call, so tests can point it at a server on 127.0.0.1.
        Request request = new Request.Builder()
                .url(System.getProperty("rallaro.login.url", "https://sso.example/login"))
                .post(new FormBody.Builder().add("username", username).add("password", password).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status is checked. Trimming keeps a trailing newline out
            // of the token, and a body that is empty or only whitespace counts as refused even
            // with a success status.
            String token = response.body().string().trim();
            if (!response.isSuccessful() || token.isEmpty()) {
                throw new LoginFailedException("Sign-in refused with status " + response.code());
            }
            return AuthInfo.newBuilder().setProvider("ptc").setToken(token).build();
        } catch (IOException e) {
            // Connection and read failures count as a failed sign-in, not as a server error.
            throw new LoginFailedException(e);
        }
    }
}
