/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import java.util.List;

import javax.swing.JComboBox;

import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.policies.Policy;

/**
 * A combo box that fills itself from lists, arrays and policies and selects entries by their
 * code. Not editable unless asked.
 */
public class JComboBoxEx
		extends JComboBox<Object>
{
	public JComboBoxEx()
	{
		this(false);
	}

	/**
	 * @param bEditable true lets the user type a value that is not in the list
	 */
	public JComboBoxEx(boolean bEditable)
	{
		super();
		setEditable(bEditable);
	}

	public JComboBoxEx(Object[] items)
	{
		super(items);
	}

	/** Holds the entries of the policy. */
	public JComboBoxEx(Policy policy)
	{
		this(policy.toArray());
	}

	/** Appends the entries of the list. */
	public void addItems(List items)
	{
		addItems(items.toArray(), false);
	}

	/**
	 * Adds the entries of the list.
	 *
	 * @param bClear true removes the current entries first
	 */
	public void addItems(List items, boolean bClear)
	{
		addItems(items.toArray(), bClear);
	}

	/**
	 * Adds the entries of the array.
	 *
	 * @param bClear true removes the current entries first
	 */
	public void addItems(Object[] items, boolean bClear)
	{
		if (bClear)
		{
			removeAllItems();
		}
		for (Object item : items)
		{
			addItem(item);
		}
	}

	/**
	 * Adds the entries of the policy and selects <code>selected</code> (nothing when null).
	 *
	 * @param bClear true removes the current entries first
	 */
	public void addItems(Policy policy, ICodeValuePair selected, boolean bClear)
	{
		addItems(policy.toArray(), bClear);
		setSelectedItem(selected);
	}

	/**
	 * Selects the first entry whose code, value or text equals <code>value</code>. With no such
	 * entry an editable combo shows the value itself and another one selects nothing.
	 */
	public void selectValue(String value)
	{
		for (int i = 0; i < getItemCount(); i++)
		{
			Object item = getItemAt(i);
			if (item instanceof ICodeValuePair && (value != null)
					&& (value.equals(((ICodeValuePair) item).getCode())
							|| value.equals(((ICodeValuePair) item).getValue())))
			{
				setSelectedIndex(i);
				return;
			}
			if (item != null && item.toString().equals(value))
			{
				setSelectedIndex(i);
				return;
			}
		}
		if (isEditable())
		{
			setSelectedItem(value);
		}
		else
		{
			setSelectedIndex(-1);
		}
	}

	/**
	 * The selected entry; text typed into an editable combo is matched back to the entry that
	 * shows it, else returned as the text.
	 */
	public Object getSelectedObject()
	{
		Object selected = getSelectedItem();
		if (selected instanceof String)
		{
			for (int i = 0; i < getItemCount(); i++)
			{
				Object item = getItemAt(i);
				if (item != null && item.toString().equals(selected))
				{
					return item;
				}
			}
		}
		return selected;
	}
}
