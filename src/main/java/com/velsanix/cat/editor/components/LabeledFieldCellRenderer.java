/*
 * Renders a table cell as a labeled field whose fonts and colors come from per-table properties,
 * with separate read-only and read-write sets. getTableCellRendererComponent returns the renderer
 * itself, so styling set in one call carries into the next unless that call overwrites it.
 * initialize builds a RendererBorder for the label part and one for the value part from the
 * look-and-feel's focus-cell border. Each render call turns both borders on only for the focused
 * cell. updateUI reruns initialize, so a look-and-feel change rebuilds the borders with the new
 * color and thickness.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.shared.util.ObjectUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class LabeledFieldCellRenderer extends LabeledField implements TableCellRenderer {
    public LabeledFieldCellRenderer() {
        this(DEFAULT_TAB_CHARACTERS);
    }

    public LabeledFieldCellRenderer(int nTabCharacters) {
        super(nTabCharacters);
        initialize();
    }

    /**
     * A selected cell without focus takes the table's selection colors on the renderer itself; any
     * other cell gets the current mode's colors on the value part. In read-only mode the label
     * part is not restyled here, so it keeps whatever an earlier call or initialize gave it.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int col) {
        JComponent valueComponent = getValueComponent();
        JComponent labelComponent = getLabelComponent();

        if (ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ReadOnly"))) {
            valueComponent.setFont(ObjectUtilities.asFont(CatalogEditorProperties.getProperty(table, "ReadOnlyTextFont")));

            if (isSelected && !hasFocus) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                valueComponent.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadOnlyTextForegroundColor")));
                valueComponent.setBackground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadOnlyTextBackgroundColor")));
            }

        } else {
            valueComponent.setFont(ObjectUtilities.asFont(CatalogEditorProperties.getProperty(table, "ReadWriteTextFont")));

            if (isSelected && !hasFocus) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                valueComponent.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextForegroundColor")));
                valueComponent.setBackground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextBackgroundColor")));
            }

            labelComponent.setFont(ObjectUtilities.asFont(CatalogEditorProperties.getProperty(table, "DescriptionFont")));
            labelComponent.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "DescriptionForegroundColor")));
            labelComponent.setBackground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "DescriptionBackgroundColor")));
        }

        // These casts hold because initialize installs a RendererBorder on both parts; if a border
        // is replaced elsewhere, they throw ClassCastException.
        RendererBorder valueBorder = (RendererBorder)valueComponent.getBorder();
        RendererBorder labelBorder = (RendererBorder)labelComponent.getBorder();

        // The renderer is shared by every cell, so the frame must be switched off again for each
        // cell that lacks focus.
        if (hasFocus) {
            valueBorder.setBorderOpaque(true);
            labelBorder.setBorderOpaque(true);
        } else {
            valueBorder.setBorderOpaque(false);
            labelBorder.setBorderOpaque(false);
        }

        return this;
    }

    public void updateUI() {
        super.updateUI();
        initialize();
    }

    /**
     * Requires the look-and-feel to supply a LineBorder under Table.focusCellHighlightBorder, or
     * the cast throws. The new borders start painted when the line color is non-null, until the
     * next render call sets them per cell.
     */
    protected void initialize() {
        LineBorder focusCellHighlightBorder = (LineBorder)UIManager.getBorder("Table.focusCellHighlightBorder");
        Color color = focusCellHighlightBorder.getLineColor();
        int thickness = focusCellHighlightBorder.getThickness();

        JComponent labelComponent = getLabelComponent();
        JComponent valueComponent = getValueComponent();

        labelComponent.setBorder(new RendererBorder(labelComponent, thickness, color, false));
        valueComponent.setBorder(new RendererBorder(valueComponent, thickness, color, true));
    }

    /**
     * Border that paints the focus frame only while its opaque flag is set; after construction the
     * flag is plain state toggled by the renderer.
     */
    protected static class RendererBorder extends InsetsBorder {
        public RendererBorder(JComponent component, int thickness, Color color, boolean forValue) {
            this((Insets)null, color);
            setBorderInsets(createInsets(component, thickness, forValue));
        }

        protected RendererBorder(Insets insets, Color color) {
            super(insets, color);
            setBorderOpaque(color != null);
        }

        /**
         * Leaves one vertical side open, chosen by part and reading direction. With thickness 1 in
         * left-to-right, the value gets Insets(1,1,1,0) with no right edge and the label gets
         * Insets(1,0,1,1) with no left edge; right-to-left swaps the two.
         */
        protected static Insets createInsets(JComponent component, int thickness, boolean forValue) {
            if (forValue == component.getComponentOrientation().isLeftToRight()) {
                return new Insets(thickness, thickness, thickness, 0);
            } else {
                return new Insets(thickness, 0, thickness, thickness);
            }
        }

        /**
         * When the flag is off nothing is painted, but the insets set at construction stay
         * unchanged.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (!isBorderOpaque()) {
                return;
            } else {
                super.paintBorder(c, g, x, y, width, height);
                return;
            }
        }

        public boolean isBorderOpaque() {
            return m_borderOpaque;
        }

        public void setBorderOpaque(boolean b) {
            m_borderOpaque = b;
        }

        private boolean m_borderOpaque;
    }
}
