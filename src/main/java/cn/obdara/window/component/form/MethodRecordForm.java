package cn.obdara.window.component.form;

import cn.obdara.common.component.table.NonEditableTableModel;
import cn.obdara.entity.ResponseResult;
import cn.obdara.entity.SendOrSave;
import cn.obdara.entity.enums.ParamInTypeEnum;
import cn.obdara.entity.storage.MethodRecord;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.auto.RequestArea;
import cn.obdara.window.auto.Window;
import cn.obdara.window.common.BaseRequestArea;
import cn.obdara.window.common.MethodRecordDialog;
import cn.obdara.window.component.panel.ResponsePanel;
import cn.obdara.window.component.panel.V8BodyPanel;
import cn.obdara.window.component.table.V8HeaderTable;
import cn.obdara.window.component.table.V8ParamTable;
import cn.obdara.window.manual.CustomRequestArea;
import cn.obdara.window.manual.CustomWindow;

import com.intellij.execution.ui.layout.impl.JBRunnerTabs;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.border.CustomLineBorder;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.ui.tabs.JBTabs;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

/**
 * 调试记录表单界面
 */
@Data
public class MethodRecordForm {

    /**
     * 请求区域
     */
    private final BaseRequestArea<?> baseRequestArea;

    /**
     * 用于处理请求
     */
    private final SendOrSave sendOrSave;

    /**
     * 调试记录界面
     */
    private final MethodRecordDialog methodRecordDialog;

    private JPanel totalPanel;
    private JLabel pathLabel;
    private JPanel tablePanel;
    private JPanel detailPanel;

    /**
     * 调试记录表格
     */
    private final JBTable recordTable;


    /**
     * 上一次选择的行
     */
    private Integer lastSelectedRow;

    /**
     * Parent of the shown record's tabs, disposed when another record is shown.
     */
    private Disposable tabsDisposable;

    /**
     * 表格数据模型
     */
    private final NonEditableTableModel tableModel;

    /**
     * 当前项目
     */
    private final Project project;

    /**
     * 当前的调试记录列表
     */
    private final List<MethodRecord> methodRecordList;

    public MethodRecordForm(MethodRecordDialog methodRecordDialog) {
        $$$setupUI$$$();
        this.recordTable = new JBTable();

        this.baseRequestArea = methodRecordDialog.getBaseRequestArea();
        this.sendOrSave = methodRecordDialog.getSendOrSave();
        this.methodRecordDialog =methodRecordDialog;
        pathLabel.setText(" URL: " + baseRequestArea.getPath());

        this.project = baseRequestArea.getProject();
        this.tableModel = sendOrSave.getNonEditableTableModel();
        this.methodRecordList = methodRecordDialog.getMethodRecordList();
        // Rows are added in list order, so a table row index is also the index into
        // methodRecordList; the remove, navigation and selection handlers all rely on this.
        methodRecordList.forEach(e -> tableModel.addRow(sendOrSave.record2Object(e)));
        recordTable.setModel(tableModel);
        // initTable must run before initView, because initView takes the width from the column
        // count of the model set just above.
        initTable();
        initView();
    }

    private void initView() {
        initRecordTable();
        //将表格放置到面板中
        tablePanel.add(createRecordTablePanel(), BorderLayout.CENTER);
        // Each column is fixed at 150 pixels in initTable, plus 10 pixels of margin. For example,
        // 4 columns give 4 * 150 + 10 = 610 pixels wide. The height is always 420.
        int width = recordTable.getColumnModel().getColumnCount() * 150 + 10;
        // Setting the minimum, maximum, current and preferred sizes together keeps the layout from
        // stretching or shrinking the table panel.
        tablePanel.setMaximumSize(new Dimension(width,420));
        tablePanel.setMinimumSize(new Dimension(width,420));
        tablePanel.setSize(new Dimension(width,420));
        tablePanel.setPreferredSize(new Dimension(width,420));
    }


