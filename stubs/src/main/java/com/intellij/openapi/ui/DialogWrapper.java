// Stand-in of the IntelliJ Platform: DialogWrapper over a modal JDialog with OK and Cancel.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import standin.DataContexts;
import standin.Ide;

public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private final JDialog dialog;
    private int exitCode = CANCEL_EXIT_CODE;
    private boolean disposed;
    private boolean sized;
    private final Disposable disposable = () -> {
    };
    private final Action okAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doOKAction();
        }
    };
    private final Action cancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doCancelAction();
        }
    };

    protected DialogWrapper(Project project) {
        this(project, true);
    }

    protected DialogWrapper(boolean canBeParent) {
        this(null, canBeParent);
    }

    /**
     * canBeParent is ignored here, while in the platform it decides whether the dialog may own
     * other windows.
     */
    protected DialogWrapper(Project project, boolean canBeParent) {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        dialog = new JDialog(owner != null ? owner : Ide.getFrame(project), JDialog.DEFAULT_MODALITY_TYPE);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }
        });
        if (project != null) {
            DataContexts.register(dialog.getRootPane(), id -> CommonDataKeys.PROJECT.getName().equals(id) ? project : null);
        }
    }

    protected abstract JComponent createCenterPanel();

    /** builds the dialog: the center panel above the buttons of createActions() */
    protected void init() {
        JPanel root = new JPanel(new BorderLayout(0, 8));
        root.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JComponent center = createCenterPanel();
        if (center != null) {
            root.add(center, BorderLayout.CENTER);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        for (Action action : createActions()) {
            JButton button = new JButton(action);
            buttons.add(button);
            if (action == okAction) {
                dialog.getRootPane().setDefaultButton(button);
            }
        }
        root.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(root);
        dialog.getRootPane().registerKeyboardAction(e -> doCancelAction(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    protected Action getOKAction() {
        return okAction;
    }

    protected Action getCancelAction() {
        return cancelAction;
    }

    protected void doOKAction() {
        if (okAction.isEnabled()) {
            close(OK_EXIT_CODE);
        }
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode) {
        if (disposed) {
            return;
        }
        this.exitCode = exitCode;
        disposed = true;
        dialog.dispose();
        Disposer.dispose(disposable);
    }

    /** disposed when the dialog closes */
    public Disposable getDisposable() {
        return disposable;
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setSize(int width, int height) {
        sized = true;
        dialog.setSize(width, height);
    }

    /** shows the dialog; returns when it is closed */
    public void show() {
        if (disposed) {
            return;
        }
        if (!sized) {
            dialog.pack();
        }
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }
}
