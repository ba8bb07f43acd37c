package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.platform.translation.Translation;

import java.awt.Component;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Table cell editor built on a LabeledValueComboBox. It hands the table the bare value of a chosen
 * LabeledValue. When editable, it also keeps a document listener on the value text component until
 * cleanup().
 */
public class LabeledValueComboBoxCellEditor
    extends ComboBoxCellEditor
{   
    // CONSTANTS ///////////////////////////////////////////////////////////////
    
    /** The default number of tab characters (internal). */
    public static final int DEFAULT_TAB_CHARACTERS = 4;
    
    
    // PRIVATE MEMBERS /////////////////////////////////////////////////////////
    
    /** The editor document listener. */
    private EditorDocumentListener m_editorDocumentListener;

    /** The required field indicator text. */
    private static final String REQUIRED_FIELD =
        Translation.translate("$<required_field>");

    
    // CONSTRUCTORS ////////////////////////////////////////////////////////////

    /**
     * Class constructor (display only).
     */
    public LabeledValueComboBoxCellEditor()
    {
    	this(false, DEFAULT_TAB_CHARACTERS);
    }
        
    /**
     * Class constructor with option for editable/read-only.
     * 
     * @param editable <code>true</code> for editable <code>false</code> for
     * 				   display only.
     */
    public LabeledValueComboBoxCellEditor(boolean editable)
    {
    	this(editable, DEFAULT_TAB_CHARACTERS);
    }
        
    /**
     * Class constructor with tab characters (display only).
     * 
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 						disable tabs completely.
     */
    public LabeledValueComboBoxCellEditor(int tabCharacters)
    {
    	this(false, tabCharacters);
    }
    
    /**
     * Class constructor with option for editable/read-only and tab characters.
     * 
     * @param editable 		   <code>true</code> for editable <code>false</code>
     * 						   for display only.
     * @param tabCharacters    The number of internal tab characters, use 0 to
     * 						   disable tabs completely.
     */
    public LabeledValueComboBoxCellEditor
    (
    	boolean	editable,
    	int		tabCharacters
    )
    {
    	this(null, editable, tabCharacters);
    }
    
    /**
     * Class constructor with optional default editor component.
     * 
     * @param editor		The default editor (optional).
     * @param editable 		<code>true</code> for editable <code>false</code>
     * 						for display only.
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 						disable tabs completely.
     */
    protected LabeledValueComboBoxCellEditor
    (
    	LabeledValueComboBox	editor,
    	boolean    				editable,
    	int						tabCharacters
    )
    {
        // A caller-supplied editor wins. Otherwise a default is built with the same editable flag
        // and tab count. createDefaultEditor is static, so this call always binds to this class's
        // version; a subclass needing another combo box must pass it in.
        super
        (
        	editor != null   ?
        	editor           :
            createDefaultEditor(editable, tabCharacters),
            editable
        );

        // The listener is attached only when editable and the editor component is a LabeledField
        // with a JTextComponent value; in every other case m_editorDocumentListener stays null.
        if (editable)
        {
	        Component component = getEditor().getEditor().getEditorComponent();
	        
	        if (component instanceof LabeledField)
	        {
	        	JComponent textComponent =
	        		((LabeledField)component).getValueComponent();
	        	
	        	if (textComponent instanceof JTextComponent)
	        	{
		            m_editorDocumentListener = new EditorDocumentListener();
		            
		            ((JTextComponent)textComponent).getDocument()
		                .addDocumentListener(m_editorDocumentListener);
	        	}
	        }
        }
    }

    
    // COMBOBOX CELL EDITOR OVERRIDES //////////////////////////////////////////
    
    /*
	 * @see ComboBoxCellEditor#getCellEditorValue()
	 */
    public Object getCellEditorValue()
    {
        Object value = super.getCellEditorValue();
        
        // Only LabeledValue selections are unwrapped; plain strings, other objects and null go
        // back to the table unchanged.
        if  (value instanceof LabeledValue)
        {
            value = ((LabeledValue)value).getValue();
        }
        
        return value;
    }

	/*
	 * @see ComboBoxCellEditor#getTableCellEditorComponent(JTable, Object,
	 * 	   boolean, int, int)
	 */
    public Component getTableCellEditorComponent
    (
    	JTable  table,
        Object  value,
        boolean isSelected,
        int     row,
        int     column
    )
    {
        Component component =
        	super.getTableCellEditorComponent(table, value, isSelected, row,
        		column);
        	
        // Description styling is applied to the whole combo box first. The read/write styling set
        // later on the value component then takes precedence for the text part.
        component.setFont(ObjectUtilities.asFont
        	(
        		CatalogEditorProperties.getProperty
	            (
	            	table,
	            	"DescriptionFont"
	            )
        	));
        component.setForeground
        (
        	ObjectUtilities.asColor
        	(
        		CatalogEditorProperties.getProperty
        		(
        			table,
        			"DescriptionForegroundColor"
        		)
        	)
    	);
        component.setBackground
        (
        	ObjectUtilities.asColor
        	(
        		CatalogEditorProperties.getProperty
        		(
        			table,
        			"DescriptionBackgroundColor"
        		)
        	)
        );

        ComboBoxEditor editor = getEditor().getEditor();
        
        if (editor instanceof LabeledValueComboBox.Editor)
        {
	        // Offsets come from value.toString(), so the selection lands on the indicator only
	        // when the editor shows that same text. For example, an indicator found at index 5
	        // with length 10 selects 5 to 15.
	        int requiredFieldIndex =
	        	(value != null ? value.toString().indexOf(REQUIRED_FIELD) : -1);
	
	        // Select the required field indicator so that typing replaces it ...
	
	        if (requiredFieldIndex > -1)
	        {
	            ((LabeledValueComboBox.Editor)editor).select
	            (
	            	requiredFieldIndex,
	                requiredFieldIndex + REQUIRED_FIELD.length()
	            );
	        }
        }

        // Assumes the returned component is a JComboBox whose editor component is a LabeledField;
        // anything else throws ClassCastException.
        Component valueComponent =
        	((LabeledField)((JComboBox)component).getEditor().getEditorComponent())
        		.getValueComponent();

        valueComponent.setFont(ObjectUtilities.asFont
        	(
        		CatalogEditorProperties.getProperty
	            (
	            	table,
	            	"ReadWriteTextFont"
	            )
        	));
        valueComponent.setForeground
        (
        	ObjectUtilities.asColor
        	(
        		CatalogEditorProperties.getProperty
        		(
        			table,
        			"ReadWriteTextForegroundColor"
        		)
        	)
        );
        valueComponent.setBackground
        (
        	ObjectUtilities.asColor
        	(
        		CatalogEditorProperties.getProperty
        		(
        			table,
        			"ReadWriteTextBackgroundColor"
        		)
        	)
        );

        return component;
    }

    
	/*
	 * @see ComboBoxCellEditor#cleanup()
	 */
    public void cleanup()
    {
        // Detaches the listener from the document it was added to, before the combo box and the
        // superclass release their own state.
        Component component = getEditor().getEditor().getEditorComponent();
        
        if (component instanceof LabeledField)
        {
        	JComponent textComponent =
        		((LabeledField)component).getValueComponent();
        	
        	if (textComponent instanceof JTextComponent)
        	{
		        ((JTextComponent)textComponent).getDocument()
		        	.removeDocumentListener(m_editorDocumentListener);
        	}
        	
        	// Cleared whenever the editor component is a LabeledField, even if the value component
        	// was not a text component.
        	m_editorDocumentListener = null;
        }
        
        JComboBox editor = getEditor();
        
        if (editor instanceof LabeledValueComboBox)
        {
            ((LabeledValueComboBox)editor).cleanup();
        }
        
        super.cleanup();
    }


    // PROTECTED OPERATIONS ////////////////////////////////////////////////////

    /**
     * Creates a default read-only or editable combo box editor with the
     * specified tab characters.
     * 
     * @param editable		<code>true</code> for editable <code>false</code>
     * 						for display only.
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 						disable tabs completely.
     * 
     * @return The default combo box editor.
     */
    protected static JComboBox createDefaultEditor
    (
    	boolean	editable,
    	int     tabCharacters
    )
    {
        // Static, so it is hidden rather than overridden by subclasses; each constructor chain
        // calls the version of its own class.
        return new LabeledValueComboBox(editable, tabCharacters);
    }
}
