package com.syrorix.net.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a multipart upload (see RetrofitClient.upload), in the order they were put.
 */
public class Parameter {
    private final Map<String, String> params;

    private Parameter(Map<String, String> params) {
        this.params = params;
    }

    /**
     * A copy of the fields, key to text value.
     */
    public Map<String, String> toMap() {
        return new LinkedHashMap<>(params);
    }

    public static class Builder {
        private final Map<String, String> params = new LinkedHashMap<>();

        /**
         * A null value leaves the field out; any other value is sent as its text.
         */
        public Builder put(String key, Object value) {
            if (key != null && value != null) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        public Builder pageIndex(int pageIndex) {
            return put("pageIndex", pageIndex);
        }

        public Builder pageSize(int pageSize) {
            return put("pageSize", pageSize);
        }

        public Parameter build() {
            return new Parameter(new LinkedHashMap<>(params));
        }
    }
}
