/*
 * Starts a cataloging wizard in its own frame: main queues open on the event thread with the
 * wizard kind and key taken from the arguments. open sets up a TitleProperties for the kind and
 * builds a CatalogingTabbedPanel with every tab and item panel. It wraps the panel in a
 * BasicWizardPanel above a row of buttons, shows the frame, then loads or creates the record,
 * showing any failure in a dialog. A format change saves the title and reopens it as a modify
 * wizard on the same frame. m_unsavedNewTitle records whether a created or duplicated title has
 * been saved, and that decides how Close asks the panel.
 */
package com.velsanix.cat.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.velsanix.cat.wizard.panes.CatalogingTabbedPanel;
import com.velsanix.cat.wizard.panes.ItemTabbedPanel;
import com.velsanix.cat.wizard.panes.LocationHelperDialog;
import com.velsanix.cat.wizard.panes.TitleProperties;
import com.velsanix.hatwrapper.CompositeResultSet;
import com.velsanix.hatwrapper.item.DisplayItemOptions;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.create.AddItem;
import com.velsanix.hatwrapper.item.create.CreateItemPartB;
import com.velsanix.hatwrapper.item.duplicate.DuplicateItemPartB;
import com.velsanix.hatwrapper.item.edit.EditItemPartA;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.uiextensions.utils.BasicWizardPanel;

/**
 * The start: a frame whose content holds the wizard host's <code>BasicWizardPanel</code> with a
 * <code>CatalogingTabbedPanel</code> of every tab, and a row of the host's buttons. Arguments
 * choose the wizard: <code>modify ITEMID</code> (the default), <code>create FORMAT</code>,
 * <code>duplicate ITEMID</code>, <code>review ITEMID</code>, <code>marc ITEMID</code>.
 */
public class CatalogingWizard
{
	/** Every tab of the panel. */
	public static final int ALL_TABS = CatalogingTabbedPanel.CONTROL_TAB | CatalogingTabbedPanel.BIBLIOGRAPHIC_TAB
		| CatalogingTabbedPanel.MARC_HOLDINGS_TAB | CatalogingTabbedPanel.VOLUME_COPY_TAB
		| CatalogingTabbedPanel.COLLECTION_EXCHANGE_TAB | CatalogingTabbedPanel.ORDERS_TAB
		| CatalogingTabbedPanel.SERIALS_CTRL_TAB | CatalogingTabbedPanel.BOUND_WITH_INFO_TAB
		| CatalogingTabbedPanel.SELECTION_LIST_TAB | CatalogingTabbedPanel.ACCOUNTABILITY_TAB;

	/**
	 * Item ID used when no key is given; the create wizard reads its key as the record format
	 * instead, so it never uses this.
	 */
	private static final String DEFAULT_ITEM = "310010000011";

	/**
	 * One frame serves the instance's whole life; reopen swaps its content pane rather than making
	 * a new frame.
	 */
	private final JFrame m_frame = new JFrame("Cataloging");

	private CatalogingTabbedPanel m_panel;

	/** True for a created or duplicated title until its first successful Save. */
	private boolean m_unsavedNewTitle;

	public static void main(final String[] args)
	{
		// With no arguments this opens modify on DEFAULT_ITEM; with one argument the kind is
		// chosen and the key falls back to DEFAULT_ITEM.
		SwingUtilities.invokeLater(() -> new CatalogingWizard().open(args.length > 0 ? args[0] : "modify",
			args.length > 1 ? args[1] : null));
	}

