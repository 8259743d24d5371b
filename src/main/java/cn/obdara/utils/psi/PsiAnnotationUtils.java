package cn.obdara.utils.psi;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiReferenceExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Reads annotations declared directly on an element and their attribute values as text.
 */
public class PsiAnnotationUtils {

    private PsiAnnotationUtils() {
    }

    /**
     * Only annotations written on the element's own modifier list, in declaration order; empty
     * when the element has no modifier list.
     */
    public static List<PsiAnnotation> getAnnotations(PsiModifierListOwner owner) {
        PsiModifierList modifierList = owner.getModifierList();
        if (modifierList == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(modifierList.getAnnotations());
    }

    /**
     * The annotation with this qualified name on the element itself, or null.
     */
    public static PsiAnnotation getAnnotation(PsiModifierListOwner owner, String qualifiedName) {
        // The first match wins, so for a repeated annotation only the first is returned;
        // getAnnotationList returns them all.
        return getAnnotations(owner).stream()
                .filter(annotation -> qualifiedName.equals(annotation.getQualifiedName()))
                .findFirst().orElse(null);
    }

    /**
     * Every annotation with this qualified name on the element (repeatable annotations).
     */
    public static List<PsiAnnotation> getAnnotationList(PsiModifierListOwner owner, String qualifiedName) {
        return getAnnotations(owner).stream()
                .filter(annotation -> qualifiedName.equals(annotation.getQualifiedName()))
                .collect(Collectors.toList());
    }

    /**
     * The text of the default attribute "value".
     */
    public static String getStringAttributeValueByAnnotation(PsiAnnotation annotation) {
        return getStringAttributeValueByAnnotation(annotation, "value");
    }

    /**
     * The text of an attribute: a constant, an enum constant's name, or the first element of an
     * array. Null when the attribute is absent.
     */
    public static String getStringAttributeValueByAnnotation(PsiAnnotation annotation, String attributeName) {
        List<String> values = getStringArrayAttribute(annotation, attributeName);
        // Empty covers both an absent attribute and one whose values were all dropped.
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * The texts of an attribute holding one value or an array of values; empty when absent.
     */
    public static List<String> getStringArrayAttribute(PsiAnnotation annotation, String attributeName) {
        // findAttributeValue also returns the default declared by the annotation type, so an
        // attribute left out can still give a value.
        PsiAnnotationMemberValue value = annotation.findAttributeValue(attributeName);
        List<String> result = new ArrayList<>();
        if (value instanceof PsiArrayInitializerMemberValue arrayValue) {
            for (PsiAnnotationMemberValue initializer : arrayValue.getInitializers()) {
                result.add(getText(initializer));
            }
        } else if (value != null) {
            result.add(getText(value));
        }
        // getText gives null for values that are neither constants nor references, such as a
        // nested annotation. Those are dropped here, so the list can be shorter than the array.
        result.removeIf(Objects::isNull);
        return result;
    }

    private static String getText(PsiAnnotationMemberValue value) {
        if (value instanceof PsiExpression) {
            // Constants are checked before references, so "/api" + "/v1" or a static final String
            // field gives its value, not its source text or name.
            Object constant = JavaPsiFacade.getInstance(value.getProject()).getConstantEvaluationHelper()
                    .computeConstantExpression(value);
            if (constant != null) {
                return constant.toString();
            }
        }
        // An enum constant is no compile-time constant, so it gives its name: RequestMethod.POST gives
        // "POST".
        if (value instanceof PsiReferenceExpression reference) {
            // This is the simple name only, without the enum's class.
            return reference.getReferenceName();
        }
        return null;
    }
}
