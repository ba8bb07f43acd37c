package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecordCodedField;
import com.velsanix.hatwrapper.record.MarcRecordCodedFieldPosition;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Cell editor for MARC coded field positions. For every cell it rebuilds the choice list from the
 * table's record policy, and it sets the fixed length from that position's policy.
 */
public class MarcCodedPositionCellEditor
    extends FixedLengthLabeledValueComboBoxCellEditor
{   
    // CONSTRUCTORS ////////////////////////////////////////////////////////////

    /**
     * Class constructor (display only).
     */
    public MarcCodedPositionCellEditor()
    {
    	this(false, DEFAULT_TAB_CHARACTERS);
    }
        
    /**
     * Class constructor with option for editable/read-only.
     * 
     * @param editable <code>true</code> for editable <code>false</code> for
     * 				   display only.
     */
    public MarcCodedPositionCellEditor(boolean editable)
    {
    	this(editable, DEFAULT_TAB_CHARACTERS);
    }
        
    /**
     * Class constructor with tab characters (display only).
     * 
     * @param tabCharacters The number of internal tab characters, use 0 to
     * 						disable tabs completely.
     */
    public MarcCodedPositionCellEditor(int tabCharacters)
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
    public MarcCodedPositionCellEditor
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
    protected MarcCodedPositionCellEditor
    (
    	MarcCodedPositionComboBox   editor,
    	boolean    					editable,
    	int							tabCharacters
    )
    {
        // Prefix length 2 and fixed length 3 match the MarcCodedPositionComboBox defaults. The
        // cast holds because this class's static createDefaultEditor always returns a
        // MarcCodedPositionComboBox.
        super
        (
        	editor != null   ?
        	editor           :
            (MarcCodedPositionComboBox)createDefaultEditor
            (
            	editable,
            	tabCharacters
            ),
            editable,
            tabCharacters,
            2,
            3
        );
    }

    
    // COMBOBOX CELL EDITOR OVERRIDES //////////////////////////////////////////
    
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
        Component component;
        
        // The table must be a CatalogEditorTable whose record policy is a MarcRecordPolicy, or the
        // casts below throw ClassCastException.
        CatalogRecordElement recordElement =
        	((CatalogEditorTable)table).getRecordElement(row, column);

        // Cells that are not coded positions get no editor component at all.
        if (!(recordElement instanceof MarcRecordCodedFieldPosition))
        {
            return null;
        }

        MarcRecordCodedFieldPosition position =
            (MarcRecordCodedFieldPosition)recordElement;
            
        // The owning field of a coded position is expected to be a MarcRecordCodedField.
        MarcRecordCodedField field =
        	(MarcRecordCodedField)position.getField();
        	
        int positionStart = position.getStart();
        
        String tag = field.getTag().getValue();
        
        MarcRecordPolicy recordPolicy =
        	(MarcRecordPolicy)((CatalogEditorTable)table).getRecordPolicy();
        	
        MarcCodedPositionComboBox editor =
        	(MarcCodedPositionComboBox)getEditor();
        	
        // Cleared before the model swap and the superclass setup, so the previous cell's length
        // does not carry into this cell. If the policy below is not a PositionPolicyInfo, it stays
        // 0 for this cell.
        setEditorFixedLength(0);

        // The model must be in place before the superclass call, which loads this cell's value
        // into the combo box.
        editor.setModel
        (
        	MarcCodedPositionComboBox.createModel
        		(
        			recordPolicy,
                	tag,
                	position.getSubFieldCode(),
                	positionStart
                )
         );
        
        component =
        	super.getTableCellEditorComponent(table, value, isSelected, row,
        		column);

        CatalogRecordPolicy.PolicyInfo policy =
        	recordPolicy.getCodedPositionPolicyInfo
            (
            	tag,
                position.getSubFieldCode(),
                positionStart
            );
            
        if (policy instanceof MarcRecordPolicy.PositionPolicyInfo)
        {
        	// Set only after the value has been loaded, so loading it is not limited by the new
        	// length.
        	setEditorFixedLength
        	(
        		((MarcRecordPolicy.PositionPolicyInfo)policy).getLength()
        	);
        }
        
        return component;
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
    	int		tabCharacters
    )
    {
        return new MarcCodedPositionComboBox(editable, tabCharacters);
    }
}
