// Stand-in of the IntelliJ Platform: LangDataKeys (MODULE declared here directly).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;

public class LangDataKeys extends CommonDataKeys {
    public static final DataKey<Module> MODULE = DataKey.create("module");
}
