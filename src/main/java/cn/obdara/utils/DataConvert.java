package cn.obdara.utils;

import cn.obdara.entity.v8.V8Api;

public class DataConvert {
    /**
     * Builds a table row: checked flag (1 means checked), key, value, type, "true" or "false" for
     * required, description, and an empty last column.
     */
    public static Object[] convertParam(V8Api.ParameterDetail parameter) {
        return new Object[]{
                parameter.getIsChecked() == 1,
                parameter.getKey(),
                parameter.getValue(),
                parameter.getFieldType(),
                Boolean.toString(parameter.getNotNull() == 1),
                parameter.getDescription(),
                null
        };
    }

    /**
     * Row of checked flag, key and value; a flag of 1 means checked, any other number unchecked.
     */
    public static Object[] convertHeader(V8Api.ParameterDetail parameterDetail){
        return new Object[]{parameterDetail.getIsChecked() == 1, parameterDetail.getKey(), parameterDetail.getValue()};
    }
}
