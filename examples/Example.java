// Runs every job of the library against the service named in the config file (the stand-in in
// stubs/ by default). Usage: java -cp <library and its dependencies> examples/Example.java [clientId] [secret]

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

import com.alibaba.fastjson.JSON;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Each call's success flag and body are printed through print; a null token ends the run before
 * any message is sent.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String clientId = args.length > 0 ? args[0] : "demo-client";
        String secret = args.length > 1 ? args[1] : "demo-secret";
        String project = "demo-project";

        String token = InAppMessageClient.getToken(clientId, secret, project, "demo-ai");
        System.out.println("token: " + token);
        // A second request signed with a wrong secret shows that no token comes back for it; the
        // result is only printed and does not affect the run.
        System.out.println("token with a wrong secret: "
                + (InAppMessageClient.getToken(clientId, "wrong-" + secret, project, "demo-ai") == null
                ? "none came back" : "one came back"));
        // Every later call needs the token, so without one there is nothing further to try.
        if (token == null) {
            return;
        }

        InAppMessageClient client = InAppMessageClient.getInstance(clientId, project, token);
        // The rule has two targets, a url target and a page target with a parameter map, and is
        // reused unchanged for the update below.
        Rule rule = Rule.newBuilder().setAction("open").setLimit(3).setTriggerCd(60L)
                .addAllTargets(Arrays.asList(
                        Target.newBuilder().setProductId("app-1").setType("url").setUrl("https://example.com/a").build(),
                        Target.newBuilder().setProductId("app-2").setType("page")
                                .putAllParameter(Collections.singletonMap("page", "home")).build()))
                .build();
        InAppMessage message = InAppMessage.newBuilder().setName("welcome").setAudience("new-users")
                .setContent("Hello!").setRule(rule).setState("draft").build();
        // Because print hands the response back, the create answer's body can be read right here
        // for the new message's id.
        HttpResponse created = print("create", client.send(message));
        // This id is the one that update and delete address, so all three calls act on the same
        // stored message.
        String id = JSON.parseObject(created.getBody()).getString("id");
        print("list", client.index());
        // The update sends a whole new message, with a new name, new content and state active,
        // built on the same rule.
        print("update", client.update(id, InAppMessage.newBuilder().setName("welcome back")
                .setAudience("new-users").setContent("Hello again!").setRule(rule).setState("active").build()));

        // A 1x1 RGB image encoded as PNG in memory gives real image bytes without needing a file
        // on disk.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
        // The name's .png ending matters: the test shows the uploaded file comes back as a data
        // URI whose type follows the name's extension.
        print("upload image", client.uploadMedia(Media.newBuilder().setName("dot.png")
                .setBase64FileData(Base64.getEncoder().encodeToString(png.toByteArray())).build()));
        // The message is deleted last, after the list and update calls have used it.
        print("delete", client.delete(id));

        // The push campaign is built apart from the in-app message, with its own audience list,
        // and a notification that carries extras and a url action.
        PushMessage push = PushMessage.newBuilder().setName("sale").setProductId("app-1").setCid("campaign-1")
                .setPackageName("com.example.app").addAllAudience(Arrays.asList("user-1", "user-2"))
                .setNotification(PushNotification.newBuilder().setTitle("Sale").setAlert("50% off today")
                        .putAllExtras(Collections.singletonMap("coupon", "HALF")).setActionType("url")
                        .setActionTarget("https://example.com/sale").build())
                .setOptions(Options.newBuilder().setApnsProduction(false).build())
                .build();
        // The push client is made from the same client id, project and token as the in-app client.
        print("push", PushMessageClient.getInstance(clientId, project, token).send(push));
    }

    /**
     * The response is returned unchanged so that a call can be wrapped in print and still be used
     * afterwards.
     */
    private static HttpResponse print(String job, HttpResponse response) {
        System.out.println(job + ": success=" + response.isSuccess() + " body=" + response.getBody());
        return response;
    }
}
