/*
 * Labeled value combo box whose editor text field is a FixedLengthTextField, configured with a
 * fixed length and a caret mode. Every public constructor funnels through the six-argument one
 * into the eight-argument one. That constructor builds a nested Editor from the same model, column
 * count, fixed length and caret mode unless an editor is supplied. The Editor in turn creates a
 * nested TextField, and its cleanup releases that field before the inherited editor cleanup runs.
 */
package com.velsanix.cat.editor.components;

import javax.swing.JComponent;

//=========================================
// class FixedLengthLabeledValueComboBox
//=========================================
public class FixedLengthLabeledValueComboBox
	extends LabeledValueComboBox
{
	/**
	 * Caret mode bit values: INSERT and OVERSTRIKE are separate bits and BOTH is their union, 0x01
	 * | 0x02 = 0x03; DEFAULT sets neither bit.
	 */
	public static final int CARET_MODE_DEFAULT = 0x00;
	public static final int CARET_MODE_INSERT = 0x01;
	public static final int CARET_MODE_OVERSTRIKE = 0x02;
	public static final int CARET_MODE_BOTH = 0x03;

	//----------------------------------
	// FixedLengthLabeledValueComboBox()
	//----------------------------------
	public FixedLengthLabeledValueComboBox()
	{
		// Defaults are not editable, 4 columns, fixed length 0 and caret mode DEFAULT, with null
		// for the model and the empty-selection string.
		this(null,null,false,4,0,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBox()
	//----------------------------------
	public FixedLengthLabeledValueComboBox(
		boolean editable)
	{
		this(null,null,editable,4,0,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBox()
	//----------------------------------
	public FixedLengthLabeledValueComboBox(
		int columns)
	{
		this(null,null,false,columns,0,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBox()
	//----------------------------------
	public FixedLengthLabeledValueComboBox(
		boolean editable,
		int columns)
	{
		this(null,null,editable,columns,0,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBox()
	//----------------------------------
	public FixedLengthLabeledValueComboBox(
		boolean editable,
		int columns,
		int fixedLength)
	{
		this(null,null,editable,columns,fixedLength,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBox()
	//----------------------------------
	public FixedLengthLabeledValueComboBox(
		boolean editable,
		int columns,
		int fixedLength,
		int caretMode)
	{
		this(null,null,editable,columns,fixedLength,caretMode);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBox()
	//----------------------------------
	protected FixedLengthLabeledValueComboBox(
		Model model,
		String emptySelectionString,
		boolean editable,
		int columns,
		int fixedLength,
		int caretMode)
	{
		this(model,null,null,emptySelectionString,editable,columns,fixedLength,caretMode);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBox()
	//----------------------------------
	protected FixedLengthLabeledValueComboBox (
		Model model,
		Editor editor,
		Renderer renderer,
		String emptySelectionString,
		boolean editable,
		int columns,
		int fixedLength,
		int caretMode)
	{
		// A supplied editor is used as is, so fixedLength and caretMode are then ignored. The
		// default comes from a static factory because no instance method can run before super.
		// Editor here means the nested subclass, not LabeledValueComboBox.Editor.
		super(model,editor != null ? editor : createDefaultEditor(model,columns,fixedLength,caretMode),renderer,emptySelectionString,editable,columns);
	}

	//----------------------------------
	// createDefaultEditor()
	//----------------------------------
	protected static LabeledValueComboBox.Editor createDefaultEditor(
		Model model,
		int columns,
		int fixedLength,
		int caretMode)
	{
		// The constructor calls this method unqualified, so a static method of the same name in a
		// subclass does not replace it there.
		return new Editor(model,columns,fixedLength,caretMode);
	}

	//=========================================
	// class FixedLengthLabeledValueComboBox.Editor
	//=========================================
	protected static class Editor
		extends LabeledValueComboBox.Editor
	{
		//----------------------------------
		// Editor()
		//----------------------------------
		public Editor()
		{
			// Editor defaults are no model, 4 columns, fixed length 0 and caret mode DEFAULT.
			this(null,null,4,0,0);
		}

		//----------------------------------
		// Editor()
		//----------------------------------
		public Editor(
			int columns)
		{
			this(null,null,columns,0,0);
		}

		//----------------------------------
		// Editor()
		//----------------------------------
		public Editor(
			Model model)
		{
			this(model,null,4,0,0);
		}

		//----------------------------------
		// Editor()
		//----------------------------------
		public Editor(
			Model model,
			int columns)
		{
			this(model,null,columns,0,0);
		}

		//----------------------------------
		// Editor()
		//----------------------------------
		public Editor(
			Model model,
			int columns,
			int fixedLength)
		{
			this(model,null,columns,fixedLength,0);
		}

		//----------------------------------
		// Editor()
		//----------------------------------
		public Editor(
			Model model,
			int columns,
			int fixedLength,
			int caretMode)
		{
			this(model,null,columns,fixedLength,caretMode);
		}

		//----------------------------------
		// Editor()
		//----------------------------------
		protected Editor(
			Model model,
			LabeledField.TextComponent value,
			int columns,
			int fixedLength,
			int caretMode)
		{
			// A null value component is replaced by a new TextField; the cast holds because
			// TextField implements LabeledField.TextComponent.
			super(model,value != null ? value : (LabeledField.TextComponent)createDefaultValueComponent(fixedLength,caretMode),null,columns);
		}

		//----------------------------------
		// createDefaultValueComponent()
		//----------------------------------
		protected static JComponent createDefaultValueComponent(
			int fixedLength,
			int caretMode)
		{
			return new TextField(fixedLength,caretMode);
		}

		//----------------------------------
		// cleanup()
		//----------------------------------
		@Override
		public void cleanup()
		{
			// The fixed-length field is released first, then the inherited editor cleanup runs. A
			// supplied value component of another type gets only the inherited cleanup.
			JComponent valueComponent = getValueComponent();

			if(valueComponent instanceof TextField)
				((TextField)valueComponent).cleanup();

			super.cleanup();
		}

		//=========================================
		// class FixedLengthLabeledValueComboBox.Editor.TextField
		//=========================================
		protected static  class TextField
			extends FixedLengthTextField
			implements LabeledField.TextComponent
		{
			//----------------------------------
			// TextField()
			//----------------------------------
			public TextField()
			{
				// Fixed length 0 and caret mode DEFAULT.
				this(0,0);
			}

			//----------------------------------
			// TextField()
			//----------------------------------
			public TextField(
				int fixedLength)
			{
				this(fixedLength,0);
			}

			//----------------------------------
			// TextField()
			//----------------------------------
			public TextField(
				int fixedLength,
				int caretMode)
			{
				// Only fixedLength and caretMode come from the caller; the other
				// FixedLengthTextField arguments are fixed here.
				super(null,0,0,fixedLength,caretMode);
			}
		}
	}
}
