package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.CatalogingTreeCallNumberElement;
import com.velsanix.components.lookup.ListDataViewer;
import com.velsanix.hatwrapper.DisplayPolicy;
import com.velsanix.hatwrapper.DisplayPolicyElement;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.adapters.CallNumberDataModel;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.Subroutine;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.JTabbedPaneEx;
import com.velsanix.uiextensions.utils.JPanelEx;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * This UI component shows the call number information as well as other
 * information in tabbed format.
 * 
 * 
 * This UI component is displayed when the person uses the cataloging wizard to
 * import new title records into a library catalog. There are various types and
 * components of bibliographic records. The systems perspective of information
 * is different from that of the end user. One being a product or a unit of
 * record and the end user being that of call numbers and shelf locations.
 * 
 * This class extends the JPanelEx class.
 * 
 * Class CallNumberTabbedPanel.
 * 
 * 
 */
public class CallNumberTabbedPanel extends JPanelEx 
{
	// what the user enters information in
    private CallNumberInfoPanel m_pnlCallNumberInfo;

    // displays all the information in tabbed pane
    private JTabbedPaneEx m_TabbedPane;

    // panel for call number holds.
    private ListDataViewer m_pnlCallNumHolds;

    // indicates if the component can be edited
    private boolean m_bIsEditable;

    // flag for showing the Suspend Date holds tabs
    private boolean m_bShowSuspendDates = !ConfigLib.isConfigured("_CFG_DEMAND_MANAGEMENT", "0");

    // available for hold indicator value to be entered in the HK request data
    // structure
    private static final String AVAIL_HOLD = "AVAIL_HOLD";
    
    private TitleProperties m_titleProperties;
    
    private boolean m_bReviewRecord;
    
	/** bibedit and message manager panel check, will be used to allow 'SupplyHelper' behavior */
	private boolean m_bPlatformHelper;
	
	/** Summary list divider name */
	private String m_dividerName;
	
	/** identifies the item which is being viewed */
	private ItemIdentifier m_item;
	
    /**
     * Class constructor
     * 
     * @param titleProperties
     *            the call number data holder.
     * @param bIsEditable
     *            indicates if the data fields can be edited.
     */
    public CallNumberTabbedPanel(TitleProperties titleProperties, boolean bIsEditable, String wizardName, boolean bPlatformHelper, String dividerName)
    { 
        m_titleProperties = titleProperties;
        m_bIsEditable = bIsEditable;
        m_bReviewRecord = m_titleProperties.isWizard(TitleProperties.TITLEREVIEW);
        m_bPlatformHelper = bPlatformHelper;
        m_dividerName = dividerName;
        initTabs();
    }

    /**
     * Build up the components. Initializes the tabs.
     * 
     */
    private void initTabs()
    {
        setLayout(new BorderLayout());

        // add the call number info panel within a scroll panel
        m_pnlCallNumberInfo = new CallNumberInfoPanel(m_titleProperties, m_bIsEditable, m_bPlatformHelper);
        JScrollPane scrollPane = new JScrollPane(m_pnlCallNumberInfo);
        scrollPane.setBorder(null);
        // The viewport background follows the color file only outside the classic look and feel.
        if (!StationPreference.isVelsanixClassicLookAndFeel())
            scrollPane.getViewport().setBackground(ColorPropertyFile.get("wizardscreen.background"));
        if (StationPreference.getLeftToRight())
            scrollPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        else
            scrollPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        // Without title holds there is no tab and m_pnlCallNumHolds stays null, so update skips
        // the holds query.
        if (m_titleProperties.isShowTitleHolds())
        {
            // the tabs will be shortcuts enabled
            m_TabbedPane = new JTabbedPaneEx(JTabbedPaneEx.USE_ALT_MASK | JTabbedPaneEx.USE_STATION_PREFERENCE_COMPONENT_ORIENTATION);

            // add a call number holds panel
            String[] summaryCodes = { "UO", "UA", "HK", AVAIL_HOLD };
            // The second list only adds h4 and h5 near the end. Entries up to index 9 match in
            // both lists, so the renames by position below apply to either one.
            String[] holdStatusCodes1 = { "HE", "HA", "HB", "HD", "DH", "h7", "HO", "DX", "NS", "HG", "HU" };
            String[] holdStatusCodes2 = { "HE", "HA", "HB", "HD", "DH", "h7", "HO", "DX", "NS", "HG", "h4", "h5", "HU" };

            List summaryDisplaySpec = DisplayPolicy.createDisplayPolicy(summaryCodes);
            List detailDisplaySpec;
            if (m_bShowSuspendDates)
            {
                detailDisplaySpec = DisplayPolicy.createDisplayPolicy(holdStatusCodes2);
            }
            else
            {
                detailDisplaySpec = DisplayPolicy.createDisplayPolicy(holdStatusCodes1);
            }

            // change text of "AVAIL_HOLD" to better describe the data, and set
            // user friendly header text for the other columns
            ((DisplayPolicyElement) summaryDisplaySpec.get(3)).setName("$<hw_holds_status>");
            ((DisplayPolicyElement) detailDisplaySpec.get(7)).setName("$<hw_holds_placed_at_lib>");
            ((DisplayPolicyElement) detailDisplaySpec.get(8)).setName("$<hw_holds_owning_lib>");

            // "LD" is the list code that update later passes to findlist.
            m_pnlCallNumHolds = new ListDataViewer(summaryDisplaySpec, "LD", null, detailDisplaySpec, m_dividerName);
            // The viewer reports back to this panel; actionPerformed then queries the holds for
            // the same item again.
            m_pnlCallNumHolds.addActionListener(this);

            // add the tabs
            m_TabbedPane.add(Translation.translate("$<call_num_cs>"), scrollPane);
            m_TabbedPane.add(Translation.translate("$<cat_isd_holds>"), m_pnlCallNumHolds);
            if (StationPreference.getLeftToRight())
                m_TabbedPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            else
                m_TabbedPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            m_TabbedPane.setBorder(null);
            add(m_TabbedPane); // It is possible that didn't have any tabbed pane, be aware!
        }
        else
        {
            add(scrollPane);
        }
    }

