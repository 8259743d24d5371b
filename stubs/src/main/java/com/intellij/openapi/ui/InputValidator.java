// Stand-in of the IntelliJ Platform: InputValidator.
package com.intellij.openapi.ui;

public interface InputValidator {
    boolean checkInput(String inputString);

    boolean canClose(String inputString);
}
