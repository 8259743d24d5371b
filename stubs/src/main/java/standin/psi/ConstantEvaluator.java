// Stand-in of the IntelliJ Platform's constant evaluation (PsiConstantEvaluationHelper): literals,
// operators, casts and references to constant fields.
package standin.psi;

import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.CastExpr;
import com.github.javaparser.ast.expr.CharLiteralExpr;
import com.github.javaparser.ast.expr.ConditionalExpr;
import com.github.javaparser.ast.expr.DoubleLiteralExpr;
import com.github.javaparser.ast.expr.EnclosedExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.IntegerLiteralExpr;
import com.github.javaparser.ast.expr.LongLiteralExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.expr.TextBlockLiteralExpr;
import com.github.javaparser.ast.expr.UnaryExpr;
import com.intellij.psi.PsiElement;

import java.util.function.DoubleBinaryOperator;
import java.util.function.LongBinaryOperator;

public final class ConstantEvaluator {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private ConstantEvaluator() {
    }

    /** The constant value of a PSI expression or member value, or null if it has none. */
    public static Object compute(PsiElement element) {
        return element instanceof JpExpression e ? eval(e.expression, e.file, e) : null;
    }

    static Object eval(Expression expression, JpFile file, PsiElement ctx) {
        int depth = DEPTH.get();
        if (depth > 32) {
            return null;
        }
        DEPTH.set(depth + 1);
        try {
            return evaluate(expression, file, ctx);
        } catch (RuntimeException e) {
            return null;
        } finally {
            DEPTH.set(depth);
        }
    }

    private static Object evaluate(Expression e, JpFile file, PsiElement ctx) {
        if (e instanceof StringLiteralExpr s) {
            return s.asString();
        }
        if (e instanceof TextBlockLiteralExpr t) {
            return t.asString();
        }
        if (e instanceof CharLiteralExpr c) {
            return c.asChar();
        }
        if (e instanceof IntegerLiteralExpr i) {
            return i.asNumber().intValue();
        }
        if (e instanceof LongLiteralExpr l) {
            return l.asNumber().longValue();
        }
        if (e instanceof DoubleLiteralExpr d) {
            String text = d.getValue();
            return text.endsWith("f") || text.endsWith("F") ? (Object) (float) d.asDouble() : (Object) d.asDouble();
        }
        if (e instanceof BooleanLiteralExpr b) {
            return b.getValue();
        }
        if (e instanceof EnclosedExpr enclosed) {
            return eval(enclosed.getInner(), file, ctx);
        }
        if (e instanceof NameExpr || e instanceof FieldAccessExpr) {
            PsiElement target = file.resolveReference(e, ctx);
            if (target instanceof JpField field) {
                return field.computeConstantValue();
            }
            return target instanceof LibField field ? field.computeConstantValue() : null;
        }
        if (e instanceof CastExpr cast) {
            return cast(eval(cast.getExpression(), file, ctx), cast.getType().asString());
        }
        if (e instanceof ConditionalExpr conditional) {
            Object condition = eval(conditional.getCondition(), file, ctx);
            return condition instanceof Boolean b ? eval(b ? conditional.getThenExpr() : conditional.getElseExpr(), file, ctx) : null;
        }
        if (e instanceof UnaryExpr unary) {
            Object operand = eval(unary.getExpression(), file, ctx);
            return switch (unary.getOperator()) {
                case PLUS -> operand;
                // Minus on a char operand gives null in this stub, because Character is not a
                // Number, whereas IntelliJ's evaluator promotes it and yields an int, as Java does
                // for -'a'.
                case MINUS -> operand instanceof Number n ? arithmetic('-', 0, n) : null;
                case LOGICAL_COMPLEMENT -> operand instanceof Boolean b ? !b : null;
                // The bitwise complement ~ gives null here, unlike IntelliJ's evaluator, which
                // computes it for integral constants.
                default -> null;
            };
        }
        if (e instanceof BinaryExpr binary) {
            Object left = eval(binary.getLeft(), file, ctx);
            Object right = eval(binary.getRight(), file, ctx);
            if (left == null || right == null) {
                return null;
            }
            return switch (binary.getOperator()) {
                case PLUS -> left instanceof String || right instanceof String ? String.valueOf(left) + right : arithmetic('+', left, right);
                case MINUS -> arithmetic('-', left, right);
                case MULTIPLY -> arithmetic('*', left, right);
                case DIVIDE -> arithmetic('/', left, right);
                case REMAINDER -> arithmetic('%', left, right);
                case AND -> left instanceof Boolean a && right instanceof Boolean b ? a && b : null;
                case OR -> left instanceof Boolean a && right instanceof Boolean b ? a || b : null;
                // Comparisons, equality, shifts and the operators &, | and ^ all give null in this
                // stub, while IntelliJ's evaluator computes them for constant operands as Java
                // defines them for constant expressions.
                default -> null;
            };
        }
        return null;
    }

    private static Object cast(Object value, String type) {
        if (!(value instanceof Number) && !(value instanceof Character)) {
            return value;
        }
        long whole = value instanceof Character c ? c : ((Number) value).longValue();
        double real = value instanceof Character c ? c : ((Number) value).doubleValue();
        return switch (type) {
            case "int" -> (int) whole;
            case "long" -> whole;
            case "short" -> (short) whole;
            case "byte" -> (byte) whole;
            case "char" -> (char) whole;
            case "float" -> (float) real;
            case "double" -> real;
            default -> value;
        };
    }

    private static Object arithmetic(char op, Object a, Object b) {
        if (a instanceof Character c) {
            a = (int) c;
        }
        if (b instanceof Character c) {
            b = (int) c;
        }
        if (!(a instanceof Number x) || !(b instanceof Number y)) {
            return null;
        }
        DoubleBinaryOperator real;
        LongBinaryOperator whole;
        switch (op) {
            case '+' -> { real = (l, r) -> l + r; whole = (l, r) -> l + r; }
            case '-' -> { real = (l, r) -> l - r; whole = (l, r) -> l - r; }
            case '*' -> { real = (l, r) -> l * r; whole = (l, r) -> l * r; }
            case '/' -> { real = (l, r) -> l / r; whole = (l, r) -> l / r; }
            default -> { real = (l, r) -> l % r; whole = (l, r) -> l % r; }
        }
        if (x instanceof Double || y instanceof Double || x instanceof Float || y instanceof Float) {
            double v = real.applyAsDouble(x.doubleValue(), y.doubleValue());
            return x instanceof Double || y instanceof Double ? (Object) v : (Object) (float) v;
        }
        long v = whole.applyAsLong(x.longValue(), y.longValue());
        return x instanceof Long || y instanceof Long ? (Object) v : (Object) (int) v;
    }
}
