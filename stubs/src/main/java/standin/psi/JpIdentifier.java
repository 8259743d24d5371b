// Stand-in of the IntelliJ Platform's PSI: the name identifier (PsiIdentifier) of a declaration.
package standin.psi;

import com.github.javaparser.ast.expr.SimpleName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;

final class JpIdentifier extends JpElement implements PsiIdentifier {
    JpIdentifier(JavaProjectModel model, JpFile file, PsiElement declaration, SimpleName name) {
        super(model, file, declaration, name);
        file.identifiers.add(this);
    }
}
