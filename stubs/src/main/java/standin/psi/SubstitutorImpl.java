// Stand-in of the IntelliJ Platform's PSI: a substitution of type parameters (what PsiSubstitutor does).
package standin.psi;

import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiEllipsisType;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiWildcardType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class SubstitutorImpl {
    static final SubstitutorImpl EMPTY = new SubstitutorImpl(Map.of());

    private final Map<PsiTypeParameter, PsiType> map;

    private SubstitutorImpl(Map<PsiTypeParameter, PsiType> map) {
        this.map = map;
    }

    PsiType substitute(PsiType type) {
        // Only this package's own class types are substituted, so a PsiClassType from any other
        // implementation is returned unchanged, even when it names a mapped type parameter or has
        // type arguments, whereas the IntelliJ Platform's PsiSubstitutor substitutes inside any
        // class type.
        if (type instanceof ClassTypeImpl classType) {
            PsiClass resolved = classType.resolve();
            if (resolved instanceof PsiTypeParameter parameter && map.containsKey(parameter)) {
                PsiType value = map.get(parameter);
                return value != null ? value : erasure(type);
            }
            PsiType[] parameters = classType.getParameters();
            if (parameters.length == 0) {
                return type;
            }
            return classType.withParameters(Arrays.stream(parameters).map(this::substitute).toArray(PsiType[]::new));
        }
        if (type instanceof PsiEllipsisType ellipsis) {
            return new PsiEllipsisType(substitute(ellipsis.getComponentType()));
        }
        if (type instanceof PsiArrayType array) {
            return new PsiArrayType(substitute(array.getComponentType()));
        }
        if (type instanceof PsiWildcardType wildcard && wildcard.getBound() != null) {
            return new WildcardTypeImpl(wildcard.isExtends(), substitute(wildcard.getBound()));
        }
        return type;
    }

    SubstitutorImpl put(PsiTypeParameter classParameter, PsiType mapping) {
        Map<PsiTypeParameter, PsiType> copy = new LinkedHashMap<>(map);
        copy.put(classParameter, mapping);
        return new SubstitutorImpl(copy);
    }

    Map<PsiTypeParameter, PsiType> getSubstitutionMap() {
        return Collections.unmodifiableMap(map);
    }

    /** The type without type arguments, type parameters replaced by their first bound (or Object). */
    static PsiType erasure(PsiType type) {
        if (type instanceof ClassTypeImpl classType) {
            if (classType.resolve() instanceof PsiTypeParameter parameter) {
                PsiClassType[] bounds = parameter.getExtendsListTypes();
                if (bounds.length > 0) {
                    return erasure(bounds[0]);
                }
                PsiClass object = classType.model().findClass("java.lang.Object");
                return new ClassTypeImpl(classType.model(), object, "java.lang.Object", PsiType.EMPTY_ARRAY);
            }
            return classType.rawType();
        }
        if (type instanceof PsiEllipsisType ellipsis) {
            return new PsiEllipsisType(erasure(ellipsis.getComponentType()));
        }
        if (type instanceof PsiArrayType array) {
            return new PsiArrayType(erasure(array.getComponentType()));
        }
        return type;
    }
}
