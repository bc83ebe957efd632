package io.growing.marketing.api.http;

/**
 * The server's answer as HttpClient read it. An error status keeps the body read from the error
 * stream.
 */
public class HttpResponse {
    private final int responseCode;
    private final String body;

    public HttpResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    /**
     * 200 is the one code that HttpClient takes without a warning.
     */
    public boolean isSuccess() {
        return responseCode == 200;
    }

    public String getBody() {
        return body;
    }
}
