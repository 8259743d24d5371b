package cn.obdara.utils.parser;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;

/**
 * Source of descriptions and ignore flags for classes, methods and fields.
 */
public interface ParserService {

    /**
     * Callers treat a null and an empty summary alike and fall back to doc text.
     */
    String getClassSummary(PsiClass psiClass);

    boolean isClassIgnored(PsiClass psiClass);

    boolean isMethodIgnored(PsiMethod psiMethod);

    String getApiSummary(PsiMethod psiMethod);

    String getFieldDescription(PsiField psiField);

    boolean isFieldIgnore(PsiField psiField);
}
