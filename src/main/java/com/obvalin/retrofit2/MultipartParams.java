package com.obvalin.retrofit2;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Parts of a multipart request, handed to the ApiInterface methods through getMap().
 */
public class MultipartParams {

    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final String DEFAULT_FILE_TYPE = "image/jpeg";

    private final HashMap<String, RequestBody> map;

    private MultipartParams(Builder builder) {
        this.map = builder.map;
    }

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, RequestBody> map = new HashMap<>();

        /**
         * Sent as a text part; a null value leaves the part out.
         */
        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, RequestBody.create(TEXT, String.valueOf(value)));
            }
            return this;
        }

        /**
         * Sent as a file part named key. @PartMap writes the key into the part's
         * Content-Disposition as name="key", so the file name is appended to the key there. A file
         * that cannot be read fails the call when it is sent.
         */
        public Builder addFile(String key, File file) {
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : DEFAULT_FILE_TYPE);
                map.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(mediaType, file));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
