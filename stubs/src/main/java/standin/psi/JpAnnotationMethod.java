// Stand-in of the IntelliJ Platform's PSI: a member of a source annotation type, with its default value.
package standin.psi;

import com.github.javaparser.ast.body.AnnotationMemberDeclaration;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiType;

final class JpAnnotationMethod extends JpMethod {
    private final AnnotationMemberDeclaration member;
    private final PsiAnnotationMemberValue defaultValue;

    JpAnnotationMethod(JavaProjectModel model, JpFile file, JpClass containingClass, AnnotationMemberDeclaration member) {
        super(model, file, containingClass, member, member.getName(), member.getModifiers(), false);
        this.member = member;
        this.defaultValue = member.getDefaultValue().map(v -> JpValues.create(model, file, this, v)).orElse(null);
    }

    @Override
    public PsiType getReturnType() {
        return file.typeOf(member.getType(), this);
    }

    public PsiAnnotationMemberValue getDefaultValue() {
        return defaultValue;
    }
}
