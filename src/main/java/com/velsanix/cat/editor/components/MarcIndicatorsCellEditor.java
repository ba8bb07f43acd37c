/*
 * Edits the indicators cell of a field with one character per indicator, locking each indicator
 * the record policy has no info for. It returns null, which leaves the cell uneditable, when the
 * cell is not a MarcRecordFieldIndicators, when the table has no policy, or when every indicator
 * is locked.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicators;

import java.awt.Component;

import javax.swing.JTable;

public class MarcIndicatorsCellEditor extends IndicatorsTextFieldCellEditor {

	public MarcIndicatorsCellEditor() {
		this(null);
	}
	
	protected MarcIndicatorsCellEditor(IndicatorsTextFieldCellEditor.FixedLengthEditor editor) {
		super(editor, CARET_MODE_OVERSTRIKE, 0);
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int row, int column) {
		boolean anyUnlocked = false;
		
		CatalogRecordElement element = ((CatalogEditorTable ) table).getRecordElement(row, column);
		if (!(element instanceof MarcRecordFieldIndicators)) {
			return null;
		}
		
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		
		MarcRecordPolicy policy = (MarcRecordPolicy ) ((CatalogEditorTable ) table).getRecordPolicy();
		if (policy != null) {
			MarcRecordFieldIndicators indicators = (MarcRecordFieldIndicators ) element;
			String tagValue = indicators.getField().getTag().getValue();
			int indicatorCount = ((MarcRecord ) indicators.getRecord()).getMarcStandard().getFieldIndicatorCount();
			// The length comes from the record's MARC standard, not from the cell value.
			setEditorFixedLength(indicatorCount);
			// Policy indicators are numbered from 1 but lock positions from 0, so indicator 2
			// locks character 1.
			for (int i = 1; i <= indicatorCount; i++) {
				if (policy.getIndicatorPolicyInfo(tagValue, i) == null) {
					setCharPosLock(i - 1, true);
				}
				else {
					setCharPosLock(i - 1, false);
					anyUnlocked = true;
				}
			}
		}
		
		if (!anyUnlocked) {
			component = null;
		}
		else {
			// Editing always starts at the first character in the initial caret mode.
			setEditorCaretPosition(0);
			setEditorCaretMode(getInitialEditorCaretMode());
		}
		
		return component;
	}
}
