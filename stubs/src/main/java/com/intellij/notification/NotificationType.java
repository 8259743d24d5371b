// Stand-in of the IntelliJ Platform: NotificationType.
package com.intellij.notification;

public enum NotificationType {
    INFORMATION, WARNING, ERROR
}
