/*
 * Provides a combo box whose entries are LabeledValue items, each shown and edited as a value with
 * its label beside it. Model accepts only LabeledValue elements and resolves a selected value to
 * the listed item with the same value text. Editor is a labeled field whose label follows the
 * typed value by looking it up in that model, and Renderer draws the list entries. Every
 * constructor funnels into the eight-argument one, which installs the model, editor and renderer
 * before applying the selection and the editable flag. setModel keeps the Editor pointed at the
 * current model, and cleanup detaches the editor's listeners and drops the renderer.
 */
package com.velsanix.cat.editor.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;

// Referenced classes of package com.velsanix.cat.editor.components:
//            LabeledValue, LabeledField

public class LabeledValueComboBox extends JComboBox {
    /**
     * Page Up and Page Down are declined while the popup is closed; returning false reports the
     * key as unconsumed, so Swing goes on to the bindings of enclosing components. The identity
     * test works because KeyStroke instances are cached, and it matches only these keys pressed
     * without modifiers.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
            boolean pressed) {
        if(!isPopupVisible() && (ks == KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0) || ks == KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0)))
            return false;
        else
            return super.processKeyBinding(ks, e, condition, pressed);
    }

    public LabeledValueComboBox()
    {
        this((Model)null, null, false, DEFAULT_TAB_CHARACTERS);
    }

    public LabeledValueComboBox(boolean editable)
    {
        this((Model)null, null, editable, DEFAULT_TAB_CHARACTERS);
    }

    public LabeledValueComboBox(int nTabCharacters)
    {
        this((Model)null, null, false, nTabCharacters);
    }

    public LabeledValueComboBox(boolean editable, int nTabCharacters)
    {
        this((Model)null, null, editable, nTabCharacters);
    }

    public LabeledValueComboBox(LabeledValue labeledValues[])
    {
        this(labeledValues, null, false, DEFAULT_TAB_CHARACTERS);
    }

    public LabeledValueComboBox(LabeledValue labeledValues[], Object selectedValue)
    {
        this(labeledValues, selectedValue, false, DEFAULT_TAB_CHARACTERS);
    }

    public LabeledValueComboBox(LabeledValue labeledValues[], boolean editable)
    {
        this(labeledValues, null, editable, DEFAULT_TAB_CHARACTERS);
    }

    public LabeledValueComboBox(LabeledValue labeledValues[], int nTabCharacters)
    {
        this(labeledValues, null, false, nTabCharacters);
    }

    public LabeledValueComboBox(LabeledValue labeledValues[], boolean editable, int nTabCharacters)
    {
        this(labeledValues, null, editable, nTabCharacters);
    }

    public LabeledValueComboBox(LabeledValue labeledValues[], Object selectedValue, boolean editable)
    {
        this(labeledValues, selectedValue, editable, DEFAULT_TAB_CHARACTERS);
    }

    public LabeledValueComboBox(LabeledValue labeledValues[], Object selectedValue, int nTabCharacters)
    {
        this(labeledValues, selectedValue, false, nTabCharacters);
    }

    public LabeledValueComboBox(LabeledValue labeledValues[], Object selectedValue, boolean editable, int nTabCharacters)
    {
        this(createModel(labeledValues), selectedValue, editable, nTabCharacters);
    }

    protected LabeledValueComboBox(Model model, Object selectedValue, boolean editable, int nTabCharacters)
    {
        this(model, null, null, selectedValue, editable, nTabCharacters);
    }

    protected LabeledValueComboBox(Model model, Editor editor, Renderer renderer, Object selectedValue,
            boolean editable, int nTabCharacters) {
        this(model, editor, renderer, selectedValue, editable, nTabCharacters, true, true);
    }

    /**
     * Each null argument falls back to a default: a fresh empty Model, an Editor built on the
     * model actually installed, or a Renderer. With installEditor or installRenderer false,
     * whatever the look-and-feel set up is kept. The selection goes through Model.setSelectedItem,
     * so a plain string becomes the matching LabeledValue.
     */
    protected LabeledValueComboBox(Model model, Editor editor, Renderer renderer, Object selectedValue,
            boolean editable, int nTabCharacters, boolean installEditor, boolean installRenderer) {
        super(model != null ? model : createModel(null));
        if(installEditor)
            setEditor(editor != null ? editor : createDefaultEditor((Model)getModel(), nTabCharacters));
        if(installRenderer)
            setRenderer(renderer != null ? renderer : createDefaultRenderer(nTabCharacters));
        getModel().setSelectedItem(selectedValue);
        setEditable(editable);
    }

