// Stand-in of the IntelliJ Platform: com.intellij.openapi.util.TextRange.
package com.intellij.openapi.util;

public class TextRange {
    private final int startOffset;
    private final int endOffset;

    /**
     * There is no start-before-end check here, unlike the platform's constructor.
     */
    public TextRange(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public final int getStartOffset() {
        return startOffset;
    }

    public final int getEndOffset() {
        return endOffset;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextRange r && r.startOffset == startOffset && r.endOffset == endOffset;
    }
}
