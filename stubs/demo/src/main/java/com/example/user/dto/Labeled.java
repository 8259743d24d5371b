// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.dto;

/**
 * A value with a label.
 */
public class Labeled<V> {
    /** Label shown to people */
    private String label;
    /** The value */
    private V value;
}
