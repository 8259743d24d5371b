// Stand-in of the IntelliJ Platform: com.intellij.codeInsight.AnnotationUtil.
package com.intellij.codeInsight;

import com.intellij.psi.PsiAnnotation;
import standin.psi.ConstantEvaluator;

public class AnnotationUtil {
    public static String getStringAttributeValue(PsiAnnotation anno, String attributeName) {
        Object value = ConstantEvaluator.compute(anno.findAttributeValue(attributeName));
        return value instanceof String s ? s : null;
    }

    public static Boolean getBooleanAttributeValue(PsiAnnotation anno, String attributeName) {
        Object value = ConstantEvaluator.compute(anno.findAttributeValue(attributeName));
        return value instanceof Boolean b ? b : null;
    }
}
