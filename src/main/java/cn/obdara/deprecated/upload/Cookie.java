/*
 * Holds cookie parameter details in a list that starts empty, with Lombok accessors and both
 * constructors.
 */
package cn.obdara.deprecated.upload;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Cookie {
    private List<ParameterDetail> parameter = new ArrayList<>();

}
