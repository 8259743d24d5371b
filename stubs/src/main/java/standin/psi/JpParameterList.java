// Stand-in of the IntelliJ Platform's PSI: the parameter list of a method, from '(' to ')'.
package standin.psi;

import com.github.javaparser.JavaToken;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.expr.SimpleName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;


final class JpParameterList extends JpElement implements PsiParameterList {
    private final SimpleName methodName;
    private final PsiParameter[] parameters;

    JpParameterList(JavaProjectModel model, JpFile file, JpMethod method, Node declaration, SimpleName methodName, NodeList<Parameter> list) {
        super(model, file, method, declaration);
        this.methodName = methodName;
        this.parameters = list.stream().map(p -> new JpParameter(model, file, this, method, p)).toArray(PsiParameter[]::new);
    }

    @Override
    TextRange computeRange() {
        TextRange name = file.rangeOf(methodName);
        if (name == null || node.getTokenRange().isEmpty()) {
            return name;
        }
        int start = -1;
        int depth = 0;
        for (JavaToken token : node.getTokenRange().get()) {
            if (token.getRange().isEmpty()) {
                continue;
            }
            int offset = file.offset(token.getRange().get().begin);
            if (offset < name.getEndOffset()) {
                continue;
            }
            if (token.getText().equals("(")) {
                if (depth++ == 0) {
                    start = offset;
                }
            } else if (token.getText().equals(")") && --depth == 0 && start >= 0) {
                return new TextRange(start, offset + 1);
            }
        }
        return new TextRange(name.getEndOffset(), name.getEndOffset());
    }

    @Override
    public PsiParameter[] getParameters() {
        return parameters.clone();
    }

    @Override
    public int getParametersCount() {
        return parameters.length;
    }
}
