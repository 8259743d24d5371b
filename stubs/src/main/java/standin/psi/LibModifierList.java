// Stand-in of the IntelliJ Platform's PSI: the modifiers of a JDK class or field, read by reflection.
package standin.psi;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifier;

import java.lang.reflect.Modifier;

final class LibModifierList extends JpElement implements MemberBase.Modifiers {
    private final int modifiers;

    LibModifierList(JavaProjectModel model, PsiElement owner, int modifiers) {
        super(model, null, owner, null);
        this.modifiers = modifiers;
    }

    /**
     * Empty here, unlike the platform, which gives a compiled class's annotations.
     */
    @Override
    public PsiAnnotation[] getAnnotations() {
        return PsiAnnotation.EMPTY_ARRAY;
    }

    public boolean hasModifierProperty(String name) {
        return switch (name) {
            case PsiModifier.PUBLIC -> Modifier.isPublic(modifiers);
            case PsiModifier.PRIVATE -> Modifier.isPrivate(modifiers);
            case PsiModifier.STATIC -> Modifier.isStatic(modifiers);
            case PsiModifier.ABSTRACT -> Modifier.isAbstract(modifiers);
            case PsiModifier.FINAL -> Modifier.isFinal(modifiers);
            case PsiModifier.TRANSIENT -> Modifier.isTransient(modifiers);
            // Protected, package-local and other unlisted names answer false here, unlike the
            // platform.
            default -> false;
        };
    }
}
