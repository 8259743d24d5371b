// Stand-in of the IntelliJ Platform's PSI: what the stand-in's declarations (classes, methods, fields,
// parameters) answer alike from their modifier list, name identifier, doc comment and parent.
package standin.psi;

import com.github.javaparser.ast.Node;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.javadoc.PsiDocComment;

abstract class MemberBase extends JpElement {
    // Set by the subclass's constructor; null where the declaration has none.
    Modifiers modifierList;
    JpIdentifier nameIdentifier;
    PsiDocComment docComment;

    MemberBase(JavaProjectModel model, JpFile file, PsiElement parent, Node node) {
        super(model, file, parent, node);
    }

    @Override
    public int getTextOffset() {
        return nameIdentifier == null ? super.getTextOffset() : nameIdentifier.getTextOffset();
    }

    public PsiClass getContainingClass() {
        return parent instanceof PsiClass c ? c : null;
    }

    public PsiModifierList getModifierList() {
        return modifierList;
    }

    public boolean hasModifierProperty(String name) {
        return modifierList != null && modifierList.hasModifierProperty(name);
    }

    public PsiDocComment getDocComment() {
        return docComment;
    }

    /** A modifier list of the stand-in, which answers for its owner's modifiers. */
    interface Modifiers extends PsiModifierList {
        boolean hasModifierProperty(String name);
    }
}