    private JPanel createRecordTablePanel() {
        return ToolbarDecorator.createDecorator(recordTable)
                .disableUpDownActions()
                .setToolbarBorder(new CustomLineBorder(0, 0, 0, 0))
                .setRemoveAction((anActionButton) -> {
                    int selectedRow = recordTable.getSelectedRow();
                    if (selectedRow < 0) {
                        return;
                    }
                    // The list entry is removed before the model row because removing the row can
                    // fire the selection listener, which reads methodRecordList by the new
                    // selected index; with the list already shrunk, both still line up.
                    methodRecordList.remove(selectedRow);
                    tableModel.removeRow(selectedRow);
                    // The detail panel is cleared rather than rebuilt; a record is shown again
                    // only when the selection listener fires for a new row.
                    detailPanel.removeAll();
                    detailPanel.revalidate();
                    detailPanel.repaint();
                    lastSelectedRow = null;
                }).addExtraActions(
                        new AnActionButton(Bundle.getString("base.Navigation"), Bundle.getString("base.Navigation"), IconUtil.NAVIGATION) {

                            @Override
                            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                                // No row selected means there is nothing to open, so the button
                                // does nothing.
                                int selectedRow = recordTable.getSelectedRow();
                                if (selectedRow < 0) {
                                    return;
                                }
                                MethodRecord methodRecord = methodRecordList.get(selectedRow);
                                // The record goes back to whichever kind of window this request
                                // area came from. If that tool window cannot be obtained, nothing
                                // is loaded, but the dialog still closes.
                                if (baseRequestArea instanceof RequestArea) {
                                    Window window = WindowFactory.getToolWindow(project,true);
                                    if(window != null) {
                                        window.getRequestArea().setMethodRecord(methodRecord);
                                    }
                                }
                                if (baseRequestArea instanceof CustomRequestArea) {
                                    CustomWindow window = WindowFactory.getCustomToolWindow(project,true);
                                    if(window != null) {
                                        window.getRequestArea().setMethodRecord(methodRecord);
                                    }
                                }

                                // The dialog closes after navigation so the loaded record is
                                // visible in the request window.
                                methodRecordDialog.doCancelAction();
                            }
                        }
                ).createPanel();
    }

    /**
     * 初始化记录表格
     */
    private void initRecordTable() {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JLabel.CENTER);
        JTableHeader tableHeader = recordTable.getTableHeader();
        TableColumnModel columnModel = tableHeader.getColumnModel();
        // The header renderer and the cell renderer share one centred renderer instance for every
        // column.
        for (int i = 0; i < columnModel.getColumnCount(); i ++) {
            columnModel.getColumn(i).setHeaderRenderer( renderer);
            recordTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
        recordTable.getSelectionModel().addListSelectionListener(e -> {
            // Intermediate events during a drag are skipped, so the tabs are rebuilt once per
            // final selection. A cleared selection reports -1 and leaves the current detail view
            // in place.
            if (!e.getValueIsAdjusting()) {
                int selectedRow = recordTable.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                }
                lastSelectedRow = selectedRow;
                // The old tabs are removed before the new ones are added, so only one record's
                // detail is ever shown.
                detailPanel.removeAll();
                if (tabsDisposable != null) {
                    Disposer.dispose(tabsDisposable);
                }
                tabsDisposable = Disposer.newDisposable();
                MethodRecord methodRecord = methodRecordList.get(lastSelectedRow);
                JBTabs jTabbedPane = getJTabbedPane(methodRecord);
                detailPanel.add(jTabbedPane.getComponent(), BorderLayout.CENTER);
                detailPanel.revalidate();
                detailPanel.repaint();
            }
        });

        // 选中第一行
        if (recordTable.getRowCount() > 0) {
            recordTable.setRowSelectionInterval(0,0);
        }
    }

    private JBTabs getJTabbedPane(MethodRecord methodRecord) {
        // The tabs live until another record is shown.
        JBTabs tabbedPane = JBRunnerTabs.create(project, tabsDisposable);
        V8HeaderTable v8HeaderTable = new V8HeaderTable(methodRecord.getV8Header());
        TabInfo headerTab = new TabInfo(new JBScrollPane(v8HeaderTable));
        headerTab.setText(ParamInTypeEnum.HEADER.getName());
        tabbedPane.addTab(headerTab);

        V8ParamTable queryTable = new V8ParamTable(methodRecord.getV8Query());
        TabInfo queryTab = new TabInfo(new JBScrollPane(queryTable));
        queryTab.setText(ParamInTypeEnum.QUERY.getName());
        tabbedPane.addTab(queryTab);

        V8ParamTable pathTable = new V8ParamTable(methodRecord.getV8Restful());
        TabInfo pathTab = new TabInfo(new JBScrollPane(pathTable));
        pathTab.setText(ParamInTypeEnum.PATH.getName());
        tabbedPane.addTab(pathTab);

        V8BodyPanel bodyPanel = new V8BodyPanel(project);
        bodyPanel.setData(methodRecord.getV8Body());
        TabInfo bodyTab = new TabInfo(bodyPanel);
        bodyTab.setText(ParamInTypeEnum.BODY.getName());
        tabbedPane.addTab(bodyTab);

        V8HeaderTable cookieTable = new V8HeaderTable(methodRecord.getV8Cookie());
        TabInfo cookieTab = new TabInfo(new JBScrollPane(cookieTable));
        cookieTab.setText(ParamInTypeEnum.COOKIE.getName());
        tabbedPane.addTab(cookieTab);

        ResponsePanel responsePanel = new ResponsePanel(project);
        ResponseResult responseResult = methodRecord.getResponseResult();
        // A record with no response keeps an empty response panel instead of passing null on.
        if (responseResult != null) {
            responsePanel.setResponseResult(responseResult);
        }
        TabInfo responseTab = new TabInfo(responsePanel);
        responseTab.setText(ParamInTypeEnum.RESPONSE.getName());
        tabbedPane.addTab(responseTab);

        return tabbedPane;
    }

    /**
     * 初始化表格
     */
    private void initTable() {
        recordTable.setRowHeight(25);
        // Column reordering is turned off so the fixed-width layout and the column order of the
        // rows built by record2Object stay matched.
        recordTable.getTableHeader().setReorderingAllowed(false);
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JLabel.CENTER);
        recordTable.setDefaultRenderer(Object.class, renderer);
        TableColumnModel columnModel = recordTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i ++) {
            TableColumn column = columnModel.getColumn(i);
            // Width, preferred, minimum and maximum are all set to 150 so the user cannot resize
            // columns and the panel width computed in initView stays exact.
            column.setWidth(150);
            column.setPreferredWidth(150);
            column.setMinWidth(150);
            column.setMaxWidth(150);
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        totalPanel = new JPanel(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
        pathLabel = new JLabel();
        totalPanel.add(pathLabel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tablePanel = new JPanel(new BorderLayout(0, 0));
        totalPanel.add(tablePanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        detailPanel = new JPanel(new BorderLayout(0, 0));
        totalPanel.add(detailPanel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }
}
