/*
 * Swing table model that keeps two-column rows of parameter type and mapped-to value as object
 * arrays in a list. Rows are added one at a time, in batches from DTOs, or blank from the
 * editable-table toolbar, and they can be removed, swapped or cleared. Each of these changes fires
 * the matching table event. Editing is decided by row position alone: the first N rows are
 * read-only, where N is the size of the unchangeable list, so callers should load those entries
 * before any editable ones.
 */
package cn.obdara.configurable.component.table;

import cn.obdara.entity.ParamMappingDTO;
import cn.obdara.utils.data.Bundle;

import com.intellij.util.ui.EditableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * new table with apipost style
 */


public class ParamMappingTableModel extends AbstractTableModel implements EditableModel {
    /**
     * Each entry is an Object[2] with the key at index 0 and the value at index 1; direct edits to
     * this public list fire no table events.
     */
    public List<Object[]> list = new ArrayList<>();

    private final String[] columnNames;
    private final Class<?>[] typeArray;
    /**
     * Only its size is read, and that size fixes how many leading rows are locked.
     */
    private final List<ParamMappingDTO> unchangeableData;

    // rows within unchangeableData stay read-only
    public ParamMappingTableModel(List<ParamMappingDTO> unchangeableData) {
        super();
        columnNames = new String[]{
                Bundle.getString("base.ParameterType"),
                Bundle.getString("base.ParametersMappedTo")
        };
        typeArray = new Class[]{
                Object.class,
                Object.class
        };
        this.unchangeableData = unchangeableData;
    }

    public int getRowCount() {
        return this.list.size();
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Class<?> getColumnClass(int columnIndex) {
        return typeArray[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return list.get(rowIndex)[columnIndex];
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        list.get(rowIndex)[columnIndex] = aValue;
        this.fireTableCellUpdated(rowIndex, columnIndex);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // With two unchangeable entries, rows 0 and 1 give false and row 2 onward gives true; an
        // empty list makes every row editable.
        return rowIndex > this.unchangeableData.size() - 1;
    }

    public void addRow(String name, String value) {
        list.add(new Object[]{
                name, value
        });
        fireTableRowsInserted(getRowCount() - 1, getRowCount());
    }

    /**
     * Each DTO's key goes to column 0 and its value to column 1, and each row fires its own insert
     * event.
     */
    public void addRowBatch(List<ParamMappingDTO> paramMappingList) {
        for (ParamMappingDTO paramMappingDTO:paramMappingList){
            String name = paramMappingDTO.getKey();
            String value = paramMappingDTO.getValue();
            this.addRow(name, value);
        }

    }

    public void clear(){
        list.clear();
        fireTableDataChanged();
    }

    /**
     * The toolbar's add action appends blank strings; the new row lands past the locked rows, so
     * it is editable.
     */
    @Override
    public void addRow() {
        list.add(new Object[]{
                "",""
        });
        fireTableRowsInserted(getRowCount() - 1, getRowCount());
    }

    /**
     * Locking follows the index, not the content, so a row swapped into a locked position becomes
     * read-only.
     */
    public void exchangeRows(int oldIndex, int newIndex) {
        Object[] objects = list.get(oldIndex);
        list.set(oldIndex, list.get(newIndex));
        list.set(newIndex, objects);
        fireTableDataChanged();
    }

    @Override
    public boolean canExchangeRows(int oldIndex, int newIndex) {
        return true;
    }

    @Override
    public void removeRow(int idx) {
        list.remove(idx);
        this.fireTableRowsDeleted(idx, idx);
    }
}
