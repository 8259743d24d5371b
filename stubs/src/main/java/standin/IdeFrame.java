// Stand-in of the IntelliJ Platform: the start's window of a project: the project's files (with the
// ProjectViewPopupMenu actions), an editor (gutter icons of the line marker providers, the
// EditorPopupMenu actions), the tool windows on the right, a Settings menu and a notification strip.
package standin;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.notification.Notification;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import standin.psi.JavaProjectModel;

public class IdeFrame extends JFrame {
    private final ProjectImpl project;
    private final JTextArea text = new JTextArea();
    private final Gutter gutter = new Gutter();
    private final JLabel fileLabel = new JLabel(" ");
    private final JLabel status = new JLabel(" ");
    private final JPanel notifications = new JPanel();
    private final List<Notification> shown = new ArrayList<>();
    private final JTree tree;
    private VirtualFile file;
    private PsiFile psiFile;
    private boolean dirty;
    private boolean loading;

    public IdeFrame(ProjectImpl project) {
        super(project.getName() + " - stand-in IDE");
        this.project = project;
        DataContexts.register(getRootPane(), id -> CommonDataKeys.PROJECT.getName().equals(id) ? project : null);

        // The tree is read from disk once, when the frame is built, so files created later never
        // appear in it. The platform's project view refreshes as the virtual file system changes.
        tree = new JTree(node(new File(project.getBasePath())));
        tree.addTreeSelectionListener(e -> {
            File f = selectedFiles().stream().findFirst().orElse(null);
            if (f != null && f.isFile()) {
                VirtualFile vf = model().findVirtualFile(f);
                if (vf != null && !vf.equals(file)) {
                    openFile(vf, 0);
                }
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    treePopup(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    treePopup(e);
                }
            }
        });
        DataContexts.register(tree, this::treeData);

        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        text.setTabSize(4);
        text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        text.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    editorPopup(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    editorPopup(e);
                }
            }
        });
        text.registerKeyboardAction(e -> saveDocument(), KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
        DataContexts.register(text, this::editorData);
        JScrollPane editorScroll = new JScrollPane(text);
        editorScroll.setRowHeaderView(gutter);
        JPanel editorPanel = new JPanel(new BorderLayout());
        editorPanel.add(fileLabel, BorderLayout.NORTH);
        editorPanel.add(editorScroll, BorderLayout.CENTER);

        JPanel toolWindows = new JPanel();
        toolWindows.setLayout(new BoxLayout(toolWindows, BoxLayout.Y_AXIS));
        JMenu windowMenu = new JMenu("Tool Windows");
        for (ToolWindowImpl toolWindow : ((ToolWindowManagerImpl) com.intellij.openapi.wm.ToolWindowManager
                .getInstance(project)).getToolWindows().values()) {
            toolWindows.add(toolWindow.getComponent());
            // Every tool window is shown at the start and stacked in one right-hand column,
            // whatever its anchor. The platform places each tool window by its anchor and restores
            // its remembered visibility.
            toolWindow.show(null);
            JMenuItem item = new JMenuItem(toolWindow.getId());
            item.addActionListener(e -> {
                if (toolWindow.isVisible()) {
                    toolWindow.hide(null);
                } else {
                    toolWindow.show(null);
                }
            });
            windowMenu.add(item);
        }

        JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editorPanel, toolWindows);
        right.setResizeWeight(0.45);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), right);
        main.setDividerLocation(230);
        notifications.setLayout(new BoxLayout(notifications, BoxLayout.Y_AXIS));
        JPanel south = new JPanel(new BorderLayout());
        south.add(notifications, BorderLayout.CENTER);
        status.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        south.add(status, BorderLayout.SOUTH);
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setJMenuBar(menuBar(windowMenu));

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                right.setDividerLocation(0.42);
            }

            @Override
            public void windowClosed(WindowEvent e) {
                saveDocument();
                project.close();
                Ide.closed(project);
                ApplicationImpl.getInstance().saveAll();
                // Closing the window ends the whole JVM, after the project is closed and all state
                // is saved. The platform's project window closes only that project and keeps the
                // IDE running.
                System.exit(0);
            }
        });
        setSize(1500, 900);
        setLocationRelativeTo(null);
    }

    private JavaProjectModel model() {
        return JavaProjectModel.getInstance(project);
    }

    private JMenuBar menuBar(JMenu windowMenu) {
        JMenuBar bar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem save = new JMenuItem("Save");
        save.addActionListener(e -> saveDocument());
        fileMenu.add(save);
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> dispose());
        fileMenu.add(exit);
        bar.add(fileMenu);
        JMenu settings = new JMenu("Settings");
        SettingsDialog.registered().forEach((cls, name) -> {
            JMenuItem item = new JMenuItem(name);
            item.addActionListener(e -> SettingsDialog.show(project, cls));
            settings.add(item);
        });
        bar.add(settings);
        bar.add(windowMenu);
        return bar;
    }

    // project view

    private static DefaultMutableTreeNode node(File f) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(f) {
            @Override
            public String toString() {
                return f.getName();
            }
        };
        File[] children = f.listFiles(c -> !c.getName().startsWith(".") && !c.getName().equals("target"));
        if (children != null) {
            Arrays.sort(children, Comparator.comparing((File c) -> !c.isDirectory()).thenComparing(File::getName));
            for (File child : children) {
                node.add(node(child));
            }
        }
        return node;
    }

    private List<File> selectedFiles() {
        List<File> files = new ArrayList<>();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                files.add((File) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
            }
        }
        return files;
    }

    private Object treeData(String id) {
        List<VirtualFile> files = new ArrayList<>();
        for (File f : selectedFiles()) {
            VirtualFile vf = model().findVirtualFile(f);
            if (vf != null) {
                files.add(vf);
            }
        }
        if (files.isEmpty()) {
            return null;
        }
        PsiFile single = files.size() == 1 ? model().findPsiFile(files.get(0)) : null;
        if (CommonDataKeys.VIRTUAL_FILE_ARRAY.getName().equals(id)) {
            return files.toArray(new VirtualFile[0]);
        }
        if (CommonDataKeys.PSI_FILE.getName().equals(id)) {
            return single;
        }
        if (CommonDataKeys.PSI_ELEMENT.getName().equals(id) && single != null) {
            for (PsiElement leaf : model().getLeafElements(single)) {
                if (leaf.getParent() instanceof PsiClass) {
                    return leaf.getParent();
                }
            }
            return single;
        }
        if (LangDataKeys.MODULE.getName().equals(id)) {
            return ModuleUtil.findModuleForFile(files.get(0), project);
        }
        return null;
    }

    private void treePopup(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path != null && !tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
        showPopup("ProjectViewPopupMenu", tree, e);
    }

    private void showPopup(String groupId, JComponent component, MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();
        DataContext context = DataContexts.of(component);
        ActionSupport.fillMenu(menu, ActionRegistry.get().getGroup(groupId), context, groupId);
        if (menu.getComponentCount() > 0) {
            menu.show(component, e.getX(), e.getY());
        }
    }

    // editor

    /** opens the file in the editor with the caret at offset */
    public void openFile(VirtualFile vf, int offset) {
        // Only one file is open at a time. Opening another file first writes the current text to
        // disk and then replaces it. The platform opens each file in its own tab and keeps unsaved
        // changes in memory.
        if (!vf.equals(file)) {
            saveDocument();
            try {
                loading = true;
                // The file is always read, and later written, as UTF-8. The platform uses each
                // file's own detected or configured charset.
                text.setText(new String(vf.contentsToByteArray(), StandardCharsets.UTF_8));
            } catch (IOException ex) {
                setStatus("cannot read " + vf.getPath() + ": " + ex.getMessage());
                return;
            } finally {
                loading = false;
            }
            file = vf;
            dirty = false;
            psiFile = model().findPsiFile(vf);
            updateMarkers();
        }
        fileLabel.setText(" " + vf.getPath());
        text.setCaretPosition(Math.max(0, Math.min(offset, text.getDocument().getLength())));
        try {
            Rectangle r = text.modelToView2D(text.getCaretPosition()).getBounds();
            r.height = Math.max(r.height, text.getVisibleRect().height / 2);
            text.scrollRectToVisible(r);
        } catch (BadLocationException ignored) {
            // caret was clamped above
        }
        text.requestFocusInWindow();
    }

    private void changed() {
        if (!loading) {
            dirty = true;
        }
    }

    /** writes the editor's text to its file when changed, then re-reads the project's PSI */
    public void saveDocument() {
        if (file == null || !dirty) {
            return;
        }
        try {
            Files.writeString(file.toNioPath(), text.getText(), StandardCharsets.UTF_8);
            dirty = false;
            model().reload();
            psiFile = model().findPsiFile(file);
            updateMarkers();
            setStatus("saved " + file.getName());
        } catch (IOException ex) {
            setStatus("cannot save " + file.getPath() + ": " + ex.getMessage());
        }
    }

    PsiFile getPsiFile() {
        return psiFile;
    }

    private Object editorData(String id) {
        if (file == null) {
            return null;
        }
        if (CommonDataKeys.EDITOR.getName().equals(id)) {
            return new EditorImpl(project, text);
        }
        if (CommonDataKeys.VIRTUAL_FILE_ARRAY.getName().equals(id)) {
            return new VirtualFile[]{file};
        }
        if (psiFile == null) {
            return null;
        }
        if (CommonDataKeys.PSI_FILE.getName().equals(id)) {
            return psiFile;
        }
        if (CommonDataKeys.PSI_ELEMENT.getName().equals(id)) {
            return model().findTargetElement(psiFile, text.getCaretPosition());
        }
        if (LangDataKeys.MODULE.getName().equals(id)) {
            return ModuleUtil.findModuleForPsiElement(psiFile);
        }
        return null;
    }

    private void editorPopup(MouseEvent e) {
        // The PSI sees the editor's text only after a save to disk and a reload of the whole
        // model, so a right-click saves first. The platform keeps its PSI in step with unsaved
        // document changes.
        saveDocument();
        int offset = text.viewToModel2D(e.getPoint());
        if (offset >= 0 && text.getSelectedText() == null) {
            text.setCaretPosition(offset);
        }
        showPopup("EditorPopupMenu", text, e);
    }

    /**
     * Markers are recomputed only when a file is opened or saved, so after unsaved edits they sit
     * on stale offsets. The platform's daemon recomputes them in the background after each change.
     */
    private void updateMarkers() {
        gutter.markers.clear();
        if (psiFile != null) {
            for (PsiElement leaf : model().getLeafElements(psiFile)) {
                for (LineMarkerProvider provider : ApplicationImpl.getInstance().getLineMarkerProviders()) {
                    try {
                        LineMarkerInfo<?> info = provider.getLineMarkerInfo(leaf);
                        if (info != null) {
                            gutter.markers.add(info);
                        }
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        gutter.revalidate();
        gutter.repaint();
    }

    /** line numbers and the line markers' icons; a click on an icon calls its navigation handler */
    private class Gutter extends JComponent {
        final List<LineMarkerInfo<?>> markers = new ArrayList<>();

        Gutter() {
            setToolTipText("");
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    LineMarkerInfo<?> info = markerAt(e.getPoint());
                    if (info != null && info.getNavigationHandler() != null) {
                        navigate(info, e);
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        private <T extends PsiElement> void navigate(LineMarkerInfo<T> info, MouseEvent e) {
            ((GutterIconNavigationHandler<T>) info.getNavigationHandler()).navigate(e, info.getElement());
        }

        private int lineHeight() {
            return text.getFontMetrics(text.getFont()).getHeight();
        }

        private int lineOf(int offset) {
            try {
                return text.getLineOfOffset(Math.min(offset, text.getDocument().getLength()));
            } catch (BadLocationException e) {
                return -1;
            }
        }

        private int yOf(int line) {
            try {
                return text.modelToView2D(text.getLineStartOffset(line)).getBounds().y;
            } catch (BadLocationException e) {
                return line * lineHeight();
            }
        }

        private LineMarkerInfo<?> markerAt(Point p) {
            int line = lineOf(text.viewToModel2D(new Point(0, p.y)));
            for (LineMarkerInfo<?> info : markers) {
                if (lineOf(info.startOffset) == line && p.x >= getWidth() - 20) {
                    return info;
                }
            }
            return null;
        }

        @Override
        public String getToolTipText(MouseEvent e) {
            LineMarkerInfo<?> info = markerAt(e.getPoint());
            return info == null ? null : info.getLineMarkerTooltip();
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(60, text.getPreferredSize().height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(new Color(0xF0F0F0));
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(text.getFont().deriveFont(11f));
            g.setColor(Color.GRAY);
            int ascent = text.getFontMetrics(text.getFont()).getAscent();
            Rectangle clip = g.getClipBounds();
            for (int line = 0; line < text.getLineCount(); line++) {
                int y = yOf(line);
                if (y + lineHeight() >= clip.y && y <= clip.y + clip.height) {
                    g.drawString(String.valueOf(line + 1), 4, y + ascent);
                }
            }
            for (LineMarkerInfo<?> info : markers) {
                int y = yOf(lineOf(info.startOffset));
                Icon icon = info.getIcon();
                if (icon == null || icon instanceof BlankIcon || icon.getIconWidth() <= 0) {
                    g.setColor(new Color(0x3875D7));
                    g.fillPolygon(new int[]{getWidth() - 16, getWidth() - 4, getWidth() - 16},
                            new int[]{y + 2, y + 8, y + 14}, 3);
                } else {
                    icon.paintIcon(this, g, getWidth() - 18, y);
                }
            }
        }
    }

    // notifications and status

    void setStatus(String message) {
        status.setText(message);
    }

    void showNotification(Notification notification) {
        shown.add(notification);
        // The strip keeps only the three newest notifications; Ide.getNotifications still holds
        // them all. The platform lists every notification in its notifications tool window.
        while (shown.size() > 3) {
            shown.remove(0);
        }
        renderNotifications();
    }

    private void hideNotification(Notification notification) {
        if (shown.remove(notification)) {
            renderNotifications();
        }
    }

    private void renderNotifications() {
        notifications.removeAll();
        for (Notification n : shown) {
            JPanel row = new JPanel(new BorderLayout(8, 0));
            row.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
                    BorderFactory.createEmptyBorder(3, 6, 3, 6)));
            row.setBackground(switch (n.getType()) {
                case ERROR -> new Color(0xFFE0E0);
                case WARNING -> new Color(0xFFF6D5);
                default -> new Color(0xE6F2E6);
            });
            row.add(new JLabel("<html><b>" + n.getTitle() + "</b>&nbsp;&nbsp;" + n.getContent() + "</html>"), BorderLayout.CENTER);
            JPanel buttons = new JPanel();
            buttons.setOpaque(false);
            buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
            for (AnAction action : n.getActions()) {
                JButton button = new JButton(action.getTemplatePresentation().getText());
                DataContext context = id -> Notification.KEY.getName().equals(id) ? n
                        : CommonDataKeys.PROJECT.getName().equals(id) ? project : null;
                button.addActionListener(e -> ActionSupport.perform(action, context, "Notification", null));
                buttons.add(button);
                buttons.add(Box.createHorizontalStrut(4));
            }
            JButton close = new JButton("x");
            close.addActionListener(e -> hideNotification(n));
            buttons.add(close);
            row.add(buttons, BorderLayout.EAST);
            notifications.add(row);
        }
        notifications.revalidate();
        notifications.repaint();
    }
}
