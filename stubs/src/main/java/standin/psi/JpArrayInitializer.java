// Stand-in of the IntelliJ Platform's PSI: an array "{...}" as an annotation member value.
package standin.psi;

import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiElement;

final class JpArrayInitializer extends JpElement implements PsiArrayInitializerMemberValue {
    private final PsiAnnotationMemberValue[] initializers;

    JpArrayInitializer(JavaProjectModel model, JpFile file, PsiElement parent, ArrayInitializerExpr array) {
        super(model, file, parent, array);
        this.initializers = array.getValues().stream().map(v -> JpValues.create(model, file, this, v))
                .toArray(PsiAnnotationMemberValue[]::new);
    }

    @Override
    public PsiAnnotationMemberValue[] getInitializers() {
        return initializers.clone();
    }
}
