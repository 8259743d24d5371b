// Stand-in of the IntelliJ Platform: com.intellij.lang.Language.
package com.intellij.lang;

public abstract class Language {
    private final String id;

    protected Language(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Language: " + id;
    }
}
