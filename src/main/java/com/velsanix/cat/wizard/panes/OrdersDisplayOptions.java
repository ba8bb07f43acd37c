/*
 * Display options for item orders: a combo box for the order type and, in a multi-library setup,
 * the inherited location combo box listing the acquisitions libraries. addToRequest copies both
 * choices into a Display2Item request, and changes to the order type are passed on as action
 * events only when the value really changes. mapControls and selectValues tie the combo boxes to
 * default-property keys and restore saved choices.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.BasicDisplayOptions;
import com.velsanix.components.lookup.DefaultPropertiesPanel;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.hatwrapper.policies.LibraryInfo;
import com.velsanix.hatwrapper.policies.item.DisplayOrders;
import com.velsanix.platform.dataspace.StackSpace;
import com.velsanix.platform.property.DefaultProperties;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.Subroutine;
import com.velsanix.platform.verifylist.VerifyItem;
import com.velsanix.platform.verifylist.VerifyListCache;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.panels.TablePanel;

import java.awt.event.ActionEvent;
import java.util.List;

public final class OrdersDisplayOptions extends BasicDisplayOptions
{
	/**
	 * Property key under which the order type is saved and restored.
	 */
	public static final String TYPE = "PROP_ITEMDISPLAY_ORDERS_D";
	/**
	 * Property key for the acquisitions library; used only in a multi-library setup.
	 */
	public static final String LIBRARY = "PROP_ITEMDISPLAY_ORDERS_ACQ_LIBR_D";
	
	private JComboBoxEx m_cboOrdersType;
	private DisplayOrders m_DispOrders;
	
	protected void initialize() throws Exception
	{
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			m_cboLocation = new JComboBoxEx();
			// Adding all libraries to the combobox.
			Object[] verifyArray = VerifyListCache.get(
				new StackSpace(Subroutine.getBaseStackSpace()),
				"+$<LIBG_desc_all_libs>;ALL||*LIBR").toArray();
			for(int i = 0; i < verifyArray.length; i++)
				m_cboLocation.addItem(new LibraryInfo(
					(((VerifyItem)verifyArray[i])).getDisplay(),
					(((VerifyItem)verifyArray[i])).getValue()));
			m_cboLocation.addActionListener(this);
			// The first item's selection becomes the starting library.
			m_Library = (ICodeValuePair)m_cboLocation.getSelectedItem();
		}
		
		final List orderTypes = DisplayOrders.getAvailableValues();
		// The no-orders value is taken out, so the combo box never offers it.
		orderTypes.remove(DisplayOrders.NO_ORDERS);
		m_cboOrdersType = new JComboBoxEx();
		m_cboOrdersType.addItems(orderTypes, true);
		m_cboOrdersType.addActionListener(this);
		// Remembered so actionPerformed can tell a real change from a repeat event.
		m_DispOrders = (DisplayOrders)m_cboOrdersType.getSelectedItem();
	}

	public void addControls(List controls, int row, int col, int cSpan,
		boolean bLabelOnLeft)
	{
		// advance the column when set, the row otherwise
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
			controls.add(new TablePanel.Control(m_cboLocation,
				"$<cat_isd_orders_lib>",
				"$<cat_isd_mnm_orders_lib>",
				"$<cat_isd_tt_orders_lib>",
				true, bLabelOnLeft ? col++ : col,
				bLabelOnLeft ? row : row++, cSpan, 1));

		// The post-increments are local, so with labels on the left and row 2, col 1, the library
		// goes to (1, 2) and the type to (2, 2); otherwise both stay in col 1 on rows 2 and 3.
		controls.add(new TablePanel.Control(m_cboOrdersType,
			"$<cat_isd_orders_type>",
			"$<cat_isd_mnm_orders_type>",
			"$<cat_isd_tt_orders_type>",
			true, bLabelOnLeft ? col++ : col,
			bLabelOnLeft ? row : row++, cSpan, 1));
	}
	
	public void requestFocus()
	{
		// Focus goes to the first control shown: the library combo in multi-library, the order
		// type otherwise.
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			if(m_cboLocation != null)
				m_cboLocation.requestFocus();
		}
		else
		{
			if(m_cboOrdersType != null)
				m_cboOrdersType.requestFocus();
		}
	}
	
	@Override
	public void addToRequest(Display2Item itemDisplay2)
	{
		itemDisplay2.setDisplayOrders(
			(DisplayOrders)m_cboOrdersType.getSelectedItem());

		String newLocation;
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			ICodeValuePair l = (ICodeValuePair)m_cboLocation.getSelectedItem();
			// Single-library setups send the station library instead of a combo box choice.
			newLocation = l.getCode();
		}
		else
			newLocation = StationPreference.getStationLibrary();

        itemDisplay2.setAcquisitionsLibrary(newLocation);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == m_cboOrdersType)
		{
			DisplayOrders newOrdersType =
				(DisplayOrders)m_cboOrdersType.getSelectedItem();
			// Identity comparison, so reselecting the same value fires nothing.
			if(newOrdersType != m_DispOrders)
			{
				m_DispOrders = newOrdersType;
				fireActionEvent(e);
			}
		}
		else
			super.actionPerformed(e);
	}
	
	@Override
	public void setEnabled(boolean bEnabled)
	{
		super.setEnabled(bEnabled);
		m_cboOrdersType.setEnabled(bEnabled);
	}
	
	// DefaultPropertiesPanel hooks
	
	public void mapControls(DefaultPropertiesPanel defPropertiesPanel)
	{
		defPropertiesPanel.mapControl(TYPE, m_cboOrdersType);
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			defPropertiesPanel.mapControl(LIBRARY, m_cboLocation);
			// After the library combo is mapped or restored, updateLibrary is called.
			updateLibrary();
		}
	}
	
	public void selectValues(DefaultProperties properties)
	{
		selectValue(m_cboOrdersType, properties, TYPE);
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			selectValue(m_cboLocation, properties, LIBRARY);
			updateLibrary();
		}
	}
}
