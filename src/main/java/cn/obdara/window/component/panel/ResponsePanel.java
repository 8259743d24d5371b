/*
 * Shows one response across three top tabs, added in constructor order: Response, Headers and
 * Cookie. The Response tab holds left-side tabs Pretty, Raw and Preview under a bar with a charset
 * box, the status label and a toolbar with download and soft-wrap actions. setResponseResult
 * stores the body bytes and headers in fields, decodes the bytes as UTF-8, lets RawEnum choose how
 * Pretty is formatted, swaps Preview for an image panel or an embedded browser, and refills both
 * tables; resetData returns everything to the empty state. The charset listener and the download
 * action read only those stored fields, so they always act on the latest response set.
 */
package cn.obdara.window.component.panel;

import cn.obdara.common.component.editor.CustomEditor;
import cn.obdara.entity.ResponseCookie;
import cn.obdara.entity.ResponseResult;
import cn.obdara.entity.enums.ChaesetEnum;
import cn.obdara.entity.enums.RawEnum;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.common.MySoftWrapsAction;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.Header;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.table.JBTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.NotNull;

/**
 * 响应的面板
 */
public class ResponsePanel extends JTabbedPane implements Disposable {
    /**
     * Tabs sit on the left side; they hold the Pretty, Raw and Preview views of the body.
     */
    private final JTabbedPane responseTabbedPane = new JBTabbedPane(JBTabbedPane.LEFT);
    /**
     * Body bytes of the response last passed to setResponseResult; null before the first one and
     * after resetData, which both readers of this field check for.
     */
    private byte[] response;
    /**
     * Kept so the download action can take a file name from the Content-Disposition header.
     */
    private Map<String, List<String>> headers;
    private final JComboBox<ChaesetEnum> charset = new ComboBox<>(ChaesetEnum.values());
    private CustomEditor customEditorPretty;
    private CustomEditor customEditorRaw;
    /**
     * Holds whichever component currently fills the Preview tab (empty panel, Image or browser
     * component), so it can be removed by reference before a new one is added.
     */
    private JComponent customEditorPreview;
    /**
     * Only the browser made for the latest HTML response; it is disposed when the next HTML
     * response replaces it.
     */
    private JBCefBrowser jbCefBrowser;
    private ResponseHeaderTable responseHeaderTable;
    private ResponseCookieTable responseCookieTable;
    private final JLabel status = new JBLabel();
    private JPanel responseBodyPanel;

