/*
 * Builds a seven-column form parameter table with a checkbox, name, value, type, required flag,
 * description and delete button. The constructor seeds one blank row and attaches a model listener
 * that keeps a blank row at the bottom once the last row gets a name. It then wires the editors,
 * renderers and fixed widths for each column. addData replaces all rows from a list of parameter
 * details, and resetData reuses it with an empty list. Each row is stored with an id: the entry's
 * paramId, or a fresh snowflakeHexString for blank rows.
 */
package cn.obdara.window.component.table;

import cn.obdara.common.component.table.TableCellEditorButton;
import cn.obdara.common.component.table.V8CheckCellRenderer;
import cn.obdara.common.component.table.V8CheckTableModel;
import cn.obdara.entity.DataTypes;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.DataConvert;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.MyIdUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.component.table.editor.CellEditorComBoBox;
import cn.obdara.window.component.table.editor.CellEditorFile;
import cn.obdara.window.component.table.renderer.CellRendererComBoBox;
import cn.obdara.window.component.table.renderer.CellRendererFile;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.project.Project;
import com.intellij.ui.table.JBTable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class V8FormDataTable extends JBTable {

    /**
     * The header order fixes the indexes used below: 0 check, 1 name, 2 value, 3 type, 4 required,
     * 5 description, 6 delete.
     */
    private final V8CheckTableModel defaultTableModel = new V8CheckTableModel(new String[]{"", Bundle.getString("base.ParameterName"), Bundle.getString("base.ParameterValue"), Bundle.getString("base.ParameterType"), Bundle.getString("base.MustOrNot"), Bundle.getString("base.Description"), Bundle.getString("base.Delete")});

    public V8FormDataTable(Project project) {

        // 默认展示一行数据
        Object LastRowData[] = new Object[]{true, null, null, "string", "true", null, null};
        // The blank row starts checked, with type "string" and required "true". The listener
        // reuses this same array for every blank row it appends.
        this.defaultTableModel.addRow(LastRowData, MyIdUtil.snowflakeHexString());

        // 监听这张表
        this.defaultTableModel.addTableModelListener(e -> {
            // 变更发生在最后一行且最后一行的参数名不为空时，追加一个空行
            if (defaultTableModel.getRowCount() > 0) {
                Object paramKey = defaultTableModel.getValueAt(defaultTableModel.getRowCount() - 1, 1);
                // Example: with 3 rows, typing a name into row 2 gives getLastRow() 2, and 2 + 1
                // == 3, so a row is appended. Editing row 0 does nothing. A whole-table event
                // reports Integer.MAX_VALUE, and adding 1 overflows to a negative number, so it
                // never appends. The append's own event ends on the new row, whose name is null,
                // so the chain stops.
                if ((e.getLastRow() + 1 == defaultTableModel.getRowCount()) && !StrUtil.isEmptyIfStr(paramKey)) {
                    defaultTableModel.addRow(LastRowData, MyIdUtil.snowflakeHexString());
                }
            }
        });

        //设置行高
        this.setRowHeight(25);
        //失去焦点时结束编辑
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        //设置表格模型
        this.setModel(defaultTableModel);
        //全选checkbox渲染器
        this.getTableHeader().setDefaultRenderer(new V8CheckCellRenderer(this));

        //值列使用文件编辑器和渲染器
        this.getColumnModel().getColumn(2).setCellEditor(new CellEditorFile(this, project));
        // Column 2 gets the file editor and renderer, and the editor is given the project.
        this.getColumnModel().getColumn(2).setCellRenderer(new CellRendererFile());

        //参数类型
        this.getColumnModel().getColumn(3).setCellEditor(new CellEditorComBoBox(this, DataTypes.getDataTypes()));
        this.getColumnModel().getColumn(3).setCellRenderer(new CellRendererComBoBox(DataTypes.getDataTypes()));

        //是否必填
        this.getColumnModel().getColumn(4).setCellEditor(new CellEditorComBoBox(this, DataTypes.getIsRequired()));
        this.getColumnModel().getColumn(4).setCellRenderer(new CellRendererComBoBox(DataTypes.getIsRequired()));

        //删除（按钮）
        this.getColumnModel().getColumn(6).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // A new icon-only button is built each time a delete cell is painted. It is only
                // drawn; clicks go to the TableCellEditorButton set as this column's editor.
                JButton button = new JButton(IconUtil.DELETE_GC);
                button.setPreferredSize(new Dimension(30, 30));
                button.setBorderPainted(false);
                button.setContentAreaFilled(false);
                return button;
            }
        });
        this.getColumnModel().getColumn(6).setCellEditor(new TableCellEditorButton(this));

        //禁止列重新排序
        this.getTableHeader().setReorderingAllowed(false);

        //设置最终的宽度
        this.getColumnModel().getColumn(0).setWidth(25);
        // Setting min and max to the same value pins columns 0, 3, 4 and 6, so resizing only
        // changes the name, value and description columns.
        this.getColumnModel().getColumn(0).setPreferredWidth(25);
        this.getColumnModel().getColumn(0).setMaxWidth(25);
        this.getColumnModel().getColumn(0).setMinWidth(25);

        this.getColumnModel().getColumn(3).setWidth(100);
        this.getColumnModel().getColumn(3).setPreferredWidth(100);
        this.getColumnModel().getColumn(3).setMaxWidth(100);
        this.getColumnModel().getColumn(3).setMinWidth(100);

        this.getColumnModel().getColumn(4).setWidth(100);
        this.getColumnModel().getColumn(4).setPreferredWidth(100);
        this.getColumnModel().getColumn(4).setMaxWidth(100);
        this.getColumnModel().getColumn(4).setMinWidth(100);

        this.getColumnModel().getColumn(6).setWidth(50);
        this.getColumnModel().getColumn(6).setPreferredWidth(50);
        this.getColumnModel().getColumn(6).setMaxWidth(50);
        this.getColumnModel().getColumn(6).setMinWidth(50);
    }

    public void resetData() {
        addData(Collections.emptyList());
    }

    /**
     * Clears the model first. A null or empty list then gets one default blank row and returns
     * early. Otherwise each entry is inserted at its list index after DataConvert.convertParam. No
     * trailing blank row is added here; one appears only if the listener's rule fires on an
     * inserted row.
     */
    public void addData(List<V8Api.ParameterDetail> formData) {

        // 清空所有的数据
        this.defaultTableModel.clear();

        if (CollectionUtil.isEmpty(formData)) {

            // 默认展示一行数据
            Object LastRowData[] = new Object[]{true, null, null, "string", "true", null, null};
            this.defaultTableModel.addRow(LastRowData, MyIdUtil.snowflakeHexString());
            return;
        }

        for (int i = 0; i < formData.size(); i++) {
            V8Api.ParameterDetail parameterDetail = formData.get(i);
            this.defaultTableModel.insertRow(i, DataConvert.convertParam(parameterDetail), parameterDetail.getParamId());
        }
    }

}
