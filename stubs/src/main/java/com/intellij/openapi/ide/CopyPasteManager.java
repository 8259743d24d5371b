// Stand-in of the IntelliJ Platform: CopyPasteManager over the system clipboard (an in-process
// clipboard when there is no display).
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

public abstract class CopyPasteManager {
    private static final CopyPasteManager INSTANCE = new CopyPasteManager() {
    };
    private final Clipboard clipboard = GraphicsEnvironment.isHeadless() ? new Clipboard("stand-in")
            : Toolkit.getDefaultToolkit().getSystemClipboard();

    public static CopyPasteManager getInstance() {
        return INSTANCE;
    }

    public void setContents(Transferable content) {
        clipboard.setContents(content, null);
    }

    public Transferable getContents() {
        return clipboard.getContents(this);
    }
}