    private final Project project;
    /**
     * Built once in initResponseBody but only shown after setResponseResult puts it into
     * northPanel; resetData hides it again.
     */
    private JComponent toolbarComponent;
    private final JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));

    public ResponsePanel(Project project) {
        this.project = project;
        initResponseBody();
        initResponseHeader();
        initResponseCookie();
    }

    private void initResponseCookie() {
        responseCookieTable = new ResponseCookieTable();

        JScrollPane headerPane = new JBScrollPane(responseCookieTable);
        add("Cookie", headerPane);
    }

    private void initResponseBody() {

        responseBodyPanel= new JPanel();
        add("Response", responseBodyPanel);
        // Makes the body tab the one selected when the panel first appears, even though header and
        // cookie tabs are added after it.
        setSelectedComponent(responseBodyPanel);

        responseBodyPanel.setLayout(new BorderLayout());
        responseBodyPanel.add(responseTabbedPane, BorderLayout.CENTER);

        northPanel.add(charset);
        responseBodyPanel.add(northPanel, BorderLayout.NORTH);

        // Starts as JSON; setResponseResult later switches its file type to whatever RawEnum
        // detects.
        customEditorPretty = new CustomEditor(project, RawEnum.JSON.getFileType());
        responseTabbedPane.add(Bundle.getString("base.Pretty"), customEditorPretty);
        responseTabbedPane.setSelectedComponent(customEditorPretty);

        customEditorRaw = new CustomEditor(project, RawEnum.PLAIN.getFileType());
        responseTabbedPane.add(Bundle.getString("base.Raw"), customEditorRaw);

        customEditorPreview = new JPanel();
        responseTabbedPane.add(Bundle.getString("base.Preview"), customEditorPreview);

        charset.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // A combo change fires a DESELECTED event for the old item and a SELECTED one for
                // the new; only the latter re-decodes.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    ChaesetEnum chaesetEnum = (ChaesetEnum) charset.getSelectedItem();
                    try {
                        if (response == null || response.length == 0) {
                            return;
                        }
                        String text = new String(response, chaesetEnum.getName());
                        RawEnum rawEnum = RawEnum.getByText(text);
                        // Image bodies are left as they are, since decoding them as text in
                        // another charset would only replace the shown text with other text of no
                        // use.
                        Image image = new Image(response);
                        if (image.getImage() != null) {
                            return;
                        }
                        // Pretty gets the reformatted text but keeps its current file type,
                        // because the one-argument setText is used here.
                        String beautifyString = rawEnum.getBeautifyString(text);
                        customEditorPretty.setText(beautifyString);
                        customEditorRaw.setText(new String(response, chaesetEnum.getName()));
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
            }
        });

        northPanel.add(status);


        DefaultActionGroup toolGroup = new DefaultActionGroup();
        AnAction action = new AnAction(Bundle.getString("base.Download"), Bundle.getString("base.Download"), IconUtil.DOWNLOAD) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                if (response == null || response.length == 0) {
                    return;
                }
                // Decoded as UTF-8 whatever charset is selected; the text is used only to pick a
                // file extension.
                String text = new String(response, StandardCharsets.UTF_8);
                RawEnum rawEnum = RawEnum.getByText(text);
                String postfix = RawEnum.getPostfix(rawEnum);
                // Default name is the current time in yyyy_MM_dd_HH_mm_ss form plus the extension
                // RawEnum gives for the detected type.
                String fileName = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss")).concat(postfix);
                if (headers != null) {
                    // Only the first Content-Disposition value is looked at, under the exact key
                    // hutool's Header enum provides.
                    List<String> list = headers.get(Header.CONTENT_DISPOSITION.getValue());
                    if (CollectionUtil.isNotEmpty(list)) {
                        String s = list.get(0);
                        if (StrUtil.isNotEmpty(s) && s.contains("filename=")) {
                            try {
                                // The name ends at the next parameter and may be quoted.
                                String name = StrUtil.subBefore(s.substring(s.indexOf("filename=") + "filename=".length()), ";", false);
                                // For a header value of attachment; filename="a.txt"; size=3 the
                                // text after filename= is "a.txt"; size=3, cutting at the first
                                // semicolon gives "a.txt", and stripping the quotes gives a.txt;
                                // without a semicolon hutool's subBefore keeps the whole
                                // remainder. Any exception keeps the timestamp name.
                                fileName = StrUtil.strip(name.trim(), "\"");
                            } catch (Exception e1) {
                                // ignore
                            }
                        }
                    }
                }
                //单独设置文件保存地址
                FileSaverDescriptor descriptor = new FileSaverDescriptor("Save", "Choose path");
                FileSaverDialog saveFileDialog = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project);
                // No starting directory is given, only the suggested name; the wrapper is null
                // when the user cancels, in which case nothing is written.
                VirtualFileWrapper virtualFileWrapper = saveFileDialog.save((VirtualFile) null, fileName);
                if (virtualFileWrapper != null) {
                    String filePath = virtualFileWrapper.getFile().toString();
                    try {
                        // Writes the raw bytes rather than decoded text, so the file holds exactly
                        // what was received whatever charset is chosen.
                        Files.write(Paths.get(filePath), response);
                    } catch (IOException e1) {
                        NotificationUtils.notifyError(Bundle.getString("base.Download"), e1.toString(), project);
                    }
                }
            }
        };
        toolGroup.add(action);
        // One toggle changes soft wrapping in both the Pretty and Raw editors.
        toolGroup.add(new MySoftWrapsAction(Arrays.asList(customEditorPretty, customEditorRaw)));

        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("toolbar", toolGroup, true);
        toolbar.setTargetComponent(this);
        // Only the component is kept; setResponseResult adds it to northPanel each time a response
        // is shown.
        toolbarComponent = toolbar.getComponent();
    }

    private void initResponseHeader() {
        responseHeaderTable = new ResponseHeaderTable();

        JScrollPane headerPane = new JBScrollPane(responseHeaderTable);
        add("Headers", headerPane);
    }

    public void setResponseResult(ResponseResult responseResult) {
        // Reset before response is replaced, so the listener may fire with the previous bytes;
        // both editors are overwritten just below anyway.
        charset.setSelectedItem(ChaesetEnum.UTF_8);
        // The body must not be null, as the String constructor on the next line would throw.
        response = responseResult.getResponse();
        String text = new String(response, StandardCharsets.UTF_8);
        RawEnum rawEnum = RawEnum.getByText(text);
        // ImageIO returns null when no reader recognizes the bytes, so a non-null image is how
        // image bodies are told apart from text.
        Image image = new Image(response);
        // An image body is shown as its decoded text without beautifying, since formatting binary
        // data as JSON or XML would not apply.
        String beautifyString = image.getImage() != null ? text :  rawEnum.getBeautifyString(text);
        customEditorPretty.setText(beautifyString, rawEnum.getFileType());
        responseTabbedPane.setSelectedComponent(customEditorPretty);

        customEditorRaw.setText(text);
        // Removing and re-adding Preview keeps it as the last tab; for image and HTML bodies it is
        // then selected instead of Pretty.
        if(image.getImage()!=null){
            responseTabbedPane.remove(customEditorPreview);
            customEditorPreview = image;
            responseTabbedPane.add(Bundle.getString("base.Preview"), customEditorPreview);
            responseTabbedPane.setSelectedComponent(customEditorPreview);
        } else if (rawEnum.equals(RawEnum.HTML)) {
            responseTabbedPane.remove(customEditorPreview);
            // The browser of an earlier HTML response is released before the next one is made.
            if (jbCefBrowser != null) {
                jbCefBrowser.dispose();
            }
            jbCefBrowser = new JBCefBrowser();
            jbCefBrowser.loadHTML(text);
            customEditorPreview = jbCefBrowser.getComponent();
            responseTabbedPane.add(Bundle.getString("base.Preview"), customEditorPreview);
            responseTabbedPane.setSelectedComponent(customEditorPreview);
        }



        status.setText(responseResult.getStatus());

        responseHeaderTable.clear();
        headers = responseResult.getHeaders();
        // The header map must not be null. Entries with a null or empty name are skipped, and
        // multiple values are joined, so values a and b show as a;b.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if(StrUtil.isEmpty(entry.getKey())){
                continue;
            }
            Object[] data = new Object[]{entry.getKey(), String.join(";", entry.getValue())};
            responseHeaderTable.addRow(data);
        }

        responseCookieTable.clear();
        for (ResponseCookie cookie : responseResult.getCookies()) {
            // Array positions must match the column order of ResponseCookieTable: name, value,
            // httpOnly, domain, expires, path, secure.
            Object[] data = new Object[]{cookie.getName(), cookie.getValue(), cookie.getHttpOnly(), cookie.getDomain(), cookie.getExpires(), cookie.getPath(), cookie.getSecure()};
            responseCookieTable.addRow(data);
        }


        setSelectedComponent(responseBodyPanel);
        // Clearing first keeps repeated calls from adding the charset box, status and toolbar more
        // than once.
        northPanel.removeAll();
        northPanel.add(charset);
        northPanel.add(status);
        northPanel.add(this.toolbarComponent);
    }

    public void resetData() {
        // Set while response still holds the old bytes, so the listener may redecode them; the
        // editors are emptied right after.
        charset.setSelectedItem(ChaesetEnum.UTF_8);
        response = null;

        customEditorPretty.setText("", RawEnum.JSON.getFileType());
        responseTabbedPane.setSelectedComponent(customEditorPretty);
        customEditorRaw.setText("", RawEnum.PLAIN.getFileType());

        // Rebuilding the tabs drops any image or browser preview and puts an empty panel back in
        // its place.
        responseTabbedPane.removeAll();
        responseTabbedPane.add(Bundle.getString("base.Pretty"), customEditorPretty);
        responseTabbedPane.add(Bundle.getString("base.Raw"), customEditorRaw);
        customEditorPreview = new JPanel();
        responseTabbedPane.add(Bundle.getString("base.Preview"), customEditorPreview);

        headers = null;

        responseHeaderTable.clear();
        responseCookieTable.clear();


        setSelectedComponent(responseBodyPanel);
        northPanel.removeAll();
        // Only the charset box stays visible; status and toolbar return with the next
        // setResponseResult.
        northPanel.add(charset);
    }

    @Override
    public void dispose() {

    }

    /**
     * Two columns, header name and joined values; rows are added and cleared only by
     * ResponsePanel.
     */
    public static class ResponseHeaderTable extends JBTable {
        private final DefaultTableModel defaultTableModel;

        public ResponseHeaderTable() {
            defaultTableModel = new DefaultTableModel(null, new String[]{Bundle.getString("base.ParameterName"), Bundle.getString("base.ParameterValue")});
            setModel(defaultTableModel);
            setRowHeight(30);
            // Columns cannot be dragged, so on screen they stay in the order of the row arrays.
            getTableHeader().setReorderingAllowed(false);
        }

        public void addRow(Object[] data) {
            defaultTableModel.addRow(data);
        }

        public void clear() {
            // Setting the row count to zero drops every row while keeping the columns.
            defaultTableModel.setRowCount(0);
        }
    }

    public static class ResponseCookieTable extends JBTable {
        private final DefaultTableModel defaultTableModel;

        public ResponseCookieTable() {
            // Seven columns matching the cookie row array built in setResponseResult; labels carry
            // a leading space.
            defaultTableModel = new DefaultTableModel(null, new String[]{" name", " value", " httpOnly", " domain", " expires", " path", " secure"});
            setModel(defaultTableModel);
            setRowHeight(30);
            getTableHeader().setReorderingAllowed(false);
        }

        public void addRow(Object[] data) {
            defaultTableModel.addRow(data);
        }

        public void clear() {
            defaultTableModel.setRowCount(0);
        }
    }

    /**
     * Lombok generates getImage, which ResponsePanel uses to decide whether the body is an image.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    static class Image extends JPanel {
        private BufferedImage image;

        public Image(byte[] response) {
            // 将字节数组包装为输入流
            ByteArrayInputStream inputStream = new ByteArrayInputStream(response);
            // 将字节数组转换为BufferedImage对象
            try {
                // ImageIO.read yields null for bytes no installed reader accepts, such as JSON
                // text.
                image = ImageIO.read(inputStream);
                repaint();
            } catch (IOException e) {
                // ignore
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (image != null) {
                int panelWidth = getWidth();
                int panelHeight = getHeight();
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();

                // An image smaller than the panel in both dimensions is drawn at its own size and
                // centered: a 100x50 image in a 400x300 panel goes at (150,125).
                if(imageWidth<panelWidth && imageHeight<panelHeight){
                    g.drawImage(image, panelWidth / 2 - imageWidth / 2, panelHeight / 2 - imageHeight / 2, imageWidth, imageHeight,this);
                    return;
                }

                double scaleX = (double) panelWidth / imageWidth;
                double scaleY = (double) panelHeight / imageHeight;
                // Otherwise it is scaled to fit while keeping its proportions: an 800x400 image in
                // a 400x300 panel has scales 0.5 and 0.75, uses 0.5, and is drawn 400x200 at
                // (0,50).
                double scale = Math.min(scaleX, scaleY);
                int scaledWidth = (int) (imageWidth * scale);
                int scaledHeight = (int) (imageHeight * scale);
                int x = (panelWidth - scaledWidth) / 2;
                int y = (panelHeight - scaledHeight) / 2;

                g.drawImage(image, x, y, scaledWidth, scaledHeight, this);
            }
        }
    }
}
