// Stand-in of the IntelliJ Platform: ChooseByNameModel (the members ChooseByNamePopup calls).
package com.intellij.ide.util.gotoByName;

import javax.swing.ListCellRenderer;

public interface ChooseByNameModel {
    String getPromptText();

    String getNotInMessage();

    String getNotFoundMessage();

    String getCheckBoxName();

    boolean loadInitialCheckBoxState();

    void saveInitialCheckBoxState(boolean state);

    ListCellRenderer getListCellRenderer();

    String[] getNames(boolean checkBoxState);

    Object[] getElementsByName(String name, boolean checkBoxState, String pattern);

    String[] getSeparators();

    String getFullName(Object element);
}
