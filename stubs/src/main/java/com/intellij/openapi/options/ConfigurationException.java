// Stand-in of the IntelliJ Platform: ConfigurationException.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
}
