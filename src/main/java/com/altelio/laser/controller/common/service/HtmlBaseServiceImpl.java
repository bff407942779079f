/*
 * Sends one backend API call as a URL-encoded POST form to backendUrl and reads the JSON array it
 * answers into a list of the requested class. The PostParamMap supplies the api code, which is
 * sent first as field api, and the other form fields. setBackendUrl must run before senReList. Any
 * failure is logged with the api code and yields null.
 */
package com.altelio.laser.controller.common.service;

import com.altelio.laser.controller.common.send.PostParamMap;
import com.google.gson.reflect.TypeToken;
import com.yqbsoft.laser.service.suppercore.supper.ObjectService;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class HtmlBaseServiceImpl extends ObjectService implements HtmlIBaseService {

    private static final String sys_code = "HtmlBaseServiceImpl";
    private String backendUrl;

    public String getBackendUrl() {
        return backendUrl;
    }

    public void setBackendUrl(String backendUrl) {
        this.backendUrl = backendUrl;
    }

    /**
     * Posts the api code (field "api") and the params as a form to the backend URL, and parses
     * the JSON array it answers. It returns null when the call fails.
     */
    public List<?> senReList(PostParamMap<String, Object> paramMap, Class<?> clazz) {
        try {
            // Example: api code menu.query with {menuParentCode=R} gives
            // api=menu.query&menuParentCode=R. Entries follow HashMap order, and a null value is
            // sent as the text null.
            StringBuilder form = new StringBuilder("api=").append(URLEncoder.encode(paramMap.getApiCode(), "UTF-8"));
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                form.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(backendUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The \\A delimiter makes next() return the whole body as one token; an empty body
            // yields an empty string.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            // The parameterized List type makes Gson build elements of clazz instead of generic
            // maps.
            return JsonUtil.buildNormalBinder().fromJson(body, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (Exception e) {
            logger.error(sys_code + ".senReList", paramMap.getApiCode() + ":" + e.toString());
            return null;
        }
    }
}
