// Stand-in of the IntelliJ Platform: Notification. notify prints it and shows it in the start's
// notification strip, its actions as buttons.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import standin.Ide;

public class Notification {
    public static final DataKey<Notification> KEY = DataKey.create("Notification");

    private final String title;
    private final String content;
    private final NotificationType type;
    private final List<AnAction> actions = new ArrayList<>();

    /**
     * The groupId is dropped here, unlike the platform's Notification, which keeps it and returns
     * it from getGroupId.
     */
    public Notification(String groupId, String title, String content, NotificationType type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public static Notification get(AnActionEvent e) {
        return e.getData(KEY);
    }

    public Notification addAction(AnAction action) {
        actions.add(action);
        return this;
    }

    public void notify(Project project) {
        StringBuilder line = new StringBuilder("[" + type + "] " + title + ": " + content);
        for (AnAction action : actions) {
            line.append(" [").append(action.getTemplatePresentation().getText()).append(']');
        }
        System.out.println(line);
        Ide.showNotification(project, this);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public NotificationType getType() {
        return type;
    }

    public List<AnAction> getActions() {
        return actions;
    }
}
