/*
 * Shows a value and a label side by side in one component, with the value as child 0 and the label
 * as child 1, looked up by index throughout. A shared layout manager sizes the value to a whole
 * number of tab stops and gives the rest of the width to the label. In left-to-right orientation
 * the value comes first; otherwise it comes last. The value part is an editable text field or a
 * read-only label, chosen at construction. When the field is editable, focus requests and data
 * transfer go to the text field; when read-only, the field itself copies its value text and
 * accepts no imports.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.shared.util.TextUtilities;
import com.velsanix.platform.property.StationPreference;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

public class LabeledField extends javax.swing.JComponent {

    /**
     * Fixed at construction; it selects focus and transfer behavior.
     */
    private boolean m_editable;
    /**
     * Tab width in characters used by Layout; it is never negative because setTabCharacters clamps
     * it.
     */
    private int m_tabCharacters;
    private FieldTransferHandler m_fieldTransferHandler;
    /**
     * One layout instance is shared by every field; it holds no state and reads everything from
     * the container it lays out.
     */
    private static final Layout m_layout = new Layout();
    public static final int DEFAULT_TAB_CHARACTERS = 4;
    /**
     * These indices hold only because the private constructor adds the value component before the
     * label.
     */
    private static final int VALUE_COMPONENT_INDEX = 0;
    private static final int LABEL_COMPONENT_INDEX = 1;

    public LabeledField() {
        this((TextComponent)null, (TextComponent)null);
    }

    public LabeledField(boolean editable) {
        this((TextComponent)null, (TextComponent)null, editable);
    }

    public LabeledField(int tabCharacters) {
        this((TextComponent)null, (TextComponent)null, false, tabCharacters);
    }

    public LabeledField(boolean editable, int tabCharacters) {
        this((TextComponent)null, (TextComponent)null, editable, tabCharacters);
    }

    /**
     * Constructors taking a Label default to read-only and those taking a TextField to editable;
     * every public and protected constructor ends in the private one.
     */
    protected LabeledField(Label valueLabel, Label label) {
        this(valueLabel, label, false);
    }

    protected LabeledField(Label valueLabel, Label label, int tabCharacters) {
        this((TextComponent)valueLabel, (TextComponent)label, false, tabCharacters);
    }

    protected LabeledField(TextField textField, Label label) {
        this(textField, label, true);
    }

    protected LabeledField(TextField textField, Label label, int tabCharacters) {
        this((TextComponent)textField, (TextComponent)label, true, tabCharacters);
    }

    protected LabeledField(TextComponent valueComponent, TextComponent labelComponent) {
        this(valueComponent, labelComponent, false, DEFAULT_TAB_CHARACTERS);
    }

    protected LabeledField(TextComponent valueComponent, TextComponent labelComponent, boolean editable) {
        this(valueComponent, labelComponent, editable, DEFAULT_TAB_CHARACTERS);
    }

    /**
     * checkTextComponent makes sure each given part is also a JComponent before it can be added as
     * a child.
     */
    protected LabeledField(TextComponent valueComponent, TextComponent labelComponent, boolean editable, int tabCharacters) {
        this(checkTextComponent(valueComponent), checkTextComponent(labelComponent), editable, tabCharacters);
    }

    /**
     * Orientation comes from the station preference, and null parts are replaced with defaults
     * built from the editable flag.
     */
    private LabeledField(JComponent valueComponent, JComponent labelComponent, boolean editable, int tabCharacters) {
        m_fieldTransferHandler = null;
        setLayout(m_layout);

        if ( StationPreference.getLeftToRight()) {
            setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
        } else {
            setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
        }
        
        if (valueComponent == null) {
            valueComponent = createDefaultValueComponent(editable);
        }
        if (labelComponent == null) {
            labelComponent = createDefaultLabelComponent();
        }

        valueComponent.setOpaque(true);
        labelComponent.setOpaque(true);
        // The value component's border moves to the field, so the insets used by layout and
        // preferred size frame both parts and neither part draws a border of its own.
        setBorder(valueComponent.getBorder());
        valueComponent.setBorder(null);
        labelComponent.setBorder(null);
        add(valueComponent);
        add(labelComponent);
        setTabCharacters(tabCharacters);
        m_editable = editable;
        setTransferHandler(m_fieldTransferHandler = new FieldTransferHandler());
    }

    public boolean isEditable() {
        return m_editable;
    }

    public int getTabCharacters() {
        return m_tabCharacters;
    }

    public void setTabCharacters(int tabCharacters) {
        // A negative count is stored as 0; for example, -2 becomes 0.
        m_tabCharacters = Math.max(tabCharacters, 0);
    }

    /**
     * The size is computed here because Layout returns null from preferredLayoutSize.
     */
    public Dimension getPreferredSize() {
        Dimension valueSize = getValueComponent().getPreferredSize();
        Dimension labelSize = getLabelComponent().getPreferredSize();
        Insets insets = getInsets();
        // Widths add because the parts sit side by side, and height is the taller part. For
        // example, 40x18 and 60x20 give 100x20, plus the field's border insets.
        return new Dimension(valueSize.width + labelSize.width + insets.left + insets.right,
                Math.max(valueSize.height, labelSize.height) + insets.top + insets.bottom);
    }

    /**
     * Font, colors and enabled state are pushed to both parts so they look and act as one field;
     * the next three setters do the same.
     */
    public void setFont(Font font) {
        super.setFont(font);
        getValueComponent().setFont(font);
        getLabelComponent().setFont(font);
    }

    public void setForeground(Color color) {
        super.setForeground(color);
        getValueComponent().setForeground(color);
        getLabelComponent().setForeground(color);
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        getValueComponent().setBackground(color);
        getLabelComponent().setBackground(color);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getValueComponent().setEnabled(enabled);
        getLabelComponent().setEnabled(enabled);
    }

    /**
     * Both getters cast the child at a fixed index, so once cleanup has removed the children they
     * throw ArrayIndexOutOfBoundsException.
     */
    public JComponent getValueComponent() {
        return (JComponent)getComponent(VALUE_COMPONENT_INDEX);
    }

    public JComponent getLabelComponent() {
        return (JComponent)getComponent(LABEL_COMPONENT_INDEX);
    }

    /**
     * The cast holds because both parts are either created here or checked as TextComponent.
     */
    public String getValue() {
        return ((TextComponent)getValueComponent()).getText();
    }

    /**
     * Null is stored as an empty string; setLabel treats null the same way.
     */
    public void setValue(String s) {
        ((TextComponent)getValueComponent()).setText(s == null ? "" : s);
    }

    public String getLabel() {
        return ((TextComponent)getLabelComponent()).getText();
    }

    public void setLabel(String s) {
        ((TextComponent)getLabelComponent()).setText(s == null ? "" : s);
    }

    public LabeledValue getLabeledValue() {
        return new LabeledValue(getValue(), getLabel());
    }

    /**
     * Any object that is not a LabeledValue is wrapped with LabeledValue's one-argument
     * constructor before it is shown.
     */
    public void setLabeledValue(Object obj) {
        setLabeledValue(obj instanceof LabeledValue ? (LabeledValue)obj : new LabeledValue(obj));
    }

    /**
     * A null argument sets both parts to empty text, which is how clearLabeledValue empties the
     * field.
     */
    public void setLabeledValue(LabeledValue labeledValue) {
        setLabel(labeledValue == null ? null : labeledValue.getLabel());
        setValue(labeledValue == null ? null : labeledValue.getValue());
    }

    public void clearLabeledValue() {
        setLabeledValue(null);
    }

    /**
     * When editable, focus goes straight to the text field so typing reaches it; a read-only field
     * takes focus itself. Both overloads below follow the same rule.
     */
    public void requestFocus() {
        if (isEditable()) {
            getValueComponent().requestFocus();
        } else {
            super.requestFocus();
        }
    }

    public boolean requestFocus(boolean temporary) {
        if (isEditable()) {
            return getValueComponent().requestFocus(temporary);
        } else {
            return super.requestFocus(temporary);
        }
    }

    public boolean requestFocusInWindow() {
        if (isEditable()) {
            return getValueComponent().requestFocusInWindow();
        } else {
            return super.requestFocusInWindow();
        }
    }

    /**
     * Both children are refreshed too, so a look-and-feel change reaches each part.
     */
    public void updateUI() {
        super.updateUI();
        getLabelComponent().updateUI();
        getValueComponent().updateUI();
    }

    /**
     * Detaches the transfer handler and removes both children; only an editable TextField value
     * part gets its own cleanup call. The child getters find no components afterwards.
     */
    public void cleanup() {
        setTransferHandler(null);
        m_fieldTransferHandler = null;
        JComponent labelComponent = getLabelComponent();
        JComponent valueComponent = getValueComponent();
        removeAll();
        if (valueComponent != null) {
            if (valueComponent instanceof TextField) {
                ((TextField)valueComponent).cleanup();
            }
            valueComponent = null;
        }
        labelComponent = null;
    }

    /**
     * Editable fields get a TextField in either direction; read-only fields get a Label,
     * right-aligned when the station is right-to-left.
     */
    protected static JComponent createDefaultValueComponent(boolean editable) {
        JComponent valueComponent;
        if ( StationPreference.getLeftToRight()) {
            valueComponent = ((editable) ? new TextField() : new Label());
        } else { // It's right to left
            valueComponent = ((editable) ? new TextField() : new Label("",SwingConstants.RIGHT));
        }
        return valueComponent;
    }

    protected static JComponent createDefaultLabelComponent() {
        Label label = new Label();
        if ( StationPreference.getLeftToRight()) {
            label.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
        } else {
            label.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
        }
   
        return label;
    }

    /**
     * Null passes through so the private constructor can supply a default; a TextComponent that is
     * not a JComponent gets an IllegalArgumentException.
     */
    protected static JComponent checkTextComponent(TextComponent textComponent) {
        if (textComponent == null || (textComponent instanceof JComponent)) {
            return (JComponent)textComponent;
        } else {
            throw new IllegalArgumentException("component must null or an instance of JComponent");
        }
    }


    /**
     * Editable value part: an overstrike text field that also provides TextComponent access.
     */
    public static class TextField extends com.velsanix.cat.editor.components.OverstrikeTextField implements TextComponent {

        public TextField() {
        }

        public TextField(int columns) {
            super(columns);
        }

        public TextField(int columns, int caretMode) {
            super(columns, caretMode);
        }

        public TextField(String text) {
            super(text);
        }

        public TextField(String text, int columns) {
            super(text, columns);
        }

        public TextField(String text, int columns, int caretMode) {
            super(text, columns, caretMode);
        }

        public TextField(String text, int columns, int caretMode, int allowableCaretModes) {
            super(text, columns, caretMode, allowableCaretModes);
        }

        public TextField(javax.swing.text.Document doc, String text, int columns) {
            super(doc, text, columns);
        }

        public TextField(javax.swing.text.Document doc, String text, int columns, int caretMode) {
            super(doc, text, columns, caretMode);
        }

        public TextField(javax.swing.text.Document doc, String text, int columns, int caretMode, int allowableCaretModes) {
            super(doc, text, columns, caretMode, allowableCaretModes);
        }

        public void cleanup() {
            super.cleanup();
        }

        /**
         * Shift-tab is handed to the parent, the enclosing field, so focus moves backward from the
         * whole field rather than from the inner text field.
         */
        public void transferFocusBackward() {
            getParent().transferFocusBackward();
        }
    }
    
    /**
     * Read-only part; JLabel's own getText and setText already satisfy TextComponent, so no
     * methods are added.
     */
    public static class Label extends javax.swing.JLabel implements TextComponent {

        public Label() {
        }

        public Label(String s) {
            super(s);
        }

        public Label(String s, int horizontalAlignment) {
            super(s, horizontalAlignment);
        }

        public Label(Icon icon) {
            super(icon);
        }

        public Label(Icon icon, int horizontalAlignment) {
            super(icon, horizontalAlignment);
        }

        public Label(String s, Icon icon, int horizontalAlignment) {
            super(s, icon, horizontalAlignment);
        }


    }

    /**
     * Text access that both parts must offer, so the field can read and write them without knowing
     * which kind it holds.
     */
    public static interface TextComponent {

        public abstract String getText();

        public abstract void setText(String s);
    }

    /**
     * Each method first checks that the component is a LabeledField and refuses otherwise. For an
     * editable field it forwards to the value component's own handler, failing the same way when
     * that handler is null. For a read-only field it offers copy only and accepts no import.
     */
    protected static class FieldTransferHandler extends TransferHandler {

        public int getSourceActions(JComponent component) {
            if (!(component instanceof LabeledField)) {
                return NONE;
            }
            LabeledField field = (LabeledField)component;
            if (field.isEditable()) {
                JComponent valueComponent = field.getValueComponent();
                TransferHandler transferHandler = valueComponent.getTransferHandler();
                if (transferHandler == null) {
                    return NONE;
                }
                return transferHandler.getSourceActions(valueComponent);
            } else {
                return COPY;
            }
        }

        public void exportAsDrag(JComponent component, InputEvent event, int action) {
            if (!(component instanceof LabeledField)) {
                return;
            }
            LabeledField field = (LabeledField)component;
            if (field.isEditable()) {
                JComponent valueComponent = field.getValueComponent();
                TransferHandler transferHandler = valueComponent.getTransferHandler();
                if (transferHandler == null) {
                    return;
                }
                transferHandler.exportAsDrag(valueComponent, event, action);
            } else {
                // Read-only fields export only for COPY, so a move or link drag does nothing.
                if (action != COPY) {
                    return;
                }
                super.exportAsDrag(component, event, action);
            }
        }

        public void exportToClipboard(JComponent component, Clipboard clipboard, int action) {
            if (!(component instanceof LabeledField)) {
                return;
            }
            LabeledField field = (LabeledField)component;
            if (field.isEditable()) {
                JComponent valueComponent = field.getValueComponent();
                TransferHandler transferHandler = valueComponent.getTransferHandler();
                if (transferHandler == null) {
                    return;
                }
                transferHandler.exportToClipboard(valueComponent, clipboard, action);
            } else {
                if (action != COPY) {
                    return;
                }
                super.exportToClipboard(component, clipboard, action);
            }
        }

        public boolean importData(JComponent component, Transferable transferable) {
            if (!(component instanceof LabeledField)) {
                return false;
            }
            LabeledField field = (LabeledField)component;
            if (field.isEditable()) {
                JComponent valueComponent = field.getValueComponent();
                TransferHandler transferHandler = valueComponent.getTransferHandler();
                if (transferHandler == null) {
                    return false;
                }
                return transferHandler.importData(valueComponent, transferable);
            } else {
                return false;
            }
        }

        public boolean canImport(JComponent component, DataFlavor flavors[]) {
            if (!(component instanceof LabeledField)) {
                return false;
            }
            LabeledField field = (LabeledField)component;
            if (field.isEditable()) {
                JComponent valueComponent = field.getValueComponent();
                TransferHandler transferHandler = valueComponent.getTransferHandler();
                if (transferHandler == null) {
                    return false;
                }
                return transferHandler.canImport(valueComponent, flavors);
            } else {
                return false;
            }
        }

        /**
         * The base class's export for read-only fields uses this; the payload is the value text
         * only, without the label.
         */
        protected Transferable createTransferable(JComponent component) {
            if (!(component instanceof LabeledField)) {
                return null;
            } else {
                return new StringSelection(((LabeledField)component).getValue());
            }
        }
    }

    /**
     * Finds the two parts by index, so the add and remove notifications are ignored.
     */
    protected static class Layout implements LayoutManager {

        public void addLayoutComponent(String s, Component component) {
        }

        public void removeLayoutComponent(Component component) {
        }

        /**
         * Both size queries return null; the field's preferred size comes from its own
         * getPreferredSize override.
         */
        public Dimension preferredLayoutSize(Container container) {
            return null;
        }

        public Dimension minimumLayoutSize(Container container) {
            return null;
        }

        public void layoutContainer(Container container) {
            LabeledField field = (LabeledField)container;
            JComponent valueComponent = field.getValueComponent();
            JComponent labelComponent = field.getLabelComponent();
            boolean valueVisible = valueComponent.isVisible();
            boolean labelVisible = labelComponent.isVisible();
            FontMetrics fontMetrics = valueComponent.getFontMetrics(valueComponent.getFont());
            Insets insets = field.getInsets();
            // Width of one tab stop for the configured tab character count, measured against the
            // value component.
            float tabWidth = TextUtilities.getTabWidth(field.getTabCharacters(), valueComponent);
            int width = container.getWidth();
            int height = container.getHeight();
            int innerWidth = width - (insets.left + insets.right);
            int innerHeight = height - (insets.top + insets.bottom);
            // Width of the current value text in the value component's font.
            int textWidth = fontMetrics.stringWidth(field.getValue());
            // value width is rounded up to a whole number of tab stops
            int tabCount = tabWidth != 0.0F ? Math.max((int)Math.ceil((double)textWidth / (double)tabWidth), 1) : 0;
            // A visible value beside a visible label takes its tab-rounded width: text width 70
            // with tab width 32 gives ceil(70/32) = 3 stops, so 96. Empty text still gets one
            // stop, and a tab width of 0 uses the raw text width. A value whose label is hidden
            // fills the inner width, and a hidden value gets 0.
            int valueWidth = valueVisible ? (labelVisible ? tabCount <= 0 ? textWidth : (int)((float)tabCount * tabWidth) : innerWidth) : 0;
            // The label gets what is left, for example 200 - 96 = 104, or 0 when the value is
            // wider than the inner width.
            int labelWidth = labelVisible ? Math.max(innerWidth - valueWidth, 0) : 0;
            // Left-to-right puts the value at the left inset with the label after it; otherwise
            // the label starts at the left inset and the value sits to its right.
            if (container.getComponentOrientation().isLeftToRight()) {
                valueComponent.setBounds(insets.left, insets.top, valueWidth, innerHeight);
                labelComponent.setBounds(insets.left + valueWidth, insets.top, labelWidth, innerHeight);
            } else {
                valueComponent.setBounds(insets.left + labelWidth, insets.top, valueWidth, innerHeight);
                labelComponent.setBounds(insets.left, insets.top, labelWidth, innerHeight);
            }
        }

        protected Layout() {
        }
    }
}
