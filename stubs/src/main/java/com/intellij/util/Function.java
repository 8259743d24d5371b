// Stand-in of the IntelliJ Platform: com.intellij.util.Function.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
    Result fun(Param param);
}
