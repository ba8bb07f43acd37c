/*
 * Builds the item form's panel area and fills it from item data fetched through the hat wrapper
 * layer. The constructor takes a list of panel type constants: zero types adds nothing, one type
 * is shown alone in a scroll pane, and two or more become tabs. createPanel keeps each panel it
 * builds in a field, and the other methods act only on panels whose field is non-null.
 * setDataModel passes the model to the item info panel, then fetches one display dataspace for all
 * list panels and runs loadRecord. loadRecord adds the status items those lists show. Charge
 * history is fetched only while its tab is selected and is cached until the next model change.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.BasicDisplayOptions;
import com.velsanix.components.lookup.HoldsDisplayOptions;
import com.velsanix.components.lookup.ListDataViewer;
import com.velsanix.components.lookup.RecordViewPanel;
import com.velsanix.hatwrapper.DisplayPolicy;
import com.velsanix.hatwrapper.DisplayPolicyElement;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.Transaction;
import com.velsanix.hatwrapper.adapters.CallNumberDataModel;
import com.velsanix.hatwrapper.adapters.CollectionExchangeTitleInfoAdapter;
import com.velsanix.hatwrapper.adapters.ItemDataModel;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.hatwrapper.policies.item.DisplayBills;
import com.velsanix.hatwrapper.policies.item.DisplayCharges;
import com.velsanix.hatwrapper.policies.item.DisplayHolds;
import com.velsanix.hatwrapper.policies.item.DisplayOrders;
import com.velsanix.platform.api.CurrentAPI;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.platform.dataspace.StackSpace;
import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.JTabbedPaneEx;
import com.velsanix.uiextensions.utils.JPanelEx;
import com.velsanix.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ItemTabbedPanel is a control that manages a Tab panel for Item forms.
 */
public class ItemTabbedPanel extends JPanelEx
{
    //Data codes added to list entries
    private final static String AVAIL_HOLD = "AVAIL_HOLD";
    /**
     * Both codes are used twice: as a column code in createPanel's display policies and as the key
     * of items loadRecord adds to list entries, so the two uses must match.
     */
    private final static String STATUS = "STATUS";

    /**
     * If you add new tabs please update getTitle below.
     */
    public final static int ITEM_INFO = 1;
    public final static int CIRCULATION = 2;
    public final static int BILLS = 3;
    public final static int CHECKOUTS = 4;
    public final static int HOLDS = 5;
    public final static int CHARGEHIST = 6;
    public final static int BOOKINGS = 7;

    //Panels
    private RecordViewPanel m_pnlCircInfo;
    private ListDataViewer  m_pnlBills;
    private ListDataViewer  m_pnlCheckouts;
    private ListDataViewer  m_pnlHolds;
    private ListDataViewer  m_pnlChargeHistory;
    private ListDataViewer  m_pnlBookings;
    private ItemInfoPanel m_pnlItemInfo;

    private JTabbedPaneEx   m_TabbedPane;
    private ItemDataModel m_DataModel;
    private String m_dividerName;
    private CollectionExchangeTitleInfoAdapter m_dsAdapter;

    /**
     * Change listener.
     */
    private ChangeListener m_TabChangeListener;
    /**
     * Cached charge history result; null means it must be fetched again the next time the charge
     * history tab is selected.
     */
    private DataSpace m_dsChargeHistory;

    private TitleProperties m_titleProperties;

    /**
     * False only when ConfigLib reports _CFG_DEMAND_MANAGEMENT configured as "0"; when true, the
     * hold detail policies gain the "h4" and "h5" columns.
     */
    private boolean m_bShowSuspendDates = !ConfigLib.isConfigured("_CFG_DEMAND_MANAGEMENT", "0");

    /**
     * Passed unchanged to each ItemInfoPanel that createPanel builds.
     */
    private boolean m_bPlatformHelper = false;

    public static final String ITEM_TABBED_PANEL = ".ItemTabbedPanel";

    /**
     * Constructs a <code>ItemTabbedPanel</code> object.
     * @param bEditableRequired Specifies whether the extended info fields will be editable.
     * @param bFullRequired Whether the forms should be full mode or compact
     * @param rPanelTypeList The panels that will constitute this tabbed panel
     * @param sDividerPrefix The prefix of this panel's divider name
     * @param bPlatformHelper Use Platform Helper
     * @param titleProperties The titleProperties backing the form
     */
    public ItemTabbedPanel(boolean bEditableRequired, boolean bFullRequired, List rPanelTypeList, String sDividerPrefix, boolean bPlatformHelper, TitleProperties titleProperties)
    {
        // Both fields are stored before initialize runs, because createPanel reads them when it
        // builds the item info panel.
        m_bPlatformHelper = bPlatformHelper;
        m_titleProperties = titleProperties;
        initialize(bEditableRequired, bFullRequired, rPanelTypeList, sDividerPrefix);
    }

