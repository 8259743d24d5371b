package cn.obdara.configurable.component;

import cn.obdara.configurable.component.panel.ParamFilterPanel;
import cn.obdara.configurable.component.panel.ParamMappingPanel;
import cn.obdara.entity.EnvDTO;
import cn.obdara.entity.enums.ApiRouteTypeEnum;
import cn.obdara.entity.enums.HasParentFieldEnum;
import cn.obdara.entity.enums.NamingRuleEnum;
import cn.obdara.entity.enums.ResponseStrategyEnum;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form of the upload settings page.
 */
public class UploadSettingFrom {
    private final Project project;
    private JPanel mainPanel;
    private ComboBox<ApiRouteTypeEnum> apiRouteTypeBox;
    private ComboBox<ResponseStrategyEnum> responseStrategyBox;
    private ComboBox<NamingRuleEnum> namingRuleBox;
    private ComboBox<HasParentFieldEnum> paramHasParentFieldBox;
    private JPanel filterPanel;
    private JPanel mappingPanel;
    private ParamFilterPanel paramFilterPanel;
    private ParamMappingPanel paramMappingPanel;
    /**
     * Not shown on the page; kept so the built storage still holds it.
     */
    private List<EnvDTO> envList;

    public UploadSettingFrom(Project project, UploadStorage storage) {
        this.project = project;
        $$$setupUI$$$();
        setData(storage);
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public void setData(UploadStorage storage) {
        apiRouteTypeBox.setSelectedItem(storage.getApiRouteType());
        responseStrategyBox.setSelectedItem(storage.getResponseStrategy());
        namingRuleBox.setSelectedItem(storage.getNamingRule());
        paramHasParentFieldBox.setSelectedItem(storage.getParamHasParentField());
        envList = storage.getEnvList();

        paramFilterPanel = new ParamFilterPanel(project, storage.getParamFilterList());
        filterPanel.removeAll();
        filterPanel.add(paramFilterPanel, BorderLayout.CENTER);
        paramMappingPanel = new ParamMappingPanel(project, storage.getParamMappingList());
        mappingPanel.removeAll();
        mappingPanel.add(paramMappingPanel, BorderLayout.CENTER);
        mainPanel.revalidate();
    }

    /**
     * A new storage built from what the page shows.
     */
    public UploadStorage getUploadStorage() {
        UploadStorage storage = new UploadStorage();
        storage.setApiRouteType((ApiRouteTypeEnum) apiRouteTypeBox.getSelectedItem());
        storage.setResponseStrategy((ResponseStrategyEnum) responseStrategyBox.getSelectedItem());
        storage.setNamingRule((NamingRuleEnum) namingRuleBox.getSelectedItem());
        storage.setParamHasParentField((HasParentFieldEnum) paramHasParentFieldBox.getSelectedItem());
        storage.setParamFilterList(paramFilterPanel.getData());
        storage.setParamMappingList(paramMappingPanel.getParamMapping());
        storage.setEnvList(envList);
        return storage;
    }

    /**
     * Four labelled combo boxes, then the parameter filter and mapping panels.
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), -1, -1));
        apiRouteTypeBox = new ComboBox<>(ApiRouteTypeEnum.values());
        addRow(0, Bundle.getString("base.ApiRouteType"), apiRouteTypeBox);
        responseStrategyBox = new ComboBox<>(ResponseStrategyEnum.values());
        addRow(1, Bundle.getString("base.ResponseStrategy"), responseStrategyBox);
        namingRuleBox = new ComboBox<>(NamingRuleEnum.values());
        addRow(2, Bundle.getString("base.NamingRule"), namingRuleBox);
        paramHasParentFieldBox = new ComboBox<>(HasParentFieldEnum.values());
        addRow(3, Bundle.getString("base.ParamHasParentField"), paramHasParentFieldBox);
        filterPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(filterPanel, new GridConstraints(4, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        mappingPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(mappingPanel, new GridConstraints(5, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    }

    private void addRow(int row, String text, JComponent component) {
        mainPanel.add(new JLabel(text), new GridConstraints(row, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        mainPanel.add(component, new GridConstraints(row, 1, 1, 1, 8, 1, 6, 0, null, null, null));
    }
}
