// Stand-in of the IntelliJ Platform's PSI: a field of a JDK class, read by reflection.
package standin.psi;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiType;
import com.intellij.psi.javadoc.PsiDocComment;

import java.lang.reflect.Field;

class LibField extends JpElement implements PsiField {
    private final LibClass owner;
    private final Field field;
    private final LibModifierList modifierList;

    LibField(JavaProjectModel model, LibClass owner, Field field) {
        super(model, null, owner, null);
        this.owner = owner;
        this.field = field;
        this.modifierList = new LibModifierList(model, this, field.getModifiers());
    }

    @Override
    public String getName() {
        return field.getName();
    }

    @Override
    public PsiType getType() {
        return owner.typeOf(field.getGenericType());
    }

    @Override
    public PsiClass getContainingClass() {
        return owner;
    }

    public Object computeConstantValue() {
        boolean constantType = field.getType().isPrimitive() || field.getType() == String.class;
        if (!constantType || !LibClass.isStaticFinal(field.getModifiers())) {
            return null;
        }
        try {
            return field.get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public PsiModifierList getModifierList() {
        return modifierList;
    }

    @Override
    public boolean hasModifierProperty(String name) {
        return modifierList.hasModifierProperty(name);
    }

    @Override
    public PsiDocComment getDocComment() {
        return null;
    }

    static final class EnumConstant extends LibField implements PsiEnumConstant {
        EnumConstant(JavaProjectModel model, LibClass owner, Field field) {
            super(model, owner, field);
        }

    }
}
