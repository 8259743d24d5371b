package cn.obdara.common.component.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the parameter tables: a check box in column 0 and a parameter id kept beside every row.
 */
public class V8CheckTableModel extends DefaultTableModel {

    /**
     * Index i holds the id of row i; every row change must go through the methods below to keep
     * both aligned.
     */
    private final List<String> paramIdList = new ArrayList<>();

    public V8CheckTableModel(String[] columnNames) {
        super(columnNames, 0);
    }

    /**
     * The id goes in first, because adding the row may make a listener append another row.
     */
    public void addRow(Object[] rowData, String paramId) {
        paramIdList.add(paramId);
        super.addRow(rowData);
    }

    /**
     * The id goes in at the same index as the row, so later ids shift along with their rows.
     */
    public void insertRow(int row, Object[] rowData, String paramId) {
        paramIdList.add(row, paramId);
        super.insertRow(row, rowData);
    }

    @Override
    public void removeRow(int row) {
        // The id goes with its row, keeping both lists aligned.
        paramIdList.remove(row);
        super.removeRow(row);
    }

    /**
     * Empties ids and rows together.
     */
    public void clear() {
        paramIdList.clear();
        setRowCount(0);
    }

    public String getParamId(int row) {
        return paramIdList.get(row);
    }

    /**
     * Column 0 as Boolean makes JTable draw and edit it as a check box.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? Boolean.class : Object.class;
    }
}