    /**
     * Copies the font onto the editor's label part; getEditorLabelComponent returns null when
     * there is no editor yet or it is not a LabeledField. setForeground and setBackground below
     * follow the same rule.
     */
    public void setFont(Font font) {
        super.setFont(font);
        if(getEditorLabelComponent() != null)
            getEditorLabelComponent().setFont(font);
    }

    public void setForeground(Color foregroundColor) {
        super.setForeground(foregroundColor);
        if(getEditorLabelComponent() != null)
            getEditorLabelComponent().setForeground(foregroundColor);
    }

    public void setBackground(Color backgroundColor) {
        super.setBackground(backgroundColor);
        if(getEditorLabelComponent() != null)
            getEditorLabelComponent().setBackground(backgroundColor);
    }

    /**
     * When editable, focus goes to the editor component, which for Editor means its value text
     * field while that is visible.
     */
    public void requestFocus() {
        if(isEditable())
            getEditor().getEditorComponent().requestFocus();
        else
            super.requestFocus();
    }

    public boolean requestFocus(boolean temporary)
    {
        if(isEditable())
        {
            Component editorComponent = getEditor().getEditorComponent();
            if(editorComponent instanceof JComponent)
                return ((JComponent)editorComponent).requestFocus(temporary);
            else
                return super.requestFocus(temporary);
        } else
        {
            return super.requestFocus(temporary);
        }
    }

    public boolean requestFocusInWindow() {
        if(isEditable())
            return getEditor().getEditorComponent().requestFocusInWindow();
        else
            return super.requestFocusInWindow();
    }

    /**
     * Only Model is accepted, since item lookup for the selection and for the editor's label
     * depends on it. The new model is handed to an installed Editor so its label lookup follows
     * it; the instanceof test also passes over a null or foreign editor.
     */
    public void setModel(ComboBoxModel model) {
        if(!(model instanceof Model))
            throw new IllegalArgumentException("illegal model type");
        super.setModel(model);
        ComboBoxEditor newEditor = getEditor();
        if(newEditor instanceof Editor)
            ((Editor)newEditor).setModel((Model)model);
    }

    public static Model createModel(LabeledValue labeledValues[]) {
        return labeledValues != null ? new Model(labeledValues) : new Model();
    }

    /**
     * Runs the Editor's and Renderer's own cleanup; afterwards the box has no renderer set, and
     * the Editor has no listeners or model.
     */
    public void cleanup() {
        ComboBoxEditor editor = getEditor();
        if(editor != null && (editor instanceof Editor))
        {
            ((Editor)editor).cleanup();
            editor = null;
        }
        if(getRenderer() instanceof Renderer)
        {
            Renderer renderer = (Renderer)getRenderer();
            if(renderer != null)
            {
                renderer.cleanup();
                renderer = null;
                setRenderer(null);
            }
        }
    }

    /**
     * When the combo box has its own border, the editor component's border is removed so the two
     * don't stack. A LabeledField editor's label part takes the box's current font and colors,
     * since later style changes reach it only through the setFont, setForeground and setBackground
     * overrides.
     */
    public void setEditor(ComboBoxEditor anEditor)
    {
        super.setEditor(anEditor);
        if(anEditor != null)
        {
            Component editorComponent = anEditor.getEditorComponent();
            if((editorComponent instanceof JComponent) && getBorder() != null)
                ((JComponent)editorComponent).setBorder(null);
            if(editorComponent instanceof LabeledField)
            {
                JComponent labelComponent = ((LabeledField)editorComponent).getLabelComponent();
                labelComponent.setFont(getFont());
                labelComponent.setForeground(getForeground());
                labelComponent.setBackground(getBackground());
            }
        }
    }

    /**
     * Returns null unless an editor is installed and its component is a LabeledField;
     * getEditorValueComponent does the same lookup for the value part.
     */
    public JComponent getEditorLabelComponent()
    {
        ComboBoxEditor editor = getEditor();
        if(editor == null)
        {
            return null;
        } else
        {
            Component editorComponent = editor.getEditorComponent();
            if(!(editorComponent instanceof LabeledField))
                return null;
            else
                return ((LabeledField)editorComponent).getLabelComponent();
        }
    }

    public JComponent getEditorValueComponent()
    {
        ComboBoxEditor editor = getEditor();
        if(editor == null)
        {
            return null;
        } else
        {
            Component editorComponent = editor.getEditorComponent();
            if(!(editorComponent instanceof LabeledField))
                return null;
            else
                return ((LabeledField)editorComponent).getValueComponent();
        }
    }

    protected static Editor createDefaultEditor(Model model, int nTabCharacters) {
        return new Editor(model, nTabCharacters);
    }

    protected static Renderer createDefaultRenderer(int nTabCharacters) {
        return new Renderer(nTabCharacters);
    }