    private void initialize(boolean bEditableRequired, boolean bFullRequired, List rPanelTypeList, String sDividerPrefix)
    {
        // For example, prefix "cat" gives divider name "cat.ItemTabbedPanel". With no prefix
        // the divider name stays null.
        if (sDividerPrefix != null) 
        {
            StringBuffer sb = new StringBuffer(sDividerPrefix);
            sb.append(ITEM_TABBED_PANEL);
            m_dividerName = sb.toString();
        }
        // A null list means only the item info panel, so a caller can pass null to get the plain
        // single-panel form.
        if (rPanelTypeList == null)
        {
            rPanelTypeList = new ArrayList(1);
            rPanelTypeList.add(new Integer(ITEM_INFO));
        }
        
        JPanel pnl = null;
        setLayout(new BorderLayout());
        // The count of panel types sets the layout: 0 adds no child, 1 wraps the single panel in a
        // scroll pane with no tabs, and 2 or more build a tabbed pane. Because m_TabbedPane is set
        // only in the last case, other methods use its nullness to tell tabbed from single-panel
        // mode.
        switch (rPanelTypeList.size()) {
            case 0:
                break;
            case 1:
                JScrollPane scrollPane = new JScrollPane(
                        createPanel(bEditableRequired, bFullRequired, ((Integer) rPanelTypeList.get(0)).intValue())
                );
                // Outside the classic look and feel, the viewport takes the wizard screen
                // background so the area around the panel matches the rest of the wizard.
                if (!StationPreference.isVelsanixClassicLookAndFeel())
                    scrollPane.getViewport().setBackground(
                            ColorPropertyFile.get("wizardscreen.background"));
                if (StationPreference.getLeftToRight())
                    scrollPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                else
                    scrollPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                scrollPane.setBorder(null);
                add (scrollPane);
                break;
            default:
                // The change listener is registered before any tab is added, so it is in place for
                // every later selection change; it is removed again in cleanup.
                m_TabbedPane = new JTabbedPaneEx(JTabbedPaneEx.USE_ALT_MASK | JTabbedPaneEx.USE_STATION_PREFERENCE_COMPONENT_ORIENTATION);
                m_TabChangeListener = new TabChangeListener();
                m_TabbedPane.addChangeListener(m_TabChangeListener);
                for (int i = 0; i < rPanelTypeList.size(); i++) {
                    int nPanelType = ((Integer) rPanelTypeList.get(i)).intValue();
                    pnl = createPanel(bEditableRequired, bFullRequired, nPanelType);
                    // Only the item info tab is wrapped in a scroll pane, with the same
                    // orientation, background and borderless setup as the single-panel case; list
                    // tabs are added as they are.
                    if (nPanelType == ITEM_INFO) {
                        //Create a ScrollPane on item info page since it'll now
                        //include our associated order record after circulation info
                        scrollPane = new JScrollPane(pnl);
                        if (StationPreference.getLeftToRight())
                            scrollPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                        else
                            scrollPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                        if (!StationPreference.isVelsanixClassicLookAndFeel())
                            scrollPane.getViewport().setBackground(
                                    ColorPropertyFile.get("wizardscreen.background"));
                        scrollPane.setBorder(null);
                        m_TabbedPane.addTab(getTitle(nPanelType), scrollPane);
                    } else {
                        m_TabbedPane.addTab(getTitle(nPanelType), pnl);
                    }
                }

                add(m_TabbedPane);
                break;
        }

    }

    /**
     * Returns "" for any type outside the seven constants. The translated titles also identify
     * tabs: setDataModel and TabChangeListener find the charge history tab by comparing its title
     * with getTitle(CHARGEHIST).
     */
    private String getTitle(int type)
    {
        String sTitle = "";
        switch (type) {
        case ITEM_INFO:
            sTitle = Translation.translate("$<cat_isd_item_info>");
            break;
        case CIRCULATION:
            sTitle = Translation.translate("$<cat_isd_circ_info>");
            break;
        case BILLS:
            sTitle = Translation.translate("$<cat_isd_bills>");
            break;
        case CHECKOUTS:
            sTitle = Translation.translate("$<cat_isd_checkouts>");
            break;
        case HOLDS:
            sTitle = Translation.translate("$<cat_isd_holds>");
            break;
        case CHARGEHIST:
            sTitle = Translation.translate("$<charge_history>");
            break;
        case BOOKINGS:
            sTitle = Translation.translate("$<hw_bookings>");
        default :
        }
        
        return sTitle;
    }
    
