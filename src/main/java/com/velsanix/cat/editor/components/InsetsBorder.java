package com.velsanix.cat.editor.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * An insets border is an opaque border defined by padding insets. The
 * border is outlined using a solid color.
 */
public class InsetsBorder extends AbstractBorder
{
    /** The border's insets. */
    private Insets m_insets;
    
    /** The border's color. */
    private Color m_color;
    

    /**
     * Creates an insets border.
     */
    public InsetsBorder()
    {
        this(null, null);
    }
    
    /**
     * Creates an insets border.
     *
     * @param insets The border's insets.
     */
    public InsetsBorder(Insets insets)
    {
        this(insets, null);
    }
    
    /**
     * Creates an insets border.
     *
     * @param insets The border's insets.
     * @param color The border's color.
     */
    public InsetsBorder(Insets insets, Color color)
    {
        setBorderInsets(insets);
        setBorderColor(color);
    }

    /**
     * Creates an insets border.
     *
     * @param top The top inset.
     * @param left The left inset.
     * @param bottom The bottom inset.
     * @param right The right inset.
     */
    public InsetsBorder(int top, int left, int bottom, int right)
    {
        this(top, left, bottom, right, null);
    }
    
    /**
     * Creates an insets border.
     *
     * @param top The top inset.
     * @param left The left inset.
     * @param bottom The bottom inset.
     * @param right The right inset.
     * @param color The border color.
     */
    public InsetsBorder(int top, int left, int bottom, int right,
        Color color)
    {
        setBorderInsets(top, left, bottom, right);
        setBorderColor(color);
    }
    
    /**
     * Paints the border.
     *
     * @param component The component.
     * @param graphics The graphics context.
     * @param x The x position.
     * @param y The y position.
     * @param width The width.
     * @param height The height.
     */
    public void paintBorder(Component component, Graphics graphics, int x, int y,
        int width, int height)
    {
        // Null insets paint nothing and report zero insets, so the border then takes no space.
        if (m_insets == null)
        {
            return;
        }
        
        Color oldColor = null;
        // A null color paints in whatever color the graphics context already holds, and that color
        // is left unchanged.
        if (m_color != null)
        {
            oldColor = graphics.getColor();
            graphics.setColor(m_color);
        }
        
        // The line count is clamped to the component, so an oversized inset never paints outside
        // it and a negative inset paints nothing. A top inset of 5 on a component 3 pixels high
        // draws 3 lines.
        int count = Math.max(0, Math.min(m_insets.top, height));
        for (int i = 0; i < count; i++)
        {
            graphics.drawLine(x, y + i, x + width - 1, y + i);
        }
        
        count = Math.max(0, Math.min(m_insets.left, width));
        for (int i = 0; i < count; i++)
        {
            graphics.drawLine(x + i, y, x + i, y + height - 1);
        }
        
        count = Math.max(0, Math.min(m_insets.bottom, height));
        for (int i = 0; i < count; i++)
        {
            // Bottom rows count up from the last row. With y at 0 and height 10, i = 0 paints row
            // 9 and i = 1 paints row 8. The four sides overlap at the corners, which are painted
            // twice in the same color.
            graphics.drawLine(x, y + height - i - 1, x + width - 1, y + height - i - 1);
        }
        
        count = Math.max(0, Math.min(m_insets.right, width));
        for (int i = 0; i < count; i++)
        {
            graphics.drawLine(x + width - i - 1, y, x + width - i - 1, y + height - 1);
        }
        
        // Only a color changed above is restored.
        if (oldColor != null)
        {
            graphics.setColor(oldColor);
        }
    }
    
    /**
     * Returns the current border insets.
     *
     * @return The border insets.
     */
    public Insets getBorderInsets()
    {
        return getBorderInsets(null, null);
    }
    
    /**
     * Returns the current border insets.
     *
     * @param insets The object to return.
     * @return The insets.
     */
    public Insets getBorderInsets(Insets insets)
    {
        return getBorderInsets(null, insets);
    }
    
    /**
     * Returns the current border insets.
     *
     * @param component The component, which is currently ignored.
     * @return The insets.
     */
    public Insets getBorderInsets(Component component)
    {
        return getBorderInsets(component, null);
    }
    
    /**
     * Returns the current border insets. If the insets object isn't null,
     * that object is modified with the current insets. Otherwise, a new
     * insets object is created and returned.
     *
     * @param component The component, which is currently ignored.
     * @param insets The object to modify with the current border insets, or
     * null.
     * @return The insets.
     */
    public Insets getBorderInsets(Component component, Insets insets)
    {
        // Clone current insets
        int top, left, bottom, right;
        if (m_insets != null)
        {
            top = m_insets.top;
            left = m_insets.left;
            bottom = m_insets.bottom;
            right = m_insets.right;
        }
        else
        {
            top = left = bottom = right = 0;
        }
        
        // Update given insets, or create new insets
        if (insets == null)
        {
            // A new object is returned each time, so callers cannot alter the border through it.
            return new Insets(top, left, bottom, right);
        }
        else
        {
            // The caller's object is overwritten and returned instead of allocating a new one.
            insets.top = top;
            insets.left = left;
            insets.bottom = bottom;
            insets.right = right;
            return insets;
        }
    }
    
    /**
     * Sets the current border insets. If the insets are null, the border is
     * as if it doesn't exist.
     *
     * @param insets The border's insets, possibly null.
     */
    public void setBorderInsets(Insets insets)
    {
        // The given object itself is kept, not a copy. Later changes to it are picked up the next
        // time the border is painted or measured.
        m_insets = insets;
    }
    
    /**
     * Sets the current border insets.
     *
     * @param top The top inset.
     * @param left The left inset.
     * @param bottom The bottom inset.
     * @param right The right inset.
     */
    public void setBorderInsets(int top, int left, int bottom, int right)
    {
        // The argument order is top, left, bottom, right, the same as Insets.
        setBorderInsets(new Insets(top, left, bottom, right));
    }
    
    /**
     * Returns the current border color. If the color is null, the border's
     * color is degenerated to the current graphics color.
     *
     * @return The current border color.
     */
    public Color getBorderColor()
    {
        return m_color;
    }
    
    /**
     * Sets the current border color. If the color is null, the border's
     * color is degenerated to the current graphics color.
     *
     * @param color The border color.
     */
    public void setBorderColor(Color color)
    {
        m_color = color;
    }
}
