// Stand-in of the IntelliJ Platform's PSI: a class type (PsiClassType), resolved to a project or JDK
// class or a type parameter, or unresolved with the name that the imports give it.
package standin.psi;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class ClassTypeImpl extends PsiClassType {
    private final JavaProjectModel model;
    private final PsiClass resolved;
    private final String name;
    private final PsiType[] parameters;

    ClassTypeImpl(JavaProjectModel model, PsiClass resolved, String name, PsiType[] parameters) {
        this.model = model;
        this.resolved = resolved;
        this.name = name;
        this.parameters = parameters;
    }

    /** The type of a class with its own type parameters as arguments (as PsiElementFactory.createType does). */
    public static PsiClassType of(PsiClass psiClass) {
        JavaProjectModel model = ((JpElement) psiClass).model;
        PsiType[] arguments = Arrays.stream(psiClass.getTypeParameters())
                .map(p -> new ClassTypeImpl(model, p, p.getName(), PsiType.EMPTY_ARRAY)).toArray(PsiType[]::new);
        String name = psiClass instanceof PsiTypeParameter ? psiClass.getName() : psiClass.getQualifiedName();
        return new ClassTypeImpl(model, psiClass, name, arguments);
    }

    ClassTypeImpl withParameters(PsiType[] arguments) {
        return new ClassTypeImpl(model, resolved, name, arguments);
    }

    JavaProjectModel model() {
        return model;
    }

    @Override
    public PsiClass resolve() {
        return resolved;
    }

    @Override
    public PsiType[] getParameters() {
        return parameters.clone();
    }

    /** The type arguments given to the type parameters of the class (null for each when raw). */
    SubstitutorImpl substitutor() {
        SubstitutorImpl substitutor = SubstitutorImpl.EMPTY;
        if (resolved != null) {
            PsiTypeParameter[] typeParameters = resolved.getTypeParameters();
            for (int i = 0; i < typeParameters.length; i++) {
                if (parameters.length == 0) {
                    substitutor = substitutor.put(typeParameters[i], null);
                } else if (i < parameters.length) {
                    substitutor = substitutor.put(typeParameters[i], parameters[i]);
                }
            }
        }
        return substitutor;
    }

    ClassTypeImpl rawType() {
        return parameters.length == 0 ? this : new ClassTypeImpl(model, resolved, name, PsiType.EMPTY_ARRAY);
    }

    @Override
    public String getCanonicalText() {
        if (parameters.length == 0) {
            return name;
        }
        return name + Arrays.stream(parameters).map(PsiType::getCanonicalText).collect(Collectors.joining(",", "<", ">"));
    }
}
