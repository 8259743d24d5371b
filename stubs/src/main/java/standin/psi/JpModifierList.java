// Stand-in of the IntelliJ Platform's PSI: the modifiers and annotations of a declaration.
package standin.psi;

import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class JpModifierList extends JpElement implements MemberBase.Modifiers {
    private final Node declaration;
    private final List<String> explicit = new ArrayList<>();
    private final Set<String> implicit;
    private final List<Node> parts = new ArrayList<>();
    private final JpAnnotation[] annotations;

    JpModifierList(JavaProjectModel model, JpFile file, PsiElement owner, Node declaration, NodeList<Modifier> modifiers,
                   NodeList<AnnotationExpr> annotationExprs, Set<String> implicit) {
        super(model, file, owner, null);
        this.declaration = declaration;
        this.implicit = implicit;
        for (Modifier modifier : modifiers) {
            explicit.add(modifier.getKeyword().asString());
            parts.add(modifier);
        }
        parts.addAll(annotationExprs);
        this.annotations = annotationExprs.stream().map(a -> new JpAnnotation(model, file, this, a, true)).toArray(JpAnnotation[]::new);
    }

    @Override
    TextRange computeRange() {
        int start = Integer.MAX_VALUE;
        int end = -1;
        for (Node part : parts) {
            TextRange range = file.rangeOf(part);
            if (range != null) {
                start = Math.min(start, range.getStartOffset());
                end = Math.max(end, range.getEndOffset());
            }
        }
        if (end < 0) {
            TextRange owner = file.rangeOf(declaration);
            int at = owner == null ? 0 : owner.getStartOffset();
            return new TextRange(at, at);
        }
        return new TextRange(start, end);
    }

    @Override
    public PsiAnnotation[] getAnnotations() {
        return annotations.clone();
    }

    /**
     * PsiModifier.PACKAGE_LOCAL gives false here unless it is in implicit; the platform answers
     * true when a declaration has no access modifier.
     */
    public boolean hasModifierProperty(String name) {
        return explicit.contains(name) || implicit.contains(name);
    }
}
