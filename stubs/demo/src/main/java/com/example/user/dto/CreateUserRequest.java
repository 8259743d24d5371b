// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.dto;

import java.util.List;
import java.util.Map;
import javax.validation.constraints.NotBlank;

/**
 * Data of a new user.
 */
public class CreateUserRequest {
    /** User name */
    @NotBlank
    private String name;
    /** Email address */
    private String email;
    /** Gender */
    private Gender gender;
    /** Address */
    private AddressDTO address;
    /** Tags */
    private List<String> tags;
    /** Level with its label */
    private Labeled<Integer> level;
    /** Extra attributes */
    private Map<String, Object> attributes;
}
