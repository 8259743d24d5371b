package cn.obdara.entity.enums;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where a controller method parameter goes in the request.
 */
public enum ParameterIn {
    QUERY, PATH, HEADER, COOKIE, BODY, FORM;

    /**
     * Maps Spring parameter annotation names to their place; a new map on each call, so callers
     * may change it.
     */
    public static Map<String, ParameterIn> getMap() {
        // LinkedHashMap keeps insertion order, so iteration visits the annotations in the order
        // below.
        Map<String, ParameterIn> map = new LinkedHashMap<>();
        // Keys are fully qualified annotation names; a short name such as "RequestParam" never
        // matches.
        map.put("org.springframework.web.bind.annotation.RequestParam", QUERY);
        map.put("org.springframework.web.bind.annotation.PathVariable", PATH);
        map.put("org.springframework.web.bind.annotation.RequestHeader", HEADER);
        map.put("org.springframework.web.bind.annotation.CookieValue", COOKIE);
        map.put("org.springframework.web.bind.annotation.RequestBody", BODY);
        map.put("org.springframework.web.bind.annotation.RequestPart", FORM);
        return map;
    }
}
