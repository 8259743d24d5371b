// Stand-in of the IntelliJ Platform: SimpleTree (a JTree).
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class SimpleTree extends JTree {
    public SimpleTree() {
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }
}
