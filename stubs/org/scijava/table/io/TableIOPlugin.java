// Part of the stand-in for scijava-table (org.scijava:scijava-table), which no registry reachable
// here serves: the IOService side for tables as CSV files.
package org.scijava.table.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.scijava.io.AbstractIOPlugin;
import org.scijava.io.IOPlugin;
import org.scijava.io.location.FileLocation;
import org.scijava.io.location.Location;
import org.scijava.plugin.Plugin;
import org.scijava.table.DefaultGenericTable;
import org.scijava.table.GenericTable;

/**
 * A header line of the column names, then one line a row, cells comma-separated; read back, every
 * cell is a String.
 */
@Plugin(type = IOPlugin.class)
public class TableIOPlugin extends AbstractIOPlugin<GenericTable> {

    @Override
    public Class<GenericTable> getDataType() {
        return GenericTable.class;
    }

    @Override
    public boolean supportsOpen(final Location source) {
        return isCsv(source);
    }

    @Override
    public boolean supportsSave(final Location destination) {
        return isCsv(destination);
    }

    @Override
    public GenericTable open(final Location source) throws IOException {
        final List<String> lines = Files.readAllLines(((FileLocation) source).getFile().toPath(), StandardCharsets.UTF_8);
        final GenericTable table = new DefaultGenericTable();
        if (lines.isEmpty()) return table;
        for (String header : lines.get(0).split(",", -1)) table.appendColumn(header);
        for (int row = 0; row < lines.size() - 1; row++) {
            table.appendRow();
            // Each row is split at every comma, and quotes are not handled. A quoted cell that
            // holds a comma therefore becomes several cells, which the scijava-table CSV reader
            // keeps as one. The limit of -1 keeps empty cells at the end of a line.
            final String[] cells = lines.get(row + 1).split(",", -1);
            for (int column = 0; column < cells.length; column++) table.set(column, row, cells[column]);
        }
        return table;
    }

    @Override
    public void save(final GenericTable table, final Location destination) throws IOException {
        final List<String> lines = new ArrayList<>();
        final List<String> cells = new ArrayList<>();
        for (int column = 0; column < table.getColumnCount(); column++) cells.add(table.getColumnHeader(column));
        lines.add(String.join(",", cells));
        for (int row = 0; row < table.getRowCount(); row++) {
            cells.clear();
            for (int column = 0; column < table.getColumnCount(); column++) cells.add(String.valueOf(table.get(column, row)));
            lines.add(String.join(",", cells));
        }
        Files.write(((FileLocation) destination).getFile().toPath(), lines, StandardCharsets.UTF_8);
    }

    private static boolean isCsv(final Location location) {
        return location instanceof FileLocation && location.getName().toLowerCase().endsWith(".csv");
    }
}
