// Stand-in of the IntelliJ Platform: com.intellij.psi.search.SearchScope.
package com.intellij.psi.search;

public abstract class SearchScope {
    public abstract String getDisplayName();
}
