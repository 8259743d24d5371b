package cn.obdara.utils.psi;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PsiGenericUtils {

    private PsiGenericUtils() {
    }

    /**
     * Type-parameter name to the concrete type given along the superclass chain, e.g.
     * UserController extends BaseController&lt;User&gt; gives {T: User}.
     */
    public static Map<String, PsiType> getGenericMap(PsiClass psiClass) {
        Map<String, PsiType> map = new HashMap<>();
        collect(psiClass, map, new HashSet<>());
        return map;
    }

    private static void collect(PsiClass psiClass, Map<String, PsiType> map, Set<PsiClass> visited) {
        // visited stops endless recursion on a cyclic extends chain, as in A extends B and B
        // extends A.
        if (!visited.add(psiClass)) {
            return;
        }
        // A class has at most one entry here; an interface can have several, and every one is
        // walked.
        for (PsiClassType superType : psiClass.getExtendsListTypes()) {
            PsiClass superClass = superType.resolve();
            if (superClass == null) {
                continue;
            }
            PsiTypeParameter[] typeParameters = superClass.getTypeParameters();
            PsiType[] arguments = superType.getParameters();
            Map<String, PsiType> level = new HashMap<>();
            // A raw supertype has no arguments, so it binds nothing; surplus parameters or
            // arguments are ignored.
            for (int i = 0; i < typeParameters.length && i < arguments.length; i++) {
                PsiType argument = arguments[i];
                // An argument that is itself a type variable, as E in Mid<E> extends Box<E>, takes the type
                // that the subclass, visited before, bound to that variable.
                if (argument instanceof PsiClassType classType && classType.resolve() instanceof PsiTypeParameter variable) {
                    // If the subclass bound nothing to that variable, this gives null and the
                    // parameter stays unbound.
                    argument = map.get(variable.getName());
                }
                if (argument != null) {
                    level.put(typeParameters[i].getName(), argument);
                }
            }
            // Bindings go through level first, so variables on this level are resolved against the
            // subclass's bindings and not against ones just made. Keys are bare names, so a deeper
            // T overwrites a shallower one: A extends B<String>, B<T> extends C<Integer>, C<T>
            // gives {T: Integer}.
            map.putAll(level);
            collect(superClass, map, visited);
        }
    }
}
