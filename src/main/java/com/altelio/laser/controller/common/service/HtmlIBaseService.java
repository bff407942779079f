package com.altelio.laser.controller.common.service;

import com.altelio.laser.controller.common.send.PostParamMap;

import java.util.List;

/**
 * The implementation returns null, not an empty list, when a call fails.
 */
public interface HtmlIBaseService {

    /**
     * Calls the backend api of the map and returns its answer as a list of clazz.
     */
    List<?> senReList(PostParamMap<String, Object> paramMap, Class<?> clazz);
}
