// Stand-in of the IntelliJ Platform: IPopupChooserBuilder (implemented by standin.ChooserPopup).
package com.intellij.openapi.ui.popup;

import com.intellij.util.Consumer;

import java.util.function.Function;

import javax.swing.ListCellRenderer;

public interface IPopupChooserBuilder<T> {
    IPopupChooserBuilder<T> setTitle(String title);

    IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);

    IPopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer);

    IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback);

    JBPopup createPopup();
}
