// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.controller;

import com.example.user.common.ApiPaths;
import com.example.user.common.Result;
import com.example.user.dto.CreateUserRequest;
import com.example.user.dto.UserDTO;
import java.util.List;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * User management
 */
@RestController
@RequestMapping(ApiPaths.USERS)
public class UserController extends BaseController<UserDTO, Long> {

    /**
     * Search users by name
     *
     * @param name part of the name
     * @param page page number, from 1
     */
    @GetMapping("/search")
    public List<UserDTO> search(@RequestParam("name") String name,
                                @RequestParam(value = "page", required = false, defaultValue = "1") Integer page) {
        return List.of();
    }

    /**
     * User detail
     */
    @GetMapping("/{id}/detail")
    public UserDTO detail(@PathVariable Long id, @RequestHeader("X-Token") String token,
                          @CookieValue(value = "session", required = false) String session) {
        return new UserDTO();
    }

    /**
     * Create a user
     */
    @PostMapping("/create")
    public Result<UserDTO> create(@RequestBody CreateUserRequest request) {
        return Result.ok(new UserDTO());
    }

    /**
     * Upload an avatar
     */
    @PostMapping(value = "/avatar")
    public Result<String> uploadAvatar(@RequestParam("file") MultipartFile file, @RequestParam Long userId) {
        return Result.ok(file.getOriginalFilename());
    }

    /**
     * Enable or disable a user
     */
    @RequestMapping(value = "/{id}/status", method = RequestMethod.PUT)
    public Result<Boolean> changeStatus(@PathVariable("id") Long id, @RequestParam Boolean enabled) {
        return Result.ok(enabled);
    }

    /**
     * Delete a user
     */
    @DeleteMapping(path = {"/{id}"})
    public Result<Void> delete(@PathVariable Long id) {
        return Result.ok(null);
    }
}
