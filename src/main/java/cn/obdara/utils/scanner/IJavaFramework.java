/*
 * Narrows the scanner contract to Java frameworks by binding its type parameter to PsiClass.
 */
package cn.obdara.utils.scanner;

import com.intellij.psi.PsiClass;

public interface IJavaFramework extends IFrameworkHelper<PsiClass>{
}
