/*
 * Builds the checkouts part of an item-display options pane: a charges-type combo in every case,
 * plus charge-ownership and library combos only when "_CFG_MULTI" is configured to one. initialize
 * creates the combos, so it must run before the other methods; addControls lays them out,
 * mapControls and selectValues bind them to saved properties under TYPE, LIBRARY and OWNERSHIP,
 * and addToRequest copies the selections into a Display2Item. actionPerformed remembers the last
 * charge type and ownership and forwards an event only when one of them actually changes.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.BasicDisplayOptions;
import com.velsanix.components.lookup.DefaultPropertiesPanel;
import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.hatwrapper.policies.LibraryInfo;
import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.item.ChargesLibraryType;
import com.velsanix.hatwrapper.policies.item.DisplayCharges;
import com.velsanix.platform.property.DefaultProperties;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.panels.TablePanel;

import java.awt.event.ActionEvent;
import java.util.List;

public final class CheckoutsDisplayOptions extends BasicDisplayOptions {

	public static final String TYPE = "PROP_ITEMDISPLAY_CHECKOUTS_D";
	public static final String OWNERSHIP = "PROP_ITEMDISPLAY_DSPCHGOWN";
	public static final String LIBRARY = "PROP_ITEMDISPLAY_DSPCHG_LIBRVAL";

	private JComboBoxEx m_cboChargesType;
	private JComboBoxEx m_cboChargesOwnerShip;
	/**
	 * Last charge type seen; actionPerformed compares against it so a repeat selection fires no
	 * event.
	 */
	private DisplayCharges m_DispCharges;
	/**
	 * Last ownership seen, set only in the multi configuration.
	 */
	private ChargesLibraryType m_chargesOwnership;

	protected void initialize() throws Exception {

		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			// Only active libraries should be displayed.
			Policy policies = HatWrapper.getPolicies(null).getAvailableLibraries("uD", true);
			// With no policies the combo starts empty, so the item-count check below skips the
			// group swap.
			if(policies != null) m_cboLocation = new JComboBoxEx(policies.toArray());
			else m_cboLocation = new JComboBoxEx();

			// Replace the leading library group item with an "all libraries" entry.
			if(m_cboLocation.getItemCount() > 0 && ((LibraryInfo)m_cboLocation.getItemAt(0)).isLibGroup())
			{
				// A leading library group at index 0 is replaced by an "all libraries" entry in
				// the same position.
				m_cboLocation.removeItemAt(0);
				LibraryInfo libInfo = new LibraryInfo(Translation.translate("$<all_libs:u>") , "",true);
				m_cboLocation.insertItemAt(libInfo,0);
			}

			m_cboLocation.addActionListener(this);
			// Seeds the inherited library selection from the combo's first item.
			m_Library = (ICodeValuePair)m_cboLocation.getSelectedItem();

			List ownershipList = ChargesLibraryType.getAvailableValues();
			m_cboChargesOwnerShip = new JComboBoxEx();
			m_cboChargesOwnerShip.addItems(ownershipList,true);
			m_cboChargesOwnerShip.addActionListener(this);
			// Seeds the ownership tracker so the first real change is detected.
			m_chargesOwnership = (ChargesLibraryType)m_cboChargesOwnerShip.getSelectedItem();
		}

		List list = DisplayCharges.getAvailableValues();
		// The charges combo then offers every available value except NO_CHARGES.
		list.remove(DisplayCharges.NO_CHARGES);

		m_cboChargesType = new JComboBoxEx();
		m_cboChargesType.addItems(list,true);
		m_cboChargesType.addActionListener(this);
		// Seeds the charge-type tracker from the initial selection.
		m_DispCharges = (DisplayCharges)m_cboChargesType.getSelectedItem();

	}

	public void addControls(List controls, int row, int col, int span, boolean horizontal) {

		// Controls advance along columns when horizontal, otherwise along rows.
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			// Post-increment places each control and advances one coordinate: horizontal with col
			// 0 puts ownership at column 0, library at 1 and charges type at 2, all on the same
			// row; vertical with row 3 puts them on rows 3, 4 and 5.
			TablePanel.Control ctrl = new TablePanel.Control(m_cboChargesOwnerShip,
							                               "$<cat_isd_charge_ownership>",
							                               "$<cat_isd_mnm_charge_ownership>",
							                               "$<cat_isd_tt_charge_ownership>",
							                               true,
							                               (horizontal)?col++:col, (horizontal)?row:row++, span, 1);
			controls.add(ctrl);

			ctrl = new TablePanel.Control(m_cboLocation,"$<cat_isd_charge_library>",
										  "$<cat_isd_mnm_charge_library>",
										  "$<cat_isd_tt_charge_library>",
										  true,(horizontal)?col++:col,(horizontal)?row:row++,span,1);
			controls.add(ctrl);
		}

		TablePanel.Control ctrl = new TablePanel.Control(m_cboChargesType,"$<cat_isd_checkouts_type>",
								          "$<cat_isd_mnm_checkouts_type>","$<cat_isd_tt_checkouts_type>",true,
								          (horizontal)?col++:col,(horizontal)?row:row++,span,1);
		controls.add(ctrl);
	}

	public void requestFocus() {

		// Focus goes to the first laid-out control: ownership in the multi configuration,
		// otherwise charges type.
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			if(m_cboChargesOwnerShip != null) m_cboChargesOwnerShip.requestFocus();
		}
		else
		{
			if(m_cboChargesType != null) m_cboChargesType.requestFocus();
		}
	}

	public void addToRequest(Display2Item request) {

		request.setDisplayCharges((DisplayCharges)m_cboChargesType.getSelectedItem());

		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			boolean isCheckoutLib = false;
			// Only CHECKOUT_LIB sets the flag; any other ownership, or none, sends false.
			if(((ChargesLibraryType)m_cboChargesOwnerShip.getSelectedItem()) == ChargesLibraryType.CHECKOUT_LIB) isCheckoutLib = true;
			
			request.setDisplayChargeLibrary(isCheckoutLib);

			LibraryInfo libInfo = (LibraryInfo)m_cboLocation.getSelectedItem();
			// A null or library-group selection leaves the request's charge library unset.
			if(libInfo != null && !libInfo.isLibGroup()) request.setChargeLibrary(libInfo.getCode());
		}
		else	request.setDisplayChargeLibrary(false);
	}

	public void actionPerformed(ActionEvent e) {

		Object obj = e.getSource();

		// Only the charges and ownership combos are handled here; every other source, including
		// the library combo, goes to the superclass.
		if(obj == m_cboChargesType)
		{
			DisplayCharges chg = (DisplayCharges)m_cboChargesType.getSelectedItem();
			if(chg != m_DispCharges)
			{
				m_DispCharges = chg;
				fireActionEvent(e);
			}
		}
		else if(obj == m_cboChargesOwnerShip)
		{
			ChargesLibraryType chk = (ChargesLibraryType)m_cboChargesOwnerShip.getSelectedItem();
			if(chk != m_chargesOwnership)
			{
				m_chargesOwnership = chk;
				fireActionEvent(e);
			}
		}
		else super.actionPerformed(e);
	}

	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);
		m_cboChargesType.setEnabled(enabled);

		// The ownership combo exists only in the multi configuration, so enabling it elsewhere is
		// skipped.
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			m_cboChargesOwnerShip.setEnabled(enabled);
		}
	}

	public void mapControls(DefaultPropertiesPanel properties) {

		properties.mapControl(TYPE, m_cboChargesType);

		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			properties.mapControl(LIBRARY, m_cboLocation);
			properties.mapControl(OWNERSHIP, m_cboChargesOwnerShip);
			// updateLibrary runs only after the library combo is mapped.
			updateLibrary();
		}
	}

	public void selectValues(DefaultProperties properties) {

		selectValue(m_cboChargesType,properties,TYPE);

		if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			selectValue(m_cboLocation,properties,LIBRARY);
			updateLibrary();

			// The saved ownership code is turned into its value and matched by identity; if
			// nothing matches, the current selection stays.
			ChargesLibraryType type =
				ChargesLibraryType.get(properties.getValue(OWNERSHIP));

			int nCount = m_cboChargesOwnerShip.getItemCount();
			for(int j=0;j < nCount;j++)
			{
				if((ChargesLibraryType)(m_cboChargesOwnerShip.getItemAt(j)) == type)
				{
					m_cboChargesOwnerShip.setSelectedIndex(j);
					break;
				}
			}
		}
	}
}
