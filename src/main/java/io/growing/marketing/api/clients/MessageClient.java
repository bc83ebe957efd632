/*
 * Base for message clients: fixes the JSON content type, holds the project id that subclasses set,
 * and reads the endpoint from Constants at construction.
 */
package io.growing.marketing.api.clients;

import io.growing.marketing.api.Constants;
import io.growing.marketing.api.http.HttpResponse;
import io.growing.marketing.api.model.Message;

public abstract class MessageClient {
    protected final String contentType = "application/json";

    protected String projectUid;

    protected String endpointUrl = Constants.ENDPOINT_URL;

    public abstract HttpResponse send(Message message) throws Exception;
}
