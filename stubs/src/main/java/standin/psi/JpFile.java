// Stand-in of the IntelliJ Platform's PSI: a Java file (PsiClassOwner) parsed with JavaParser, and the
// resolution of names written in it (imports, its package, java.lang, nested and type parameters).
package standin.psi;

import com.github.javaparser.JavaParser;
import com.github.javaparser.JavaToken;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.type.ArrayType;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.ast.type.VoidType;
import com.github.javaparser.ast.type.WildcardType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterListOwner;
import com.intellij.psi.search.GlobalSearchScope;
import standin.Navigation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class JpFile extends JpElement implements PsiClassOwner {
    private static final Map<String, PsiType> PRIMITIVES = Map.of("byte", PsiType.BYTE, "char", PsiType.CHAR,
            "double", PsiType.DOUBLE, "float", PsiType.FLOAT, "int", PsiType.INT, "long", PsiType.LONG,
            "short", PsiType.SHORT, "boolean", PsiType.BOOLEAN);

    final LocalVirtualFile virtualFile;
    final String text;
    final boolean indexed;
    volatile boolean valid = true;
    private final int[] lineStarts;
    private final String packageName;
    private final List<ImportDeclaration> imports;
    private final JpClass[] classes;
    private final List<JpElement> elements = new ArrayList<>();
    final List<JpIdentifier> identifiers = new ArrayList<>();
    final List<JpAnnotation> annotations = new ArrayList<>();
    private final int[][] tokens;

    JpFile(JavaProjectModel model, LocalVirtualFile virtualFile, String text, boolean indexed) {
        super(model, null, null, null);
        this.virtualFile = virtualFile;
        this.text = text;
        this.indexed = indexed;
        this.lineStarts = lineStarts(text);
        ParserConfiguration configuration = new ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_21);
        ParseResult<CompilationUnit> result = new JavaParser(configuration).parse(text);
        // Where JavaParser returns no tree, the file has no classes, imports or tokens; IntelliJ's
        // parser always builds a tree and marks broken code with error elements.
        CompilationUnit cu = result.getResult().orElse(new CompilationUnit());
        this.packageName = cu.getPackageDeclaration().map(p -> p.getNameAsString()).orElse("");
        this.imports = cu.getImports();
        List<JpClass> list = new ArrayList<>();
        for (TypeDeclaration<?> type : cu.getTypes()) {
            String qualifiedName = packageName.isEmpty() ? type.getNameAsString() : packageName + "." + type.getNameAsString();
            list.add(new JpClass(model, this, this, type, qualifiedName));
        }
        this.classes = list.toArray(new JpClass[0]);
        // the tokens as {start, end, 1 if an identifier}
        List<int[]> found = new ArrayList<>();
        if (cu.getTokenRange().isPresent()) {
            for (JavaToken token : cu.getTokenRange().get()) {
                if (token.getRange().isPresent()) {
                    int start = offset(token.getRange().get().begin);
                    int end = offset(token.getRange().get().end) + 1;
                    found.add(new int[]{start, end, token.getCategory() == JavaToken.Category.IDENTIFIER ? 1 : 0});
                }
            }
        }
        this.tokens = found.toArray(new int[0][]);
    }

    private static int[] lineStarts(String text) {
        List<Integer> starts = new ArrayList<>();
        starts.add(0);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n'))) {
                starts.add(i + 1);
            }
        }
        return starts.stream().mapToInt(Integer::intValue).toArray();
    }

    int offset(Position position) {
        int line = Math.min(Math.max(position.line, 1), lineStarts.length) - 1;
        return Math.min(lineStarts[line] + position.column - 1, text.length());
    }

    TextRange rangeOf(Node n) {
        return n == null || n.getRange().isEmpty() ? null
                : new TextRange(offset(n.getRange().get().begin), offset(n.getRange().get().end) + 1);
    }

    synchronized void register(JpElement element) {
        elements.add(element);
    }

    // --- PsiClassOwner

    @Override
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    @Override
    public PsiClass[] getClasses() {
        return classes.clone();
    }

    @Override
    public PsiElement findElementAt(int offset) {
        for (int[] token : tokens) {
            if (token[0] <= offset && offset < token[1]) {
                TextRange range = new TextRange(token[0], token[1]);
                if (token[2] == 1) {
                    for (JpIdentifier identifier : identifiers) {
                        if (identifier.getTextRange().equals(range)) {
                            return identifier;
                        }
                    }
                }
                // A new leaf is made on each call, so two lookups of the same non-identifier token
                // give different objects, unlike IntelliJ, which returns the same leaf while the
                // file is unchanged.
                return new JpLeaf(model, this, innermost(range), range);
            }
        }
        return null;
    }

    private synchronized PsiElement innermost(TextRange range) {
        PsiElement best = this;
        int bestLength = Integer.MAX_VALUE;
        for (JpElement element : elements) {
            TextRange r = element.getTextRange();
            int length = r == null ? -1 : r.getEndOffset() - r.getStartOffset();
            if (r != null && r.getStartOffset() <= range.getStartOffset() && range.getEndOffset() <= r.getEndOffset() && length < bestLength) {
                best = element;
                bestLength = length;
            }
        }
        return best;
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public TextRange getTextRange() {
        return new TextRange(0, text.length());
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public GlobalSearchScope getResolveScope() {
        Module module = model.findModule(virtualFile);
        return module == null ? model.allScope() : module.getModuleWithDependenciesAndLibrariesScope(true);
    }

    @Override
    public void navigate(boolean requestFocus) {
        Navigation.open(getProject(), virtualFile, 0);
    }

    @Override
    public boolean canNavigate() {
        return valid;
    }

    // --- resolution of the names written in this file

    /** Qualified name of a class name as written at ctx, or the name as written if it is unknown. */
    String qualify(String written, PsiElement ctx) {
        int dot = written.indexOf('.');
        String first = dot < 0 ? written : written.substring(0, dot);
        String rest = dot < 0 ? "" : written.substring(dot);
        for (ClassBase c = enclosingClass(ctx); c != null; c = (ClassBase) c.getContainingClass()) {
            if (first.equals(c.getName()) && c.getQualifiedName() != null) {
                return c.getQualifiedName() + rest;
            }
            PsiClass inner = c.findInnerClassByName(first, !JpClass.isResolvingSupers(c));
            if (inner != null && inner.getQualifiedName() != null) {
                return inner.getQualifiedName() + rest;
            }
        }
        for (ImportDeclaration imp : imports) {
            String name = imp.getNameAsString();
            if (!imp.isStatic() && !imp.isAsterisk() && (name.equals(first) || name.endsWith("." + first))) {
                return name + rest;
            }
        }
        String samePackage = packageName.isEmpty() ? first : packageName + "." + first;
        if (model.findProjectClass(samePackage) != null) {
            return samePackage + rest;
        }
        for (ImportDeclaration imp : imports) {
            String candidate = imp.getNameAsString() + "." + first;
            if (!imp.isStatic() && imp.isAsterisk() && (model.findClass(candidate) != null || KnownClasses.contains(candidate))) {
                return candidate + rest;
            }
        }
        if (dot < 0 && model.findClass("java.lang." + first) != null) {
            return "java.lang." + first;
        }
        return written;
    }

    PsiClass resolveClass(String written, PsiElement ctx) {
        return model.findClass(qualify(written, ctx));
    }

    private static ClassBase enclosingClass(PsiElement ctx) {
        for (PsiElement e = ctx; e != null && !(e instanceof PsiFile); e = e.getParent()) {
            if (e instanceof JpClass c) {
                return c;
            }
        }
        return null;
    }

    private static PsiTypeParameter findTypeParameter(String name, PsiElement ctx) {
        for (PsiElement e = ctx; e != null && !(e instanceof PsiFile); e = e.getParent()) {
            if (e instanceof PsiTypeParameterListOwner owner && !(e instanceof PsiTypeParameter)) {
                for (PsiTypeParameter parameter : owner.getTypeParameters()) {
                    if (name.equals(parameter.getName())) {
                        return parameter;
                    }
                }
            }
        }
        return null;
    }

    PsiType typeOf(Type type, PsiElement ctx) {
        if (type instanceof PrimitiveType primitive) {
            return PRIMITIVES.get(primitive.asString());
        }
        if (type instanceof VoidType) {
            return PsiType.VOID;
        }
        if (type instanceof ArrayType array) {
            return new com.intellij.psi.PsiArrayType(typeOf(array.getComponentType(), ctx));
        }
        if (type instanceof WildcardType wildcard) {
            if (wildcard.getExtendedType().isPresent()) {
                return new WildcardTypeImpl(true, typeOf(wildcard.getExtendedType().get(), ctx));
            }
            return new WildcardTypeImpl(false, wildcard.getSuperType().map(t -> typeOf(t, ctx)).orElse(null));
        }
        if (type instanceof ClassOrInterfaceType classType) {
            PsiType[] arguments = classType.getTypeArguments()
                    .map(list -> list.stream().map(t -> typeOf(t, ctx)).toArray(PsiType[]::new))
                    .orElse(PsiType.EMPTY_ARRAY);
            if (classType.getScope().isEmpty()) {
                PsiTypeParameter parameter = findTypeParameter(classType.getNameAsString(), ctx);
                if (parameter != null) {
                    return new ClassTypeImpl(model, parameter, parameter.getName(), PsiType.EMPTY_ARRAY);
                }
            }
            String qualified = qualify(classType.getNameWithScope(), ctx);
            PsiClass resolved = model.findClass(qualified);
            return new ClassTypeImpl(model, resolved, resolved != null ? resolved.getQualifiedName() : qualified, arguments);
        }
        // Any other type, such as var or a union or intersection type, becomes an unresolved class
        // type named by its text; IntelliJ gives an inferred, disjunction or intersection type
        // instead.
        return new ClassTypeImpl(model, null, type.asString(), PsiType.EMPTY_ARRAY);
    }

    /** What a name or field access written at ctx refers to: a field, or else a class. */
    PsiElement resolveReference(Expression expression, PsiElement ctx) {
        // Local variables and parameters are never looked at, so a name one of them shadows
        // resolves to a field or class here, where IntelliJ's resolve gives the local.
        if (expression instanceof NameExpr nameExpr) {
            String name = nameExpr.getNameAsString();
            for (ClassBase c = enclosingClass(ctx); c != null; c = (ClassBase) c.getContainingClass()) {
                PsiField field = c.findFieldByName(name, true);
                if (field != null) {
                    return field;
                }
            }
            for (ImportDeclaration imp : imports) {
                if (imp.isStatic()) {
                    String importName = imp.getNameAsString();
                    String className = imp.isAsterisk() ? importName : importName.substring(0, Math.max(importName.lastIndexOf('.'), 0));
                    if (imp.isAsterisk() || importName.endsWith("." + name)) {
                        PsiField field = model.findClass(className) instanceof ClassBase c ? c.findFieldByName(name, true) : null;
                        if (field != null) {
                            return field;
                        }
                    }
                }
            }
            return resolveClass(name, ctx);
        }
        if (expression instanceof FieldAccessExpr access) {
            PsiElement qualifier = resolveReference(access.getScope(), ctx);
            String name = access.getNameAsString();
            if (qualifier == null && (access.getScope() instanceof FieldAccessExpr)) {
                qualifier = resolveClass(access.getScope().toString(), ctx);
            }
            if (qualifier instanceof PsiField field && field.getType() instanceof com.intellij.psi.PsiClassType fieldType) {
                qualifier = fieldType.resolve();
            }
            if (qualifier instanceof ClassBase c) {
                PsiField field = c.findFieldByName(name, true);
                return field != null ? field : c.findInnerClassByName(name, true);
            }
        }
        // A name that stands for a package gets null here, whereas IntelliJ resolves it to a
        // PsiPackage.
        return null;
    }
}
