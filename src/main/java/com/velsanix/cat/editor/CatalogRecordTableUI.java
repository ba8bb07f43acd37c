/*
 * Paints a table by drawing only the cells that intersect the clip rectangle, and skips any cell
 * whose rectangle already lies inside the area painted earlier in the same row. paint turns the
 * clip into row and column ranges and hands them to paintCells, which calls paintCell for each
 * cell it paints. The cell being edited is positioned rather than painted. Since paint does not
 * call the inherited painting, only cells are drawn.
 */
package com.velsanix.cat.editor;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

/**
 * <b><code>CatalogRecordTableUI</code></b> is specific UI for<code>CatalogRecordTable</code>.
 * At the moment,the implementation extends and simplifieds that of<code>BasicTableUI</code>
 * 
 * 
 */
public class CatalogRecordTableUI extends BasicTableUI
  {
    public CatalogRecordTableUI()
      {
      }

    public void installUI(JComponent c)
      {
        super.installUI(c);
      }

    /*
     * Paint methods and related helpers.
     */
    public void paint(Graphics g, JComponent c)
      {
        if ((table.getRowCount() <= 0) || (table.getColumnCount() <= 0) )
          {
            // this shouldn't happen ...
            return;
          }

        Rectangle clip = g.getClipBounds();
        Point ul_clip = clip.getLocation();
        // The lower-right corner is taken one pixel inside the clip edge; for a clip at x = 0 with
        // width 100 it lands on x = 99, which still belongs to the clip.
        Point lr_clip = new Point(clip.x + clip.width - 1, clip.y + clip.height - 1);
        int start_row = table.rowAtPoint(ul_clip);
        int end_row = table.rowAtPoint(lr_clip);

        // The clipping region may be outside our table bounds, in which case we shouldn't try to paint there
        if (start_row == -1)
            start_row = 0;
        // A -1 from rowAtPoint means the point lies below the rows, so the range ends at the last
        // row.
        if (end_row == -1)
            end_row = table.getRowCount() - 1;
        int start_col, end_col;

        // In right-to-left tables column 0 sits at the right, so the lower-right corner gives the
        // lowest column index and the two corners swap roles.
        if (table.getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT)
          {
            start_col = table.columnAtPoint(ul_clip);
            end_col = table.columnAtPoint(lr_clip);
          }
        else
          {
            start_col = table.columnAtPoint(lr_clip);
            end_col = table.columnAtPoint(ul_clip);
          }

        // Again, the clip region may span beyond the last column
        if (start_col == -1)
            start_col = 0;
        if (end_col == -1)
            end_col = table.getColumnCount() - 1;

        //  Paint the cells
        paintCells(g, start_row, end_row, start_col, end_col);

      }

    protected void paintCells(Graphics g, int rMin, int rMax, int cMin, int cMax)
      {
        Rectangle last_painted = null;

        // The painted area is reset for each row, so cells are skipped only within the same row.
        for (int row = rMin; row <= rMax; row++)
          {
            last_painted = null;

            for (int col = cMin; col <= cMax; col++)
              {
                Rectangle cellRect = table.getCellRect(row, col, false);

                // Storing it, trying to avoid painting over a cell already painted.
                if ((last_painted == null) || !last_painted.contains(cellRect))
                  {
                    // A cell is skipped when its rectangle lies inside the union already painted
                    // in this row; for example, when two columns return the same spanning
                    // rectangle, the second is not painted again.
                    paintCell(g, cellRect, row, col);

                    if (last_painted == null)
                        last_painted = cellRect;
                    else
                        last_painted.add(cellRect);
                  }
              }
          }

        // Renderer components are removed from the renderer pane once every cell has been drawn.
        rendererPane.removeAll();
        return;
      }

    protected void paintCell(Graphics g, Rectangle cellRect, int row, int column)
      {
        // The edited cell's editor component is only moved to the cell bounds and validated; it is
        // a child component that Swing paints itself, not through the renderer pane.
        if (table.isEditing() && (row == table.getEditingRow())
            && (column == table.getEditingColumn()))
          {
            Component component = table.getEditorComponent();

            component.setBounds(cellRect);
            component.validate();
          }
        else
          {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component component = table.prepareRenderer(renderer, row, column);

            rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, 
                cellRect.height, true);
          }

        return;
      }

  }
