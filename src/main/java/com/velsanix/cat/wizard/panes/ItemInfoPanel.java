/*
 * Builds and runs a Swing form for one catalog item, added below the call-number rows that
 * CallNumberInfoPanel lays out, with an optional CE section and a comments editor at the bottom.
 * The constructor reads the CE config flags and calls initialize, which creates either editable
 * controls or read-only labels depending on the editable flag, places them in two columns ordered
 * by the station's text direction, and attaches listeners. setDataModel copies an ItemDataModel
 * and its CE info into the controls while the inherited m_bInitializing flag is set, so the
 * listener classes ignore the events this causes. After that, the four inner listener classes
 * write each user change back into the data model or CE info and fire an action event;
 * updateModified combines the resulting state and cleanup detaches the listeners again.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.cat.editor.CatalogEditor;
import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.editor.event.CatalogEditorEvent;
import com.velsanix.cat.editor.event.CatalogEditorEventListener;
import com.velsanix.cat.editor.policy.DefaultRecordPolicy;
import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.adapters.CallNumberDataModel;
import com.velsanix.hatwrapper.adapters.ItemDataModel;
import com.velsanix.hatwrapper.collectionexchange.CEModule;
import com.velsanix.hatwrapper.exchangelibrary.ExchangeLibraryHeading;
import com.velsanix.hatwrapper.item.ItemPartBCore;
import com.velsanix.hatwrapper.item.edit.EditItemCopyNumber;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.hatwrapper.policies.CollectionCategory;
import com.velsanix.hatwrapper.policies.CollectionCategoryBase;
import com.velsanix.hatwrapper.policies.CollectionMaterialCategory;
import com.velsanix.hatwrapper.policies.CollectionMaterialCategoryPolicy;
import com.velsanix.hatwrapper.policies.CollectionMaterialType;
import com.velsanix.hatwrapper.policies.LibraryInfo;
import com.velsanix.hatwrapper.policies.Location;
import com.velsanix.hatwrapper.policies.Policies;
import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldContents;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.DefaultRecord;
import com.velsanix.hatwrapper.record.event.CatalogRecordAddElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventAdapter;
import com.velsanix.hatwrapper.record.event.CatalogRecordModifyElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordMoveElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordRemoveElementEvent;
import com.velsanix.platform.api.VelsanixAPI;
import com.velsanix.platform.barcode.BarcodeBARFEntry;
import com.velsanix.platform.barcode.BarcodeValidation;
import com.velsanix.platform.dataspace.StackSpace;
import com.velsanix.platform.graphics.BarcodeFormatListener;
import com.velsanix.platform.graphics.BarcodeReaderListener;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.graphics.WholeNumberField;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.property.WizardProperties;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.Subroutine;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.verifylist.VerifyItem;
import com.velsanix.platform.verifylist.VerifyListCache;
import com.velsanix.uiextensions.controls.EditingListener;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.controls.JTextFieldEx;
import com.velsanix.uiextensions.controls.NumberEdit;
import com.velsanix.uiextensions.controls.UpperCaseDocument;
import com.velsanix.uiextensions.panels.TablePanel;
import com.velsanix.util.Utils;
import com.velsanix.util.tablelayout.TableLayout;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import mseries.Calendar.MDefaultPullDownConstraints;
import mseries.Calendar.MFieldListener;
import mseries.ui.MDateEntryField;
import mseries.ui.MSimpleDateFormat;

/**
 * The item rows, the CE rows and the comments editor are all appended after the rows the
 * superclass has already placed, so this class depends on getLastRow() reflecting only the
 * call-number layout when initialize runs.
 */
public final class ItemInfoPanel extends CallNumberInfoPanel
{
    /**
     * The field's document is replaced by an UpperCaseDocument in initialize, before any text is
     * set.
     */
    private JTextFieldEx m_tfItemID = new JTextFieldEx(16);
    private NumberEdit m_neTotalCharges = new NumberEdit();
    private NumberEdit m_neCopyNumber = new NumberEdit();
    private NumberEdit m_neNumberOfPieces = new NumberEdit();
    /**
     * Built with the configured currency; setDataModel re-initializes it with the range 0.0 to
     * 9999999.99 on every load.
     */
    private NumberEdit m_nePrice = new NumberEdit(ConfigLib.getConfig("_CFG_CURRENCY"),true);
    /**
     * Only one of m_tfCurrentLocation and m_cboCurrentLocation is created, chosen by
     * m_bCurrentLocationEditable; the other stays null, so code must test that flag before
     * touching either.
     */
    private JTextFieldEx m_tfCurrentLocation;
    private JComboBoxEx m_cboCurrentLocation;
    /**
     * The check boxes and combos below exist only in editable mode and the matching m_lb labels
     * only in read-only mode; whichever set is not created stays null, which is why most methods
     * branch on m_bEditable first.
     */
    private JCheckBox m_chkPermanent;
    private JCheckBox m_chkShadowItem;
    private JCheckBox m_chkCirculate;
    private JComboBoxEx m_cboType;
    private JComboBoxEx m_cboHomeLocation;
    private JComboBoxEx m_cboItemCategory1;
    private JComboBoxEx m_cboItemCategory2;
    private JComboBoxEx m_cboMediaDesk;
    private JComboBoxEx m_cboItemLibrary;
    private JLabel m_lbType;
    private JLabel m_lbHomeLocation;
    private JLabel m_lbItemCategory1;
    private JLabel m_lbItemCategory2;
    private JLabel m_lbMediaDesk;
    private JLabel m_lbItemLibrary;
    private JLabel m_lbPermanent;
    private JLabel m_lbShadowItem;
    private JLabel m_lbCirculate;
    /**
     * Null until setDataModel runs; updateModified tests for null, but reset, checkBarcodeError,
     * setItemID, isItemLibraryModified and the listeners assume a model is present.
     */
    private ItemDataModel m_DataModel = null;
    private boolean m_bEditable;
    private boolean m_bCurrentLocationEditable;
    /**
     * Set to null by cleanup, so getExtendedInfoEditor returns null afterwards and updateFont
     * tests for it.
     */
    private CatalogEditor m_CommentsEditor = new CatalogEditor(CatalogEditorProperties.BASIC_STYLE_EDITOR_PROPERTIES);
    /**
     * True from the first editingChange until editing stops or is cancelled; updateModified folds
     * it into the panel's modified state.
     */
    private boolean m_isCommentsEditorModified = false;
    /**
     * Created only when the station preference enables a barcode reader; cleanup removes and
     * clears it.
     */
    private BarcodeReaderListener m_barcodeReaderListener;
    // CE
    private boolean m_bCEEnabled = false;	// CE is enabled
    private boolean m_bCEItemEnabled = false; // ItemExchange is enabled
    private boolean m_bCEBibEnabled = false;	// BibExchange is enabled
    /**
     * Replaced from the data model by setDataModel and updateCEBib; all CE listeners read and
     * write through it.
     */
    private EditItemPartB.CollectionExchangeItemInfo m_ceItemInfo;
    /**
     * Kept across data-model changes, so a bib CE info supplied earlier through updateCEBib is
     * attached again to each new item's CE info in setDataModel.
     */
    private EditItemPartB.CollectionExchangeBibInfo m_ceBibInfo;			// CE info from BIB
    // uiModel definitions
    private JComboBoxEx m_exchangeType = new JComboBoxEx();
    private JComboBoxEx m_exchangeCategory = new JComboBoxEx();
    private MDateEntryField m_endOfNewMaterialDate = new MDateEntryField(10);
    private WholeNumberField m_nonReturnPeriod = new WholeNumberField(0,5);
    /**
     * The unit combos are built on CollectionCategoryBase.PERIODS, so a combo's selected index is
     * the unit value stored in the CE info and used to index PERIODS when formatting.
     */
    private JComboBoxEx m_nonReturnPeriodUnit = new JComboBoxEx(CollectionCategoryBase.PERIODS);
    private WholeNumberField m_exemptionPeriod = new WholeNumberField(0,5);
    private JComboBoxEx m_exemptionPeriodUnit = new JComboBoxEx(CollectionCategoryBase.PERIODS);
    private WholeNumberField m_minPerformance = new WholeNumberField(0,5);
    private WholeNumberField m_maxPerformance = new WholeNumberField(0,5);
    private WholeNumberField m_performancePeriod = new WholeNumberField(0,5);
    private JComboBoxEx m_performancePeriodUnit = new JComboBoxEx(CollectionCategoryBase.PERIODS);
    private JCheckBox m_rotates = new JCheckBox();
    private JLabel m_inSet  = new JLabel(Translation.translate("$<ce_in_set>"));
    private JLabel m_setNumber = new JLabel();
    private JLabel m_setCount = new JLabel();
    /**
     * Each use-bib check box, when selected, disables its group of item-level fields and has the
     * CE info report the bib's values for that group instead.
     */
    private JCheckBox m_useBibExchangeType = new JCheckBox(Translation.translate("$<bib_s:u>"));
    private JCheckBox m_useBibEndOfNewMaterialDate = new JCheckBox(Translation.translate("$<bib_s:u>"));
    private JCheckBox m_useBibNonReturnPeriod = new JCheckBox(Translation.translate("$<bib_s:u>"));
    private JCheckBox m_useBibExemptionPeriod = new JCheckBox(Translation.translate("$<bib_s:u>"));
    private JCheckBox m_useBibPerformance = new JCheckBox(Translation.translate("$<bib_s:u>"));
    /**
     * Never added to any panel; only its preferred width is used as a right inset so rows without
     * a use-bib box line up with rows that have one.
     */
    private JCheckBox m_useBibDummy = new JCheckBox(Translation.translate("$<bib_s:u>"));
    
    // labels to hold values when readOnly
    private JLabel m_ceStatus = new JLabel();
    private JLabel m_depositedDate = new JLabel();
    private JLabel m_txnCount = new JLabel();
    private JLabel m_currentLocID = new JLabel();
    private JLabel m_origLocID = new JLabel();
    /**
     * Used instead of m_origLocID only when the title properties allow editing the originating
     * library and the panel is editable.
     */
    private JComboBoxEx m_cb_origLocID = new JComboBoxEx();
    private JLabel m_nextLocID = new JLabel();
    private JLabel m_lbExchanges = new JLabel();
    private JLabel m_lbExchangeType = new JLabel();
    private JLabel m_lbExchangeCategory = new JLabel();
    private JLabel m_lbEndOfNewMaterialDate = new JLabel();
    private JLabel m_lbNonReturnPeriod = new JLabel();
    private JLabel m_lbExemptionPeriod = new JLabel();
    private JLabel m_lbPerformance = new JLabel();
    private JLabel m_lbSeries = new JLabel();
    private JLabel m_lbMin = new JLabel(Translation.translate("$<min>"));
    private JLabel m_lbMax = new JLabel(Translation.translate("$<max>"));
    private JLabel m_lbOf = new JLabel(Translation.translate("$<of>"));
    private JLabel m_lbOver = new JLabel(Translation.translate("$<over>"));
    // end CE
    private static final String LABELED_BY_PROPERTY = "labeledBy";
    /**
     * Keeps checkBarcodeError to one dialog per loaded item; setDataModel clears it.
     */
    private boolean m_BarcodeValidationErrorMessageShown = false;
    /**
     * In this mode the item ID is never editable and the item library is shown as a label instead
     * of a combo.
     */
    private boolean m_bPlatformHelper = false;
    private TitleProperties m_titleProperties;
    /**
     * The listener instances are kept in fields so cleanup can remove exactly the objects
     * addListeners attached.
     */
    private ItemEditingListener m_editingListener;
    private ItemDocumentListener m_documentListener;
    private ItemItemListener m_itemListener;
    private ItemActionListener m_actionListener;
    private BarcodeFormatListener m_barcodeFormatListener;

    @SuppressWarnings("unchecked")
    public ItemInfoPanel(boolean editable, boolean callNumberEditable, boolean platformHelper, TitleProperties titleProperties)
    {
        super(titleProperties, callNumberEditable, platformHelper);
        m_bPlatformHelper = platformHelper;
        m_bEditable = editable;
        // The current location can be edited only when the whole panel is editable and the
        // platform API also allows it.
        m_bCurrentLocationEditable = editable && VelsanixAPI.isCurrentLocationEditable();
        m_titleProperties = titleProperties;
        // init ce flags
    	m_bCEEnabled = ConfigLib.isConfiguredToOne("_CFG_COLLECTION_EXCHANGE");
    	m_bCEItemEnabled = ConfigLib.isConfiguredToOne("_CFG_COLLECTION_EXCHANGE_ITEM");
    	m_bCEBibEnabled = ConfigLib.isConfiguredToOne("_CFG_COLLECTION_EXCHANGE_BIB");
        
        // initialize fills this fresh list with the controls to lay out and passes it on to init.
        initialize(new ArrayList());
    }

