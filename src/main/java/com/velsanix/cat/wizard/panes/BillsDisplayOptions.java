/*
 * Builds the bills options of an item display lookup: a bills-type combo and, only when _CFG_MULTI
 * is configured to one, a library combo. initialize must run first, since the other methods use
 * the combos it creates. Selections reach a Display2Item through addToRequest and are tied to the
 * TYPE and LIBRARY default properties by mapControls and selectValues. A change of bills type is
 * passed on to listeners by actionPerformed.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.BasicDisplayOptions;
import com.velsanix.components.lookup.DefaultPropertiesPanel;
import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.hatwrapper.policies.LibraryInfo;
import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.item.DisplayBills;
import com.velsanix.platform.property.DefaultProperties;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.panels.TablePanel;

import java.awt.event.ActionEvent;
import java.util.List;

public final class BillsDisplayOptions
	extends BasicDisplayOptions
{
	public static final String LIBRARY = "PROP_ITEMDISPLAY_DSPBILL_LIBRVAL";
	public static final String TYPE = "PROP_ITEMDISPLAY_BILLS_D";

	private JComboBoxEx m_cboBillsType;

	/**
	 * Last bills type seen; actionPerformed compares each new selection against it so listeners
	 * hear only real changes.
	 */
	private DisplayBills m_DispBills;

	protected void initialize() throws Exception
	{
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			Policy policy = HatWrapper.getPolicies(null).getAvailableLibraries("uJ", true);
			if (policy != null)
			{
				m_cboLocation = new JComboBoxEx(policy.toArray());
			}
			else
			{
				m_cboLocation = new JComboBoxEx();
			}
			// When the first library offered is a group, it is swapped for an "all libraries"
			// entry built with an empty code.
			if (m_cboLocation.getItemCount() > 0)
			{
				if (((LibraryInfo) m_cboLocation.getItemAt(0)).isLibGroup())
				{
					m_cboLocation.removeItemAt(0);
					LibraryInfo lib = new LibraryInfo(Translation.translate("$<all_libs:u>"), "", true);
					m_cboLocation.insertItemAt(lib, 0);
				}
			}
			m_cboLocation.addActionListener(this);
			m_Library = (ICodeValuePair) m_cboLocation.getSelectedItem();
		}

		// NO_BILLS is removed so it can never be picked here; m_DispBills starts as whatever the
		// combo selects first.
		List values = DisplayBills.getAvailableValues();
		values.remove(DisplayBills.NO_BILLS);
		m_cboBillsType = new JComboBoxEx();
		m_cboBillsType.addItems(values, true);
		m_cboBillsType.addActionListener(this);
		m_DispBills = (DisplayBills) m_cboBillsType.getSelectedItem();

	}

	public void addControls(List list, int x, int startY, int panelWidth, boolean doLabel)
	{
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			// With labels, each control gets its own row (col, then col plus one) at the same x.
			// Without labels both share row startY and x is post-incremented, so the library sits
			// at x and the type combo at x plus one.
			int col = startY;
			if (doLabel)
			{
				startY++;
			}
			list.add(new TablePanel.Control(
				m_cboLocation,
				"$<cat_isd_bills_library>",
				"$<cat_isd_mnm_bills_library>",
				"$<cat_isd_tt_bills_library>",
				true,
				col,
				doLabel ? x : x++,
				panelWidth,
				1));
		}

		int col = startY;
		if (doLabel)
		{
			startY++;
		}
		list.add(new TablePanel.Control(
			m_cboBillsType,
			"$<cat_isd_bills_type>",
			"$<cat_isd_mnm_bills_type>",
			"$<cat_isd_tt_bills_type>",
			true,
			col,
			doLabel ? x : x++,
			panelWidth,
			1));
	}

	public void requestFocus()
	{
		// In the multi configuration only the library combo takes focus; otherwise the bills type
		// combo does.
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			if (m_cboLocation != null)
			{
				m_cboLocation.requestFocus();
			}
		}
		else if (m_cboBillsType != null)
		{
			m_cboBillsType.requestFocus();
		}
	}

	@Override
	public void addToRequest(Display2Item request)
	{
		request.setDisplayBills((DisplayBills) m_cboBillsType.getSelectedItem());

		// A library code is sent only for a single library; a group entry, or no selection, leaves
		// the bills library unset.
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			LibraryInfo lib = (LibraryInfo) m_cboLocation.getSelectedItem();
			if (lib != null && !lib.isLibGroup())
			{
				request.setBillsLibrary(lib.getCode());
			}
		}
	}

	/**
	 * Handler for action events.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == m_cboBillsType)
		{
			DisplayBills value = (DisplayBills) m_cboBillsType.getSelectedItem();
			// Compared by reference, so only a different selected object fires the event.
			if (value != m_DispBills)
			{
				m_DispBills = value;
				fireActionEvent(evt);
			}
		}
		else
		{
			super.actionPerformed(evt);
		}
	}

	/**
	 * Sets the state of the controls in this pane.
	 * 
	 * @param	enable	Whether to enable the controls.
	 */
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		m_cboBillsType.setEnabled(enable);
	}

	public void mapControls(DefaultPropertiesPanel dppanel)
	{
		dppanel.mapControl(TYPE, m_cboBillsType);
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			dppanel.mapControl(LIBRARY, m_cboLocation);
			// updateLibrary runs only after the library combo has been mapped, and in selectValues
			// after its default value is selected.
			updateLibrary();
		}
	}

	public void selectValues(DefaultProperties defaults)
	{
		selectValue(m_cboBillsType, defaults, TYPE);
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			selectValue(m_cboLocation, defaults, LIBRARY);
			updateLibrary();
		}
	}

}
