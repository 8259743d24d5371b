/*
 * Renders each HTTP method in a list as its text plus the icon mapped to it.
 */
package cn.obdara.window.component.table.renderer;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.utils.IconUtil;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * HTTP method with its icon, for the method combo box.
 */
public class IconListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A value of another type makes the cast throw; the super call has already set the text
        // and selection colors.
        setIcon(IconUtil.METHOD.get((HttpMethod) value));
        return this;
    }
}
