// Stand-in of the IntelliJ Platform's PSI: creates the PSI of an expression or annotation member value.
package standin.psi;

import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiElement;

final class JpValues {
    private JpValues() {
    }

    /** The PSI of an annotation member value. */
    static PsiAnnotationMemberValue create(JavaProjectModel model, JpFile file, PsiElement parent, Expression expression) {
        if (expression instanceof AnnotationExpr annotation) {
            return new JpAnnotation(model, file, parent, annotation, false);
        }
        if (expression instanceof ArrayInitializerExpr array) {
            return new JpArrayInitializer(model, file, parent, array);
        }
        if (expression instanceof NameExpr || expression instanceof FieldAccessExpr) {
            return new JpExpression.Reference(model, file, parent, expression);
        }
        return new JpExpression(model, file, parent, expression);
    }
}
