/*
 * Body editor with one radio button per BodyEnum constant; each button flips a CardLayout to that
 * constant's page, and the raw page also shows a RawEnum combo box that retunes the raw editor's
 * file type and side toolbar. The name of the selected button, kept in jRadioButtonName, is the
 * link between the UI and the data: getData looks up its BodyEnum to build a body. setData hands
 * the body to every BodyEnum and then selects the button for its mode. resetData selects the first
 * button and clears the tables and the raw panel.
 */
package cn.obdara.window.component.panel;

import cn.obdara.common.layout.CenteredFlowLayout;
import cn.obdara.entity.enums.BodyEnum;
import cn.obdara.entity.enums.RawEnum;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.window.component.table.V8FormDataTable;
import cn.obdara.window.component.table.V8ParamTable;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class V8BodyPanel extends JPanel implements Disposable {
    private final ButtonGroup radioGroup = new ButtonGroup();
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel contentPageJPanel = new JPanel(cardLayout);
    private final JPanel paramTypePanel = new JPanel(new CenteredFlowLayout());
    private final Project project;
    private final JComboBox<RawEnum> fileType = new ComboBox<>(RawEnum.values());
    private V8FormDataTable formDataTable;
    private V8ParamTable urlencodedTable;
    private V8RawPanel rawPanel;
    private String jRadioButtonName;
    private List<JRadioButton> jRadioButtonList = new ArrayList<>();


    public V8BodyPanel(Project project) {
        this.project = project;
        formDataTable = new V8FormDataTable(project);
        urlencodedTable = new V8ParamTable();
        rawPanel = new V8RawPanel(project);
        // Runs only on SELECTED events, so each change of format reaches the raw panel once, not
        // on the deselect of the old item as well.
        fileType.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                RawEnum selectedItem = (RawEnum) e.getItem();
                if (selectedItem == null) return;
                FileType fileType = selectedItem.getFileType();
                rawPanel.setFileType(fileType);
                rawPanel.setRawEnum(selectedItem);
                // The format decides whether the raw editor keeps its beautify and soft-wrap
                // toolbar on the east side.
                if (selectedItem.hasEast()) {
                    rawPanel.addEast();
                }
                else {
                    rawPanel.removeEast();
                }
            }
        });
        setLayout(new BorderLayout());
        // 添加到主面板
        Dimension dimension = new Dimension(0, 40);
        paramTypePanel.setPreferredSize(dimension);
        add(paramTypePanel, BorderLayout.NORTH);
        add(contentPageJPanel, BorderLayout.CENTER);

        for (BodyEnum bodyEnum : BodyEnum.values()) {
            Component component = bodyEnum.getComponent(this);
            // Only NONE is passed true, and setSelected(true) fires the SELECTED listener, so
            // jRadioButtonName is set before any user click; the other buttons get false and fire
            // nothing.
            addPanel(bodyEnum.getName(), component, bodyEnum == BodyEnum.NONE);
        }
    }

    private void addPanel(String name, Component panel, Boolean isSelected) {
        contentPageJPanel.add(name, panel);
        JRadioButton jRadioButton = new JRadioButton(name);
        jRadioButtonList.add(jRadioButton);
        radioGroup.add(jRadioButton);
        paramTypePanel.add(jRadioButton);
        // On selection it records the button text, shows the matching card, and adds the combo box
        // only while the raw mode is active. updateUI refreshes the strip after the add or remove.
        jRadioButton.addItemListener((l) -> {
            if (l.getStateChange() == ItemEvent.SELECTED) {
                jRadioButtonName = jRadioButton.getText();
                cardLayout.show(contentPageJPanel, name);
                if (BodyEnum.RAW.getName().equals(name)) {
                    paramTypePanel.add(fileType);
                }
                else {
                    paramTypePanel.remove(fileType);
                }
                paramTypePanel.updateUI();
            }
        });
        jRadioButton.setSelected(isSelected);
    }

    public V8Api.Body getData() {
        // This relies on jRadioButtonName, which the constructor's NONE selection sets, so it is
        // never unset here.
        BodyEnum bodyEnum = BodyEnum.getByName(jRadioButtonName);
        return bodyEnum.getBody(this);
    }

    public void resetData() {
        // Index 0 is the button of the first BodyEnum constant, since buttons are added in
        // values() order; selecting it fires the listener that switches the card.
        radioGroup.setSelected(jRadioButtonList.get(0).getModel(), true);
        this.formDataTable.resetData();
        this.urlencodedTable.resetData();
        this.rawPanel.resetData();
        // If the combo box was on another format, this fires its listener and realigns the raw
        // panel's file type and toolbar; if it is already JSON, no event fires.
        this.fileType.setSelectedItem(RawEnum.JSON);
    }

    public void setData(V8Api.Body body) {
        BodyEnum modeBodyEnum = BodyEnum.getByName(body.getMode());
        BodyEnum[] bodyEnums = BodyEnum.values();
        // Index i matches the button list because both follow BodyEnum.values() order. Every
        // constant receives the body, not just the one for its mode.
        for (int i = 0; i < bodyEnums.length; i++) {
            BodyEnum bodyEnum = bodyEnums[i];
            bodyEnum.setData(this, body);
            if (modeBodyEnum == bodyEnum) {
                JRadioButton jRadioButton = jRadioButtonList.get(i);
                radioGroup.setSelected(jRadioButton.getModel(), true);
            }
        }

    }

    @Override
    public void dispose() {
    }
}
