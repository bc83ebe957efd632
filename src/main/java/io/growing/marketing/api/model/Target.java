/*
 * Describes one target as a product id, type, url and string parameter map, and renders them as a
 * JSONObject that Rule collects into its targets list. The Builder accumulates parameters and
 * gives the constructor a copy, while the public constructor stores whatever map it receives.
 */
package io.growing.marketing.api.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Target {
    private final String productId;
    private final String type;
    private final String url;
    private final Map<String, String> parameters;

    public Target(String productId, String type, String url, Map<String, String> parameters) {
        this.productId = productId;
        this.type = type;
        this.url = url;
        this.parameters = parameters;
    }


    public static Builder newBuilder() {
        return new Builder();
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("productId", productId);
            data.put("type", type);
            data.put("url", url);
            // The map is nested as-is; a Builder-made target always has a map, which is empty if
            // no parameters were added.
            data.put("parameters", parameters);
        } catch (JSONException e) {
            throw new RuntimeException("Can't construct a message", e);
        }
        return data;
    }

    public static class Builder {
        private String productId;
        private String type;
        private String url;
        private Map<String, String> parameters = new HashMap<>();

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Merges into the accumulated map, with later values winning for repeated keys, e.g.
         * {id=1} then {id=7} leaves id=7.
         */
        public Builder putAllParameter(Map<String, String> parameter) {
            this.parameters.putAll(parameter);
            return this;
        }

        public Target build() {
            return new Target(productId, type, url, new HashMap<>(parameters));
        }
    }
}
