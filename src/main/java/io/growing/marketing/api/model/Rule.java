/*
 * Groups an action name, an Integer limit, a list of Target entries and three Long values
 * (startAt, endAt, triggerCd), and renders them to a JSONObject whose "targets" is a list of each
 * Target's own JSON. InAppMessage nests the result under "rule". Objects come either from the
 * Builder, which copies its target list, or from the public constructor, which keeps the list it
 * is given.
 */
package io.growing.marketing.api.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Rule {
    private final String action;
    private final Integer limit;
    private final List<Target> targets;
    private final Long startAt;
    private final Long endAt;
    private final Long triggerCd;

    public Rule(String action, Integer limit, List<Target> targets, Long startAt, Long endAt, Long triggerCd) {
        this.action = action;
        this.limit = limit;
        this.targets = targets;
        this.startAt = startAt;
        this.endAt = endAt;
        this.triggerCd = triggerCd;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put("limit", limit);
            // Targets are converted here rather than put raw, so each element becomes a JSONObject
            // with Target's key names.
            data.put("targets", targetsToJson());
            data.put("startAt", startAt);
            data.put("endAt", endAt);
            data.put("triggerCd", triggerCd);
        } catch (JSONException e) {
            throw new RuntimeException("Can't construct a message", e);
        }
        return data;
    }

    private List<JSONObject> targetsToJson() {
        List<JSONObject> targets = new ArrayList<>();
        // Iterates in list order; a null list, possible only through the public constructor, or a
        // null element throws NullPointerException.
        for (Target target : this.targets) {
            targets.add(target.toJson());
        }
        return targets;
    }

    public static class Builder {
        private String action;
        private Integer limit;
        /**
         * Starts empty, so a rule built without targets still serializes them as an empty list;
         * addAllTargets appends and keeps duplicates.
         */
        private List<Target> targets = new ArrayList<>();
        private Long startAt;
        private Long endAt;
        private Long triggerCd;

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setLimit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder addAllTargets(List<Target> targets) {
            this.targets.addAll(targets);
            return this;
        }

        public Builder setStartAt(Long startAt) {
            this.startAt = startAt;
            return this;
        }
        public Builder setEndAt(Long endAt) {
            this.endAt = endAt;
            return this;
        }
        public Builder setTriggerCd(Long triggerCd) {
            this.triggerCd = triggerCd;
            return this;
        }

        public Rule build() {
            return new Rule(action, limit, new ArrayList<>(targets), startAt, endAt, triggerCd);
        }
    }
}
