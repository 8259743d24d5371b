// Stand-in of the IntelliJ Platform: com.intellij.lang.java.JavaLanguage.
package com.intellij.lang.java;

import com.intellij.lang.Language;

public final class JavaLanguage extends Language {
    public static final JavaLanguage INSTANCE = new JavaLanguage();

    private JavaLanguage() {
    }
}
