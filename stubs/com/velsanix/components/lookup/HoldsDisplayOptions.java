/* Stand-in for the maker's lookup components: the holds display options of the item holds list. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.hatwrapper.policies.item.DisplayHolds;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.panels.TablePanel;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * A combo of the holds to list (every value but NO_HOLDS); a change is passed on to the listeners.
 */
public class HoldsDisplayOptions
		extends BasicDisplayOptions
{
	private JComboBoxEx m_cboHoldsType;

	private DisplayHolds m_DispHolds;

	protected void initialize() throws Exception
	{
		List values = DisplayHolds.getAvailableValues();
		values.remove(DisplayHolds.NO_HOLDS);
		m_cboHoldsType = new JComboBoxEx();
		m_cboHoldsType.addItems(values, true);
		m_cboHoldsType.addActionListener(this);
		m_DispHolds = (DisplayHolds)m_cboHoldsType.getSelectedItem();
	}

	public void addControls(List controls, int row, int col, int group, boolean horizontal)
	{
		controls.add(new TablePanel.Control(m_cboHoldsType, "$<cat_isd_holds_type>", "$<cat_isd_mnm_holds_type>",
				"$<cat_isd_tt_holds_type>", true, col, row, group, 1));
	}

	public void addToRequest(Display2Item request)
	{
		request.setDisplayHolds((DisplayHolds)m_cboHoldsType.getSelectedItem());
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_cboHoldsType)
		{
			DisplayHolds value = (DisplayHolds)m_cboHoldsType.getSelectedItem();
			if (value != m_DispHolds)
			{
				m_DispHolds = value;
				fireActionEvent(e);
			}
		}
		else
			super.actionPerformed(e);
	}

	public void setEnabled(boolean bEnabled)
	{
		super.setEnabled(bEnabled);
		m_cboHoldsType.setEnabled(bEnabled);
	}
}
