/*
 * Builds a Swing form for editing one local environment's base URL and its request header rows.
 * The constructor keeps the passed LocalEnv, lays out the widgets, fills the URL field and puts a
 * header table into the "Header" tab. getLocalEnv copies the field text and the table rows back
 * into that same object and returns it. The layout method must run before any widget field is
 * used, because it is what creates the widgets.
 */
package cn.obdara.window.component.form;

import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.ToolkitUtil;
import cn.obdara.window.component.table.V8HeaderTable;

import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import lombok.Data;

/**
 * Lombok skips its own getter for localEnv because getLocalEnv is written by hand, so callers
 * always receive the object with the edits synced in.
 */
@Data
public class LocalEnvDetailForm {
    private JPanel totalPanel;
    private JTextField preUrlField;
    private JTabbedPane tabbedPane;
    private JPanel headerPanel;
    private JBTable headerTable;

    private LocalEnvStorage.LocalEnv localEnv;

    /**
     * The form edits the given LocalEnv, the environment form's copy, in place; getLocalEnv writes
     * back into this same object.
     */
    public LocalEnvDetailForm(LocalEnvStorage.LocalEnv localEnv){
        this.localEnv = localEnv;
        // Must come first: preUrlField and headerPanel stay null until this creates them, so the
        // next lines would fail without it.
        $$$setupUI$$$();
        this.preUrlField.setText(localEnv.getPreUrl());
        // This call also sets headerTable, which getLocalEnv later reads back.
        JScrollPane requestHeader = createRequestHeader(localEnv.getHeader());
        headerPanel.add(requestHeader,BorderLayout.CENTER);


    }
    /**
     * Each call replaces the headerTable field, and getLocalEnv reads whichever table was created
     * last, even if that table was never added to the panel.
     */
    public JScrollPane createRequestHeader(List<V8Api.ParameterDetail> headerList) {
        headerTable = new V8HeaderTable(headerList);
        return new JBScrollPane(headerTable);
    }

    /**
     * Writes the edited base URL and header rows back into the environment before returning it.
     */
    public LocalEnvStorage.LocalEnv getLocalEnv(){
        this.localEnv.setPreUrl(this.preUrlField.getText());
        // Rebuilds the header list from the table's current rows, so edits made in the table are
        // what gets stored.
        List<V8Api.ParameterDetail> parameterDetails = ToolkitUtil.tableToV8HeaderList(this.headerTable);
        this.localEnv.setHeader(parameterDetails);
        return this.localEnv;
    }

    private void $$$setupUI$$$() {
        totalPanel = new JPanel();
        // One column and two rows, both filled by contentPanel, which spans the two rows.
        totalPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JPanel contentPanel = new JPanel();
        // Row 0 holds the label and the URL field; row 1 holds the tabbed pane across both
        // columns.
        contentPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        totalPanel.add(contentPanel, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        JLabel baseUrlLabel = new JLabel();
        // ResourceBundle.getString throws MissingResourceException if the key base.BaseURL is
        // missing from messages/Bundle.
        $$$loadLabelText$$$(baseUrlLabel, ResourceBundle.getBundle("messages/Bundle").getString("base.BaseURL"));
        contentPanel.add(baseUrlLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        preUrlField = new JTextField();
        // Preferred width is 150 pixels, and the field can grow sideways while its height stays
        // fixed.
        contentPanel.add(preUrlField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        tabbedPane = new JTabbedPane();
        contentPanel.add(tabbedPane, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
        headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout(0, 0));
        // BorderLayout lets the scroll pane, added at CENTER, fill the whole tab.
        tabbedPane.addTab("Header", null, headerPanel, null);
    }

    /**
     * Returns the outer panel for the caller to place in its own UI.
     */
    public JComponent $$$getRootComponent$$$() {
        return totalPanel;
    }

    /**
     * Sets the label text, treating the first single '&' as the mnemonic marker and "&&" as a literal '&'.
     */
    private void $$$loadLabelText$$$(JLabel label, String text) {
        StringBuffer buffer = new StringBuffer();
        int haveMnemonic = 0;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '&') {
                // Steps past the '&' to the next character. For example, "Base &URL" becomes "Base
                // URL" with mnemonic 'U' at index 5, and "A&&B" becomes "A&B"; a trailing '&' is
                // dropped.
                index++;
                if (index == text.length()) {
                    break;
                }
                if (haveMnemonic == 0 && text.charAt(index) != '&') {
                    haveMnemonic = 1;
                    mnemonic = text.charAt(index);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(index));
        }
        label.setText(buffer.toString());
        if (haveMnemonic != 0) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
