// Stand-in of the IntelliJ Platform's PSI: an expression (PsiExpression), or a reference to a field or
// class (PsiReferenceExpression).
package standin.psi;

import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiReferenceExpression;

class JpExpression extends JpElement implements PsiExpression {
    final Expression expression;

    JpExpression(JavaProjectModel model, JpFile file, PsiElement parent, Expression expression) {
        super(model, file, parent, expression);
        this.expression = expression;
    }

    static final class Reference extends JpExpression implements PsiReferenceExpression {
        Reference(JavaProjectModel model, JpFile file, PsiElement parent, Expression expression) {
            super(model, file, parent, expression);
        }

        @Override
        public String getReferenceName() {
            return expression instanceof NameExpr name ? name.getNameAsString() : ((FieldAccessExpr) expression).getNameAsString();
        }
    }
}
