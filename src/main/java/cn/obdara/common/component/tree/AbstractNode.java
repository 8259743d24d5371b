package cn.obdara.common.component.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;

/**
 * Tree node holding its source object as the user object.
 */
public abstract class AbstractNode<T> extends DefaultMutableTreeNode {

    public AbstractNode(@NotNull T source) {
        super(source);
    }

    /**
     * Unchecked cast; it holds as long as the user object is set only through the constructor or
     * setSource.
     */
    @SuppressWarnings("unchecked")
    public T getSource() {
        return (T) getUserObject();
    }

    public void setSource(T source) {
        setUserObject(source);
    }
}
