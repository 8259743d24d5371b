// Stand-in of the IntelliJ Platform's PSI: a wildcard type argument.
package standin.psi;

import com.intellij.psi.PsiType;
import com.intellij.psi.PsiWildcardType;

final class WildcardTypeImpl extends PsiWildcardType {
    WildcardTypeImpl(boolean isExtending, PsiType bound) {
        super(isExtending, bound);
    }
}