    /**
     * Reduces an item to the text that Model.findItem compares: a LabeledValue gives only its
     * value part, and anything else gives its toString, so label text never takes part in
     * matching.
     */
    protected static String asString(Object value) {
        if(value == null)
            return null;
        else
            return (value instanceof LabeledValue) ? ((LabeledValue)value).getValue() : value.toString();
    }

    /**
     * Used by every constructor that is not given nTabCharacters.
     */
    public static final int DEFAULT_TAB_CHARACTERS = 4;

    protected static class Renderer extends LabeledField implements ListCellRenderer {

        /**
         * One Renderer instance draws every list row, so each call resets the value, the font and
         * both colors from the list and the selection state.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            setLabeledValue(value);
            setFont(list.getFont());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            return this;
        }

        public Renderer() {
            this(DEFAULT_TAB_CHARACTERS);
        }

        public Renderer(int nTabCharacters) {
            super(nTabCharacters);
        }
    }

    /**
     * A LabeledField whose value part must be a JTextField, which the casts in this class rely on.
     * It serves as its own editor component and keeps its own Model reference for label lookup.
     */
    protected static class Editor extends LabeledField implements ComboBoxEditor {
        protected class LabelMouseListener extends MouseAdapter {
            /**
             * Clicking the label sends focus to the value field through Editor.requestFocus.
             */
            public void mousePressed(MouseEvent event) {
                requestFocus();
            }

            protected LabelMouseListener() {
                super();
            }
        }

        protected class ValueDocumentListener  implements DocumentListener {

            /**
             * Text insertions and removals both redo the label lookup; changedUpdate is left empty
             * because attribute changes do not alter the text.
             */
            public void insertUpdate(DocumentEvent event) {
                updateEditorLabel(event.getOffset(), event.getLength());
            }

            public void removeUpdate(DocumentEvent event) {
                updateEditorLabel(event.getOffset(), event.getLength());
            }

            public void changedUpdate(DocumentEvent event) {
            }

            protected ValueDocumentListener() {
                super();
            }
        }


        public Model getModel() {
            return m_model;
        }

        public void setModel(Model model) {
            m_model = model;
        }

        public Component getEditorComponent() {
            return this;
        }

        /**
         * The caret's dot and mark are saved before setLabeledValue and restored after it, each
         * clamped to the new text length. Setting the dot to the old mark and then moving it to
         * the old dot keeps the selection's direction: dot 5 and mark 2 with a new length of 3
         * gives setDot(2) then moveDot(3).
         */
        public void setItem(Object value) {
            int dot = -1;
            int mark = -1;
            Caret caret = null;
            JComponent valueComponent = getValueComponent();
            if(valueComponent instanceof JTextField)
            {
                caret = ((JTextField)valueComponent).getCaret();
                dot = caret.getDot();
                mark = caret.getMark();
            }
            setLabeledValue(value);
            if(caret != null)
            {
                int maxLength = ((JTextField)valueComponent).getDocument().getLength();
                caret.setDot(Math.min(mark, maxLength));
                caret.moveDot(Math.min(dot, maxLength));
            }
        }

        /**
         * Returns the field's current labeled value as LabeledField builds it, not an item looked
         * up in the model.
         */
        public Object getItem() {
            return getLabeledValue();
        }

        public void selectAll() {
            JTextField valueComponent = (JTextField)getValueComponent();
            valueComponent.selectAll();
            valueComponent.requestFocus();
        }

        public void select(int start, int end) {
            JTextField valueComponent = (JTextField)getValueComponent();
            valueComponent.select(start, end);
            valueComponent.requestFocus();
        }

        /**
         * Action events of the value text field, such as pressing Enter, reach the listeners the
         * combo box registers here.
         */
        public void addActionListener(ActionListener listener) {
            ((JTextField)getValueComponent()).addActionListener(listener);
        }

        public void removeActionListener(ActionListener listener) {
            ((JTextField)getValueComponent()).removeActionListener(listener);
        }

        /**
         * Focus goes to the value field while it is visible, otherwise to the editor itself; the
         * other two focus requests below follow the same rule.
         */
        public void requestFocus() {
            JComponent valueComponent = getValueComponent();
            if(valueComponent.isVisible())
                valueComponent.requestFocus();
            else
                super.requestFocus();
        }

        public boolean requestFocus(boolean temporary) {
            JComponent valueComponent = getValueComponent();
            if(valueComponent.isVisible())
                return valueComponent.requestFocus(temporary);
            else
                return super.requestFocus(temporary);
        }

        public boolean requestFocusInWindow() {
            JComponent valueComponent = getValueComponent();
            if(valueComponent.isVisible())
                return valueComponent.requestFocusInWindow();
            else
                return super.requestFocusInWindow();
        }

