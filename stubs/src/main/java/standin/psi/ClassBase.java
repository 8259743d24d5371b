// Stand-in of the IntelliJ Platform's PSI: what every PsiClass of the stand-in (source, JDK, type
// parameter) computes alike from its supertypes and members.
package standin.psi;

import com.github.javaparser.ast.Node;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class ClassBase extends MemberBase implements PsiClass {
    PsiTypeParameter[] typeParameters = PsiTypeParameter.EMPTY_ARRAY;

    ClassBase(JavaProjectModel model, JpFile file, PsiElement parent, Node node) {
        super(model, file, parent, node);
    }

    abstract PsiClassType[] getImplementsListTypes();

    PsiClass[] getInnerClasses() {
        return PsiClass.EMPTY_ARRAY;
    }

    @Override
    public PsiTypeParameter[] getTypeParameters() {
        return typeParameters.clone();
    }

    public PsiClass getSuperClass() {
        if ("java.lang.Object".equals(getQualifiedName())) {
            return null;
        }
        if (!isInterface()) {
            PsiClassType[] extendsTypes = getExtendsListTypes();
            PsiClass resolved = extendsTypes.length == 0 ? null : extendsTypes[0].resolve();
            if (resolved != null) {
                return resolved;
            }
            if (isEnum()) {
                return model.findClass("java.lang.Enum");
            }
        }
        return model.findClass("java.lang.Object");
    }

    public PsiClass[] getInterfaces() {
        List<PsiClass> result = new ArrayList<>();
        for (PsiClassType type : isInterface() ? getExtendsListTypes() : getImplementsListTypes()) {
            PsiClass resolved = type.resolve();
            if (resolved != null) {
                result.add(resolved);
            }
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getSupers() {
        List<PsiClass> result = new ArrayList<>();
        PsiClass[] interfaces = getInterfaces();
        if (isInterface()) {
            result.addAll(List.of(interfaces));
            if (result.isEmpty() && getSuperClass() != null) {
                result.add(getSuperClass());
            }
        } else {
            if (getSuperClass() != null) {
                result.add(getSuperClass());
            }
            result.addAll(List.of(interfaces));
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    public PsiClassType[] getSuperTypes() {
        List<PsiClassType> result = new ArrayList<>(List.of(getExtendsListTypes()));
        if (result.isEmpty() && !"java.lang.Object".equals(getQualifiedName())) {
            PsiClass superClass = getSuperClass();
            if (superClass != null) {
                result.add(((ClassTypeImpl) ClassTypeImpl.of(superClass)).rawType());
            }
        }
        result.addAll(List.of(getImplementsListTypes()));
        return result.toArray(PsiClassType.EMPTY_ARRAY);
    }

    /** This class and all its supertypes, this class first. */
    Set<PsiClass> hierarchy() {
        Set<PsiClass> result = new LinkedHashSet<>();
        collect(this, result);
        return result;
    }

    private static void collect(PsiClass c, Set<PsiClass> result) {
        if (c != null && result.add(c)) {
            for (PsiClass sup : c.getSupers()) {
                collect(sup, result);
            }
        }
    }

    public PsiField findFieldByName(String name, boolean checkBases) {
        for (PsiClass c : checkBases ? hierarchy() : Set.<PsiClass>of(this)) {
            for (PsiField field : c.getFields()) {
                if (name.equals(field.getName())) {
                    return field;
                }
            }
        }
        return null;
    }

    public PsiMethod[] findMethodsByName(String name, boolean checkBases) {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiClass c : checkBases ? hierarchy() : Set.<PsiClass>of(this)) {
            for (PsiMethod method : c.getMethods()) {
                if (name.equals(method.getName())) {
                    result.add(method);
                }
            }
        }
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    public PsiClass findInnerClassByName(String name, boolean checkBases) {
        for (PsiClass c : checkBases ? hierarchy() : Set.<PsiClass>of(this)) {
            for (PsiClass inner : ((ClassBase) c).getInnerClasses()) {
                if (name.equals(inner.getName())) {
                    return inner;
                }
            }
        }
        return null;
    }

    static List<String> erasedParameters(PsiMethod method, SubstitutorImpl substitutor) {
        List<String> result = new ArrayList<>();
        for (var parameter : method.getParameterList().getParameters()) {
            result.add(SubstitutorImpl.erasure(substitutor.substitute(parameter.getType())).getCanonicalText());
        }
        return result;
    }

    /** The substitutor of superClass's type parameters as seen from derived, or null if not a super. */
    static SubstitutorImpl superSubstitutor(PsiClass superClass, PsiClass derived) {
        return superSubstitutor(superClass, derived, SubstitutorImpl.EMPTY, new LinkedHashSet<>());
    }

    private static SubstitutorImpl superSubstitutor(PsiClass superClass, PsiClass derived, SubstitutorImpl derivedSubstitutor, Set<PsiClass> visited) {
        if (derived == superClass) {
            return derivedSubstitutor;
        }
        if (!visited.add(derived)) {
            return null;
        }
        for (PsiClassType superType : ((ClassBase) derived).getSuperTypes()) {
            PsiClass element = superType.resolve();
            if (element == null) {
                continue;
            }
            SubstitutorImpl composed = SubstitutorImpl.EMPTY;
            for (Map.Entry<PsiTypeParameter, PsiType> entry : ((ClassTypeImpl) superType).substitutor().getSubstitutionMap().entrySet()) {
                PsiType value = entry.getValue();
                composed = composed.put(entry.getKey(), value == null ? null : derivedSubstitutor.substitute(value));
            }
            SubstitutorImpl found = superSubstitutor(superClass, element, composed, visited);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
