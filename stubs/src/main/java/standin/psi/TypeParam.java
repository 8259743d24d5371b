// Stand-in of the IntelliJ Platform's PSI: a type parameter (PsiTypeParameter) of a source class or
// method, or of a JDK class.
package standin.psi;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.type.TypeParameter;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterListOwner;

import java.lang.reflect.TypeVariable;
import java.util.Arrays;

final class TypeParam extends ClassBase implements PsiTypeParameter {
    private final PsiTypeParameterListOwner owner;
    private final String name;
    private final TypeVariable<?> variable;
    private PsiClassType[] bounds;

    TypeParam(JavaProjectModel model, JpFile file, PsiTypeParameterListOwner owner, TypeParameter node) {
        super(model, file, owner, node);
        this.owner = owner;
        this.name = node.getNameAsString();
        this.variable = null;
    }

    TypeParam(JavaProjectModel model, LibClass owner, TypeVariable<?> variable) {
        super(model, null, owner, null);
        this.owner = owner;
        this.name = variable.getName();
        this.variable = variable;
    }

    /** The type parameters of a source class or method. */
    static PsiTypeParameter[] of(JavaProjectModel model, JpFile file, PsiTypeParameterListOwner owner, NodeList<TypeParameter> list) {
        return list.stream().map(p -> new TypeParam(model, file, owner, p)).toArray(PsiTypeParameter[]::new);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized PsiClassType[] getExtendsListTypes() {
        if (bounds == null) {
            PsiType[] found = variable != null
                    ? Arrays.stream(variable.getBounds()).filter(b -> b != Object.class).map(b -> ((LibClass) owner).typeOf(b)).toArray(PsiType[]::new)
                    : ((TypeParameter) node).getTypeBound().stream().map(b -> file.typeOf(b, owner)).toArray(PsiType[]::new);
            bounds = Arrays.stream(found).filter(t -> t instanceof PsiClassType).toArray(PsiClassType[]::new);
        }
        return bounds.clone();
    }

    @Override
    PsiClassType[] getImplementsListTypes() {
        return PsiClassType.EMPTY_ARRAY;
    }

    @Override
    public String getQualifiedName() {
        return null;
    }

    @Override
    public boolean isInterface() {
        return false;
    }

    @Override
    public boolean isEnum() {
        return false;
    }

    public PsiClass getSuperClass() {
        PsiClassType[] types = getExtendsListTypes();
        PsiClass first = types.length == 0 ? null : types[0].resolve();
        return first != null && !first.isInterface() ? first : model.findClass("java.lang.Object");
    }

    public PsiClass[] getInterfaces() {
        return Arrays.stream(getExtendsListTypes()).map(PsiClassType::resolve)
                .filter(c -> c != null && c.isInterface()).toArray(PsiClass[]::new);
    }

    @Override
    public PsiClass[] getSupers() {
        PsiClass[] resolved = Arrays.stream(getExtendsListTypes()).map(PsiClassType::resolve).filter(c -> c != null).toArray(PsiClass[]::new);
        PsiClass object = model.findClass("java.lang.Object");
        return resolved.length > 0 || object == null ? resolved : new PsiClass[]{object};
    }

    @Override
    public PsiField[] getFields() {
        return PsiField.EMPTY_ARRAY;
    }

    @Override
    public PsiMethod[] getMethods() {
        return PsiMethod.EMPTY_ARRAY;
    }

    @Override
    public PsiClass getContainingClass() {
        return null;
    }
}
