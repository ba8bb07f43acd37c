package com.velsanix.cat.editor.components;

import com.velsanix.cat.shared.util.TextUtilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * A tool tip that paints its text with tab stops expanded, and sizes itself to that expanded text.
 */
public class TabbedToolTip extends JToolTip {
    
    public static final int DEFAULT_TAB_CHARACTERS =  4;
    
    /**
     * Constructs a tool tip with default tab size and minimum line width.
     */
    public TabbedToolTip() {
        this(DEFAULT_TAB_CHARACTERS, 0);
    }

    /**
     * Constructs a tool tip with the specified tab width and the default
     * minimum line width.
     * @param tabCharacters the number of characters to use
     *			for a tab width.
     */
    public TabbedToolTip(int tabCharacters) {
        this(tabCharacters, 0);
    }
    
    /**
     * Constructs a tooltip with the specified tab width (in
     * characters) and the minimum per-line width in pixels.
     * @param tabCharacters the number of characters to use
     *			for a tab width.
     * @param minLineWidth the minimum pixel width a line in this tooltip can be.
     */
    public TabbedToolTip(int tabCharacters, int minLineWidth) {
        // Both values are clamped before the custom UI is installed.
        setTabCharacters(tabCharacters);
        setMinLineWidth(minLineWidth);
        // Replace the UI with our own
        setUI(new ToolTipUI());
    }
    
    /**
     * Gets the current tab width in characters.
     * @return the number of characters that define a tab width.
     */
    public int getTabCharacters() {
        return m_tabCharacters;
    }
    
    /**
     * Sets the number of characters a tab spans.
     * @param tabCharacters the new tab width in characters
     */
    public void setTabCharacters(int tabCharacters) {
        // Can't set it to less then 0
        m_tabCharacters = Math.max(tabCharacters, 0);
        m_tabExpander = null;
    }

    /**
     * Gets the minimum line width in pixels.
     * @return the number of pixels a line in this tooltip must be at least.
     */
    public int getMinLineWidth() {
        return m_minLineWidth;
    }
    
    /**
     * Sets the current minimum acceptable line width in pixels.
     * @param minLineWidth the minimum pixel width a line in this tooltip can be.
     */
    public void setMinLineWidth(int minLineWidth) {
        // The minimum is never below 10 pixels, so the constructors' 0 becomes 10.
        m_minLineWidth = Math.max(minLineWidth, DEFAULT_LINE_WIDTH);
    }
    
    /**
     * Returns the tool tip string.
     * @return the current tool tip string, or an empty string if none is set.
     */
    public String getTipText() {
        String tip = super.getTipText();
        // A missing tip becomes an empty string, so painting and measuring always get a non-null
        // string.
        return tip != null ? tip : "";
    }
    
    /**
     * Gets the TabExpander for this tooltip.
     * @return the tab expander.
     */
    protected TextUtilities.DefaultTabExpander getTabExpander() {
        // The expander is built once and cached. A new tab size clears it; later changes to the
        // font, insets or orientation do not reach it.
        if (m_tabExpander == null) {
            float width = TextUtilities.getTabWidth(getTabCharacters(),  this);
            // Offset the tabs by the leading inset (left for LTR, right for RTL)
            float insetWidth = 0.0f;
            Insets insets = getInsets();
            if (insets != null) {
                // Tab stops start after the leading inset, which is the left inset for
                // left-to-right and the right inset for right-to-left.
                insetWidth += (getComponentOrientation().isLeftToRight() ? insets.left : insets.right);
            }
            m_tabExpander = new TextUtilities.DefaultTabExpander(width, insetWidth);
        }
        return m_tabExpander;
    }

    /**
     * Our custom UI class
     */
    protected class ToolTipUI extends BasicToolTipUI {
        /**
         * Paints the tool tip background and paints the text taking tabs
         * into account.
         */
        public void paint(Graphics g, JComponent c) {
            // A null Graphics paints nothing.
            if (g == null) return;

            // Paint the background
            g.setColor(getBackground());
            Dimension size = getSize();
            g.fillRect(0, 0, size.width, size.height);
            
            // Prepare for painting of the text
            g.setColor(getForeground()); // Yes, color must be specified.
            // The text starts after the margins and insets, and then moves down by the ascent to
            // its baseline. For example, a top inset of 1, a margin of 2 and an ascent of 12 give
            // y = 15.
            int x = 0 + LEFT_MARGIN;
            int y = 0 + TOP_MARGIN;
            Insets insets = getInsets();
            if (insets != null) {
                x += insets.left;
                y += insets.top;
            }
            // Compute the baseline offset
            y += getFontMetrics(getFont()).getAscent();
            
            TextUtilities.drawTabbedText(getTipText(), x, y, g, getTabExpander(), 0);
        }
        
        /**
         * Overridden because the size depends on the width of the text with
         * tabs expanded.
         */
        public Dimension getPreferredSize(JComponent c) {
            FontMetrics metrics = getFontMetrics(getFont());
            // The width is the expanded text, but at least the minimum line width, plus 6 margin
            // pixels plus the side insets. The height
            // is one font line plus 4 margin pixels plus the top and bottom insets.
            int width = Math.max(TextUtilities.getTabbedTextWidth(getTipText(), metrics, 0, getTabExpander(), 0), getMinLineWidth()) + LEFT_MARGIN + RIGHT_MARGIN;
            int height = metrics.getHeight() + TOP_MARGIN + BOTTOM_MARGIN;
            Insets insets = getInsets();
            if (insets != null) {
                width += insets.left + insets.right;
                height += insets.top + insets.bottom;
            }
            return new Dimension(width, height);
        }
    }
    
    // Our TabExpander
    private TextUtilities.DefaultTabExpander m_tabExpander;
    // The number of characters that represent a tab
    private int m_tabCharacters;
    // The minimum width of any line in the tool tip.
    private int m_minLineWidth;
    
    // Our margins (in pixels)
    private static final int LEFT_MARGIN = 3;
    /**
     * These margins must match the ones paint adds, or the text will not fit the preferred size.
     */
    private static final int RIGHT_MARGIN = 3;
    private static final int TOP_MARGIN = 2;
    private static final int BOTTOM_MARGIN = 2;
    // Our default line width
    private static final int DEFAULT_LINE_WIDTH = 10;
}
