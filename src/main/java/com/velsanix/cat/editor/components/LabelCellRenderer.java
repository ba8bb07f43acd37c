/*
 * Renders table label cells with a tabbed label UI whose tab width comes from a per-renderer tab
 * character count. Each cell is styled from the table's catalog editor properties. Text direction
 * and alignment follow the station's left-to-right preference; they are set at construction and
 * again after each UI update.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.shared.exptable.ExpandableTableDefaultCellRenderer;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.platform.property.StationPreference;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class LabelCellRenderer extends ExpandableTableDefaultCellRenderer {

    /**
     * Public and not final; the static block sets it from BasicTabbedLabelUI's default, and the
     * no-argument constructor reads it each time a renderer is built.
     */
    public static int DEFAULT_TAB_CHARACTERS;
    /**
     * Passed to each new BasicTabbedLabelUI that initialize installs, so the count survives
     * look-and-feel changes.
     */
    private int m_tabCharacters;

    public LabelCellRenderer() {
        this(DEFAULT_TAB_CHARACTERS);
    }

    public LabelCellRenderer(int tabCharacters) {
        m_tabCharacters = tabCharacters;
        initialize();
    }

    /**
     * Properties are read from the given table on every render, so one renderer can serve tables
     * with different settings.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        getCellComponent().setFont(ObjectUtilities.asFont(CatalogEditorProperties.getProperty(table, "LabelFont")));
        component.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "LabelForegroundColor")));
        component.setBackground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "LabelBackgroundColor")));
        if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ExpandableRows")))
            setExpandButtonVisible(false);
        if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ShowLabels")))
            setCellComponentVisible(false);
        return component;
    }

    /**
     * Refreshing the label resets its UI delegate, so initialize reinstalls the tabbed UI,
     * orientation and alignment.
     */
    public void updateUI() {
        super.updateUI();
        ((JLabel)getCellComponent()).updateUI();
        initialize();
    }

    protected void initialize() {
        ((JLabel)getCellComponent()).setOpaque(false);
        ((JLabel)getCellComponent()).setUI(new BasicTabbedLabelUI(m_tabCharacters));
        // The alignment is matched to the orientation set with it.
        if (StationPreference.getLeftToRight()) {
            ((JLabel)getCellComponent()).setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            ((JLabel)getCellComponent()).setHorizontalAlignment(SwingConstants.LEFT);
        } else {
            ((JLabel)getCellComponent()).setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            ((JLabel)getCellComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

    static {
        DEFAULT_TAB_CHARACTERS = BasicTabbedLabelUI.DEFAULT_TAB_CHARACTERS;
    }
}
