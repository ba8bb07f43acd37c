package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.translation.Translation;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * One renderer component is shared by every cell, so each call must set every property it relies
 * on, or the values left by the previous cell carry over.
 */
public class TextFieldCellRenderer
    implements javax.swing.table.TableCellRenderer
{
    /**
     * Translated once when the class loads. A focused cell whose text contains this marker is
     * drawn with inverted colors further down.
     */
    private static final String REQUIRED_FIELD =
        Translation.translate("$<required_field>");

    private Renderer m_renderer;
    private FocusBorder m_focusBorder;
    private EmptyBorder m_emptyBorder;

    public TextFieldCellRenderer()
    {
        this(null);
    }

    protected TextFieldCellRenderer(Renderer renderer)
    {
        // The renderer is cast to JComponent throughout this class, so any other implementation is
        // rejected here rather than failing at first paint.
        if (renderer != null && !(renderer instanceof JComponent))
            throw new IllegalArgumentException("renderer must be null or an instance of JComponent");

        m_renderer = renderer != null? renderer: createDefaultRenderer();

        m_focusBorder = new FocusBorder();
        // The empty border copies the focus border's insets, so text does not shift when a cell
        // gains or loses focus. This must run after m_renderer is assigned, because the insets are
        // measured against it.
        m_emptyBorder = new EmptyBorder(m_focusBorder.getBorderInsets((JComponent)getRenderer()));

        // Overridable hook called from the constructor. A subclass override runs before that
        // subclass's own field initializers.
        initialize();
    }

    //
    // javax.swing.table.TableCellRenderer interface
    //

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean selected,
                                                   boolean focus,
                                                   int row,
                                                   int column)
    {
        Renderer renderer = getRenderer();
        // A null cell value is shown as empty text.
        renderer.setText(value!=null? value.toString(): "");

        JComponent component = (JComponent)renderer;
        if(ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ReadOnly")))
        {
        	component.setFont         (ObjectUtilities.asFont (CatalogEditorProperties.getProperty(table, "ReadOnlyTextFont")));

      		// Colors are set only when the cell is unselected or focused. A selected cell without
      		// focus gets no color assignment here.
      		if (!selected || focus)
      			component.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextForegroundColor")));
      		if (!selected || focus) // Background
            {  
                // Non-classic looks take the background from the color property file; the classic
                // look uses the system control color.
                if (!com.velsanix.platform.property.StationPreference.isVelsanixClassicLookAndFeel())
                {
                    component.setBackground(com.velsanix.platform.multimedia.color.ColorPropertyFile.get("wizardscreen.background"));
                }
                else
                {
                    component.setBackground(SystemColor.control);
                }
            }
    	}
    	else
    	{
    		component.setFont         (ObjectUtilities.asFont (CatalogEditorProperties.getProperty(table, "ReadWriteTextFont")));
            
            if (!selected || focus)  // Foreground
            {
                component.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextForegroundColor")));
    
                component.setBackground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextBackgroundColor")));
            }
    	}
        // Focus is tested before selection, so a focused and selected cell gets the focus
        // handling. Both branches recolor the one shared border to the table's selection
        // background.
        if (focus)
        {
            // Renderer has focus: set border the same as selection
            // background color

            Color color = table.getSelectionBackground();
            // m_focusBorder is a single instance mutated on every call, so its color must be set
            // before the border is assigned.
            m_focusBorder.setLineColor(color);
            component.setBorder(m_focusBorder);

            // Only these two component types are inverted. This runs after the colors above are
            // assigned, so it overrides them.
            if ((component instanceof MultiLineTextFieldCellRenderer.TextAreaRenderer ||
                 component instanceof LabelRenderer) &&
                value != null &&
                value.toString().indexOf(REQUIRED_FIELD) > -1)
            {
                // Focused required-field text: invert foreground and
                // background colors

                component.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextBackgroundColor")));

                component.setBackground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextForegroundColor")));
            }
        }
        else if (selected)
        {
            // Renderer is selected: leave selection text and background color
            // unchanged but set border the same as selection background color

            Color color = table.getSelectionBackground();
            m_focusBorder.setLineColor(color);
            component.setBorder(m_focusBorder);
        }
        else
        {
            // Renderer does not have focus: set empty border

            component.setBorder(m_emptyBorder);
        }

        // Orientation is reapplied on every call because the component is shared between cells.
        if (StationPreference.getLeftToRight())
        {
            // Left-to-Right mode: value is left justified

            component.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
            // Only JLabel renderers get a horizontal alignment; other renderers rely on component
            // orientation alone.
            if (component instanceof JLabel)
                ((JLabel)component).setHorizontalAlignment(SwingConstants.LEFT);
        }
        else
        {
            // Right-to-Left mode: value is right justified

            component.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
            if (component instanceof JLabel)
                ((JLabel)component).setHorizontalAlignment(SwingConstants.RIGHT);
        } // if component orientation left to right

        return component;

    } // getTableCellRendererComponent(JTable,Object,boolean,boolean,int,int):Component

    //
    // Public
    //

    /** Returns the cell renderer. */
    public Renderer getRenderer()
    {
        return m_renderer;
    }

    //
    // Look and feel
    //

    public void updateUI()
    {
        ((JComponent)getRenderer()).updateUI();
        // initialize runs again after the look and feel refresh, so subclass setup is applied to
        // the updated component.
        initialize();
    }

    // protected

    /** Initializes the cell renderer. */
    protected void initialize()
    {
    } // initialize()

    // default renderer

    /** Creates the default renderer. */
    protected static Renderer createDefaultRenderer()
    {
        // A LabelRenderer is a JComponent, so it passes the constructor's check.
        return new LabelRenderer();
    } // createDefaultRenderer():Renderer

    /**
     * Gives write access to LineBorder's protected fields, so one border object can be recolored
     * per cell instead of creating a new one each time.
     */
    protected static class FocusBorder
        extends LineBorder
    {
        /** Constructs a renderer border. */
        public FocusBorder()
        {
            // Default is a one-pixel, square-cornered black line.
            this(Color.black, 1, false);
        } // <init>()

        /** Constructs a renderer border of the specified color. */
        public FocusBorder(Color color)
        {
            this(color, 1, false);
        } // <init>(Color)

        /** Constructs a renderer border of the specified color and thickness. */
        public FocusBorder(Color color, int thickness)
        {
            this(color, thickness, false);
        } // <init>(Color,int)

        /** Constructs a renderer border of the specified color, thickness
            and rounding. */
        public FocusBorder(Color color, int thickness, boolean round)
        {
            super(color, thickness, round);
        } // <init>(Color,int,boolean)

        // public

        /** Sets the border's line color. */
        public void setLineColor(Color lineColor)
        {
            // Changes the border in place; every component using this instance paints with the new
            // color on its next paint.
            this.lineColor = lineColor;
        } // setLineColor(Color)

        /** Sets the border's thickness. */
        public void setThickness(int thickness)
        {
            this.thickness = thickness;
        } // setThickness(int)

        /** Sets whether the border has round corners. */
        public void setRoundedCorners(boolean round)
        {
            this.roundedCorners = round;
        } // setRoundedCorners(boolean)

    } // class FocusBorder

    /**
     * The label is only stamped for painting, as with DefaultTableCellRenderer. Validation,
     * repaint and the boolean and Object property-change notifications are therefore turned into
     * no-ops.
     */
    protected static class LabelRenderer
        extends JLabel
        implements Renderer
    {
        public LabelRenderer()
        {
            // Opaque so that the background color set per cell is actually painted.
            setOpaque(true);
            // No border of its own; the table renderer assigns the focus or empty border per cell.
            setBorder(null);
            // Text is aligned to the top of the cell when the row is taller than one line.
            setVerticalAlignment(TOP);
        }

        /**
         * Overridden to do nothing.
         */
        public void validate() {}

        /**
         * Overridden to do nothing.
         */
        public void invalidate() {}

        /**
         * Overridden to do nothing.
         */
        public void revalidate() {}

        /**
         * Overridden to do nothing.
         */
        public void repaint() {}

        /**
         * Overridden to do nothing.
         */
        public void repaint(Rectangle r) {}

        /**
         * Overridden to do nothing.
         */
        public void repaint(long tm) {}

        /**
         * Overridden to do nothing.
         */
        public void repaint(int x, int y, int w, int h) {}

        /**
         * Overridden to do nothing.
         */
        public void repaint(long tm, int x, int y, int w, int h) {}

        /**
         * Overridden to do nothing.
         */
        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

        /**
         * Overridden to do nothing.
         */
        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
        {
        }

    } // class LabelRenderer

    /** Renderer. */
    protected interface Renderer
    {
        /** Returns the text. */
        public String getText();

        /** Sets the text. */
        public void setText(String value);

    } // Renderer

} // class TextFieldCellRenderer
