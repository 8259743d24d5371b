// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.controller;

import com.example.user.common.Result;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Read and save operations shared by the controllers of one entity.
 */
public abstract class BaseController<T, ID> {

    /**
     * Get one by id
     */
    @GetMapping("/{id}")
    public Result<T> get(@PathVariable("id") ID id) {
        return Result.ok(null);
    }

    /**
     * Save one
     */
    @PostMapping("/save")
    public Result<T> save(@RequestBody T entity) {
        return Result.ok(entity);
    }
}
