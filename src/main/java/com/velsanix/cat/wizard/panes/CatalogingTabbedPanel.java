package com.velsanix.cat.wizard.panes;

import com.velsanix.cat.shared.util.ArrayUtilities;
import com.velsanix.components.lookup.AccountabilityPanel;
import com.velsanix.components.lookup.BasicDisplayOptions;
import com.velsanix.components.lookup.CatalogingTreeCallNumberElement;
import com.velsanix.components.lookup.DisplayItemBoundWithPanel;
import com.velsanix.components.lookup.ListDataViewer;
import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.IRecordSetElement;
import com.velsanix.hatwrapper.Transaction;
import com.velsanix.hatwrapper.adapters.BasicTitleInfoAdapter;
import com.velsanix.hatwrapper.adapters.CollectionExchangeTitleInfoAdapter;
import com.velsanix.hatwrapper.adapters.DataSpaceAdapter;
import com.velsanix.hatwrapper.adapters.ItemRecordAdapter;
import com.velsanix.hatwrapper.adapters.RecordAdapter;
import com.velsanix.hatwrapper.item.DisplayItemOptions;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.create.CreateItemPartB;
import com.velsanix.hatwrapper.item.display.Display1Item;
import com.velsanix.hatwrapper.item.display.Display1ItemReviewRecord;
import com.velsanix.hatwrapper.item.display.Display1Selection;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.hatwrapper.item.display.DisplayItemBoundWithLinksGroup;
import com.velsanix.hatwrapper.item.duplicate.DuplicateItemPartB;
import com.velsanix.hatwrapper.item.edit.EditItemPartA;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.hatwrapper.item.edit.EditItemPartD;
import com.velsanix.hatwrapper.item.remove.RemoveItemPartB;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.platform.api.CurrentAPI;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.Subroutine;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.wizard.StateObject;
import com.velsanix.platform.wizard.WFUIManager;
import com.velsanix.uiextensions.controls.JTabbedPaneEx;
import com.velsanix.uiextensions.utils.JPanelEx;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This pane contains a tabbed panel used on catalogcopy and catalogcreate wizards.
 * Each tab contains a new pane object whose data comes from various
 * transactions and which is responsible to update the same at the server.
 */
public class CatalogingTabbedPanel extends JPanelEx
{
	// the tabbed panel to keep
	private JTabbedPaneEx m_tabbedPane = new JTabbedPaneEx(JTabbedPaneEx.USE_INPUT_VERIFIER_TEST) {

		// Listeners are notified first to last, in the order they were added; the usual Swing
		// pattern walks the list from the end. The internal listener from addCatPanelListeners is
		// registered in the constructor, before any caller can add one, so a lazily built tab has
		// its pane before outside listeners look at the selected component.
		protected void fireStateChanged() {
			Object listeners[] = listenerList.getListenerList();
			// The listener array holds pairs of listener class and listener, so the loop steps by
			// two and the listener itself sits at i + 1.
			for( int i = 0; i < listeners.length; i += 2 ) {
				if( listeners[i] == ChangeListener.class ) {
					//lazily create the event:
					if( changeEvent == null ) changeEvent = new ChangeEvent(this);
					( (ChangeListener)listeners[i + 1] ).stateChanged(changeEvent);
				}
			}
		}
	};

	// the control panel which stores title info
	private ControlPanel m_controlPanel;

	/**
	 * This wrapper, not m_controlPanel, is the component placed in the control tab. getTabKey and
	 * the tabs iterator compare against it and map it back to the control panel.
	 */
	private JScrollPane m_scrollableControlPanel;

	// the editor panel
	private RecordEditorPanel m_recordEditorPanel;

	// the marc holdings panel
	private HoldingsPanel m_marcHoldingsPanel;

	// the volume and copies panel
	private VolumeCallPanel m_volumeCopiesPanel;

	// the collection exchange panel
	private CollectionExchangePanel m_collectionExchangePanel;

	// the selection list panel
	private ListDataViewer m_selectionListPanel;

	// the orders panel
	private ListDataViewer m_pnlOrders;

	// the serials panel
	private ListDataViewer m_pnlSerialsCtrl;

	// the bound with panel
	private JPanel m_pnlBoundWithInfo;

	// the scroll pane placed in the bound with tab
	private JScrollPane m_scrollableBoundWithInfo;

	// the accountability panel
	private JScrollPane m_accountabilityPanel;

	// the identification number
	private ItemIdentifier m_ItemIdentifier;

	// the flag to set when a record is being reviewed
	private boolean m_reviewRecord = false;

	// the flag which specifies what tabs are to be shown
	private int m_includedTabs = CONTROL_TAB | BIBLIOGRAPHIC_TAB | MARC_HOLDINGS_TAB | VOLUME_COPY_TAB;

	// what tab gets init/showed initially
	private int m_initialTabSelection = BIBLIOGRAPHIC_TAB;

	// the different panels which can be made enable and disable
	private int m_readOnlyPanels;

	// the title info for the control panel
	private BasicTitleInfoAdapter m_titleInfo;

	// the record info for the record editor panel
	private ItemRecordAdapter m_recordInfo;

	// the collection exchange title info for the collection exchange panel
	private CollectionExchangeTitleInfoAdapter m_ceInfo;

	// dataspace returned from the EditItem Part A transaction
	private DataSpace m_dataSpace;

	// flag to auto genenerate call numbers
	private boolean m_autoGenerateCallNumbers;

	// flag to auto genenerate item IDs
	private boolean m_autoGenerateItemID;

	// list of addItem wizard panes to be added to the dialog
	private java.util.List m_itemPanels;

	// the configuration of the record editor
	private Map m_editorConfiguration;

	// the flags which specifies whehter the tab is initialized i.e.
	// populated with data
	// if not the corresponding pane need not be init and lazy init done.
	private boolean m_controlPannelInitialized;

	private boolean m_editorPannelInitialized;

	private boolean m_holdingsPannelInitialized;

	private boolean m_callNumPannelInitialized;

	private boolean m_cePannelInitialized;

	private boolean m_serialsCtrlPannelInitialized;

	private boolean m_ordersPannelInitialized;

	private boolean m_selectionsPanelInitialized;

	private boolean m_boundWithInfoPanelInitialized;

	// loaded record
	private IRecordSetElement m_loadedRecord;

	// the initial selected ItemIdentifier
	private ItemIdentifier m_selectedItemId;

	// flag to keep track is some record was loaded on the bibliographic tabbed pane
	// used to decide what pane data and pane create should be used
	private boolean m_loadingRecord;

	private boolean m_loadingMarcRecord = false;

	// the request for display 2 of item
	private Display2Item m_display2Item;

	// dataspace of the reply from display2Item transaction
	private DataSpace m_dsDisplay2Item;

	// the title of the record
	private TitleField m_txtTitle = new TitleField("");

	// the name of the wizard
	private String m_wizardName;

	// change and component listeners
	private ChangeListener m_tabbedPaneChangeLis;

	private ComponentListener m_volumeCopiesPanelComponentLis;

	//flag for new record - except new title, the flag is false
	private boolean m_bNewTitle = false;

	//Display options
	private DisplayItemOptions m_displayItemOptions = null;

	//Panel behaviours properties
	private TitleProperties m_titleProperties;

	// tabs description
	public final static int CONTROL_TAB = 0x01;

	/**
	 * Each key is a single bit, so masks combine with OR; for example CONTROL_TAB |
	 * VOLUME_COPY_TAB is 0x09. The read-only mask uses the same bits: 1 control, 2
	 * bibliographic, 4 MARC holdings, 8 volume/copy.
	 */
	public final static int BIBLIOGRAPHIC_TAB = 0x02;

	public final static int MARC_HOLDINGS_TAB = 0x04;

	public final static int VOLUME_COPY_TAB = 0x08;

	public final static int COLLECTION_EXCHANGE_TAB = 0x10;

	public final static int ORDERS_TAB = 0x40;

	public final static int SERIALS_CTRL_TAB = 0x80;

	public final static int BOUND_WITH_INFO_TAB = 0x100;

	public final static int SELECTION_LIST_TAB = 0x200;

	public final static int ACCOUNTABILITY_TAB = 0x0400;

	// the tab name for bound with information
	private static final String BOUND_WITH_TAB_TITLE = "$<bound_with_cs>";

	/**
	 * The constructor which creates the panel with no read only panels.
	 * 
	 * @param titleProperties Title properties
	 */
	public CatalogingTabbedPanel(String wizardName, int includedTabs, TitleProperties titleProperties) {
		// A zero read-only mask leaves every pane editable.
		this(wizardName, includedTabs, titleProperties, 0);
	}

	/**
	 * The constructor which allows for some of the panels for cataloging to be made read only.
	 * 
	 * @param disablePanelsMask Can be any of CONTROL_PANEL, BIBLIOGRAPHIC_PANEL, MARC_HOLDINGS_PANEL, VOLUME_COPY_PANEL
	 */
	public CatalogingTabbedPanel(String wizardName, int includedTabs, TitleProperties titleProperties,
		int disablePanelsMask) {
		this(wizardName, includedTabs, titleProperties, disablePanelsMask, null);
	}

	public CatalogingTabbedPanel(String wizardName, int includedTabs, TitleProperties titleProperties,
		int disablePanelsMask, List itemPanels) {
		// Without an explicit choice the bibliographic tab is built and selected first.
		this(wizardName, includedTabs, titleProperties, disablePanelsMask, itemPanels, BIBLIOGRAPHIC_TAB);
	}

