// Stand-in of the IntelliJ Platform's PSI: a method or constructor of a source class.
package standin.psi;

import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.SimpleName;
import com.github.javaparser.ast.NodeList;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class JpMethod extends MemberBase implements PsiMethod {
    final JpClass containingClass;
    private final BodyDeclaration<?> declaration;
    private final PsiTypeParameter[] typeParameters;
    private final JpParameterList parameterList;

    JpMethod(JavaProjectModel model, JpFile file, JpClass containingClass, BodyDeclaration<?> declaration, SimpleName name,
             NodeList<Modifier> modifiers, boolean hasBody) {
        super(model, file, containingClass, declaration);
        this.containingClass = containingClass;
        this.declaration = declaration;
        // Only interface methods get implicit modifiers here. The platform also treats an enum's
        // constructor as private, but this list answers false for it.
        Set<String> implicit = new HashSet<>();
        if (containingClass.isInterface()) {
            boolean isPrivate = modifiers.stream().anyMatch(m -> m.getKeyword() == Modifier.Keyword.PRIVATE);
            if (!isPrivate) {
                implicit.add(PsiModifier.PUBLIC);
            }
            if (!hasBody) {
                implicit.add(PsiModifier.ABSTRACT);
            }
        }
        this.modifierList = new JpModifierList(model, file, this, declaration, modifiers, declaration.getAnnotations(), implicit);
        this.nameIdentifier = new JpIdentifier(model, file, this, name);
        this.docComment = JpDocComment.of(model, file, this, declaration);
        this.typeParameters = declaration instanceof CallableDeclaration<?> callable
                ? TypeParam.of(model, file, this, callable.getTypeParameters()) : PsiTypeParameter.EMPTY_ARRAY;
        this.parameterList = new JpParameterList(model, file, this, declaration, name,
                declaration instanceof CallableDeclaration<?> callable ? callable.getParameters() : new NodeList<>());
    }

    JpMethod(JavaProjectModel model, JpFile file, JpClass containingClass, CallableDeclaration<?> declaration) {
        this(model, file, containingClass, declaration, declaration.getName(), declaration.getModifiers(),
                declaration instanceof ConstructorDeclaration || ((MethodDeclaration) declaration).getBody().isPresent());
    }

    @Override
    public String getName() {
        return nameIdentifier.getText();
    }

    @Override
    public PsiType getReturnType() {
        return declaration instanceof MethodDeclaration m ? file.typeOf(m.getType(), this) : null;
    }

    @Override
    public PsiParameterList getParameterList() {
        return parameterList;
    }

    public boolean isConstructor() {
        return declaration instanceof ConstructorDeclaration;
    }

    @Override
    public PsiMethod[] findSuperMethods() {
        if (isConstructor() || hasModifierProperty(PsiModifier.PRIVATE) || hasModifierProperty(PsiModifier.STATIC)) {
            return PsiMethod.EMPTY_ARRAY;
        }
        Set<PsiMethod> result = new LinkedHashSet<>();
        List<String> own = ClassBase.erasedParameters(this, SubstitutorImpl.EMPTY);
        for (PsiClass sup : containingClass.getSupers()) {
            SubstitutorImpl substitutor = ClassBase.superSubstitutor(sup, containingClass);
            PsiMethod found = findIn(sup, own, substitutor, new HashSet<>());
            if (found != null) {
                result.add(found);
            }
        }
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    /** The nearest method of c or its supers that this method overrides. */
    private PsiMethod findIn(PsiClass c, List<String> own, SubstitutorImpl substitutor, Set<PsiClass> visited) {
        if (c == null || !visited.add(c)) {
            return null;
        }
        for (PsiMethod method : c.getMethods()) {
            if (method.getName().equals(getName()) && !((JpMethod) method).isConstructor() && !method.hasModifierProperty(PsiModifier.PRIVATE)
                    && ClassBase.erasedParameters(method, substitutor == null ? SubstitutorImpl.EMPTY : substitutor).equals(own)) {
                return method;
            }
        }
        for (PsiClass sup : c.getSupers()) {
            PsiMethod found = findIn(sup, own, ClassBase.superSubstitutor(sup, containingClass), visited);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public PsiTypeParameter[] getTypeParameters() {
        return typeParameters.clone();
    }
}
