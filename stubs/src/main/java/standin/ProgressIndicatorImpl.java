// Stand-in of the IntelliJ Platform: the progress indicator of a background task; its text is
// shown in the start's status line when a window is open.
package standin;

import com.intellij.openapi.progress.ProgressIndicator;

public class ProgressIndicatorImpl implements ProgressIndicator {
    private final String title;
    private volatile boolean indeterminate = true;
    private volatile boolean canceled;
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

    @Override
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    public void finish() {
        finished = true;
        Ide.showStatus(" ");
    }
}
