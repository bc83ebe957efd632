/*
 * Common parent whose subclasses each serialize themselves through toJson into a fastjson
 * JSONObject.
 */
package io.growing.marketing.api.model;

import com.alibaba.fastjson.JSONObject;

public abstract class Message {
    public abstract JSONObject toJson();
}
