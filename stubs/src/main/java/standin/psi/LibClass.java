// Stand-in of the IntelliJ Platform's PSI: a library class of the JDK (the only library the stand-in
// knows by its classes), read by reflection like the platform reads compiled classes.
package standin.psi;

import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class LibClass extends ClassBase {
    private static final Map<Class<?>, PsiType> PRIMITIVES = Map.of(byte.class, PsiType.BYTE, char.class, PsiType.CHAR,
            double.class, PsiType.DOUBLE, float.class, PsiType.FLOAT, int.class, PsiType.INT, long.class, PsiType.LONG,
            short.class, PsiType.SHORT, boolean.class, PsiType.BOOLEAN, void.class, PsiType.VOID);

    final Class<?> cls;
    private PsiField[] fields;

    LibClass(JavaProjectModel model, Class<?> cls) {
        super(model, null, null, null);
        this.cls = cls;
        TypeVariable<?>[] variables = cls.getTypeParameters();
        this.typeParameters = new PsiTypeParameter[variables.length];
        for (int i = 0; i < variables.length; i++) {
            typeParameters[i] = new TypeParam(model, this, variables[i]);
        }
        this.modifierList = new LibModifierList(model, this, cls.getModifiers());
    }

    PsiType typeOf(Type type) {
        if (type instanceof Class<?> c) {
            if (c.isPrimitive()) {
                return PRIMITIVES.get(c);
            }
            if (c.isArray()) {
                return new PsiArrayType(typeOf(c.getComponentType()));
            }
            PsiClass resolved = model.libClass(c);
            return new ClassTypeImpl(model, resolved, c.getCanonicalName(), PsiType.EMPTY_ARRAY);
        }
        if (type instanceof ParameterizedType p) {
            PsiType raw = typeOf(p.getRawType());
            PsiType[] arguments = Arrays.stream(p.getActualTypeArguments()).map(this::typeOf).toArray(PsiType[]::new);
            return raw instanceof ClassTypeImpl c ? c.withParameters(arguments) : raw;
        }
        if (type instanceof TypeVariable<?> v) {
            GenericDeclaration declaration = v.getGenericDeclaration();
            if (declaration instanceof Class<?> c && model.libClass(c) instanceof LibClass owner) {
                for (PsiTypeParameter parameter : owner.typeParameters) {
                    if (parameter.getName().equals(v.getName())) {
                        return new ClassTypeImpl(model, parameter, v.getName(), PsiType.EMPTY_ARRAY);
                    }
                }
            }
            // A type variable of a generic method or constructor, or of a class not read as a
            // LibClass, ends up here as a type with no class. The platform links it to its type
            // parameter.
            return new ClassTypeImpl(model, null, v.getName(), PsiType.EMPTY_ARRAY);
        }
        if (type instanceof GenericArrayType g) {
            return new PsiArrayType(typeOf(g.getGenericComponentType()));
        }
        if (type instanceof WildcardType w) {
            if (w.getLowerBounds().length > 0) {
                return new WildcardTypeImpl(false, typeOf(w.getLowerBounds()[0]));
            }
            Type upper = w.getUpperBounds().length > 0 ? w.getUpperBounds()[0] : Object.class;
            return upper == Object.class ? new WildcardTypeImpl(false, null) : new WildcardTypeImpl(true, typeOf(upper));
        }
        return new ClassTypeImpl(model, null, type.getTypeName(), PsiType.EMPTY_ARRAY);
    }

    @Override
    public String getName() {
        return cls.getSimpleName();
    }

    @Override
    public String getQualifiedName() {
        return cls.getCanonicalName();
    }

    @Override
    public boolean isInterface() {
        return cls.isInterface();
    }

    @Override
    public boolean isEnum() {
        return cls.isEnum();
    }

    @Override
    public PsiClassType[] getExtendsListTypes() {
        if (cls.isInterface()) {
            return classTypes(cls.getGenericInterfaces());
        }
        Type superclass = cls.getGenericSuperclass();
        return superclass == null || superclass == Object.class || cls.isEnum() ? PsiClassType.EMPTY_ARRAY : classTypes(superclass);
    }

    @Override
    PsiClassType[] getImplementsListTypes() {
        return cls.isInterface() ? PsiClassType.EMPTY_ARRAY : classTypes(cls.getGenericInterfaces());
    }

    private PsiClassType[] classTypes(Type... types) {
        return Arrays.stream(types).map(this::typeOf).filter(t -> t instanceof PsiClassType).toArray(PsiClassType[]::new);
    }

    @Override
    public synchronized PsiField[] getFields() {
        if (fields == null) {
            List<PsiField> list = new ArrayList<>();
            for (Field field : cls.getDeclaredFields()) {
                if (!field.isSynthetic()) {
                    list.add(field.isEnumConstant() ? new LibField.EnumConstant(model, this, field) : new LibField(model, this, field));
                }
            }
            fields = list.toArray(PsiField.EMPTY_ARRAY);
        }
        return fields.clone();
    }

    /**
     * The platform lists a compiled class's methods, so findSuperMethods here never reaches a JDK
     * method such as toString.
     */
    @Override
    public PsiMethod[] getMethods() {
        // Methods of the JDK classes are not read: the plugin looks only at methods of project classes.
        return PsiMethod.EMPTY_ARRAY;
    }

    @Override
    public PsiClass getContainingClass() {
        return cls.getDeclaringClass() == null ? null : model.libClass(cls.getDeclaringClass());
    }

    static boolean isStaticFinal(int modifiers) {
        return Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers);
    }
}
