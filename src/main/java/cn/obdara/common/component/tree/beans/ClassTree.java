package cn.obdara.common.component.tree.beans;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A controller class in the API tree: its name and, if any, its summary.
 */
@Data
@AllArgsConstructor
public class ClassTree {
    /**
     * Taken from PsiClass.getName, which is null for an anonymous class.
     */
    private String name;
    private String classSummary;
}
