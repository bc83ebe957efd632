/*
 * Describes the visible part of a push: a title and alert, string maps of extras and action
 * parameters, and an action type and target. It renders these as a flat JSONObject with the two
 * maps nested as objects. The Builder merges maps as they are added and hands the constructor
 * fresh copies, so each built notification owns its maps. PushMessage embeds the result under
 * "notification".
 */
package io.growing.marketing.api.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PushNotification {
    private final String title;
    private final String alert;
    private final Map<String, String> extras;
    private final Map<String, String> actionParameters;
    private final String actionType;
    private final String actionTarget;

    /**
     * Only reachable from Builder.build, which always supplies newly copied maps, so these fields
     * are never shared with the builder.
     */
    private PushNotification(String title, String alert, Map<String, String> extras, Map<String, String> actionParameters, String actionType, String actionTarget) {
        this.title = title;
        this.alert = alert;
        this.extras = extras;
        this.actionParameters = actionParameters;
        this.actionTarget = actionTarget;
        this.actionType = actionType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("alert", alert);
            // The maps are put directly; with nothing added they stay empty rather than null,
            // since the Builder initialises both.
            data.put("extras", extras);
            data.put("actionParameters", actionParameters);
            data.put("actionTarget", actionTarget);
            data.put("actionType", actionType);
        } catch (JSONException e) {
            throw new RuntimeException("Can't construct a message", e);
        }
        return data;
    }

    public static class Builder {
        private String title = null;
        private String alert = null;
        private Map<String, String> extras = new HashMap<>();
        private Map<String, String> actionParameters = new HashMap<>();
        private String actionType = null;
        private String actionTarget = null;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAlert(String alert) {
            this.alert = alert;
            return this;
        }

        /**
         * Merges into the builder's map, overwriting any key already present, e.g. adding {a=1}
         * then {a=2} leaves a=2; passing null throws NullPointerException from HashMap.putAll.
         */
        public Builder putAllExtras(Map<String, String> extras) {
            this.extras.putAll(extras);
            return this;
        }
        public Builder putAllActionParameters(Map<String, String> actionParameters) {
            this.actionParameters.putAll(actionParameters);
            return this;
        }

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }
        public Builder setActionTarget(String actionTarget) {
            this.actionTarget = actionTarget;
            return this;
        }

        public PushNotification build() {
            return new PushNotification(title, alert, new HashMap<>(extras), new HashMap<>(actionParameters),
                    actionType, actionTarget);
        }

    }
}
