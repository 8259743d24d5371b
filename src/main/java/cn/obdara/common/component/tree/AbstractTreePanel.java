/*
 * Base panel for a tool window tab: a SimpleTree in a scroll pane, drawn by NodeRenderer. Left
 * clicks on a BaseNode go to the subclass's choose listener on a single click, or to its
 * double-click listener. Popup-trigger presses or releases first select the node and then show the
 * subclass's menu. renderAll swaps in a new model and stores the method-to-service-node map for
 * subclasses, for example for navigationToTree. The owner sets chooseCallback, which subclasses
 * can hand the chosen T. Expanding and collapsing walk the visible rows.
 */
package cn.obdara.common.component.tree;

import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.common.component.tree.node.ServiceNode;

import com.intellij.ide.TreeExpander;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiMethod;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.SimpleTree;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree of a tool window tab: renders BaseNodes, reports clicks to the subclass and hands the
 * chosen item T to the request area.
 */
public abstract class AbstractTreePanel<T> extends JPanel implements TreeExpander {

    private final SimpleTree tree;

    protected final Project project;

    /**
     * Starts null and stays null until setChooseCallback is called, so users must check it.
     */
    protected Consumer<T> chooseCallback;

    /**
     * Service nodes of each method, from the last render; null for trees without methods.
     */
    protected Map<PsiMethod, List<ServiceNode>> serviceNodes;

    protected AbstractTreePanel(@NotNull SimpleTree tree, @NotNull Project project) {
        super(new BorderLayout());
        this.tree = tree;
        this.project = project;
        // An empty root until the first render, so getTreeRoot is never null.
        tree.setModel(new DefaultTreeModel(new RootNode("")));
        tree.setCellRenderer(new NodeRenderer());
        // Both press and release are handled, because which of them is the popup trigger depends
        // on the platform; showPopupMenu filters with isPopupTrigger.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopupMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopupMenu(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                BaseNode<?> node = getNode(e);
                if (node == null || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // A double click first arrives as an event with count 1, so the choose listener
                // runs before the double-click listener. Any count other than 2, such as the third
                // event of a triple click, goes to the choose listener.
                Consumer<BaseNode<?>> listener = e.getClickCount() == 2 ? getDoubleClickListener() : getChooseListener();
                if (listener != null) {
                    listener.accept(node);
                }
            }
        });
        add(new JBScrollPane(tree), BorderLayout.CENTER);
    }

    public void setChooseCallback(Consumer<T> chooseCallback) {
        this.chooseCallback = chooseCallback;
    }

    protected JTree getTree() {
        return tree;
    }

    public DefaultMutableTreeNode getTreeRoot() {
        return (DefaultMutableTreeNode) tree.getModel().getRoot();
    }

    /**
     * Shows the given root; the nodes stay the ones passed in, so callers can change them later.
     */
    public void renderAll(@NotNull RootNode root, @Nullable Map<PsiMethod, List<ServiceNode>> serviceNodes) {
        this.serviceNodes = serviceNodes;
        // A new model resets the tree's expansion state, so after a render every node is collapsed
        // again.
        tree.setModel(new DefaultTreeModel(root));
    }

    public abstract void navigationToTree(@NotNull PsiMethod psiMethod, String urlPath);

    @Nullable
    protected abstract JPopupMenu getPopupMenu(@NotNull MouseEvent event, @NotNull BaseNode<?> node);

    /**
     * Single click.
     */
    @Nullable
    protected abstract Consumer<BaseNode<?>> getChooseListener();

    /**
     * Double click.
     */
    @Nullable
    protected abstract Consumer<BaseNode<?>> getDoubleClickListener();

    private void showPopupMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        BaseNode<?> node = getNode(e);
        if (node == null) {
            return;
        }
        // Selecting the node before showing the menu makes menu actions that read the selection
        // act on the clicked node.
        tree.setSelectionPath(new TreePath(node.getPath()));
        JPopupMenu menu = getPopupMenu(e, node);
        if (menu != null) {
            menu.show(tree, e.getX(), e.getY());
        }
    }

    @Nullable
    private BaseNode<?> getNode(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // A click on empty space, or on a node that isn't a BaseNode, gives null, and both
        // handlers then ignore it.
        if (path == null || !(path.getLastPathComponent() instanceof BaseNode)) {
            return null;
        }
        return (BaseNode<?>) path.getLastPathComponent();
    }

    @Override
    public void expandAll() {
        // getRowCount grows as rows open, so the loop also reaches children shown by earlier
        // expansions and opens the whole tree.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    @Override
    public boolean canExpand() {
        return true;
    }

    @Override
    public void collapseAll() {
        // The root stays open.
        for (int row = tree.getRowCount() - 1; row > 0; row--) {
            // Going from the last row backward means each collapse only removes rows below the
            // current index, so the indexes still to visit stay valid.
            tree.collapseRow(row);
        }
    }

    @Override
    public boolean canCollapse() {
        return true;
    }

    /**
     * Draws a BaseNode with its icon, label and style.
     */
    public static class NodeRenderer extends ColoredTreeCellRenderer {
        @Override
        public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // Values of any other type get no icon and no text from this renderer.
            if (value instanceof BaseNode) {
                BaseNode<?> node = (BaseNode<?>) value;
                setIcon(node.getIcon(selected));
                append(node.getFragment(), node.getTextAttributes());
            }
        }
    }
}
