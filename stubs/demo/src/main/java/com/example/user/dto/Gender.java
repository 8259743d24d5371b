// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.dto;

/**
 * Gender of a user.
 */
public enum Gender {
    /** Male */
    MALE("M"),
    /** Female */
    FEMALE("F");

    private final String code;

    Gender(String code) {
        this.code = code;
    }
}
