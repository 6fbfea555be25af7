/*
 * Immutable: the constructor sets both values once, with no check, so a null body stays null.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * A server's answer: its status code and body text.
 */
public class KNYHttpResponse {
    private final int statusCode;
    private final String responseBody;

    public KNYHttpResponse(int statusCode, String responseBody) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