    /**
     * Sets the CollectionExchangeTitleInfoAdapter
     * 
     * @param adapter
     */
    public void setDsAdapter(CollectionExchangeTitleInfoAdapter adapter)
    {
        m_dsAdapter = adapter;
    }

    /**
     * Besides storing the viewer, this registers the panel as its action listener, so actions in
     * the bills list trigger actionPerformed, which fetches a fresh dataspace and reloads.
     */
    public void setBillsPanel(ListDataViewer pnl)
    {
        m_pnlBills = pnl;
        if (m_pnlBills != null) {
            m_pnlBills.addActionListener(this);
        }
    }

    public ListDataViewer getBillsPanel()
    {
        return m_pnlBills;
    }

    public void setCheckoutsPanel(ListDataViewer pnl)
    {
        m_pnlCheckouts = pnl;
        if (m_pnlCheckouts != null) {
            m_pnlCheckouts.addActionListener(this);
        }
    }

    public ListDataViewer getCheckoutsPanel()
    {
        return m_pnlCheckouts;
    }

    public void setHoldsPanel(ListDataViewer pnl)
    {
        m_pnlHolds = pnl;
        if (m_pnlHolds != null) {
            m_pnlHolds.addActionListener(this);
        }
    }

    public ListDataViewer getHoldsPanel()
    {
        return m_pnlHolds;
    }

    public RecordViewPanel getCircPanel()
    {
        return m_pnlCircInfo;
    }

    /**
     * Unlike the bills, checkouts and holds setters, this adds no action listener, so actions in
     * the bookings viewer do not trigger the reload in actionPerformed.
     */
    public void setBookingsPanel(ListDataViewer pnl)
    {
        m_pnlBookings = pnl;
    }

