// Stand-in of the IntelliJ Platform's PSI: a token of a file (keyword, name, operator, white space,
// comment) as PsiFile.findElementAt returns it.
package standin.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

final class JpLeaf extends JpElement {
    private final JpFile leafFile;
    private final TextRange range;

    JpLeaf(JavaProjectModel model, JpFile file, PsiElement parent, TextRange range) {
        // not registered in the file: a leaf is made on each request
        super(model, null, parent, null);
        this.leafFile = file;
        this.range = range;
    }

    @Override
    public PsiFile getContainingFile() {
        return leafFile;
    }

    @Override
    public TextRange getTextRange() {
        return range;
    }

    @Override
    public String getText() {
        return leafFile.text.substring(range.getStartOffset(), range.getEndOffset());
    }

    @Override
    public boolean isValid() {
        return leafFile.valid;
    }
}
