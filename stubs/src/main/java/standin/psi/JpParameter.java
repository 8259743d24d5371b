// Stand-in of the IntelliJ Platform's PSI: a parameter of a source method.
package standin.psi;

import com.github.javaparser.ast.body.Parameter;
import com.intellij.psi.PsiEllipsisType;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;

import java.util.Set;

final class JpParameter extends MemberBase implements PsiParameter {
    private final JpMethod method;
    private final Parameter parameter;

    JpParameter(JavaProjectModel model, JpFile file, JpParameterList list, JpMethod method, Parameter parameter) {
        super(model, file, list, parameter);
        this.method = method;
        this.parameter = parameter;
        this.modifierList = new JpModifierList(model, file, this, parameter, parameter.getModifiers(), parameter.getAnnotations(), Set.of());
        this.nameIdentifier = new JpIdentifier(model, file, this, parameter.getName());
    }

    @Override
    public String getName() {
        return parameter.getNameAsString();
    }

    @Override
    public PsiType getType() {
        PsiType type = file.typeOf(parameter.getType(), method);
        return parameter.isVarArgs() ? new PsiEllipsisType(type) : type;
    }
}
