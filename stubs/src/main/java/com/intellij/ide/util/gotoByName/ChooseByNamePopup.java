// Stand-in of the IntelliJ Platform: ChooseByNamePopup: the search-by-name popup over a model: its
// prompt, its checkbox and a tool area (a filter's button) above a text field that filters the list
// as you type, and the model's not-found message when nothing matches. Enter or a double click
// chooses the selected item; Escape or leaving the popup closes it.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import standin.Ide;

public class ChooseByNamePopup implements ChooseByNamePopupComponent {
    private final Project project;
    private final ChooseByNameModel model;
    private final JCheckBox checkBox;
    private final JPanel toolArea = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
    private final DefaultListModel<Object> items = new DefaultListModel<>();
    private final JList<Object> list = new JList<>(items);
    private final JTextField field = new JTextField();
    private final JLabel notFound = new JLabel(" ");
    private Callback callback;
    private JDialog dialog;
    private Component previousFocus;

    private ChooseByNamePopup(Project project, ChooseByNameModel model) {
        this.project = project;
        this.model = model;
        checkBox = new JCheckBox(model.getCheckBoxName(), model.loadInitialCheckBoxState());
        checkBox.setFocusable(false);
        checkBox.addActionListener(e -> rebuildList(false));
        toolArea.add(checkBox);
    }

    /**
     * The context is ignored, unlike the platform, which passes it to the item provider that looks
     * up the elements.
     */
    public static ChooseByNamePopup createPopup(Project project, ChooseByNameModel model, PsiElement context) {
        return new ChooseByNamePopup(project, model);
    }

    public void setToolArea(JComponent toolArea) {
        this.toolArea.add(toolArea);
    }

    /** the items of the names that match the text after the last separator and whose full name holds the text before it */
    public void rebuildList(boolean initial) {
        String text = field.getText().trim();
        int cut = 0;
        for (String separator : model.getSeparators()) {
            int index = text.lastIndexOf(separator);
            cut = Math.max(cut, index < 0 ? 0 : index + separator.length());
        }
        String pattern = text.substring(cut);
        String qualifier = text.substring(0, cut).toLowerCase(Locale.ROOT);
        boolean state = checkBox.isSelected();
        // The whole list is rebuilt at once on the calling thread, while the platform computes the
        // matches in the background.
        items.clear();
        for (String name : model.getNames(state)) {
            if (!matches(name, pattern)) {
                continue;
            }
            for (Object element : model.getElementsByName(name, state, text)) {
                if (String.valueOf(model.getFullName(element)).toLowerCase(Locale.ROOT).contains(qualifier)) {
                    items.addElement(element);
                }
            }
        }
        notFound.setText(!items.isEmpty() ? " " : state ? model.getNotFoundMessage() : model.getNotInMessage());
        if (!items.isEmpty()) {
            list.setSelectedIndex(0);
        }
    }

    /**
     * Without a CustomMatcherModel this is a plain case-insensitive substring test, unlike the
     * platform, whose matcher also accepts camel-hump abbreviations.
     */
    private boolean matches(String name, String pattern) {
        return model instanceof CustomMatcherModel custom ? custom.matches(name, pattern)
                : name.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
    }

    /**
     * The modality state and allowMultipleSelection are ignored, so only the one selected element
     * reaches the callback, unlike the platform, which can hand over several selected elements.
     */
    @Override
    public void invoke(Callback callback, ModalityState modalityState, boolean allowMultipleSelection) {
        this.callback = callback;
        list.setCellRenderer(model.getListCellRenderer());
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                rebuildList(false);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                rebuildList(false);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                rebuildList(false);
            }
        });
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int index = list.getSelectedIndex();
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DOWN -> list.setSelectedIndex(Math.min(index + 1, items.size() - 1));
                    case KeyEvent.VK_UP -> list.setSelectedIndex(Math.max(index - 1, 0));
                    case KeyEvent.VK_ENTER -> choose();
                    case KeyEvent.VK_ESCAPE -> close();
                    default -> {
                        return;
                    }
                }
                list.ensureIndexIsVisible(list.getSelectedIndex());
                e.consume();
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        rebuildList(true);
        show();
    }

    private void choose() {
        model.saveInitialCheckBoxState(checkBox.isSelected());
        Object element = list.getSelectedValue();
        if (element != null) {
            close();
            callback.elementChosen(element);
        }
    }

    /** closes the popup and gives the focus back to where it was */
    private void close() {
        if (dialog.isDisplayable()) {
            dialog.dispose();
            if (previousFocus != null) {
                previousFocus.requestFocus();
            }
        }
    }

    private void show() {
        previousFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        Window window = active != null ? active : Ide.getFrame(project);
        dialog = new JDialog(window);
        dialog.setUndecorated(true);
        JPanel top = new JPanel(new BorderLayout());
        JLabel prompt = new JLabel(model.getPromptText());
        prompt.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        top.add(prompt, BorderLayout.WEST);
        top.add(toolArea, BorderLayout.EAST);
        JPanel center = new JPanel(new BorderLayout());
        center.add(field, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(600, 300));
        center.add(scroll, BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        panel.add(top, BorderLayout.NORTH);
        panel.add(center, BorderLayout.CENTER);
        panel.add(notFound, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                close();
            }
        });
        dialog.setLocationRelativeTo(window);
        dialog.setVisible(true);
        field.requestFocusInWindow();
    }
}