    /**
     * Helper method to create a panel
     *
     * @param bEditableRequired Are the forms editable or not
     * @param bFullRequired Is it the full form or compact form
     * @param nPanelType The type of panel to create
     * @return The panel that was created
     */
    private JPanel createPanel(boolean bEditableRequired, boolean bFullRequired, int nPanelType) 
    {
        // Each case stores the new panel in its field. Later calls to loadRecord,
        // getDisplay2ItemDataSpace and setDataModel decide what to fetch and update from which
        // fields are non-null. An unknown type returns null.
        JPanel pnl = null;
        
        switch (nPanelType) {
        
        case ITEM_INFO:
            m_pnlItemInfo = new ItemInfoPanel(bEditableRequired, bFullRequired, m_bPlatformHelper, m_titleProperties);

            pnl = m_pnlItemInfo;
            break;
            
        case CIRCULATION:
            String[] circ_codes = {"UI", "IH", "Nm", "N1", "IY", "Ub", "IE"};
            // A single-record view built from the listed codes; the two null arguments are passed
            // as they stand.
            m_pnlCircInfo = new RecordViewPanel(DisplayPolicy.createDisplayPolicy(circ_codes), null, null);
            pnl = m_pnlCircInfo;
            break;

        case BILLS:
            ArrayList mainBillPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"UO", "UA", "BH", "BD"});
            List subBillPolicy = null;
            // With _CFG_MULTI configured to one, an "NS" column is put first in the detail policy
            // and renamed, so its index 0 is the one given the bill library label.
            if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
                subBillPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"NS", "BI", "BK", "BL", "BF", "BB", "BC", "BQ", "BT"});
                ((DisplayPolicyElement) subBillPolicy.get(0)).setName("$<cat_isd_bill_library>");
            } else {
                subBillPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"BI", "BK", "BL", "BF", "BB", "BC", "BQ", "BT"});
            }
            // "LF" is the list code the viewer reads from the dataspace. The BillsDisplayOptions
            // instance later adds its own settings to the display request in
            // getDisplay2ItemDataSpace.
            pnl = new ItemListDataViewer(mainBillPolicy, "LF", new BillsDisplayOptions(), subBillPolicy, m_dividerName);
            setBillsPanel((ListDataViewer) pnl);
            break;

        case CHECKOUTS:
            // Index 2 of this policy is the STATUS column that loadRecord fills, and it is renamed
            // below.
            List mainCheckoutsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"UO", "UA", STATUS, "CI"});
            List subCheckoutsPolicy = null;
            if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
                // The index renamed to the fine label shifts with the leading "NS": "BH" is at
                // index 6 here and at index 5 in the list without "NS".
                subCheckoutsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"NS", "CA", "CZ", "CC", "CD", "CB",
                        "BH", "CQ", "CX", "CJ", "CV", "CE"});
                ((DisplayPolicyElement) subCheckoutsPolicy.get(0)).setName("$<cat_isd_checkout_library>");
                ((DisplayPolicyElement) subCheckoutsPolicy.get(6)).setName("$<hw_chg_fine>");
            } else {
                subCheckoutsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"CA", "CZ", "CC", "CD", "CB", "BH",
                        "CQ", "CX", "CJ", "CV", "CE"});
                ((DisplayPolicyElement) subCheckoutsPolicy.get(5)).setName("$<hw_chg_fine>");
            }
            ((DisplayPolicyElement) mainCheckoutsPolicy.get(2)).setName("$<hw_holds_status>");
            pnl = new ItemListDataViewer(mainCheckoutsPolicy, "LE", new CheckoutsDisplayOptions(), subCheckoutsPolicy, m_dividerName);
            setCheckoutsPanel((ListDataViewer) pnl);
            break;

        case HOLDS:
            // Index 3 is the AVAIL_HOLD column. loadRecord gives every hold entry exactly one
            // AVAIL_HOLD item, so this column is filled for each row.
            List mainHoldsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"UO", "UA", "HK", AVAIL_HOLD});
            List subHoldsPolicy = null;
            if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
                // The first ten codes are the same with and without the suspend columns, so the
                // renames at indices 8 ("DX") and 9 ("NS") hold in both variants.
                if (m_bShowSuspendDates) {
                    subHoldsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"HE", "HF", "HA", "HB", "HD", "DH",
                            "h7", "HO", "DX", "NS", "HG", "h4", "h5", "HU"});
                } else {
                    subHoldsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"HE", "HF", "HA", "HB", "HD", "DH",
                            "h7", "HO", "DX", "NS", "HG", "HU"});
                }
                ((DisplayPolicyElement) subHoldsPolicy.get(8)).setName("$<hw_holds_placed_at_lib>");
                ((DisplayPolicyElement) subHoldsPolicy.get(9)).setName("$<hw_holds_owning_lib>");
            } else {
                if (m_bShowSuspendDates) {
                    subHoldsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"HE", "HF", "HA", "HB", "HD", "DH",
                            "h7", "HG", "h4", "h5", "HU"});
                } else {
                    subHoldsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"HE", "HF", "HA", "HB", "HD", "DH",
                            "h7", "HG", "HU"});
                }
            }
            ((DisplayPolicyElement) mainHoldsPolicy.get(3)).setName("$<hw_holds_status>");
            pnl = new ItemListDataViewer(mainHoldsPolicy, "LD", new HoldsDisplayOptions(), subHoldsPolicy, m_dividerName);
            setHoldsPanel((ListDataViewer) pnl);
            break;

        case CHARGEHIST:
            String[] hist_codes = {"UO", "UA", "CA", "CF", "Ar", "As"};
            // A plain ListDataViewer, not the ItemListDataViewer subclass, so selecting a charge
            // history row never calls setCurrent. Its list code "Le" matches the list
            // getChargeHistory adds items to.
            m_pnlChargeHistory = new ListDataViewer(hist_codes, "Le");
            pnl = m_pnlChargeHistory;
            break;

        case BOOKINGS:            
            // With _CFG_MULTI the policy has "NS" at index 3, which is relabelled. Without it, a
            // plain code array is used with the two-argument constructor.
            if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
            {
                List BookingsPolicy = DisplayPolicy.createDisplayPolicy(new String[]{"UO", "UA", "bt", "NS", "bx", "bk", "bl"});
                ((DisplayPolicyElement) BookingsPolicy.get(3)).setName("$<item_library_cs>");
                pnl = new BookingListDataViewer(BookingsPolicy, "Lc", null, null, getClass().getName());
            }
            else
            {
                String[] booking_code = {"UO", "UA", "bx", "bk", "bl"};     // requestor & booking
                pnl = new BookingListDataViewer(booking_code, "Lc");
            }
            setBookingsPanel((ListDataViewer) pnl);
            break;

        }
        return pnl;
    }

    /**
     * Update all panels using from backing dataspace
     * @param ds The backing dataspace
     * @throws HatWrapperException
     */
    public void loadRecord(DataSpace ds)  throws HatWrapperException
    {
        if (m_pnlCircInfo != null) 
        {
            m_pnlCircInfo.update(ds);
        }

        if (m_pnlBills != null) 
        {
            m_pnlBills.update(ds);
        }

        // Before the checkouts viewer updates, each entry in its list gets STATUS items. A
        // non-empty "CQ" adds one, and if "CQ" is empty, "CJ" equal to "Y" adds one instead. A
        // non-empty "CS" adds another, and "CG" of LOST-ASSUM or LOST-CLAIM adds a third. For
        // example, an entry with "CQ" set, "CS" set and "CG" LOST-CLAIM ends up with three STATUS
        // items.
        if (m_pnlCheckouts != null) 
        {
            ListData list = ds.findlist(m_pnlCheckouts.getListCode());
            if (list != null) 
            {
                DataList entry = null;
                int size = list.size();
                for (int i = 0; i < size; ++i) 
                {
                    entry = list.getEntry(i);
                    if (entry != null) 
                    {
                        SimpleData sdClaimReturned = entry.finddata("CQ");
                        if (sdClaimReturned != null && sdClaimReturned.getData() != null && sdClaimReturned.getData().length() > 0)
                            entry.add(new SimpleData(STATUS, Translation.translate("$<hw_date_claims_returned>")));
                        else 
                        {
                            SimpleData sdNumInvoice = entry.finddata("CJ");
                            if (sdNumInvoice != null && sdNumInvoice.getData().equals("Y"))
                                entry.add(new SimpleData(STATUS, Translation.translate("$<hw_number_of_overdue_notices>")));
                        }
                        SimpleData sdOverdue = entry.finddata("CS");
                        if (sdOverdue != null && sdOverdue.getData() != null && sdOverdue.getData().length() > 0)
                            entry.add(new SimpleData(STATUS, Translation.translate("$<overdue:u>")));
                        SimpleData sdLost = entry.finddata("CG");
                        if (sdLost != null && sdLost.getData().equals("LOST-ASSUM"))
                            entry.add(new SimpleData(STATUS, Translation.translate("$<LOCN_desc_lostassum>")));
                        else if (sdLost != null && sdLost.getData().equals("LOST-CLAIM"))
                            entry.add(new SimpleData(STATUS, Translation.translate("$<LOCN_desc_lostclaim>")));
                    }
                }
            }
            m_pnlCheckouts.update(ds);
        }

        if (m_pnlHolds != null) 
        {
            // Each non-null hold entry gets exactly one AVAIL_HOLD item. If "HJ" is "Y", "4M"
            // equal to "Y" selects the mail text and any other "4M" selects the available text;
            // any other "HJ" gives the unavailable text.
            ListData list = ds.findlist(m_pnlHolds.getListCode());
            if (list != null) 
            {
                DataList entry = null;
                for (int i = 0, size = list.size(); i < size; ++i) 
                {
                    entry = list.getEntry(i);
                    if (entry != null) 
                    {
                        String sAvailableForPickup = "HJ";
                        SimpleData sdAvailableForPickup = entry.finddata(sAvailableForPickup);
                        if (sdAvailableForPickup != null && sdAvailableForPickup.getData().equals("Y"))
                        {
                            SimpleData sdWillMail = entry.finddata("4M");
                            if (sdWillMail != null && sdWillMail.getData().equals("Y"))
                                entry.add(new SimpleData(AVAIL_HOLD, Translation.translate("$<available_for_mail:u>")));
                            else
                                entry.add(new SimpleData(AVAIL_HOLD, Translation.translate("$<hw_holds_available>")));
                        }
                        else
                            entry.add(new SimpleData(AVAIL_HOLD, Translation.translate("$<hw_holds_unavailable>")));
                    }
                }
            }
            m_pnlHolds.update(ds);            
        }

        if (m_pnlBookings != null)
        {
            m_pnlBookings.update(ds);            
        }


    }

    /**
     * Ends any actions that might be currently taking place for the panels
     * @return True if no error occurred, false if an error occurred.
     */
    public boolean stopEditing()
    {
        // With no item info panel there is nothing to stop, so this reports success; otherwise the
        // result of stopping the extended info editor's cell edit is returned.
        return (m_pnlItemInfo == null || m_pnlItemInfo.getExtendedInfoEditor().stopCellEditing());
    }

    /**
     * Whether the data in the current panel is valid.
     *
     * @return true Data is valid false otherwise
     */
    public boolean isDataValid()
    {
        return (m_pnlItemInfo == null || m_pnlItemInfo.isDataValid());
    }

    /**
     * Checks if the user has changed anything and updates modified appropriately.
     */
    public void updateModified()
    {
        if (m_pnlItemInfo != null)
            m_pnlItemInfo.updateModified();
    }
    /**
     * Reports whether the extended info has been modified.
     * @return True if modified otherwise false.
     */    
    public boolean isModified()
    {
        return m_pnlItemInfo != null && m_pnlItemInfo.isModified();
    }
    
    /**
     * Resets the tabbed panel back to it's original state
     */
    public void reset()
    {
        if (m_pnlItemInfo != null)
            m_pnlItemInfo.reset();
    }
    /**
     * Gets the contained ItemInfoPanel
     * @return Contained ItemInfoPanel
     */
    public ItemInfoPanel getItemInfoPanel()
    {
        return m_pnlItemInfo;
    }

    /**
     * Stores away a reference to the DataModel and causes the
     * other panel to reload if necessary.
     *
     * @param dm The new DataModel
     * @exception HatWrapperException
     */
    public void setDataModel(ItemDataModel dm, CallNumberDataModel dmCallNumber) throws HatWrapperException
    {
        // The model is stored first because getDisplay2ItemDataSpace and getChargeHistory below
        // both read m_DataModel.
        m_DataModel = dm;
        if (m_pnlItemInfo != null)
        {
            // If the adapter is CollectionExchangeTitleInfoAdapter update 
            // the ds with CE bibs.
            if (m_dsAdapter != null)
            {
                // The CE bib info is passed in before the item info panel gets the new model, so
                // that setDataModel on the panel runs after the bib update.
                m_pnlItemInfo.updateCEBib(m_dsAdapter.getBibInfo());
            }
            
            m_pnlItemInfo.setDataModel(m_DataModel, dmCallNumber);
        }

        // The display dataspace is fetched only when at least one panel that loadRecord updates
        // exists, which avoids a request for item-info-only forms.
        if (m_pnlCircInfo != null || m_pnlBills != null || m_pnlCheckouts != null || m_pnlHolds != null || m_pnlBookings != null) 
        {
            loadRecord(getDisplay2ItemDataSpace());
        }

        if (m_TabbedPane != null) 
        {
            String sSelectedTitle = m_TabbedPane.getTitleAt(m_TabbedPane.getSelectedIndex());
            // If charge history is the visible tab, it is fetched and shown now. Otherwise the
            // cache is cleared so TabChangeListener fetches it for the new item when the tab is
            // next selected.
            if (getTitle(CHARGEHIST).equals(sSelectedTitle)) 
            {
                m_dsChargeHistory = getChargeHistory();
                if (m_pnlChargeHistory != null)
                {
                    m_pnlChargeHistory.update(m_dsChargeHistory);
                }
            } 
            else 
            {
                //Set charge history dataspace to null so when a user goes to the charge history panel
                //the charge history record will populate the panel with the new dataspace.
                m_dsChargeHistory = null;
            }
        }
    }

    /**
     * Sends a RetrieveChargeHistory request with user ID "ALL" for the current item. Each entry of
     * the returned "Le" list then gets an "NQ" item holding the item ID. It requires m_DataModel
     * to be set, and it returns null when the transaction returns no dataspace.
     */
    private DataSpace getChargeHistory() throws HatWrapperException
    {
        DataSpace ds = null;
        
        RetrieveChargeHistory retChargeHistory = new RetrieveChargeHistory();
        retChargeHistory.setUserID("ALL");
        retChargeHistory.setItemIdentifier(m_DataModel.getItemIdentifier());
        ds = retChargeHistory.sendAndReceive();
        if (ds != null) {
            ListData list = ds.findlist("Le");
            if (list != null) {
                DataList entry = null;
                for (int i = 0; i < list.size(); i++) {
                    entry = (DataList) list.getEntry(i);
                    entry.add(new SimpleData("NQ", m_DataModel.getItemIdentifier().getItemID()));
                }
            }
        }
        return ds;
    }
    
    private DataSpace getDisplay2ItemDataSpace() throws HatWrapperException
    {
        if (m_DataModel == null) return null;
        
        // The request starts with comments, serial controls, charges, holds, orders and bills all
        // turned off, and bookings on only when a bookings viewer exists. Each existing bills,
        // checkouts or holds viewer then adds what its display options require, so one request
        // serves every list panel.
        Display2Item display2Item = new Display2Item(m_DataModel.getItemIdentifier());
        display2Item.setDisplayBooking(m_pnlBookings != null);
        display2Item.setDisplayComment(false);
        display2Item.setDisplaySerialControls(false);        
        display2Item.setDisplayCharges(DisplayCharges.NO_CHARGES);
        display2Item.setDisplayHolds(DisplayHolds.NO_HOLDS);
        display2Item.setDisplayOrders(DisplayOrders.NO_ORDERS);
        display2Item.setDisplayBills(DisplayBills.NO_BILLS);
        if (m_pnlBills != null) 
            m_pnlBills.getDisplayOptions().addToRequest(display2Item);
        if (m_pnlCheckouts != null) 
            m_pnlCheckouts.getDisplayOptions().addToRequest(display2Item);
        if (m_pnlHolds != null) 
            m_pnlHolds.getDisplayOptions().addToRequest(display2Item);
        return m_DataModel.getDisplay2ItemDataSpace(display2Item);
    }

    /**
     * Add the listener to the item info panel
     * @param listener The new ActionListener
     */
    synchronized public void addActionListener(ActionListener listener)
    {
        if (m_pnlItemInfo != null)
            m_pnlItemInfo.addActionListener(listener);
    }

    /**
     * Listens to actions from item list data viewers and
	 * updates the ds record information accordingly.
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        // Only events from list viewers cause a reload: a fresh dataspace is fetched and
        // loadRecord refills all panels. A HatWrapperException is printed and the current display
        // stays as it was.
        if (e.getSource() instanceof ListDataViewer) 
        {
            try {
                DataSpace ds = getDisplay2ItemDataSpace();
                if (ds != null)
                    loadRecord(ds);
            } catch (HatWrapperException hwe) {
				hwe.printStackTrace();
            }
        }
    }

    /**
     * Acts only in single-panel mode with an item info panel; in tabbed mode this overload does
     * nothing.
     */
    public void requestInitialFocus(boolean full) 
    {
        if (m_TabbedPane == null && m_pnlItemInfo != null)
            m_pnlItemInfo.requestInitialFocus(full);
    }

    /**
     * Focuses the selected tab's component, or the item info panel when there are no tabs. The
     * barcode check then runs whenever an item info panel exists, whichever component received
     * focus.
     */
    public void requestInitialFocus()
    {
        if (m_TabbedPane != null) 
        {
            Component cmp = m_TabbedPane.getSelectedComponent();
            if (cmp != null)
                cmp.requestFocus();
        }
        else if (m_pnlItemInfo != null)
            m_pnlItemInfo.requestFocus();
        
        if(m_pnlItemInfo != null)
        {
            m_pnlItemInfo.checkBarcodeError();
        }
    }

    /**
     * Cleans up Pane.
     */
    public void cleanup() {
        // The item info panel is cleaned up and dropped, so later calls to the methods that guard
        // on m_pnlItemInfo become no-ops.
        if (m_pnlItemInfo != null) {
            m_pnlItemInfo.cleanup();
            m_pnlItemInfo = null;
        }
        
        if (m_TabbedPane != null)
        {
        	m_TabbedPane.removeChangeListener(m_TabChangeListener);
            m_TabChangeListener = null;
        }
    }

    public void updateFont() {
        if (m_pnlItemInfo != null)
            m_pnlItemInfo.updateFont();
    }

   /**
    *
    * Tab Change listener. Responds to changes to the selected
    * tab.
    */
    private class TabChangeListener implements ChangeListener {
        public TabChangeListener() {
            super();
        }

        public void stateChanged(final ChangeEvent e) {
            if (e.getSource() == m_TabbedPane) {
                String sSelectedTitle = m_TabbedPane.getTitleAt(m_TabbedPane.getSelectedIndex());
                if (getTitle(CHARGEHIST).equals(sSelectedTitle)) {
                    try {
                        // A fetch failure is only printed; the panel is then updated with whatever
                        // m_dsChargeHistory holds, which may still be null.
                        if (m_dsChargeHistory == null)
                            m_dsChargeHistory = getChargeHistory();
                    } catch (HatWrapperException hwe) {
						hwe.printStackTrace();
                    }
                    if (m_pnlChargeHistory != null)
                        m_pnlChargeHistory.update(m_dsChargeHistory);
                } else if (m_TabbedPane.getSelectedComponent() instanceof ItemListDataViewer) {
                    ItemListDataViewer itemViewer = (ItemListDataViewer) m_TabbedPane.getSelectedComponent();
                    if (itemViewer != null)
                        itemViewer.setCurrent();
                }
                
                if (m_TabbedPane.getSelectedComponent() != null)
                    m_TabbedPane.getSelectedComponent().requestFocus();
            }
        }
    }

    /**
     * This class is used for setting the current patron.
     */
    class ItemListDataViewer extends ListDataViewer {
        public ItemListDataViewer(List mainPolicy, String listCode, BasicDisplayOptions dispOptions, List viewPolicy, String dividerName)
        {
            super(mainPolicy, listCode, dispOptions, viewPolicy, dividerName);
        }

        public ItemListDataViewer(String[] codes, String contextCode)
        {
            super(codes, contextCode);
        }

        protected void viewSelectedRecord()
        {
            super.viewSelectedRecord();

            // Update current unless another tab of the tabbed pane is showing.
            if (m_TabbedPane == null || m_TabbedPane.getSelectedComponent() == this) {
                setCurrent();
            }
        }

        /**
         * The current user is updated only when the selected row has a non-empty "UO" or "Uk". For
         * example, "UO" empty and "Uk" set still updates it. "UA" is optional and passed as null
         * when missing, and the fourth argument is always null.
         */
        public void setCurrent()
        {
            DataList entry = getSelected();
            if (entry != null)
            {
                String uo = null;
                String uk = null;
                String ua = null;
                SimpleData sd = entry.finddata("UO");
                if (sd != null)
                {
                    uo = sd.getData();
                }
                sd = entry.finddata("Uk");
                if (sd != null)
                {
                    uk = sd.getData();
                }
                if ((uo != null && uo.length() > 0) || (uk != null && uk.length() > 0))
                {
                    sd = entry.finddata("UA");
                    if (sd != null)
                    {
                        ua = sd.getData();
                    }
                    CurrentAPI.updateCurrentUser(uo, uk, ua, null);
                }
            }
        }
    }

