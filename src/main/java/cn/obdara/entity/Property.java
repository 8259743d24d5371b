package cn.obdara.entity;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A parsed type tree; type is one of the DataTypes words and decides the isXxxType checks.
 */
@Data
public class Property {
    /**
     * A null type matches none of the checks below.
     */
    private String type;
    private String fullClassName;
    private String className;
    private String classDescription;
    private String description;
    private Integer minLength;
    private Integer maxLength;
    /**
     * Number, so integer and decimal bounds both fit.
     */
    private Number minimum;
    private Number maximum;
    /**
     * Ordered (LinkedHashMap); a map type holds its value type under "KEY".
     */
    private Map<String, Property> properties;
    private Property items;
    private Boolean uniqueItems;
    private Object defaultValue;
    private Boolean required;
    private List<Value> values;

    /**
     * Each check calls equals on the constant, so a null type gives false and never throws.
     */
    public boolean isObjectType() {
        return DataTypes.OBJECT.equals(type);
    }

    public boolean isEnumType() {
        return DataTypes.ENUM.equals(type);
    }

    public boolean isMapType() {
        return DataTypes.MAP.equals(type);
    }

    public boolean isArrayType() {
        return DataTypes.ARRAY.equals(type);
    }
}
