/*
 * Panel holding a SimpleTree in a scroll pane, drawn with the tool window's NodeRenderer but with
 * no mouse listeners or popup menus. render shows a new model built on the given root.
 */
package cn.obdara.common.component.tree;

import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.SimpleTree;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Read-only tree of the dialogs.
 */
public class MyTree extends JPanel {

    private final SimpleTree tree = new SimpleTree();

    public MyTree() {
        super(new BorderLayout());
        tree.setCellRenderer(new AbstractTreePanel.NodeRenderer());
        add(new JBScrollPane(tree), BorderLayout.CENTER);
    }

    public JTree getTree() {
        return tree;
    }

    public void render(DefaultMutableTreeNode root) {
        tree.setModel(new DefaultTreeModel(root));
    }

    public void expandAll() {
        // getRowCount grows as rows open, so the loop opens every level, not just the first.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }
}
