// Stand-in of the IntelliJ Platform: ApplicationComponent (legacy, created by the stand-in at start-up).
package com.intellij.openapi.components;

public interface ApplicationComponent extends BaseComponent {
}
