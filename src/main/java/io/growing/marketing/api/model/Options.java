/*
 * Carries one nullable delivery flag, apnsProduction, which can only be created through the
 * Builder and is emitted as a single-key JSONObject.
 */
package io.growing.marketing.api.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class Options {
    private final Boolean apnsProduction;

    private Options(Boolean apnsProduction) {
        this.apnsProduction = apnsProduction;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("apnsProduction", apnsProduction);
        } catch (JSONException e) {
            throw new RuntimeException("Can't construct a message", e);
        }
        return data;
    }

    public static class Builder {
        /**
         * Starts null so an unset flag stays distinct from false; toJson still puts the key, with
         * that null value.
         */
        private Boolean apnsProduction = null;

        public Builder() {
        }

        public Builder setApnsProduction(Boolean apnsProduction) {
            this.apnsProduction = apnsProduction;
            return this;
        }

        public Options build() {
            return new Options(apnsProduction);
        }
    }
}
