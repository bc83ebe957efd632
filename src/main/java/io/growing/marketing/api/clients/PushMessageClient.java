/*
 * Posts push messages: one shared instance, created through getInstance, sends each message as
 * JSON to the project's push path with client-id and token headers via HttpClient.
 */
package io.growing.marketing.api.clients;

import io.growing.marketing.api.Constants;
import io.growing.marketing.api.http.HttpClient;
import io.growing.marketing.api.http.HttpRequest;
import io.growing.marketing.api.http.HttpResponse;
import io.growing.marketing.api.model.Message;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushMessageClient extends MessageClient {

    Logger LOG = LoggerFactory.getLogger(PushMessageClient.class);

    private String accessToken;
    private String clientId;

    /**
     * Private, so getInstance is the only way to create one.
     */
    private PushMessageClient(String clientId, String projectUid, String accessToken) {
        this.projectUid = projectUid;
        this.clientId = clientId;
        this.accessToken = accessToken;
    }

    private static volatile PushMessageClient client = null;

    /**
     * The first call's arguments are kept for the process; later calls return that instance and
     * ignore theirs.
     */
    public static PushMessageClient getInstance(String clientId, String projectUid, String accessToken) {
        if (client == null) {
            synchronized (PushMessageClient.class) {
                if (client == null) {
                    client = new PushMessageClient(clientId, projectUid, accessToken);
                }
            }
        }
        return client;
    }

    @Override
    public HttpResponse send(Message message) throws Exception {
        String url = endpointUrl + projectUid + Constants.PUSH_MESSAGE_SUBURL;
        // Unlike the in-app client's preRequest there is no null check, so message must be
        // non-null.
        String requestBody = message.toJson().toString();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Client-Id", clientId);
        headers.put("Authorization", "Token " + accessToken);
        // As a POST, this goes through HttpClient's body-writing path.
        HttpRequest request = new HttpRequest(url, "POST", requestBody, contentType, headers);
        return HttpClient.get(request);
    }

}
