// Stand-in of the IntelliJ Platform: ContentManager (implemented by standin.ToolWindowImpl).
package com.intellij.ui.content;

public interface ContentManager {
    void addContent(Content content);

    Content[] getContents();

    void setSelectedContent(Content content);

    boolean removeAllContents(boolean dispose);

    ContentFactory getFactory();
}