    /**
	 * Refreshes the holds shown for the given item.
	 * 
	 * @param item
	 */
	public void update(ItemIdentifier item)
	{
		// update information pertaining to item holds (don't intend to update 
		// when bibregion ItemIdentifier changes; modifications on bibregion 
		// only affect headers)
		if ( (m_item = item) != null)
		{
			// m_item is stored even when null, so a later refresh uses the last item given. A null
			// item sends no request.
			if ( m_pnlCallNumHolds != null)
			{
				Request wrapper = new Request(null, "DD");
				wrapper.addNode(new SimpleData("HK", "TITLE"));
				wrapper.addNode(new SimpleData("HE", "SYSTEM"));
				wrapper.addNode(new SimpleData("YV", "Y"));
				wrapper.addNode(new SimpleData("IQ", m_item.getCallNumber()));
				String itemID = m_item.getItemID();
				// NQ is sent only for a nonempty item ID; otherwise holds are matched by call
				// number.
				if ( itemID != null && itemID.length() != 0)
					wrapper.addNode(new SimpleData("NQ", itemID));
				try 
				{
					DataSpace params = wrapper.sendAndReceive();
					ListData holds = params.findlist(m_pnlCallNumHolds.getListCode());
					if ( holds != null)
					{
						// quick pre-processing: in hold request transactions, avail_hold info uses hidden, localized text
						int max = holds.size();
						DataList hold;
						for ( int i = 0; i < max; i++)
						{
							if ( (hold = holds.getEntry(i)) != null)
							{
								// will use local translation for this field, so that displayed data
								// matches both summary and detail displays
								SimpleData status = hold.finddata("HJ");
								// Only "Y" counts as available. A missing or different HJ value
								// shows as unavailable, and "4M" = "Y" selects the mail variant.
								if ( status != null && status.getData().equals("Y"))
								{
									// check mail indicator ("4M") to add modifier
									SimpleData mailInd = hold.finddata("4M");
									if ( mailInd != null && mailInd.getData().equals("Y"))
										hold.add(new SimpleData(AVAIL_HOLD, Translation.translate("$<available_for_mail:u>")));
									else
										hold.add(new SimpleData(AVAIL_HOLD, Translation.translate("$<hw_holds_available>")));
								}
								else
									hold.add(new SimpleData(AVAIL_HOLD, Translation.translate("$<hw_holds_unavailable>")));
							}
						}
					}
					// Called even when no holds list came back. It runs after the loop so the
					// AVAIL_HOLD column holds the local text.
					m_pnlCallNumHolds.update(params);
				} 
				catch ( HatWrapperException wrapperExc)
				{
					// The viewer is emptied so the previous item's holds are not shown for this item.
					m_pnlCallNumHolds.update(new DataSpace());
					Subroutine.printException(wrapperExc);
				}	// end try-catch
			}
		}
	}	// end update(ItemIdentifier)
	
