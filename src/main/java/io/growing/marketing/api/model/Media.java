/*
 * Packages an image's name and its already base64-encoded data into a JSONObject, turning the data
 * into a data URI whose image subtype comes from the name's extension.
 */
package io.growing.marketing.api.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.growing.marketing.api.util.IOUtils;

public class Media extends Message {
    private final String name;
    private final String file;

    public Media(String name, String file) {
        this.name = name;
        this.file = file;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            // The file string is concatenated as given, with no encoding done here; the text after
            // "image/" is whatever IOUtils.getFileExtension returns for name, so the name decides
            // the declared image type.
            data.put("file", "data:image/" + IOUtils.getFileExtension(name) + ";base64," + file);
            return data;
        } catch (JSONException e) {
            throw new RuntimeException("Can't construct a message", e);
        }
    }

    public static class Builder {
        private String name;
        private String file;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setBase64FileData(String file) {
            this.file = file;
            return this;
        }

        public Media build() {
            return new Media(name, file);
        }
    }
}
