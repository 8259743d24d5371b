// Stand-in of the IntelliJ Platform's PSI: a field of a JDK class, read by reflection.
package standin.psi;

import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiType;

import java.lang.reflect.Field;

class LibField extends MemberBase implements PsiField {
    private final LibClass owner;
    private final Field field;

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

    /**
     * The platform reads constants from the class file, but this reads the live field.
     * Non-constant static finals give values and private ones give null.
     */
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

    static final class EnumConstant extends LibField implements PsiEnumConstant {
        EnumConstant(JavaProjectModel model, LibClass owner, Field field) {
            super(model, owner, field);
        }

    }
}