	public CatalogingTabbedPanel(String wizardName, int includedTabs, TitleProperties titleProperties,
		int disablePanelsMask, List itemPanels, int initialTabSelection) {
		this.m_wizardName = wizardName;
		this.m_includedTabs = includedTabs;
		this.m_itemPanels = itemPanels;
		m_readOnlyPanels = disablePanelsMask;
		this.m_titleProperties = titleProperties;
		// Read before configureTabPanes, because createEditorPanel and createControlPanel pass
		// this flag on to the panes they build.
		m_reviewRecord = m_titleProperties.isWizard(TitleProperties.TITLEREVIEW);

		// -1 means no preference and falls back to the bibliographic tab.
		if (initialTabSelection == -1) {
			initialTabSelection = BIBLIOGRAPHIC_TAB;
		}
		m_initialTabSelection = initialTabSelection;
		this.setLayout(new GridBagLayout());

		//set fields mode
		int fixedFieldsMode = RecordEditorPanel.SHOW_FIXED_FIELDS_UPPER;
		// Fixed-field mode: 1 outside MARC view, 2 in MARC view with fixed fields shown, 0 in MARC
		// view without them.
		if (titleProperties.getMarcView()) {
			if (titleProperties.getShowFixedFields()) {
				fixedFieldsMode = RecordEditorPanel.SHOW_FIXED_FIELDS_LOWER;
			}
			else {
				fixedFieldsMode = RecordEditorPanel.SHOW_FIXED_FIELDS_NONE;
			}
		}

		// Bit 2 is the bibliographic tab. An editable editor gets the shortcut setting; a
		// read-only one gets ReadOnly instead and no DisableShortcuts entry.
		if ((m_readOnlyPanels & BIBLIOGRAPHIC_TAB) == 0) {
			m_editorConfiguration = ArrayUtilities.asMap(new Object[][] {
					{ "ShowLabels", Boolean.valueOf(titleProperties.getLabels()) },
					{ "ShowFixedFields", new Integer(fixedFieldsMode) },
					{ "DisableShortcuts", Boolean.valueOf(titleProperties.getShortcutsDisabled()) } });
		}
		else {
			m_editorConfiguration = ArrayUtilities.asMap(new Object[][] {
					{ "ShowLabels", Boolean.valueOf(titleProperties.getLabels()) },
					{ "ShowFixedFields", new Integer(fixedFieldsMode) }, { "ReadOnly", Boolean.TRUE } });
		}

		//set orientation
		if (StationPreference.getLeftToRight()) {
			m_tabbedPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			m_tabbedPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		//create/add tabs
		configureTabPanes(m_includedTabs, m_editorConfiguration, titleProperties.getShowShelvingKey(),
			disablePanelsMask, itemPanels);

		// add the title text area to the header
		// the title is in a text area component because of wrapping issues
		add(m_txtTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH, new Insets(5, 20, 10, 0), 0, 0));
		// The title row has no weight, so the tabbed pane in row 1 takes all extra width and
		// height.
		add(m_tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Listeners added here run after the internal lazy-init listener (see fireStateChanged), so
	 * the newly selected tab already holds its pane when they are called.
	 */
	public void addChangeListener(ChangeListener changeListener) {
		m_tabbedPane.addChangeListener(changeListener);
	}

	public void removeChangeListener(ChangeListener changeListener) {
		m_tabbedPane.removeChangeListener(changeListener);
	}

	/**
	 * Method to add the configured tabs. Only the pane of the initially selected tab is created,
	 * the other tabs get their pane when they are selected.
	 * 
	 * @param tabMask The tabs to add, e.g. BIBLIOGRAPHIC_TAB.
	 */
	private void configureTabPanes(int tabMask, Map editorConfiguration, boolean showShelvingKey, int disablePanelsMask,
		List itemPanels) {

		// methdod to keep name of the tabs in single place
		String tabName;

		// Tabs appear in the order of these blocks, not by bit value: control, bibliographic,
		// collection exchange, MARC holdings, volume/copy, accountability, bound with, orders,
		// serials, selections. Collection exchange, accountability and selections also need their
		// config switch set to one; without it their bit is ignored.
		if ((tabMask & CatalogingTabbedPanel.CONTROL_TAB) != 0) {
			tabName = Translation.translate("$<cattb_tm_control_tab_name>");

			if (m_initialTabSelection == CatalogingTabbedPanel.CONTROL_TAB) {
				createControlPanel();
				m_tabbedPane.addTab(tabName, m_scrollableControlPanel); // add pane
			}
			else {
				// A null component marks a tab whose pane is not built yet. The change listener
				// fills it on first selection, matching the tab by its translated title.
				m_tabbedPane.addTab(tabName, null); // add tab with null component
			}
		}

		if ((tabMask & CatalogingTabbedPanel.BIBLIOGRAPHIC_TAB) != 0) {
			tabName = Translation.translate("$<cattb_tm_bib_tab_name>");

			if (m_initialTabSelection == CatalogingTabbedPanel.BIBLIOGRAPHIC_TAB) {
				createEditorPanel();
				m_tabbedPane.addTab(tabName, m_recordEditorPanel); // add pane
			}
			else {
				m_tabbedPane.addTab(tabName, null); // add tab with null component
			}
		}

		if ((tabMask & CatalogingTabbedPanel.COLLECTION_EXCHANGE_TAB) != 0) {
			if (ConfigLib.isConfiguredToOne("_CFG_COLLECTION_EXCHANGE_BIB")) {
				tabName = Translation.translate("$<cattb_tm_collection_exchange_tab_name>");

				if (m_initialTabSelection == CatalogingTabbedPanel.COLLECTION_EXCHANGE_TAB) {
					createCEPanel();
					m_tabbedPane.addTab(tabName, m_collectionExchangePanel); // add pane
				}
				else {
					m_tabbedPane.addTab(tabName, null); // add tab with null component
				}
			}
		}

		if ((tabMask & CatalogingTabbedPanel.MARC_HOLDINGS_TAB) != 0) {
			tabName = Translation.translate("$<cattb_tm_marc_hold_tab_name>");

			if (m_initialTabSelection == CatalogingTabbedPanel.MARC_HOLDINGS_TAB) {
				createHoldingsPanel();
				m_tabbedPane.addTab(tabName, m_marcHoldingsPanel); // add pane
			}
			else {
				m_tabbedPane.addTab(tabName, null); // add tab with null component
			}
		}

		if ((tabMask & CatalogingTabbedPanel.VOLUME_COPY_TAB) != 0) {
			tabName = Translation.translate("$<cattb_tm_vol_copy_tab_name>");

			if (m_initialTabSelection == CatalogingTabbedPanel.VOLUME_COPY_TAB) {
				createCallNumPanel();
				m_tabbedPane.addTab(tabName, m_volumeCopiesPanel); // add pane
			}
			else {
				m_tabbedPane.addTab(tabName, null); // add tab with null component
			}
		}
		// if the accountability flag is true then add the tab but never add the tab with the pane.
		if ((tabMask & CatalogingTabbedPanel.ACCOUNTABILITY_TAB) != 0) {
			if (ConfigLib.isConfiguredToOne("_CFG_ACCOUNTABILITY")) {
				// This is always a placeholder; initPanels replaces it once record data exists.
				// Selecting it before then shows nothing, because the change listener has no
				// branch for this title.
				m_tabbedPane.addTab(Translation.translate("$<accountability:u>"), null);
			}
		}

		if ((tabMask & CatalogingTabbedPanel.BOUND_WITH_INFO_TAB) != 0) {
			tabName = Translation.translate(BOUND_WITH_TAB_TITLE);

			if (m_initialTabSelection == CatalogingTabbedPanel.BOUND_WITH_INFO_TAB) {
				createBoundWithInfoPanel();
				m_tabbedPane.addTab(tabName, m_scrollableBoundWithInfo);
			}
			else {
				m_tabbedPane.addTab(tabName, null);
			}
		}

		if ((tabMask & CatalogingTabbedPanel.ORDERS_TAB) != 0) {
			tabName = Translation.translate("$<orders:c>");

			if (m_initialTabSelection == CatalogingTabbedPanel.ORDERS_TAB) {
				createOrdersPanel();
				m_tabbedPane.addTab(tabName, m_pnlOrders);
			}
			else {
				m_tabbedPane.addTab(tabName, null);
			}
		}

		if ((tabMask & CatalogingTabbedPanel.SERIALS_CTRL_TAB) != 0) {
			tabName = Translation.translate("$<cat_isd_serials_ctrl>");

			if (m_initialTabSelection == CatalogingTabbedPanel.SERIALS_CTRL_TAB) {
				createSerialsCtrlPanel();
				m_tabbedPane.addTab(tabName, m_pnlSerialsCtrl);
			}
			else {
				m_tabbedPane.addTab(tabName, null);
			}
		}

		if ((tabMask & CatalogingTabbedPanel.SELECTION_LIST_TAB) != 0) {
			if (ConfigLib.isConfiguredToOne("_CFG_ACQUISITION_SELECTIONLIST")) {
				tabName = Translation.translate("$<selections>");

				if (m_initialTabSelection == CatalogingTabbedPanel.SELECTION_LIST_TAB) {
					initSelectionsPanel();
					m_tabbedPane.addTab(tabName, m_selectionListPanel);
				}
				else {
					m_tabbedPane.addTab(tabName, null);
				}
			}
		}

		// set selected tab
		selectTab(m_initialTabSelection);

		// add cat panel listeners
		addCatPanelListeners();
	}

	/**
	 * Registered only after the initial tab has been selected, so this listener never builds the
	 * initial pane; configureTabPanes does that directly.
	 */
	private void addCatPanelListeners() {
		// create and add change listener
		m_tabbedPane.addChangeListener(m_tabbedPaneChangeLis = new ChangeListener() {

			// Runs on every selection change. A null component means a lazy tab, and its title
			// decides which pane to init and install. Titles are compared ignoring case, so no two
			// tabs may translate to the same text.
			public void stateChanged(ChangeEvent e) {
				Component comp = m_tabbedPane.getSelectedComponent();

				if (comp == null) {
					int index = m_tabbedPane.getSelectedIndex();
					String name = m_tabbedPane.getTitleAt(index);
					if (name.equalsIgnoreCase(Translation.translate("$<cattb_tm_control_tab_name>"))) {
						initControlPanel();
						m_tabbedPane.setComponentAt(index, m_scrollableControlPanel);
					}
					else if (name.equalsIgnoreCase(Translation.translate("$<cattb_tm_bib_tab_name>"))) {
						initEditorPanel();
						m_tabbedPane.setComponentAt(index, m_recordEditorPanel);
					}
					else if (name.equalsIgnoreCase(Translation.translate("$<cattb_tm_collection_exchange_tab_name>"))) {
						initCEPanel();
						m_tabbedPane.setComponentAt(index, m_collectionExchangePanel);
					}
					else if (name.equalsIgnoreCase(Translation.translate("$<cattb_tm_marc_hold_tab_name>"))) {
						initHoldingsPanel();
						// Init the library list to the selected item library.
						setDefaultMarcHoldingsLibrary();

						m_tabbedPane.setComponentAt(index, m_marcHoldingsPanel);
					}
					else if (name.equalsIgnoreCase(Translation.translate("$<cattb_tm_vol_copy_tab_name>"))) {
						initCallNumPanel();
						m_tabbedPane.setComponentAt(index, m_volumeCopiesPanel);
						m_volumeCopiesPanel.requestInitialFocus();
					}
					else if (name.equalsIgnoreCase(Translation.translate("$<orders:c>"))) {
						// For orders, init only creates the viewer. The data is loaded here once,
						// guarded by m_ordersPannelInitialized. The Display2Item reply is shared
						// with serials and selections, and whichever of those tabs opens first
						// sends the request.
						initOrdersPanel();
						m_tabbedPane.setComponentAt(index, m_pnlOrders);
						// Until a record is loaded m_display2Item is null, and the orders list
						// stays empty.
						if ((m_display2Item != null) && (!m_ordersPannelInitialized)) {
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							m_ordersPannelInitialized = true;
							if (m_dsDisplay2Item == null) {
								configureAndSendDisplay2Item();
							}
							m_pnlOrders.update(m_dsDisplay2Item);
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					}
					else if (name.equalsIgnoreCase(Translation.translate("$<cat_isd_serials_ctrl>"))) {
						initSerialsCtrlPanel();
						m_tabbedPane.setComponentAt(index, m_pnlSerialsCtrl);
					}
					else if (name.equalsIgnoreCase(Translation.translate(BOUND_WITH_TAB_TITLE))) {
						initBoundWithInfoPanel();
						m_tabbedPane.setComponentAt(index, m_scrollableBoundWithInfo);
					}
					else if (name.equalsIgnoreCase(Translation.translate("$<selections>"))) {
						initSelectionsPanel();
						m_tabbedPane.setComponentAt(index, m_selectionListPanel);
					}
				}
				else if (comp == m_volumeCopiesPanel) {
					m_volumeCopiesPanel.requestInitialFocus();
				}
				else if (comp == m_marcHoldingsPanel) {
					// Each time the already-built holdings tab is shown in a multi-library setup,
					// its library follows the call number selected on the volume/copy tab,
					// provided that tab has been filled.
					if (ConfigLib.isConfiguredToOne("_CFG_MULTI") && m_volumeCopiesPanel != null
						&& m_callNumPannelInitialized) {
						CatalogingTreeCallNumberElement currentCall = m_volumeCopiesPanel.getSelectedCallNumber();
						if (currentCall != null) {
							m_marcHoldingsPanel.setHoldingsLibrary(currentCall.getLibrary());
						}
					}
				}
			}
		});
	}

	/**
	 * Method that set the library from the selected item library in the volume and copies panel.
	 */
	private void setDefaultMarcHoldingsLibrary() {

		// Applies only in a multi-library setup and to an editable holdings pane (bit 4 of the
		// read-only mask).
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
			// only when the marc holdings panel is not read only
			if ((m_readOnlyPanels & MARC_HOLDINGS_TAB) == 0) {
				// This may load the volume/copy pane from the server just to read its selected
				// call number. It happens only when a specific item was asked for at load time.
				if (!m_callNumPannelInitialized && m_selectedItemId != null) {
					initCallNumPanel();
				}
				// One can get the selected item in the call nom panel if m_callNumPannelInitialized is true.
				if (m_volumeCopiesPanel != null && m_callNumPannelInitialized) {
					CatalogingTreeCallNumberElement currentCall = m_volumeCopiesPanel.getSelectedCallNumber();
					if (currentCall != null) {
						m_marcHoldingsPanel.setHoldingsLibrary(currentCall.getLibrary());
					}
				}
			}
		}
	}

	/**
	 * Method to select a particular tab pane.
	 * 
	 * @param tabKey The key identifying the tab.	 
	 */
	public void selectTab(int tabKey) {
		if (m_tabbedPane != null) {
			// getIndexPane falls back to 0, so a key with no matching tab selects the first tab.
			int nPaneIndex = getIndexPane(tabKey);
			m_tabbedPane.setSelectedIndex(nPaneIndex);
		}
	}

	/**
	 * Method to get the index for a particular tab pane.
	 * 
	 * @param tabKey The key identifying the tab to get the index for.
	 * @return int Index of a pane for a spefied key.
	 */
	public int getIndexPane(int tabKey) {
		// 0 is returned when no tab matches. If several tabs match, the last one wins.
		int nIndex = 0;
		// get tabcount
		int nCnt = m_tabbedPane.getTabCount();
		int nKey = 0;
		// get index where the component key is tabKey
		for (int i = 0; i < nCnt; i++) {
			nKey = getTabKey(i);
			if (nKey == tabKey) {
				nIndex = i;
			}
		}
		return nIndex;
	}

	/**
	 * Method to get the key identifying the selected tab.
	 * 
	 * @return The key identifying the selected tab.	 
	 */
	public int getActiveTabKey() {
		return getTabKey(m_tabbedPane.getSelectedIndex());
	}

	/**
	 * Method to get the key identifying a tab pane.
	 * 
	 * @param nIndex The index of the tab to get the key for.
	 * @return the key for a spefied tab.
	 */
	public int getTabKey(int nIndex) {
		// Only the panes compared below map to a key. A tab whose pane is still null gives -1, and
		// so do the orders, serials and accountability panes.
		int nKey = -1;
		Component comp = m_tabbedPane.getComponentAt(nIndex);

		if (comp != null) {
			if (comp == m_scrollableControlPanel) {
				nKey = CatalogingTabbedPanel.CONTROL_TAB;
			}
			else if (comp == m_recordEditorPanel) {
				nKey = CatalogingTabbedPanel.BIBLIOGRAPHIC_TAB;
			}
			else if (comp == m_collectionExchangePanel) {
				nKey = CatalogingTabbedPanel.COLLECTION_EXCHANGE_TAB;
			}
			else if (comp == m_marcHoldingsPanel) {
				nKey = CatalogingTabbedPanel.MARC_HOLDINGS_TAB;
			}
			else if (comp == m_volumeCopiesPanel) {
				nKey = CatalogingTabbedPanel.VOLUME_COPY_TAB;
			}
			else if (comp == m_scrollableBoundWithInfo) {
				nKey = CatalogingTabbedPanel.BOUND_WITH_INFO_TAB;
			}
			else if (comp == m_selectionListPanel) {
				nKey = CatalogingTabbedPanel.SELECTION_LIST_TAB;
			}
		}
		return nKey;
	}

	/**
	 * Method to get the items that are selected on the volume panel
	 * 
	 * @return List containing the ItemRecords selected
	 */
	public List getSelectedItems() {
		// null until the volume/copy pane has been created.
		return m_volumeCopiesPanel != null ? m_volumeCopiesPanel.getSelectedItems() : null;
	}

	/**
	 * Method to get the control panel.
	 * 
	 * @return Control panel.
	 */
	public ControlPanel getControlPanel() {
		// Creates and fills the control panel on first use when the control tab is included.
		// Otherwise it returns whatever was set, possibly null.
		initControlPanel(); // init the control panel if not allready done
		return m_controlPanel;
	}

	/**
	 * Method to set the control panel.
	 * 
	 * @param controlPanel Control panel.
	 */
	public void setControlPanel(ControlPanel controlPanel) {
		m_controlPanel = controlPanel;
	}

	/**
	 * Method to get the orders panel.
	 * 
	 * @return Orders panel.
	 */
	public ListDataViewer getOrdersPanel() {
		// Only creates the viewer; its list is filled when the orders tab is first selected.
		if (m_pnlOrders == null) {
			initOrdersPanel(); // init orders panel if not already done
		}
		return m_pnlOrders;
	}

	/**
	 * Method to get the selections panel.
	 * 
	 * @return Selections panel.
	 */
	public ListDataViewer getSelectionsPanel() {
		// Creates the viewer and, once m_display2Item exists, fills it from the shared
		// Display2Item reply.
		if (m_selectionListPanel == null) {
			initSelectionsPanel(); // init selections panel if not already done
		}
		return m_selectionListPanel;
	}

	/**
	 * Method to get the record editor panel.
	 * 
	 * @return Record editor panel.
	 */
	public RecordEditorPanel getRecordEditorPanel() {
		initEditorPanel(); // init the record editor panel if not already done
		return m_recordEditorPanel;
	}

	/**
	 * Method to set the record editor panel.
	 * 
	 * @param recordEditorPanel Record editor panel.
	 */
	public void setRecordEditorPanel(RecordEditorPanel recordEditorPanel) {
		m_recordEditorPanel = recordEditorPanel;
	}

	/**
	 * Method to get the MARC holding panel.
	 * 
	 * @return MARC holding panel.
	 */
	public HoldingsPanel getMarcHoldingsPanel() {
		initHoldingsPanel(); // init the marc holding panel if not already done
		return m_marcHoldingsPanel;
	}

	/**
	 * Method to set the MARC holding panel.
	 * 
	 * @param marcHoldingsPanel MARC holding panel.
	 */
	public void setMarcHoldingsPanel(HoldingsPanel marcHoldingsPanel) {
		m_marcHoldingsPanel = marcHoldingsPanel;
	}

	/**
	 * Method to get the call/volume/copy panel.
	 * 
	 * @return The call/volume/copy panel.	 
	 */
	public VolumeCallPanel getVolumeCopyPanel() {
		initCallNumPanel();
		return m_volumeCopiesPanel;
	}

	/**
	 * Method to set the call/volume/copy panel.
	 * 
	 * @param volumeCopiesPanel The call/volume/copy panel.
	 */
	public void setVolumeCopyPanel(VolumeCallPanel volumeCopiesPanel) {
		m_volumeCopiesPanel = volumeCopiesPanel;
	}

	public void setDisplayItemOptions(DisplayItemOptions displayItemOptions) {
		m_displayItemOptions = displayItemOptions;
	}

	/**
	 * Method to check if any dynamic indecies needs to be updated.
	 * 
	 * @param skipControlPanel Flag indicating if the control panel should not be checked.	 
	 * @return true if dynamic index need update.
	 */
	public boolean needUpdateDynamicIndex(boolean skipControlPanel) {
		// The volume/copy pane is checked first. The control panel is asked only if that pane
		// reports nothing and skipControlPanel is false.
		boolean needUpdate = false;
		if (m_volumeCopiesPanel != null) {
			needUpdate = m_volumeCopiesPanel.needUpdateDynamicIndex();
		}
		if (!needUpdate && !skipControlPanel && m_controlPanel != null) {
			needUpdate = m_controlPanel.needUpdateDynamicIndex();
		}
		return needUpdate;
	}

	/**
	 * Method to check if the data is valid in the embedded panes.
	 * 
	 * @return true if the data is valid.
	 */
	public boolean isDataValid() {
		boolean isDataValid = true;

		WizardPane pane;

		// Stops at the first invalid pane and switches to its tab. Tabs not yet built come back as
		// null and are skipped, so they count as valid.
		for (Iterator it = iterator(); it.hasNext()
			&& isDataValid;) {

			Object objPane = it.next();

			if (objPane != null && objPane instanceof WizardPane) {
				pane = (WizardPane)objPane;

				if (!pane.isDataValid()) {
					isDataValid = false;

					if (pane instanceof Component) {
						int nIndex = m_tabbedPane.indexOfComponent((Component)pane);
						if (nIndex != -1) {
							m_tabbedPane.setSelectedIndex(nIndex);
						}
					}
				}
			}
		}
		return isDataValid;
	}

	/**
	 * Method to check if the record has been modified and prompt the user to verify this.
	 * 
	 * @param promptWithoutSave Flag indicating to prompt the user without saving.	 
	 * @return true if the record is ready to be closed.
	 */
	public boolean canClose(boolean promptWithoutSave) {
		boolean okClose = true;

		// Without promptWithoutSave this is the plain canClose(), which on "no" removes only a new
		// item or call number that is being edited.
		if (!promptWithoutSave) {
			okClose = canClose(); // if false will not allow closing w/o prompting
		}
		else {
			// will allow closing w/o prompting
			try {
				// In this mode the item and its title are removed from the server both when the
				// user answers no and when nothing was modified.
				if (isModified()) {
					String strAnswer = BuiltinDialog.displayYesNoMessage(this, "$<Message>",
						"$<cat_vcn_msg_data_changed>", true);
					if (strAnswer.equals("$<yes:u>")) {
						// if the newly created record has not required field supplied
						// then the user can't choose to save.

						okClose = !m_bNewTitle || !requiredFieldNotSupplied();

						// save(true) counts warnings as failure, so a save that produced warnings
						// keeps the wizard open. EditItemPartD follows only a save that succeeded.
						if (okClose) {
							okClose = isDataValid() && save(true); // save information
															// treat warnings as failure when saving
							if (okClose && needUpdateDynamicIndex(false)) {
								sendEditItemPartD();
							}
						}
					}
					else if (strAnswer.equals("$<no:u>")) {
						// user said no, so remove the item.
						removeItem(m_ItemIdentifier);
					}
					else {
						// cancel
						okClose = false;
					}
				}
				else {
					removeItem(m_ItemIdentifier);
				}

			}
			catch (HatWrapperException e) {
				e.printStackTrace();
				// Any transaction failure blocks closing.
				okClose = false;
			}
		}
		return okClose;
	}

	/**
	 * Method to check if the record has been modified and prompt the user to verify this.
	 * 
	 * @return true if the record is ready to be closed.
	 */
	public boolean canClose() {
		boolean okClose = true;
		try {
			if (isModified()) {
				String strAnswer = BuiltinDialog.displayYesNoMessage(this, "$<Message>",
					"$<cat_vcn_msg_data_changed>", true);
				if (strAnswer.equals("$<yes:u>")) {
					// if the newly created record has not required field supplied
					// then the user can't choose to save. he has to go back and
					// close the wizard by canceling.
					okClose = !m_bNewTitle || !requiredFieldNotSupplied();
					if (okClose) {
						okClose = isDataValid() && save(true); // save information treat warnings as failure when saving
					}
				}
				else if (strAnswer.equals("$<no:u>")) // no
				{
					// as user does not want to save item that is being created was already
					// saved as is, we must remove it.
					if (m_volumeCopiesPanel != null
						&& (m_volumeCopiesPanel.isEditingNewItem() || m_volumeCopiesPanel.isEditingNewCallNumber()))
					{
						// Only an item or call number still being created is removed again, since
						// it already exists on the server. Existing items keep their earlier
						// state.
						m_volumeCopiesPanel.removeSelected();
					}
				}
				else {
					// cancel
					okClose = false;
				}
			}
			else // record not modified
			{
				// if the newly created record has not required field supplied
				// then the user can't choose to save. he has to go back and
				// close the wizard by canceling.
				if (m_bNewTitle && requiredFieldNotSupplied()) {
					okClose = false;
				}
			}
		}
		catch (HatWrapperException e) {
			e.printStackTrace();
			okClose = false;
		}

		// send the EditItemPartD transaction to add the needed fields for catcodes.
		if (okClose && needUpdateDynamicIndex(false)) {
			sendEditItemPartD();
		}

		return okClose;
	}

	/**
	 * Remove the item and its title
	 */
	private void removeItem(ItemIdentifier itemIdentifier) throws HatWrapperException {

		// removeTitle is true, so the title goes with the item.
		RemoveItemPartB removeItemPart = new RemoveItemPartB();
		removeItemPart.setItemIdentifier(itemIdentifier);
		removeItemPart.setRemoveTitle(true);

		DataSpace dataspace = null;
		try {
			dataspace = removeItemPart.sendAndReceive();
			if (dataspace != null) {
				// message numbers which are not shown to the user
				String messageCodes[] = { "211", "171", "172", "173", "174" };

				boolean bContinue = false;
				// A reply whose MN is one of these codes is not shown. Any other reply, including
				// one with no MN, is shown to the user. Either way the method returns normally,
				// and transaction failures are passed on to the caller.
				String messageNumber = DataSpaceAdapter.getStringSafe(dataspace, "MN");
				for (int i = 0; i < messageCodes.length; i++) {
					if ((messageNumber != null) && (messageNumber.equals(messageCodes[i]))) {
						bContinue = true;
						break;
					}
				}

				if (!bContinue) {
					if (dataspace != null) {
						String message = DataSpaceAdapter.getMessageFromDataSpace(dataspace);
						BuiltinDialog.displayMessage(Subroutine.findApplicationFrame(this), message);
					}
					return;

				}

			}

		}
		catch (HatWrapperException e) {
			e.printStackTrace();
			throw e;
		}
		return;

	}

	/**
	 * Clear the cell edit failed flag, as if nothing was ever a problem.
	 */
	public void clearCellEditFailedFlag() {
		if (m_recordEditorPanel != null) {
			m_recordEditorPanel.clearCellEditFailedFlag();
		}
	}

	/**
	 * used to determine if a cell edit of the record editor failed.
	 * 
	 * @return true if a cell edit failed, false otherwise or if there is no record editor.
	 */
	public boolean isCellEditFailed() {
		boolean editFailed = false;
		if (m_recordEditorPanel != null) {
			editFailed = m_recordEditorPanel.isCellEditFailed();
		}
		return editFailed;
	}

	/**
	 * used to determine if the user supplied data to all the required tag when creating a Bibliographic record.
	 * 
	 * @return boolean false if all required fields supplied. true if some required field is not filled
	 */
	public boolean requiredFieldNotSupplied() {
		// Side effects: switches to the editor tab, shows a message and selects the missing field.
		// Use requiredFieldNotSuppliedNoMsg for a silent check.
		boolean requiredFieldNotSupplied = false;
		CatalogRecordFieldTag reqField = null;

		if (m_recordEditorPanel != null) {
			reqField = m_recordEditorPanel.requiredFieldNotSupplied();

			if (reqField != null) {
				String tagValue = reqField.getValue();
				// The message is the translated prefix followed by the value of the missing
				// field's tag.
				StringBuffer message = new StringBuffer(Translation.translate("$(16091) "));
				message.append(tagValue);
				requiredFieldNotSupplied = true;

				if (m_tabbedPane.getSelectedComponent() != m_recordEditorPanel) {
					m_tabbedPane.setSelectedComponent(m_recordEditorPanel);
				}

				//	Display a warning message and select the missing field of the record
				BuiltinDialog.displayMessage(this, message.toString());
				m_recordEditorPanel.changeSelection(reqField);
			}

		}
		return requiredFieldNotSupplied;
	}

	/**
	 * Check if any required field is missing
	 */
	public boolean requiredFieldNotSuppliedNoMsg() {

		CatalogRecordFieldTag reqField = null;

		if (m_recordEditorPanel != null) {
			reqField = m_recordEditorPanel.requiredFieldNotSupplied();
		}

		// true when a required field is missing; no tab change and no dialog.
		return (reqField != null);

	}

	/**
	 * Locate the warnings issuing from the record editor panel.
	 * This method will navigate the cursor to the relevant field.
	 * 
	 * @return true if a warning occurred
	 */
	private boolean displayWarnings() {

		boolean isEditorWarningOccured = false;

		if (m_recordEditorPanel != null) {
			// Either check can flag a warning. The ISXN check reports back through the buffer
			// below rather than its return value.
			isEditorWarningOccured = m_recordEditorPanel.displayPairedFieldsMissingTextWarning(this);

			// check for ISXN warnings; the editor sets the text to true if one happened
			StringBuilder sbISXNWarningShown = new StringBuilder(Boolean.FALSE.toString());
			// The editor reports an ISXN warning by writing "true" into the buffer, which starts
			// as "false". The returned tag, when not null, is the field to select.
			final CatalogRecordFieldTag isxnCRFT = m_recordEditorPanel.displayISXNWarnings(this, sbISXNWarningShown);
			if (Clib.strEqual(sbISXNWarningShown.toString(), Boolean.TRUE.toString())) {
				// an isxn problem happened and the CRFT will has the field details of the problem field.
				isEditorWarningOccured = true;

			}
			// make record editor panel visible ...
			if (isEditorWarningOccured) {
				if (m_tabbedPane.getSelectedComponent() != m_recordEditorPanel) {
					int nIndex = m_tabbedPane.indexOfComponent(m_recordEditorPanel);
					if (nIndex != -1) {
						m_tabbedPane.setSelectedIndex(nIndex);
						// The cursor move is queued after the tab switch, so it runs once the
						// editor tab is showing.
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {
								if (isxnCRFT != null) {
									//we have a tag to means we had an ISXN problem
									//lets move the cursor to the correct field.
									m_recordEditorPanel.changeSelection(isxnCRFT);
								}
								else {
									m_recordEditorPanel.requestFocus();
								}
							}
						});
					}
				}
				else {
					// same handling as above if branch.
					if (isxnCRFT != null) {
						//we have a tag to means we had an ISXN problem
						//lets move the cursor to the correct field.
						m_recordEditorPanel.changeSelection(isxnCRFT);
					}
					else {
						m_recordEditorPanel.requestFocus();
					}
				}

			}

		}

		return isEditorWarningOccured;
	}

