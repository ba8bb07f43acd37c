/*
 * Edits one character position of a fixed control field through a shared MarcPositionComboBox. For
 * each cell it rebuilds the combo box model from the record policy, using the field tag, the
 * position's start and the field's material-type dependency. It then sets the editor's fixed
 * length from the matching PositionPolicyInfo.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecordFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

public class MarcPositionCellEditor extends FixedLengthLabeledValueComboBoxCellEditor {

	public MarcPositionCellEditor() {
		this(null, false, DEFAULT_TAB_CHARACTERS);
	}
	
	public MarcPositionCellEditor(boolean editable) {
		this(null, editable, DEFAULT_TAB_CHARACTERS);
	}
	
	public MarcPositionCellEditor(int gridColumns) {
		this(null, false, gridColumns);
	}
	
	public MarcPositionCellEditor(boolean editable, int gridColumns) {
		this(null, editable, gridColumns);
	}
	
	protected MarcPositionCellEditor(MarcPositionComboBox editor, boolean editable, int gridColumns) {
		super(((editor != null) ? editor : (MarcPositionComboBox )createDefaultEditor(editable, gridColumns)),
			editable, gridColumns, 2, 3);
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int row, int column) {
		
		CatalogRecordElement element = ((CatalogEditorTable ) table).getRecordElement(row, column);
		if (!(element instanceof MarcRecordFieldPosition)) {
			return null;
		}
		
		MarcRecordFieldPosition position = (MarcRecordFieldPosition ) element;
		// The position's field must be a MarcRecordFixedControlField, or this cast throws. The
		// table must have a MarcRecordPolicy, or the call to getPositionPolicyInfo below fails on
		// null.
		MarcRecordFixedControlField field = (MarcRecordFixedControlField ) position.getField();
		int charPos = position.getStart();
		String tagValue = field.getTag().getValue();
		String valueCode = MarcRecordUtilities.getFixedFieldMaterialTypeDependency(field);
		MarcRecordPolicy policy = (MarcRecordPolicy ) ((CatalogEditorTable ) table).getRecordPolicy();
				
		MarcPositionComboBox editor = (MarcPositionComboBox ) getEditor();
		// The length is cleared while the new model and value are loaded, and set again from the
		// policy below.
		setEditorFixedLength(0);
		// One combo box serves every cell, so its model is replaced on each edit.
		editor.setModel(MarcPositionComboBox.createModel(policy, tagValue, charPos, valueCode));
		
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		
		CatalogRecordPolicy.PolicyInfo info = policy.getPositionPolicyInfo(tagValue, charPos, valueCode);
		// With no PositionPolicyInfo, including a null result, the length stays 0.
		if (info instanceof MarcRecordPolicy.PositionPolicyInfo) {
			setEditorFixedLength(((MarcRecordPolicy.PositionPolicyInfo ) info).getLength());
		}
		
		return component;
	}
	
	/**
	 * Static, so the constructor can call it inside its super(...) argument.
	 */
	protected static JComboBox createDefaultEditor(boolean editable, int gridColumns) {
		return new MarcPositionComboBox(editable, gridColumns);
	}
}