	/**
	 * Builds the panel for the wizard and key given, loads it, and shows it in the frame.
	 */
	public CatalogingTabbedPanel open(String wizard, String key)
	{
		boolean create = wizard.equals("create");
		boolean newTitle = create || wizard.equals("duplicate");
		TitleProperties titleProperties = new TitleProperties();
		// Any kind but create, duplicate or review, including marc and unknown words, gets
		// TITLEMODIFY.
		titleProperties.setWizard(create ? TitleProperties.TITLEADD
			: wizard.equals("duplicate") ? TitleProperties.TITLEDUPLICATE
				: wizard.equals("review") ? TitleProperties.TITLEREVIEW : TitleProperties.TITLEMODIFY);
		titleProperties.setShowTitleHolds(true);
		titleProperties.setAcknowledgeISXNWarnings(true);
		List itemPanels = new ArrayList();
		// Adds each int from ITEM_INFO through BOOKINGS, both ends included.
		for (int panel = ItemTabbedPanel.ITEM_INFO; panel <= ItemTabbedPanel.BOOKINGS; panel++) {
			itemPanels.add(Integer.valueOf(panel));
		}
		// Only the review wizard passes BIBLIOGRAPHIC_TAB as the fourth argument; every other kind
		// passes 0.
		m_panel = new CatalogingTabbedPanel("Wizards.cataloging." + wizard, ALL_TABS, titleProperties,
			wizard.equals("review") ? CatalogingTabbedPanel.BIBLIOGRAPHIC_TAB : 0, itemPanels);
		m_panel.setDisplayItemOptions(new DisplayItemOptions());
		m_panel.setNewTitle(newTitle);
		// Reset here because reopen calls open again on the same instance.
		m_unsavedNewTitle = false;
		m_panel.addActionListener(e -> m_panel.updateModified());

		BasicWizardPanel wizardPanel = new BasicWizardPanel(m_panel);
		wizardPanel.addFormatChangeListener(e -> {
			// The reopen happens only when the save succeeds; otherwise the current panel stays in
			// place.
			if (m_panel.save()) {
				reopen("modify", m_panel.getItemIdentifier().getItemID());
			}
		});
		JPanel content = new JPanel(new BorderLayout());
		content.add(wizardPanel, BorderLayout.CENTER);
		content.add(createButtons(), BorderLayout.SOUTH);
		m_frame.setContentPane(content);
		// The window's close box does nothing; only the Close button disposes the frame, after the
		// panel agrees.
		m_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_frame.setSize(1000, 750);
		m_frame.setVisible(true);

		String itemId = key != null ? key : DEFAULT_ITEM;
		try {
			if (newTitle) {
				// Create and duplicate share the AddItem path: create sets the record format (key
				// or "MARC"), duplicate sets the item to copy.
				AddItem partB = create ? new CreateItemPartB() : new DuplicateItemPartB();
				if (create) {
					((CreateItemPartB)partB).setRecordFormat(key != null ? key : "MARC");
				}
				else {
					partB.setItemIdentifier(new ItemIdentifier(itemId, null));
				}
				partB.setNewCopyNumber("1");
				m_panel.createRecord(partB, true, true, true);
				// Set only after createRecord returns; if it throws, the flag stays false.
				m_unsavedNewTitle = true;
			}
			else if (wizard.equals("marc")) {
				EditItemPartA partA = new EditItemPartA();
				partA.setItemIdentifier(new ItemIdentifier(itemId, null));
				partA.setEntryList("ALL");
				// The marc wizard loads the record from the server reply with entry list ALL.
				m_panel.loadMarcRecord(partA.sendAndReceive(), null);
			}
			else {
				// Other kinds load from a one-field result element holding the item ID under NQ.
				DataList hit = new DataList(null);
				hit.add(new SimpleData("NQ", itemId));
				m_panel.loadRecord(new CompositeResultSet.Element(hit));
			}
		}
		catch (Exception e) {
			// The frame stays open after a failure, with whatever the panel holds.
			JOptionPane.showMessageDialog(m_frame, e.getMessage());
		}
		return m_panel;
	}

	private void reopen(String wizard, String key)
	{
		// The old panel is cleaned up before open builds and installs a new one; revalidate then
		// lays out the new content on the already visible frame.
		m_panel.cleanup();
		open(wizard, key);
		m_frame.revalidate();
	}

	/**
	 * The host's buttons: each calls the panel's public methods and nothing more.
	 */
	private JPanel createButtons()
	{
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton(buttons, "Save", e -> {
			// When the data is not valid, nothing is saved and no message is shown here.
			if (m_panel.isDataValid()) {
				boolean saved = m_panel.save();
				// A successful save clears the flag (true & !true is false); a failed save leaves
				// it as it was.
				m_unsavedNewTitle &= !saved;
				JOptionPane.showMessageDialog(m_frame, saved ? "Saved" : "Not saved");
			}
		});
		// Wrapped in run so a server exception shows as a dialog instead of escaping the listener.
		addButton(buttons, "Add call number", e -> run(() -> m_panel.getVolumeCopyPanel().addNewCallNumber(true, null)));
		addButton(buttons, "Add copy", e -> run(() -> m_panel.getVolumeCopyPanel().addNewItem()));
		addButton(buttons, "Remove", e -> run(() -> {
			if (m_panel.getVolumeCopyPanel().canRemove(true, true)) {
				m_panel.getVolumeCopyPanel().removeSelected();
			}
		}));
		addButton(buttons, "Delete holdings", e -> m_panel.getMarcHoldingsPanel().deleteHoldings(m_panel.getItemIdentifier()));
		addButton(buttons, "Location helper", e -> new LocationHelperDialog(m_frame, null).setVisible(true));
		addButton(buttons, "Close", e -> {
			// a new title not yet saved is removed from the server unless the user saves it
			if (m_unsavedNewTitle ? m_panel.canClose(true) : m_panel.canClose()) {
				// The panel is cleaned up only when canClose returns true.
				m_panel.cleanup();
				m_frame.dispose();
			}
		});
		return buttons;
	}

	private static void addButton(JPanel buttons, String text, ActionListener listener)
	{
		JButton button = new JButton(text);
		button.addActionListener(listener);
		buttons.add(button);
	}

	/** A host action that may fail on the server. */
	private interface ServerAction
	{
		void run() throws Exception;
	}

	/**
	 * Shows the exception message over the frame; the action is not retried.
	 */
	private void run(ServerAction action)
	{
		try {
			action.run();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(m_frame, e.getMessage());
		}
	}
}
