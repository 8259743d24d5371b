// Stand-in of the IntelliJ Platform: ModalityState. Swing's event queue runs every state alike.
package com.intellij.openapi.application;

public abstract class ModalityState {
    private static final ModalityState ANY = new ModalityState() {
    };
    private static final ModalityState DEFAULT = new ModalityState() {
    };

    public static ModalityState any() {
        return ANY;
    }

    public static ModalityState defaultModalityState() {
        return DEFAULT;
    }
}
