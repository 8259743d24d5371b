// Stand-in of the IntelliJ Platform's PSI: an annotation, its qualified name resolved from the file's
// imports, its package and java.lang, and its attribute values.
package standin.psi;

import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import java.util.ArrayList;
import java.util.List;

final class JpAnnotation extends JpElement implements PsiAnnotation {
    private final AnnotationExpr annotation;
    private final List<NameValuePair> pairs = new ArrayList<>();
    private String qualifiedName;

    JpAnnotation(JavaProjectModel model, JpFile file, PsiElement parent, AnnotationExpr annotation, boolean indexed) {
        super(model, file, parent, annotation);
        this.annotation = annotation;
        if (annotation instanceof SingleMemberAnnotationExpr single) {
            pairs.add(new NameValuePair(this, null, single.getMemberValue()));
        } else if (annotation instanceof NormalAnnotationExpr normal) {
            for (MemberValuePair pair : normal.getPairs()) {
                pairs.add(new NameValuePair(this, pair, pair.getValue()));
            }
        }
        if (indexed) {
            file.annotations.add(this);
        }
    }

    /** The name as written, without its qualifier: the key of the annotation index. */
    String getShortName() {
        return annotation.getName().getIdentifier();
    }

    @Override
    public synchronized String getQualifiedName() {
        if (qualifiedName == null) {
            qualifiedName = file.qualify(annotation.getNameAsString(), this);
        }
        return qualifiedName;
    }

    /** The value written for the attribute, else its default in the annotation type if that is a project class. */
    @Override
    public PsiAnnotationMemberValue findAttributeValue(String attributeName) {
        String name = attributeName == null ? "value" : attributeName;
        for (NameValuePair pair : pairs) {
            if (name.equals(pair.name)) {
                return pair.value;
            }
        }
        // For a JDK annotation type this gives null, while the platform also gives the default
        // declared in a compiled library annotation type.
        if (model.findClass(getQualifiedName()) instanceof ClassBase annotationClass) {
            for (PsiMethod method : annotationClass.findMethodsByName(name, false)) {
                if (method instanceof JpAnnotationMethod annotationMethod) {
                    return annotationMethod.getDefaultValue();
                }
            }
        }
        return null;
    }

    /** An attribute "name = value" (or the lone value of "value"), the parent of the value. */
    private static final class NameValuePair extends JpElement {
        private final String name;
        private final PsiAnnotationMemberValue value;

        NameValuePair(JpAnnotation owner, MemberValuePair pair, Expression valueExpression) {
            super(owner.model, owner.file, owner, pair != null ? pair : valueExpression);
            this.name = pair == null ? "value" : pair.getNameAsString();
            this.value = JpValues.create(owner.model, owner.file, this, valueExpression);
        }
    }
}
