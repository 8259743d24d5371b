/*
 * Finds annotations on PSI methods and classes by qualified name, returning the first match or
 * null. Every lookup goes through findAnnotation, which scans the owner's annotations in order;
 * the hierarchy search tries the class itself, then each super, depth first.
 */
package cn.obdara.utils;

import cn.obdara.utils.psi.PsiAnnotationUtils;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RestUtil {

    private RestUtil() {
    }

    /**
     * The first annotation of the method whose qualified name is in the set, or null.
     */
    public static PsiAnnotation getMethodAnnotation(PsiMethod psiMethod, Set<String> annotationSet) {
        return findAnnotation(psiMethod, annotationSet);
    }

    /**
     * The first class-level annotation whose qualified name is in the set, or null.
     */
    public static PsiAnnotation getClassAnnotation(PsiClass psiClass, Set<String> annotationSet) {
        return findAnnotation(psiClass, annotationSet);
    }

    /**
     * Looks on the class first, then on its superclasses and interfaces.
     */
    public static PsiAnnotation getClassAndSuppersAnnotation(PsiClass psiClass, String... annotations) {
        // The varargs become a set, and each call starts a fresh visited set.
        return findInHierarchy(psiClass, new HashSet<>(Arrays.asList(annotations)), new HashSet<>());
    }

    private static PsiAnnotation findInHierarchy(PsiClass psiClass, Set<String> annotationSet, Set<PsiClass> visited) {
        // Object ends the walk, and the visited set keeps a class from being searched twice, e.g.
        // an interface reached both directly and through the superclass, which also stops a cyclic
        // hierarchy from recursing forever.
        if ("java.lang.Object".equals(psiClass.getQualifiedName()) || !visited.add(psiClass)) {
            return null;
        }
        PsiAnnotation annotation = findAnnotation(psiClass, annotationSet);
        if (annotation != null) {
            return annotation;
        }
        // getSupers yields the superclass and the interfaces; a match found deeper in an earlier
        // super wins over a later super.
        for (PsiClass superClass : psiClass.getSupers()) {
            annotation = findInHierarchy(superClass, annotationSet, visited);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    private static PsiAnnotation findAnnotation(PsiModifierListOwner owner, Set<String> annotationSet) {
        // An annotation whose qualified name is null matches only if the set holds null.
        List<PsiAnnotation> annotations = PsiAnnotationUtils.getAnnotations(owner);
        return annotations.stream()
                .filter(annotation -> annotationSet.contains(annotation.getQualifiedName()))
                .findFirst().orElse(null);
    }
}
