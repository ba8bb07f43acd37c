/*
 * Shows a modal dialog listing the valid locations from the policies, with the combo preselected
 * to the location matching the given name. Pressing OK copies the selected location's name to the
 * clipboard; any button closes the dialog.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.cat.shared.util.ClipboardUtilities;
import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.policies.Location;
import com.velsanix.hatwrapper.policies.Policies;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.JButtonEx;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.utils.ButtonsPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class LocationHelperDialog extends JDialog
{
	/**
	 * The button ID passed to addButton and compared in the listener to recognise OK.
	 */
	private static final int OK = 1;
	
	public LocationHelperDialog(Dialog owner, String locationName)
	{
		super(owner, Translation.translate("$<cattb_tm_modify_title:c>") +
			": " + Translation.translate("$<show_valid_852_locations:c>"),
			true);
		Initialize(locationName);
	}
	
	public LocationHelperDialog(Frame owner, String locationName)
	{
		super(owner, Translation.translate("$<cattb_tm_modify_title:c>") +
			": " + Translation.translate("$<show_valid_852_locations:c>"),
			true);
		Initialize(locationName);
	}

	/**
	 * Build errors are printed, not rethrown, so both constructors always return a dialog.
	 */
	private void Initialize(String locationName)
	{
		try
		{
			jbInit(locationName);
			pack();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void jbInit(String locationName) throws Exception
	{
		final JTextArea infoText;
		setResizable(false);
		// Replaces the longer title passed to the superclass constructor.
		setTitle(Translation.translate("$<show_valid_852_locations:c>"));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		JPanel spacerPanel = new JPanel();
		spacerPanel.setLayout(new BoxLayout(spacerPanel, BoxLayout.X_AXIS));

		// force a minimum dialog width by adding extra space
		spacerPanel.add(Box.createHorizontalStrut(200));

		Policies p = HatWrapper.getPolicies(null);
		final JComboBoxEx validLocationsCombo =
			new JComboBoxEx(p.getLocationList().toArray());
		// If no location matches locationName, the combo keeps its default selection.
		ICodeValuePair pair = p.getLocationList().find(locationName);
		if(pair != null)
			validLocationsCombo.setSelectedItem(pair);

		JLabel lblValidLocations  = new JLabel();
		lblValidLocations.setText(Translation.translate("$<valid_852_locations:c>"));

		// i18n: mnemonic for "Valid Locations" Field on location dialog.
		lblValidLocations.setDisplayedMnemonic(
			Translation.translate("$<cattb_tm_mnm_valid_852_locations>").charAt(0));
		lblValidLocations.setLabelFor(validLocationsCombo);

		final JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout());
		labelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		labelPanel.add(lblValidLocations, BorderLayout.EAST);
		labelPanel.add(validLocationsCombo, BorderLayout.CENTER);

		// The button panel reports clicks through one listener, which tells the buttons apart by
		// their ID.
		final ButtonsPanel buttonsPanel = new ButtonsPanel();
		buttonsPanel.addButton(OK, "$<OK>",
			"$<shortcut_key_ok>", null);

		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BorderLayout());
		infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		infoText = new JTextArea(3, 25);
		infoText.setEditable(false);
		infoText.setFocusable(false);
		infoText.setOpaque(false);
		infoText.setWrapStyleWord(true);
		infoText.setLineWrap(true);
		infoText.setText(
			Translation.translate(
				"$<cattb_tm_852_location_helper_info>"));
		infoPanel.add(infoText, BorderLayout.CENTER);

		mainPanel.add(infoPanel);
		mainPanel.add(Box.createVerticalStrut(10));
		mainPanel.add(labelPanel);
		mainPanel.add(spacerPanel);
		mainPanel.add(Box.createVerticalStrut(20));
		mainPanel.add(buttonsPanel);
		mainPanel.add(Box.createVerticalStrut(10));
		getContentPane().add(mainPanel);

		buttonsPanel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only JButtonEx sources are handled, so other events neither copy nor close.
					Object source = e.getSource();

					// can only come from button panel
					if(source != null && source instanceof JButtonEx)
					{
						if(((JButtonEx)source).getID() == OK)
						{
							Object currentSelectedLocation =
								validLocationsCombo.getSelectedItem();
							// The copy happens only when the selection is a Location; otherwise OK
							// just closes.
							if(currentSelectedLocation instanceof Location)
							{
								ClipboardUtilities.copy(
									((Location)currentSelectedLocation).getName());
							}
						}
						
						// Any button closes the dialog
						dispose();
					}
				}
			}
		);
	}
}
