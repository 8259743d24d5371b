// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.dto;

/**
 * Postal address.
 */
public class AddressDTO {
    /** City */
    private String city;
    /** Street and number */
    private String street;
    /** Postal code */
    private String zipCode;
}
