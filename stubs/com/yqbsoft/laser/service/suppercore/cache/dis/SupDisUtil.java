/*
 * Stand-in for the outside framework's distributed-cache client, which no registry serves. It
 * hands each call on to a real Redis server through Jedis; the system properties redis.host and
 * redis.port name the server (localhost and 6379 when unset).
 */
package com.yqbsoft.laser.service.suppercore.cache.dis;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import redis.clients.jedis.JedisPooled;

public class SupDisUtil {

    private static final JedisPooled jedis = new JedisPooled(System.getProperty("redis.host", "localhost"),
            Integer.parseInt(System.getProperty("redis.port", "6379")));
    private static final Gson gson = new Gson();

    /** The value of a field of the hash at key, or null. */
    public static String getMap(String key, String field) {
        return jedis.hget(key, field);
    }

    /** The JSON in a field of the hash at key, parsed as clazz, or null. */
    public static Object getMapJson(String key, String field, Class<?> clazz) {
        String json = getMap(key, field);
        return null == json ? null : gson.fromJson(json, clazz);
    }

    /** The JSON array in the string at key, parsed as a list of clazz, or null. */
    public static <T> List<T> getListJson(String key, Class<T> clazz) {
        String json = jedis.get(key);
        return null == json ? null : gson.<List<T>>fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static void setMap(String key, String field, String value) {
        jedis.hset(key, field, value);
    }
}
