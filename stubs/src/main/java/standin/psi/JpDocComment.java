// Stand-in of the IntelliJ Platform's PSI: a javadoc comment (PsiDocComment) with its description
// and block tags, parsed with JavaParser's javadoc parser.
package standin.psi;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.comments.JavadocComment;
import com.github.javaparser.javadoc.Javadoc;
import com.github.javaparser.javadoc.JavadocBlockTag;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.psi.javadoc.PsiDocTag;

import java.util.ArrayList;
import java.util.List;

final class JpDocComment extends JpElement implements PsiDocComment {
    private final PsiElement[] description;
    private final List<Tag> tags = new ArrayList<>();

    private JpDocComment(JavaProjectModel model, JpFile file, PsiElement owner, JavadocComment comment) {
        super(model, file, owner, comment);
        Javadoc javadoc = comment.parse();
        TextRange own = getTextRange();
        String text = file.text;
        // the description's lines, with line breaks between them
        List<PsiElement> lines = new ArrayList<>();
        // IntelliJ's description elements include whitespace, leading asterisks and inline tags as
        // separate tokens; this stub gives only stripped text lines, line-break pieces between
        // them, and a null range for a line it can't find in the file.
        int from = own.getStartOffset();
        String[] parts = javadoc.getDescription().toText().split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                lines.add(new Piece(this, this, "\n", null));
            }
            String line = parts[i].strip();
            if (!line.isEmpty()) {
                int at = text.indexOf(line, from);
                TextRange range = at < 0 || at >= own.getEndOffset() ? null : new TextRange(at, at + line.length());
                from = range == null ? from : range.getEndOffset();
                lines.add(new Piece(this, this, line, range));
            }
        }
        this.description = lines.toArray(PsiElement.EMPTY_ARRAY);
        // a tag spans from its "@name" to the next tag or the end of the comment, without trailing blanks and '*'
        int end = own.getEndOffset() - 2;
        List<Integer> starts = new ArrayList<>();
        for (JavadocBlockTag tag : javadoc.getBlockTags()) {
            int at = text.indexOf("@" + tag.getTagName(), from);
            at = at < 0 || at >= end ? end : at;
            starts.add(at);
            from = at + 1;
        }
        for (int i = 0; i < starts.size(); i++) {
            int start = starts.get(i);
            int stop = i + 1 < starts.size() ? starts.get(i + 1) : end;
            while (stop > start && (Character.isWhitespace(text.charAt(stop - 1)) || text.charAt(stop - 1) == '*')) {
                stop--;
            }
            tags.add(new Tag(this, javadoc.getBlockTags().get(i).getTagName(), new TextRange(start, stop)));
        }
    }

    static JpDocComment of(JavaProjectModel model, JpFile file, PsiElement owner, Node declaration) {
        return declaration.getComment().orElse(null) instanceof JavadocComment comment ? new JpDocComment(model, file, owner, comment) : null;
    }

    @Override
    public PsiElement[] getDescriptionElements() {
        return description.clone();
    }

    @Override
    public PsiDocTag[] findTagsByName(String name) {
        return tags.stream().filter(t -> t.name.equals(name)).toArray(PsiDocTag[]::new);
    }

    /** A piece of the comment with a range of its own: a text line, a line break, a tag. */
    private static class Piece extends JpElement {
        private final JpDocComment doc;
        private final String text;
        private final TextRange range;

        Piece(JpDocComment doc, PsiElement parent, String text, TextRange range) {
            super(doc.model, null, parent, null);
            this.doc = doc;
            this.text = text;
            this.range = range;
        }

        @Override
        public PsiFile getContainingFile() {
            return doc.file;
        }

        @Override
        public TextRange getTextRange() {
            return range;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public boolean isValid() {
            return doc.isValid();
        }
    }

    private static final class Tag extends Piece implements PsiDocTag {
        private final String name;

        Tag(JpDocComment doc, String name, TextRange range) {
            super(doc, doc, doc.file.text.substring(range.getStartOffset(), range.getEndOffset()), range);
            this.name = name;
        }
    }
}
