// Stand-in of the IntelliJ Platform's PSI: a field of a source class (one per declared variable).
package standin.psi;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.SimpleName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;

import java.util.Set;

class JpField extends MemberBase implements PsiField {
    final JpClass containingClass;
    private final VariableDeclarator variable;

    JpField(JavaProjectModel model, JpFile file, JpClass containingClass, FieldDeclaration declaration, VariableDeclarator variable,
            JpModifierList shared, boolean inInterface) {
        super(model, file, containingClass, declaration.getVariables().size() == 1 ? declaration : variable);
        this.containingClass = containingClass;
        this.variable = variable;
        this.modifierList = shared != null ? shared : new JpModifierList(model, file, this, declaration, declaration.getModifiers(),
                declaration.getAnnotations(), inInterface ? Set.of(PsiModifier.PUBLIC, PsiModifier.STATIC, PsiModifier.FINAL) : Set.of());
        this.nameIdentifier = new JpIdentifier(model, file, this, variable.getName());
        this.docComment = shared != null ? null : JpDocComment.of(model, file, this, declaration);
    }

    JpField(JavaProjectModel model, JpFile file, JpClass containingClass, Node declaration, SimpleName name,
            NodeList<AnnotationExpr> annotations, Set<String> implicit) {
        super(model, file, containingClass, declaration);
        this.containingClass = containingClass;
        this.variable = null;
        this.modifierList = new JpModifierList(model, file, this, declaration, new NodeList<>(), annotations, implicit);
        this.nameIdentifier = new JpIdentifier(model, file, this, name);
        this.docComment = JpDocComment.of(model, file, this, declaration);
    }

    @Override
    public String getName() {
        return nameIdentifier.getText();
    }

    @Override
    public PsiType getType() {
        return file.typeOf(variable.getType(), this);
    }

    Expression initializerNode() {
        return variable.getInitializer().orElse(null);
    }

    public Object computeConstantValue() {
        if (!hasModifierProperty(PsiModifier.FINAL) || initializerNode() == null) {
            return null;
        }
        PsiType type = getType();
        if (!(type instanceof PsiPrimitiveType) && !type.getCanonicalText().equals("java.lang.String")) {
            return null;
        }
        return ConstantEvaluator.eval(initializerNode(), file, this);
    }

    @Override
    TextRange computeRange() {
        // When a declaration has several variables, each field here spans only its own declarator,
        // while in IntelliJ the first field of the declaration also covers the shared modifiers
        // and type.
        return node == variable ? file.rangeOf(variable) : super.computeRange();
    }
}
