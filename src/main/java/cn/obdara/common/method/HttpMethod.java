/*
 * Lists HTTP methods plus REQUEST, and pairs the fully qualified names of Spring MVC mapping
 * annotations with these constants.
 */
package cn.obdara.common.method;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * http 枚举方法
 *
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS, TRACE, CONNECT, REQUEST;

    /**
     * Holds every member except REQUEST, in declaration order, and is built once when the enum
     * loads.
     */
    public static final HttpMethod[] VALUES = Arrays.stream(values())
            .filter(value -> !value.equals(REQUEST))
            .toArray(HttpMethod[]::new);


    /**
     * Upper-cases the input first, so "get" and "Get" both give GET. An unknown name makes valueOf
     * throw IllegalArgumentException, and null input throws NullPointerException.
     */
    public static HttpMethod of(String method) {
        return HttpMethod.valueOf(method.toUpperCase());
    }
    /**
     * Builds a new map on each call, and LinkedHashMap keeps insertion order, so GetMapping comes
     * first and RequestMapping last. HEAD, OPTIONS, TRACE and CONNECT have no entry.
     */
    public static Map<String, HttpMethod> getMap(){
        Map<String, HttpMethod> map = new LinkedHashMap<>();
        map.put("org.springframework.web.bind.annotation.GetMapping",GET);
        map.put("org.springframework.web.bind.annotation.PostMapping",POST);
        map.put("org.springframework.web.bind.annotation.PutMapping",PUT);
        map.put("org.springframework.web.bind.annotation.DeleteMapping",DELETE);
        map.put("org.springframework.web.bind.annotation.PatchMapping",PATCH);
        map.put("org.springframework.web.bind.annotation.RequestMapping",REQUEST);
        return map;
    }

    /**
     * Uses the same filter as VALUES but returns a fresh array on each call.
     */
    public static @NotNull HttpMethod[] getValues() {
        return Arrays.stream(values())
                .filter(value -> !value.equals(REQUEST))
                .toArray(HttpMethod[]::new);
    }
}
