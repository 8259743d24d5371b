/*
 * Holds a value string with an optional description, and getText joins the two into one display
 * label.
 */
package cn.obdara.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class Value {
    private String value;

    private String description;

    public Value(String value) {
        this.value = value;
    }

    public String getText() {
        // StringUtils.isEmpty is true for both null and "", so a missing description gives just
        // "1", while value "1" with description "one" gives "1: one".
        if (StringUtils.isEmpty(description)) {
            return value;
        }
        return value + ": " + description;
    }
}
