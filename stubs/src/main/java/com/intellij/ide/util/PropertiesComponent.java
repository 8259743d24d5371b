// Stand-in of the IntelliJ Platform: PropertiesComponent (project-level key/value store,
// implemented by standin.PropertiesComponentImpl).
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;

import standin.PropertiesComponentImpl;

public abstract class PropertiesComponent {
    public static PropertiesComponent getInstance(Project project) {
        return project.getService(PropertiesComponentImpl.class);
    }

    public abstract String getValue(String name);

    public abstract void setValue(String name, String value);

    public boolean isTrueValue(String name) {
        return Boolean.parseBoolean(getValue(name));
    }
}
