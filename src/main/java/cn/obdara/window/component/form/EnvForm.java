/*
 * Builds a two-column editor for local environments: a toolbar-decorated name table on the left
 * and a LocalEnvDetailForm for the selected row on the right. The constructor copies the stored
 * environments into localEnvList, and the table gets one row per entry in the same order, so one
 * index addresses both. Selecting a row first writes the previously shown detail form back into
 * the list and then builds a new one. Add, remove and rename keep the list and the table aligned.
 * The owning dialog calls getLocalEnvList to collect the result.
 */
package cn.obdara.window.component.form;

import cn.obdara.common.component.table.NonEditableTableModel;
import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.bean.BeanUtil;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.border.CustomLineBorder;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 环境管理
 */
@Data
public class EnvForm {
    private JPanel envPanel;
    private JPanel totalPanel;
    private JPanel envDetailPanel;
    private final JBTable envTable;
    /**
     * Index of the row whose environment the current localEnvDetailForm shows. It is null before
     * the first selection and after a removal, which tells the listener there is nothing to write
     * back.
     */
    private Integer lastSelectedRow;
    /**
     * Rebuilt on every selection change. The listener and getLocalEnvList read it, so it must
     * exist whenever a row is selected.
     */
    private LocalEnvDetailForm localEnvDetailForm;
    private final Project project;
    /**
     * Working copy, index-aligned with the tableModel rows. The up/down toolbar actions are
     * disabled, so reordering cannot break that alignment.
     */
    private final List<LocalEnvStorage.LocalEnv> localEnvList;
    private final NonEditableTableModel tableModel;

    public EnvForm(Project project, LocalEnvStorage localEnvStorage) {
        // Runs first so that envPanel and envDetailPanel exist before initView adds to them.
        $$$setupUI$$$();
        envTable = new JBTable();
        localEnvList = new ArrayList<>();
        this.project = project;
        // The form edits copies, so the stored environments change only when the dialog's OK stores the list.
        localEnvStorage.getLocalEnvList().forEach(env -> localEnvList.add(BeanUtil.copyProperties(env, LocalEnvStorage.LocalEnv.class)));
        // 环境表格
        tableModel = new NonEditableTableModel(new Object[][]{}, new Object[]{Bundle.getString("base.EnvName")});
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        initEnvTable();
        envPanel.add(createEnvPanel(), BorderLayout.CENTER);
    }

