/*
 * Holds an in-app message's name, audience, content, display Rule and state, and renders them as a
 * fastjson JSONObject whose nested "rule" object comes from Rule.toJson. Objects are made through
 * the nested Builder or the public constructor. Neither validates its input, so the message keeps
 * whatever references it was given.
 */
package io.growing.marketing.api.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class InAppMessage extends Message {
    private final String name;
    private final String audience;
    private final String content;
    private final Rule rule;
    private final String state;

    public InAppMessage(String name, String audience, String content, Rule rule, String state) {
        this.name = name;
        this.audience = audience;
        this.content = content;
        this.rule = rule;
        this.state = state;
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            data.put("audience", audience);
            data.put("content", content);
            // A null rule fails here with a NullPointerException, which the JSONException catch
            // does not intercept; the other fields are put as they are, nulls included.
            data.put("rule", rule.toJson());
            data.put("state", state);
        } catch (JSONException e) {
            // Rethrows as a plain RuntimeException that keeps the cause and uses the same text as
            // the other toJson methods here.
            throw new RuntimeException("Can't construct a message", e);
        }
        return data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    public static class Builder {
        private String name;
        private String audience;
        private String content;
        private Rule rule;
        private String state;
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAudience(String audience) {
            this.audience = audience;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setRule(Rule rule) {
            this.rule = rule;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        /**
         * Each build passes the current field values straight through, so one Builder can produce
         * several messages and unset fields arrive as null.
         */
        public InAppMessage build() {
            return new InAppMessage(name, audience, content, rule, state);
        }

    }
}