        /**
         * findItem returns either a listed item or a new one with an empty label. With a model
         * holding ("A1","Apple"), typing "A1" shows "Apple" and typing "A12" blanks the label.
         * Without a model the label is set to null.
         */
        protected void updateEditorLabel(int offset, int length) {
            LabeledValue item = null;
            String value = getValue();
            if(value != null)
            {
                Model model = getModel();
                if(model != null)
                    item = model.findItem(value);
            }
            setLabel(item != null ? item.getLabel() : null);
        }

        /**
         * A null component passes through unchanged and any other non-JTextField throws
         * IllegalArgumentException, so a supplied value component is always a JTextField.
         */
        protected static JTextField checkValueComponent(LabeledField.TextComponent component) {
            if(component != null && !(component instanceof JTextField))
                throw new IllegalArgumentException("component must be null or an instance of JTextField");
            else
                return (JTextField)component;
        }

        /**
         * Focus moves backward from the editor's grandparent rather than from the editor, which
         * requires the editor to sit two containers deep, as inside a combo box that is itself in
         * a container.
         */
        public void transferFocusBackward() {
            getParent().getParent().transferFocusBackward();
        }

        /**
         * Kept so cleanup can remove exactly the listener instances the constructor added.
         */
        private LabelMouseListener m_labelMouseListener;
        private ValueDocumentListener m_valueDocumentListener;
        private Model m_model;

        protected Editor(Model model, TextComponent valueComponent, TextComponent labelComponent) {
            this(model, valueComponent, labelComponent, DEFAULT_TAB_CHARACTERS);
        }

        /**
         * The value component is type-checked before it reaches LabeledField. The listeners are
         * attached last, so the label follows edits only once construction has finished.
         */
        protected Editor(Model model, TextComponent valueComponent, TextComponent labelComponent, int nTabCharacters) {
            super((TextComponent)checkValueComponent(valueComponent), labelComponent, true, nTabCharacters);

            setModel(model);

            getLabelComponent().addMouseListener(m_labelMouseListener = new LabelMouseListener());
            ((JTextField)getValueComponent()).getDocument().addDocumentListener(m_valueDocumentListener = new ValueDocumentListener());
        }

        public Editor() {
            this(null, null, null, DEFAULT_TAB_CHARACTERS);
        }

        public Editor(int nTabCharacters) {
            this(null, null, null, nTabCharacters);
        }

        public Editor(Model model) {
            this(model, null, null, DEFAULT_TAB_CHARACTERS);
        }

        public Editor(Model model, int nTabCharacters) {
            this(model, null, null, nTabCharacters);
        }

        /**
         * Undoes the constructor's wiring: both listeners come off and the model reference is
         * dropped before LabeledField's own cleanup runs.
         */
        public void cleanup() {
            getLabelComponent().removeMouseListener(m_labelMouseListener);
            ((JTextField)getValueComponent()).getDocument().removeDocumentListener(m_valueDocumentListener);
            m_labelMouseListener = null;
            m_valueDocumentListener = null;
            m_model = null;
            super.cleanup();
        }
    }

    /**
     * Combo box model that holds LabeledValue elements and resolves each selection by value text.
     */
    public static class Model extends DefaultComboBoxModel {

        /**
         * A linear search compares each item's value with asString of the argument, so a
         * LabeledValue and a plain string with the same value find the same item, and among
         * duplicate values the first wins. A miss returns a new unlisted LabeledValue with an
         * empty label rather than null; only a null argument gives null.
         */
        public LabeledValue findItem(Object value) {
            if (value == null) {
                return null;
            }

            String strValue = LabeledValueComboBox.asString(value);
            int nItems = getSize();
            for (int i = 0; i < nItems; ++i) {
                LabeledValue item = (LabeledValue) getElementAt(i);
                if (item.getValue().equals(strValue)) {
                    return item;
                }
            }

            return new LabeledValue(strValue, null);
        }

        /**
         * Each selection passes through findItem, so the selected item is a LabeledValue or null,
         * and a value absent from the list becomes a detached item with that value.
         */
        public void setSelectedItem(Object selectedValue) {
            super.setSelectedItem(findItem(selectedValue));
        }

        /**
         * Rejecting other types keeps the cast in findItem from failing for elements added this
         * way or through insertElementAt.
         */
        public void addElement(Object newElement) {
            if (!(newElement instanceof LabeledValue)) {
                throw new IllegalArgumentException("illegal element type");
            }
            super.addElement(newElement);
        }

        public void insertElementAt(Object newElement, int index) {
            if(!(newElement instanceof LabeledValue)) {
                throw new IllegalArgumentException("illegal element type");
            }
            super.insertElementAt(newElement, index);
        }

        public Model() {
        }

        public Model(LabeledValue labeledValues[]) {
            super(labeledValues);
        }
    }


}