    /**
     * Returns false, so base-class code that branches on isCallNumber takes its item path.
     */
    protected boolean isCallNumber()
    {
        return false;
    }

    /**
     * Runs once from the constructor. It must call super.initialize first so getLastRow() covers
     * the call-number rows, then create the controls, lay out the item rows, the CE rows and
     * finally the comments editor.
     */
    protected void initialize(List panelControls)
    {
        // Single-cell span for ordinary controls; the wide values give CE rows two columns, and
        // the rotates check box two rows when editable.
        final int numColumns = 1;
        final int numRows = 1;
        final int wideColumns = 2;
        final int wideRows = 2;
        super.initialize(panelControls);
    	// Group-box titles handed to init; the third title is added only when CE is enabled,
    	// matching the CE rows added below.
    	String[] sections = null;
    	if (m_bCEEnabled) {
	    	sections = new String[] {
	    		"$<cattb_tm_call_num_info_grp_box>",
	    		"$<cattb_tm_item_info_grp_box>",	          
	            "$<cattb_tm_coll_ex_grp_box>"
	     	};  
    	} else {
	    	sections = new String[] {
		    		"$<cattb_tm_call_num_info_grp_box>",
		    		"$<cattb_tm_item_info_grp_box>"
		    };   		
    	}

        // value fields
        m_tfItemID.setDocument(new UpperCaseDocument());
        // Policy lists that feed the editable combos; getPolicies is passed null here as
        // everywhere else in this class.
        Policies policies = HatWrapper.getPolicies(null);
        try
        {
            if (m_bCurrentLocationEditable)
            {
                m_cboCurrentLocation = new JComboBoxEx(policies.getLocationList());
            }
            else
            {
                m_tfCurrentLocation = new JTextFieldEx();
                m_tfCurrentLocation.setBorder(null);
            }
            if (m_bEditable)
            {
                // boolean editors
                m_chkPermanent = new JCheckBox();
                m_chkShadowItem = new JCheckBox();
                m_chkCirculate = new JCheckBox();
                // lists
                m_cboType = new JComboBoxEx(policies.getItemTypeList());
                m_cboHomeLocation = new JComboBoxEx(policies.getLocationList());
                m_cboItemCategory1 = new JComboBoxEx(policies.getItemCategory1List());
                m_cboItemCategory2 = new JComboBoxEx(policies.getItemCategory2List());
                m_cboMediaDesk = new JComboBoxEx(policies.getMediaDeskList());
                // An empty string is inserted at index 0 of these three lists so the fields can be
                // left blank; getSelected returns "" for it because a String is not an
                // ICodeValuePair. Type and home location get no blank entry.
                m_cboItemCategory1.insertItemAt("", 0);
                m_cboItemCategory2.insertItemAt("", 0);
                m_cboMediaDesk.insertItemAt("", 0);
                
                // Creates m_cboItemLibrary only when the multi-library config is on; otherwise it
                // stays null.
                initializeItemLibrary();
                // Binds the comments editor to the record policy named ITEMXINFO.
                DefaultRecordPolicy RecordPolicy = new DefaultRecordPolicy("ITEMXINFO");
                m_CommentsEditor.setRecordPolicy(RecordPolicy);
                // The editor listener fires at most one action event per editing session on the
                // first change, and another on cancel only if a change was seen, so the owner
                // re-reads the modified state when it turns on and when a cancel turns it off.
                // Stopping an edit clears the flag without firing.
                m_CommentsEditor.addEventListener(new CatalogEditorEventListener() {
                    public void editingStarted(CatalogEditorEvent evt) {
                        m_isCommentsEditorModified = false;
                    }
                    public void editingStopped(CatalogEditorEvent evt) {
                        m_isCommentsEditorModified = false;
                    }
                    public void editingCanceled(CatalogEditorEvent evt) {
                        if (m_isCommentsEditorModified) {
                            m_isCommentsEditorModified = false;
                            fireActionEvent(new ActionEvent(ItemInfoPanel.this,0,"")); // pretend we had editing
                        }
                    }
                    public void editingChange(CatalogEditorEvent evt) {
                        if (!m_isCommentsEditorModified) {
                            m_isCommentsEditorModified = true;
                            fireActionEvent(new ActionEvent(ItemInfoPanel.this,0,"")); // pretend we had editing
                        }
                    }
                });
            }
            else
            {
                // labels
                m_lbPermanent = new JLabel();
                m_lbShadowItem = new JLabel();
                m_lbCirculate = new JLabel();
                m_lbType = new JLabel();
                m_lbHomeLocation = new JLabel();
                m_lbItemCategory1 = new JLabel();
                m_lbItemCategory2 = new JLabel();
                m_lbMediaDesk = new JLabel();
                m_lbItemLibrary = new JLabel();
                m_tfItemID.setBorder(null);
                m_neTotalCharges.setBorder(null);
                m_neCopyNumber.setBorder(null);
                m_neNumberOfPieces.setBorder(null);
                m_nePrice.setBorder(null);
            }
            // Listeners are attached here, before layout and before fillExchangeType runs, which
            // is why that fill is wrapped in m_bInitializing.
            addListeners();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        ///////////////////////////////////////////////////////////
        // add components to panel
        int row = getLastRow() + 1;
        // left to right
        if (StationPreference.getLeftToRight()) 
        {
            // With the platform helper the item ID is added non-editable even in an editable
            // panel.
            if ( ! m_bPlatformHelper)
            {
                panelControls.add(new TablePanel.Control(m_tfItemID, "$<itemID:u3>", "", "$<cattb_tm_tt_item_id>", m_bEditable, 0, row, numColumns, numRows));
            }
            else
            {
                panelControls.add(new TablePanel.Control(m_tfItemID, "$<itemID:u3>", "", "$<cattb_tm_tt_item_id>", false, 0, row, numColumns, numRows));
            }
            
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboType:m_lbType, "$<type:u3>", "$<cattb_tm_mnm_type>", "$<cattb_tm_tt_type>", true, 0, ++row, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboHomeLocation:m_lbHomeLocation, "$<home_locn:u3>", "", "$<cattb_tm_tt_home_location>", m_bEditable, 0, ++row, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboItemCategory1:m_lbItemCategory1, "$<item_cat1:u3>", "", "$<cattb_tm_tt_item_category_1>", m_bEditable, 0, ++row, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboMediaDesk:m_lbMediaDesk, "$<media_desk:u3>", "", "$<cattb_tm_tt_media_desk>", m_bEditable, 0, ++row, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_neTotalCharges, "$<total_charges:u3>", "", "$<cattb_tm_tt_total_charges>", m_bEditable, 0, ++row, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_chkPermanent:m_lbPermanent, "$<permanent:u3>", "", "$<cattb_tm_tt_permanent>", m_bEditable, 0, ++row, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_chkShadowItem:m_lbShadowItem, "$<cattb_tm_shadow_item>", "", "$<cattb_tm_tt_shadow_item>", m_bEditable, 0, ++row, numColumns, numRows));

            // right column
            int rightRow = getLastRow() + 1;
            panelControls.add(new TablePanel.Control(m_neCopyNumber, "$<copy_number:u3>", "", "$<cattb_tm_tt_copy_number>", m_bEditable, 1, rightRow, numColumns, numRows));

            // The item library row appears only with the multi-library config; in helper mode a
            // new label replaces the combo and is never editable.
            if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
            {
                if ( ! m_bPlatformHelper)
                {
                    panelControls.add(new TablePanel.Control(m_bEditable?m_cboItemLibrary:m_lbItemLibrary, "$<cattb_tm_item_library>", "", "$<cattb_tm_tt_item_library>", m_bEditable, 1, ++rightRow, numColumns, numRows));
                }
                else
                {
                    m_lbItemLibrary = new JLabel();
                    panelControls.add(new TablePanel.Control(m_lbItemLibrary, "$<cattb_tm_item_library>", "", "$<cattb_tm_tt_item_library>", false, 1, ++rightRow, numColumns, numRows));
                }
            }

            panelControls.add(new TablePanel.Control(m_bCurrentLocationEditable?m_cboCurrentLocation:m_tfCurrentLocation, "$<curr_locn:u3>", "", "$<cattb_tm_tt_current_location>", false, 1, ++rightRow, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboItemCategory2:m_lbItemCategory2, "$<item_cat2:u3>", "", "$<cattb_tm_tt_item_category_2>", m_bEditable, 1, ++rightRow, numColumns, numRows));

            panelControls.add(new TablePanel.Control(m_neNumberOfPieces, "$<num_pieces:u3>", "", "$<cattb_tm_tt_number_of_pieces>", m_bEditable, 1, ++rightRow, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_nePrice, "$<price:u3>", "", "$<cattb_tm_tt_price>", m_bEditable, 1, ++rightRow, numColumns, numRows));
            // Circulate always lands six rows below the first item row: without the library row
            // the right column ends at start+4, so +2 gives start+6; with it the column ends at
            // start+5, so +1 gives start+6. That is the row of the left column's permanent flag.
            panelControls.add(new TablePanel.Control(m_bEditable?m_chkCirculate:m_lbCirculate, "$<D117:u3>", "", "$<cattb_tm_tt_circulate>", m_bEditable, 1, ConfigLib.isConfiguredToOne("_CFG_MULTI") ? rightRow+1 : rightRow+2, numColumns, numRows));
        }
        else
        {
            //right to left
            panelControls.add(new TablePanel.Control(m_neCopyNumber, "$<copy_number:u3>", "", "$<cattb_tm_tt_copy_number>", m_bEditable, 0, row, numColumns, numRows));

            if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
            {
                if ( ! m_bPlatformHelper)
                {
                    panelControls.add(new TablePanel.Control(m_bEditable?m_cboItemLibrary:m_lbItemLibrary, "$<cattb_tm_item_library>", "", "$<cattb_tm_tt_item_library>", m_bEditable, 0, ++row, numColumns, numRows));
                }
                else
                {
                    m_lbItemLibrary = new JLabel();
                    panelControls.add(new TablePanel.Control(m_lbItemLibrary, "$<cattb_tm_item_library>", "", "$<cattb_tm_tt_item_library>", false, 0, ++row, numColumns, numRows));
                }
            }

            panelControls.add(new TablePanel.Control(m_bCurrentLocationEditable?m_cboCurrentLocation:m_tfCurrentLocation, "$<curr_locn:u3>", "", "$<cattb_tm_tt_current_location>", false, 0, ++row, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboItemCategory2:m_lbItemCategory2, "$<item_cat2:u3>", "", "$<cattb_tm_tt_item_category_2>", m_bEditable, 0, ++row, numColumns, numRows));

            panelControls.add(new TablePanel.Control(m_neNumberOfPieces, "$<num_pieces:u3>", "", "$<cattb_tm_tt_number_of_pieces>", m_bEditable, 0, ++row, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_nePrice, "$<price:u3>", "", "$<cattb_tm_tt_price>", m_bEditable, 0, ++row, numColumns, numRows));
            // Same arithmetic as the left-to-right case, placing circulate six rows below the
            // first row.
            panelControls.add(new TablePanel.Control(m_bEditable?m_chkCirculate:m_lbCirculate, "$<D117:u3>", "", "$<cattb_tm_tt_circulate>", m_bEditable, 0, ConfigLib.isConfiguredToOne("_CFG_MULTI") ? row+1 : row+2, numColumns, numRows));

            // left column
            int leftRow = getLastRow() + 1;
            if ( ! m_bPlatformHelper)
            {
                panelControls.add(new TablePanel.Control(m_tfItemID, "$<itemID:u3>", "", "$<cattb_tm_tt_item_id>", m_bEditable, 1, leftRow, numColumns, numRows));
            }
            else
            {
                panelControls.add(new TablePanel.Control(m_tfItemID, "$<itemID:u3>", "", "$<cattb_tm_tt_item_id>", false, 1, leftRow, numColumns, numRows));
            }
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboType:m_lbType, "$<type:u3>", "$<cattb_tm_mnm_type>", "$<cattb_tm_tt_type>", true, 1, ++leftRow, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboHomeLocation:m_lbHomeLocation, "$<home_locn:u3>", "", "$<cattb_tm_tt_home_location>", m_bEditable, 1, ++leftRow, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboItemCategory1:m_lbItemCategory1, "$<item_cat1:u3>", "", "$<cattb_tm_tt_item_category_1>", m_bEditable, 1, ++leftRow, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_cboMediaDesk:m_lbMediaDesk, "$<media_desk:u3>", "", "$<cattb_tm_tt_media_desk>", m_bEditable, 1, ++leftRow, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_neTotalCharges, "$<total_charges:u3>", "", "$<cattb_tm_tt_total_charges>", m_bEditable, 1, ++leftRow, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_chkPermanent:m_lbPermanent, "$<permanent:u3>", "", "$<cattb_tm_tt_permanent>", m_bEditable, 1, ++leftRow, numColumns, numRows));
            panelControls.add(new TablePanel.Control(m_bEditable?m_chkShadowItem:m_lbShadowItem, "$<cattb_tm_shadow_item>", "", "$<cattb_tm_tt_shadow_item>", m_bEditable, 1, ++leftRow, numColumns, numRows));
            
        }
        /////////////////////add CE fields ////////////////
        if (m_bCEEnabled) { 
	        // The item rows use getLastRow()+1 through getLastRow()+8 (item ID down to shadow
	        // item), so +9 is the first free row for the CE section.
	        int rightRow = getLastRow() + 9;
	        // Each sub-panel groups one CE value with its units and, when bib exchange is enabled,
	        // its use-bib box, so the group fits one table cell.
	        JPanel setPanel = new JPanel(new GridBagLayout());
	        JPanel exchangeTypePanel = new JPanel(new GridBagLayout());
	        JPanel exchangeCatPanel = new JPanel(new GridBagLayout());
	        JPanel newMaterialPanel = new JPanel(new GridBagLayout());
	        JPanel nonReturnPanel = new JPanel(new GridBagLayout());
	        JPanel exemptionPeriodPanel = new JPanel(new GridBagLayout());
	        JPanel performancePanel = new JPanel(new GridBagLayout());
	        JPanel performanceOfPanel = new JPanel(new GridBagLayout());
	        //  orient 
	        if (StationPreference.getLeftToRight()) {
	        	setPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        	exchangeTypePanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        	exchangeCatPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        	newMaterialPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        	nonReturnPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        	exemptionPeriodPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        	performancePanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        	performanceOfPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	        } else {
	        	setPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        	exchangeTypePanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        	exchangeCatPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        	newMaterialPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        	nonReturnPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        	exemptionPeriodPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        	performancePanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        	performanceOfPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	        }
	        // The sub-panels are filled only in editable mode; in read-only mode the ternaries
	        // below pick the m_lb labels instead and the sub-panels are not shown.
	        if (m_bEditable) {
		        // The date field uses the configured date pattern, the same pattern getCEInfoDate
		        // parses with and setDataModel formats with, so typed, stored and shown dates
		        // agree.
		        m_endOfNewMaterialDate.setDateFormatter(new MSimpleDateFormat(ConfigLib.getConfigDatePattern()));
		        MDefaultPullDownConstraints pdc = new MDefaultPullDownConstraints();
		        pdc.firstDay = Calendar.SUNDAY;
		        pdc.changerStyle = 3;
		        m_endOfNewMaterialDate.setConstraints(pdc);
	        
		        // One constraints object is reused and its weights and insets are changed between
		        // adds; GridBagLayout copies the constraints on each add, so later changes do not
		        // affect components already added.
		        GridBagConstraints cst = new GridBagConstraints();
	        	cst.fill = GridBagConstraints.HORIZONTAL;
	        	setPanel.add(m_inSet, cst);
	         	cst.insets.left = 1;
	        	cst.weightx = 0.5;
	        	setPanel.add(m_setNumber, cst);
	        	cst.weightx = 0;
	        	setPanel.add(m_lbOf, cst);
	        	cst.weightx = 0.5;
	        	// With bib exchange on, a right inset as wide as a use-bib box keeps the set row's
	        	// right edge in line with rows that end in such a box.
	        	cst.insets.right = m_bCEBibEnabled ? m_useBibDummy.getPreferredSize().width : 0;
	        	setPanel.add(m_setCount, cst);
	        	// Insets are cleared before the next group so the set row's spacing does not carry
	        	// over.
	        	cst.insets.left = cst.insets.right = 0;
	        	exchangeTypePanel.add(m_exchangeType, cst);
	        	if(m_bCEBibEnabled) {
	        		cst.weightx = 0;
	        		exchangeTypePanel.add(m_useBibExchangeType, cst);
	        		cst.weightx = 0.5;	        		
	        	}
	        	// The category row has no use-bib box of its own (the exchange-type box covers
	        	// it), so it gets the same padding as the set row.
	        	cst.insets.right = m_bCEBibEnabled ? m_useBibDummy.getPreferredSize().width : 0;
	        	exchangeCatPanel.add(m_exchangeCategory, cst);
	        	cst.insets.right = 0;
	        	newMaterialPanel.add(m_endOfNewMaterialDate, cst);
	        	if(m_bCEBibEnabled) {
	        		cst.weightx = 0;
	        		newMaterialPanel.add(m_useBibEndOfNewMaterialDate, cst);
	        		cst.weightx = 0.5;	        		
	        	}
	        	nonReturnPanel.add(m_nonReturnPeriod, cst);
	        	cst.insets.left = 5;
	        	nonReturnPanel.add(m_nonReturnPeriodUnit, cst);
	        	cst.insets.left = 0;
	        	if(m_bCEBibEnabled) {
	        		cst.weightx = 0;
	        		nonReturnPanel.add(m_useBibNonReturnPeriod, cst);	        		
	        		cst.weightx = 0.5;
	        	}
	        	exemptionPeriodPanel.add(m_exemptionPeriod, cst);
	        	cst.insets.left = 5;
	        	exemptionPeriodPanel.add(m_exemptionPeriodUnit, cst);
	        	cst.insets.left = 0;
	        	if(m_bCEBibEnabled) {
	        		cst.weightx = 0;
	        		exemptionPeriodPanel.add(m_useBibExemptionPeriod, cst);
	        		cst.weightx = 0.5;	        		
	        	}
	        	
	        	// Min and max captions get no extra width and the two number fields share the row
	        	// equally.
	        	cst.weightx = 0;
	        	performancePanel.add(m_lbMin, cst);
	        	cst.insets.left = 1;
	        	cst.weightx=1;
	        	performancePanel.add(m_minPerformance, cst);
	        	cst.insets.left = 5;
	        	cst.weightx = 0;
	        	performancePanel.add(m_lbMax, cst);
	        	cst.insets.left = 1;
	        	cst.weightx = 1;
	        	performancePanel.add(m_maxPerformance, cst);
	        	cst.insets.left = 0;
	        	if(m_bCEBibEnabled) {
	        		cst.weightx = 0;
	        		performancePanel.add(m_useBibPerformance,cst);
	        		cst.weightx = 0.5;	        		
	        	}
	        	// The performance period continues on a second sub-panel, which gets its own row
	        	// below the min/max row in editable mode.
	        	cst.weightx = 0;
	        	performanceOfPanel.add(m_lbOver, cst);
	        	cst.insets.left = 1;
	        	cst.weightx = 1;
	        	performanceOfPanel.add(m_performancePeriod,cst);
	        	cst.insets.left = 5;
	        	cst.insets.right = m_bCEBibEnabled ? m_useBibDummy.getPreferredSize().width : 0;
	        	cst.weightx = 0.5;
	        	performanceOfPanel.add(m_performancePeriodUnit,cst);
	        	cst.insets.left = cst.insets.right = 0;
	        }
	        // Each row pairs a column-0 CE field with a column-1 status value; the column-1 add
	        // post-increments rightRow, so the next pair moves down one row.
	        panelControls.add(new TablePanel.Control(m_bEditable?m_rotates:m_lbExchanges, m_bEditable ? "$<ce_rotates>" : "$<ce_rotates:1>", 
	        		"", "", m_bEditable, 0, rightRow, wideColumns, m_bEditable ? wideRows : numRows));
	        panelControls.add(new TablePanel.Control(m_ceStatus,             "$<ce_status:1>",    "", "", m_bEditable, 1, rightRow++, wideColumns, numRows));
	        // Without item exchange the set/series row takes the first row in place of material
	        // type, and category, date, exemption, non-return and performance rows are left out.
	        if(m_bCEItemEnabled){
	        	panelControls.add(new TablePanel.Control(m_bEditable?exchangeTypePanel:m_lbExchangeType,    "$<material_type:1>",     "", "", m_bEditable, 0, rightRow, wideColumns, numRows));
	        }else{
	        	panelControls.add(new TablePanel.Control(m_bEditable?setPanel:m_lbSeries,             "$<ce_series:1>",      "", "", m_bEditable, 0, rightRow, wideColumns, numRows));
	        }
	        panelControls.add(new TablePanel.Control(m_depositedDate,          "$<deposited_date:1>",   "", "", m_bEditable, 1, rightRow++, wideColumns, numRows));
	        if(m_bCEItemEnabled){
	        	panelControls.add(new TablePanel.Control(m_bEditable?exchangeCatPanel:m_lbExchangeCategory,    "$<collection_category:1>",    "", "", m_bEditable, 0, rightRow, wideColumns, numRows));
	        }
	        panelControls.add(new TablePanel.Control(m_txnCount,               "$<txn_count:1>",            "", "", m_bEditable, 1, rightRow++, wideColumns, numRows));
	        if (m_bCEItemEnabled) {
	        	panelControls.add(new TablePanel.Control(m_bEditable?newMaterialPanel:m_lbEndOfNewMaterialDate, 	"$<new_material_date:1>",   "", "", m_bEditable, 0, rightRow, wideColumns, numRows));	        
	        }
	        panelControls.add(new TablePanel.Control(m_currentLocID,           "$<current_ex_lib:1>",   "", "", m_bEditable, 1, rightRow++, wideColumns, numRows));
	        if (m_bCEItemEnabled) {
	        	panelControls.add(new TablePanel.Control(m_bEditable?exemptionPeriodPanel:m_lbExemptionPeriod,       "$<exempt_period:1>",   "", "", m_bEditable, 0, rightRow, wideColumns, numRows));
	        }
	        panelControls.add(new TablePanel.Control(m_nextLocID,              "$<next_ex_lib:1>",    "", "", m_bEditable, 1, rightRow++, wideColumns, numRows));
	        if(m_bCEItemEnabled){
	        	panelControls.add(new TablePanel.Control(m_bEditable?nonReturnPanel:m_lbNonReturnPeriod,         "$<non_return_period:1>",         "", "", m_bEditable, 0, rightRow, wideColumns, numRows));	        	
	        }
	        // The originating-library combo is used only when the title properties allow changing
	        // it and the panel is editable; otherwise a label shows the name.
	        if (m_titleProperties.getCEAllowModifyOrigLibrary() && m_bEditable) {
	        	panelControls.add(new TablePanel.Control(m_cb_origLocID,              "$<orig_ex_lib:1>",        "", "", m_bEditable, 1, rightRow++, wideColumns, numRows));	        	
	        } else {
	        	panelControls.add(new TablePanel.Control(m_origLocID,              "$<orig_ex_lib:1>",        "", "", 	m_bEditable, 1, rightRow++, wideColumns, numRows));	
	        }
	        
	        // With item exchange on, performance, its editable second line and the series row
	        // follow the status rows, each on its own row.
	        if (m_bCEItemEnabled) {
	        	panelControls.add(new TablePanel.Control(m_bEditable?performancePanel:m_lbPerformance,         "$<performance:u1>",   "", "", m_bEditable, 0, rightRow++, wideColumns, numRows));
	        	if (m_bEditable) {
	        		panelControls.add(new TablePanel.Control(performanceOfPanel,  " ",    "", "", m_bEditable, 0, rightRow++, wideColumns, numRows));
	        	}
	        	panelControls.add(new TablePanel.Control(m_bEditable?setPanel:m_lbSeries,             "$<ce_series:1>",      "", "", m_bEditable, 0, rightRow++, wideColumns, numRows));
	        }

 	        // Listeners are already attached, so the flag keeps combo events raised while the
 	        // exchange type list is filled from reaching ItemActionListener.
 	        m_bInitializing = true;
 	        fillExchangeType();
        	m_bInitializing = false;
	        // Number fields are aligned to the start of the text in either direction.
	        if (StationPreference.getLeftToRight()) {
	        	m_nonReturnPeriod.setHorizontalAlignment(JTextField.LEFT);
	        	m_exemptionPeriod.setHorizontalAlignment(JTextField.LEFT);
	        	m_minPerformance.setHorizontalAlignment(JTextField.LEFT);
	        	m_maxPerformance.setHorizontalAlignment(JTextField.LEFT);
	        	m_performancePeriod.setHorizontalAlignment(JTextField.LEFT);
	        } else {
	        	m_nonReturnPeriod.setHorizontalAlignment(JTextField.RIGHT);
	        	m_exemptionPeriod.setHorizontalAlignment(JTextField.RIGHT);
	        	m_minPerformance.setHorizontalAlignment(JTextField.RIGHT);
	        	m_maxPerformance.setHorizontalAlignment(JTextField.RIGHT);
	        	m_performancePeriod.setHorizontalAlignment(JTextField.RIGHT);
	        }
	        m_setNumber.setHorizontalAlignment(JLabel.CENTER);
	        m_setCount.setHorizontalAlignment(JLabel.CENTER);
       }

        ////////////////////////////////////////////////////////////////////
        init(sections, panelControls);
        updateHomeLocationLabel();
        ////////////////////////////////////////////////////////////////////
        // comments panel
        TableLayout tl = (TableLayout)getLayout();
        tl.insertRow(tl.getNumRow()-1, (double)m_jlf.getSpace(5));
        tl.insertRow(tl.getNumRow()-1, (double)m_jlf.getSpace(12));
        tl.insertRow(tl.getNumRow()-1, (double)m_jlf.getSpace(11));
        final int ROWS_FOR_COMMENTS = 6;
        for (int i = 0; i < ROWS_FOR_COMMENTS; i++) 
            tl.insertRow(tl.getNumRow()-2, (double)20);
        // The editor spans the six inserted rows, from ROWS_FOR_COMMENTS+2 rows above the bottom
        // to two rows above it; its border starts two rows higher, reaches the last row and is one
        // column wider on each side.
        TablePanel.TableCoordinates coord = new TablePanel.TableCoordinates(this, 2, tl.getNumRow()-ROWS_FOR_COMMENTS-2, tl.getNumColumn()-3, tl.getNumRow()-2);
        add(m_CommentsEditor, coord.toString());
        addBorder("$<cattb_tm_comments_grp_box>", new TablePanel.TableCoordinates(this, 1, tl.getNumRow()-ROWS_FOR_COMMENTS-4, tl.getNumColumn()-2, tl.getNumRow()-1).toString());
        
        //////////////////////////////////////////////////////////////////////////
        // set the panel font
        setFont((Font)UIManager.get("Panel.font"));

    }

    /**
     * No-argument hook left empty; the font is set directly at the end of initialize.
     */
    protected void setFont()
    {
        // intentionally empty
    }

    /**
     * initialize the item library selection drop down from the following flow:
     * FLOW:Wizards.shared.LookupLibraryItemModify
     */
    private void initializeItemLibrary()
    {
        // Without the multi-library config no combo is created and m_cboItemLibrary stays null,
        // which addListeners and cleanup check for.
        if ( ConfigLib.isConfiguredToOne("_CFG_MULTI") )
        {
            StackSpace stackSpace = new StackSpace(Subroutine.getBaseStackSpace());
            Subroutine sub = null;
            String rcKey = null;
            Object[] arr = null;
            m_cboItemLibrary = new JComboBoxEx();

            // Each VerifyItem from the cached list becomes a LibraryInfo holding its display text
            // and value, in list order.
            arr = VerifyListCache.get(stackSpace, "FLOW:Wizards.shared.LookupLibraryItemModify").toArray();

            for (int i = 0; i < arr.length; i++)
            {
                m_cboItemLibrary.addItem(new LibraryInfo(((VerifyItem)arr[i]).getDisplay(), ((VerifyItem)arr[i]).getValue()));
            }
        }

    }

    /**
     * Returns the comments editor, or null after cleanup.
     */
    public CatalogEditor getExtendedInfoEditor()
    {
        return m_CommentsEditor;
    }

    /**
     * Runs the base listeners first; in read-only mode nothing more is attached because the
     * editable controls were never created.
     */
    protected void addListeners()
    {
        super.addListeners();
        if ( ! m_bEditable)
            return;
        m_actionListener = new ItemActionListener();
        m_editingListener = new ItemEditingListener();
        m_documentListener = new ItemDocumentListener();
        m_itemListener = new ItemItemListener();
        m_cboType.addActionListener(m_actionListener);
        m_cboHomeLocation.addActionListener(m_actionListener);
        m_cboItemCategory1.addActionListener(m_actionListener);
        m_cboItemCategory2.addActionListener(m_actionListener);
        m_cboMediaDesk.addActionListener(m_actionListener);
        if (ConfigLib.isConfiguredToOne("_CFG_MULTI") && m_cboItemLibrary != null)
        {
            m_cboItemLibrary.addActionListener(m_actionListener);
        }
        m_tfItemID.addEditingListener(m_editingListener);
        // After a scan fills the field, focus moves on to the next component so the next entry can
        // follow without a key press.
        if (StationPreference.getBarcodeReader())
        {
            m_barcodeReaderListener = new BarcodeReaderListener()
            {
                protected void populateTextField(String scanValue)
                {
                    super.populateTextField(scanValue);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
                }
            };
            m_tfItemID.addKeyListener(m_barcodeReaderListener);
        }

        // Format checking applies only when the barcode validation config is "2" and a format
        // policy is found for the named wizard property; otherwise no format listener is attached.
        if ("2".equals(ConfigLib.getConfig("_CFG_BARCODE_VALIDATION")))
        {
            String policyName = WizardProperties.getProperty("PROP_BARCODE_CAT_SUBFORMAT_ITEM", null);
            BarcodeBARFEntry barfPolicy =
                BarcodeValidation.getInstance().getBarcodeFormatPolicy(policyName);
            if (barfPolicy != null)
            {
                String wildcardCharacter =
                    WizardProperties.getProperty(
                        "PROP_BARCODE_CAT_CHECK_DIGIT_WILDCARD_CHARACTER", null);
                m_barcodeFormatListener = new BarcodeFormatListener(m_tfItemID, null,
                    wildcardCharacter, barfPolicy);
                m_tfItemID.addKeyListener(m_barcodeFormatListener);
            }
        }
        m_neTotalCharges.addEditingListener(m_editingListener);
        m_neCopyNumber.addEditingListener(m_editingListener);
        // Only the combo exists when the current location is editable; the text field gets no
        // listener.
        if (m_bCurrentLocationEditable)
        {
            m_cboCurrentLocation.addActionListener(m_actionListener);
        }
        m_neNumberOfPieces.addEditingListener(m_editingListener);
        m_nePrice.addEditingListener(m_editingListener);
        m_chkPermanent.addItemListener(m_itemListener);
        m_chkShadowItem.addItemListener(m_itemListener);
        m_chkCirculate.addItemListener(m_itemListener);
        // CE listeners are attached only when CE is enabled, matching the guarded removal in
        // cleanup.
        if (m_bCEEnabled) {
        	m_rotates.addItemListener(m_itemListener);
            m_exchangeType.addActionListener(m_actionListener); 
        	m_useBibExchangeType.addItemListener(m_itemListener);
            m_exchangeCategory.addActionListener(m_actionListener);
        	m_useBibExemptionPeriod.addItemListener(m_itemListener);
            // The date field is tracked on focus rather than per keystroke: the text on entry is
            // kept, and on exit a different text is written to the CE info and one action event
            // fired, so tabbing through without changes marks nothing.
            m_endOfNewMaterialDate.addMFieldListener(new MFieldListener() {
                private String oldText = "";
                public void fieldEntered(FocusEvent evt) {
                	this.oldText = m_endOfNewMaterialDate.getText();
                }
                public void fieldExited(FocusEvent evt) {
                    String newText = m_endOfNewMaterialDate.getText();
                    if( ! Clib.strEqual(this.oldText, newText) ) {
                    	m_ceItemInfo.setEndOfNewMaterialDate(newText);
                    	fireActionEvent(new ActionEvent(this,0,"")); 
                    }
                }
            } );                    	
        	m_useBibEndOfNewMaterialDate.addItemListener(m_itemListener);            
            // Whole-number CE fields report through their documents so every edit updates the CE
            // info at once; their units report through the action listener.
            m_exemptionPeriod.getDocument().addDocumentListener(m_documentListener);
            m_exemptionPeriodUnit.addActionListener(m_actionListener);
            m_nonReturnPeriod.getDocument().addDocumentListener(m_documentListener);
            m_nonReturnPeriodUnit.addActionListener(m_actionListener);
            m_useBibNonReturnPeriod.addItemListener(m_itemListener);
            m_minPerformance.getDocument().addDocumentListener(m_documentListener);
            m_maxPerformance.getDocument().addDocumentListener(m_documentListener);
            m_performancePeriod.getDocument().addDocumentListener(m_documentListener);
            m_performancePeriodUnit.addActionListener(m_actionListener);
            m_useBibPerformance.addItemListener(m_itemListener);
            m_cb_origLocID.addActionListener(m_actionListener);
        }
    }	
    
    /**
     * Stores the bib CE info even before a data model is set, for setDataModel to use later. With
     * a model present it re-reads the item CE info, attaches the bib info and refreshes the
     * editable CE controls; refreshCEValues does not set m_bInitializing, so here its changes
     * reach the listeners.
     */
    public void updateCEBib(EditItemPartB.CollectionExchangeBibInfo cebi) {
    	if (m_bCEEnabled) {
    		this.m_ceBibInfo = cebi;
	    	if (m_bCEEnabled && m_DataModel != null) {
		    	m_ceItemInfo = m_DataModel.getCEInfo();
		    	if (m_ceBibInfo != null && m_ceItemInfo != null) {
		    		m_ceItemInfo.setBibCEInfo(m_ceBibInfo);
			    	refreshCEValues();		
		    	}
	    	} 
    	}
    }

    /**
     * Shows the model's barcode error at most once per loaded item; the flag is cleared in
     * setDataModel.
     */
    public void checkBarcodeError()
    {
        if (!m_BarcodeValidationErrorMessageShown
            && m_DataModel.getBarcodeErrorMessage() != null)
        {
            String errorMessage = m_DataModel.getBarcodeErrorMessage();
            m_BarcodeValidationErrorMessageShown = true;
            BuiltinDialog.displayMessage(getRootPane(), errorMessage);
        }
    }

    /**
     * Loads an item into the panel. The base call-number model goes in first; then, with
     * m_bInitializing set, every control is filled from the item, and one action event is fired at
     * the end so listeners re-read the state once.
     */
    public void setDataModel(ItemDataModel dataModel, CallNumberDataModel callNumberDataModel)
    {
        setDataModel(callNumberDataModel);
        this.m_bInitializing = true;
    	// check if we can edit shadow copy flag
        boolean enableItemShadow = (callNumberDataModel.getCallNumber().getCallNumberShadow() == Flag.NO);

        // reset the error flag
        m_BarcodeValidationErrorMessageShown = false;

        m_DataModel = dataModel;
        // The CE info is re-read for each item and the stored bib info, if any, is attached before
        // any CE value is shown.
        if (m_bCEEnabled) {
        	m_ceItemInfo = m_DataModel.getCEInfo();
        	if (m_ceBibInfo != null) {
        	 	m_ceItemInfo.setBibCEInfo(m_ceBibInfo);
        	}
        }
        ItemPartBCore item = m_DataModel.getItem();
        m_tfItemID.setText(m_DataModel.getItemIdentifier().getItemID());
        
        // A null price is read as "0" before parsing.
        String s = item.getItemPrice();
        m_nePrice.initialize(Double.parseDouble(s != null ? s : "0"), 0.0, 9999999.99, 11, 2);
        m_neTotalCharges.initialize(item.getTotalCharges());
        s = m_DataModel.getCopyNumber();
        
        // copy number defaults to 1
        if (s == null || s.length() == 0)
        {
            s = String.valueOf(1);
        }

        m_neCopyNumber.initialize(Integer.parseInt(s), 1, 30000);
        // Number of pieces must be at least 1 with no practical upper bound.
        m_neNumberOfPieces.initialize(item.getItemNumberOfPieces(), 1, Integer.MAX_VALUE);
        DefaultRecord record = m_DataModel.getComments();
        // The comments record gets a listener that fires an action event after each field change,
        // so record edits reach the owner like other edits.
        record.addEventListener(new ExtendedInfoAdapter());
        if (m_bEditable) {
            if( m_CommentsEditor != null ) {
                CatalogEditorProperties.putProperty(m_CommentsEditor, "ReadOnly", Boolean.FALSE);
            }
        } else {
            // Read-only comments use the panel's own background and foreground colours.
            if( m_CommentsEditor != null ) {
                CatalogEditorProperties.putProperty(m_CommentsEditor, "ReadOnly", Boolean.TRUE);
                CatalogEditorProperties.putProperty(m_CommentsEditor, "ReadOnlyTextBackgroundColor", getBackground());
                CatalogEditorProperties.putProperty(m_CommentsEditor, "ReadOnlyTextForegroundColor", getForeground());
            }
        }
        m_CommentsEditor.setRecord(record);
        if (m_bCurrentLocationEditable)
        {
            if (m_cboCurrentLocation != null)
            {
                m_cboCurrentLocation.selectValue(m_DataModel.getCurrentLocation());
            }
        }
        else
        {
            m_tfCurrentLocation.setText(m_DataModel.getCurrentLocation());
        }
        
        if (m_bEditable) {
            if (m_cboType != null)
                m_cboType.selectValue(item.getItemType());
            if (m_cboHomeLocation != null)
                m_cboHomeLocation.selectValue(item.getHomeLocation());
            if (m_cboItemCategory1 != null)
                m_cboItemCategory1.selectValue(item.getItemCategory1());
            if (m_cboItemCategory2 != null)
                m_cboItemCategory2.selectValue(item.getItemCategory2());
            if (m_cboMediaDesk != null)
                m_cboMediaDesk.selectValue(m_DataModel.getMediaDesk());
            // In helper mode the library is shown in the label created during layout, even though
            // the panel is editable.
            if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
            {
                if ( ! m_bPlatformHelper)
                {
                    if (m_cboItemLibrary != null)
                    {
                        m_cboItemLibrary.selectValue(m_DataModel.getItemLibrary().getValue());
                    }
                }
                else
                {
                    m_lbItemLibrary.setText(m_DataModel.getItemLibrary().getValue());
                }
            }

            // A null charge count counts as 0; circulate can be changed only when the count is 0
            // or less, so an item with charge count "3" shows the box disabled.
            String numcirc = m_DataModel.getNumberOfCharges();
            int chargeCount = Integer.parseInt( numcirc == null ? "0" : numcirc );

            m_chkPermanent.setSelected(item.getPermanence() == Flag.YES);
            m_chkShadowItem.setSelected(item.getCopyShadow() == Flag.YES);
            m_chkCirculate.setSelected(item.getRecirculation() == Flag.YES);
            m_chkShadowItem.setEnabled(enableItemShadow);
            m_chkCirculate.setEnabled(chargeCount <= 0);
            // Editable CE controls are refreshed from the CE info here, still under
            // m_bInitializing.
            if (m_bCEEnabled) {
                refreshCEValues();
            }
        }
        else
        {
            m_lbType.setText(item.getItemType());
            m_lbHomeLocation.setText(item.getHomeLocation());
            m_lbItemCategory1.setText(item.getItemCategory1());
            m_lbItemCategory2.setText(item.getItemCategory2());
            m_lbMediaDesk.setText(m_DataModel.getMediaDesk());
            m_lbItemLibrary.setText(m_DataModel.getItemLibrary().getValue());
            Flag f = item.getPermanence();
            // A null flag shows as an empty label; otherwise the flag's own text is shown.
            m_lbPermanent.setText(f != null ? (item.getPermanence().toString()) : "");
            f = item.getCopyShadow();
            m_lbShadowItem.setText(f != null ? (item.getCopyShadow().toString()) : "");
            f = item.getRecirculation();
            m_lbCirculate.setText(f != null ? (item.getRecirculation().toString()) : "");
            // Read-only CE values are written into summary labels; -1 means unset and prints
            // nothing, while the surrounding captions stay. For example min 2, max -1, period 6
            // with unit index 1 gives the min caption and 2, the max caption with no number, then
            // the over caption, 6 and PERIODS[1].
            if(m_bCEEnabled) {
                String yes = Translation.translate("$<yes:u>");
                String no = Translation.translate("$<no:u>");
            	CollectionMaterialType cmt = getCEInfoType();
            	CollectionMaterialCategory cmc = getCEInfoCategory();
        		StringBuffer perf = new StringBuffer();	
        		perf.append(Translation.translate("$<min> "));
        		if (m_ceItemInfo.getMinPerformance() != -1) {
        		 	perf.append(m_ceItemInfo.getMinPerformance());
        		}
        		perf.append(Translation.translate("  $<max> "));
        		if (m_ceItemInfo.getMaxPerformance() != -1) {
        		 	perf.append(m_ceItemInfo.getMaxPerformance());
        		}
        		perf.append(Translation.translate("   $<over>  "));
        		if (m_ceItemInfo.getPerformancePeriod() != -1) {
        		 	perf.append(m_ceItemInfo.getPerformancePeriod());
        		}				
        		perf.append(" ");
        		if (m_ceItemInfo.getPerformancePeriodUnit() != -1) {
        		 	perf.append(CollectionCategoryBase.PERIODS[m_ceItemInfo.getPerformancePeriodUnit()]);
        		}		
            	StringBuffer nr = new StringBuffer();
        		if (m_ceItemInfo.getNonReturnPeriod() != -1) {
        		 	nr.append(m_ceItemInfo.getNonReturnPeriod());
        		}
        		nr.append(" ");
        		if (m_ceItemInfo.getNonReturnPeriodUnit() != -1) {
        		 	nr.append(CollectionCategoryBase.PERIODS[m_ceItemInfo.getNonReturnPeriodUnit()]);
        		}				
            	StringBuffer er = new StringBuffer();
        		if (m_ceItemInfo.getExemptPeriod() != -1) {
        		 	er.append(m_ceItemInfo.getExemptPeriod());
        		}
        		er.append(" ");
        		if (m_ceItemInfo.getExemptPeriodUnit() != -1) {
        		 	er.append(CollectionCategoryBase.PERIODS[m_ceItemInfo.getExemptPeriodUnit()]);
        		}	
        		StringBuffer set = new StringBuffer();
        		set.append(Translation.translate("$<ce_in_set:1> "));
				// The set counts as yes when the set count is above 0, and the set number and
				// count follow with -1 omitted.
				if (m_ceItemInfo.getSetCount() > 0) {
					set.append(yes);
				} else {
					set.append(no);
				}
        		set.append("   ");
        		if (m_ceItemInfo.getSetNumber() != -1) {
        			set.append(m_ceItemInfo.getSetNumber());
        		}
        		set.append(Translation.translate(" $<of> "));	
        		if (m_ceItemInfo.getSetCount() != -1) {
        			set.append(m_ceItemInfo.getSetCount());
        		}
				// The end date comes from getCEInfoDate, which may derive it from the category,
				// and is formatted with the configured pattern.
				String endOfNewMaterialDate = "";
				Date d = getCEInfoDate();
				if (d != null) {       				
					MSimpleDateFormat sdf = new MSimpleDateFormat(ConfigLib.getConfigDatePattern());
					endOfNewMaterialDate = sdf.format(d);
				}
	            m_lbExchanges.setText(m_ceItemInfo.isRotate() ? yes : no);
	            m_lbExchangeType.setText(cmt != null ? cmt.toString() : "");
	            m_lbExchangeCategory.setText(cmc != null ? cmc.toString() : "");
	            m_lbEndOfNewMaterialDate.setText(endOfNewMaterialDate);
	            m_lbNonReturnPeriod.setText(nr.toString());
	            m_lbExemptionPeriod.setText(er.toString());
	            m_lbPerformance.setText(perf.toString());
	            m_lbSeries.setText(set.toString());
	        } // end if m_bCEEnabled	        
        }
        updateHomeLocationLabel();	
    	// Status, deposit date, transaction count and exchange library names are shown in both
    	// editable and read-only mode.
    	if(m_bCEEnabled) {
    	   m_ceStatus.setText(m_ceItemInfo.getStatus());               
    	   m_depositedDate.setText(m_ceItemInfo.getDepositedDate());           
    	   m_txnCount.setText(String.valueOf(m_ceItemInfo.getTxnCounter()));           

    	   try {
    		 m_currentLocID.setText(String.valueOf(m_ceItemInfo.getCurrentExchangeLibName()));
    		 m_nextLocID.setText(String.valueOf(m_ceItemInfo.getNextExchangeLibName()));
    	     // With orig-library editing allowed, all exchange locations are loaded into the combo
    	     // and the one whose key equals the item's originating ID is selected; with no match
    	     // the loop selects nothing.
    	     if (m_titleProperties.getCEAllowModifyOrigLibrary() && m_bEditable) {
    	    	 try {
					ExchangeLibraryHeading[] locs = CEModule.getExchangeLocationList(new StackSpace(null)).getLocations();
					m_cb_origLocID.addItems(locs, true);
					for(int i = 0; i < locs.length; i++) {
						if(locs[i].getKey() == m_ceItemInfo.getOriginatingExchangeLibID()) {
							m_cb_origLocID.setSelectedIndex(i);
							break;
						}
					}
				} catch (HatWrapperException e) {
					e.printStackTrace();
				}
	        } else {
	    		 m_origLocID.setText(String.valueOf(m_ceItemInfo.getOriginatingExchangeLibName()));    	    	 
	        }
    	   } catch (HatWrapperException e) { e.printStackTrace(); }

    	} // end if m_bCEEnabled
    	// The flag is cleared before firing so the final event is handled as a real change
    	// notification.
    	m_bInitializing = false;
        fireActionEvent(new ActionEvent(this,0,""));
    }	

    /**
     * After the base update, the panel counts as modified if the comments editor, the item model
     * or the call number reports a change; with no model only the base update runs.
     */
    public void updateModified()
    {
        super.updateModified();
        if (m_DataModel != null)
        {
            m_DataModel.updateModified();
            setModified(m_isCommentsEditorModified || m_DataModel.isModified() || isCallNumModified());
        }
    }

    /**
     * Sets the home-location caption as HTML: the translated caption alone, or followed by red
     * bold shadow text when the chosen location is a shadow location. The caption label is the one
     * Swing linked through the labeledBy property.
     */
    private void updateHomeLocationLabel()
    {
        StringBuffer sb;
        String prefix = Translation.translate("$<home_locn:u3>");

        // a shadowed location shows '<home location> SHADOWED'
        StringBuffer shadowedLabel = new StringBuffer();
        shadowedLabel.append("<HTML>");
        shadowedLabel.append(prefix);
        shadowedLabel.append("<B><FONT COLOR=\"RED\">");
        shadowedLabel.append(Translation.translate("$<shadowed_location>"));
        shadowedLabel.append("</FONT></B></HTML>");

        // a non shadowed location shows '<home location>'
        StringBuffer plainLabel = new StringBuffer();
        plainLabel.append("<HTML>");
        plainLabel.append(prefix);
        plainLabel.append("</HTML>");

        Location sel = null;
        JLabel label = null;

        JComponent comp = (m_bEditable?m_cboHomeLocation:m_lbHomeLocation);

        Object obj = comp.getClientProperty(LABELED_BY_PROPERTY);
        if (obj instanceof JLabel)
        {
            label = (JLabel)obj;
        }

        // Editable mode reads the Location straight from the combo; a blank or non-Location
        // selection leaves sel null and gives the plain caption.
        if (comp instanceof JComboBoxEx)
        {
            obj = ((JComboBoxEx)comp).getSelectedObject();
            if (obj instanceof Location)
            {
                sel = (Location)obj;
            }
        }
        else if (comp instanceof JLabel)
        {
            String value = ((JLabel)comp).getText();
            Policies policies = HatWrapper.getPolicies(null);
            Policy pol = null;
            try
            {
                pol = policies.getLocationList();
            }
            catch (HatWrapperException hwEx)
            {
                hwEx.printStackTrace();
            }

            if (pol != null)
            {
                sel = (Location)pol.find(value);
            }
        }

        if ((sel != null) && (sel.isShadow()))
        {
            label.setText(shadowedLabel.toString());
        }
        else
        {
            label.setText(plainLabel.toString());
        }
    }

    /**
     * Returns the code of the selected code/value pair, or "" for anything else, such as the blank
     * entry at index 0, so choosing blank clears the field in the model.
     */
    private String getSelected(JComboBox cb)
    {
        String value = "";
        Object obj = cb.getSelectedItem();
        if (obj instanceof ICodeValuePair)
            value = ((ICodeValuePair) obj).getCode();
        return value;
    }

    /**
     * Resets the base panel, then the item model; requires setDataModel to have run.
     */
    public void reset()
    {
        super.reset();
        m_DataModel.reset();
    }
	/**
	 * Fills the exchange type list with the types that have
	 * collection material categories.
	 */
	private void fillExchangeType(){
		try {
			Policy p = HatWrapper.getPolicies(null).getCollectionMaterialTypeList(true);
			// The leading null entry lets the exchange type be cleared; ItemActionListener treats
			// a null type as having no exchange type and locks the CE fields.
			m_exchangeType.addItem(null);
			ArrayList list = removeInvalidTypes(p);
			for (Iterator i = list.iterator(); i.hasNext();) {
				m_exchangeType.addItem(i.next());
			}
		} catch (HatWrapperException e) { e.printStackTrace(); }
	} 
    
    /**
     * Keeps only the material types that have at least one material category. On a policy error
     * the types collected so far are returned.
     */
    private ArrayList removeInvalidTypes(Policy p) {
    	ArrayList list = new ArrayList();
    	try {
    		CollectionMaterialCategoryPolicy cp = HatWrapper.getPolicies(null).getCollectionMaterialCategoryList(true);
    		for(Iterator i = p.iterator(); i.hasNext();) {
    			CollectionMaterialType cmt = (CollectionMaterialType) i.next();
    			if(!cp.getMaterialCategories(cmt).isEmpty()) {
    				list.add(cmt);
    			}
    		}
    	} catch (HatWrapperException e) {
    		e.printStackTrace();
    	}
    	return list;
    }
	
    /**
     * Refills the category combo for the given type and reselects the entry whose collection
     * category matches the previous selection, so switching types keeps the same category when the
     * new type offers it; otherwise the first added entry stays selected. A null type leaves the
     * combo empty with nothing selected.
     */
    private void fillExchangeCategory(CollectionMaterialType cmt) {
        CollectionMaterialCategory cat = (CollectionMaterialCategory) m_exchangeCategory.getSelectedItem();
		m_exchangeCategory.removeAllItems();
		if (cmt != null) {
			try {
				for (Iterator i = HatWrapper.getPolicies(null).getCollectionMaterialCategoryList(cmt.getCode(), true).iterator(); i.hasNext();) {
					CollectionMaterialCategory c = (CollectionMaterialCategory) i.next();
					m_exchangeCategory.addItem(c);
					if (cat != null && Utils.equals(c.getCollectionCategory(), cat.getCollectionCategory())) {
						m_exchangeCategory.setSelectedItem(c);
					}
				}
			} catch (HatWrapperException e) { e.printStackTrace(); }
		} else {
		//  clean up display when type is null
			m_exchangeCategory.setSelectedIndex(-1);
		}
    }
    
    /**
     * The three period setters show -1 as an empty field and hand the unit to setUnit.
     */
    private void setExemptionPeriod(int period, int unit) {
		if (period != -1) {
			m_exemptionPeriod.setValue(period); 
		} else {
			m_exemptionPeriod.setValue(""); 
		}
		setUnit(m_exemptionPeriodUnit, unit);
    }

    private void setNonReturnPeriod(int period, int unit) {
		if (period != -1) {
			m_nonReturnPeriod.setValue(period); 
		} else {
			m_nonReturnPeriod.setValue(""); 
		}
		setUnit(m_nonReturnPeriodUnit, unit);
    }

    private void setPerformancePeriod(int period, int unit) {
        if (period != -1) {
			m_performancePeriod.setValue(period); 
		} else {
			m_performancePeriod.setValue(""); 
		}
		setUnit(m_performancePeriodUnit, unit);
    }
	/**
	 * An index outside PERIODS, including -1 for unset, leaves the combo's current selection
	 * unchanged.
	 */
	private void setUnit(JComboBoxEx cb, int i) {
		if (i >= 0 && i < CollectionCategoryBase.PERIODS.length) {
			cb.setSelectedIndex(i);	
		}
	}

    /**
     * Unlocks or locks the item-level CE fields according to whether an exchange type is set. With
     * enabled false, Rotates is also forced off. A field bound to the bib by its use-bib box is
     * left as it is, so it stays disabled whatever enabled says. The exchange type combo is not
     * touched here, so a type can always be picked again.
     */
    private void setCEComponentEnabling(boolean enabled) {
    	// some values are locked based on bib override flags   	
    	if (!enabled) {
    		m_rotates.setSelected(false);
    	}
    	
		m_rotates.setEnabled(enabled);
		if(!m_useBibExchangeType.isSelected()) { 
	    	m_exchangeCategory.setEnabled(enabled);
		}
		if(!m_useBibEndOfNewMaterialDate.isSelected()) {
			m_endOfNewMaterialDate.setEnabled(enabled);
			m_endOfNewMaterialDate.setEditable(enabled);
		}
		if(!m_useBibExemptionPeriod.isSelected()) {
			m_exemptionPeriod.setEnabled(enabled);
			m_exemptionPeriod.setEditable(enabled);
			m_exemptionPeriodUnit.setEnabled(enabled);
		}
		if(!m_useBibNonReturnPeriod.isSelected()) {
			m_nonReturnPeriod.setEnabled(enabled);
			m_nonReturnPeriod.setEditable(enabled);
			m_nonReturnPeriodUnit.setEnabled(enabled);
		}
		if(!m_useBibPerformance.isSelected()) {
			m_minPerformance.setEnabled(enabled);
			m_minPerformance.setEditable(enabled);
			m_maxPerformance.setEnabled(enabled);
			m_maxPerformance.setEditable(enabled);
			m_performancePeriod.setEnabled(enabled);
			m_performancePeriod.setEditable(enabled);
			m_performancePeriodUnit.setEnabled(enabled);
        	m_lbMin.setEnabled(enabled);
        	m_lbMax.setEnabled(enabled);
        	m_lbOver.setEnabled(enabled);
		}
		// the bib override check boxes follow enabled only
		m_useBibEndOfNewMaterialDate.setEnabled(enabled);
		// The use-bib boxes follow enabled alone, whatever their own state. The exchange-type
		// box is left to refreshCEValues and the item listener.
		m_useBibNonReturnPeriod.setEnabled(enabled);
		m_useBibExemptionPeriod.setEnabled(enabled);
		m_useBibPerformance.setEnabled(enabled);		
	}

	/**
	 * Copies the CE info into the editable CE controls. The type must be selected and the
	 * categories filled before the category is selected, or no matching entry exists. Enabling is
	 * set from the use-bib flags first, then setCEComponentEnabling applies the no-type lock on
	 * top.
	 */
	protected void refreshCEValues() {
		m_rotates.setSelected(m_ceItemInfo.isRotate());
		m_exchangeType.setSelectedItem(getCEInfoType());// select type  
		fillExchangeCategory(getCEInfoType()); // fill categories from type  
		m_exchangeCategory.setSelectedItem(getCEInfoCategory()); // select category  
		m_endOfNewMaterialDate.setValue(getCEInfoDate());
		//nonreturn
		setNonReturnPeriod(m_ceItemInfo.getNonReturnPeriod(), m_ceItemInfo.getNonReturnPeriodUnit());
		//exempt
		setExemptionPeriod(m_ceItemInfo.getExemptPeriod(), m_ceItemInfo.getExemptPeriodUnit());
		//performance
		int performance = m_ceItemInfo.getMinPerformance();
        // Min and max performance use the same -1 to blank rule as the period setters.
        if (performance != -1) {
			m_minPerformance.setValue(performance); 
		} else {
			m_minPerformance.setValue(""); 
		}
		performance = m_ceItemInfo.getMaxPerformance();
        if (performance != -1) {
			m_maxPerformance.setValue(performance); 
		} else {
			m_maxPerformance.setValue(""); 
		}
		setPerformancePeriod(m_ceItemInfo.getPerformancePeriod(),
				             m_ceItemInfo.getPerformancePeriodUnit());
		//set no/size
		int setNo = m_ceItemInfo.getSetNumber();
		int setSize = m_ceItemInfo.getSetCount();
		// Set number and count are shown as text, blank for -1.
		if (setNo != -1) {
			m_setNumber.setText(String.valueOf(m_ceItemInfo.getSetNumber()));
		} else {
			m_setNumber.setText("");
		}
		if (setSize != -1) {
			m_setCount.setText(String.valueOf(m_ceItemInfo.getSetCount()));
		} else {
			m_setCount.setText("");
		}
		// bib/item overrides here
		m_useBibExchangeType.setSelected(m_ceItemInfo.getUseBibExchangeType());
		m_useBibEndOfNewMaterialDate.setSelected(m_ceItemInfo.getUseBibEndOfNewMaterialDate());
		m_useBibNonReturnPeriod.setSelected(m_ceItemInfo.getUseBibNonReturnPeriod());
		m_useBibExemptionPeriod.setSelected(m_ceItemInfo.getUseBibExemptionPeriod());
		m_useBibPerformance.setSelected(m_ceItemInfo.getUseBibPerformance());
		// set  disable flags
		m_exchangeType.setEnabled(!m_ceItemInfo.getUseBibExchangeType());
		m_exchangeCategory.setEnabled(!m_ceItemInfo.getUseBibExchangeType());
		m_endOfNewMaterialDate.setEnabled(!m_ceItemInfo.getUseBibEndOfNewMaterialDate());
		m_endOfNewMaterialDate.setEditable(!m_ceItemInfo.getUseBibEndOfNewMaterialDate());
		m_nonReturnPeriod.setEnabled(!m_ceItemInfo.getUseBibNonReturnPeriod());
		m_nonReturnPeriod.setEditable(!m_ceItemInfo.getUseBibNonReturnPeriod());
		m_nonReturnPeriodUnit.setEnabled(!m_ceItemInfo.getUseBibNonReturnPeriod());
		m_exemptionPeriod.setEnabled(!m_ceItemInfo.getUseBibExemptionPeriod());
		m_exemptionPeriod.setEditable(!m_ceItemInfo.getUseBibExemptionPeriod());
		m_exemptionPeriodUnit.setEnabled(!m_ceItemInfo.getUseBibExemptionPeriod());
		m_minPerformance.setEnabled(!m_ceItemInfo.getUseBibPerformance());
		m_maxPerformance.setEnabled(!m_ceItemInfo.getUseBibPerformance());
		m_performancePeriod.setEnabled(!m_ceItemInfo.getUseBibPerformance());
		m_minPerformance.setEditable(!m_ceItemInfo.getUseBibPerformance());
		m_maxPerformance.setEditable(!m_ceItemInfo.getUseBibPerformance());
		m_performancePeriod.setEditable(!m_ceItemInfo.getUseBibPerformance());		
		m_performancePeriodUnit.setEnabled(!m_ceItemInfo.getUseBibPerformance());
    	m_lbMin.setEnabled(!m_ceItemInfo.getUseBibPerformance());
    	m_lbMax.setEnabled(!m_ceItemInfo.getUseBibPerformance());
    	m_lbOver.setEnabled(!m_ceItemInfo.getUseBibPerformance());		
		//  fill in enabling
		setCEComponentEnabling(getCEInfoType() != null);
	}

	/**
	 * Returns the end-of-new-material date: the item's stored text if it parses with the
	 * configured pattern, otherwise a date derived from the category and the item's creation date,
	 * or null when no category is found. Any parse failure, including empty text, takes the
	 * derived path.
	 */
	private Date getCEInfoDate() {
		Date d = null;

		// use the item's date if it parses, else derive it from the category
		SimpleDateFormat sdf = new SimpleDateFormat(ConfigLib.getConfigDatePattern());
		try {
			d = sdf.parse(m_ceItemInfo.getEndOfNewMaterialDate());
		} catch (Exception e) {
			CollectionMaterialCategory cmc = null;
			// When the date comes from the bib but the type does not, the type flag is set true
			// only while the category is read, so the bib's category is used, and then set back to
			// false.
			if(m_ceItemInfo.getUseBibEndOfNewMaterialDate() && !m_ceItemInfo.getUseBibExchangeType()) {
				// date comes from the bib, so look up the bib's category
				m_ceItemInfo.setUseBibExchangeType(true);
				cmc = getCEInfoCategory();
				m_ceItemInfo.setUseBibExchangeType(false);
			} else {
				cmc = getCEInfoCategory();
			}
			if (cmc != null) {
				d = cmc.getNewMaterialEndDate(m_DataModel.getItem().getCreationDate());
			}
		}
		return d;
	}

	/**
	 * Looks up the CE info's exchange type code in the material type list; returns null when it is
	 * not found or the policy load fails.
	 */
	private CollectionMaterialType getCEInfoType() {
		CollectionMaterialType cmt = null;
		try {
			Policy p = HatWrapper.getPolicies(null).getCollectionMaterialTypeList(true);
			cmt = (CollectionMaterialType) p.find(m_ceItemInfo.getExchangeType());
		} catch (HatWrapperException e) { e.printStackTrace(); }
		return cmt;
	}

	/**
	 * Finds the collection category by the CE info's category code, then the material category for
	 * that type and category pair; returns null on a policy error.
	 */
	private CollectionMaterialCategory getCEInfoCategory() {
		CollectionMaterialCategory cmc = null;
		try {
			CollectionCategory cc = (CollectionCategory) HatWrapper.getPolicies(null).getCollectionCategoryList(true).find(m_ceItemInfo.getExchangeCategory());
			cmc = HatWrapper.getPolicies(null).getCollectionMaterialCategoryList(true).getCollectionMaterialCategory(getCEInfoType(), cc);
		} catch (HatWrapperException e) { e.printStackTrace(); }
		return cmc;
	}

    /**
     * Sets the item ID in both the field and the identifier, then recomputes the modified state.
     */
    public void setItemID(String s) 
    {
        m_tfItemID.setText(s);
        m_DataModel.getItemIdentifier().setItemID(s);
        updateModified();
    }

	/**
	 * After the base checks pass in editable mode, the item ID must be non-empty and the copy
	 * number valid, checked in that order; only the first failure is reported. The dialog and
	 * focus move are posted with invokeLater, while false is returned at once.
	 */
	public boolean isDataValid()
    {
        boolean valid = super.isDataValid();
        if (valid && m_bEditable)
        {
            String errorText = null;
            final String id = m_tfItemID.getText();
            JComponent component = null;
            if (id == null || id.length() == 0)
            {
                component = m_tfItemID;
                errorText = Translation.translate("$<cat_vcn_msg_item_id_required>");
            }
            if (errorText == null)
            {
                String s = m_neCopyNumber.getValue();
                if (errorText == null && !EditItemCopyNumber.isValidCopyNumber(s))
                {
                    component = m_neCopyNumber;
                    errorText = Translation.translate("$<cat_vcn_msg_copy_number_invalid>");
                }
            }
            if (errorText != null)
            {
                final String finalErrorText = errorText;
                final JComponent finalComponent = component;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        BuiltinDialog.displayErrorMessage(
                          getRootPane(), "$<error:u>", finalErrorText);
                        finalComponent.requestFocus();
                    }
                });
                valid = false;
            }
        }
        return valid;
    }

    /**
     * The call number gets focus first only when asked and when it is editable; otherwise the item
     * ID gets it in editable mode, and a read-only panel moves no focus.
     */
    public void requestInitialFocus(boolean setCallNumberFirst)
    {
        if (setCallNumberFirst && isCallNumberEditable())
        {
            requestInitialFocus();
        }
        else
        {
            if (m_bEditable)
            {
                m_tfItemID.requestFocus();
            }
        }
    }

    /**
     * Routes every plain focus request through the call-number-first path.
     */
    public void requestFocus()
    {
        requestInitialFocus(true);
    }

	/**
	 * Undoes addListeners for editable mode, removing the same listener instances and clearing the
	 * fields, then cleans up and releases the comments editor. Read-only panels had no item
	 * listeners to remove.
	 */
	public void cleanup()
    {
        super.cleanup();
        if (m_bEditable)
        {
            m_cboType.removeActionListener(m_actionListener);
            m_cboHomeLocation.removeActionListener(m_actionListener);
            m_cboItemCategory1.removeActionListener(m_actionListener);
            m_cboItemCategory2.removeActionListener(m_actionListener);
            m_cboMediaDesk.removeActionListener(m_actionListener);
            // Mirrors addListeners: the library combo exists only with the multi-library config.
            if (ConfigLib.isConfiguredToOne("_CFG_MULTI") && m_cboItemLibrary != null)
            {
                m_cboItemLibrary.removeActionListener(m_actionListener);
            }
            m_tfItemID.removeEditingListener(m_editingListener);
            if (m_barcodeReaderListener != null)
            {
                m_tfItemID.removeKeyListener(m_barcodeReaderListener);
                m_barcodeReaderListener = null;
            }
            if (m_barcodeFormatListener != null)
            {
                m_tfItemID.removeKeyListener(m_barcodeFormatListener);
                m_barcodeFormatListener = null;
            }
            m_neTotalCharges.removeEditingListener(m_editingListener);
            m_neCopyNumber.removeEditingListener(m_editingListener);
            if (m_bCurrentLocationEditable)
            {
                m_cboCurrentLocation.removeActionListener(m_actionListener);
            }
            m_neNumberOfPieces.removeEditingListener(m_editingListener);
            m_nePrice.removeEditingListener(m_editingListener);
            m_chkPermanent.removeItemListener(m_itemListener);
            m_chkShadowItem.removeItemListener(m_itemListener);
            m_chkCirculate.removeItemListener(m_itemListener);
            if (m_bCEEnabled) {
                m_rotates.removeItemListener(m_itemListener);
                m_exchangeType.removeActionListener(m_actionListener); 
	        	m_useBibExchangeType.removeItemListener(m_itemListener);
                m_exchangeCategory.removeActionListener(m_actionListener);
	        	m_useBibExemptionPeriod.removeItemListener(m_itemListener);
	        	m_useBibEndOfNewMaterialDate.removeItemListener(m_itemListener);            
	            m_exemptionPeriod.getDocument().removeDocumentListener(m_documentListener);
	            m_exemptionPeriodUnit.removeActionListener(m_actionListener);
	            m_nonReturnPeriod.getDocument().removeDocumentListener(m_documentListener);
	            m_nonReturnPeriodUnit.removeActionListener(m_actionListener);
	            m_useBibNonReturnPeriod.removeItemListener(m_itemListener);
	            m_minPerformance.getDocument().removeDocumentListener(m_documentListener);
	            m_maxPerformance.getDocument().removeDocumentListener(m_documentListener);
	            m_performancePeriod.getDocument().removeDocumentListener(m_documentListener);
	            m_performancePeriodUnit.removeActionListener(m_actionListener);
	            m_useBibPerformance.removeItemListener(m_itemListener);
	            m_cb_origLocID.removeActionListener(m_actionListener);
            }
            m_itemListener = null;
            m_documentListener = null;
            m_editingListener = null;
            m_actionListener = null;
        }
        if (m_CommentsEditor != null)
        {
            m_CommentsEditor.cleanup();
            m_CommentsEditor = null;
        }
    }

    public void updateFont()
    {
        if (m_CommentsEditor != null)
        {
            m_CommentsEditor.updateFont();
        }
    }

    /**
     * Reports the item model's library-modified state; requires a loaded model.
     */
    protected boolean isItemLibraryModified()
    {
        return m_DataModel.isLibraryModified();
    }

    /**
     * Allows every comments record change and fires an action event after each add, remove, tag
     * edit, content edit or move.
     */
    private class ExtendedInfoAdapter extends CatalogRecordEventAdapter {
        public boolean beforeChange(CatalogRecordEvent evt) {
            return true;
        }
        public void afterAddField(CatalogRecordAddElementEvent evt, CatalogRecordField field, int index) {
            fireActionEvent(new ActionEvent(ItemInfoPanel.this,0,""));
        }
        public void afterRemoveField(CatalogRecordRemoveElementEvent evt, CatalogRecordField field, int index) {
            fireActionEvent(new ActionEvent(ItemInfoPanel.this,0,""));
        }
        public void afterModifyTag(CatalogRecordModifyElementEvent evt, CatalogRecordFieldTag tag, String oldLabel, String newLabel) {
            fireActionEvent(new ActionEvent(ItemInfoPanel.this,0,""));
        }
        public void afterModifyContents(CatalogRecordModifyElementEvent evt, CatalogRecordFieldContents contents, String oldText, String newText) {
            fireActionEvent(new ActionEvent(ItemInfoPanel.this,0,""));
        }
        public void afterMoveField(CatalogRecordMoveElementEvent evt, CatalogRecordField field, int sourceIndex, int targetIndex) {
            fireActionEvent(new ActionEvent(ItemInfoPanel.this,0,""));
        }
    }
    
    /**
     * Writes each combo selection into the item model or CE info and fires one action event per
     * handled event. Events during m_bInitializing are dropped, so programmatic loading changes
     * nothing.
     */
    class ItemActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae)
        {
            if (m_bInitializing)
                return;
            Object source = ae.getSource();
            if (source == m_cboType)
            {
                m_DataModel.getItem().setItemType(getSelected(m_cboType));
            }
            else if (source == m_cboHomeLocation)
            {
                m_DataModel.getItem().setHomeLocation(getSelected(m_cboHomeLocation));
                updateHomeLocationLabel();
            }
            else if (source == m_cboItemCategory1)
            {
                m_DataModel.getItem().setItemCategory1(getSelected(m_cboItemCategory1));
            }
            else if (source == m_cboItemCategory2)
            {
                m_DataModel.getItem().setItemCategory2(getSelected(m_cboItemCategory2));
            }
            else if (source == m_cboMediaDesk)
            {
                m_DataModel.setMediaDesk(getSelected(m_cboMediaDesk));
            }
            else if (source == m_cboItemLibrary)
            {
                // The item library cannot change while the call-number library is modified: a
                // different choice shows an error and reselects the model's library. That
                // reselection raises another event, which now matches the model and falls to the
                // else branch, writing the same value back.
                if (isCallNumLibraryModified()
                    && !Clib.strEqual(getSelected(m_cboItemLibrary), m_DataModel.getItemLibrary().getValue()))
                {
                    BuiltinDialog.displayErrorMessage(getRootPane(), "$<error:u>", "$<the_callnum_or_item_library_may_be_edited>");
                    m_cboItemLibrary.selectValue(m_DataModel.getItemLibrary().getValue());
                }
                else
                {
                    m_DataModel.setItemLibrary(getSelected(m_cboItemLibrary));
                    // The new library is matched by name, ignoring case, against the exchange
                    // locations; a match sets the current exchange library name and ID, and no
                    // match clears the name and stores ID 0.
                    if (m_bCEEnabled) {
                    	try {
							ExchangeLibraryHeading[] locs = CEModule.getExchangeLocationList(new StackSpace(null), false).getLocations();
							boolean libFound = false;
							String curLib = ((LibraryInfo)(m_cboItemLibrary.getSelectedItem())).toString();
							for(int i=0; i<locs.length; i++ ) {
								if (locs[i].getLibraryName().equalsIgnoreCase(curLib)) {
									m_currentLocID.setText(String.valueOf(locs[i].getName()));
									m_ceItemInfo.setCECurrentLocationID(locs[i].getKey());
									libFound = true;
									break;
								}
							}
							if (!libFound) {
								m_currentLocID.setText("");
								m_ceItemInfo.setCECurrentLocationID(0);
							}
						} catch (HatWrapperException e) {
							e.printStackTrace();
						}
            		}
                }
            }
            else if (source == m_cboCurrentLocation)
            {
                m_DataModel.setCurrentLocation(getSelected(m_cboCurrentLocation));
            }
            else if (source == m_exchangeType)
            {
            	// Only a type different from the stored one acts, so reselecting the stored type
            	// does nothing. A cleared type stores "" and locks the dependent fields.
            	CollectionMaterialType cmt = (CollectionMaterialType) m_exchangeType.getSelectedItem();
            	if (!Utils.equals(getCEInfoType(), cmt))
            	{
    		        fillExchangeCategory(cmt);
    		        m_ceItemInfo.setExchangeType(cmt != null ? cmt.getCode() : "");
    				setCEComponentEnabling(cmt != null);
            	}
            }
            else if (source == m_exchangeCategory)
            {
            	CollectionMaterialType cmt = (CollectionMaterialType) m_exchangeType.getSelectedItem();
            	CollectionMaterialCategory cmc = (CollectionMaterialCategory) m_exchangeCategory.getSelectedItem();
            	// Acts only when the shown type or category differs from the stored ones. A chosen
            	// category fills each group not bound to the bib with the category's defaults; the
            	// period, performance and unit fields reach the CE info through their document and
            	// action listeners, while the date is written directly.
            	if (!(Utils.equals(getCEInfoType(), m_exchangeType.getSelectedItem())) ||
            		!(Utils.equals(getCEInfoCategory(), m_exchangeCategory.getSelectedItem()))) {
            		m_ceItemInfo.setExchangeCategory(cmc != null ? cmc.getCollectionCategory().getCode() : "");
            		if (cmc != null) {
            			if (!m_useBibEndOfNewMaterialDate.isSelected()) {
            				String cd = m_DataModel.getItem().getCreationDate();
            				m_endOfNewMaterialDate.setValue(cmc.getNewMaterialEndDate(cd));
            				m_ceItemInfo.setEndOfNewMaterialDate(m_endOfNewMaterialDate.getText());
            			}
            			if (!m_useBibExemptionPeriod.isSelected()) {
    		            	setExemptionPeriod(cmc.getExemptPeriod(), cmc.getExemptPeriodUnit());
            			}
            			if (!m_useBibNonReturnPeriod.isSelected()) {
            				setNonReturnPeriod(cmc.getNonReturnPeriod(), cmc.getNonReturnPeriodUnit());
            			}
            			if (!m_useBibPerformance.isSelected()) {
							int performance = cmc.getMinPerformance();
				        	if (performance != -1) {
								m_minPerformance.setValue(performance); 
							} else {
								m_minPerformance.setValue(""); 
							}
				        	performance = cmc.getMaxPerformance();
				        	if (performance != -1) {
								m_maxPerformance.setValue(performance); 
							} else {
								m_maxPerformance.setValue(""); 
							}
							setPerformancePeriod(cmc.getPerformancePeriod(), cmc.getPerformancePeriodUnit()); 
            			}   
		            	
            		} else {
            			if(!m_useBibExchangeType.isSelected()) {           	
	            			if (!m_useBibEndOfNewMaterialDate.isSelected()) {
		    					m_endOfNewMaterialDate.setValue(null);
	            				m_ceItemInfo.setEndOfNewMaterialDate("");
	            			}
							if (!m_useBibExemptionPeriod.isSelected()) {
		    					m_exemptionPeriod.setValue("");
		    					m_exemptionPeriodUnit.setSelectedItem(null);
	            			}            			
							if (!m_useBibNonReturnPeriod.isSelected()) {
		    					m_nonReturnPeriod.setValue("");
		    					m_nonReturnPeriodUnit.setSelectedItem(null);
	            			}            			
							if (!m_useBibPerformance.isSelected()) {
		    					m_minPerformance.setValue("");
		    					m_maxPerformance.setValue("");
		    					m_performancePeriod.setValue("");
		    					m_performancePeriodUnit.setSelectedItem(null);
	            			}   
            			}
		            }
            	}
            }
            else if (source == m_exemptionPeriodUnit)
            {
            	// Units are stored as the selected index, -1 when nothing is selected.
            	m_ceItemInfo.setExemptPeriodUnit(m_exemptionPeriodUnit.getSelectedIndex());
            }
            else if (source == m_nonReturnPeriodUnit)
            {
            	m_ceItemInfo.setNonReturnPeriodUnit(m_nonReturnPeriodUnit.getSelectedIndex());
            }
            else if (source == m_performancePeriodUnit)
            {
            	m_ceItemInfo.setPerformancePeriodUnit(m_performancePeriodUnit.getSelectedIndex());
            }
            else if (source == m_cb_origLocID)
            {
            	ExchangeLibraryHeading l = (ExchangeLibraryHeading) m_cb_origLocID.getSelectedItem();
            	m_ceItemInfo.setCEOriginatingLocationID(l.getKey());
            }

            // One action event is fired for every event handled here, matched source or not.
            fireActionEvent(new ActionEvent(this,0,""));
        }
    }
    
    /**
     * Writes check-box states into the item flags or CE info; each use-bib box stores its flag,
     * re-shows that group's values as the CE info then reports them, and locks or unlocks the
     * group.
     */
    class ItemItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
        	if (m_bInitializing)
        		return;
        	Object source = e.getSource();
        	if (source == m_chkPermanent)
        	{
        		m_DataModel.getItem().setPermanence(m_chkPermanent.isSelected() ? Flag.YES : Flag.NO);
        	}
        	else if (source == m_chkShadowItem)
        	{
        		m_DataModel.getItem().setCopyShadow(m_chkShadowItem.isSelected() ? Flag.YES : Flag.NO);
        	}
        	else if (source == m_chkCirculate)
        	{
        		m_DataModel.getItem().setRecirculation(m_chkCirculate.isSelected() ? Flag.YES : Flag.NO);
        	}
        	else if (source == m_rotates)
        	{
        		m_ceItemInfo.setRotate(m_rotates.isSelected());
        	}
        	else if (source == m_useBibExchangeType) {
            	boolean state = m_useBibExchangeType.isSelected();
            	m_ceItemInfo.setUseBibExchangeType(state);
            	// refill the categories as if the exchange type had changed
    	        m_bInitializing = true; // postpone fills to postpone UI change events
            	CollectionMaterialType cmt = getCEInfoType();
            	m_exchangeType.setSelectedItem(cmt);
    	        fillExchangeCategory(cmt); // fill categories for newly derived type
    	        m_exchangeCategory.setSelectedItem(getCEInfoCategory()); // select newly derived category
            	m_bInitializing = false;
            	m_exchangeType.setEnabled(!state);
            	m_exchangeCategory.setEnabled(!state);
        		// Category and type enabling set just above are then adjusted for the no-type
        		// case, which also clears rotates.
        		setCEComponentEnabling(cmt != null);
        	} else if (source == m_useBibEndOfNewMaterialDate) {
        		boolean state = m_useBibEndOfNewMaterialDate.isSelected();
        		m_ceItemInfo.setUseBibEndOfNewMaterialDate(state);
    			m_endOfNewMaterialDate.setValue(getCEInfoDate());
    			m_endOfNewMaterialDate.setEnabled(!state);
    			m_endOfNewMaterialDate.setEditable(!state);
        	} else if (source == m_useBibNonReturnPeriod) {
        		//non-return
        		boolean state = m_useBibNonReturnPeriod.isSelected();
        		m_ceItemInfo.setUseBibNonReturnPeriod(state);
        		setNonReturnPeriod(m_ceItemInfo.getNonReturnPeriod(), m_ceItemInfo.getNonReturnPeriodUnit());
            	m_nonReturnPeriod.setEnabled(!state);
               	m_nonReturnPeriod.setEditable(!state);
            	m_nonReturnPeriodUnit.setEnabled(!state);
        	} else if (source == m_useBibExemptionPeriod) {
        		//exemption
        		boolean state = m_useBibExemptionPeriod.isSelected();
        		m_ceItemInfo.setUseBibExemptionPeriod(state);
        		setExemptionPeriod(m_ceItemInfo.getExemptPeriod(), m_ceItemInfo.getExemptPeriodUnit());
            	m_exemptionPeriod.setEnabled(!state);
            	m_exemptionPeriod.setEditable(!state);
            	m_exemptionPeriodUnit.setEnabled(!state);
        	}  else if (source == m_useBibPerformance) {
        		//performance
        		boolean state = m_useBibPerformance.isSelected();
        		m_ceItemInfo.setUseBibPerformance(state);
        		setPerformancePeriod(m_ceItemInfo.getPerformancePeriod(), m_ceItemInfo.getPerformancePeriodUnit());
				int performance = m_ceItemInfo.getMinPerformance();
	        	if (performance != -1) {
					m_minPerformance.setValue(performance); 
				} else {
					m_minPerformance.setValue(""); 
				}
	        	performance = m_ceItemInfo.getMaxPerformance();
	        	if (performance != -1) {
					m_maxPerformance.setValue(performance); 
				} else {
					m_maxPerformance.setValue(""); 
				}
            	m_minPerformance.setEnabled(!state);
            	m_maxPerformance.setEnabled(!state);
            	m_performancePeriod.setEnabled(!state);
            	m_minPerformance.setEditable(!state);
            	m_maxPerformance.setEditable(!state);
            	m_performancePeriod.setEditable(!state);
            	m_performancePeriodUnit.setEnabled(!state);
            	m_lbMin.setEnabled(!state);
            	m_lbMax.setEnabled(!state);
            	m_lbOver.setEnabled(!state);
        	}
        	// One action event per handled state change.
        	fireActionEvent(new ActionEvent(this,0,""));
        }
    }
    
    /**
     * All three document events take the same path, so typing, deleting and attribute changes each
     * update the CE info.
     */
    class ItemDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            updateTextFieldData(e);
        }
        public void insertUpdate(DocumentEvent e) {
            updateTextFieldData(e);
        }
        public void removeUpdate(DocumentEvent e) {
            updateTextFieldData(e);
        }

        private void updateTextFieldData(DocumentEvent e) {
            if (m_bInitializing)
                return;
            Document doc = e.getDocument();
            if (doc == m_exemptionPeriod.getDocument()) {
            	// An empty field stores -1, the same unset value the setters show as blank;
            	// clearing the exemption field therefore stores -1.
            	m_ceItemInfo.setExemptPeriod(m_exemptionPeriod.hasValue() ? (int)m_exemptionPeriod.getValue() : -1);
            } else if (doc == m_nonReturnPeriod.getDocument()) {
            	m_ceItemInfo.setNonReturnPeriod(m_nonReturnPeriod.hasValue() ? (int)m_nonReturnPeriod.getValue() : -1);
            } else if (doc == m_maxPerformance.getDocument()) {
            	m_ceItemInfo.setMaxPerformance(m_maxPerformance.hasValue() ? (int)m_maxPerformance.getValue() : -1);
            } else if (doc == m_minPerformance.getDocument()) {
            	m_ceItemInfo.setMinPerformance(m_minPerformance.hasValue() ? (int)m_minPerformance.getValue() : -1);
            } else if (doc == m_performancePeriod.getDocument()) {
            	m_ceItemInfo.setPerformancePeriod(m_performancePeriod.hasValue() ? (int)m_performancePeriod.getValue() : -1);
            }
            fireActionEvent(new ActionEvent(this,0,""));
        }
    }

    /**
     * Only value changes matter; focus loss and Enter are left empty.
     */
    class ItemEditingListener implements EditingListener {
        public void focusLost(EventObject eo)
        {
        }
        public void enterPressed(EventObject eo)
        {
        }
        public void valueChanged(EventObject eo)
        {
            if (m_bInitializing)
                return;
            Object source = eo.getSource();
            if (source == m_tfItemID)
            {
                // Typing changes the item's new ID, whereas setItemID writes the item identifier.
                m_DataModel.getItem().setNewItemID(m_tfItemID.getText());
            }
            else if (source == m_neTotalCharges)
            {
                // Total charges and number of pieces are stored as short values.
                m_DataModel.getItem().setTotalCharges(m_neTotalCharges.getValueAsShort());
            }
            else if (source == m_neCopyNumber)
            {
                m_DataModel.setCopyNumber(m_neCopyNumber.getValue());
            }
            else if (source == m_neNumberOfPieces)
            {
                m_DataModel.getItem().setItemNumberOfPieces(m_neNumberOfPieces.getValueAsShort());
            }
            else if (source == m_nePrice)
            {
                m_DataModel.getItem().setItemPrice(m_nePrice.getValue());
            }
            // One action event per handled value change, so the owner can call updateModified.
            fireActionEvent(new ActionEvent(this,0,""));
        }
    }
}
