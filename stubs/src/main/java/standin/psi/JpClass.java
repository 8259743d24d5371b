// Stand-in of the IntelliJ Platform's PSI: a class, interface, enum or annotation type of a source file.
package standin.psi;

import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.AnnotationMemberDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.NodeList;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class JpClass extends ClassBase {
    private final TypeDeclaration<?> declaration;
    private final String qualifiedName;
    private final PsiField[] fields;
    private final PsiMethod[] methods;
    private final PsiClass[] innerClasses;

    JpClass(JavaProjectModel model, JpFile file, PsiElement parent, TypeDeclaration<?> declaration, String qualifiedName) {
        super(model, file, parent, declaration);
        this.declaration = declaration;
        this.qualifiedName = qualifiedName;
        Set<String> implicit = new HashSet<>();
        boolean nested = parent instanceof JpClass;
        boolean inInterface = nested && ((JpClass) parent).isInterface();
        // Enums and records get no implicit final here, though IntelliJ reports records, and enums
        // whose constants have no bodies, as final.
        if (isInterface()) {
            implicit.add(PsiModifier.ABSTRACT);
        }
        if (nested && (isInterface() || isEnum() || declaration.isRecordDeclaration() || inInterface)) {
            implicit.add(PsiModifier.STATIC);
        }
        if (inInterface) {
            implicit.add(PsiModifier.PUBLIC);
        }
        this.modifierList = new JpModifierList(model, file, this, declaration, declaration.getModifiers(), declaration.getAnnotations(), implicit);
        this.nameIdentifier = new JpIdentifier(model, file, this, declaration.getName());
        this.docComment = JpDocComment.of(model, file, this, declaration);
        if (declaration instanceof ClassOrInterfaceDeclaration c) {
            this.typeParameters = TypeParam.of(model, file, this, c.getTypeParameters());
        }

        List<PsiField> fieldList = new ArrayList<>();
        List<PsiMethod> methodList = new ArrayList<>();
        List<PsiClass> innerList = new ArrayList<>();
        if (declaration instanceof EnumDeclaration e) {
            for (EnumConstantDeclaration constant : e.getEntries()) {
                fieldList.add(new JpEnumConstant(model, file, this, constant));
            }
        }
        for (BodyDeclaration<?> member : declaration.getMembers()) {
            if (member instanceof FieldDeclaration f) {
                JpModifierList shared = null;
                for (VariableDeclarator variable : f.getVariables()) {
                    JpField field = new JpField(model, file, this, f, variable, shared, isInterface());
                    shared = (JpModifierList) field.getModifierList();
                    fieldList.add(field);
                }
            } else if (member instanceof AnnotationMemberDeclaration a) {
                methodList.add(new JpAnnotationMethod(model, file, this, a));
            } else if (member instanceof CallableDeclaration<?> c) {
                methodList.add(new JpMethod(model, file, this, c));
            } else if (member instanceof TypeDeclaration<?> t) {
                innerList.add(new JpClass(model, file, this, t, qualifiedName + "." + t.getNameAsString()));
            }
        }
        this.fields = fieldList.toArray(PsiField.EMPTY_ARRAY);
        this.methods = methodList.toArray(PsiMethod.EMPTY_ARRAY);
        this.innerClasses = innerList.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public String getName() {
        return declaration.getNameAsString();
    }

    @Override
    public String getQualifiedName() {
        return qualifiedName;
    }

    @Override
    public boolean isInterface() {
        return (declaration instanceof ClassOrInterfaceDeclaration c && c.isInterface()) || declaration instanceof AnnotationDeclaration;
    }

    @Override
    public boolean isEnum() {
        return declaration instanceof EnumDeclaration;
    }

    private static final ThreadLocal<Set<PsiClass>> RESOLVING_SUPERS = ThreadLocal.withInitial(HashSet::new);

    /** Whether the supertypes of c are being resolved, when its inherited member classes are not in scope. */
    static boolean isResolvingSupers(PsiClass c) {
        return RESOLVING_SUPERS.get().contains(c);
    }

    private PsiClassType[] types(NodeList<ClassOrInterfaceType> list) {
        RESOLVING_SUPERS.get().add(this);
        try {
            return list.stream().map(t -> (PsiClassType) file.typeOf(t, this)).toArray(PsiClassType[]::new);
        } finally {
            RESOLVING_SUPERS.get().remove(this);
        }
    }

    @Override
    public PsiClassType[] getExtendsListTypes() {
        // For an enum or record this stub gives no extends types, while IntelliJ reports the
        // implicit java.lang.Enum or java.lang.Record supertype.
        return declaration instanceof ClassOrInterfaceDeclaration c ? types(c.getExtendedTypes()) : PsiClassType.EMPTY_ARRAY;
    }

    @Override
    PsiClassType[] getImplementsListTypes() {
        // A record's implements list is always empty here, as only class, interface and enum
        // declarations are read; IntelliJ gives a record's declared interfaces.
        if (declaration instanceof ClassOrInterfaceDeclaration c) {
            return types(c.getImplementedTypes());
        }
        return declaration instanceof EnumDeclaration e ? types(e.getImplementedTypes()) : PsiClassType.EMPTY_ARRAY;
    }

    @Override
    public PsiField[] getFields() {
        return fields.clone();
    }

    @Override
    public PsiMethod[] getMethods() {
        return methods.clone();
    }

    @Override
    PsiClass[] getInnerClasses() {
        return innerClasses.clone();
    }
}