    /**
     * 初始化环境表格
     */
    private void initEnvTable() {
        // Rows follow localEnvList order. For example, stored dev and prod give row 0 dev and row
        // 1 prod.
        localEnvList.stream().map(LocalEnvStorage.LocalEnv::getEnvName).forEach(envName -> tableModel.addRow(new Object[]{envName}));
        // 设置表格内容和表头内容居中显示
        envTable.setModel(tableModel);
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        JTableHeader header = envTable.getTableHeader();
        TableColumnModel columnModel = header.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(centerRenderer);
            envTable.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
        }
        // 增加监听器
        envTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are skipped, and a cleared selection (-1)
                // leaves the shown form as it is.
                if (!e.getValueIsAdjusting()) {
                    int selectedRow = envTable.getSelectedRow();
                    if (selectedRow < 0) {
                        return;
                    }
                    // Saves the edits of the outgoing row before its form is discarded. For
                    // example, moving from row 0 to row 1 stores the form's environment at index
                    // 0.
                    if (lastSelectedRow != null) {
                        LocalEnvStorage.LocalEnv localEnv = localEnvDetailForm.getLocalEnv();
                        localEnvList.set(lastSelectedRow, localEnv);
                    }
                    lastSelectedRow = selectedRow;
                    // 先清空envDetailPanel中所有组件
                    envDetailPanel.removeAll();
                    // 取对应的值
                    LocalEnvStorage.LocalEnv localEnv = localEnvList.get(selectedRow);
                    // 增加新的组件
                    localEnvDetailForm = new LocalEnvDetailForm(localEnv);
                    // Revalidate and repaint make the panel lay out and draw the swapped-in form.
                    envDetailPanel.add(localEnvDetailForm.getTotalPanel(), BorderLayout.CENTER);
                    envDetailPanel.revalidate();
                    envDetailPanel.repaint();
                }
            }
        });
        // Selecting row 0 fires the listener above, which builds the first detail form. With no
        // environments, the detail side stays empty.
        if (envTable.getRowCount() > 0) {
            envTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * 创建环境控制面板
     * @return 环境控制面板
     */
    private JPanel createEnvPanel() {
        JPanel panel = ToolbarDecorator.createDecorator(envTable)
                .disableUpDownActions()
                .setToolbarBorder(new CustomLineBorder(0, 0, 0, 0))
                .setAddAction(anActionButton -> {
                    String envName = Messages.showInputDialog(project, Bundle.getString("base.PleaseEnterAnEnvironmentName"), Bundle.getString("base.NewEnvironment"), null, null, new InputValidator(){
                        @Override
                        public boolean checkInput(String inputString) {
                            // 校验是否已存在
                            boolean noneMatch = localEnvList.stream()
                                    .map(LocalEnvStorage.LocalEnv::getEnvName)
                                    .noneMatch(envName -> envName.equals(inputString));
                            // While this returns false the dialog's OK stays disabled, so blank
                            // names and names already in the list (compared exactly) never reach
                            // addEnvTab.
                            return noneMatch && StringUtils.isNotBlank(inputString);
                        }
                        @Override
                        public boolean canClose(String inputString) {
                            return true;
                        }
                    });
                    if (StringUtils.isEmpty(envName)) return;
                    addEnvTab(envName);
                }).setRemoveAction(anActionButton -> {
                    int selectedRow = envTable.getSelectedRow();
                    if (selectedRow < 0) {
                        return;
                    }
                    // The same index is removed from both the list and the model to keep them
                    // aligned. The detail panel is emptied because its form belonged to the
                    // removed entry.
                    localEnvList.remove(selectedRow);
                    tableModel.removeRow(selectedRow);
                    envDetailPanel.removeAll();
                    envDetailPanel.revalidate();
                    envDetailPanel.repaint();
                    // Cleared so that the next selection does not write the discarded form back
                    // over an index that now holds another entry.
                    lastSelectedRow = null;
                }).setEditAction(anActionButton -> {
                    int selectedRow = envTable.getSelectedRow();
                    if (selectedRow < 0) {
                        return;
                    }
                    // 取对应的值
                    LocalEnvStorage.LocalEnv localEnv = localEnvList.get(selectedRow);
                    // 弹出输入框
                    String envName = Messages.showInputDialog(project, Bundle.getString("base.PleaseEnterAnEnvironmentName"), Bundle.getString("base.NewEnvironment"), null, localEnv.getEnvName(), new InputValidator(){
                        @Override
                        public boolean checkInput(String inputString) {
                            // 校验是否已存在
                            boolean noneMatch = localEnvList.stream()
                                    .map(LocalEnvStorage.LocalEnv::getEnvName)
                                    .noneMatch(envName -> envName.equals(inputString));
                            // The row's own current name is in the list too, so OK stays disabled
                            // until the typed name differs from every existing one.
                            return noneMatch && StringUtils.isNotBlank(inputString);
                        }
                        @Override
                        public boolean canClose(String inputString) {
                            return true;
                        }
                    });
                    if (StringUtils.isEmpty(envName)) return;
                    updateEnvTab(envName, selectedRow);
                })
                .createPanel();
        // All four sizes are pinned to 170 by 420 so the left column, which the grid gives a fixed
        // horizontal policy, does not stretch with the dialog.
        panel.setMaximumSize(new Dimension(170, 420));
        panel.setMinimumSize(new Dimension(170, 420));
        panel.setSize(new Dimension(170, 420));
        panel.setPreferredSize(new Dimension(170, 420));
        return panel;
    }

    /**
     * 更新环境表格中的环境名
     * @param envName 环境名
     * @param selectedRow 选择的行
     */
    private void updateEnvTab(String envName, int selectedRow) {
        // Renames the list entry in place and mirrors the new name into column 0 of the same model
        // row.
        LocalEnvStorage.LocalEnv localEnv = localEnvList.get(selectedRow);
        localEnv.setEnvName(envName);
        tableModel.setValueAt(envName, selectedRow, 0);
    }

    /**
     * 添加环境表格
     * @param envName 环境名
     */
    private void addEnvTab(String envName) {
        tableModel.addRow(new Object[]{envName});
        LocalEnvStorage.LocalEnv env = new LocalEnvStorage.LocalEnv();
        env.setEnvName(envName);
        localEnvList.add(env);
        // Selection comes after the list append because the listener reads localEnvList at the
        // selected index. For example, with two entries the new one lands at index 2, and
        // selecting it first saves the previous row's form.
        envTable.setRowSelectionInterval(localEnvList.size() - 1, localEnvList.size() - 1);
    }

    /**
     * 获取环境列表
     * @return 环境列表
     */
    public List<LocalEnvStorage.LocalEnv> getLocalEnvList() {
        // With no selection the list is returned as it is. Otherwise the shown form's environment
        // replaces the selected entry first. The caller receives the live list, not a copy.
        int selectedRow = envTable.getSelectedRow();
        if (selectedRow < 0) {
            return localEnvList;
        }
        LocalEnvStorage.LocalEnv localEnv = localEnvDetailForm.getLocalEnv();
        localEnvList.set(selectedRow, localEnv);
        return localEnvList;
    }

    /**
     * 构建界面布局
     */
    private void $$$setupUI$$$() {
        totalPanel = new JPanel();
        totalPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        envPanel = new JPanel();
        envPanel.setLayout(new BorderLayout(0, 0));
        // Both panels span both grid rows. Column 0 has a fixed horizontal size policy, while the
        // detail panel in column 1 may grow and shrink in both directions.
        totalPanel.add(envPanel, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        envDetailPanel = new JPanel();
        envDetailPanel.setLayout(new BorderLayout(0, 0));
        totalPanel.add(envDetailPanel, new GridConstraints(0, 1, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * Returns the same panel as getTotalPanel.
     */
    public JComponent $$$getRootComponent$$$() {
        return totalPanel;
    }
}
