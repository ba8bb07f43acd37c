/*
 * Offers the allowed values of one field indicator in a fixed-length labeled-value combo box.
 * Constructors given a policy, a tag and an indicator position build the model through
 * createModel, which turns MarcEditorUtilities.getIndicatorDescriptions into LabeledValue items.
 * The other constructors leave the model null so it can be set later. Every overload fills in the
 * missing arguments with a null label, non-editable, or DEFAULT_TAB_CHARACTERS grid columns before
 * delegating.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.MarcEditorUtilities;

public class MarcIndicatorComboBox extends FixedLengthLabeledValueComboBox {

	public MarcIndicatorComboBox() {
		// Casting null to LabeledValueComboBox.Model makes this call resolve to the protected
		// model constructor, so the box starts with no model.
		this((LabeledValueComboBox.Model ) null, null, false, DEFAULT_TAB_CHARACTERS);
	}
	
	public MarcIndicatorComboBox(boolean editable) {
		this((LabeledValueComboBox.Model ) null, null, editable, DEFAULT_TAB_CHARACTERS);
	}
	
	public MarcIndicatorComboBox(int gridColumns) {
		this((LabeledValueComboBox.Model ) null, null, false, gridColumns);
	}
	
	public MarcIndicatorComboBox(boolean editable, int gridColumns) {
		this((LabeledValueComboBox.Model ) null, null, editable, gridColumns);
	}
	
	public MarcIndicatorComboBox(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos) {
		this(recordPolicy, fieldTag, indicatorPos, null, false);
	}
	
	public MarcIndicatorComboBox(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos, String label) {
		this(recordPolicy, fieldTag, indicatorPos, label, false);
	}
	
	public MarcIndicatorComboBox(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos, boolean editable) {
		this(recordPolicy, fieldTag, indicatorPos, null, editable, DEFAULT_TAB_CHARACTERS);
	}
	
	public MarcIndicatorComboBox(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos, int gridColumns) {
		this(recordPolicy, fieldTag, indicatorPos, null, false, gridColumns);
	}
	
	public MarcIndicatorComboBox(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos, boolean editable, int gridColumns) {
		this(recordPolicy, fieldTag, indicatorPos, null, editable, gridColumns);
	}
	
	public MarcIndicatorComboBox(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos, String label, boolean editable) {
		this(recordPolicy, fieldTag, indicatorPos, label, editable, DEFAULT_TAB_CHARACTERS);
	}
	
	public MarcIndicatorComboBox(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos, String label, int gridColumns) {
		this(recordPolicy, fieldTag, indicatorPos, label, false, gridColumns);
	}
	
	public MarcIndicatorComboBox(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos,
		String label, boolean editable, int gridColumns) {
		// createModel is static, so it can run inside the this(...) call before the instance is
		// built.
		this(createModel(recordPolicy, fieldTag, indicatorPos), label, editable, gridColumns);
	}
	
	protected MarcIndicatorComboBox(LabeledValueComboBox.Model model, String label,
		boolean editable, int gridColumns) {
		// Every constructor ends here. The editor and renderer are passed on as null, and
		// fixed length 2 and caret mode BOTH are fixed.
		this(model, null, null, label, editable, gridColumns, 2, CARET_MODE_BOTH);
	}
	
	protected MarcIndicatorComboBox(LabeledValueComboBox.Model model, FixedLengthLabeledValueComboBox.Editor editor,
			LabeledValueComboBox.Renderer renderer, String label, boolean editable, int gridColumns,
			int fixedLength, int caretMode) {
		super(model, editor, renderer, label, editable, gridColumns, fixedLength, caretMode);
	}
	
	/**
	 * Public and static, so a caller can build a replacement model for an existing box from the
	 * same policy lookup the constructors use.
	 */
	public static LabeledValueComboBox.Model createModel(MarcRecordPolicy recordPolicy, String fieldTag,
			int indicatorPos) {
		return LabeledValueComboBox.createModel(getItems(recordPolicy, fieldTag, indicatorPos));
	}
	
	/**
	 * Descriptions for the given tag and position are passed to LabeledValue.createLabeledValues
	 * unfiltered, unlike MarcPositionComboBox.getItems, which reorders and drops pattern items.
	 */
	protected static LabeledValue[] getItems(MarcRecordPolicy recordPolicy, String fieldTag, int indicatorPos) {
		return LabeledValue.createLabeledValues(
			MarcEditorUtilities.getIndicatorDescriptions(recordPolicy, fieldTag, indicatorPos));
	}
}
