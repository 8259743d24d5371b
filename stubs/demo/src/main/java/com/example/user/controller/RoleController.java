// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.controller;

import com.example.user.common.ApiPaths;
import com.example.user.common.Result;
import java.util.List;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Roles
 */
@RestController
@RequestMapping(ApiPaths.ROLES)
public class RoleController {

    /**
     * List the role names
     */
    @RequestMapping(value = "/list", method = {RequestMethod.GET, RequestMethod.POST})
    public Result<List<String>> list(@RequestParam(required = false) String prefix) {
        return Result.ok(List.of("admin", "user"));
    }
}
