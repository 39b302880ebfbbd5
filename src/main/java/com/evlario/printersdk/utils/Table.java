package com.evlario.printersdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of text cells in columns of fixed widths, counted in half-width characters (a full-width
 * character takes two). A cell is padded with spaces to its width, or cut to fit it.
 */
public class Table {
    private final int[] columnWidths;
    private final List<String[]> rows = new ArrayList<String[]>();

    public Table(int... columnWidths) {
        this.columnWidths = columnWidths;
    }

    public void addRow(String... cells) {
        rows.add(cells);
    }

    public String getTableText() {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            for (int col = 0; col < columnWidths.length; col++) {
                String cell = col < row.length && row[col] != null ? row[col] : "";
                int used = 0;
                for (int i = 0; i < cell.length(); i++) {
                    int w = cell.charAt(i) < 0x80 ? 1 : 2;
                    if (used + w > columnWidths[col]) {
                        break;
                    }
                    sb.append(cell.charAt(i));
                    used += w;
                }
                for (; used < columnWidths[col]; used++) {
                    sb.append(' ');
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
