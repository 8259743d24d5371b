// Stand-in of the IntelliJ Platform: Messages over JOptionPane.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import standin.Ide;

public class Messages {
    public static Icon getInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    private static Component parent(Project project) {
        Component active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        return active != null ? active : Ide.getFrame(project);
    }

    public static void showMessageDialog(Project project, String message, String title, Icon icon) {
        JOptionPane.showMessageDialog(parent(project), message, title, JOptionPane.INFORMATION_MESSAGE, icon);
    }

    /** the entered text, or null when cancelled; OK is accepted only when the validator agrees */
    public static String showInputDialog(Project project, String message, String title, Icon icon,
                                         String initialValue, InputValidator validator) {
        JTextField field = new JTextField(initialValue, 30);
        List<Object> content = new ArrayList<>();
        if (message != null && !message.isEmpty()) {
            content.add(message);
        }
        content.add(field);
        JOptionPane pane = new JOptionPane(content.toArray(), JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, icon);
        JDialog dialog = pane.createDialog(parent(project), title);
        dialog.addWindowFocusListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowGainedFocus(java.awt.event.WindowEvent e) {
                field.requestFocusInWindow();
            }
        });
        while (true) {
            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            dialog.setVisible(true);
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
                dialog.dispose();
                return null;
            }
            String text = field.getText();
            // An invalid text here only beeps and shows the dialog again, while the platform
            // disables OK as long as checkInput is false.
            if (validator.checkInput(text) && validator.canClose(text)) {
                dialog.dispose();
                return text;
            }
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
