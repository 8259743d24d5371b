package cn.obdara.entity;

import lombok.Data;

/**
 * Parameter metadata read from Swagger annotations; value is the example.
 */
@Data
public class ParameterDTO {
    private String key;
    private String value;
    private String description;
    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean required;
}
