/*
 * Obtains an access token: refreshToken signs the project id, ai value and current time with
 * HMAC-SHA256 under the secret, posts those fields form-encoded to the configured auth URL with
 * the client-id header, and parses the code out of a successful JSON reply.
 */
package io.growing.marketing.api.auth;

import com.alibaba.fastjson.JSON;

import io.growing.marketing.api.Constants;
import io.growing.marketing.api.http.HttpClient;
import io.growing.marketing.api.http.HttpRequest;
import io.growing.marketing.api.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class AuthClient {
    private final static String contentType = "application/x-www-form-urlencoded";

    public static String refreshToken(String clientId, String secret, String projectUid, String ai) throws Exception {
        // One timestamp feeds both the signature and the tm field, so the signed text matches the
        // fields sent.
        Long now = System.currentTimeMillis();
        String auth = authToken(secret, projectUid, ai, now);
        String body = new StringBuilder().append("project=").append(projectUid).append("&ai=").
                append(ai).append("&tm=").append(now).append("&auth=").append(auth).toString();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Client-Id", clientId);
        HttpRequest request = new HttpRequest(Constants.AUTH_URL, "POST", body, contentType, headers);
        HttpResponse response = HttpClient.get(request);
        if (response.isSuccess()) {
            AuthCode code = JSON.parseObject(response.getBody(), AuthCode.class);
            return code.getCode();
        }
        // A response that does not report success yields null rather than an exception.
        return null;
    }

    private static String authToken(String secret, String projectUid,
                                   String ai, Long tm) throws Exception {
        // The signed text is the method, the path and the same query string as the body, joined by
        // newlines.
        String message = "POST\n/auth/token\n" + "project=" + projectUid + "&ai=" + ai + "&tm=" + tm;
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        byte[] signature = hmac.doFinal(message.getBytes("UTF-8"));

        // The 32-byte HMAC-SHA256 digest becomes a 64-character hex string.
        return Hex.encodeHexString(signature);
    }
}
