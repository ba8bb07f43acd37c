package com.velsanix.cat.editor.components;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Provides fixed-length character-string support to table cell editors.
 *
 * <p><u>Note</u>: This editor is for a single instance (column) to handle
 * indicators editing for all entries in the column.<br>
 * Do not use this class for all columns in a table.</p>
 */
public class IndicatorsTextFieldCellEditor extends TextFieldCellEditor {


    /**
     * Holds the initial caret mode given at construction.
     */
    private int m_initialEditorCaretMode;


    /**
     * Constructs a default editor object.<br>
     * This editor uses an IndicatorsTextField to edit its text.
     */
    public IndicatorsTextFieldCellEditor() {
        this((FixedLengthEditor) null, 0, 0);

    } //-- IndicatorsTextFieldCellEditor() ---------------------------------------------------------------------


    /**
     * Constructs a default editor object.<br>
     * This editor uses an IndicatorsTextField to edit its text.
     *
     * @param caretMode  the initial caret mode.
     */
    public IndicatorsTextFieldCellEditor(int caretMode) {
        this((FixedLengthEditor) null, caretMode, 0);

    } //-- IndicatorsTextFieldCellEditor(caretMode) -------------------------------------------------------------------


    /**
     * Constructs a default editor object.<br>
     * This editor uses an IndicatorsTextField to edit its text.
     *
     * @param caretMode  the initial caret mode.
     * @param option  one or more option flags 'bitwise OR'ed together, or 0.
     */
    public IndicatorsTextFieldCellEditor(int caretMode, int option) {
        this((FixedLengthEditor) null, caretMode, option);

    } //-- IndicatorsTextFieldCellEditor(caretMode, option) ---------------------------------------------------


    /**
     * Constructs an editor object that delegates to the given editor, or to a default one if
     * the given editor is <code>null</code>.
     *
     * @param editor  the editor to delegate to, or <code>null</code>.
     * @param caretMode  the initial caret mode.
     * @param option  one or more option flags 'bitwise OR'ed together, or 0.
     */
    protected IndicatorsTextFieldCellEditor(FixedLengthEditor editor, int caretMode, int option) {
        super((editor != null)? editor: createDefaultEditor(caretMode, option), caretMode, option);

        // Save the initial caret mode, in case an override is needed.
        m_initialEditorCaretMode = caretMode;

    } //-- IndicatorsTextFieldCellEditor(editor, caretMode, option) -------------------------------------------------------


    /**
     * Gets the fixed length of the doument that backs this cell editor component.
     * <br><pre>
     * If the fixed length is 0, the document length is unlimited.</pre>
     * <br>
     *
     * @return an int representing the fixed length of the document that backs this cell editor component.
     */
    public int getEditorFixedLength() {
        return ((FixedLengthEditor) getEditor()).getFixedLength();

    } //-- getEditorFixedLength() ----------------------------------------------------------------------------------


    /**
     * Sets the fixed length of the doument that backs this cell editor component.
     * <br><pre>
     * If the fixed length is less than 1, the document length is unlimited.</pre>
     * <br>
     *
     * @param fixedLength  an int representing the length of the document that backs
     * this cell editor component.
     */
    public void setEditorFixedLength(int fixedLength) {
        ((FixedLengthEditor) getEditor()).setFixedLength(fixedLength);

    } //-- setEditorFixedLength(fixedLength) -----------------------------------------------------------------------


    /**
     * Locks--or unlocks--the character position specified.<br>
     * If an indicator character position is specified, the caret (cursor) will skip over that position.
     *
     * @param charPos  a zero-based index representing the position of the indicator character position.
     */
    public void setCharPosLock(int charPos, boolean lock) {

        ((FixedLengthEditor) getEditor()).setCharPosLock(charPos, lock);

    } //-- setCharPosLock(charPos, lock) ---------------------------------------------------------------------


    /**
     * Gets the editor's initial caret mode, in case an override is needed.
     *
     * @return an int representing the caret mode set during object construction.
     */
    public int getInitialEditorCaretMode() {
        return m_initialEditorCaretMode;

    } //-- getInitialEditorCaretMode() ---------------------------------------------------------------------


    /**
     * Sets up the editor component that is used to edit the cell value for the specified cell.
     *
     * @param table  the target table containing the cell to edit.
     * @param value  the value to edit in the given cell.
     * @param isSelected  <code>true</code> if the cell is selected.
     * @param rowNdx  an int representing the zero-based index of the row containing the value to edit.
     * @param colNdx  an int representing the zero-based index of the column containing the value to edit.
     *
     * @return the component for editting the specified cell.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowNdx, int colNdx) {
        // Reset the fixed length before editing begins.
        setEditorFixedLength(0);

        // The bulk of the work is now performed by the superclass.
        return super.getTableCellEditorComponent(table, value, isSelected, rowNdx, colNdx);

    } //-- getTableCellEditorComponent(table, value, ....) ------------------------------------------------------------------------------------


    /**
     * Creates an appropriate instance of a text editor that is acceptable for use within <code>this</code>
     * cell editor object.
     *
     * @param caretMode  the initial caret mode.
     * @param option  one or more option flags 'bitwise OR'ed together, or 0.
     *
     * @return  a <code>FixedLengthEditor</code> object (not a supporting GUI object) to delegate text editting to.
     */
    protected static TextFieldCellEditor.Editor createDefaultEditor(int caretMode, int option) {
        return new FixedLengthTextFieldEditor(caretMode, option);

    } //-- createDefaultEditor(caretMode, option) ---------------------------------------------------------------------------


