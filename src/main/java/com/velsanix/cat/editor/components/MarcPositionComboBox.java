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
 * Description: A <code>LabeledValueComboBox</code> component for editing MARC position values.
 *		This <code>MarcPositionComboBox</code> component allows for standard choices to be presented
 *		to the user and for the editor label to be automatically displayed
 *		for known choices.
 */

public class MarcPositionComboBox extends FixedLengthLabeledValueComboBox {

	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance. By default, this
	 *		<code>MarcPositionComboBox</code> instance will have no data model, will be non-editable,
	 *		and will use 4 grid columns.
	 */
	public MarcPositionComboBox() {
		this((LabeledValueComboBox.Model ) null, null, false, DEFAULT_TAB_CHARACTERS);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying if the
	 *		combo box will be editable. This <code>MarcPositionComboBox</code> instance will
	 *		use 4 grid columns, by default.
	 * 
	 * @param	editable the flag indicating whether the combo box will be editable.
	 */
	public MarcPositionComboBox(boolean editable) {
		this((LabeledValueComboBox.Model ) null, null, editable, DEFAULT_TAB_CHARACTERS);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the number
	 *		of grid columns to use. By default, this <code>MarcPositionComboBox</code>
	 *		instance will have no data model and will be non-editable.
	 * 
	 * @param	gridColumns the grid columns to use.
	 */
	public MarcPositionComboBox(int gridColumns) {
		this((LabeledValueComboBox.Model ) null, null, false, gridColumns);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the number
	 *		of grid columns to use and if the combo box will be editable. By default,
	 *		this <code>MarcPositionComboBox</code> instance will have no data model.
	 * 
	 * @param	editable the flag indicating whether the combo box will be editable.
	 * @param	gridColumns the grid columns to use.
	 */
	public MarcPositionComboBox(boolean editable, int gridColumns) {
		this((LabeledValueComboBox.Model ) null, null, editable, gridColumns);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the policy,
	 *		field represented, and the character position of the field indicator.
	 *		By default, this <code>MarcPositionComboBox</code> instance will have a non-visible
	 *		position label, it will be non-editable, and it will use 4 grid columns.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 */
	public MarcPositionComboBox(MarcRecordPolicy recordPolicy, String fieldTag,
		int indicatorPos, String typeValue) {
		// typeValue is passed to the policy lookup along with tag and position. The position cell
		// editor supplies the fixed field's material type dependency here.
		this(recordPolicy, fieldTag, indicatorPos, typeValue, null, false);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the policy,
	 *		field represented, the character position of the field indicator, and a text label.
	 *		By default, this <code>MarcPositionComboBox</code> instance will be
	 *		non-editable, and it will use 4 grid columns.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 * @param	label the label to display.
	 */
	public MarcPositionComboBox(MarcRecordPolicy recordPolicy, String fieldTag,
		int indicatorPos, String typeValue, String label) {
		this(recordPolicy, fieldTag, indicatorPos, typeValue, label, false);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the policy,
	 *		field represented, the character position of the field indicator, and if the
	 *		combo box will be editable. By default, this <code>MarcPositionComboBox</code>
	 *		instance will have a non-visible position label, and it will use 4 grid columns.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 * @param	editable the flag indicating whether the combo box will be editable.
	 */
	public MarcPositionComboBox(MarcRecordPolicy recordPolicy, String fieldTag,
		int indicatorPos, String typeValue, boolean editable) {
		this(recordPolicy, fieldTag, indicatorPos, typeValue, null, editable, DEFAULT_TAB_CHARACTERS);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the policy,
	 *		field represented, the character position of the field indicator, and the
	 *		grid columns to use. By default, this <code>MarcPositionComboBox</code>
	 *		instance will have a non-visible position label, and it will be non-editable.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 * @param	gridColumns the grid columns to use.
	 */
	public MarcPositionComboBox(MarcRecordPolicy recordPolicy, String fieldTag,
		int indicatorPos, String typeValue, int gridColumns) {
		this(recordPolicy, fieldTag, indicatorPos, typeValue, null, false, gridColumns);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the policy,
	 *		field represented, the character position of the field indicator, if the
	 *		position locator will be editable, and the grid columns to use. By default, this
	 *		<code>MarcPositionComboBox</code> instance will have a non-visible position label.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 * @param	editable the flag indicating whether the combo box will be editable.
	 * @param	gridColumns the grid columns to use.
	 */
	public MarcPositionComboBox(MarcRecordPolicy recordPolicy, String fieldTag,
		int indicatorPos, String typeValue, boolean editable, int gridColumns) {
		this(recordPolicy, fieldTag, indicatorPos, typeValue, null, editable, gridColumns);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the policy,
	 *		field represented, the character position of the field indicator, the
	 *		text label and if the position locator will be editable. By default,
	 *		this <code>MarcPositionComboBox</code> instance will use 4 grid columns.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 * @param	label the label to display.
	 * @param	editable the flag indicating whether the combo box will be editable.
	 */
	public MarcPositionComboBox(MarcRecordPolicy recordPolicy, String fieldTag,
		int indicatorPos, String typeValue, String label, boolean editable) {
		this(recordPolicy, fieldTag, indicatorPos, typeValue, label, editable, DEFAULT_TAB_CHARACTERS);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the policy,
	 *		field represented, the character position of the field indicator, the
	 *		text label and the grid columns to use. By default, this <code>MarcPositionComboBox</code>
	 *		instance will be non-editable.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 * @param	label the label to display.
	 * @param	gridColumns the grid columns to use.
	 */
	public MarcPositionComboBox(MarcRecordPolicy recordPolicy, String fieldTag,
		int indicatorPos, String typeValue, String label, int gridColumns) {
		this(recordPolicy, fieldTag, indicatorPos, typeValue, label, false, gridColumns);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the policy,
	 *		field represented, the character position of the field indicator, the
	 *		text label, if the position locator will be editable, and the grid columns to use.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 * @param	label the label to display.
	 * @param	editable the flag indicating whether the combo box will be editable.
	 * @param	gridColumns the grid columns to use.
	 */
	public MarcPositionComboBox(MarcRecordPolicy recordPolicy, String fieldTag,
		int indicatorPos, String typeValue, String label, boolean editable, int gridColumns) {
		// createModel is static because it is evaluated inside this(...), before the instance
		// exists.
		this(createModel(recordPolicy, fieldTag, indicatorPos, typeValue), label, editable, gridColumns);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the data model
	 *		to use, a text label, if the position locator will be editable, and the grid columns
	 *		to use.
	 * 
	 * @param	model the data model to use.
	 * @param	label the label to display.
	 * @param	editable the flag indicating whether the combo box will be editable.
	 * @param	gridColumns the grid columns to use.
	 */
	protected MarcPositionComboBox(LabeledValueComboBox.Model model, String label,
		boolean editable, int gridColumns) {
		// The null editor and renderer are replaced by this class's defaults in the constructor
		// below.
		this(model, null, null, label, editable, gridColumns, 2, 3);
	}
	
	/**
	 * Constructs a <code>MarcPositionComboBox</code> instance, specifying the data model
	 *		to use, the editor to use, the renderer to use, a text label, if the position
	 *		locator will be editable, the grid columns to use, the label alignment to use,
	 *		and the value alignment to use.
	 * 
	 * @param	model the data model to use.
	 * @param	editor the editor to use.
	 * @param	renderer the renderer to use.
	 * @param	label the label to display.
	 * @param	editable the flag indicating whether the combo box will be editable.
	 * @param	gridColumns the grid columns to use.
	 * @param	alignment the label alignment to use.
	 * @param	valueAlignment the value alignment to use.
	 */
	protected MarcPositionComboBox(LabeledValueComboBox.Model model, MarcPositionComboBox.Editor editor,
		MarcPositionComboBox.Renderer renderer, String label, boolean editable, int gridColumns,
		int alignment, int valueAlignment) {
		
		// The defaults are created here so the editor and renderer are this class's subclasses,
		// which filter value patterns. The casts hold because createDefaultEditor and
		// createDefaultRenderer return exactly those types. The default editor gets the model
		// given at construction.
		super(model,
			((editor != null) ? editor : (MarcPositionComboBox.Editor ) createDefaultEditor(model, gridColumns, alignment, valueAlignment)),
			((renderer != null) ? renderer : (MarcPositionComboBox.Renderer ) createDefaultRenderer(gridColumns)),
			label, editable, gridColumns, alignment, valueAlignment);
	}
	
	/**
	 * Creates the data model for this MARC position locator.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 */
	public static LabeledValueComboBox.Model createModel(MarcRecordPolicy recordPolicy,
			String fieldTag, int indicatorPos, String typeValue) {
		// getItems returns null when the policy yields no descriptions, and that null is passed
		// straight to LabeledValueComboBox.createModel.
		return LabeledValueComboBox.createModel(getItems(recordPolicy, fieldTag, indicatorPos, typeValue));
	}
	
	/**
	 * Creates a default editor for this <code>MarcPositionComboBox</code> instance, specifying
	 *		the data model to use, the grid columns to use, the label alignment to use,
	 *		and the value alignment to use.
	 * 
	 * @param	model the data model to use.
	 * @param	gridColumns the grid columns to use.
	 * @param	alignment the label alignment to use.
	 * @param	valueAlignment the value alignment to use.
	 */
	protected static LabeledValueComboBox.Editor createDefaultEditor(LabeledValueComboBox.Model model,
		int gridColumns, int alignment, int valueAlignment) {
		return new MarcPositionComboBox.Editor(model, gridColumns, alignment, valueAlignment);
	}
	
	/**
	 * Creates a default renderer for this <code>MarcPositionComboBox</code> instance, specifying the grid columns to use.
	 * 
	 * @param	gridColumns the grid columns to use.
	 */
	protected static LabeledValueComboBox.Renderer createDefaultRenderer(int gridColumns) {
		return new MarcPositionComboBox.Renderer(gridColumns);
	}
	
	/**
	 * Retrieves the items for this MARC position locator. Helper patterns are placed
	 *		first; other value patterns and date patterns are left out.
	 * 
	 * @param	recordPolicy the policy to be used.
	 * @param	fieldTag the tag of the field represented.
	 * @param	indicatorPos the character position of the field indicator.
	 */
	protected static LabeledValue[] getItems(MarcRecordPolicy recordPolicy, String fieldTag,
			int indicatorPos, String typeValue) {
		// Null entries are skipped. Helper patterns are inserted at helperCount, so they keep their
		// relative order at the front. Plain values are appended after them. Value patterns that
		// are not helpers, and date patterns, are dropped. Example: [a, P1, b, D, P2], with P1 and
		// P2 as helper patterns and D a date pattern, gives [P1, P2, a, b] and validCount 4.
		LabeledValue[] array = LabeledValue.createLabeledValues(
			MarcEditorUtilities.getPositionDescriptions(recordPolicy, fieldTag, indicatorPos, typeValue));
		if (array == null) {
			return null;
		}
		
		// validCount always equals valueList.size(), so the target array below has exactly the
		// list's length.
		ArrayList valueList = new ArrayList(array.length);
		int helperCount = 0;
		int validCount = 0;
		
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null) {
				continue;
			}
			
			// The helper check comes first, so a value that is both a helper pattern and a date
			// pattern is kept.
			if (isValidHelperPattern(array[i].getValue(), fieldTag)) {
				valueList.add(helperCount, array[i]);
				helperCount++;
				validCount++;
			}
			else if (!isValuePattern(array[i].getValue())
				&& !isDateValuePattern(array[i].getValue())) {
				valueList.add(array[i]);
				validCount++;
			}
		}
		
		return (LabeledValue[] ) ArrayUtilities.asArray(valueList, new LabeledValue[validCount]);
	}
	
	/**
	 * Checks if the specified object is a pattern-value object.
	 * 
	 * @param	object the <code>String</code> object to be checked.
	 */
	protected static boolean isValuePattern(Object object) {
		return CatalogEditorUtilities.isValuePattern(asString(object));
	}
	
	/**
	 * Checks if the specified string is a helper pattern for the specified field. For the
	 *		006, 007 and 008 fields only alphanumeric value patterns qualify.
	 * 
	 * @param	value the <code>String</code> to be checked.
	 * @param	fieldTag the tag of the field represented.
	 */
	protected static boolean isValidHelperPattern(String value, String fieldTag) {
		// fieldTag must not be null, because equals is called on it. For 006, 007 and 008 only
		// alphanumeric value patterns count, so other value patterns on those fields are dropped
		// by getItems. Any other tag accepts every value pattern.
		boolean helperPattern = false;
		
		if(fieldTag.equals("006") || fieldTag.equals("007") ||
				fieldTag.equals("008")) {
			if(CatalogEditorUtilities.isAlphaNumericValuePattern(value)) {
				helperPattern = true;
			}
		}
		else {
			if(CatalogEditorUtilities.isValuePattern(value)) {
				helperPattern = true;
			}
		}
		return helperPattern;
	}
	
	/**
	 * Checks if the specified object is a numeric pattern-value object.
	 * 
	 * @param	object the <code>String</code> object to be checked.
	 */
	protected static boolean isNumericValuePattern(Object object) {
		return CatalogEditorUtilities.isNumericValuePattern(asString(object));
	}
	
	/**
	 * Checks if the specified object is a date pattern-value object.
	 * 
	 * @param	object the <code>String</code> object to be checked.
	 */
	protected static boolean isDateValuePattern(Object object) {
		return CatalogEditorUtilities.isDateValuePattern(asString(object));
	}
	
	/**
	 * Checks if the 1st object matches pattern-value of the 2nd object.
	 * 
	 * @param	value the <code>String</code> to be checked.
	 * @param	pattern the <code>String</code> represents a pattern.
	 */
	protected static boolean matchesValuePattern(Object value, Object pattern) {
		// Argument order matters: value is the value being tested and pattern is the pattern.
		return CatalogEditorUtilities.matchesValuePattern(asString(value), asString(pattern));
	}
	
	/**
	 * Description: A <code>ListCellRenderer</code> for MARC position items which shows
	 *		value patterns as disabled.
	 */
	protected static class Renderer extends LabeledValueComboBox.Renderer {
	
		/**
		 * Constructs a <code>MarcPositionComboBox.Renderer</code> instance. By default,
		 *		this <code>MarcPositionComboBox.Renderer</code> instance will use 4 grid columns.
		 */
		public Renderer() {
			this(DEFAULT_TAB_CHARACTERS);
		}
	
		/**
		 * Constructs a <code>MarcPositionComboBox.Renderer</code> instance, specifying
		 *		the grid columns to use.
		 *
		 * @param	gridColumns the grid columns to use.
		 */
		public Renderer(int gridColumns) {
			super(gridColumns);
		}
		
		/**
		 * Retrieves the <code>Component</code> instance to use for rendering an item in
		 *		the <code>MarcPositionComboBox</code> data model. Value patterns are disabled.
		 * 
		 * @param	list the list containing item to render.
		 * @param	value an <code>Object</code> object representing an item in this MARC position editor.
		 * @param	index the index of the item in this MARC position editor.
		 * @param	isSelected a flag indicating whether the item is selected.
		 * @param	cellHasFocus a flag indicating if the <code>JList</code> cell has focus.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
			Component component = super.getListCellRendererComponent(list,
				value, index, isSelected, cellHasFocus);
			// Patterns stay in the list as visible hints but are shown disabled. Editor.setItem
			// ignores them, so picking one never changes the value.
			component.setEnabled(!MarcPositionComboBox.isValuePattern(value));
			return component;
		}
	}
	
	/**
	 * Description: A <code>ComboBoxEditor</code> for MARC position.
	 */
	protected static class Editor extends FixedLengthLabeledValueComboBox.Editor {
	
		/**
		 * Constructs a <code>MarcPositionComboBox.Editor</code> instance. This
		 *		<code>MarcPositionComboBox.Editor</code> instance will have no data model and
		 *		it will use 4 grid columns.
		 */
		public Editor() {
			// These defaults use alignment 2 and value alignment 3, the same as the combo box. The
			// three-argument constructor below uses value alignment 0 instead.
			this(null, null, DEFAULT_TAB_CHARACTERS, 2, 3);
		}
		
		/**
		 * Constructs a <code>MarcPositionComboBox.Editor</code> instance, specifying
		 *		the grid columns to use. By default, this <code>MarcPositionComboBox.Editor</code>
		 *		instance will have no data model.
		 *
		 * @param	gridColumns the grid columns to use.
		 */
		public Editor(int gridColumns) {
			this(null, null, gridColumns, 2, 3);
		}
				
		/**
		 * Constructs a <code>MarcPositionComboBox.Editor</code> instance, specifying
		 *		the data model to use. By default, this <code>MarcPositionComboBox.Editor</code>
		 *		instance will use 4 grid columns.
		 *
		 * @param	model the data model to use.
		 */
		public Editor(LabeledValueComboBox.Model model) {
			this(model, null, DEFAULT_TAB_CHARACTERS, 2, 3);
		}
				
		/**
		 * Constructs a <code>MarcPositionComboBox.Editor</code> instance, specifying
		 *		the data model and grid columns to use.
		 *
		 * @param	model the data model to use.
		 * @param	gridColumns the grid columns to use.
		 */
		public Editor(LabeledValueComboBox.Model model, int gridColumns) {
			this(model, null, gridColumns, 2, 3);
		}
		
		/**
		 * Constructs a <code>MarcPositionComboBox.Editor</code> instance, specifying
		 *		the data model, grid columns, and label alignment to use.
		 *
		 * @param	model the data model to use.
		 * @param	gridColumns the grid columns to use.
		 * @param	alignment the label alignment to use.
		 */
		public Editor(LabeledValueComboBox.Model model, int gridColumns, int alignment) {
			this(model, null, gridColumns, alignment, 0);
		}
		
		/**
		 * Constructs a <code>MarcPositionComboBox.Editor</code> instance, specifying
		 *		the data model, grid columns, label alignment, and the value alignment to use.
		 *
		 * @param	model the data model to use.
		 * @param	gridColumns the grid columns to use.
		 * @param	alignment the label alignment to use.
		 * @param	valueAlignment the value alignment to use.
		 */
		public Editor(LabeledValueComboBox.Model model, int gridColumns, int alignment, int valueAlignment) {
			this(model, null, gridColumns, alignment, valueAlignment);
		}
		
		/**
		 * Constructs a <code>MarcPositionComboBox.Editor</code> instance, specifying the
		 *		data model and text component to use. By default, this
		 *		<code>MarcPositionComboBox.Editor</code> instance will use 4 grid columns.
		 *
		 * @param	model the data model to use.
		 * @param	textComponent the text component displaying this combo box editor value.
		 */
		protected Editor(LabeledValueComboBox.Model model, LabeledField.TextComponent textComponent) {
			this(model, textComponent, DEFAULT_TAB_CHARACTERS, 2, 3);
		}
		
		/**
		 * Constructs a <code>MarcPositionComboBox.Editor</code> instance, specifying
		 *		the data model, text component, grid columns, label alignment, and the value alignment to use.
		 *
		 * @param	model the data model to use.
		 * @param	textComponent the text component displaying this combo box editor value.
		 * @param	gridColumns the grid columns to use.
		 * @param	alignment the label alignment to use.
		 * @param	valueAlignment the value alignment to use.
		 */		
		protected Editor(LabeledValueComboBox.Model model, LabeledField.TextComponent textComponent,
			int gridColumns, int alignment, int valueAlignment) {
			// The caret listener keeps the label in step as the caret moves through the value.
			super(model, textComponent, gridColumns, alignment, valueAlignment);
			((TextField ) getValueComponent()).addCaretListener(new ValueCaretListener());
		}
		
		/**
		 * Sets an item in this MARC position editor. Value patterns WILL NOT be set as items.
		 * 
		 * @param	item the <code>Object</code> object representing the item to set
		 *		in this MARC position editor.
		 */
		public void setItem(Object item) {
			// Choosing a value pattern leaves the current text unchanged.
			if (MarcPositionComboBox.isValuePattern(item)) {
				return;
			}
			super.setItem(item);
		}
		
		/**
		 * Sets a value in this MARC position editor.
		 * 
		 * @param	value the <code>String</code> object representing the value to set in this
		 *		MARC position editor.
		 */
		public void setValue(String value) {
			// Null is treated as an empty string, which clears the text.
			value = (value != null) ? value : "";
			// A one-character value replaces only the selection, so a single code can overwrite
			// one character of a longer position. Example: text "ab" with "b" selected and
			// setValue("x") gives "ax". Longer values replace the whole text.
			if (value.length() == 1) {
				((TextField ) getValueComponent()).replaceSelection(value);
			}
			else {
				((TextField ) getValueComponent()).setText(value);
			}
		}
		
		/**
		 * Updates the editor label to reflect the whole value, or else the single character
		 *		at the caret position.
		 * 
		 * @param	dot the caret position.
		 * @param	length the field length.
		 */
		protected void updateEditorLabel(int dot, int length) {
			// The whole value is matched first. If nothing matches, only the character at the
			// caret is looked up. Example: value "ab" with the caret at 1 and no entry for "ab"
			// looks up "b".
			LabeledValue labeledValue = null;
			String valueString = getValue();
			if (valueString != null) {
				LabeledValueComboBox.Model model = getModel();
				if (model != null) {
					int dataSize = model.getSize();
					for (int i = 0; i < dataSize; i++) {
						// Every model element must be a LabeledValue with a non-null value, or the
						// cast or equals below fails.
						LabeledValue listValue = (LabeledValue ) model.getElementAt(i);
						String listString = listValue.getValue();
						// The first match in model order wins, whether exact or by pattern. In
						// models built by getItems the helper patterns come first, so a matching
						// pattern is chosen over a later exact entry.
						if (listString.equals(valueString) ||
								(MarcPositionComboBox.isValuePattern(listString) &&
									MarcPositionComboBox.matchesValuePattern(valueString, listString))) {
							labeledValue = listValue;
							break;
						}
					}
					
					if (labeledValue == null) {
						int charPos = ((TextField ) getValueComponent()).getCaretPosition();
						// With the caret at the end of the text (charPos == length) there is no
						// character to look up, so the label is cleared.
						if (charPos < valueString.length()) {
							String charString = valueString.substring(charPos, charPos + 1);
							dataSize = model.getSize();
							for (int i = 0; i < dataSize; i++) {
								LabeledValue listValue = (LabeledValue ) model.getElementAt(i);
								String listString = listValue.getValue();
								if (listString.equals(charString)) {
									labeledValue = listValue;
									break;
								}
							}
						}
					}
				}
			}
			
			// A null label clears any label shown for the previous value.
			setLabel((labeledValue != null) ? labeledValue.getLabel() : null);
		}
		
		/**
		 * Description: A <code>CaretListener</code> which displays the editor label for
		 * 		known position values.
		 */
		protected class ValueCaretListener implements CaretListener {
		
			/**
			 * Updates the editor label based on the caret event information.
			 * 
			 * @param	event a <code>CaretEvent</code> object representing the caret event.
			 */
			public void caretUpdate(CaretEvent event) {
				// Runs on every caret move, so the label follows single-character navigation as
				// well as edits.
				updateEditorLabel(event.getDot(), 1);
			}
		}
	}
}
