// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.dto;

import java.util.Date;
import java.util.List;

/**
 * A user as the API returns it.
 */
public class UserDTO {
    /** User id */
    private Long id;
    /** User name */
    private String name;
    /** Age in years */
    private Integer age;
    /** Gender */
    private Gender gender;
    /** Birthday */
    private Date birthday;
    /** Home address */
    private AddressDTO address;
    /** Role names */
    private List<String> roles;
    private static final long serialVersionUID = 1L;
}
