package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.cat.shared.util.ArrayUtilities;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Combo box listing the coded values allowed at one MARC tag, sub-field and position. The editor
 * shows the label of the whole value, or of the single character at the caret.
 */
public class MarcCodedPositionComboBox
    extends FixedLengthLabeledValueComboBox
{
    // CONSTRUCTORS ////////////////////////////////////////////////////////////
    
    /**
     * Class constructor (display only).
     */
    public MarcCodedPositionComboBox()
    {
    	// Resolves to the (Model, String, boolean, int) constructor, so this box starts with a
    	// null model and no label. The next three constructors do the same.
    	this(null, null, false, DEFAULT_TAB_CHARACTERS);
    }

    /**
     * Class constructor with option for editable/read-only.
     * 
     * @param editable <code>true</code> for editable <code>false</code> for
     * 				   display only.
     */
    public MarcCodedPositionComboBox(boolean editable)
    {
    	this(null, null, editable, DEFAULT_TAB_CHARACTERS);
    }
        
    /**
     * Class constructor with tab characters and no label (display only).
     * 
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 						disable tabs completely.
     */
    public MarcCodedPositionComboBox(int tabCharacters)
    {
    	this(null, null, false, tabCharacters);
    }
    
    /**
     * Class constructor with option for editable/read-only and tab characters
     * and no label.
     * 
     * @param editable 		   <code>true</code> for editable <code>false</code>
     * 						   for display only.
     * @param tabCharacters    The number of internal tab characters, use 0 to
     * 						   disable tabs completely.
     */
    public MarcCodedPositionComboBox
    (
    	boolean	editable,
    	int		tabCharacters
    )
    {
    	this(null, null, editable, tabCharacters);
    }

    /**
     * Class constructor with no label (display only).
     * 
     * @param recordPolicy The MARC record policy.
     * @param tag          The tag.
     * @param subFieldCode The sub-field code.
     * @param position     The position (starting at zero).
     */
    public MarcCodedPositionComboBox
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode,
        int    				position
    )
    {
    	// Constructors taking a policy build their model once, here, from that policy. A different
    	// tag or position needs a new model through setModel.
    	this
    	(
    		recordPolicy,
            tag,
            subFieldCode, 
            position,
            null,
            false,
            DEFAULT_TAB_CHARACTERS
        );
    }

    /**
     * Class constructor with text label (display only).
     * 
     * @param recordPolicy The MARC record policy.
     * @param tag          The tag.
     * @param subFieldCode The sub-field code.
     * @param position     The position (starting at zero).
     * @param label        The optional label.
     */
    public MarcCodedPositionComboBox
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode,
        int    				position,
        String 				label
    )
    {
    	this
    	(
    		recordPolicy,
            tag,
            subFieldCode, 
            position,
            label,
            false,
            DEFAULT_TAB_CHARACTERS
        );
    }

    /**
     * Class constructor with no label and option for editable/read-only.
     * 
     * @param recordPolicy The MARC record policy.
     * @param tag          The tag.
     * @param subFieldCode The sub-field code.
     * @param position     The position (starting at zero).
     * @param editable     <code>true</code> for editable <code>false</code> for
     *                     display only.
     */
    public MarcCodedPositionComboBox
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode,
        int    				position,
        boolean				editable
    )
    {
    	this
    	(
    		recordPolicy,
            tag,
            subFieldCode, 
            position,
            null,
            editable,
            DEFAULT_TAB_CHARACTERS
        );
    }
    
    /**
     * Class constructor with no label and tab characters (display only).
     * 
     * @param recordPolicy  The MARC record policy.
     * @param tag           The tag.
     * @param subFieldCode  The subfield code.
     * @param position      The position (starting at zero).
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 					    disable tabs completely.
     */
    public MarcCodedPositionComboBox
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode,
        int    				position,
        int					tabCharacters
    )
    {
    	this
    	(
    		recordPolicy,
            tag,
            subFieldCode, 
            position,
            null,
            false,
            tabCharacters
       );
    }

    /**
     * Class constructor with no label and option for editable/read-only and
     * tab characters.
     * 
     * @param recordPolicy  The MARC record policy.
     * @param tag           The tag.
     * @param subFieldCode  The subfield code.
     * @param position      The position (starting at zero).
     * @param editable      <code>true</code> for editable <code>false</code>
     * 					    for display only.
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 					    disable tabs completely.
     */
    public MarcCodedPositionComboBox
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode,
        int    				position,
        boolean				editable,
        int     			tabCharacters
    )
    {
    	this
    	(
    		recordPolicy,
            tag,
            subFieldCode, 
            position,
            null,
            editable,
            tabCharacters
        );
    }
    
    /**
     * Class constructor with option for editable/read-only and label.
     * 
     * @param recordPolicy The MARC record policy.
     * @param tag          The tag.
     * @param subFieldCode The sub-field code.
     * @param position     The position (starting at zero).
     * @param label        The optional label.
     * @param editable     <code>true</code> for editable <code>false</code> for
     *                     display only.
     */
    public MarcCodedPositionComboBox
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode, 
        int    				position,
        String 				label,
        boolean 			editable
    )
    {
    	this
    	(
    		recordPolicy,
            tag,
            subFieldCode, 
            position,
            label,
            editable,
            DEFAULT_TAB_CHARACTERS
        );
    }

    /**
     * Class constructor with label and tab characters (display only).
     * 
     * @param recordPolicy  The MARC record policy.
     * @param tag           The tag.
     * @param subFieldCode  The subfield code.
     * @param position      The position (starting at zero).
     * @param label         The optional label.
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 						disable tabs completely.
     */
    public MarcCodedPositionComboBox
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode, 
        int    				position,
        String				label,
        int     			tabCharacters
    )
    {
    	this
    	(
    		recordPolicy,
            tag,
            subFieldCode,
            position,
            label,
            false,
            tabCharacters
        );
    }

    /**
     * Class constructor with label and option for editable/read-only and tab
     * characters.
     * 
     * @param recordPolicy  The MARC record policy.
     * @param tag           The tag.
     * @param subFieldCode  The subfield code.
     * @param position      The position (starting at zero).
     * @param label         The optional label.
     * @param editable      <code>true</code> for editable <code>false</code>
     * 					    for display only.
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 					    disable tabs completely.
     */
    public MarcCodedPositionComboBox
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode, 
        int    				position,
        String				label,
        boolean				editable,
        int     			tabCharacters
    )
    {
    	this
    	(
    		createModel(recordPolicy, tag, subFieldCode, position),
    		label,
            editable,
            tabCharacters
        );
    }

    /**
     * Class constructor with default editor, renderer, and tab characters.
     * 
     * @param model			    The default model.
     * @param label             The optional label.
     * @param editable          <code>true</code> for editable <code>false</code>
     * 					        for display only.
     * @param tabCharacters     The number of internal tab characters, use 0 to
     * 					        disable tabs completely.
     */
    protected MarcCodedPositionComboBox
    (
    	Model   model,
    	String	label,
    	boolean editable,
    	int     tabCharacters
    )
    {
    	// Prefix length 2 and fixed length 3 are this class's defaults;
    	// MarcCodedPositionCellEditor passes the same pair.
    	this
    	(
    		model,
            null,
            null,
            label,
            editable,
            tabCharacters,
            2,
            3
        );
    }
    
    /**
     * Class constructor with default editor and renderer.
     * 
     * @param model			    The default model.
     * @param editor            The default editor.
     * @param renderer          The default renderer.
     * @param label             The optional label.
     * @param editable          <code>true</code> for editable <code>false</code>
     * 					        for display only.
     * @param tabCharacters     The number of internal tab characters, use 0 to
     * 					        disable tabs completely.
     * @param prefixLength      The number of fixed-length characters to display
     *                          as a property value string prefix (optional).
     * @param fixedLength       The value fixed-length in characters (optional).
     */
    protected MarcCodedPositionComboBox
    (
    	Model		model,
    	Editor    	editor,
    	Renderer  	renderer,
    	String  	label,
    	boolean 	editable,
        int     	tabCharacters,
        int     	prefixLength,
        int     	fixedLength
    )
    {
        // A missing editor or renderer is replaced by a default built with the same tab count, and
        // for the editor the same model, prefix length and fixed length.
        super
        (
            model,
            editor == null                                ?
            (Editor)createDefaultEditor
            (
            	model,
                tabCharacters,
                prefixLength,
                fixedLength
            )                                             :
            editor,
            renderer == null                              ?
            (Renderer)createDefaultRenderer(tabCharacters) :
            renderer,
            label,
            editable,
            tabCharacters,
            prefixLength,
            fixedLength
        );
    }
    
    
    // CLASS OPERATIONS ////////////////////////////////////////////////////////
    
    /**
     * Creates a default MARC coded position combo box model for the specified
     * tag, sub-field code, and position.
     * 
     * @param recordPolicy The MARC record policy.
     * @param tag          The tag.
     * @param subFieldCode The sub-field code.
     * @param position     The position (starting at zero).
     * 
     * @return The default model.
     */
    public static Model createModel
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode,
        int					position
    )
    {
        // getItems may return null when the policy has no descriptions; that null is passed on to
        // the array-based createModel.
        return createModel
        		(
        			MarcCodedPositionComboBox.getItems(recordPolicy, tag,
        				subFieldCode, position)
                );
    }
    
    
    // PROTECTED OPERATIONS ////////////////////////////////////////////////////
    
    /**
     * Creates a default editor with the specified model, tab characters,
     * prefix length, and fixed length (optional).
     * 
     * @param model         The default model.
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 					    disable tabs completely.
     * @param prefixLength  The number of fixed-length characters to display as
     *                      a property value string prefix (optional).
     * @param fixedLength   The value fixed-length in characters (optional).
     * 
     * @return The default editor.
     */
    protected static LabeledValueComboBox.Editor createDefaultEditor
    (
    	Model	model,
        int  	tabCharacters,
        int		prefixLength,
        int		fixedLength
    )
    {
        // Static, so subclasses hide rather than override it; the constructor above always calls
        // this version.
        return new Editor(model, tabCharacters, prefixLength, fixedLength);
    }
    
    /**
     * Creates a default renderer with the specified tab characters.
     * 
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 					    disable tabs completely.
     * 
     * @return The default renderer.
     */
    protected static LabeledValueComboBox.Renderer createDefaultRenderer
    (
    	int tabCharacters
    )
    {
        return new Renderer(tabCharacters);
    }
    
    /**
     * Gets the default array of MARC coded position combo box items for the
     * specified tag, sub-field code, and position.
     * 
     * @param recordPolicy The MARC record policy.
     * @param tag          The tag.
     * @param subFieldCode The sub-field code.
     * @param position     The position (starting at zero).
     * 
     * @return The default array, <code>null</code> if no descriptions exist.
     */
    protected static LabeledValue[] getItems
    (
    	MarcRecordPolicy	recordPolicy,
        String				tag,
        String				subFieldCode,
        int					position
    )
    {
        // Convert the coded position descriptions to an array of labeled
        // values ...
        
        LabeledValue[] labeledValues =
        	LabeledValue.createLabeledValues
        	(
        		MarcEditorUtilities.getCodedPositionDescriptions
	            (
	            	recordPolicy,
	            	tag,
	                subFieldCode,
	                position
	            )
	        );
        	
        // No descriptions: null rather than an empty array.
        if (labeledValues == null)
        {
            return null;
        }
        
        // Null entries are dropped, so count always equals list.size(). For example, three
        // descriptions with one null give a two-element array.
        int count = 0;
        
        ArrayList list = new ArrayList(labeledValues.length);
        
        for (int i = 0, length = labeledValues.length; i < length; ++i)
        {
        	if (labeledValues[i] != null)
        	{
        		list.add(labeledValues[i]);
        		count++;
        	}
        }
        
        return (LabeledValue[])ArrayUtilities.asArray
        (
        	list,
            new LabeledValue[count]
        );
    }
    
    /**
     * Determines whether the specified property value (or index) is a value
     * pattern specification.
     * 
     * @param propertyValue The property value (or index).
     * 
     * @return <code>true</code> if the value performs the property value
     *         pattern specification function, <code>false</code> otherwise.
     */
    protected static boolean isValuePattern
    (
    	Object propertyValue
    )
    {
        // The pattern checks below compare the string form of the value from asString, not the
        // object itself.
        return CatalogEditorUtilities.isValuePattern(asString(propertyValue));
    }
    
    /**
     * Determines whether the specified property value (or index) is a numeric
     * value pattern specification.
     * 
     * @param propertyValue The property value (or index).
     * 
     * @return <code>true</code> if the value performs the property value
     *         pattern specification function, <code>false</code> otherwise.
     */
    protected static boolean isNumericValuePattern
    (
    	Object propertyValue
    )
    {
        return CatalogEditorUtilities.isNumericValuePattern
        		(
        			asString(propertyValue)
                );
    }
    
    /**
     * Determines whether the specified property value (or index) is a date
     * value pattern specification.
     * 
     * @param propertyValue The property value (or index).
     * 
     * @return <code>true</code> if the value performs the property value
     *         pattern specification function, <code>false</code> otherwise.
     */
    protected static boolean isDateValuePattern
    (
    	Object propertyValue
    )
    {
        return CatalogEditorUtilities.isDateValuePattern
        		(
        			asString(propertyValue)
        		);
    }
    
    /**
     * Determines whether the first specified property value matches the second
     * specified property value pattern.
     * 
     * @param propertyValue        The property value.
     * @param propertyValuePattern The property value pattern.
     * 
     * @return <code>true</code> if the first value matches the second,
     *         <code>false</code> otherwise.
     */
    protected static boolean matchesValuePattern
    (
    	Object propertyValue,
    	Object propertyValuePattern
    )
    {
        return CatalogEditorUtilities.matchesValuePattern
        	(
        		asString(propertyValue),
        		asString(propertyValuePattern)
        	);
    }

    
    // RENDERER ////////////////////////////////////////////////////////////////

    protected static class Renderer
        extends LabeledValueComboBox.Renderer
    {       
        // CONSTRUCTORS ////////////////////////////////////////////////////////
        
        /**
         * Class constructor.
         */
        public Renderer()
        {
            this(DEFAULT_TAB_CHARACTERS);
        }
            
        /**
         * Class constructor with tab characters.
         * 
         * @param tabCharacters The number of internal tab characters (optional).
         */
        public Renderer
        (
        	int tabCharacters
        )
        {
            super(tabCharacters);
        }
        

        // RENDERER OVERRIDES //////////////////////////////////////////////////
        
        /*
         * @see ListCellRenderer#getListCellRendererComponent(JList, Object,
         *     int, boolean, boolean)
         */
        public Component getListCellRendererComponent
        (
        	JList	list,
            Object	value,
            int		index,
            boolean	isSelected,
            boolean	cellHasFocus
        )
        {
            return super.getListCellRendererComponent(list, value, index,
            	isSelected, cellHasFocus);
        }
    }
    

    // EDITOR //////////////////////////////////////////////////////////////////

    protected static class Editor
        extends FixedLengthLabeledValueComboBox.Editor
    {       
        // CONSTRUCTORS ////////////////////////////////////////////////////////
        
        /**
         * Class constructor with default constants and text component.
         */
        public Editor()
        {
            // Defaults match the combo box: 4 tab characters, prefix length 2, fixed length 3. A
            // null text component leaves the choice to the superclass.
            this(null, null, DEFAULT_TAB_CHARACTERS, 2, 3);
        }

        /**
         * Class constructor with tab characters and default text component.
         * 
         * @param tabCharacters The number of internal tab characters, use 0
         *                      to disable tabs completely.
         */
        public Editor
        (
            int tabCharacters
        )
        {
            this(null, null, tabCharacters, 2, 3);
        }

        /**
         * Class constructor with default tab characters.
         * 
         * @param model        The default model.
         */
        public Editor
        (
            Model model
        )
        {
            this(model, null, DEFAULT_TAB_CHARACTERS, 2, 3);
        }
        
        /**
         * Class constructor with model, tab characters, and default text
         * component.
         * 
         * @param model         The default model.
         * @param tabCharacters The number of internal tab characters, use 0
         *                      to disable tabs completely.
         */
        public Editor
        (
            Model model,
            int   tabCharacters
        )
        {
            this(model, null, tabCharacters, 2, 3);
        }
        
        /**
         * Class constructor with model, tab characters, prefix length, and
         * default text component.
         * 
         * @param model         The default model.
         * @param tabCharacters The number of internal tab characters, use 0
         *                      to disable tabs completely.
         * @param prefixLength  The number of fixed-length characters to display
         *                      as a property value string prefix (optional).
         */
        public Editor
        (
            Model model,
            int   tabCharacters,
            int   prefixLength
        )
        {
            // Fixed length here is 0, unlike the other constructors that take no fixed length and
            // pass 3.
            this(model, null, tabCharacters, prefixLength, 0);
        }
        
        /**
         * Class constructor with model, tab characters, prefix length, fixed
         * length, and default text component.
         * 
         * @param model         The default model.
         * @param tabCharacters The number of internal tab characters, use 0
         *                      to disable tabs completely.
         * @param prefixLength  The number of fixed-length characters to display
         *                      as a property value string prefix (optional).
         * @param fixedLength   The value fixed-length in characters (optional).
         */
        public Editor
        (
            Model model,
            int   tabCharacters,
            int   prefixLength,
            int   fixedLength
        )
        {
            this(model, null, tabCharacters, prefixLength, fixedLength);
        }
        
        /**
         * Class constructor with default tab characters.
         * 
         * @param model              The default model.
         * @param valueTextComponent The text component (optional).
         */
        protected Editor
        (
            Model                     model,
            LabeledField.TextComponent valueTextComponent
        )
        {
            this(model, valueTextComponent, DEFAULT_TAB_CHARACTERS, 2, 3);
        }

        /**
         * Class constructor with model, text component, tab characters, prefix
         * length, and fixed length.
         * 
         * @param model         The default model.
         * @param textComponent The text component (optional).
         * @param tabCharacters The number of internal tab characters, use 0
         *                      to disable tabs completely.
         * @param prefixLength  The number of fixed-length characters to display
         *                      as a property value string prefix (optional).
         * @param fixedLength   The value fixed-length in characters (optional).
         */
        protected Editor
        (
            Model                     model,
            LabeledField.TextComponent textComponent,
            int                       tabCharacters,
            int                       prefixLength,
            int                       fixedLength
        )
        {
            // The caret listener can only be added after the superclass has created the value
            // component. The cast requires that component to be a TextField.
            super
            (
                model,
                textComponent,
                tabCharacters,
                prefixLength,
                fixedLength
            );
            ((TextField)getValueComponent())
            	.addCaretListener(new ValueCaretListener());
        }
        

        // EDITOR OVERRIDES ////////////////////////////////////////////////////

        /*
         * @see ComboBoxEditor#setItem(Object)
         */
        public void setItem(
            Object item
        )
        {
            // Pattern entries describe a value format rather than a value, so choosing one leaves
            // the editor text as it is.
            if (MarcCodedPositionComboBox.isValuePattern(item))
            {
                return;
            }
            
            super.setItem(item);
        }
        
        /*
         * @see FixedLengthLabeledValueComboBox.Editor#setValue(String)
         */
        public void setValue
        (
        	String value
        )
        {
            // A null value is shown as an empty field.
            if (value == null)
            {
                value = "";
            }
            
            // A single character replaces only the current selection, so picking a one-character
            // code overwrites one position of a longer value. For example, "abc" with "b" selected
            // and value "x" gives "axc". Longer values replace all text.
            if (value.length() == 1)
            {
                ((TextField)getValueComponent()).replaceSelection(value);
            }
            else
            {
                ((TextField)getValueComponent()).setText(value);
            }
        }
 
        /*
         * @see LabeledValueComboBox.Editor#updateEditorLabel(int, int)
         */
        protected void updateEditorLabel
        (
        	int dot,
        	int length
        )
        {
            // Lookup order: the whole value first, then the one character at the caret. The dot
            // and length arguments are not used; the caret is read from the text field.
            LabeledValue labeledValue = null;
            
            String value = getValue();

            if (value != null)
            {
                Model model = getModel();
                
                if (model != null)
                {
                    int size = model.getSize();
    
                    for (int i = 0; i < size; i++)
                    {
                        LabeledValue labeledValue_ =
                        	(LabeledValue)model.getElementAt(i);
                        	
                        // Every model element must be a LabeledValue with a non-null value, or
                        // this loop throws.
                        if  (labeledValue_.getValue().equals(value))
                        {
                            labeledValue = labeledValue_;
                            break;
                        }
                    }
                    
                    // No whole-value match, so look up the single character
                    // at the caret ...
                    
                    if (labeledValue == null)
                    {
                        int caretPosition =
                        	((TextField)getValueComponent()).getCaretPosition();
                        	
                        // With the caret at or past the end, for example at 2 in "ab", there is no
                        // character to look up and the label is cleared. Caret 1 in "ab" looks up
                        // "b".
                        if (caretPosition < value.length())
                        {
                            value = value.substring
                            	(
                            		caretPosition,
                            		caretPosition + 1
                            	);
                            	
                            for (int i = 0, count = model.getSize(); i < count;
                                i++)
                            {
                                LabeledValue labeledValue_ =
                                	(LabeledValue)model.getElementAt(i);
                                	
                                if (labeledValue_.getValue().equals(value))
                                {
                                    labeledValue = labeledValue_;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            
            // With no match, the label is set to null.
            setLabel(labeledValue != null ? labeledValue.getLabel() : null);
        }
        
        /**
         * Updates the label on every caret move, so moving through a multi-character value shows
         * the meaning of each position.
         */
        protected class ValueCaretListener
            implements CaretListener
        {           
            // CARETLISTENER IMPLEMENTATION ////////////////////////////////////////
            
            /*
             * @see CaretListener#caretUpdate(CaretEvent)
             */
            public void caretUpdate
            (
            	CaretEvent event
            )
            {
                // Length 1 stands for the single character at the caret.
                updateEditorLabel(event.getDot(), 1);
            }
        }
    }
}
