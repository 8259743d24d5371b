// Stand-in of the IntelliJ Platform's PSI: a constant of a source enum.
package standin.psi;

import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.expr.Expression;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiType;

import java.util.Set;

final class JpEnumConstant extends JpField implements PsiEnumConstant {
    JpEnumConstant(JavaProjectModel model, JpFile file, JpClass enumClass, EnumConstantDeclaration constant) {
        super(model, file, enumClass, constant, constant.getName(), constant.getAnnotations(),
                Set.of(PsiModifier.PUBLIC, PsiModifier.STATIC, PsiModifier.FINAL));
    }

    @Override
    public PsiType getType() {
        return ClassTypeImpl.of(containingClass);
    }

    @Override
    Expression initializerNode() {
        return null;
    }
}
