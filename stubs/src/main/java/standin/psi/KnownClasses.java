// Stand-in of the IntelliJ Platform's class index for the libraries of a Spring project, whose jars the
// stand-in does not have: the qualified names by which "import package.*" resolves their classes.
package standin.psi;

import java.util.Set;

final class KnownClasses {
    private static final Set<String> NAMES = Set.of(
            "org.springframework.stereotype.Controller",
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
            "org.springframework.web.bind.annotation.RequestPart",
            "org.springframework.web.multipart.MultipartFile",
            "org.springframework.http.ResponseEntity",
            "javax.servlet.http.HttpServletRequest",
            "javax.servlet.http.HttpServletResponse",
            "javax.validation.constraints.NotNull",
            "javax.validation.constraints.NotBlank",
            "javax.validation.constraints.NotEmpty",
            "jakarta.validation.constraints.NotNull",
            "jakarta.validation.constraints.NotBlank",
            "jakarta.validation.constraints.NotEmpty",
            "com.fasterxml.jackson.annotation.JsonIgnore",
            "com.fasterxml.jackson.annotation.JsonProperty",
            "io.swagger.annotations.Api",
            "io.swagger.annotations.ApiOperation",
            "io.swagger.annotations.ApiParam",
            "io.swagger.annotations.ApiModelProperty",
            "io.swagger.annotations.ApiImplicitParam",
            "io.swagger.annotations.ApiImplicitParams");

    private KnownClasses() {
    }

    static boolean contains(String qualifiedName) {
        return NAMES.contains(qualifiedName);
    }
}
