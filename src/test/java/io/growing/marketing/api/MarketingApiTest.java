package io.growing.marketing.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import io.growing.marketing.api.auth.AuthClient;
import io.growing.marketing.api.clients.InAppMessageClient;
import io.growing.marketing.api.clients.PushMessageClient;
import io.growing.marketing.api.http.HttpResponse;
import io.growing.marketing.api.model.InAppMessage;
import io.growing.marketing.api.model.Media;
import io.growing.marketing.api.model.Options;
import io.growing.marketing.api.model.PushMessage;
import io.growing.marketing.api.model.PushNotification;
import io.growing.marketing.api.model.Rule;
import io.growing.marketing.api.model.Target;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.MarketingServer;

/**
 * Runs each job of the library against the stand-in server in stubs/, then the rules they rest on.
 */
class MarketingApiTest {
    /**
     * The client id and secret must match the pair the server is started with, or no token is
     * issued; PROJECT becomes the first segment of every resource path.
     */
    private static final String CLIENT_ID = "test-client";
    private static final String SECRET = "test-secret";
    private static final String PROJECT = "p1";

    private static HttpServer server;
    private static String token;
    private static InAppMessageClient client;

    @BeforeAll
    static void start() throws Exception {
        server = MarketingServer.start(CLIENT_ID, SECRET);
        // The server keeps each issued token for its lifetime, so this single token serves every
        // test.
        token = InAppMessageClient.getToken(CLIENT_ID, SECRET, PROJECT, "ai-1");
        client = new InAppMessageClient(CLIENT_ID, PROJECT, token);
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * The two targets are built in the order a1, a2, which the send test checks comes back
     * unchanged.
     */
    private static InAppMessage message(String name) {
        Rule rule = Rule.newBuilder().setAction("open").setLimit(2).addAllTargets(Arrays.asList(
                Target.newBuilder().setProductId("a1").setType("url").setUrl("https://example.com").build(),
                Target.newBuilder().setProductId("a2").setType("page").build())).build();
        return InAppMessage.newBuilder().setName(name).setAudience("all").setContent("hi").setRule(rule).build();
    }

    /**
     * The id is read from the server's answer to the create, since the server assigns it.
     */
    private static String create(String name) throws Exception {
        return JSON.parseObject(client.send(message(name)).getBody()).getString("id");
    }

    /**
     * index answers a JSON array of stored objects; the loop returns true on the first one whose
     * id matches, and false if none does.
     */
    private static boolean listed(String id) throws Exception {
        HttpResponse list = client.index();
        assertTrue(list.isSuccess());
        for (Object stored : JSON.parseArray(list.getBody())) {
            if (id.equals(((JSONObject) stored).getString("id"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    void getTokenGivesATokenTheServiceAccepts() throws Exception {
        String fresh = InAppMessageClient.getToken(CLIENT_ID, SECRET, PROJECT, "ai-1");
        assertNotNull(fresh);
        // A token counts as accepted when a call made with it succeeds.
        assertTrue(new InAppMessageClient(CLIENT_ID, PROJECT, fresh).index().isSuccess());
    }

    @Test
    void sendCreatesTheMessageWithItsRule() throws Exception {
        HttpResponse response = client.send(message("welcome"));
        assertTrue(response.isSuccess());
        JSONObject stored = JSON.parseObject(response.getBody());
        assertNotNull(stored.getString("id"));
        assertEquals("welcome", stored.getString("name"));
        JSONArray targets = stored.getJSONObject("rule").getJSONArray("targets");
        assertEquals(Arrays.asList("a1", "a2"),
                Arrays.asList(targets.getJSONObject(0).getString("productId"), targets.getJSONObject(1).getString("productId")));
    }

    @Test
    void indexListsCreatedMessages() throws Exception {
        assertTrue(listed(create("listed")));
    }

    @Test
    void updateReplacesTheMessage() throws Exception {
        String id = create("before");
        HttpResponse response = client.update(id, message("after"));
        assertTrue(response.isSuccess());
        assertEquals("after", JSON.parseObject(response.getBody()).getString("name"));
        // The server answers an unknown id with a bare 404, and the client then gives a response
        // with a null body.
        HttpResponse unknown = client.update("no-such-id", message("x"));
        assertFalse(unknown.isSuccess());
        assertNull(unknown.getBody());
    }

    @Test
    void deleteRemovesTheMessage() throws Exception {
        String id = create("doomed");
        assertTrue(client.delete(id).isSuccess());
        // The second delete hits an id that is already gone, so it gets the same bare 404.
        assertFalse(listed(id));
        HttpResponse again = client.delete(id);
        assertFalse(again.isSuccess());
        assertNull(again.getBody());
    }

    @Test
    void uploadMediaSendsTheImageAsADataUri() throws Exception {
        String base64 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4XmNgYGAAAAAEAAEP0q3kAAAAAElFTkSuQmCC";
        // The base64 text is sent as it is, and the server echoes back what it stored.
        HttpResponse response = client.uploadMedia(Media.newBuilder().setName("logo.png").setBase64FileData(base64).build());
        assertTrue(response.isSuccess());
        // The data URI's type comes from the name's extension, so logo.png gives image/png in
        // front of the unchanged base64 text.
        assertEquals("data:image/png;base64," + base64, JSON.parseObject(response.getBody()).getString("file"));
    }

    @Test
    void pushClientSendsTheCampaign() throws Exception {
        // Only the audience, the title and apnsProduction are filled in, and those are exactly the
        // fields checked below.
        PushMessage push = PushMessage.newBuilder().setName("sale").addAllAudience(Arrays.asList("u1", "u2"))
                .setNotification(PushNotification.newBuilder().setTitle("Sale").build())
                .setOptions(Options.newBuilder().setApnsProduction(true).build()).build();
        HttpResponse response = PushMessageClient.getInstance(CLIENT_ID, PROJECT, token).send(push);
        assertTrue(response.isSuccess());
        JSONObject stored = JSON.parseObject(response.getBody());
        assertEquals(Arrays.asList("u1", "u2"), stored.getJSONArray("audience"));
        assertEquals("Sale", stored.getJSONObject("notification").getString("title"));
        assertTrue(stored.getJSONObject("options").getBoolean("apnsProduction"));
    }

    @Test
    void wrongSecretGivesNoToken() throws Exception {
        // refreshToken is called directly here; a signature made with the wrong secret is refused
        // with a 401, and the call gives null.
        assertNull(AuthClient.refreshToken(CLIENT_ID, "wrong-secret", PROJECT, "ai-1"));
    }

    @Test
    void errorStatusesComeBackWithTheirBody() throws Exception {
        // one with a body (POST) and one without (GET), as HttpClient reads them on separate paths
        InAppMessageClient stranger = new InAppMessageClient(CLIENT_ID, PROJECT, "never-issued");
        // The token was never issued, so both calls get a 401 whose body is error JSON.
        HttpResponse[] errors = {stranger.send(message("x")), stranger.index()};
        for (HttpResponse error : errors) {
            assertFalse(error.isSuccess());
            assertNotNull(JSON.parseObject(error.getBody()).getString("error"));
        }
    }

    @Test
    void payloadRules() {
        // Even builders left empty serialize extras, actionParameters, audience and parameters as
        // an empty object or array, not by leaving them out.
        JSONObject push = PushMessage.newBuilder().setNotification(PushNotification.newBuilder().build())
                .setOptions(Options.newBuilder().build()).build().toJson();
        assertEquals("{}", push.getJSONObject("notification").getJSONObject("extras").toJSONString());
        assertEquals("{}", push.getJSONObject("notification").getJSONObject("actionParameters").toJSONString());
        assertEquals("[]", push.getJSONArray("audience").toJSONString());
        assertEquals("{}", Target.newBuilder().build().toJson().getJSONObject("parameters").toJSONString());
        // Only the text after the last dot counts, so photo.v2.jpeg gives jpeg and the type
        // image/jpeg.
        assertEquals("data:image/jpeg;base64,AAAA",
                new Media("photo.v2.jpeg", "AAAA").toJson().getString("file"));
    }
}