    /**
     * Returns true if the data entered in the user controls is valid.
     * 
     * @return boolean value reflecting if the fields are valid.
     */
    public boolean isDataValid()
    {
        // False when there is no info panel.
        return (m_pnlCallNumberInfo != null && m_pnlCallNumberInfo.isDataValid());
    }

    /**
     * Sets the author by the string passed in.
     * 
     * @param strAuthor
     *            the author.
     */
    public void setAuthor(String strAuthor)
    {
        m_pnlCallNumberInfo.setAuthor(strAuthor);
    }

    /**
     * Clears up any data entered.
     */
    public void reset()
    {
        m_pnlCallNumberInfo.reset();
    }

    /**
     * Sets the algorithm.
     * 
     * @param strAlgorithm
     *            the algorithm.
     */
    public void setAlgorithm(String strAlgorithm)
    {
        m_pnlCallNumberInfo.setAlgorithm(strAlgorithm);
    }

    /**
     * Sets the data model.
     * 
     * @param item
     *            the item identifier.
     * @param callNumberDataModel
     *            the call number data model object.
     */
    public void setDataModel(CatalogingTreeCallNumberElement item, CallNumberDataModel callNumberDataModel)
    {
        m_pnlCallNumberInfo.setDataModel(callNumberDataModel);
        // The data model is set first, then the holds are refreshed for the same element.
        update(item.createItemIdentifier());
    }

    /**
     * Sets the review data in the call number info panel. Also updates the
     * model in the call number info panel.
     * 
     * @param item
     *            the item identifier.
     */
    public void setReviewData(CatalogingTreeCallNumberElement item)
    {
        m_pnlCallNumberInfo.setReviewData(item);
        update(item.createItemIdentifier());
    }

    /**
     * Updates the modified fields in the underlying call number info panel.
     */
    public void updateModified()
    {
        if (m_pnlCallNumberInfo != null)
            m_pnlCallNumberInfo.updateModified();
    }

    /**
     * Sets the call number.
     * 
     * @param strCallNumber
     *            the call number.
     */
    public void setCallNumber(String strCallNumber)
    {
        if (m_pnlCallNumberInfo != null)
            m_pnlCallNumberInfo.setCallNumber(strCallNumber);
    }

    /**
     * Refreshes the holds of the current item.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Fired by the holds viewer; re-queries the holds of the current item.
        update(m_item);
    }

    /**
     * Adds actions listeners to the call number info panel.
     * 
     * @param al
     *            the action listener.
     */
    public synchronized void addActionListener(ActionListener al)
    {
        if (m_pnlCallNumberInfo != null)
        {
            m_pnlCallNumberInfo.addActionListener(al);
        }
    }

    /**
     * Removes the specified action listener.
     * 
     * @param al
     *            the action listener.
     */
    public synchronized void removeActionListener(ActionListener al)
    {
        if (m_pnlCallNumberInfo != null)
        {
            m_pnlCallNumberInfo.removeActionListener(al);
        }
    }

    /**
     * Removes all the current action listeners from the panel and sends a
     * remove message to the call number info panel to remove all of it's action
     * listeners.
     */
    public synchronized void removeActionListeners()
    {
        // Clears this panel's own listeners as well as the info panel's.
        super.removeActionListeners();
        if (m_pnlCallNumberInfo != null)
        {
            m_pnlCallNumberInfo.removeActionListeners();
        }
    }

    /**
     * Removes registered listeners (PropertyChangeListener and
     * ActionlListener) from the panel. Sends a remove message to the call
     * number info panel to remove all of it's action listeners.
     */
    public void removeListeners()
    {
        // Only the info panel's action listeners are removed here, not its other listeners.
        super.removeListeners();
        if (m_pnlCallNumberInfo != null)
        {
            m_pnlCallNumberInfo.removeActionListeners();
        }
    }

    /**
     * Determines if any changes have been made in the underlying call number
     * info panel. Returns true if any fields were modified.
     * 
     * @return boolean value.
     */
    public boolean isModified()
    {
        if (m_pnlCallNumberInfo != null)
        {
            // Without an info panel nothing counts as modified.
            return m_pnlCallNumberInfo.isModified();
        }
        else
            return false;
    }

	/**
	 * @see com.velsanix.uiextensions.utils.JPanelEx#requestInitialFocus()
	 */
	public void requestInitialFocus()
	{
		if (m_pnlCallNumberInfo != null)
			m_pnlCallNumberInfo.requestInitialFocus();
	}
}
