/*
 * Wraps the in-app message and media endpoints: each public call joins the configured endpoint,
 * the project id and a path, has preRequest add a JSON body and the client-id and token headers,
 * and sends it through HttpClient. getInstance hands out one shared instance, while the public
 * constructor still allows separate ones; getToken just forwards to AuthClient.refreshToken.
 */
package io.growing.marketing.api.clients;

import io.growing.marketing.api.Constants;
import io.growing.marketing.api.auth.AuthClient;
import io.growing.marketing.api.http.HttpClient;
import io.growing.marketing.api.http.HttpRequest;
import io.growing.marketing.api.http.HttpResponse;
import io.growing.marketing.api.model.Media;
import io.growing.marketing.api.model.Message;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppMessageClient extends MessageClient {

    Logger LOG = LoggerFactory.getLogger(InAppMessageClient.class);

    private String accessToken;
    private String clientId;

    public InAppMessageClient(String clientId, String projectUid, String token) {
        this.projectUid = projectUid;
        this.clientId = clientId;
        this.accessToken = token;
    }

    /**
     * Volatile so a thread that sees a non-null value in the unlocked check also sees its fields
     * set.
     */
    private static volatile InAppMessageClient client = null;

    /**
     * Double-checked locking: only the first call creates the client; later calls return it and
     * ignore their arguments, so a different token needs the constructor.
     */
    public static InAppMessageClient getInstance(String clientId, String projectUid, String token) {
        if (client == null) {
            synchronized (InAppMessageClient.class) {
                if (client == null) {
                    client = new InAppMessageClient(clientId, projectUid, token);
                }
            }
        }
        return client;
    }

    public static String getToken(String clientId, String secret, String projectUid, String ai) throws Exception {
        return AuthClient.refreshToken(clientId, secret, projectUid, ai);
    }

    @Override
    public HttpResponse send(Message message) throws Exception {
        // Parts are joined with no separator added, so the configured endpoint must already end
        // where the project id begins.
        String url = endpointUrl + projectUid + Constants.INAPP_MESSAGE_SUBURL;
        HttpRequest request = preRequest(url, "POST", message);
        return HttpClient.get(request);
    }

    public HttpResponse index() throws Exception {
        String url = endpointUrl + projectUid + Constants.INAPP_MESSAGE_SUBURL;
        HttpRequest request = preRequest(url, "GET", null);
        return HttpClient.get(request);
    }

    public HttpResponse update(String messageUid, Message message) throws Exception {
        // Update and delete address one message by appending a slash and its uid to the collection
        // URL.
        String urlWithMessageUid = new StringBuilder().append(endpointUrl).append(projectUid)
                .append(Constants.INAPP_MESSAGE_SUBURL).append("/").append(messageUid).toString();
        HttpRequest request = preRequest(urlWithMessageUid, "PUT", message);
        return HttpClient.get(request);
    }

    public HttpResponse uploadMedia(Media media) throws Exception {
        String url = endpointUrl + projectUid + Constants.MEDIA_SUBURL;
        // Media is accepted by preRequest's Message parameter and posted to the media path
        // instead.
        HttpRequest request = preRequest(url, "POST", media);
        return HttpClient.get(request);
    }

    public HttpResponse delete(String messageUid) throws Exception {
        String urlWithMessageUid = new StringBuilder().append(endpointUrl).append(projectUid)
                .append(Constants.INAPP_MESSAGE_SUBURL).append("/").append(messageUid).toString();
        HttpRequest request = preRequest(urlWithMessageUid, "DELETE", null);
        return HttpClient.get(request);
    }


    /**
     * A null message leaves the body null; contentType is the inherited application/json, and the
     * token is sent under the Token scheme.
     */
    private HttpRequest preRequest(String requestUrl, String method, Message message) {
        String requestBody = null;
        if(message != null) {
            requestBody = message.toJson().toString();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Client-Id", clientId);
        headers.put("Authorization", "Token " + accessToken);
        return new HttpRequest(requestUrl, method, requestBody, contentType, headers);
    }
}
