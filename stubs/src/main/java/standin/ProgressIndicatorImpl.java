// Stand-in of the IntelliJ Platform: the progress indicator of a background task; its text is
// shown in the start's status line when a window is open.
package standin;

import com.intellij.openapi.progress.ProgressIndicator;

public class ProgressIndicatorImpl implements ProgressIndicator {
    private final String title;
    private volatile boolean finished;

    public ProgressIndicatorImpl(String title) {
        this.title = title;
        Ide.showStatus(title);
    }

    @Override
    public void setText(String text) {
        if (!finished) {
            Ide.showStatus(title + ": " + text);
        }
    }

    /** the status line shows the text only, no fraction */
    @Override
    public void setIndeterminate(boolean indeterminate) {
    }

    /** the stand-in shows no cancel button, so nothing cancels a task */
    @Override
    public boolean isCanceled() {
        return false;
    }

    public void finish() {
        finished = true;
        Ide.showStatus(" ");
    }
}
