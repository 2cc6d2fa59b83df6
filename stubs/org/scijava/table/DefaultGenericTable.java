// Stand-in for scijava-table (org.scijava:scijava-table), which no registry reachable here serves.
package org.scijava.table;

import java.util.ArrayList;
import java.util.List;

public class DefaultGenericTable implements GenericTable {

    private final List<String> headers = new ArrayList<>();
    private final List<List<Object>> columns = new ArrayList<>();
    private int rowCount = 0;

    @Override
    public void appendColumn(final String header) {
        final List<Object> column = new ArrayList<>();
        for (int row = 0; row < rowCount; row++) column.add(null);
        headers.add(header);
        columns.add(column);
    }

    @Override
    public void appendRow() {
        for (List<Object> column : columns) column.add(null);
        rowCount++;
    }

    @Override
    public void set(final int column, final int row, final Object value) {
        columns.get(column).set(row, value);
    }

    @Override
    public void set(final String column, final int row, final Object value) {
        final int index = getColumnIndex(column);
        if (index < 0) throw new IllegalArgumentException("No such column: " + column);
        set(index, row, value);
    }

    @Override
    public Object get(final int column, final int row) {
        return columns.get(column).get(row);
    }

    @Override
    public List<Object> get(final int column) {
        return columns.get(column);
    }

    @Override
    public int getColumnIndex(final String header) {
        return headers.indexOf(header);
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public String getColumnHeader(final int column) {
        return headers.get(column);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(String.join("\t", headers));
        for (int row = 0; row < rowCount; row++) {
            sb.append('\n');
            for (int column = 0; column < columns.size(); column++)
                sb.append(column > 0 ? "\t" : "").append(get(column, row));
        }
        return sb.toString();
    }
}
