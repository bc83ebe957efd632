/*
 * Assembles a push message from identifiers, an audience list, a PushNotification and Options,
 * then renders it as one JSONObject whose notification and options sections come from their own
 * toJson methods. Construction only goes through the Builder, which snapshots the audience list at
 * build time, so later builder calls do not change a built message. The builder does not check for
 * missing values.
 */
package io.growing.marketing.api.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PushMessage extends Message {
    private final String cid;
    private final String name;
    private final String productId;
    private final String packageName;
    private final List<String> audience;
    private final PushNotification notification;
    private final Options options;

    private PushMessage(String cid, String name, String productId, String packageName, List<String> audience, PushNotification notification, Options options) {
        this.cid = cid;
        this.name = name;
        this.productId = productId;
        this.packageName = packageName;
        this.audience = audience;
        this.notification = notification;
        this.options = options;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        // A fresh JSONArray is filled from the stored list, so the returned JSON does not share
        // the message's own list; an empty audience yields an empty array.
        JSONArray audience = new JSONArray();
        audience.addAll(this.audience);
        try {
            data.put("productId", productId);
            data.put("cid", cid);
            data.put("name", name);
            data.put("packageName", packageName);
            data.put("audience", audience);
            // notification and options default to null in the Builder; if either was never set,
            // these calls throw NullPointerException, which the JSONException catch does not
            // handle.
            data.put("notification", notification.toJson());
            data.put("options", options.toJson());
        } catch (JSONException e) {
            throw new RuntimeException("Can't construct a message", e);
        }
        return data;
    }

    public static class Builder {
        private String productId;
        private String cid = null;
        private String name = null;
        private String packageName = null;
        /**
         * Starts empty, so a message built without audience entries serializes "audience" as [].
         */
        private List<String> audience = new ArrayList<>();
        private PushNotification notification = null;
        private Options options = null;

        public Builder setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Appends rather than replaces, keeping duplicates and order across repeated calls;
         * passing null throws NullPointerException from ArrayList.addAll.
         */
        public Builder addAllAudience(List<String> audience) {
            this.audience.addAll(audience);
            return this;
        }
        public Builder setNotification(PushNotification notification) {
            this.notification = notification;
            return this;
        }
        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public PushMessage build() {
            return new PushMessage(cid, name, productId, packageName, new ArrayList<>(audience), notification,
                    options);
        }
    }
}