/**
 * A transaction sent with code "hR". addToRequest adds a "UO" node only when a user ID is set, and
 * then always asks the item identifier to add itself, so setItemIdentifier must be called before
 * the request is built.
 */
class RetrieveChargeHistory  extends Transaction 
{
    private ItemIdentifier m_ItemIdentifier;
    private String m_UserID;

    RetrieveChargeHistory()
    {
        this(null, "hR");
    }

    public void setUserID(String uid)
    {
        m_UserID = uid;
    }
    public void setItemIdentifier(ItemIdentifier ii)
    {
        m_ItemIdentifier = ii;
    }
    RetrieveChargeHistory(StackSpace ss, String et)
    {
        super(ss, et, "hR", 7);
    }

    protected void addToRequest(Request req)
    {
        if (m_UserID != null)
        {
            req.addNode("UO", m_UserID);
        }
        m_ItemIdentifier.addToRequest(req);
    }

    public void reset()
    {
        m_UserID = null;
        // After reset the user ID is null, so no "UO" node is sent, and the identifier is a new
        // empty ItemIdentifier instead of null.
        m_ItemIdentifier = new com.velsanix.hatwrapper.item.ItemIdentifier();
    }

    public boolean equals(Object o)
    {
        boolean ret = false;
        RetrieveChargeHistory rhc;
        // Equal only to another RetrieveChargeHistory whose base transaction, item identifier and
        // user ID all match; any other type or null gives false.
        if ((o != null) && (o instanceof RetrieveChargeHistory))
        {
            rhc = (RetrieveChargeHistory) o;
            ret = super.equals(o);
            ret = ret && m_ItemIdentifier.equals(rhc.m_ItemIdentifier);
            ret = ret && Utils.equals(m_UserID, rhc.m_UserID);
        }
        return ret;
    }