	/**
	 * Method to save the changes for all the embedded panes.
	 * 
	 * @return true if save went ok.
	 */
	public boolean save() {
		// do not send any warnings up.
		// they are a normal part of the save process.
		return save(false);
	}

	/**
	 * Method to save the changes for all the embedded panes.
	 * 
	 * @param treatWarningsAsFailure Flag indicating if warnings should be treated as failure.
	 * @return true if save went ok.
	 */
	public boolean save(boolean treatWarningsAsFailure) {
		boolean saved = true;
		boolean reloadFromServer = false;
		boolean allowedToSave = true;
		boolean warnings = false;

		//First clear the flag
		clearCellEditFailedFlag();

		// check all mandatory fields, if any missing, show message and return
		if (m_bNewTitle) {
			// For a new title, saving stops here when a required field is empty; the user has
			// already been shown which one.
			allowedToSave = !requiredFieldNotSupplied();
		}

		// if a required field is missing then not allowedToSave
		if (!allowedToSave) {
			return false;
		}

		// Check for VC tab, if its not active then we can't save changes to current item.
		int nCnt = m_tabbedPane.getTabCount();
		// The iterator below skips tabs whose pane is null. The volume/copy pane is therefore
		// built first, so that its pending changes are included in the save.
		for (int iCnt = 0; iCnt < nCnt; iCnt++) {
			String strTabTitle = m_tabbedPane.getTitleAt(iCnt);

			if (strTabTitle.equals(Translation.translate("$<cattb_tm_vol_copy_tab_name>"))
				&& m_tabbedPane.getComponentAt(iCnt) == null) {
				initCallNumPanel();
				m_tabbedPane.setComponentAt(iCnt, m_volumeCopiesPanel);
			}
		}

		WizardPane pane;
		for (Iterator it = iterator(); it.hasNext();) {
			Object objPane = it.next();
			if (objPane == null || !(objPane instanceof WizardPane)) {
				continue;
			}
			pane = (WizardPane)objPane;
			if (!pane.isModified()) {
				continue;
			}
			// Result rule: null means the changes were not sent (failure, no message); an empty
			// string means success; any other text is an error. Text starting with '|' first
			// selects the pane's tab and then shows the rest later. For example, "|Bad call
			// number" shows "Bad call number" on that tab.
			String strErrorMessage = pane.sendModificationsToServer();

			if (strErrorMessage != null && strErrorMessage.length() > 0) {
				saved = false;
				if (strErrorMessage.charAt(0) == '|') {
					final String strMessage = strErrorMessage.substring(1);
					int nIndex = m_tabbedPane.indexOfComponent((Component)pane);
					m_tabbedPane.setSelectedIndex(nIndex);

					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							BuiltinDialog.displayMessage(CatalogingTabbedPanel.this, strMessage);
						}
					});
				}
				else {
					BuiltinDialog.displayMessage(this, strErrorMessage);
				}
				// Panes after the failing one are not saved.
				break;
			}
			else if (strErrorMessage == null && (pane instanceof Component)) {
				saved = false;

				if (m_tabbedPane.getSelectedComponent() != pane) {
					int nIndex = m_tabbedPane.indexOfComponent((Component)pane);
					if (nIndex != -1) {
						m_tabbedPane.setSelectedIndex(nIndex);
					}
				}
				break; // there were changes but they were not sent to the server
			}

			// Set after any pane saved successfully; it triggers the refresh below.
			reloadFromServer = true;
			if (pane.reloadFromTheServer()) {
				reloadFromTheServer(pane);
			}
			// Warnings only change the result when treatWarningsAsFailure is set.
			if (displayWarnings()) {
				warnings = true;
			}

		}

		// update title name on top if necessary
		if (reloadFromServer) {
			// After any pane saved, the modified date and by, and the current-item info, are
			// refreshed from the server.
			updateDateModified();
			// update title name in tree
			try {
				Display1Item d1Item = new Display1Item();
				d1Item.setItemIdentifier(m_ItemIdentifier);
				DataSpace ds = d1Item.sendAndReceive();
				String callNumber = DataSpaceAdapter.getStringSafe(ds, "IQ");
				String selectedItemId = DataSpaceAdapter.getStringSafe(ds, "NQ");
				String title = DataSpaceAdapter.getStringSafe(ds, "IB");
				String author = DataSpaceAdapter.getStringSafe(ds, "IA");
				String isbn = DataSpaceAdapter.getStringSafe(ds, "IS");
				String flexKey = DataSpaceAdapter.getStringSafe(ds, "IU");

				// Update current title and item using server
				CurrentAPI.updateCurrentItem(selectedItemId, callNumber, title, author, isbn, flexKey);

				// The tree node and the header text are updated only when the volume/copy pane has
				// been filled.
				if (m_volumeCopiesPanel != null && m_callNumPannelInitialized) {
					m_volumeCopiesPanel.updateTitleNode(title, author, flexKey);
					m_txtTitle.setText(getTitle(ds));
				}

				if (m_loadedRecord != null) {
					DataSpaceAdapter.getStringSafe(ds, "IF");
					m_loadedRecord.setField("IA", author);
					m_loadedRecord.setField("IB", title);
				}
			}
			catch (HatWrapperException e1) {
				e1.printStackTrace();
			}

		}
		//update the modified flags
		updateModified();
		// In strict mode a save that went through but produced warnings still reports false.
		if (saved && warnings && treatWarningsAsFailure) {
			saved = false;
		}
		return saved;
	}

	public boolean saveRecordEditorPanel() {
		boolean saved = true;
		boolean reloadFromServer = false;

		if ((m_recordEditorPanel != null) && m_recordEditorPanel.isModified()) {
			String strErrorMessage = m_recordEditorPanel.sendModificationsToServer();

			// Same rule as save: text is an error, null is a silent failure, and an empty string
			// is success.
			if (strErrorMessage != null && strErrorMessage.length() > 0) {
				BuiltinDialog.displayMessage(this, strErrorMessage);
				saved = false;
			}
			else if (strErrorMessage == null) {
				saved = false;
			}
			else {
				reloadFromServer = true;
			}

			if (reloadFromServer) {
				updateDateModified();
			}
			updateModified();
		}

		return saved;
	}

	private void updateDateModified() {
		// Creates the control panel if needed. Without the control tab and without a panel set
		// from outside, nothing is sent.
		ControlPanel controlPanel = getControlPanel();
		if (controlPanel != null) {
			// if success display the info from the title tab
			EditItemPartB partB = new EditItemPartB();

			// set the item identifier
			partB.setItemIdentifier(m_ItemIdentifier);

			// get the cataloging person name from the control panel adapter
			partB.setCatModName(((BasicTitleInfoAdapter)controlPanel.getAdapter()).getModifiedBy());

			try {

				DataSpace dataSpace = partB.sendAndReceive();

				// to get date modified from dataspace
				SimpleData sd = dataSpace.finddata("In");

				// Modified-by is only read when a modified date came back.
				if (sd != null) {
					controlPanel.setDateModified(sd.getData());

					// to get ModifiedBy from dataspace
					sd = dataSpace.finddata("Io");
					if (sd != null) {
						controlPanel.setModifiedBy(sd.getData());
					}
				}

			}
			catch (HatWrapperException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean loadRecord(IRecordSetElement recordElement) throws HatWrapperException {
		return loadRecord(recordElement, null);
	}

	public boolean loadRecord(IRecordSetElement recordElement, ItemIdentifier selectedItemId)
		throws HatWrapperException {

		return loadRecord(recordElement, selectedItemId, null);
	}

	public boolean loadRecord(IRecordSetElement recordElement, ItemIdentifier selectedItemId, ItemIdentifier holdingKey)
		throws HatWrapperException {

		// Either a record or a holding key is needed.
		if (recordElement == null && holdingKey == null) {
			return false;
		}

		m_loadingRecord = true;
		m_loadedRecord = recordElement;
		m_selectedItemId = selectedItemId;

		// Identifier precedence: selectedItemId, then the record's own data, then holdingKey.
		if (m_loadedRecord != null) {
			m_ItemIdentifier = new ItemIdentifier(m_loadedRecord.getData());
		}
		else {
			m_ItemIdentifier = holdingKey;
		}

		if (m_selectedItemId != null) {
			m_ItemIdentifier = m_selectedItemId;
		}

		// if unable to parse the hit then we have nothing to work with
		if (!m_ItemIdentifier.isValid()) {
			return false;
		}

		// EditItemPartA is sent only when a tab showing title data is included; otherwise
		// m_dataSpace keeps its earlier value.
		if ((m_includedTabs & CONTROL_TAB) != 0 || (m_includedTabs & BIBLIOGRAPHIC_TAB) != 0
			|| (m_includedTabs & MARC_HOLDINGS_TAB) != 0 || (m_includedTabs & COLLECTION_EXCHANGE_TAB) != 0) {

			EditItemPartA editItemA = new EditItemPartA();
			editItemA.setItemIdentifier(m_ItemIdentifier);
			// All entries are requested, unless empty tag entries are configured; then the
			// configured template list is used.
			editItemA.setEntryList("ALL");
			editItemA.setDisplayComments(Flag.NO);
			editItemA.setDisplayFixedFields(Flag.YES);
			editItemA.setSort880s();
			// if configured to create empty tag entries at the title level.
			if (m_titleProperties.getAddEmptyEntries()) {
				editItemA.setEmptyTagForTitleRecord(Flag.YES);
				editItemA.setEntryList(m_titleProperties.getEntriesTemplate());
			}

			// send the transaction and add the flexkey to the loaded record
			m_dataSpace = editItemA.sendAndReceive();
			SimpleData sdFlex = m_dataSpace.finddata("IU");
			if (sdFlex != null && m_loadedRecord != null) {
				// The flex key is appended to the record so later reads of it carry IU.
				m_loadedRecord.getData().add(sdFlex);
			}

			BasicTitleInfoAdapter titleInfo = new BasicTitleInfoAdapter(m_dataSpace);

			// For review records the reply gets the call number, and only panes that already exist
			// are updated; the control pane gets its data from Display1ItemReviewRecord. Other
			// records init just the initial tab's pane.
			if (titleInfo.isReviewRecord()) {
				m_dataSpace.addSimpleData(new SimpleData("IQ", m_ItemIdentifier.getCallNumber()));
				m_recordInfo = new ItemRecordAdapter(m_dataSpace, m_loadedRecord);
				titleInfo.setItemIdentifier(editItemA.getItemIdentifier());
				// If the control panel is enabled, we need to update the pane.
				if (m_controlPanel != null) {
					// Reload the data the control panel shows for the review record.
					Display1ItemReviewRecord displayReviewRecord = new Display1ItemReviewRecord();
					displayReviewRecord.setCatalogFlexibleKey(titleInfo.getTitleControlNumber());
					displayReviewRecord.setCallNumber(editItemA.getItemIdentifier().getCallNumber());
					DataSpace ds = displayReviewRecord.sendAndReceive();
					titleInfo.setTitleControlNumber(DataSpaceAdapter.getStringSafe(ds, "IU"));
					titleInfo.setDateCataloged(DataSpaceAdapter.getStringSafe(ds, "Im"));
					short volCount = DataSpaceAdapter.getShortSafe(ds, "IC");
					// A volume count of zero or less leaves the adapter's own value.
					if (volCount > 0) {
						titleInfo.setNumberOfVolumes(volCount);
					}
					titleInfo.setCatalogingLibrary(DataSpaceAdapter.getStringSafe(ds, "N3"));
					titleInfo.setLoadReport(DataSpaceAdapter.getStringSafe(ds, "N4"));

					m_controlPanel.setAdapter(titleInfo);
					// Marks the control pane as filled, so initControlPanel will not replace this
					// adapter with the plain title adapter.
					m_controlPannelInitialized = true;
				}
				if (m_recordEditorPanel != null) {
					setupRecordEditor(m_recordInfo);
				}
			}
			else {
				m_recordInfo = new ItemRecordAdapter(m_dataSpace, m_loadedRecord);
				initPanels();
			}
		}

		// Also if volume/copy panel should be set
		if ((m_includedTabs & VOLUME_COPY_TAB) != 0) {
			// Here the volume/copy pane is loaded only when it is the initial tab. Otherwise it
			// loads on first selection, or when save or the holdings pane needs it.
			if (m_initialTabSelection == CatalogingTabbedPanel.VOLUME_COPY_TAB) {
				initCallNumPanel();
			}
		}

		if (((m_includedTabs & CatalogingTabbedPanel.ORDERS_TAB) != 0)
			|| ((m_includedTabs & CatalogingTabbedPanel.SERIALS_CTRL_TAB) != 0)) {
			// Only the request is built here. It is sent when orders, serials or selections are
			// first shown.
			m_display2Item = new Display2Item(m_ItemIdentifier);
		}

		if ((m_includedTabs & CatalogingTabbedPanel.ORDERS_TAB) != 0) {
			if (m_initialTabSelection == CatalogingTabbedPanel.ORDERS_TAB) {
				initOrdersPanel();
			}
		}

		if ((m_includedTabs & CatalogingTabbedPanel.SERIALS_CTRL_TAB) != 0) {
			if (m_initialTabSelection == CatalogingTabbedPanel.SERIALS_CTRL_TAB) {
				initSerialsCtrlPanel();
			}
		}

		if ((m_includedTabs & CatalogingTabbedPanel.SELECTION_LIST_TAB) != 0) {
			if (m_initialTabSelection == CatalogingTabbedPanel.SELECTION_LIST_TAB) {
				initSelectionsPanel();
			}
		}

		// Review records leave the current item unchanged.
		if (!m_reviewRecord) {
			// update current title and item using server
			String callNumber = DataSpaceAdapter.getStringSafe(m_dataSpace, "IQ");
			String itemId = DataSpaceAdapter.getStringSafe(m_dataSpace, "NQ");
			String title = DataSpaceAdapter.getStringSafe(m_dataSpace, "IB");
			String author = DataSpaceAdapter.getStringSafe(m_dataSpace, "IA");
			// The ISBN is read from NB here.
			String isbn = DataSpaceAdapter.getStringSafe(m_dataSpace, "NB");
			String flexKey = DataSpaceAdapter.getStringSafe(m_dataSpace, "IU");

			// Update current title and item using server
			CurrentAPI.updateCurrentItem(itemId, callNumber, title, author, isbn, flexKey);
		}

		// update the title name on top
		m_txtTitle.setText(getTitle(m_dataSpace));

		return true;
	}

	/**
	 * Method to reload a pane from the server.
	 * 
	 * @param pane	The WizardPane to reload data for.
	 */
	public void reloadFromTheServer(WizardPane pane) {
		// Only the record editor pane is reloaded; any other pane is ignored.
		if (pane == m_recordEditorPanel) {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				EditItemPartA editItemA = new EditItemPartA();
				editItemA.setItemIdentifier(m_recordInfo.getItemIdentifier());
				editItemA.setEntryList("ALL");
				editItemA.setDisplayComments(Flag.NO);
				editItemA.setDisplayFixedFields(Flag.YES);
				editItemA.setSort880s();
				// if configured to create empty tag entries at the title level.
				if (m_titleProperties.getAddEmptyEntries()) {
					editItemA.setEmptyTagForTitleRecord(Flag.YES);
					editItemA.setEntryList(m_titleProperties.getEntriesTemplate());
				}
				// send the transaction and add the flexkey to the loaded record
				m_dataSpace = editItemA.sendAndReceive();
				SimpleData sdFlex = m_dataSpace.finddata("IU");
				if (sdFlex != null && m_loadedRecord != null) {
					m_loadedRecord.getData().add(sdFlex);
				}

				BasicTitleInfoAdapter titleInfo = new BasicTitleInfoAdapter(m_dataSpace);

				// A review-record reply leaves the editor's adapter as it was.
				if (!titleInfo.isReviewRecord()) {
					m_recordInfo = new ItemRecordAdapter(m_dataSpace, m_loadedRecord);
					m_recordEditorPanel.setAdapter(m_recordInfo, true);
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			catch (HatWrapperException e) {
				BuiltinDialog.displayErrorMessage(this, "$<Error>", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gets the title for the dataSpace
	 */
	private String getTitle(DataSpace ds) {
		// The header text is "title / author", with the author added only when there is a title.
		// Without a title it falls back to the call number, and otherwise it is empty. For
		// example, IB "Annual report" and IA "Survey office" give "Annual report / Survey office";
		// an empty IB with IQ "QA76.5" gives "QA76.5".
		StringBuffer title = new StringBuffer("");
		String prefix = "";

		SimpleData sd = ds.finddata("IB");

		SimpleData sdAuthor = ds.finddata("IA");

		if (sd != null) {
			prefix = sd.getData();
			if (prefix != null) {
				if (prefix.length() > 0) {
					// if locale is not english, and prefix contain required field id, need to translate
					if (!Clib.strEqual(StationPreference.getLanguage(), "ENGLISH")) {
						if (prefix.indexOf("**REQUIRED FIELD**") >= 0) {
							prefix = prefix.replace("**REQUIRED FIELD**", Translation.translate("$<required_field>"));
						}
					}
					title.append(prefix);
				}
			}
		}
		if (title.length() > 0) {
			if (sdAuthor != null) {
				String author = sdAuthor.getData();
				if (author != null && author.length() > 0) {
					title.append(" / ");
					title.append(author);
				}
			}
		}
		if (title.length() == 0) {
			sd = ds.finddata("IQ");
			if (sd != null) {
				prefix = sd.getData();

				if (prefix != null) {
					if (prefix.length() > 0) {
						title.append(prefix);
					}
				}
			}
		}

		return (title.length() > 0 ? title.toString() : "");
	}

	/**
	 * Method to load a MARC record into the panels.
	 * 
	 * @param dataSpace The data to set.
	 * @param holdingKey The holding key.
	 * @return true if successfully loaded.
	 */
	public boolean loadMarcRecord(DataSpace dataSpace, ItemIdentifier holdingKey) throws HatWrapperException {

		m_loadingRecord = true;
		// This flag makes initCallNumPanel fill the volume/copy pane from the patched dataspace
		// instead of loading by identifier.
		m_loadingMarcRecord = true;

		m_dataSpace = dataSpace;
		m_loadedRecord = null;
		m_selectedItemId = holdingKey;

		// in all continuing cases we create an item identifier from the returned string.
		m_ItemIdentifier = new ItemIdentifier(m_dataSpace);

		if (!m_ItemIdentifier.isValid()) {
			return false;
		}

		if ((m_includedTabs & CONTROL_TAB) != 0 || (m_includedTabs & BIBLIOGRAPHIC_TAB) != 0
			|| (m_includedTabs & MARC_HOLDINGS_TAB) != 0 || (m_includedTabs & COLLECTION_EXCHANGE_TAB) != 0) {

			m_dataSpace.finddata("IU");
			new BasicTitleInfoAdapter(m_dataSpace);
			// There is no record element here, so the adapter is built from the dataspace alone.
			m_recordInfo = new ItemRecordAdapter(m_dataSpace, m_loadedRecord);

			initPanels();
		}

		return true;
	}

	/**
	 * Method to init all panels.
	 */
	private void initPanels() {
		// Only the initial tab's pane is filled now; the others wait until they are selected.
		// Accountability is the exception.
		if ((m_includedTabs & CONTROL_TAB) != 0) {
			if (m_initialTabSelection == CatalogingTabbedPanel.CONTROL_TAB) {
				initControlPanel();
			}
		}

		if ((m_includedTabs & BIBLIOGRAPHIC_TAB) != 0) {
			if (m_initialTabSelection == CatalogingTabbedPanel.BIBLIOGRAPHIC_TAB) {
				initEditorPanel();
			}
		}

		if ((m_includedTabs & MARC_HOLDINGS_TAB) != 0) {
			if (m_initialTabSelection == CatalogingTabbedPanel.MARC_HOLDINGS_TAB) {
				initHoldingsPanel();
				// Init the library list to this the selected item library.
				setDefaultMarcHoldingsLibrary();
			}
		}

		if ((m_includedTabs & COLLECTION_EXCHANGE_TAB) != 0) {
			if (m_initialTabSelection == CatalogingTabbedPanel.COLLECTION_EXCHANGE_TAB) {
				initCEPanel();
			}
		}

		//bound with links
		if ((m_includedTabs & BOUND_WITH_INFO_TAB) != 0) {
			if (m_initialTabSelection == CatalogingTabbedPanel.BOUND_WITH_INFO_TAB) {
				initBoundWithInfoPanel();
			}
		}

		//accountability panel:
		//only allow the accountability panel to be initialized if we have the tab
		if ((m_includedTabs & ACCOUNTABILITY_TAB) != 0) {
			// Accountability data is fetched on every call. The placeholder tab is removed and
			// replaced at the same index only if a panel exists, so without accountability data
			// the tab disappears.
			initAccountabilityPanel();

			// look for the tab
			// if initAccountabilityPanel succeeds then m_accountabilityPanel should be set.
			int nTotalTabs = m_tabbedPane.getTabCount();
			boolean tabFound = false;
			for (int n = 0; n < nTotalTabs && !tabFound; ++n) {
				// we have the accountability tab
				// look for the index
				String title = m_tabbedPane.getTitleAt(n);
				if (Clib.strEqual(title, Translation.translate("$<accountability:u>"))) {
					tabFound = true;
					m_tabbedPane.remove(n);
					// test for null
					if (m_accountabilityPanel != null) {
						m_tabbedPane.insertTab(Translation.translate("$<accountability:u>"), null,
							m_accountabilityPanel, null, n);
					}
				}
			}
		}

	}

	/**
	 * Method to get the ItemIdentifier.
	 * 
	 * @return ItemIdentifier.	 
	 */
	public ItemIdentifier getItemIdentifier() {
		return m_ItemIdentifier;
	}

	/**
	 * Method that will create a record and init all panels to show the new title.
	 * 
	 * @param partB The last part of the transaction to create the record which can be either CreatePartB or
	 *          DuplicatePartB.
	 * @param sendEditItemPartD Flag indicating if edit part D should be sent or not.
	 * @return The reply to the create transaction.	 
	 */
	public DataSpace createRecord(Transaction partB, boolean sendEditItemPartD, boolean autoGenerateCallNumbers,
		boolean autoGenerateItemID) throws HatWrapperException {

		// Stored for initCallNumPanel, which clears the item ID and call number from the new item
		// in the pane unless they are generated automatically.
		m_autoGenerateCallNumbers = autoGenerateCallNumbers;
		m_autoGenerateItemID = autoGenerateItemID;

		try { // now check if we need to have the new ID and call num display
			if ((m_includedTabs & CONTROL_TAB) != 0 || (m_includedTabs & BIBLIOGRAPHIC_TAB) != 0
				|| (m_includedTabs & MARC_HOLDINGS_TAB) != 0 || (m_includedTabs & COLLECTION_EXCHANGE_TAB) != 0) {

				// The create transaction is sent only when a title-level tab is included.
				m_dataSpace = partB.sendAndReceive();

				// When the new copy number is 1 and the reply has Jl "Y", ww "IV" and MN "159",
				// the code $(19213) is added under MA. getCreateWarningMessage returns exactly
				// that code.
				if (((partB instanceof CreateItemPartB) && Clib.strEqual(((CreateItemPartB)partB)
					.getNewCopyNumber(), "1"))
					|| ((partB instanceof DuplicateItemPartB) && Clib.strEqual(((DuplicateItemPartB)partB)
						.getNewCopyNumber(), "1"))) {
					SimpleData sdMulti = m_dataSpace.finddata("Jl");
					if (sdMulti != null && Clib.strEqual(sdMulti.getData(), "Y")) {
						SimpleData sdWr = m_dataSpace.finddata("ww");
						if (sdWr != null && Clib.strEqual(sdWr.getData(), "IV")) {
							SimpleData sdMN = m_dataSpace.finddata("MN");
							if (Clib.strEqual(sdMN.getData(), "159")) {
								m_dataSpace.addSimpleData(new SimpleData("MA", "$(19213)"));
							}
						}
					}
				}

				// get callnumber and item ID
				String callNumber = DataSpaceAdapter.getStringSafe(m_dataSpace, "IQ");
				String itemID = DataSpaceAdapter.getStringSafe(m_dataSpace, "NQ");
				m_ItemIdentifier = new ItemIdentifier(itemID, callNumber);

				// send EditItemPartD if requested
				if (sendEditItemPartD) {
					// Sent before the adapter is built from m_dataSpace.
					sendEditItemPartD();
				}

				// The adapter is told whether this is a create rather than a duplicate, and it
				// gets the paired-field settings.
				m_recordInfo = new ItemRecordAdapter(m_dataSpace, null, partB instanceof CreateItemPartB, m_titleProperties
					.getIncludePairedFields(), m_titleProperties.getEntriesToPair());

				initPanels();
			}
			if ((m_includedTabs & VOLUME_COPY_TAB) != 0) {
				// After a create the volume/copy pane is filled at once, whatever the initial tab.
				initCallNumPanel();
			}
		}
		catch (HatWrapperException e) {
			throw e;
		}

		// update the title name on top
		String title = getTitle(m_dataSpace);
		m_txtTitle.setText(title);

		return m_dataSpace;
	}

	/**
	 * Get the warning message returned by Create or Duplicate.
	 * 
	 * @return String warning message
	 */
	public String getCreateWarningMessage() {
		String warningMessage = null;
		// Returns null unless MA holds exactly the create warning code.
		if (m_dataSpace != null) {
			SimpleData sdMA = m_dataSpace.finddata("MA");
			if (sdMA != null && Clib.strEqual(sdMA.getData(), "$(19213)")) {
				warningMessage = new String(sdMA.getData());
			}
		}

		return warningMessage;
	}

	/**
	 * Method to create the copy/volume/call panel.
	 */
	private void createCallNumPanel() {
		// Bit 8 of the read-only mask is the volume/copy tab.
		m_volumeCopiesPanel = new VolumeCallPanel(m_titleProperties, (m_readOnlyPanels & VOLUME_COPY_TAB) == 0,
			m_itemPanels, m_wizardName);
		m_volumeCopiesPanel.addActionListener(this);
	}

	/**
	 * Method to init the copy/volume/call panel.
	 */
	private void initCallNumPanel() {
		// Only init panel if its selected in configuration
		if ((m_includedTabs & VOLUME_COPY_TAB) != 0) {
			// Create the panel if not done
			if (m_volumeCopiesPanel == null) {
				createCallNumPanel();
			}
			else {
				// use the collection exchange adapter for the call panel if there is one
				if (m_collectionExchangePanel != null) {
					// An already built pane is handed the collection exchange adapter whenever one
					// exists.
					CollectionExchangeTitleInfoAdapter cnAdapter = m_collectionExchangePanel.getCEAdapter();
					if (cnAdapter != null) {
						m_volumeCopiesPanel.setDsAdapter(cnAdapter);
					}

				}
			}

			// Filled once, and only when data exists. The flag is set before the load, so a nested
			// call during the load does not start a second one.
			if (m_dataSpace != null && !m_callNumPannelInitialized) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				m_callNumPannelInitialized = true;
				// Three sources: a created record (patched reply), a loaded record (by
				// identifier), and a MARC record (patched reply).
				if (!m_loadingRecord) {
					// The patch modifies m_dataSpace itself, not a copy.
					DataSpace dataSpace = patchLSTCALLCDtoDispItem1Format(m_dataSpace);
					ItemIdentifier itemIdentifier = new ItemIdentifier(DataSpaceAdapter.getStringSafe(m_dataSpace,
						"NQ"), DataSpaceAdapter.getStringSafe(m_dataSpace, "IQ"));

					m_volumeCopiesPanel.update(dataSpace, false, null);

					if (!m_autoGenerateItemID) {
						m_volumeCopiesPanel.clearValueForItemId(itemIdentifier);
					}
					if (!m_autoGenerateCallNumbers) {
						m_volumeCopiesPanel.clearValueForCallNum(itemIdentifier);
					}

					m_volumeCopiesPanel.selectFirstItem();
				}
				else if (!m_loadingMarcRecord) {
					m_volumeCopiesPanel.setDisplayItemOptions(m_displayItemOptions, m_titleProperties
						.isWizard(TitleProperties.DISPLAYITEM));
					m_volumeCopiesPanel.setCurrentRecord(m_loadedRecord);

					// Without a specific item the identifier comes from the reply; with one, that
					// item is also the one selected.
					if (m_selectedItemId == null) {
						m_volumeCopiesPanel.update(new ItemIdentifier(m_dataSpace), true, true, (ItemIdentifier)null);
					}
					else {
						m_volumeCopiesPanel.update(m_selectedItemId, true, true, m_selectedItemId);
					}
				}
				else {
					DataSpace dataSpace = patchLSTCALLCDtoDispItem1Format(m_dataSpace);
					m_volumeCopiesPanel.update(dataSpace, true, null);
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Method to create the record editor panel.
	 */
	private void createEditorPanel() {
		// The editor keeps m_editorConfiguration, the same map getEditorConfiguration returns.
		m_recordEditorPanel = new RecordEditorPanel(m_editorConfiguration);
		m_recordEditorPanel.setReviewRecord(m_reviewRecord);
		m_recordEditorPanel.setDisplayISXNWarnings(m_titleProperties.getAcknowledgeISXNWarnings());
		m_recordEditorPanel.addActionListener(this);
	}

	/**
	 * Method to init the record editor panel.
	 */
	private void initEditorPanel() {
		// Only init record editor panel if its selected in configuration
		if ((m_includedTabs & BIBLIOGRAPHIC_TAB) != 0) {
			// Create the panel if not done
			if (m_recordEditorPanel == null) {
				createEditorPanel();
			}

			// Filled once. After that, reloadFromTheServer sets new adapters directly.
			if (m_recordInfo != null && !m_editorPannelInitialized) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				m_editorPannelInitialized = true;
				m_recordEditorPanel.setAdapter(m_recordInfo);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Method to create the collection exchange panel.
	 */
	private void createCEPanel() {
		m_collectionExchangePanel = new CollectionExchangePanel();
		m_collectionExchangePanel.addActionListener(this);
	}

	/**
	 * Method to init the collection exchange panel.
	 */
	private void initCEPanel() {
		// Only init collection exchange panel if its selected in configuration
		if ((m_includedTabs & COLLECTION_EXCHANGE_TAB) != 0) {
			// Create the panel if not done
			if (m_collectionExchangePanel == null) {
				createCEPanel();
			}

			// The collection exchange adapter is built once, from the first data available; later
			// loads keep it.
			if (m_ceInfo == null && m_dataSpace != null && !m_cePannelInitialized) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				m_ceInfo = new CollectionExchangeTitleInfoAdapter(m_dataSpace);

				m_collectionExchangePanel.setAdapter(m_ceInfo);
				m_cePannelInitialized = true;
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

		}
	}

	/**
	 * Method to create the MARC holding panel.
	 */
	private void createHoldingsPanel() {
		// Bit 4 of the read-only mask is the MARC holdings tab.
		m_marcHoldingsPanel = new HoldingsPanel((m_readOnlyPanels & MARC_HOLDINGS_TAB) == 0);
	}

	/**
	 * Method to init the MARC holding panel.
	 */
	private void initHoldingsPanel() {
		// Only init holdings panel if its selected in configuration
		if ((m_includedTabs & MARC_HOLDINGS_TAB) != 0) {
			// Create the panel if not done
			if (m_marcHoldingsPanel == null) {
				createHoldingsPanel();
			}

			if (m_dataSpace != null && !m_holdingsPannelInitialized) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				m_holdingsPannelInitialized = true;
				// Holdings and control panes share one m_titleInfo, so identifier changes in
				// actionPerformed reach both.
				if (m_titleInfo == null) {
					m_titleInfo = new BasicTitleInfoAdapter(m_dataSpace);
				}
				m_marcHoldingsPanel.setAdapter(m_titleInfo);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Method to create the control panel.
	 */
	private void createControlPanel() {
		// Bit 1 of the read-only mask is the control tab.
		m_controlPanel = new  ControlPanel(m_reviewRecord, ((m_readOnlyPanels & CONTROL_TAB) == 0), m_titleProperties);
		m_controlPanel.addActionListener(this);

		m_scrollableControlPanel = new JScrollPane(m_controlPanel);
		if (!StationPreference.isVelsanixClassicLookAndFeel()) {
			m_scrollableControlPanel.getViewport().setBackground(ColorPropertyFile.get("wizardscreen.background"));
		}
		m_scrollableControlPanel.setBorder(null);
		if (StationPreference.getLeftToRight()) {
			m_scrollableControlPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			m_scrollableControlPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	/**
	 * Method to init the control panel.
	 */
	private void initControlPanel() {
		// Only init control panel if its selected in configuration
		if ((m_includedTabs & CONTROL_TAB) != 0) {
			// Create the panel if not done
			if (m_controlPanel == null) {
				createControlPanel();
			}

			if (m_dataSpace != null && !m_controlPannelInitialized) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				m_controlPannelInitialized = true;
				if (m_titleInfo == null) {
					m_titleInfo = new BasicTitleInfoAdapter(m_dataSpace);
				}
				m_controlPanel.setAdapter(m_titleInfo);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Configure the Display2Item request packet with what orders, series and selections to display.
	 * then actually send the request packet to get a dataspace populated with the adhoc information for the orders,
	 * serials, selections.
	 * 
	 */
	private void configureAndSendDisplay2Item() {
		// One request carries the options of every included list tab, creating the orders and
		// selections viewers if needed, so a single reply fills all three.
		if ((m_includedTabs & ORDERS_TAB) != 0) {
			if (m_pnlOrders == null) {
				this.createOrdersPanel();
			}
			m_pnlOrders.getDisplayOptions().addToRequest(m_display2Item);
		}
		if ((m_includedTabs & SERIALS_CTRL_TAB) != 0) {
			m_display2Item.setDisplaySerialControls(true);
		}

		if ((m_includedTabs & SELECTION_LIST_TAB) != 0) {
			if (m_selectionListPanel == null) {
				createSelectionsPanel();
			}
			m_selectionListPanel.getDisplayOptions().addToRequest(m_display2Item);
		}

		try {
			// On failure m_dsDisplay2Item stays null, and the next list tab to open sends the
			// request again.
			m_dsDisplay2Item = m_display2Item.sendAndReceive();
		}
		catch (HatWrapperException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method to create the orders panel.
	 */
	private void createOrdersPanel() {
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
			// The multi-library layout adds the QT column.
			String fieldsTags[] = { "QA", "SA", "AH", "QT", "Sg", "SW", "Sk", "R9" };
			m_pnlOrders = new OrderListDataViewer(fieldsTags, "LL", new OrdersDisplayOptions());
		}
		else {
			String fieldsTags[] = { "QA", "SA", "AH", "Sg", "SW", "Sk", "R9" };
			m_pnlOrders = new OrderListDataViewer(fieldsTags, "LL", new OrdersDisplayOptions());
		}
		m_pnlOrders.addActionListener(this);
	}

	/**
	 * Method to init the orders panel.
	 */
	private void initOrdersPanel() {
		// Only init orders panel if its selected in configuration
		if ((m_includedTabs & ORDERS_TAB) != 0) {
			// Create the panel if not done
			if (m_pnlOrders == null) {
				createOrdersPanel();
			}
		}
	}

	/**
	 * Method to create the serial panel.
	 */
	private void createSerialsCtrlPanel() {
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
			String fieldsTags[] = { "tz", "TT", "TR", "tA", "tB", "tC" };
			m_pnlSerialsCtrl = new ListDataViewer(fieldsTags, "Ln");
		}
		else {
			String fieldsTags[] = { "TT", "TR", "tA", "tB", "tC" };
			m_pnlSerialsCtrl = new ListDataViewer(fieldsTags, "Ln");
		}
	}

	/**
	 * Method to init the serials panel.
	 */
	private void initSerialsCtrlPanel() {
		// Only init serial controls panel if its selected in configuration
		if ((m_includedTabs & SERIALS_CTRL_TAB) != 0) {
			// Create the panel if not done
			if (m_pnlSerialsCtrl == null) {
				createSerialsCtrlPanel();
			}

			if (m_display2Item != null && !m_serialsCtrlPannelInitialized) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				m_serialsCtrlPannelInitialized = true;
				if (m_dsDisplay2Item == null) {
					configureAndSendDisplay2Item();
				}
				m_pnlSerialsCtrl.update(m_dsDisplay2Item);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Method to create the selection panel.
	 */
	private void createSelectionsPanel() {
		String detailedFieldsTags[] = { "A4", "G2", "A5", "A7", "B4", "A9", "B3", "G0", "G1", "A6", "B1", "B0",
				"B5" };
		String fieldsTags[];

		if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
			fieldsTags = new String[] { "A1", "B6", "QT", "A0", "A8" };
		}
		else {
			fieldsTags = new String[] { "A1", "B6", "A0", "A8" };
		}

		m_selectionListPanel = new ListDataViewer(fieldsTags, "l0",
			new SelectionDisplayOptions(), detailedFieldsTags) {

			protected DataList getData(IRecordSetElement record) {
				// Full selection details are fetched by the A1 control number. On failure the
				// row's own data is used.
				String selectionControlNumber = record.getField("A1");

				Display1Selection displaySelection1 = new Display1Selection(selectionControlNumber);
				try {
					DataSpace displaySelectionDataSpace = displaySelection1.sendAndReceive();

					return displaySelectionDataSpace.getDataList();
				}
				catch (HatWrapperException e) {
					e.printStackTrace();
				}
				return super.getData(record);
			}
		};

		m_selectionListPanel.addActionListener(this);
	}

	/**
	 * Method to init the selection panel.
	 */
	private void initSelectionsPanel() {
		// Only init selections panel if its selected in configuration
		if ((m_includedTabs & SELECTION_LIST_TAB) != 0) {
			// Create the panel if not done
			if (m_selectionListPanel == null) {
				createSelectionsPanel();
			}

			if (m_display2Item != null && !m_selectionsPanelInitialized) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				m_selectionsPanelInitialized = true;
				if (m_dsDisplay2Item == null) {
					configureAndSendDisplay2Item();
				}
				m_selectionListPanel.update(m_dsDisplay2Item);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * create the bound with information panel.
	 */
	private void createBoundWithInfoPanel() {
		// Fetches the bound-with links and parent for exactly this call number, with no partial
		// lookup.
		Display1Item d1Item = new Display1Item();
		d1Item.setItemIdentifier(getItemIdentifier());
		DisplayItemOptions options = new DisplayItemOptions();
		options.setDisplayBoundWithLinks(Flag.YES);
		options.setDisplayBoundWithParent(Flag.YES);
		d1Item.setDisplayOptions(options);
		d1Item.setPartialCallNumberLookup(false);
		DataSpace ds = null;
		try {
			ds = d1Item.sendAndReceive();
		}
		catch (HatWrapperException e) {
			e.printStackTrace();
		}
		ListData boundWith = ds != null ? ds.findlist("Lo") : new ListData("Lo", null);
		DisplayItemBoundWithLinksGroup bwGroup = new DisplayItemBoundWithLinksGroup(boundWith);
		m_pnlBoundWithInfo = new DisplayItemBoundWithPanel(bwGroup, new ArrayList());

		if (StationPreference.getLeftToRight()) {
			StateObject.setOrientation(m_pnlBoundWithInfo, ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			StateObject.setOrientation(m_pnlBoundWithInfo, ComponentOrientation.RIGHT_TO_LEFT);
		}

		JScrollPane scrollPane = new JScrollPane(m_pnlBoundWithInfo);
		if (!StationPreference.isVelsanixClassicLookAndFeel()) {
			scrollPane.getViewport().setBackground(ColorPropertyFile.get("wizardscreen.background"));
		}
		scrollPane.setBorder(null);

		// set the orientation of the component based upon the current locale
		if (StationPreference.getLeftToRight()) {
			scrollPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			scrollPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		m_scrollableBoundWithInfo = scrollPane;

	}

	/**
	 * Method to init the bound with information panel.
	 */
	private void initBoundWithInfoPanel() {
		// Only init information panel if its selected in configuration
		if ((m_includedTabs & BOUND_WITH_INFO_TAB) != 0) {
			// Create the panel if not done
			if (m_pnlBoundWithInfo == null) {
				createBoundWithInfoPanel();
			}

			if (m_dataSpace != null && !m_boundWithInfoPanelInitialized) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				m_boundWithInfoPanelInitialized = true;
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Method to init the accountability panel.
	 */
	private void initAccountabilityPanel() {
		// Only init information panel if its selected in configuration
		if ((m_includedTabs & ACCOUNTABILITY_TAB) != 0) {
			if (ConfigLib.isConfiguredToOne("_CFG_ACCOUNTABILITY")) {
				// Create the panel
				try {
					Display1Item d1 = new Display1Item();
					d1.setItemIdentifier(m_ItemIdentifier);
					DataSpace dataSpace = d1.sendAndReceive();

					// now scan to see if we have a gE block.
					SimpleData gESD = dataSpace.finddata("gE");
					//only create accountability panel if one exists
					if (gESD != null && gESD.getData() != null) {
						// The panel exists only when gE data is present; otherwise
						// m_accountabilityPanel keeps its previous value.
						m_accountabilityPanel = new AccountabilityPanel(dataSpace).addToScrollPane();
					}

				}
				catch (HatWrapperException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Method to send an EditItemPartD transaction
	 * 
	 * @return Result of the transaction that was sent.	 
	 */
	public String sendEditItemPartD() {
		EditItemPartD partD = new EditItemPartD();
		partD.setItemIdentifier(m_ItemIdentifier);

		String resultMsg = "";
		try {
			// On failure the result stays "", and callers in this class ignore the result.
			resultMsg = DataSpaceAdapter.getMessageFromDataSpace(partD.sendAndReceive());
		}
		catch (HatWrapperException e) {
			e.printStackTrace();
		}
		return resultMsg;
	}

	/**
	 * Fix the dataspace by merging the LT entries returned by Display1Item into a copy of the delivered dataspace.
	 */
	private static DataSpace patchDataSpaceEntries(DataSpace inDs, ItemIdentifier ii) throws HatWrapperException {
		if (inDs == null || ii == null) {
			return inDs;
		}

		Display1Item display1Item = new Display1Item();
		display1Item.setItemIdentifier(ii);
		display1Item.getDisplayOptions().setViewOfRecords("ALL");
		DataSpace dsNew = display1Item.sendAndReceive();
		ListData displayedEntries = dsNew.findlist("LT");

		DataSpace outDs = new DataSpace(inDs);

		ListData deliveredEntries = outDs.findlist("LT");
		ListData mergedEntries = RecordAdapter.mergeEntries(deliveredEntries, displayedEntries);

		if (mergedEntries != null) {
			outDs.removeList(deliveredEntries);
			outDs.addListData(mergedEntries);
		}
		return outDs;
	}

	/**
	 * Setup the record editor
	 */
	private void setupRecordEditor(ItemRecordAdapter adapter) {
		m_recordEditorPanel.setAdapter(adapter);
	}

	/*
	 * Patch the dataspace so that it has a new LN list in the Display1Item format
	 */
	private DataSpace patchLSTCALLCDtoDispItem1Format(DataSpace dataSpace) {
		// just remove old list
		dataSpace.removeList(dataSpace.findlist("LN"));
		// add new list
		ListData listData = new ListData("LN", null);
		// The LN list is rebuilt with one entry shaped like Display1Item output: WD 1, IQ the call
		// number, and DX the home library in a multi-library setup. Then come NQ, IZ 1 and
		// IS/IG/IL when an item ID is present, or IZ 0 when it is not. The argument is modified
		// and returned.
		dataSpace.addListData(listData);
		// add datalist
		DataList dataList = new DataList(null);
		listData.add(dataList);
		dataList.add(new SimpleData("WD", 1));
		String cn = DataSpaceAdapter.getStringSafe(dataSpace, "IQ");
		dataList.add(new SimpleData("IQ", cn));

		// record has a library
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
			String homeLibrary = DataSpaceAdapter.getStringSafe(dataSpace, "NS");
			dataList.add(new SimpleData("DX", homeLibrary));
		}

		String nq = DataSpaceAdapter.getStringSafe(dataSpace, "NQ");
		if (nq != null && nq.length() > 0) {
			dataList.add(new SimpleData("NQ", nq));
			dataList.add(new SimpleData("IZ", 1));
			// supply IS/IG/IL from the dataspace
			String is = DataSpaceAdapter.getStringSafe(dataSpace, "NB");
			// IS is taken from NB.
			dataList.add(new SimpleData("IS", is));
			String ig = DataSpaceAdapter.getStringSafe(dataSpace, "IG");
			dataList.add(new SimpleData("IG", ig));
			String il = DataSpaceAdapter.getStringSafe(dataSpace, "IL");
			dataList.add(new SimpleData("IL", il));
		}
		else {
			// Without an item ID, NQ is removed from the dataspace itself.
			dataSpace.removeData(new SimpleData("NQ", ""));
			dataList.add(new SimpleData("IZ", 0));
		}

		return dataSpace;
	}

	/**
	 * Method to update the modified state for this panel.
	 */
	public void updateModified() {
		// Only control, editor, volume/copy and collection exchange count; holdings and the list
		// tabs never mark the panel modified.
		boolean modCTRL = false;
		boolean modEDT = false;
		boolean modVC = false;
		boolean modCE = false;
		if (m_controlPanel != null && m_controlPanel.isModified()) {
			modCTRL = true;
		}
		if (m_recordEditorPanel != null && m_recordEditorPanel.isModified()) {
			modEDT = true;
		}
		if (m_volumeCopiesPanel != null && m_volumeCopiesPanel.isModified()) {
			modVC = true;
		}
		if (m_collectionExchangePanel != null && m_collectionExchangePanel.isModified()) {
			modCE = true;
		}

		setModified(modCTRL || modEDT || modVC || modCE);
	}

	/**
	 * Process events from the various embedded elements.
	 */
	public void actionPerformed(ActionEvent e) {
		// Events that arrive before a record is loaded or created are dropped.
		if (m_ItemIdentifier == null) {
			return;
		}

		Object source = e.getSource();

		// A list viewer is refreshed with a request holding only its own options, and this event
		// is not passed upward.
		if (source instanceof ListDataViewer) // if source is one of the list viewers like Orders/Serials/Selections
		{
			// refresh the list viewer
			Display2Item d2Item = new Display2Item(m_ItemIdentifier);
			((ListDataViewer)source).getDisplayOptions().addToRequest(d2Item);

			DataSpace dataSpace;
			try {
				dataSpace = d2Item.sendAndReceive();
				((ListDataViewer)source).update(dataSpace);
			}
			catch (HatWrapperException e1) {
				e1.printStackTrace();
			}
		}
		else {
			// Every event except a list refresh is passed upward as a new event with id 0 and an
			// empty command.
			if ("CallNumberChange".compareTo(e.getActionCommand()) == 0
				|| "ItemChange".compareTo(e.getActionCommand()) == 0) { // then we have a change in the copy tab
				// These commands are expected only from the volume/copy pane; any other source
				// fails the cast.
				VolumeCallPanel callPanel = (VolumeCallPanel)source;
				if (callPanel != null) {
					ItemIdentifier ii = callPanel.getSelected();
					if (ii != null && !ii.equals(m_ItemIdentifier)) {
						// m_ItemIdentifier is changed in place, so holders of the same object see
						// the new call number and item ID. The adapters get ii itself.
						m_ItemIdentifier.setCallNumber(ii.getCallNumber());
						m_ItemIdentifier.setItemID(ii.getItemID());

						if (m_recordInfo != null) {
							m_recordInfo.setItemIdentifier(ii);
						}
						if (m_titleInfo != null) {
							m_titleInfo.setItemIdentifier(ii);
						}
						if (m_ceInfo != null) {
							m_ceInfo.setItemIdentifier(ii);
						}

						if (m_dataSpace != null) {
							// IQ and NQ in the dataspace follow the selection, so panes filled
							// later start from it.
							m_dataSpace.addSimpleData(new SimpleData("IQ", m_ItemIdentifier.getCallNumber()));
							m_dataSpace.addSimpleData(new SimpleData("NQ", m_ItemIdentifier.getItemID()));
						}

						if (m_selectedItemId != null) {
							m_selectedItemId.setCallNumber(ii.getCallNumber());
							m_selectedItemId.setItemID(ii.getItemID());
						}
					}

				}
			}
			else if ("ItemIdentifierChange".compareTo(e.getActionCommand()) == 0) { // We have an item identifier change
				VolumeCallPanel callPanel = (VolumeCallPanel)source;
				if (callPanel != null) {
					ItemIdentifier ii = callPanel.getSelected();
					if (ii != null && !ii.equals(m_ItemIdentifier)) {
						m_ItemIdentifier.setCallNumber(ii.getCallNumber());
						m_ItemIdentifier.setItemID(ii.getItemID());

						if (m_recordInfo != null) {
							m_recordInfo.setItemIdentifier(ii);
						}
						if (m_titleInfo != null) {
							m_titleInfo.setItemIdentifier(ii);
						}
						if (m_ceInfo != null) {
							m_ceInfo.setItemIdentifier(ii);
						}

						if (m_dataSpace != null) {
							m_dataSpace.addSimpleData(new SimpleData("IQ", m_ItemIdentifier.getCallNumber()));
							m_dataSpace.addSimpleData(new SimpleData("NQ", m_ItemIdentifier.getItemID()));
						}

						if (m_selectedItemId != null) {
							m_selectedItemId.setCallNumber(ii.getCallNumber());
							m_selectedItemId.setItemID(ii.getItemID());
						}

						// Only an identifier change refreshes the modified date and by.
						updateDateModified();
					}

				}

			}
			else if (e.getSource() == m_collectionExchangePanel) { // if change comes from the collection exchange panel
				if ("CE_BIB_INFO_CHANGE".equals(e.getActionCommand())) { // then we have a CE_BIB change
					CollectionExchangeTitleInfoAdapter cceInfo = m_collectionExchangePanel.getCEAdapter();
					if (cceInfo != null && m_volumeCopiesPanel != null) {
						// The item pane is updated only when the volume/copy pane exists.
						ItemTabbedPanel tabbedPanel = m_volumeCopiesPanel.getItemTabbedPanel();
						if (tabbedPanel != null) {
							ItemInfoPanel itemInfoPanel = tabbedPanel.getItemInfoPanel();
							if (itemInfoPanel != null) {
								// update collection exchange bib info
								itemInfoPanel.updateCEBib(cceInfo.getBibInfo());
							}
						}
					}
				}
			}
			// propagate to the uper level of action listeners
			fireActionEvent(new ActionEvent(this, 0, ""));
		}
	}

	/**
	 * Method to get an iterator of all the tabs.
	 * 
	 * @return The requested Iterator.
	 */
	public Iterator iterator() {
		return new TabsIterator();
	}

	public void setNewTitle(boolean b) {
		m_bNewTitle = b;
	}

	public boolean getNewTitle() {
		return m_bNewTitle;
	}

	public Map getEditorConfiguration() {
		return m_editorConfiguration;
	}

	//iterator for ucommon wizard pane

	private class TabsIterator implements Iterator
	{
		private int m_cursor = 0;

		public boolean hasNext() {
			return (m_cursor == m_tabbedPane.getTabCount()) ? false : true;
		}

		public Object next() {
			try {
				// Tabs not yet built give null. The control scroll pane is mapped back to
				// ControlPanel so callers see the WizardPane. An index past the end raises
				// NoSuchElementException.
				Object next = m_tabbedPane.getComponentAt(m_cursor++);

				if (next instanceof VolumeCallPanel) {
					next = m_volumeCopiesPanel;
				}
				else if (next instanceof JScrollPane) {
					if (next == m_scrollableControlPanel) {
						next = m_controlPanel;
					}
				}

				return next;
			}
			catch (IllegalArgumentException e) {
				throw new NoSuchElementException();
			}
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	// --------------------------- INNER CLASS ---------------------------
	/**
	 * This class represents the title label on top of the tabbed pane.
	 */
	class TitleField extends JTextArea
	{
		TitleField(String val) {
			super(val);
			setForeground(Color.BLACK);
			if (!StationPreference.isVelsanixClassicLookAndFeel()) {
				setBackground(ColorPropertyFile.get("wizardscreen.background"));
			}
			else {
				// In the classic look the title area blends with the tabbed pane.
				setBackground(m_tabbedPane.getBackground());
			}
			setEditable(false);
			setBorder(null);
			setLineWrap(true);
			setWrapStyleWord(true);
		}
	}

	/**
	 * Add a button to the given toolbar.
	 */
	public static void addConfiguredButtonButtonToToolbar(JToolBar toolbar, ImageIcon icon, String toolText,
		boolean actionEnabled, ActionListener btnActionListener) {

		final JButton button = new JButton(icon);
		// The button is 4 pixels larger than its icon each way, e.g. a 16x16 icon gives 20x20.
		// Preferred and maximum sizes match, so the toolbar does not stretch it.
		Dimension size = new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 4);
		button.setPreferredSize(size);
		button.setMaximumSize(size);
		if (toolText != null && toolText.length() > 0) {
			button.setToolTipText(Translation.translate(toolText));
		}

		// Enable button.
		button.setEnabled(actionEnabled);
		button.addActionListener(btnActionListener);
		toolbar.add(button);
	}

	public void requestInitialFocus() {
		// Deferred so focus goes to the selected tab after pending events are handled.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				Component tab = m_tabbedPane.getSelectedComponent();
				if (tab instanceof JPanelEx) {
					((JPanelEx)tab).requestInitialFocus();
				}
			}
		});
	}

	public void cleanup() {
		m_titleProperties = null;
		removeListeners();
		if (m_tabbedPane != null) {
			// The listener goes before removeAll. Removing tabs changes the selection, which would
			// otherwise make stateChanged build panes during teardown.
			m_tabbedPane.removeChangeListener(m_tabbedPaneChangeLis);
			m_tabbedPaneChangeLis = null;
			m_tabbedPane.removeAll();
			// After cleanup m_tabbedPane is null, and of the public methods only selectTab checks
			// for that.
			m_tabbedPane = null;
		}
		if (m_volumeCopiesPanel != null) {
			m_volumeCopiesPanel.removeComponentListener(m_volumeCopiesPanelComponentLis);
			m_volumeCopiesPanelComponentLis = null;
			m_volumeCopiesPanel.cleanup();
			m_volumeCopiesPanel = null;
		}
		if (m_marcHoldingsPanel != null) {
			m_marcHoldingsPanel.removeListeners();
			m_marcHoldingsPanel = null;
		}

		if (m_recordEditorPanel != null) {
			m_recordEditorPanel.removeListeners();
			m_recordEditorPanel.removeAll();
			m_recordEditorPanel = null;
		}

		if (m_recordInfo != null) {
			m_recordInfo.cleanup();
			m_recordInfo = null;
		}
		removeAll();

		m_txtTitle = null;
	}

	public void updateTheme() {
		WFUIManager.updateTheme(m_controlPanel);
		WFUIManager.updateTheme(m_scrollableControlPanel);
		WFUIManager.updateTheme(m_recordEditorPanel);
		WFUIManager.updateTheme(m_marcHoldingsPanel);
		if (m_volumeCopiesPanel != null) {
			m_volumeCopiesPanel.updateTheme();
		}
		WFUIManager.updateTheme(m_collectionExchangePanel);
		WFUIManager.updateTheme(m_pnlOrders);
		WFUIManager.updateTheme(m_pnlSerialsCtrl);
		WFUIManager.updateTheme(m_pnlBoundWithInfo);
		WFUIManager.updateTheme(m_selectionListPanel);
	}

	public void updateFont() {
		WFUIManager.updateFont(m_txtTitle);
		WFUIManager.updateFont(m_controlPanel);
		WFUIManager.updateFont(m_scrollableControlPanel);
		WFUIManager.updateFont(m_recordEditorPanel);
		if (m_recordEditorPanel != null) {
			m_recordEditorPanel.updateFont();
		}
		WFUIManager.updateFont(m_marcHoldingsPanel);
		if (m_volumeCopiesPanel != null) {
			m_volumeCopiesPanel.updateFont();
		}
		WFUIManager.updateFont(m_collectionExchangePanel);
		WFUIManager.updateFont(m_pnlOrders);
		WFUIManager.updateFont(m_pnlSerialsCtrl);
		WFUIManager.updateFont(m_pnlBoundWithInfo);
		WFUIManager.updateFont(m_selectionListPanel);
	}

	private class OrderListDataViewer extends ListDataViewer
	{
		// -----------------------------------------------------

		public OrderListDataViewer(String[] fieldsTags, String listName, BasicDisplayOptions displayOptions) {
			super(fieldsTags, listName, displayOptions);
		}

		// -----------------------------------------------------

		protected void viewSelectedRecord() {
			// Selections made while the orders tab is not showing are ignored.
			if (m_tabbedPane.getSelectedComponent() != this) {
				return;
			}

			DataList selectedRecord = getSelected();
			if (selectedRecord != null) {
				// The current order is updated only when vendor QA, date QT and PO AH are all
				// non-empty.
				SimpleData sdVendor = selectedRecord.finddata("QA");
				if (sdVendor != null) {
					String strVendor = sdVendor.getData();
					if (strVendor != null && strVendor.length() > 0) {

						SimpleData sdDateCreated = selectedRecord.finddata("QT");
						if (sdDateCreated != null) {
							String strDateCreated = sdDateCreated.getData();
							if (strDateCreated != null && strDateCreated.length() > 0) {

								SimpleData sdPO = selectedRecord.finddata("AH");
								if (sdPO != null) {
									String strPO = sdPO.getData();
									if (strPO != null && strPO.length() > 0) {

										CurrentAPI.updateCurrentOrder(strVendor, strPO, strDateCreated);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
