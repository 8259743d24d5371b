/*
 * Holds a module name; because toString is declared here, Lombok generates none, and the tree
 * label is just the name.
 */
package cn.obdara.common.component.tree.beans;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ModuleTree {
    private String moduleName;

    /**
     * The tree label.
     */
    @Override
    public String toString() {
        return moduleName;
    }
}