    public Object clone()
    {
        RetrieveChargeHistory clone = (RetrieveChargeHistory) super.clone();
        // The identifier is cloned rather than shared, so changing it on the copy leaves this
        // instance unchanged.
        clone.setItemIdentifier((ItemIdentifier) m_ItemIdentifier.clone());
        clone.setUserID(m_UserID);
        return clone;
    }

}
    class BookingListDataViewer extends  ItemListDataViewer
    {
        private String title = null;
        private String author = null;
        public BookingListDataViewer(List mainPolicy, String listCode, BasicDisplayOptions dispOptions, List viewPolicy, String dividerName)
        {
            super(mainPolicy, listCode, dispOptions, viewPolicy, dividerName);
        }

        public BookingListDataViewer(String[] codes, String contextCode)
        {
            super(codes, contextCode);
        }

        /**
         * After the normal list update, title and author are read from the dataspace's top-level
         * "IB" and "IA" items; if a later dataspace lacks them, the earlier values are kept.
         */
        public void update(DataSpace ds)
        {
            super.update(ds);
            SimpleData sd = ds.finddata("IB");
            if (sd != null)
                title = sd.getData();
            sd = ds.finddata("IA");
            if (sd != null)
                author = sd.getData();
        }

        public void setCurrent()
        {
            // The superclass call updates the current user first; the current booking is then set
            // from the selected row's "bx", "bw", "bo", "UA", "UO" and "Uk" plus the stored title
            // and author, with null for any item that is missing.
            super.setCurrent();
            DataList dl = getSelected();
            if (dl != null)
            {
                String bx = null, bw = null, bo = null, ua = null, uo = null, uk = null;
                SimpleData sd = dl.finddata("bx");
                if (sd != null)
                    bx = sd.getData();
                sd = dl.finddata("bw");
                if (sd != null)
                    bw = sd.getData();
                sd = dl.finddata("bo");
                if (sd != null)
                    bo = sd.getData();
                sd = dl.finddata("UA");
                if (sd != null)
                    ua = sd.getData();
                sd = dl.finddata("UO");
                if (sd != null)
                    uo = sd.getData();
                sd = dl.finddata("Uk");
                if (sd != null)
                    uk = sd.getData();
                CurrentAPI.updateCurrentBooking(bx, bw, bo, title, author, ua, uo, uk);
            }
        }

    }

}
