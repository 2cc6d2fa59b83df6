// Stand-in for scijava-table (org.scijava:scijava-table), which no registry reachable here serves.
package org.scijava.table;

import java.util.List;

/** A table of columns with headers; cells are any objects. */
public interface GenericTable {

    /**
     * appendColumn gives nothing back here, unlike scijava-table, whose appendColumn returns the
     * new column.
     */
    void appendColumn(String header);

    void appendRow();

    void set(int column, int row, Object value);

    void set(String column, int row, Object value);

    Object get(int column, int row);

    /** The cells of one column, top to bottom. */
    List<Object> get(int column);

    /** The index of the first column with that header, or -1. */
    int getColumnIndex(String header);

    int getColumnCount();

    int getRowCount();

    String getColumnHeader(int column);
}
