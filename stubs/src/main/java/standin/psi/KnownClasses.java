// Stand-in of the IntelliJ Platform's class index for the libraries of a Spring project, whose jars the
// stand-in does not have: the qualified names by which "import org.springframework.web.bind.annotation.*"
// (the only library package imported with ".*" in the demo and the tests) resolves its classes.
package standin.psi;

import java.util.Set;

final class KnownClasses {
    private static final Set<String> NAMES = Set.of(
            "org.springframework.web.bind.annotation.RestController",
            "org.springframework.web.bind.annotation.RequestMapping",
            "org.springframework.web.bind.annotation.GetMapping",
            "org.springframework.web.bind.annotation.PostMapping",
            "org.springframework.web.bind.annotation.PutMapping",
            "org.springframework.web.bind.annotation.DeleteMapping",
            "org.springframework.web.bind.annotation.PatchMapping",
            "org.springframework.web.bind.annotation.RequestMethod",
            "org.springframework.web.bind.annotation.RequestParam",
            "org.springframework.web.bind.annotation.PathVariable",
            "org.springframework.web.bind.annotation.RequestBody",
            "org.springframework.web.bind.annotation.RequestHeader",
            "org.springframework.web.bind.annotation.CookieValue",
            "org.springframework.web.bind.annotation.RequestPart");

    private KnownClasses() {
    }

    /**
     * Any other class of that package gives false, though the platform would find it in the jar.
     */
    static boolean contains(String qualifiedName) {
        return NAMES.contains(qualifiedName);
    }
}
