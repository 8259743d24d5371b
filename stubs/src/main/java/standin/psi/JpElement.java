// Stand-in of the IntelliJ Platform's PSI: base of the stand-in's PSI elements, built over JavaParser
// nodes (or, without a file, over JDK classes read by reflection).
package standin.psi;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.ast.nodeTypes.NodeWithJavadoc;
import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import standin.Navigation;

public abstract class JpElement implements PsiElement, Navigatable {
    final JavaProjectModel model;
    final JpFile file;
    final PsiElement parent;
    final Node node;
    private TextRange range;

    JpElement(JavaProjectModel model, JpFile file, PsiElement parent, Node node) {
        this.model = model;
        this.file = file;
        this.parent = parent;
        this.node = node;
        if (file != null) {
            file.register(this);
        }
    }

    @Override
    public Project getProject() {
        return model.getProject();
    }

    @Override
    public Language getLanguage() {
        return JavaLanguage.INSTANCE;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiFile getContainingFile() {
        return file;
    }

    @Override
    public TextRange getTextRange() {
        if (file == null) {
            return null;
        }
        if (range == null) {
            range = computeRange();
        }
        return range;
    }

    TextRange computeRange() {
        TextRange own = file.rangeOf(node);
        if (node instanceof NodeWithJavadoc<?> && node.getComment().isPresent()) {
            Comment comment = node.getComment().get();
            TextRange doc = file.rangeOf(comment);
            if (doc != null && own != null && doc.getStartOffset() < own.getStartOffset()) {
                return new TextRange(doc.getStartOffset(), own.getEndOffset());
            }
        }
        return own;
    }

    @Override
    public int getTextOffset() {
        TextRange textRange = getTextRange();
        return textRange == null ? -1 : textRange.getStartOffset();
    }

    @Override
    public String getText() {
        TextRange textRange = getTextRange();
        return textRange == null ? "" : file.text.substring(textRange.getStartOffset(), textRange.getEndOffset());
    }

    @Override
    public boolean isValid() {
        // Validity follows only the file here, so an element stays valid until its file is marked
        // invalid, whereas IntelliJ also invalidates an element once it is removed from its tree.
        return file == null || file.valid;
    }

    @Override
    public GlobalSearchScope getResolveScope() {
        Module module = file == null ? null : model.findModule(file.getVirtualFile());
        return module == null ? model.allScope() : module.getModuleWithDependenciesAndLibrariesScope(true);
    }

    @Override
    public void navigate(boolean requestFocus) {
        if (file != null) {
            Navigation.open(getProject(), file.getVirtualFile(), getTextOffset());
        }
    }

    @Override
    public boolean canNavigate() {
        return file != null && isValid();
    }
}
