package cn.obdara.utils;

import com.intellij.openapi.module.Module;
import com.intellij.psi.search.GlobalSearchScope;

public class SystemUtil {

    private SystemUtil() {
    }

    /**
     * The module's own files, plus its libraries when withLibrary is true.
     */
    public static GlobalSearchScope getModuleScope(Module module, Boolean withLibrary) {
        // TRUE.equals treats a null withLibrary as false, so null gives the module-only scope.
        if (Boolean.TRUE.equals(withLibrary)) {
            return module.getModuleWithLibrariesScope();
        }
        return module.getModuleScope();
    }
}
