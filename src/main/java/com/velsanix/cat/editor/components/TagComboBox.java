/*
 * A combo box whose choices are the tag descriptions from a catalog record policy. The public
 * constructors fill in defaults and funnel into the two protected constructors, which hand a
 * model, an optional editor and renderer, the initial value and the flags to LabeledValueComboBox.
 * Constructors that take a policy build the model through the static createModel, which wraps the
 * array from getItems. The constructors without a policy pass a null model to the parent class.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;

import java.awt.Container;
import java.util.Map;

public class TagComboBox extends LabeledValueComboBox
{
	public TagComboBox()
	{
		// With no policy there is no model to build, so null goes up as the model and 4 as the
		// tab-character width.
		this(null, null, false, 4, true, true);
	}

	public TagComboBox(boolean editable)
	{
		this(null, null, editable, 4, true, true);
	}

	public TagComboBox(boolean editable, boolean addBlankItem, boolean sorted)
	{
		this(null, null, editable, 4, addBlankItem, sorted);
	}

	public TagComboBox(int tagDescSize)
	{
		this(null, null, false, tagDescSize, true, true);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy)
	{
		// This resolves to the five-argument overload, with addBlankItem true and the width last,
		// so the list starts with an empty choice.
		this(recordPolicy, null, false, true, 4);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, boolean editable)
	{
		this(recordPolicy, null, editable, true, 4);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, int tagDescSize)
	{
		this(recordPolicy, null, false, true, tagDescSize);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, boolean editable, int tagDescSize)
	{
		this(recordPolicy, null, editable, true, tagDescSize);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, String initialValue)
	{
		this(recordPolicy, initialValue, false, true, 4);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
	{
		this(recordPolicy, initialValue, enableKeySearch, true, 4);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, String initialValue, int tagDescSize)
	{
		this(recordPolicy, initialValue, false, true, tagDescSize);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch, int tagDescSize)
	{
		this(recordPolicy, initialValue, enableKeySearch, true, tagDescSize);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch, boolean addBlankItem)
	{
		// The model is built before the super call, from the policy and the blank-item flag;
		// enableKeySearch lands in the protected constructor's editable slot.
		this(createModel(recordPolicy, addBlankItem), initialValue, enableKeySearch, 4, true, true);
	}

	public TagComboBox(CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch, boolean addBlankItem, int tagDescSize)
	{
		this(createModel(recordPolicy, addBlankItem), initialValue, enableKeySearch, tagDescSize, true, true);
	}

	protected TagComboBox(Model model, String initialValue, boolean editable, int tabCharacters, boolean installEditor, boolean installRenderer)
	{
		this(model, null, null, initialValue, editable, tabCharacters, installEditor, installRenderer);
	}

	protected TagComboBox(Model model, Editor editor, Renderer renderer, String initialValue, boolean editable, int tabCharacters, boolean installEditor, boolean installRenderer)
	{
		super(model, editor, renderer, initialValue, editable, tabCharacters, installEditor, installRenderer);
	}

	/**
	 * Backward focus traversal starts from the parent container, not from this box, so focus
	 * leaves the enclosing component as a whole; with no parent the call does nothing.
	 */
	public void transferFocusBackward()
	{
		Container parent = getParent();
		if (parent != null)
			parent.transferFocusBackward();
	}
	
    public static Model createModel(CatalogRecordPolicy recordPolicy)
    {
        return createModel(recordPolicy, true);
    }

    /**
     * Builds the item array first, then lets LabeledValueComboBox turn it into a model.
     */
    public static Model createModel(CatalogRecordPolicy recordPolicy, boolean addBlankItem)
    {
        LabeledValue items[] = getItems(recordPolicy, addBlankItem);
        return LabeledValueComboBox.createModel(items);
    }

    /**
     * Items come from the policy's tag descriptions; addBlankItem asks for an extra empty
     * choice in front.
     */
    protected static LabeledValue[] getItems(CatalogRecordPolicy recordPolicy, boolean addBlankItem)
    {
    	String tagDescriptions[] = CatalogEditorUtilities.getTagDescriptions(recordPolicy);
        LabeledValue items[] = LabeledValue.createLabeledValues(tagDescriptions);
        // The blank entry is only added when the conversion produced an array; a null array is
        // returned unchanged. Three descriptions give four items, with the blank at index 0.
        if(addBlankItem && items != null)
        {
            LabeledValue withBlank[] = new LabeledValue[items.length + 1];
            // Both the label and the value of the blank item are empty strings.
            withBlank[0] = new LabeledValue("", "");
            System.arraycopy(items, 0, withBlank, 1, items.length);
            items = withBlank;
        }
        return items;
    }	
}
