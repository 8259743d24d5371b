// Stand-in of the IntelliJ Platform: an editor over a Swing text area (caret, soft wraps).
package standin;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class EditorImpl implements EditorEx {
    private final JTextArea textArea;

    public EditorImpl(Project project, JTextArea textArea) {
        this.textArea = textArea;
    }

    @Override
    public JComponent getContentComponent() {
        return textArea;
    }

    @Override
    public CaretModel getCaretModel() {
        return new CaretModel() {
            @Override
            public int getOffset() {
                return textArea.getCaretPosition();
            }
        };
    }

    @Override
    public EditorSettings getSettings() {
        return new EditorSettings() {
            @Override
            public void setUseSoftWraps(boolean use) {
                textArea.setLineWrap(use);
                textArea.setWrapStyleWord(use);
            }
        };
    }
}
