package cn.obdara.entity.constants;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.enums.ParameterIn;

import java.util.ArrayList;
import java.util.List;

public interface SpringConstants {

    /**
     * Spring annotations a user annotation can be mapped to: the controllers, the request mappings
     * and the parameter annotations.
     */
    static String[] getDataTypes() {
        // List.of is immutable, so it is copied before the mapping and parameter annotation names
        // are added.
        List<String> list = new ArrayList<>(List.of(
                "org.springframework.web.bind.annotation.RestController",
                "org.springframework.stereotype.Controller"));
        list.addAll(HttpMethod.getMap().keySet());
        list.addAll(ParameterIn.getMap().keySet());
        return list.toArray(new String[0]);
    }
}
