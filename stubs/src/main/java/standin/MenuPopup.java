// Stand-in of the IntelliJ Platform: an action group popup shown as a JPopupMenu.
package standin;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.popup.ListPopup;

import java.awt.Component;

import javax.swing.JPopupMenu;

public class MenuPopup implements ListPopup {
    private final JPopupMenu menu = new JPopupMenu();

    public MenuPopup(ActionGroup group, DataContext context) {
        ActionSupport.fillMenu(menu, group, context, "popup");
    }

    @Override
    public void showUnderneathOf(Component component) {
        menu.show(component, 0, component.getHeight());
    }
}
