// Stand-in of the IntelliJ Platform: ChooseByNamePopupComponent (implemented by ChooseByNamePopup).
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.application.ModalityState;

public interface ChooseByNamePopupComponent {
    void invoke(Callback callback, ModalityState modalityState, boolean allowMultipleSelection);

    abstract class Callback {
        public abstract void elementChosen(Object element);
    }
}
