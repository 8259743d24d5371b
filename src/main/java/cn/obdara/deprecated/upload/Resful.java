/*
 * Holds a list of parameter details with no default value, so a no-argument instance has a null
 * list.
 */
package cn.obdara.deprecated.upload;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Resful implements Serializable {
    private List<ParameterDetail> parameter;

}
