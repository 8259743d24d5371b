package cn.obdara.utils;

import cn.obdara.common.component.table.V8CheckTableModel;
import cn.obdara.entity.DataTypes;
import cn.obdara.entity.enums.YesOrNoEnum;
import cn.obdara.entity.v8.V8Api;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTable;

/**
 * Reads the parameter tables into parameter lists and turns them into request text.
 */
public class ToolkitUtil {

    private ToolkitUtil() {
    }

    /**
     * Rows of a parameter table: check, key, value, type, required, description, delete.
     */
    public static List<V8Api.ParameterDetail> tableToV8ParamList(JTable table) {
        return tableToList(table, true);
    }

    /**
     * Rows of a header or cookie table: check, key, value, delete.
     */
    public static List<V8Api.ParameterDetail> tableToV8HeaderList(JTable table) {
        return tableToList(table, false);
    }

    /**
     * Checked rows with a key, in order; a later row wins over an earlier one with the same key.
     */
    public static Map<String, String> parameterToV8ParamMap(List<V8Api.ParameterDetail> list) {
        Map<String, String> map = new LinkedHashMap<>();
        for (V8Api.ParameterDetail detail : list) {
            // Unchecked rows and empty keys are dropped; a null check flag also fails the YES
            // comparison.
            if (YesOrNoEnum.YES.getCode().equals(detail.getIsChecked()) && StrUtil.isNotEmpty(detail.getKey())) {
                // Null values become "", so the map never holds null.
                map.put(detail.getKey(), StrUtil.nullToEmpty(detail.getValue()));
            }
        }
        return map;
    }

    /**
     * k1=v1&k2=v2, not encoded; "" for no parameters.
     */
    public static String textToRequestParam(Map<String, String> map) {
        // E.g. {a=1, b=x y} gives "a=1&b=x y"; keys and values are joined as they are.
        return map.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));
    }

    /**
     * Rows without a key (the blank last row) are left out.
     */
    private static List<V8Api.ParameterDetail> tableToList(JTable table, boolean withType) {
        if (table.isEditing()) {
            // Commits a cell still being edited, otherwise its typed value is not yet in the
            // model.
            table.getCellEditor().stopCellEditing();
        }
        // Tables must use V8CheckTableModel; any other model throws ClassCastException here.
        V8CheckTableModel model = (V8CheckTableModel) table.getModel();
        List<V8Api.ParameterDetail> list = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Column 0 is the check box, 1 the key, 2 the value; typed tables add 3 type, 4
            // required, 5 description.
            String key = StrUtil.toStringOrNull(model.getValueAt(row, 1));
            if (StrUtil.isEmpty(key)) {
                continue;
            }
            V8Api.ParameterDetail detail = new V8Api.ParameterDetail();
            detail.setParamId(model.getParamId(row));
            // Only Boolean.TRUE counts as checked; null or any other value gives the NO code.
            detail.setIsChecked(Boolean.TRUE.equals(model.getValueAt(row, 0)) ? YesOrNoEnum.YES.getCode() : YesOrNoEnum.NO.getCode());
            detail.setKey(key);
            detail.setValue(StrUtil.toStringOrNull(model.getValueAt(row, 2)));
            if (withType) {
                detail.setFieldType(StrUtil.toStringOrNull(model.getValueAt(row, 3)));
                // Compares the cell with the string "true", so a Boolean TRUE in this column
                // counts as not required.
                detail.setNotNull("true".equals(model.getValueAt(row, 4)) ? YesOrNoEnum.YES.getCode() : YesOrNoEnum.NO.getCode());
                detail.setDescription(StrUtil.toStringOrNull(model.getValueAt(row, 5)));
            } else {
                // Header and cookie rows always get the string type and are never required.
                detail.setFieldType(DataTypes.STRING);
                detail.setNotNull(YesOrNoEnum.NO.getCode());
            }
            list.add(detail);
        }
        return list;
    }
}