    protected interface FixedLengthEditor extends TextFieldCellEditor.Editor {

        public int getFixedLength();

        public void setFixedLength(int fixedLength);

        public void setCharPosLock(int charPos, boolean lock);

    } //-- end FixedLengthEditor ---------------------------------------------------------------------


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------


    /**
     * An overstrike text field editor backed by an <code>IndicatorsTextField</code>.
     */
    protected static class FixedLengthTextFieldEditor extends TextFieldCellEditor.OverstrikeTextFieldEditor
		                                             implements FixedLengthEditor{


        /**
         * Constructs a default <code>IndicatorsTextField</code> editor.<br>
         * The component is used to edit the currently selected cell value.
         *
         * Caret mode and option flags are set to 0.
         */
        public FixedLengthTextFieldEditor() {
            this(0, 0);

        } //-- FixedLengthTextFieldEditor() ------------------------------------------------------------------------


        /**
         * Constructs a default <code>IndicatorsTextField</code> editor.<br>
         * The component is used to edit the currently selected cell value.
         *
         * @param caretMode  the caret mode to initialize <code>this</code> with
         */
        public FixedLengthTextFieldEditor(int caretMode) {
            this(caretMode, 0);

        } //-- FixedLengthTextFieldEditor(caretMode) ---------------------------------------------------------------


        /**
         * Constructs a default <code>IndicatorsTextField</code> editor.<br>
         * The component is used to edit the currently selected cell value.
         *
         * @param caretMode  the caret mode to initialize <code>this</code> with
         * @param option  one or more option flags 'bitwise OR'ed together, or 0.
         */
        public FixedLengthTextFieldEditor(int caretMode, int option) {
            this(new IndicatorsTextField(null, 0, 0, caretMode, option));

        } //-- FixedLengthTextFieldEditor(caretMode, option) ---------------------------------------------------------------


        /**
         * Constructs an editor around the given text field.<br>
         * The component is used to edit the currently selected cell value.
         *
         * @param textFld  the text editing component to delegate all work to, so this support class
         * can put a nice wrapper around it.
         */
        protected FixedLengthTextFieldEditor(IndicatorsTextField textFld) {
            super(textFld);

        } //-- FixedLengthTextFieldEditor(textFld) ---------------------------------------------------------------


        /**
         * Gets the fixed length of the doument that backs this editor.
         * <br><pre>
         * If the fixed length is 0, the document length is unlimited.</pre>
         * <br>
         *
         * @return an int representing the fixed length of the document that backs this editor.
         */
        public int getFixedLength() {
            return ((IndicatorsTextField) getEditorComponent()).getFixedLength();

        } //-- getFixedLength() ----------------------------------------------------------------------------------


        /**
         * Sets the fixed length of the doument that backs this editor.
         * <br><pre>
         * If specified as 0, the document length is unlimited.</pre>
         * <br>
         *
         * @param fixedLength  a number representing the fixed length of the document that backs
         * this editor.
         */
        public void setFixedLength(int fixedLength) {
            ((IndicatorsTextField) getEditorComponent()).setFixedLength(fixedLength);

        } //-- setFixedLength(fixedLength) -----------------------------------------------------------------------


        /**
         * Locks--or unlocks--the character position specified.<br>
         * If an indicator character position is specified, the caret (cursor) will skip over that position.
         *
         * @param charPos  a zero-based index representing the position of the indicator character position.
         */
        public void setCharPosLock(int charPos, boolean lock) {
            ((IndicatorsTextField) getEditorComponent()).setCharPosLock(charPos, lock);

        } //-- setCharPosLock(charPos, lock) ---------------------------------------------------------------------


        //-- Housekeeping Methods --------------------------------------------------------------------------------


        /**
         * Removes all listeners and cell editor component references to help the garbage collector.
         */
        public void cleanup() {
            JComponent editorComponent = getEditorComponent();
            if ((editorComponent != null) &&
                (editorComponent instanceof IndicatorsTextField))
                ((IndicatorsTextField) editorComponent).cleanup();

            super.cleanup();

        } //-- cleanup() ------------------------------------------------------------------------------------


    } //-- FixedLengthTextFieldEditor -------------------------------------------------------------------------


} //-- IndicatorsTextFieldCellEditor --------------------------------------------------------------------------------
