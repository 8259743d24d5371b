// Stand-in of the IntelliJ Platform: a list chooser popup: a filter field over the list; Enter or
// a double click chooses the selected item, Escape or leaving the popup closes it.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.IPopupChooserBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.util.Consumer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChooserPopup<T> implements IPopupChooserBuilder<T>, JBPopup {
    private final List<T> items;
    private String title;
    private ListCellRenderer<? super T> renderer;
    private Function<? super T, String> namer;
    private Consumer<? super T> callback;
    private final DefaultListModel<T> model = new DefaultListModel<>();
    private final JList<T> list = new JList<>(model);
    private final JTextField filter = new JTextField();
    private JDialog dialog;

    public ChooserPopup(List<? extends T> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public IPopupChooserBuilder<T> setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
        this.renderer = renderer;
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) {
        this.namer = namer;
        return this;
    }

    @Override
    public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public JBPopup createPopup() {
        list.setCellRenderer(renderer);
        filter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
        filter.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int index = list.getSelectedIndex();
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DOWN -> list.setSelectedIndex(Math.min(index + 1, model.size() - 1));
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
        applyFilter();
        return this;
    }

    /** keeps the items whose name contains every word of the filter, ignoring case */
    private void applyFilter() {
        String[] words = filter.getText().toLowerCase(Locale.ROOT).trim().split("\\s+");
        model.clear();
        for (T item : items) {
            String name = String.valueOf(namer.apply(item)).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) {
                match &= name.contains(word);
            }
            if (match) {
                model.addElement(item);
            }
        }
        if (!model.isEmpty()) {
            list.setSelectedIndex(0);
        }
    }

    private void choose() {
        T item = list.getSelectedValue();
        close();
        if (item != null) {
            callback.consume(item);
        }
    }

    private void close() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    private void show(Component owner) {
        Window window = owner instanceof Window w ? w : javax.swing.SwingUtilities.getWindowAncestor(owner);
        dialog = new JDialog(window);
        dialog.setUndecorated(true);
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
        panel.add(new JLabel(" " + title), BorderLayout.NORTH);
        JPanel center = new JPanel(new BorderLayout());
        center.add(filter, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(600, 300));
        center.add(scroll, BorderLayout.CENTER);
        panel.add(center, BorderLayout.CENTER);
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
        filter.requestFocusInWindow();
    }

    @Override
    public void showUnderneathOf(Component component) {
        show(component);
    }

    @Override
    public void showCenteredInCurrentWindow(Project project) {
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        show(active != null ? active : Ide.getFrame(project));
    }
}
