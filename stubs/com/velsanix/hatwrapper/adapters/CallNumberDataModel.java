/* Stand-in for the maker's server wrapper library: the editable data of a call number. */
package com.velsanix.hatwrapper.adapters;

import com.velsanix.hatwrapper.item.CallNumber;
import com.velsanix.platform.dataspace.DataList;

/**
 * A call number entry of a Display1Item reply (IQ, CL, SK, SC, library DX, status Jk) being
 * edited: the edited call number, its library and whether either changed.
 */
public class CallNumberDataModel
{
	private DataList m_entry;

	private CallNumber m_original;

	private CallNumber m_callNumber;

	private EditableValue m_library;

	private boolean m_modified;

	public CallNumberDataModel(DataList entry)
	{
		m_entry = entry;
		m_original = new CallNumber(entry);
		reset();
	}

	public CallNumber getCallNumber()
	{
		return m_callNumber;
	}

	public EditableValue getLibrary()
	{
		return m_library;
	}

	public boolean isLibraryModified()
	{
		return m_library.isModified();
	}

	public void updateModified()
	{
		m_modified = !m_callNumber.equals(m_original) || m_library.isModified();
	}

	public boolean isModified()
	{
		return m_modified;
	}

	public void reset()
	{
		m_callNumber = (CallNumber)m_original.clone();
		m_library = new EditableValue(m_entry.getString("DX"));
		m_modified = false;
	}

	/**
	 * @return false for a call number with holds on it (Jk "Y") or with its item charged (Jl "Y")
	 */
	public boolean getIsEditable()
	{
		return !"Y".equals(m_entry.getString("Jk")) && !"Y".equals(m_entry.getString("Jl"));
	}
}
