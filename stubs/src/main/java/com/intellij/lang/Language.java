// Stand-in of the IntelliJ Platform: com.intellij.lang.Language.
package com.intellij.lang;

public abstract class Language {
}
