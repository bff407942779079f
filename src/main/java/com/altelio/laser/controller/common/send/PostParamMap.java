package com.altelio.laser.controller.common.send;

import java.util.HashMap;

/**
 * The params of one backend api call, kept with the api code that they are sent to.
 */
public class PostParamMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;
    private String apiCode;

    /**
     * Same as put, so a repeated key keeps only its last value.
     */
    public PostParamMap(String apiCode) {
        this.apiCode = apiCode;
    }

    public String getApiCode() {
        return apiCode;
    }

    public void putParam(K key, V value) {
        put(key, value);
    }
}
