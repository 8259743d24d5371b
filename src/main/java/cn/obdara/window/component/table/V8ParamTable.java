/*
 * Builds a seven-column query parameter table with the same columns as the form table. No custom
 * editor or renderer is set on the value column, and the type column offers the
 * DataTypes.getNoFile() options. The constructor loads the given list, skipping entries whose key
 * and value are both empty, and appends one blank row. It then attaches the listener that appends
 * another blank row once the final row gets a name. addData replaces all rows, and resetData falls
 * back to one default row.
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
import cn.obdara.window.component.table.renderer.CellRendererComBoBox;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.intellij.ui.table.JBTable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class V8ParamTable extends JBTable {

    private final V8CheckTableModel defaultTableModel = new V8CheckTableModel(new String[]{"", Bundle.getString("base.ParameterName"), Bundle.getString("base.ParameterValue"), Bundle.getString("base.ParameterType"), Bundle.getString("base.MustOrNot"), Bundle.getString("base.Description"), Bundle.getString("base.Delete")});

    public V8ParamTable() {
        this(Collections.emptyList());
    }

    /**
     * A null list is treated as empty, giving only the default blank row.
     */
    public V8ParamTable(List<V8Api.ParameterDetail> queryList) {

        if (queryList == null) {
            queryList = new ArrayList<>();
        }

        for (V8Api.ParameterDetail parameterDetail : queryList) {
            // Entries with both key and value empty are skipped; a row with only one of them
            // filled is kept.
            if (StrUtil.isEmpty(parameterDetail.getKey()) && StrUtil.isEmpty(parameterDetail.getValue())) {
                continue;
            }
            this.defaultTableModel.addRow(DataConvert.convertParam(parameterDetail), parameterDetail.getParamId());
        }


        Object lastRowData[] = new Object[]{true, null, null, "string", "true", null, null};
        // The blank row defaults to checked, type "string" and required "true". It is added before
        // the listener is attached, so it cannot trigger an append.
        this.defaultTableModel.addRow(lastRowData, MyIdUtil.snowflakeHexString());

        // 监听这张表
        this.defaultTableModel.addTableModelListener(e -> {
            // 变更发生在最后一行且最后一行的参数名不为空时，追加一个空行
            if (defaultTableModel.getRowCount() > 0) {
                Object paramKey = defaultTableModel.getValueAt(defaultTableModel.getRowCount() - 1, 1);
                // Example: with 2 rows, naming row 1 gives getLastRow() 1, and 1 + 1 == 2, so row
                // 2 is appended with a null name. That insert's event ends at row 2, whose name is
                // null, so no further row follows. Editing a row above the last never appends.
                // Neither does a whole-table event, whose last row is Integer.MAX_VALUE and
                // overflows when 1 is added.
                if ((e.getLastRow() + 1 == defaultTableModel.getRowCount()) && !StrUtil.isEmptyIfStr(paramKey)) {
                    defaultTableModel.addRow(lastRowData, MyIdUtil.snowflakeHexString());
                }
            }
        });

        //设置行高
        this.setRowHeight(25);

        //失去焦点时结束编辑
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        //设置表格模型
        this.setModel(defaultTableModel);
        // 全选checkbox渲染器
        this.getTableHeader().setDefaultRenderer(new V8CheckCellRenderer(this));

        // 参数类型（不含文件类型）
        this.getColumnModel().getColumn(3).setCellEditor(new CellEditorComBoBox(this, DataTypes.getNoFile()));
        // The type editor and renderer are built from the same DataTypes.getNoFile() list.
        this.getColumnModel().getColumn(3).setCellRenderer(new CellRendererComBoBox(DataTypes.getNoFile()));

        // 是否必填
        this.getColumnModel().getColumn(4).setCellEditor(new CellEditorComBoBox(this, DataTypes.getIsRequired()));
        // The required column likewise shares the DataTypes.getIsRequired() list between its
        // editor and renderer.
        this.getColumnModel().getColumn(4).setCellRenderer(new CellRendererComBoBox(DataTypes.getIsRequired()));

        // 删除（按钮）
        this.getColumnModel().getColumn(6).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // A new icon-only button is built per paint of a delete cell. It is only drawn,
                // and the TableCellEditorButton in column 6 handles clicks.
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
        // Equal min and max widths pin columns 0, 3, 4 and 6, leaving name, value and description
        // to absorb resizing.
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
     * Clears the model. A null or empty list gets one default blank row and returns. Otherwise
     * each entry is inserted at its list index, converted with DataConvert.convertParam and keyed
     * by its paramId. Unlike the constructor, it neither skips empty entries nor adds a trailing
     * blank row itself.
     */
    public void addData(List<V8Api.ParameterDetail> queryList) {

        // 清空所有的数据
        this.defaultTableModel.clear();

        if (CollectionUtil.isEmpty(queryList)) {

            // 默认展示一行数据
            Object lastRowData[] = new Object[]{true, null, null, "string", "true", null, null};
            this.defaultTableModel.addRow(lastRowData, MyIdUtil.snowflakeHexString());
            return;
        }

        for (int i = 0; i < queryList.size(); i++) {

            V8Api.ParameterDetail parameterDetail = queryList.get(i);
            this.defaultTableModel.insertRow(i, DataConvert.convertParam(parameterDetail), parameterDetail.getParamId());
        }
    }

}
