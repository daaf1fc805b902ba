package com.lanviza.network.endpoint;

/**
 * A server to send requests to, overriding the project config's URL
 */
public class ServerEndpoint {

    public final String url;

    public ServerEndpoint(String url) {
        this.url = url;
    }
}
