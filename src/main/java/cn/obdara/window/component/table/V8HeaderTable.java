/*
 * Builds a four-column header table with a checkbox, name, value and delete button. The
 * constructor loads the given headers, skipping entries whose key and value are both empty, and
 * always appends one blank row. Only then does it attach the listener that appends another blank
 * row once the final row gets a name. addData later replaces all rows, and resetData falls back to
 * the single blank row.
 */
package cn.obdara.window.component.table;

import cn.obdara.common.component.table.TableCellEditorButton;
import cn.obdara.common.component.table.V8CheckCellRenderer;
import cn.obdara.common.component.table.V8CheckTableModel;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.DataConvert;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.MyIdUtil;
import cn.obdara.utils.data.Bundle;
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

public class V8HeaderTable extends JBTable {

    /**
     * Delete is column 3 here, so the renderer, editor and width code use index 3.
     */
    private final V8CheckTableModel defaultTableModel = new V8CheckTableModel(new String[]{"", Bundle.getString("base.ParameterName"), Bundle.getString("base.ParameterValue"), Bundle.getString("base.Delete")});

    public V8HeaderTable() {
        this(Collections.emptyList());
    }

    /**
     * A null list is treated as empty, which leaves only the blank row.
     */
    public V8HeaderTable(List<V8Api.ParameterDetail> headerList) {

        if (headerList == null) {
            headerList = new ArrayList<>();
        }

        for (V8Api.ParameterDetail parameterDetail : headerList) {
            // An entry is dropped only when key and value are both empty; one with just a value
            // still becomes a row.
            if (StrUtil.isEmpty(parameterDetail.getKey()) && StrUtil.isEmpty(parameterDetail.getValue())) {
                continue;
            }
            this.defaultTableModel.addRow(DataConvert.convertHeader(parameterDetail), parameterDetail.getParamId());
        }


        Object lastRowData[] = new Object[]{true, null, null, null};
        // All rows are added before the listener exists, so none of these additions can trigger an
        // extra blank row.
        this.defaultTableModel.addRow(lastRowData, MyIdUtil.snowflakeHexString());

        // 监听这张表
        this.defaultTableModel.addTableModelListener(e -> {
            // 变更发生在最后一行且最后一行的参数名不为空时，追加一个空行
            if (defaultTableModel.getRowCount() > 0) {
                Object paramKey = defaultTableModel.getValueAt(defaultTableModel.getRowCount() - 1, 1);
                // An append happens only for an event ending on the final row whose name in column
                // 1 is non-empty. The appended row has a null name, so its own event stops there.
                if ((e.getLastRow() + 1 == defaultTableModel.getRowCount()) && !StrUtil.isEmptyIfStr(paramKey)) {
                    defaultTableModel.addRow(lastRowData, MyIdUtil.snowflakeHexString());
                }
            }
        });

        this.setModel(defaultTableModel);

        //失去焦点时结束编辑
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        //全选checkbox渲染器
        this.getTableHeader().setDefaultRenderer(new V8CheckCellRenderer(this));

        // 删除列对应的渲染器
        this.getColumnModel().getColumn(3).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // A fresh button is built on every paint of a delete cell; clicks are handled by
                // the TableCellEditorButton below.
                final JButton button = new JButton(IconUtil.DELETE_GC);
                button.setPreferredSize(new Dimension(30, 30));
                button.setBorderPainted(false);
                button.setContentAreaFilled(false);
                return button;
            }
        });
        this.getColumnModel().getColumn(3).setCellEditor(new TableCellEditorButton(this));

        // 启用表格
        this.setEnabled(true);
        // 设置行高
        this.setRowHeight(25);
        //禁止列重新排序
        this.getTableHeader().setReorderingAllowed(false);

        // 定义每一列的宽度
        this.getColumnModel().getColumn(0).setWidth(25);
        this.getColumnModel().getColumn(0).setPreferredWidth(25);
        this.getColumnModel().getColumn(0).setMaxWidth(25);
        this.getColumnModel().getColumn(0).setMinWidth(25);

        // 定义每一列的宽度
        this.getColumnModel().getColumn(3).setWidth(50);
        this.getColumnModel().getColumn(3).setPreferredWidth(50);
        this.getColumnModel().getColumn(3).setMaxWidth(50);
        this.getColumnModel().getColumn(3).setMinWidth(50);
    }

    public void resetData() {
        addData(Collections.emptyList());
    }

    /**
     * Unlike the constructor, this does not skip entries with empty key and value. It also adds no
     * trailing blank row when the list has data, and only an empty or null list yields the single
     * blank row.
     */
    public void addData(List<V8Api.ParameterDetail> headerList) {

        // 清空所有的数据
        this.defaultTableModel.clear();

        if (CollectionUtil.isEmpty(headerList)) {
            Object lastRowData[] = new Object[]{true, null, null, null};
            this.defaultTableModel.addRow(lastRowData, MyIdUtil.snowflakeHexString());
            return;
        }

        for (int i = 0; i < headerList.size(); i++) {

            V8Api.ParameterDetail parameterDetail = headerList.get(i);
            this.defaultTableModel.insertRow(i, DataConvert.convertHeader(parameterDetail), parameterDetail.getParamId());
        }
    }

}
