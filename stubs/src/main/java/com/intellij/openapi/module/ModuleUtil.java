// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.ModuleUtil.
package com.intellij.openapi.module;

public class ModuleUtil extends ModuleUtilCore {
}
