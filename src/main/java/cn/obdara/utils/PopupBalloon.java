package cn.obdara.utils;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Short info balloon at the caret.
 */
public class PopupBalloon {

    private PopupBalloon() {
    }

    /**
     * Without an editor (actions from the project view) there is no place to show it.
     */
    public static void showPopupBalloon(String text, @Nullable Editor editor) {
        if (editor == null) {
            return;
        }
        JBPopupFactory factory = JBPopupFactory.getInstance();
        // Fades out after 3000 ms, i.e. 3 seconds.
        Balloon balloon = factory.createHtmlTextBalloonBuilder(text, MessageType.INFO, null)
                .setFadeoutTime(3000)
                .createBalloon();
        // Shown above the location the platform guesses from the editor.
        balloon.show(factory.guessBestPopupLocation(editor), Balloon.Position.above);
    }
}
