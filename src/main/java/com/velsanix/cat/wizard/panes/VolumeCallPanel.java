/*
 * Shows a volume/copies tree beside a detail panel for the selected call number or item, and
 * saves, adds and removes call numbers and items of the title being cataloged. Tree selection
 * events call update(), which picks one of several prebuilt editable or read-only detail panels by
 * the editability rules and swaps it into the split pane. Before the selection moves, canSelect()
 * lets pending edits be saved, discarded or kept. Saves and removals go through one
 * VolumeCallAdapter per call number, cached in m_Items, and each is followed by a tree reload that
 * restores expansion and selection. A TitleSnapShot tracks what was created since the last reload,
 * which drives the modify rules, while the current hitlist record and current item display are
 * kept in step and action events tell listeners what changed.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.CatalogingTreeCallNumberElement;
import com.velsanix.components.lookup.CatalogingTreeElement;
import com.velsanix.components.lookup.CatalogingTreeItemElement;
import com.velsanix.components.lookup.CatalogingTreeNode;
import com.velsanix.components.lookup.CatalogingTreeTitleElement;
import com.velsanix.components.lookup.ListDataViewer;
import com.velsanix.components.lookup.RecordViewPanel;
import com.velsanix.components.lookup.TitleVolumeCopiesViewer;
import com.velsanix.components.lookup.VolumeCopiesCorePanel;
import com.velsanix.hatwrapper.DisplayPolicy;
import com.velsanix.hatwrapper.DisplayPolicyElement;
import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.IRecordSetElement;
import com.velsanix.hatwrapper.adapters.CallNumberDataModel;
import com.velsanix.hatwrapper.adapters.CollectionExchangeTitleInfoAdapter;
import com.velsanix.hatwrapper.adapters.DataSpaceAdapter;
import com.velsanix.hatwrapper.adapters.ItemDataModel;
import com.velsanix.hatwrapper.adapters.VolumeCallAdapter;
import com.velsanix.hatwrapper.item.CallNumber;
import com.velsanix.hatwrapper.item.DisplayItemOptions;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.ItemPartBCore;
import com.velsanix.hatwrapper.item.ItemRemoveInfo;
import com.velsanix.hatwrapper.item.create.AddItem;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.platform.api.CurrentAPI;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.property.WizardProperties;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.wizard.WFUIManager;
import com.velsanix.uiextensions.controls.ReadOnlyTextField;
import com.velsanix.uiextensions.utils.JPanelEx;
import com.velsanix.util.Utils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.TreePath;

public class VolumeCallPanel extends JPanelEx implements WizardPane {
    /**
     * Tree side of the split pane; its single selected node decides which detail panel is shown
     * and which element save, add and remove work on.
     */
    private VolumeCopiesCorePanel m_pnlVolumeCopiesCore;
    /**
     * The editable call number panel exists only when the pane is editable; the read-only one
     * below is always built.
     */
    private CallNumberTabbedPanel m_pnlCallNumberInfoRW;
    private CallNumberTabbedPanel m_pnlCallNumberInfoRO;
    /**
     * Alias of whichever call number panel is shown, or null while an item is selected;
     * isDataValid, canSelect, save and updateModified work through it.
     */
    private CallNumberTabbedPanel m_pnlCallNumberInfo;
    /**
     * The four item panels cover each pairing of item editability and call number editability:
     * m_pnlItemRW is built to edit both, m_pnlItemRWRO the item only, m_pnlItemRORW the call
     * number only, and m_pnlItemRO neither. Only m_pnlItemRO exists when the pane is not editable.
     */
    private ItemTabbedPanel m_pnlItemRW;
    private ItemTabbedPanel m_pnlItemRO;
    private ItemTabbedPanel m_pnlItemRWRO;
    private ItemTabbedPanel m_pnlItemRORW;
    /**
     * Alias of the item panel currently shown, or null while a call number is selected; set by
     * update().
     */
    private ItemTabbedPanel m_pnlItem;
    /**
     * One adapter per call number element, created on first use by getVolumeCallAdapter and
     * discarded by reset(). The map stays null until one of the update(...) overloads has run, so
     * those must come before any save, add or remove.
     */
    private HashMap<CatalogingTreeCallNumberElement, VolumeCallAdapter> m_Items;
    /**
     * Divider location in pixels, read from station preferences under m_dividerName and refreshed
     * whenever the user drags the divider; update() reapplies it after swapping the detail panel.
     */
    private int m_nDividerPosition;
    private JSplitPane m_spltMainPane;
    /**
     * False when the caller passed false or when the wizard is in title review mode.
     */
    private boolean m_bEditable;
    /**
     * Records call numbers and items created since the last reload. It is null after reset() until
     * update() next runs, and while it is null isNewItem and isNewCallNumber both report true.
     */
    private TitleSnapShot m_OriginalTitle;
    /**
     * Wizard name with VOLUME_CALL_PANEL appended, used as the preference key for the divider;
     * stays null when no wizard name is given.
     */
    private String m_dividerName;
    private String m_wizardName;
	/**
	 * Set to true when a save gets past validation or an item is added, and never set back to
	 * false in this class, not even by reset().
	 */
	private boolean m_bUpdateDynamicIndex = false;
	
    /**
     * Only when the wizard name equals this string are the detail panels told that the modify
     * title helper is in use.
     */
    private static final String helperName = "Wizards.workflows.Orderwfs.ModifyTitleHelper$ModifyTitlePanel";
    /**
     * This is to append to the wizardname to get the divider position. Since there is a single
     * divider position for the split pane it needs to take into the wizard name.
     */
    public static final String VOLUME_CALL_PANEL = ".VolumeCallPanel";
    public static final String CALL_NUMBER_CHANGE = "CallNumberChange";
    /**
     * Command of the event fired after an item save; CALL_NUMBER_CHANGE is fired after a call
     * number save and ITEM_IDENTIFIER_CHANGE after an add or a removal.
     */
    public static final String ITEM_CHANGE = "ItemChange";
    public static final String ITEM_IDENTIFIER_CHANGE = "ItemIdentifierChange";
    private TitleProperties m_titleProperties;
    /**
     * True in title review mode; call number nodes are then shown through the read-only panel's
     * review data, and no editable panels are built.
     */
    private boolean m_bReviewRecord;
    /**
     * Handed to the item panel each time update() shows one; setting it does not touch the panel
     * already on screen.
     */
    private CollectionExchangeTitleInfoAdapter m_dsAdapter;
    /**
     * Kept so cleanup() can unregister it from the keyboard focus manager, which otherwise keeps
     * holding and calling it after the panel is gone.
     */
    private KeyEventDispatcher m_keyEventDispatcher;

    /**
     * VolumeCallPanel constructor
     * @param TitleProperties - The static configuration specific to the workflow, etc.
     * @param boolean - Contains whether the main display is editable or not
     * @param List - listExtraGlossary
     * @param String - wizardName
     */
    public VolumeCallPanel(TitleProperties titleProperties, boolean bEditable, List listExtraGlossary, String wizardName) {
        m_titleProperties = titleProperties;
        m_wizardName = wizardName;
        // For example, a wizard named "Cat.Add" gets the divider key "Cat.Add.VolumeCallPanel".
        if ( m_wizardName != null ) {
            StringBuffer sb = new StringBuffer(m_wizardName);
            sb.append(VOLUME_CALL_PANEL);
            m_dividerName = sb.toString();
        }
        // If in view record mode, make items/call numbers non-editable
        m_bReviewRecord = m_titleProperties.isWizard(TitleProperties.TITLEREVIEW);
        // For example, bEditable true in review mode still gives false here, so only read-only
        // panels are built below.
        m_bEditable = bEditable && !m_bReviewRecord;
        // Used to determine if modify title helper in editable state
        boolean supportsModify = (Clib.strEqual(m_wizardName,helperName));
        // The read-only call number and item panels are always built because update() falls back
        // to them whenever the read-only checks say so, which is every node when the pane is not
        // editable.
        m_pnlCallNumberInfoRO = new CallNumberTabbedPanel(m_titleProperties, false, m_wizardName, supportsModify, m_dividerName);

        m_pnlItemRO = new ItemTabbedPanel(false, false, listExtraGlossary, m_dividerName, supportsModify, m_titleProperties);

        if (m_bEditable) {
            if (!m_bReviewRecord) {
                // For each item panel the first boolean says whether the item may be edited and
                // the second whether its call number may be; update() picks among them by the same
                // two checks.
                m_pnlCallNumberInfoRW = new CallNumberTabbedPanel(m_titleProperties, true, m_wizardName, supportsModify, m_dividerName);
                m_pnlItemRW = new ItemTabbedPanel(true, true, null, m_dividerName, supportsModify, m_titleProperties);
                m_pnlItemRWRO = new ItemTabbedPanel(true, false, null, m_dividerName, supportsModify, m_titleProperties);
                m_pnlItemRORW = new ItemTabbedPanel(false, true, null, m_dividerName, supportsModify, m_titleProperties);

                // A change in the Call Number Info may now require updating the
                // Hitlist's record. Add an ActionListener for that.

                m_pnlCallNumberInfoRW.addActionListener(this);
                // A change in Item info may also require an update for the hitlist
                m_pnlItemRW.addActionListener(this);
                // Each editable panel reports edits through actionPerformed, which recomputes the
                // modified state and passes an event on.
                m_pnlItemRWRO.addActionListener(this);
                m_pnlItemRORW.addActionListener(this);
            }
        }
        // configure copies and volumes panel
        m_pnlVolumeCopiesCore = 
		new VolumeCopiesCorePanel(m_dividerName, m_bReviewRecord ? null : new GlossaryPanel(), true, 2) {
            // The tree asks this before moving its selection; returning the outer canSelect()
            // result lets pending edits be saved or discarded, or vetoes the move.
            protected boolean canSelect() {
                return VolumeCallPanel.this.canSelect();
            }
        };
		
        // Defaults are present to show or not show combinations of the title, author
        // copy item, call number, volume, item_id, and status. We customize this with
        // configuration settings.
        m_pnlVolumeCopiesCore.setViewerDefaults(m_titleProperties.getViewerDefaults());
        // Both settings are applied before initialize() lays out the panel and before any
        // update(...) loads the tree.
        m_pnlVolumeCopiesCore.setTreeExpanded(m_titleProperties.getTreeExpanded());
		
        // Lay out the split pane
        initialize();
        
        // F6 moves the focus between the tree and the detail panel
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
                m_keyEventDispatcher = new KeyEventDispatcher() {
                    // F6 without modifiers, on key press, toggles focus. From anywhere inside the
                    // shown item or call number panel it goes to the tree, if canSelect() allows
                    // leaving; from inside the tree it goes to the shown detail panel, preferring
                    // the item panel. The source component's parent chain is walked up to find
                    // which of the three contains it.
                    public boolean dispatchKeyEvent(KeyEvent e) {
                        boolean bFocusSet = false;
                        if ( (e.getKeyCode() == KeyEvent.VK_F6) && (e.getModifiers() == 0) && (e.getID() == KeyEvent.KEY_PRESSED) ) {
                            Component c = e.getComponent();
                            while ( (m_pnlItem != null) && (c != null) && (c != m_pnlItem) )
                                c = c.getParent();
                            // c matches only when the loop stopped at m_pnlItem; when m_pnlItem is
                            // null the loop does not run, the check fails and the call number
                            // panel is tried next.
                            if ( (c != null) && (c == m_pnlItem) ) {
                                // The key is consumed even when canSelect() refuses, so F6 then
                                // does nothing and focus stays in the detail panel; bFocusSet
                                // stays false and dispatch continues with the consumed event.
                                e.consume();
                                if ( canSelect() ) {
                                    m_pnlVolumeCopiesCore.setFocus();
                                    bFocusSet = true;
                                }
                            } else {
                                c = e.getComponent();
                                while ( (m_pnlCallNumberInfo != null) && (c != null) && (c != m_pnlCallNumberInfo) )
                                    c = c.getParent();
                                if ( (c != null) && (c == m_pnlCallNumberInfo) ) {
                                    e.consume();
                                    if ( canSelect() ) {
                                        m_pnlVolumeCopiesCore.setFocus();
                                        bFocusSet = true;
                                    }
                                } else {
                                    c = e.getComponent();
                                    while ( (m_pnlVolumeCopiesCore != null) && (c != null) && (c != m_pnlVolumeCopiesCore) )
                                        c = c.getParent();
                                    if ( (c != null) && (c == m_pnlVolumeCopiesCore) ) {
                                        e.consume();
                                        if ( m_pnlItem != null )
                                            m_pnlItem.requestInitialFocus();
                                        else if ( m_pnlCallNumberInfo != null )
                                            m_pnlCallNumberInfo.requestInitialFocus();
                                        // Reported as handled even when neither detail panel is
                                        // shown.
                                        bFocusSet = true;
                                    }
                                }
                            }
                        }
                        // True tells the focus manager to stop dispatching the event; every other
                        // key returns false and passes through untouched.
                        return bFocusSet;
                    }
                } );
    }
    
    /**
     * Null while a call number or title node is selected and before the first update().
     */
    public ItemTabbedPanel getItemTabbedPanel() {
        return m_pnlItem;
    }

    public void setDisplayItemOptions( DisplayItemOptions displayItemOptions, boolean sendNow ) {
        if ( m_pnlVolumeCopiesCore != null )
            m_pnlVolumeCopiesCore.setDisplayItemOptions(displayItemOptions, sendNow);
    }

    /**
     * The bills, checkouts and holds viewers always come from the read-only item panel, whichever
     * item panel is on screen.
     */
    public ListDataViewer getBillsPanel() {
        ListDataViewer billsPanel = null;
        if ( m_pnlItemRO != null )
            billsPanel = m_pnlItemRO.getBillsPanel();
        return billsPanel;
    }

    public ListDataViewer getCheckoutsPanel() {
        ListDataViewer checkoutsPanel = null;
        if ( m_pnlItemRO != null )
            checkoutsPanel = m_pnlItemRO.getCheckoutsPanel();
        return checkoutsPanel;
    }

    public ListDataViewer getHoldsPanel() {
        ListDataViewer holdsPanel = null;
        if ( m_pnlItemRO != null )
            holdsPanel = m_pnlItemRO.getHoldsPanel();
        return holdsPanel;
    }

    /**
     * True once any save or add has reached the server during this panel's life.
     */
    public boolean needUpdateDynamicIndex() {
    	return m_bUpdateDynamicIndex;
    }
    
    /**
     * Stored for the next update() that shows an item; the panel already shown keeps its old
     * adapter.
     */
    public void setDsAdapter(CollectionExchangeTitleInfoAdapter dsAdapter) {
        m_dsAdapter = dsAdapter;
    }

    public void selectItem( ItemIdentifier selItemIdentifier ) {
        if ( m_pnlVolumeCopiesCore != null )
            m_pnlVolumeCopiesCore.selectItem(selItemIdentifier);
    }

    /**
     * Validates and saves the selected node. Returns an error message, or null
     * if the data is not valid.
     */
    public String sendModificationsToServer() {
        // save() gives "" when it ends without a server error, the error text on a server error,
        // and null when the panel's data turned out invalid inside it; with invalid data here
        // nothing is sent at all.
        String strReturn = null;
        if ( isDataValid() ) {
            CatalogingTreeNode node = getSelectedNode();
            strReturn = save(node);
        }
        return strReturn;
    }

    /**
     * Both null and "" mean nothing to report, so the dialog opens only for a non-empty message;
     * the result is returned unchanged.
     */
    public String sendModificationsToServerWithErrorDialog() {
        String strReturn = sendModificationsToServer();
        if ( (strReturn != null) && (strReturn.length() > 0) )
            BuiltinDialog.displayMessage(this, strReturn);
        return strReturn;
    }
    
    /**
     * Null unless exactly one tree path is selected, so a multiple selection turns off save,
     * validation and the add and remove paths that need a single node.
     */
    private CatalogingTreeNode getSelectedNode() {
        CatalogingTreeNode selectedNode = null;
        List listSelectedPaths = m_pnlVolumeCopiesCore.getSelectionPaths();
        if ( (listSelectedPaths != null) && (listSelectedPaths.size() == 1) )
            selectedNode = (CatalogingTreeNode)((TreePath)listSelectedPaths.get(0)).getLastPathComponent();
        return selectedNode;
    }

    /**
     * The WizardPane adapter hooks are unused; data goes through the per-call-number adapters in
     * m_Items instead.
     */
    public DataSpaceAdapter getAdapter() {
        return null;
    }

    public void setAdapter(DataSpaceAdapter ds) {
    }
    
    /**
     * True when nothing or a title node is selected; otherwise the shown detail panel decides,
     * which relies on update() having set m_pnlItem or m_pnlCallNumberInfo to match the selection.
     */
    public boolean isDataValid() {
        boolean bDataValid = true;
        CatalogingTreeNode node = getSelectedNode();
        if ( node != null ) {
            Object userObject = node.getUserObject();
            if ( userObject instanceof CatalogingTreeItemElement ) {
                CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)userObject;
                bDataValid = m_pnlItem.isDataValid();
            } else if ( userObject instanceof CatalogingTreeCallNumberElement )
                bDataValid = m_pnlCallNumberInfo.isDataValid();
        }
        return bDataValid;
    }

    /**
     * Commits the edits of an item or call number node through its call number's
     * VolumeCallAdapter, then reloads the tree at the saved identifier, restoring expansion and
     * selection and keeping the TitleSnapShot in step. In some failure cases the
     * HatWrapperException is held in deferredException: the reload still runs, the user's edits
     * are copied into the reloaded model, and only then is the error rethrown into the final
     * catch, whose message becomes the result. Null means invalid data or an
     * IllegalArgumentException.
     */
    private String save(CatalogingTreeNode catTreeNode) {
        String sReturn = "";
        HatWrapperException deferredException = null;
        try {
            CatalogingTreeElement catTreeElement = (CatalogingTreeElement)catTreeNode.getUserObject();
            ItemIdentifier newItemIdentifier = null;
            boolean bSaved = false;
            // Stays "" for call number saves; the item branch fills it for updateCurrent.
            String sCopyNumber = "";
            if ( catTreeElement instanceof CatalogingTreeItemElement ) {
                // When the item panel cannot finish its current edit, nothing in this branch runs.
                if ( m_pnlItem.stopEditing() ) {
                    CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)catTreeElement;
                    CatalogingTreeNode callNumberNode = (CatalogingTreeNode)catTreeNode.getParent();
                    CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)callNumberNode.getUserObject();
                    // Both identifiers are built from the tree before the save, so they describe
                    // the item as it was.
                    newItemIdentifier = new ItemIdentifier(itemElement.getItemID(), callNumberElement.getCallNumber());
                    ItemIdentifier oldItemIdentifier = new ItemIdentifier(itemElement.getItemID(), callNumberElement.getCallNumber());
                    VolumeCallAdapter adapter = getVolumeCallAdapter(callNumberElement);
                    ItemDataModel model = adapter.getItemDataModel(newItemIdentifier);
                    // Read before saveItem, which may change the model; the old ID is needed
                    // afterwards for the snapshot, the expansion map and the hitlist record.
                    String oldItemID = model.getItemOld().getNewItemID();
                    // Both library-modified flags are sampled before the save, so a flag that was
                    // true and is false afterwards shows the save dropped the library change.
                    boolean bOldLibraryModified = model.isLibraryModified();
                    boolean bOldCallNumModified = adapter.getCallNumberDataModel().isLibraryModified();
                    if ( !m_pnlItem.isDataValid() )
                    	return null;
                    
                    // Set before the attempt, so a failing save still reports that the dynamic
                    // index needs an update.
                    m_bUpdateDynamicIndex = true;
                    try {
                        // A HatWrapperException is rethrown at once when the identifiers are equal
                        // and the library was either not modified before the save or still is
                        // afterwards; otherwise it is deferred and bSaved is forced true so the
                        // reload runs. For example, a library change pending before (true) and no
                        // longer pending after the failure (false) is deferred.
                        bSaved = adapter.saveItem(newItemIdentifier);
                    } catch( HatWrapperException hwe ) {
                        // Defer the error when the identifier changed or the library change
                        // was undone by the save; the record is reloaded first
                        if ( newItemIdentifier.equals(oldItemIdentifier) && ( !bOldLibraryModified || model.isLibraryModified() ) ) {
                            throw hwe;
                        }
                        deferredException = hwe;
                        bSaved = true;
                    }
                    catch ( IllegalArgumentException iae ) {
                        // The message, or a generic invalid-input text when it has none, is shown
                        // here; null is returned so callers show nothing further and canSelect()
                        // keeps the selection.
                        if ( iae.getMessage() != null)
                            BuiltinDialog.displayErrorMessage(this,"$<error:u>",iae.getMessage());
                        else
                            BuiltinDialog.displayErrorMessage(this,"$<error:u>","$<invalid_input>");
                        return null;
                    }
                    if ( bSaved ) {
                        // True when the call number counts as new, its library was being changed
                        // before the save and no longer is afterwards; its items then leave the
                        // snapshot before the reload and are re-added from the reloaded node.
                        boolean bErrorChangingItemLibrary = isNewCallNumber(callNumberElement) && bOldCallNumModified && !adapter.getCallNumberDataModel().isLibraryModified();
                        //update original title
                        m_OriginalTitle.adjustNewItem( oldItemIdentifier.getItemID(), newItemIdentifier.getItemID() );
                        // CataloguingTree is modified according to the changed Item.
                        // Nodes are expanded by default. After the tree nodes are reloaded
                        // by volume copy core panel, we need to expand them again.
                        HashMap htExpanded = m_pnlVolumeCopiesCore.getCallNumberNodesExpandedStatus();

                        // The call number's own identifier; its item ID is compared with the saved
                        // item's old ID below.
                        ItemIdentifier id = callNumberElement.createItemIdentifier();
                        // When the item's ID changed, the call number identifier carried that old
                        // ID, and the item's library now differs from the call number's, the old
                        // key is dropped from the expansion map. If the call number has a second
                        // item, the identifier rebuilt with that item's ID is marked expanded, so
                        // the node stays open after the reload.
                        if ( !Clib.strEqual(oldItemID, newItemIdentifier.getItemID()) &&
                             Clib.strEqual(oldItemID, id.getItemID()) &&
                             !Clib.strEqual(model.getItemLibrary().getValue(), callNumberElement.getLibrary()) &&
                             htExpanded != null ) {
                            int itemNumber = callNumberNode.getChildCount();
                            htExpanded.remove(oldItemID.toString());
                            if ( itemNumber > 1 ) {
                                CatalogingTreeNode secondItemNode = (CatalogingTreeNode)callNumberNode.getChildAt(1);
                                CatalogingTreeItemElement secondItemElement = (CatalogingTreeItemElement)secondItemNode.getUserObject();
                                id.setItemID(secondItemElement.getItemID());
                                htExpanded.put(id.toString(), Boolean.TRUE);
                            }
                        }

                        // The call number's library change was undone by the save,
                        // so its items are no longer tracked as new
                        if ( bErrorChangingItemLibrary )
                            m_OriginalTitle.removeItems(callNumberElement);

                        // The reload sits between removeItems and addItems so the snapshot takes
                        // the item IDs of the reloaded call number.
                        m_pnlVolumeCopiesCore.update(newItemIdentifier, false, false);

                        // Track the items of the reloaded call number as new again
                        if ( bErrorChangingItemLibrary ) {
                            String sItemID = newItemIdentifier.getItemID();
                            // With no item ID the call number node is looked up instead of an item
                            // node.
                            CatalogingTreeNode oldItemNode = (sItemID == null || sItemID.length() <= 0) ?
                                                             m_pnlVolumeCopiesCore.findCallNumber(newItemIdentifier.getCallNumber()) :
                                                             m_pnlVolumeCopiesCore.findItem(newItemIdentifier);

                            if ( oldItemNode != null ) {
                                CatalogingTreeElement oldItemElement = (CatalogingTreeElement)oldItemNode.getUserObject();
                                // Only an item node (type 2) whose ID matches the saved one leads
                                // to its call number's items being tracked as new again.
                                if ( (oldItemElement.getType() == 2) &&
                                     Clib.strEqual(((CatalogingTreeItemElement)oldItemElement).getItemID(), newItemIdentifier.getItemID()) ) {
                                    oldItemNode = (CatalogingTreeNode)oldItemNode.getParent();
                                    CatalogingTreeCallNumberElement oldCallNumberElement = (CatalogingTreeCallNumberElement)oldItemNode.getUserObject();
                                    m_OriginalTitle.addItems(oldCallNumberElement);
                                }
                            }
                        }

                        // Expansion is restored before selecting, so the saved node's call number
                        // is open when selectItem reaches it.
                        m_pnlVolumeCopiesCore.expandCallNumberNodes(htExpanded);
                        m_pnlVolumeCopiesCore.selectItem(newItemIdentifier);
                        fireActionEvent(new ActionEvent(this, 0, ITEM_CHANGE));
                    }
                    
                    if ( deferredException != null ) {
                        // Get the data model again from the node selected after the reload
                        CatalogingTreeNode selectedCallNumberNode = (CatalogingTreeNode)getSelectedNode().getParent();
                        VolumeCallAdapter selectedAdapter = getVolumeCallAdapter((CatalogingTreeCallNumberElement)selectedCallNumberNode.getUserObject());
                        // Only fields flagged as modified on the old model are carried over, so a
                        // library, copy number or comment the user did not touch keeps its
                        // reloaded value.
                        ItemDataModel selectedModel = selectedAdapter.getItemDataModel(newItemIdentifier);
                        // Carry the edited values over to the reloaded model
                        if ( model.isLibraryModified() )
                            selectedModel.setItemLibrary((model.getItemLibrary()).getValue());
                        // The reloaded copy number is kept in sCopyNumber before the edit
                        // overwrites it, so the current item display shows the stored value rather
                        // than the unsaved one.
                        if ( model.isCopyNumberModified() ) {
                            sCopyNumber = selectedModel.getCopyNumber();
                            selectedModel.setCopyNumber(model.getCopyNumber());
                        }
                        if ( model.isCommentsModified() )
                            selectedModel.setComments(model.getComments());
                        // update model
                        if ( m_pnlItem != null ) {
                            m_pnlItem.setDataModel(selectedModel, selectedAdapter.getCallNumberDataModel());
                            m_pnlItem.updateModified();
                            // Replaces the hitlist record's NQ field only when it still holds the
                            // item's old ID.
                            updateHitlistCurrRecId(oldItemID, "NQ", newItemIdentifier.getItemID());
                        }
                    } else if ( m_pnlItem != null ) {
                        // On a plain success the saved model's copy number goes to the current
                        // item display.
                        m_pnlItem.updateModified();
                        sCopyNumber = model.getCopyNumber();
                        updateHitlistCurrRecId(oldItemID, "NQ", newItemIdentifier.getItemID());
                    }
                }
            } else if ( catTreeElement instanceof CatalogingTreeCallNumberElement ) {
                // Mirrors the item path: identifiers are taken before the save and the library
                // flag sampled, then the adapter saves and the snapshot, expansion, reload,
                // selection and hitlist follow.
                CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)catTreeElement;
                newItemIdentifier = callNumberElement.createItemIdentifier();
                ItemIdentifier oldItemIdentifier = callNumberElement.createItemIdentifier();
                VolumeCallAdapter adapter = getVolumeCallAdapter(callNumberElement);
                CallNumberDataModel cnModel = adapter.getCallNumberDataModel();

                boolean bOldLibraryModified = cnModel.isLibraryModified();
                if ( !m_pnlCallNumberInfo.isDataValid() )
                	return null;
                
                m_bUpdateDynamicIndex = true;
                
                try {
                    bSaved = adapter.saveCallNumber(newItemIdentifier);
                } catch( HatWrapperException hwe ) {
                    // Here a server error is deferred only when the identifiers differ; equal
                    // identifiers rethrow at once and nothing below runs.
                    if ( newItemIdentifier.equals(oldItemIdentifier) ) {
                        throw hwe;
                    } else {
                        deferredException = hwe;
                        bSaved = true;
                    }
                }
                if ( bSaved ) {
                    // Check whether the call number was new before the save
                    boolean bOldCallNumberNew = m_OriginalTitle.findCallNumber( callNumberElement );
                    // A new call number without items whose identifier changed
                    boolean bOldEmptyCallNumber = bOldCallNumberNew &&
                                                  callNumberElement.getNumberOfChildren() == 0 &&
                                                  !newItemIdentifier.equals( oldItemIdentifier );
                    // A new call number with items whose library change the save dropped; its
                    // items are untracked before the reload and re-added afterwards.
                    // bOldEmptyCallNumber is the counterpart for a new call number without items
                    // whose identifier changed, which leaves the list and is re-added under the
                    // new call number.
                    boolean bOldCallWasEmptyLoc = bOldCallNumberNew &&
                                                  callNumberElement.getNumberOfChildren() > 0 &&
                                                  bOldLibraryModified &&
                                                  !cnModel.isLibraryModified();

                    // Both removals happen before the reload because TitleSnapShot matches call
                    // numbers by call number and library text, and the reloaded values may differ.
                    if ( bOldEmptyCallNumber )
                        m_OriginalTitle.removeCallNumber(callNumberElement);

                    if ( bOldCallWasEmptyLoc )
                        m_OriginalTitle.removeItems(callNumberElement);

                    HashMap htExpanded = m_pnlVolumeCopiesCore.getCallNumberNodesExpandedStatus();
                    ItemIdentifier newid = callNumberElement.createItemIdentifier();
                    // When the save left newItemIdentifier different from the identifier the
                    // element now produces, the element's expanded state is copied under
                    // newItemIdentifier's key, so the node reloaded at that identifier opens as
                    // before.
                    if ( !newItemIdentifier.equals(newid) && htExpanded != null ) {
                        htExpanded.put( newItemIdentifier.toString(), htExpanded.get(newid.toString()) );
                    }

                    m_pnlVolumeCopiesCore.update(newItemIdentifier, false, false);

                    // Track the reloaded call number and its items as new again
                    if ( bOldEmptyCallNumber || bOldCallWasEmptyLoc ) {
                        CatalogingTreeNode node = m_pnlVolumeCopiesCore.findCallNumber(newItemIdentifier);
                        if ( node != null ) {
                            CatalogingTreeElement newElement = (CatalogingTreeElement)node.getUserObject();
                            // Only a call number node (type 1) whose call number matches the saved
                            // one is re-tracked.
                            if ( (newElement.getType() == 1) &&
                                 Clib.strEqual(((CatalogingTreeCallNumberElement)newElement).getCallNumber(), newItemIdentifier.getCallNumber()) ) {

                                if ( bOldEmptyCallNumber )
                                    m_OriginalTitle.addNewCallNumber(newItemIdentifier.getCallNumber(),((CatalogingTreeCallNumberElement)newElement).getLibrary());

                                if ( bOldCallWasEmptyLoc )
                                    m_OriginalTitle.addItems((CatalogingTreeCallNumberElement)newElement);
                            }
                        }
                    }
                    m_pnlVolumeCopiesCore.expandCallNumberNodes(htExpanded);
                    m_pnlVolumeCopiesCore.selectCallNumber(newItemIdentifier);
                    // Replaces the hitlist record's IQ field only when it still holds the old call
                    // number.
                    updateHitlistCurrRecId(oldItemIdentifier.getCallNumber(), "IQ", newItemIdentifier.getCallNumber());
                    fireActionEvent(new ActionEvent(this, 0, CALL_NUMBER_CHANGE));
                }
                // Runs whether or not the save went through, so the panel's modified state matches
                // what is now stored.
                m_pnlCallNumberInfo.updateModified();
            }
            // Runs on both paths before a deferred error is rethrown, so the current item display
            // follows the reloaded tree even when an error message is returned.
            updateCurrent(newItemIdentifier, sCopyNumber);
            updateModified();
            if ( deferredException != null )
                throw deferredException;
        } catch( HatWrapperException hwe ) {
            sReturn = hwe.getMessage();

            // Any other error code returns the message as it is.
            int nErrorCode = hwe.getErrorCode();
            if ( (nErrorCode == 19480) ||
                 (nErrorCode == 19482) ||
                 (nErrorCode == 19485) ||
                 (nErrorCode == 19487) ||
                 (nErrorCode == 19490) ) {
                // A leading vertical bar marks the error as belonging to the item ID field.
                sReturn = "|" + sReturn;
                m_pnlItem.requestInitialFocus();
            }
        }
        return sReturn;
    }
    
    /**
     * Sends the item ID, call number and copy number, with the title, author and control number of
     * the first title node, to CurrentAPI; nothing is sent when the tree has no title node.
     */
    private void updateCurrent(ItemIdentifier itemId, String sCopyNumber) {
        CatalogingTreeNode titleNode = m_pnlVolumeCopiesCore.getTitleNode(0);
        if ( titleNode != null ) {
            CatalogingTreeTitleElement element = (CatalogingTreeTitleElement)titleNode.getUserObject();
            if ( element != null ) {
                String sAuthor = element.getAuthor();
                String sTitle = element.getTitle();
                String sControlNumber = element.getTitleControlNumber();
                CurrentAPI.updateCurrentItem(itemId.getItemID(), itemId.getCallNumber(), sTitle, sAuthor, sCopyNumber, sControlNumber );
            }
        }
    }

    /**
     * Update the Node at Tree's level 0 and the call number info panel with the passed in arguments.
     * @param sTitle String
     * @param sAuthor String
     * @param control String
     */
    public void updateTitleNode(String sTitle, String sAuthor, String control) {
        // Each tree step is skipped when the tree, its first title node or that node's element is
        // missing; the call number panel's author is set regardless.
        if ( m_pnlVolumeCopiesCore != null ) {
            CatalogingTreeNode node = m_pnlVolumeCopiesCore.getTitleNode(0);
            if ( node != null ) {
                CatalogingTreeTitleElement element = (CatalogingTreeTitleElement)node.getUserObject();
                if ( element != null ) {
                    element.setAuthor(sAuthor);
                    element.setTitle(sTitle);
                    element.setTitleControlNumber(control);
                    // Keep display item cache in sync
                    element.setDataInAssocDataSpace("IB", sTitle);
                    element.setDataInAssocDataSpace("IA", sAuthor);
                    element.setDataInAssocDataSpace("IU", control);
                    m_pnlVolumeCopiesCore.nodeChanged(node);
                }
            }
        }
        // Keep the author of the call number info panel in sync
        if ( m_pnlCallNumberInfo != null )
            m_pnlCallNumberInfo.setAuthor(sAuthor);
    }

    /**
     * Returns true if another node in the VolumeCopiesCorePanel can be selected.
     * @return boolean
     */
    protected boolean canSelect() {
        // Anything unmodified may be left at once. With pending changes, invalid data keeps the
        // selection; otherwise the user is asked: yes saves and stays put if the save failed or
        // reported an error, no discards the edits, and cancel stays put. A node whose item ID or
        // call number is hidden counts as new, so discarding it is refused, and after saving the
        // selection stays if both are hidden. An answer matching none of the three lets the
        // selection move.
        boolean bReturn = true;
        if ( isModified() ) {
            CatalogingTreeNode selectedNode = getSelectedNode();
            // With pending changes but no single selected node there is nothing to save, so the
            // move is refused.
            if ( selectedNode == null )
                return false;
            Object userObject = selectedNode.getUserObject();
            boolean bItemIdentifierHide = false;
            boolean bCallNumberHide = false;
            if ( userObject instanceof CatalogingTreeItemElement ) {
                // Prior to doing a save on the current panel, we need to check if data and modifications are valid.
                // If the data is invalid, we return false immediately, indicating they cannot change from tab to tab
                // until the data is corrected.
                if ( !m_pnlItem.isDataValid() )
                    return false;

                bItemIdentifierHide = !((CatalogingTreeItemElement)userObject).isItemIDShown();
                CatalogingTreeNode parent = (CatalogingTreeNode)selectedNode.getParent();
                bCallNumberHide = !((CatalogingTreeCallNumberElement)parent.getUserObject()).isCallNumberShown();
            } else if ( userObject instanceof CatalogingTreeCallNumberElement ) {
                // Prior to doing a save on the current panel, we need to check if data and
                // modifications are valid. If the data is invalid, we return false immediately
                // indicating they cannot change from tab to tab
                // until the data is corrected.
                if ( !m_pnlCallNumberInfo.isDataValid() )
                    return false;

                bCallNumberHide = !((CatalogingTreeCallNumberElement)userObject).isCallNumberShown();
            }

            String strAnswer = BuiltinDialog.displayYesNoMessage(this, "$<P627:u>", "$<cat_vcn_msg_data_changed>", true);
            if ( strAnswer.equals("$<yes:u>") ) {
                String sReturn = save(selectedNode);
                // If the data is not saved, the selection change is vetoed
                if ( sReturn == null )
                    return false;
                else if ( sReturn.length() > 0 ) {
                    // save() has already shown any IllegalArgumentException itself, so only server
                    // error text reaches this dialog.
                    BuiltinDialog.displayMessage(this, sReturn);
                    return false;
                } else {
                    // If both the item ID and the call number are hidden, stay on the current node.
                    if ( bItemIdentifierHide && bCallNumberHide )
                        return false;
                }
            } else if ( strAnswer.equals("$<no:u>") ) {
                // A hidden item ID or call number marks something new, which cannot be dropped by
                // moving away, so the selection stays.
                if (bCallNumberHide || bItemIdentifierHide)
                	return false;
                else if ( userObject instanceof CatalogingTreeItemElement )
                    m_pnlItem.reset();
                else
                    m_pnlCallNumberInfo.reset();
            } else if ( strAnswer.equals("$<cancel:u>") ) {
                return false;
            }
        }
        return bReturn;
    }
    
    private void initialize() {
        // A CardLayout holds the split pane as its single card. The tree goes on the left in
        // left-to-right layouts and on the right otherwise, with an empty JPanel standing in on
        // the other side until update() swaps a detail panel in.
        setLayout(new CardLayout());

        m_pnlVolumeCopiesCore.addElementSelectionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only valid tree selections rebuild the detail panel; invalid ones leave the
                // current panel as it is.
                if ( e.getActionCommand().equals("TreeSelection_valid") ) {
                    update();
                } else if ( e.getActionCommand().equals("TreeSelection_invalid") ) {
                }
            }
        });

        // Make Volume/Copies panel and call number info panel resizable/movable.
        if ( StationPreference.getLeftToRight() )
            m_spltMainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_pnlVolumeCopiesCore, new JPanel());
        else
            m_spltMainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), m_pnlVolumeCopiesCore);

        // Set the size of the split pane to the stored divider location
        m_nDividerPosition = StationPreference.getDividerLocation(m_dividerName);

        // Match the divider bar color to the theme
        if ( !StationPreference.isVelsanixClassicLookAndFeel() ) {
            // Only outside the classic look and feel, and only when the UI is a BasicSplitPaneUI
            // that exposes its divider, is the divider painted in the wizard background color.
            SplitPaneUI splitPaneUI = m_spltMainPane.getUI();
            if ( splitPaneUI instanceof BasicSplitPaneUI ) {
                ((BasicSplitPaneUI)splitPaneUI).getDivider().setBackground(ColorPropertyFile.get("wizardscreen.background"));
            }
        }

        m_spltMainPane.addPropertyChangeListener(
        new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if ( e.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                    if( ((Integer)e.getOldValue()).intValue() != -1) { // user moved the divider
                        // Each user drag is stored in preferences at once and remembered for
                        // update().
                        int loc = ((Integer)e.getNewValue()).intValue();
                        StationPreference.setDividerLocation(m_dividerName, loc);
                        m_nDividerPosition = loc;
                    } else { //window size changed
                        // This imitates the setDefaultDividerLocation of JSplitPane
                        if ( (m_nDividerPosition <= 0) ||
                             (m_spltMainPane == null) ||
                             (m_nDividerPosition < m_spltMainPane.getMinimumDividerLocation()) ||
                             (m_nDividerPosition > m_spltMainPane.getMaximumDividerLocation()) ) {
                            // A stored position that is unset, zero or outside the current minimum
                            // and maximum falls back to a proportion: 0.33 gives the left-hand
                            // tree a third in left-to-right layouts, 0.66 gives the right-hand
                            // tree about a third otherwise, and the resulting pixel location is
                            // stored at once.
                            m_spltMainPane.setDividerLocation( StationPreference.getLeftToRight() ? 0.33 : 0.66 );
                            StationPreference.setDividerLocation(m_dividerName, m_spltMainPane.getDividerLocation());
                        }
                        else
                            m_spltMainPane.setDividerLocation(m_nDividerPosition);
                    }
                }
            }
        });

        // The empty constraint names the only card.
        add(m_spltMainPane, "");
    }

    /**
     * Returns the selected items of the volume/copies tree.
     * @return List
     */
    public List getSelectedItems() {
        return m_pnlVolumeCopiesCore.getSelectedItems();
    }

    /**
     * Read-only when the pane is not editable, when the model says so (a null model does not
     * count), or when configuration forbids modifying this kind of call number: new ones follow
     * getAllowModifyNewCallNumbers, existing ones getAllowModifyCallNumbers. For example, with
     * only new call numbers allowed, one found in the snapshot is editable and one loaded from the
     * server is not.
     */
    private boolean isCallNumberReadOnly( CatalogingTreeCallNumberElement callNumElement, CallNumberDataModel callNumberDataModel ) {
        boolean bCallNumberReadOnly = false;

        if ( !m_bEditable || ((callNumberDataModel != null) && !callNumberDataModel.getIsEditable()) )
            bCallNumberReadOnly = true;
        else if ( (!m_titleProperties.getAllowModifyNewCallNumbers() && isNewCallNumber(callNumElement)) ||
                  (!m_titleProperties.getAllowModifyCallNumbers() && !isNewCallNumber(callNumElement)) ) {
            bCallNumberReadOnly = true;
        }

        return bCallNumberReadOnly;
    }

    /**
     * Same shape for items, except there is no switch for new items: an item found in the
     * snapshot, or any item while the snapshot is null, stays editable whenever the pane and the
     * model allow it.
     */
    private boolean isItemReadOnly( ItemDataModel itemDataModel, ItemIdentifier identifier ) {
        boolean bItemReadOnly = false;
        if ( !m_bEditable || ((itemDataModel != null) && !itemDataModel.getIsEditable()) )
            bItemReadOnly = true;
        else if ( !m_titleProperties.getAllowModifyItems() && !isNewItem(identifier.getItemID()) )
            bItemReadOnly = true;

        return bItemReadOnly;
    }

    void update() {
        // Rebuilds the detail side for the single selected node; with no single selection nothing
        // changes.
        CatalogingTreeNode node = getSelectedNode();

        if ( node == null ) {
            return;
        }

        // Created on the first update after reset(), so items and call numbers added from here on
        // are tracked as new.
        if ( m_OriginalTitle == null )
            m_OriginalTitle = new TitleSnapShot();

        Object userObject = node.getUserObject();
        if ( userObject instanceof CatalogingTreeItemElement ) {
            CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)userObject;

            CatalogingTreeNode callNumberNode = (CatalogingTreeNode)node.getParent();
            CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)callNumberNode.getUserObject();
            ItemIdentifier itemIdentifier = new ItemIdentifier(itemElement.getItemID(), callNumberElement.getCallNumber() );
            VolumeCallAdapter adapter = getVolumeCallAdapter(callNumberElement);
            ItemDataModel itemDataModel = adapter.getItemDataModel(itemIdentifier);
            // Cleared so updateModified, isDataValid and the F6 handling look only at the item
            // panel.
            m_pnlCallNumberInfo = null;
            boolean bItemReadOnly = isItemReadOnly(itemDataModel, itemIdentifier);
            boolean bCallNumberReadOnly = isCallNumberReadOnly(callNumberElement, adapter.getCallNumberDataModel());

            // For example, an editable item under a read-only call number gets m_pnlItemRWRO, and
            // a read-only item under an editable call number gets m_pnlItemRORW.
            if ( !bItemReadOnly && !bCallNumberReadOnly )
                m_pnlItem = m_pnlItemRW;
            else if ( !bItemReadOnly && bCallNumberReadOnly )
                m_pnlItem = m_pnlItemRWRO;
            else if ( bItemReadOnly && !bCallNumberReadOnly )
                m_pnlItem = m_pnlItemRORW;
            else
                m_pnlItem = m_pnlItemRO;
            try {
                if ( m_dsAdapter != null )
                    m_pnlItem.setDsAdapter(m_dsAdapter);
                m_pnlItem.setDataModel(itemDataModel, adapter.getCallNumberDataModel());

                // If the Item ID and/or Call Number is not displayed, clear them in the panel
                if ( !itemElement.isItemIDShown() )
                    m_pnlItem.getItemInfoPanel().setItemID("");
                if ( !callNumberElement.isCallNumberShown() )
                        m_pnlItem.getItemInfoPanel().setCallNumber("");

                if ( StationPreference.getLeftToRight() )
                    m_spltMainPane.setRightComponent(m_pnlItem);
                else
                    m_spltMainPane.setLeftComponent(m_pnlItem);
            } catch( HatWrapperException hwe ) {
                // When loading the panel fails, the trace is printed and the split pane keeps the
                // component it showed before.
                hwe.printStackTrace();
            }
        } else if ( userObject instanceof CatalogingTreeCallNumberElement ) {
            CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)userObject;
            // Outside review mode the call number's model picks the editable or read-only panel;
            // in review mode the read-only panel is filled from the tree element alone.
            if ( !m_bReviewRecord ) {
                CallNumberDataModel model = getVolumeCallAdapter(callNumberElement).getCallNumberDataModel();
                // Cleared so only the call number panel counts as shown.
                m_pnlItem = null;
                if ( !isCallNumberReadOnly(callNumberElement, model) ) {
                    m_pnlCallNumberInfo = m_pnlCallNumberInfoRW;

                    // When the call number gadget is enabled, the editable panel also gets the
                    // title's author and the configured call number algorithm.
                    if ( CallNumberInfoPanel.m_bShowCallNumberGadget ) {
	                    CatalogingTreeNode titleNode = (CatalogingTreeNode)node.getParent();
	                    CatalogingTreeTitleElement titleElement = (CatalogingTreeTitleElement)titleNode.getUserObject();
	                    m_pnlCallNumberInfo.setAuthor(titleElement.getAuthor());
	                    m_pnlCallNumberInfo.setAlgorithm(m_titleProperties.getCallNumAlgorithm());
                    }
                } else
                    m_pnlCallNumberInfo = m_pnlCallNumberInfoRO;
                m_pnlCallNumberInfo.setDataModel( callNumberElement, model );
            } else {
                m_pnlCallNumberInfo = m_pnlCallNumberInfoRO;
                m_pnlCallNumberInfo.setReviewData(callNumberElement);
            }

            // If the Call Number is not displayed, clear it in the panel
            if ( !callNumberElement.isCallNumberShown() )
                m_pnlCallNumberInfo.setCallNumber("");

            if ( StationPreference.getLeftToRight() )
                m_spltMainPane.setRightComponent(m_pnlCallNumberInfo);
            else
                m_spltMainPane.setLeftComponent(m_pnlCallNumberInfo);
        } else if ( StationPreference.getLeftToRight() )
            m_spltMainPane.setRightComponent(new JPanel());
        else
            m_spltMainPane.setLeftComponent(new JPanel());

        // When the minimum and maximum divider locations are equal, as before the split pane has
        // room to lay out, the stored location is not applied.
        if (  m_spltMainPane.getMinimumDividerLocation() != m_spltMainPane.getMaximumDividerLocation() )
            m_spltMainPane.setDividerLocation(m_nDividerPosition);
        updateModified();
        // An event with an empty command tells listeners the shown details changed.
        fireActionEvent(new ActionEvent(this, 0, ""));
    }
    
    /**
     * Lazily creates the adapter for a call number from its identifier and caches it; m_Items must
     * exist, which the update(...) overloads ensure through reset().
     */
    private VolumeCallAdapter getVolumeCallAdapter(CatalogingTreeCallNumberElement callNumberElement) {
        VolumeCallAdapter adapter = m_Items.get(callNumberElement);

        if ( adapter == null ) {
            adapter = new VolumeCallAdapter(callNumberElement.createItemIdentifier());
            m_Items.put(callNumberElement, adapter);
        }
        return adapter;
    }

    /**
     * Get the currently selected call number
     * @return CatalogingTreeCallNumberElement
     */
    public CatalogingTreeCallNumberElement getSelectedCallNumber() {
        return m_pnlVolumeCopiesCore.getSelectedCallNumber();
    }
    
    /**
     * Drops all adapters and the snapshot; the snapshot is rebuilt empty on the next selection, so
     * nothing created before the reload is treated as new any more.
     */
    private void reset() {
        m_Items = new HashMap<CatalogingTreeCallNumberElement, VolumeCallAdapter>(1);
        m_OriginalTitle = null;
    }

    public boolean update(DataSpace ds, boolean bIncrementEntitlementCounter, ItemIdentifier selectedItemIdentifier) {
        reset();
        // Adapters and snapshot are cleared before the tree reloads.
        return m_pnlVolumeCopiesCore.update(ds, bIncrementEntitlementCounter, selectedItemIdentifier);
    }

    /**
     * Reloads the volume/copies tree for the given identifier and selects
     * selectedItemIdentifier.
     * @param itemIdentifier The ItemIdentifier for the record being displayed
     * @param showRange not used
     * @param rangeIsValid not used
     * @param selectedItemIdentifier The item to select after the reload
     */
    public boolean update(ItemIdentifier itemIdentifier, boolean showRange, boolean rangeIsValid, ItemIdentifier selectedItemIdentifier) {
        reset();
        // Clears adapters and snapshot first, like the DataSpace overload; the tree is always told
        // true for both range flags.
        return m_pnlVolumeCopiesCore.update(itemIdentifier, true, true, selectedItemIdentifier);
    }

    public void selectFirstItem() {
        m_pnlVolumeCopiesCore.selectFirstItem();
    }

    public void updateModified() {
        // Even if none of the form data is changed, a new item or call number counts as modified
        boolean bCallNumberModified = ( m_pnlCallNumberInfo != null && ( m_pnlCallNumberInfo.isModified() || isEditingNewCallNumber()) );
        boolean bItemModified = ( m_pnlItem != null && (m_pnlItem.isModified() || isEditingNewItem()) );
        // For example, a call number whose number is hidden counts as modified even with an
        // untouched form, so canSelect() asks before leaving it.
        setModified( bCallNumberModified || bItemModified );
    }

    /**
     * Receives edits from the editable detail panels registered in the constructor; each panel
     * recomputes its own state first so updateModified() reads current values.
     */
    public void actionPerformed(ActionEvent e) {
        // A change in the detail pane: recompute the modified state before passing it on
        if ( m_pnlItem != null )
            m_pnlItem.updateModified();
        if ( m_pnlCallNumberInfo != null )
            m_pnlCallNumberInfo.updateModified();
        updateModified();
        fireActionEvent(new ActionEvent(this, 0, ""));
    }

    // addNewCallNumber is the avenue for setting the new Call Number's Location too
    private void addNew(boolean bNewCallNumber, boolean bNewCallNumberFirstCopy, String sNewCallNumberLoc)
    throws HatWrapperException {
        // Creates a call number (bNewCallNumber) or a copy on the server with AddItem, filled with
        // defaults from TitleProperties, then reloads the tree at the returned identifier,
        // restores expansion, selects the new node and records it in the snapshot. The target
        // follows the selection: an item uses its own ID and call number, a call number the next
        // available item ID, and a title node works only for a new call number, taking the first
        // call number node. Adding a copy with a title node or nothing selected prompts for a call
        // number; adding a call number with nothing selected does nothing.
        ItemIdentifier newItemIdentifier = null;
        boolean bGenerateTempXXCallNumbers = m_titleProperties.getGenerateTempXXCallNumbers();

        CatalogingTreeNode selectedNode = getSelectedNode();
        boolean bSelectCallNumber = false;

        if ( selectedNode != null ) {
            CatalogingTreeCallNumberElement  callNumberElement = null;
            CatalogingTreeNode callNumberNode = null;
            Object userObject = selectedNode.getUserObject();
            CatalogingTreeItemElement localItemElement = null;

            if ( userObject instanceof CatalogingTreeItemElement ) {
                localItemElement = (CatalogingTreeItemElement)userObject;
                callNumberNode = (CatalogingTreeNode)selectedNode.getParent();
                callNumberElement = (CatalogingTreeCallNumberElement)callNumberNode.getUserObject();

                newItemIdentifier = new ItemIdentifier(localItemElement.getItemID(), callNumberElement.getCallNumber());
            } else if ( userObject instanceof CatalogingTreeCallNumberElement ) {
                callNumberElement = (CatalogingTreeCallNumberElement)userObject;
                callNumberNode = selectedNode;
                newItemIdentifier = new ItemIdentifier(m_pnlVolumeCopiesCore.getAvailableItemId(callNumberNode), callNumberElement.getCallNumber());

                // With no available item ID the server generates the call number ("AUTO"), even
                // when temporary call numbers are turned off.
                if ( newItemIdentifier.getItemID() == null )
                    bGenerateTempXXCallNumbers = true;
            } else  {
                if ( bNewCallNumber ) {
                    callNumberNode = m_pnlVolumeCopiesCore.getFirstCallNumberNode();
                    callNumberElement = (callNumberNode != null) ? (CatalogingTreeCallNumberElement)callNumberNode.getUserObject() : null;

                    newItemIdentifier = new ItemIdentifier(m_pnlVolumeCopiesCore.getAvailableItemId(callNumberNode), callNumberElement.getCallNumber());

                    if ( newItemIdentifier.getItemID() == null )
                        bGenerateTempXXCallNumbers = true;
                } else
                    bSelectCallNumber = true;
            }

            if ( !bSelectCallNumber ) {
                AddItem addItem = new AddItem();

                if ( m_titleProperties.getAvailableSoon() )
                    addItem.setAvailableSoon();
                addItem.setItemIdentifier(newItemIdentifier);
                String strCallNumber = newItemIdentifier.getCallNumber();
                CallNumber callNumber = addItem.getCallNumber();
                // A call number is created with copy number "1" when it should get a first copy
                // and "NO" otherwise; its library is the given location, or the selected call
                // number's when none is given.
                if ( bNewCallNumber ) {
                    addItem.setCreateType("CALL");
                    addItem.setNewCopyNumber(bNewCallNumberFirstCopy ? Short.toString((short)1) : "NO");
                    if ( bGenerateTempXXCallNumbers )
                        callNumber.setNewCallNumber("AUTO");
                    else
                        callNumber.setNewCallNumber(strCallNumber);

                    if ( sNewCallNumberLoc != null )
                        addItem.setItemLibrary(sNewCallNumberLoc);
                    else
                        addItem.setItemLibrary(callNumberElement.getLibrary());

                    callNumber.setCallNumberClassification(m_titleProperties.getCallNumClassScheme());
                    callNumber.setCallNumberShadow(m_titleProperties.getShadowCallNum() ? Flag.YES : Flag.NO);
                } else {
                    addItem.setCreateType("COPY");
                    // A copy takes the next free copy number of the selected call number and keeps
                    // its call number and library.
                    short n = m_pnlVolumeCopiesCore.getAvailableCopyNumber(callNumberNode);
                    addItem.setNewCopyNumber(Short.toString(n));
                    callNumber.setNewCallNumber(strCallNumber);
                    addItem.setItemLibrary(callNumberElement.getLibrary());
                }

                ItemPartBCore itemPartB = addItem.getCore();
                // Let the server generate the new Item ID
                itemPartB.setNewItemID("AUTO");
                // Set pattern-subformat for item
                if ( m_titleProperties.getAutoGenItemIdWithNewItem() && Clib.strEqual("2", ConfigLib.getConfig("_CFG_BARCODE_VALIDATION")) ) {
                    String sPatternSubformat = WizardProperties.getProperty("PROP_BARCODE_CAT_SUBFORMAT_ITEM", null);
                    if ( (sPatternSubformat != null) && (sPatternSubformat.length() > 0) ) {
                        String sPrefix = WizardProperties.getProperty("PROP_BARCODE_CAT_PREFIX_ITEM", null);

                        // if prefix and stored subformat is not null, store them in Item
                        itemPartB.setNewItemSubformat(sPatternSubformat);

                        if ( (sPrefix != null) && (sPrefix.length() > 0) ) {
                            itemPartB.setNewItemPrefix(sPrefix);
                        }
                    }
                }
                // The remaining item defaults all come from the workflow configuration.
                itemPartB.setItemType(m_titleProperties.getItemType());
                itemPartB.setHomeLocation(m_titleProperties.getItemHomeLocation());
                itemPartB.setItemPrice(m_titleProperties.getItemPrice());
                itemPartB.setPermanence(m_titleProperties.getItemPermanent() ? Flag.YES : Flag.NO);
                itemPartB.setRecirculation(m_titleProperties.getItemCirculate() ? Flag.YES : Flag.NO);
                itemPartB.setCopyShadow(m_titleProperties.getShadowItem() ? Flag.YES : Flag.NO);
                itemPartB.setItemCategory1(m_titleProperties.getItemCategory1());
                itemPartB.setItemCategory2(m_titleProperties.getItemCategory2());
                addItem.setMediaDesk(m_titleProperties.getItemMediaDesk());
                addItem.setCEOrigLibrary(m_titleProperties.getOriginatingLocation());

                // A server failure throws here, before the tree or snapshot changes.
                DataSpace ds = addItem.sendAndReceive();

                //after adding items/call, next it should find out get the call number nodes' expanded status
                HashMap htExpanded = m_pnlVolumeCopiesCore.getCallNumberNodesExpandedStatus();
                ItemIdentifier id= new ItemIdentifier(ds);
                boolean bAddCall = Clib.strEqual(addItem.getCreateType(), "CALL");

                // A call number created without a copy is tracked as a call number with its
                // library; anything else is tracked by the new item ID. Once a copy lands under a
                // call number that had no items, its call-number entry goes, because
                // findCallNumber then checks the items instead.
                if ( bAddCall && Clib.strEqual(addItem.getNewCopyNumber(), "NO") )
                    m_OriginalTitle.addNewCallNumber( id.getCallNumber(), (sNewCallNumberLoc != null) ? sNewCallNumberLoc : callNumberElement.getLibrary() );
                else {
                    m_OriginalTitle.addNewItem( id.getItemID() );
                    // A copy was added to a call number without items, which is
                    // no longer tracked as an empty call number
                    if ( !bAddCall && callNumberElement.getNumberOfChildren() == 0 )
                        m_OriginalTitle.removeCallNumber(callNumberElement);
                }
                m_pnlVolumeCopiesCore.update(id, false, false);
                m_pnlVolumeCopiesCore.expandCallNumberNodes(htExpanded);

                //new item is added, then store information into SelectedItemsList
                m_pnlVolumeCopiesCore.selectItem(id);

                // Focus goes to whichever detail panel the new selection shows; bAddCall is passed
                // on to the item panel.
                if ( m_pnlItem != null )
                    m_pnlItem.requestInitialFocus(bAddCall);
                else if ( m_pnlCallNumberInfo != null )
                    m_pnlCallNumberInfo.requestInitialFocus();

                //Get the copy# for the requested item and update the current user record
                SimpleData sd = ds.finddata("IS");
                String sCopyNumber = (sd != null) ? sd.getData() : null;
                updateCurrent(id, sCopyNumber);
                // Without automatic item IDs the new item's ID is hidden and cleared, which is
                // also what marks it as new in isEditingNewItem.
                if ( !m_titleProperties.getAutoGenItemIdWithNewItem() )
                    clearValueForItemId(id);
				
				m_bUpdateDynamicIndex = true;
                fireActionEvent(new ActionEvent(this, 0, VolumeCallPanel.ITEM_IDENTIFIER_CHANGE));
            }
        } else
            bSelectCallNumber = !bNewCallNumber;
        // Reached for a copy request with a title node or nothing selected.
        if ( bSelectCallNumber )
            BuiltinDialog.displayMessage(getParent(),"$<select_call_number>");
    }

    /**
     * Hides the item ID of the given item and clears it in the item panel.
     */
    public void clearValueForItemId(ItemIdentifier itemId) {
        // Hiding the ID on the tree element makes isEditingNewItem report the item as new; the
        // shown item panel's ID is cleared whichever item it holds, and the event lets listeners
        // refresh.
        CatalogingTreeNode node = m_pnlVolumeCopiesCore.findItem(itemId);
        if ( node != null ) {
            CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)node.getUserObject();
            itemElement.setShowItemID(false);
        }

        if ( m_pnlItem != null )
            m_pnlItem.getItemInfoPanel().setItemID("");

        fireActionEvent(new ActionEvent(this, 0, ""));
    }

    /**
     * Hides the call number of the given identifier and clears it in the call number panel.
     */
    public void clearValueForCallNum(ItemIdentifier itemId) {
        // Hiding the call number makes isEditingNewCallNumber report it as new; the shown call
        // number panel is cleared whichever call number it holds.
        CatalogingTreeNode node = m_pnlVolumeCopiesCore.findCallNumber(itemId.getCallNumber());
        if ( node != null ) {
            CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)node.getUserObject();
            callNumberElement.setShowCallNumber(false);
        }

        if ( m_pnlCallNumberInfo != null )
            m_pnlCallNumberInfo.setCallNumber("");

        fireActionEvent(new ActionEvent(this, 0, ""));
    }

    /**
     * Adds a new call number to the tree.
     * @param firstItemIsNew - if true, the call number is created with a first copy
     * @param sNewCallNumberLoc - library of the new call number, or null for the library of the selected call number
     */
    public void addNewCallNumber(boolean firstItemIsNew, String sNewCallNumberLoc) throws HatWrapperException {
        addNew(true, firstItemIsNew, sNewCallNumberLoc);
    }

    /**
        Adds a new copy to the selected call number.
     */
    public void addNewItem() throws HatWrapperException {
        // Adds a copy under the selected item's or call number's call number, in that call
        // number's library.
        addNew(false, false, null);
    }

    public boolean canAddItem() {
        // True for exactly one selected path of any kind; addNew reports a title node itself.
        boolean bReturn = false;
        List listSelectedPaths = m_pnlVolumeCopiesCore.getSelectionPaths();
        if ( (listSelectedPaths != null) && (listSelectedPaths.size() == 1) )
            bReturn = true;
        return bReturn;
    }

    /**
     * Return true if anything can be removed.
     * @param bRemoveCallNumber - Can the call numbers be removed ?
     * @param bRemoveItem - Can the Items be removed ?
     */
    public boolean canRemove(boolean bRemoveCallNumber, boolean bRemoveItem) {
        // Items: in the copy add wizard only items tracked as new in the snapshot; elsewhere the
        // item's "Jl" value must not be "Y", and for the only item of its call number the call
        // number's "Jk" value must not be "Y" either. Call numbers: never the title's only one;
        // otherwise the first item's "Jl" and the call number's "Jk" must not be "Y". False when
        // both flags are false.
        boolean bMayRemove = false;

        if ( bRemoveCallNumber || bRemoveItem ) {
            CatalogingTreeNode selectedNode = getSelectedNode();

            if ( selectedNode != null ) {
                Object userObject = selectedNode.getUserObject();

                if ( (userObject instanceof CatalogingTreeItemElement) && bRemoveItem ) {
                    CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)userObject;
                    if ( Clib.strEqual(m_wizardName, "Wizards.workflows.Catwfs.VolumeCallNumber.CopyAddWizard") )
                        bMayRemove = isNewItem(itemElement.getItemID());
                    else {
                        // Check the item status and the call status. If this is the only item
                        // of its call number, the call status decides as well
                        bMayRemove = !Clib.strEqual(itemElement.getData("Jl"), "Y");
                        if ( bMayRemove ) {
                            CatalogingTreeNode callNumberNode = (CatalogingTreeNode)selectedNode.getParent();
                            if ( callNumberNode.getChildCount() == 1 && callNumberNode.getUserObject() instanceof CatalogingTreeCallNumberElement ) {
                                CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)callNumberNode.getUserObject();
                                bMayRemove = !Clib.strEqual(callNumberElement.getData("Jk"), "Y");
                            }
                        }
                    }
                } else if ( (userObject instanceof CatalogingTreeCallNumberElement) && bRemoveCallNumber ) {
                    bMayRemove = selectedNode.getParent().getChildCount() > 1;
                    if ( bMayRemove ) {
                        if ( selectedNode.getChildCount() > 0 ) {
                            CatalogingTreeNode childNode = (CatalogingTreeNode)selectedNode.getChildAt(0);

                            if ( childNode.getUserObject() instanceof CatalogingTreeItemElement ) {
                                CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)childNode.getUserObject();
                                bMayRemove = !Clib.strEqual(itemElement.getData("Jl"), "Y");
                            }
                        }

                        if ( bMayRemove ) {
                            // Check the call status
                            CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)userObject;
                            bMayRemove = !Clib.strEqual(callNumberElement.getData("Jk"), "Y");
                        }
                    }
                }
            }
        }
        return bMayRemove;
    }

    /**
     * Deletes the selected item, or the selected call number with all its items, through the call
     * number's adapter, removing each tree node once its server removal succeeds and then
     * reselecting the row at the old position. The current hitlist record is pointed at whatever
     * replaced the removed entry, and the current item display follows the new selection.
     * Confirmations come first: removing the last item of a call number while others exist, and
     * removing a call number not marked new, both ask.
     */
    public void removeSelected()
    throws HatWrapperException {
        CatalogingTreeNode selectedNode = getSelectedNode();
        if ( selectedNode == null )
            return;

        // Taken before any removal, so setSelectedRow selects whatever node moves into that row;
        // removing collapsed row 4 selects the node that was row 5.
        int nSelectedRow = m_pnlVolumeCopiesCore.getSelectedRow();
        boolean bMutateHitList = false;
        ItemIdentifier itemIdentifier = null;
        boolean bRemove = false;
        VolumeCallAdapter adapter = null;
        ItemIdentifier targetIdentifier = null;
        CatalogingTreeElement catTreeElement = (CatalogingTreeElement)selectedNode.getUserObject();
        String sCopyNumber = "";
        // Create a remove buffer, we need the remove title if there is a new call number
        ItemRemoveInfo removeInfo = new ItemRemoveInfo();

        // Type 2 is the item node type here and type 1 the call number type.
        if ( catTreeElement.getType() == 2 ) {
            CatalogingTreeNode callNumberNode = (CatalogingTreeNode)selectedNode.getParent();
            CatalogingTreeNode titleNode = (CatalogingTreeNode)callNumberNode.getParent();
            // need to set up the remove title component here, just prior to doing this remove.
            // it does not matter if we succeed or not, so long as the remove title is set up.
            CatalogingTreeTitleElement titleElement = (CatalogingTreeTitleElement) titleNode.getUserObject();
            if ( titleElement != null )
                removeInfo.initializeTitleInfo( titleElement.getDisplayItemDataSpace() );

            boolean bProceedDelete = true;

            // if this is the last item of its call number and other call numbers exist, ask before deleting it
            if ( callNumberNode.getChildCount() == 1 && callNumberNode.getParent().getChildCount() != 1 ) {
                String sAnswer = BuiltinDialog.displayYesNoMessage(getParent(), "$<P627:c>", "$<cat_last_item_delete>");
                if ( !sAnswer.equals("$<yes:u>") )
                    bProceedDelete = false;
            }

            if ( bProceedDelete ) {
                CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)callNumberNode.getUserObject();
                itemIdentifier = new ItemIdentifier( ((CatalogingTreeItemElement)catTreeElement).getItemID(), callNumberElement.getCallNumber() );
                DataList data = catTreeElement.getData();
                if ( data != null )
                    removeInfo.initializeItemInfo(data);

                adapter = getVolumeCallAdapter(callNumberElement);
                // clearChargeHistory may refuse or ask first; when it refuses, the server is never
                // asked to remove.
                if ( clearChargeHistory(selectedNode) && adapter.remove(itemIdentifier, removeInfo) ) {
                    bMutateHitList = true;

                    m_pnlVolumeCopiesCore.removeNode(selectedNode);

                    // if the selected node is the only node left under the callNumer node then we need to delete the callNumer node as well
                    if ( callNumberNode.getChildCount() == 0 ) {
                        CatalogingTreeNode grandParentNode = (CatalogingTreeNode) callNumberNode.getParent();
                        // The emptied call number node goes only when other call numbers remain;
                        // the title's last call number stays in the tree with its item ID reset
                        // and the hitlist NQ field cleared.
                        if ( grandParentNode.getChildCount() > 1) {
                            m_pnlVolumeCopiesCore.removeNode(callNumberNode);
                            m_pnlVolumeCopiesCore.setSelectedRow(nSelectedRow);
                            // Must get selected values before removing from hitlist
                            ItemIdentifier iIdentifier = getSelected();
                            // Remove records with same call number from hitlist
                            updateHitlistCurrRecId(itemIdentifier, iIdentifier, false);                            
                        } else {                                
                            m_pnlVolumeCopiesCore.setSelectedRow(nSelectedRow);
                            callNumberElement.resetItemId();
                            // Setting NQ field in the current record to null.
                            updateHitlistCurrRecId(itemIdentifier.getItemID(),"NQ", null);
                        }
                    } else {
                        // If the removed item identified the call number, the first remaining item takes its place
                        CatalogingTreeItemElement firstItemElement =
                        (CatalogingTreeItemElement)((CatalogingTreeNode)callNumberNode.getChildAt(0)).getUserObject();
                        if (itemIdentifier.equals(callNumberElement.createItemIdentifier()))
                            callNumberElement.setData("NQ", firstItemElement.getItemID());
                        m_pnlVolumeCopiesCore.setSelectedRow(nSelectedRow);
                        // Get selected values before removing from hitlist
                        ItemIdentifier iIdentifier = getSelected();
                        // Point the hitlist record of the removed item to the new selection
                        updateHitlistCurrRecId(itemIdentifier, iIdentifier, true);
                    }
                }
            }
        } else if ( (catTreeElement.getType() == 1) &&
                    (isEditingNewCallNumber() || BuiltinDialog.displayYesNoMessage(this, "$<P627:c>", "$<cat_vcn_call_number_delete>").equals("$<yes:u>")) ) {
            // Reached only for a call number node that is hidden (new) or that the user agreed to
            // delete.
            CatalogingTreeCallNumberElement callNumberElement = (CatalogingTreeCallNumberElement)catTreeElement;
            String callNumber = callNumberElement.getCallNumber();

            CatalogingTreeNode titleNode = (CatalogingTreeNode)selectedNode.getParent();
            // need to set up the remove title component here, just prior to doing this remove.
            // it does not matter if we succeed or not, so long as the remove title is set up.
            CatalogingTreeTitleElement titleElement = (CatalogingTreeTitleElement) titleNode.getUserObject();

            if ( titleElement != null )
                removeInfo.initializeTitleInfo( titleElement.getDisplayItemDataSpace() );

            adapter = getVolumeCallAdapter(callNumberElement);
            int nChildCount = selectedNode.getChildCount();

        	// With no children present the node is expanded and counted again, so items that
        	// appear on expansion are removed too.
        	if (nChildCount == 0) {
        		m_pnlVolumeCopiesCore.expandNode(selectedNode);
        		nChildCount = selectedNode.getChildCount();
        	}

        	int nLastDeletedIdx = 0;
            if ( nChildCount > 0 ) {
                DataList data;
                CatalogingTreeNode childNode = null;
                CatalogingTreeItemElement itemElement = null;
                boolean bModify = false;

                // Walking from the last child to the first keeps the indexes of children not yet
                // visited valid as nodes are removed.
                for ( int nIndex = nChildCount-1; nIndex >= 0; nIndex-- ) {
                    childNode = (CatalogingTreeNode)selectedNode.getChildAt(nIndex);

                    itemElement = (CatalogingTreeItemElement)childNode.getUserObject();
                    String sIdentifier = itemElement.getItemID();
                    data = itemElement.getData();
                    removeInfo.resetItemInfo();
                    if ( data != null )
                        removeInfo.initializeItemInfo(data);

                    // bModify holds whether the child one index higher was removed; if so, a
                    // hitlist record pointing at it moves to this child, whose identifier is
                    // assigned inside the call. For children A, B, C with C removed, the record on
                    // C moves to B before B is tried.
                    if (bModify && nIndex != (nChildCount-1)) {
                    	updateHitlistCurrRecId(itemIdentifier, itemIdentifier = new ItemIdentifier(sIdentifier, callNumber), true);
                    } else {
                    	itemIdentifier = new ItemIdentifier( sIdentifier, callNumber );
                    }


                    // Reset so a refused or failed removal leaves it false for the next child.
                    bModify = false;

                    if ( clearChargeHistory(childNode) &&
                         (bModify = adapter.remove(itemIdentifier, removeInfo)) ) {
                        bMutateHitList = true;
                        m_pnlVolumeCopiesCore.removeNode(childNode);
                    }
                }

                // The call number node goes only when every item was removed; any refusal keeps
                // it.
                bRemove = (selectedNode.getChildCount() == 0);
            } else {
                itemIdentifier = new ItemIdentifier( null, callNumber );
                // A call number with no items is removed by its call number alone; the middle flag
                // is true only for a new call number when fewer than two call numbers exist.
                bRemove = adapter.remove(itemIdentifier, isEditingNewCallNumber() && m_pnlVolumeCopiesCore.getCallNumbersCount() < 2, removeInfo);
            }

            if ( bRemove ) {
                m_pnlVolumeCopiesCore.removeNode(selectedNode);
                m_pnlVolumeCopiesCore.setSelectedRow(nSelectedRow);
                // Remove records with same call number from hitlist
                updateHitlistCurrRecId(itemIdentifier, getSelected(), false);
            }
        }

        // After any successful removal the current item display is refreshed from the new
        // selection: the first selected item with its copy number, or just the selected call
        // number with an empty copy number.
        if ( bMutateHitList ) {
            itemIdentifier = new ItemIdentifier();
            List listSelectedItems = m_pnlVolumeCopiesCore.getSelectedItems();
            
            if ( (listSelectedItems != null) && (listSelectedItems.size() > 0) ) {
                itemIdentifier = (ItemIdentifier)listSelectedItems.get(0);
                ItemDataModel model = getVolumeCallAdapter(m_pnlVolumeCopiesCore.getSelectedCallNumber()).getItemDataModel(itemIdentifier);
                if ( model != null )
                    sCopyNumber = model.getCopyNumber();
            } else
                itemIdentifier.setCallNumber(m_pnlVolumeCopiesCore.getSelectedCallNumber().getCallNumber());
            
            //Update the current user record display as well with the specified identifier
            updateCurrent(itemIdentifier, sCopyNumber);
        }
        // Fired even when nothing was removed, for example after the user declined.
        fireActionEvent(new ActionEvent(this, 0, ITEM_IDENTIFIER_CHANGE));
    }

    private boolean clearChargeHistory(CatalogingTreeNode node) {
        // Only with loan history configured to one does charge history matter: an item with a last
        // charge library is either confirmed by the user, when the configuration allows removing
        // such items, or refused with a message. Items without one, and every item when loan
        // history is off, pass.
        boolean bReturn = true;
        if ( ConfigLib.isConfiguredToOne("_CFG_LOAN_HISTORY") ) {
            CatalogingTreeItemElement elementItem = (CatalogingTreeItemElement)node.getUserObject();
            String sLastChargeLibrary = elementItem.getChargeLibrary();

            if ( (sLastChargeLibrary != null) && (sLastChargeLibrary.length() > 0) ) {
                if ( m_titleProperties.getRemItemWithChargeHistory() ) {
                    if ( !BuiltinDialog.displayYesNoMessage(getParent(), "$<cattb_tr_wizard_title>", "$(19731)").equals("$<yes:u>") )
                        bReturn = false;
                } else {
                    BuiltinDialog.displayMessage(getParent(),"$(19730)");
                    bReturn = false;
                }
            }
        }
        return bReturn;
    }
    
    /**
     * Return the identifier of the first selected item, or of the selected
     * call number if no item is selected.
     * @return ItemIdentifier
     */
    public ItemIdentifier getSelected() {
        // Null when neither an item nor a call number is selected.
        ItemIdentifier itemIdentifier = null;
        List listSelectedItems = m_pnlVolumeCopiesCore.getSelectedItems();

        if ( (listSelectedItems != null) && (listSelectedItems.size() > 0) )
            itemIdentifier = (ItemIdentifier)listSelectedItems.get(0);
        else {
            CatalogingTreeCallNumberElement callNumberElement = m_pnlVolumeCopiesCore.getSelectedCallNumber();
            if ( callNumberElement != null ) {
                itemIdentifier = new ItemIdentifier();
                itemIdentifier.setCallNumber(callNumberElement.getCallNumber());
            }
        }
        return itemIdentifier;
    }
    
    private void updateHitlistCurrRecId( String oldValue, String AJLIndex, String newValue ) {
        // Replaces the named field only when it currently equals oldValue; for example NQ holding
        // "A1" becomes "A2" for oldValue "A1" and newValue "A2".
        IRecordSetElement element = m_pnlVolumeCopiesCore.getCurrentRecord();

        // Replace the value in the current hitlist record
        if ( (element != null) && element.getField(AJLIndex).equals(oldValue) )
            m_pnlVolumeCopiesCore.getCurrentRecord().setField(AJLIndex, newValue);
    }

    /**
     * Point the current hitlist record to a new item identifier
     * @param oldIdentifier Item Identifier
     * @param bItemID If false, do not compare ItemID, just compare call number
     */
    private void updateHitlistCurrRecId(ItemIdentifier oldIdentifier, ItemIdentifier newIdentifier, boolean bItemID ) {

        // When the call number matches, and the item ID too unless bItemID is false, the IQ, NQ
        // and I4 fields are rewritten from newIdentifier, a null item ID written as "". Nothing
        // happens without a current record or an old identifier.
        IRecordSetElement element = m_pnlVolumeCopiesCore.getCurrentRecord();

        if ( (element == null) || (oldIdentifier == null) )
            return;

        String AJL_IMAGINARY_FIELD = "I4";
        String IQ_FIELD = "IQ";
        String NQ_FIELD = "NQ";

        String existCall = element.getField(IQ_FIELD);
        String existItemID = element.getField(NQ_FIELD);

        // Check for id if necessary
        if ( Clib.strEqual(oldIdentifier.getCallNumber(), existCall) && (!bItemID || Clib.strEqual(oldIdentifier.getItemID(), existItemID)) ) {
            m_pnlVolumeCopiesCore.getCurrentRecord().setField(IQ_FIELD, newIdentifier.getCallNumber());
            m_pnlVolumeCopiesCore.getCurrentRecord().setField(NQ_FIELD, (newIdentifier.getItemID() == null) ? "" : newIdentifier.getItemID());
            // Set the index field to the new call number as well
            m_pnlVolumeCopiesCore.getCurrentRecord().setField(AJL_IMAGINARY_FIELD, newIdentifier.getCallNumber());
        }
    }

    /**
     * Get the value of editingNewCallNumber. The Call Number panel
     * is editting a new call number. Used to delete a call number
     * if there are no items and it is a new call number.
     * @return boolean
     */
    public boolean isEditingNewCallNumber() {
        CatalogingTreeNode selectedNode = getSelectedNode();
        boolean bNewCallNumber = false;
        if ( selectedNode != null ) {
            Object userObject = selectedNode.getUserObject();
            if ( userObject instanceof CatalogingTreeCallNumberElement )
                bNewCallNumber = !((CatalogingTreeCallNumberElement)userObject).isCallNumberShown();
        }
        return bNewCallNumber;
    }

    /**
     * Get the value of editingNewItem. This marks true for new items,
     * and false for existing items. The item will be new if its item ID
     * is not shown.
     * @return boolean
     */
    public boolean isEditingNewItem() {
        CatalogingTreeNode selectedNode = getSelectedNode();
        boolean bNewItem = false;
        if ( selectedNode != null ) {
            Object userObject = selectedNode.getUserObject();
            if ( userObject instanceof CatalogingTreeItemElement )
                bNewItem = !((CatalogingTreeItemElement)userObject).isItemIDShown();
        }
        return bNewItem;
    }

    private boolean isNewItem(String sItemID) {
        // With no snapshot yet every item counts as new; afterwards only recorded IDs do, and a
        // null or empty ID never does.
        return (m_OriginalTitle == null) ? true : m_OriginalTitle.findItem(sItemID);
    }

    private boolean isNewCallNumber( CatalogingTreeCallNumberElement element ) {
        // With no snapshot yet every call number counts as new; afterwards the snapshot's rules
        // decide.
        return (m_OriginalTitle == null) ? true : m_OriginalTitle.findCallNumber(element);
    }

    public void showCoreCircInfoPanel(boolean bShow) {
        if ( m_pnlVolumeCopiesCore != null )
            m_pnlVolumeCopiesCore.showViewer(bShow);
    }

    /**
     * Implementation of WizardPane interface method. Useful to free
     * all background resources.
     */
    public void cleanup() {
        // The tree's listeners are removed and its reference dropped, so methods that check it for
        // null become no-ops; then the item panels are cleaned up and the key dispatcher
        // unregistered last.
        m_titleProperties = null;
        removeListeners();
        if ( m_pnlVolumeCopiesCore != null ) {
            m_pnlVolumeCopiesCore.removeListeners();
            m_pnlVolumeCopiesCore = null;
        }
        removeAll();

        if ( m_pnlItem != null ) {
            m_pnlItem.cleanup();
            m_pnlItem = null;
        }

        if ( m_pnlItemRW != null ) {
            m_pnlItemRW.cleanup();
            m_pnlItemRW = null;
        }

        if ( m_pnlItemRO != null ) {
            m_pnlItemRO.cleanup();
            m_pnlItemRO = null;
        }

        if ( m_pnlItemRWRO != null ) {
            m_pnlItemRWRO.cleanup();
            m_pnlItemRWRO = null;
        }

        if ( m_pnlItemRORW != null ) {
            m_pnlItemRORW.cleanup();
            m_pnlItemRORW = null;
        }

        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(m_keyEventDispatcher);
    }


    /**
     * The parent wizard is informing us of the current record.
     * @param currentRecord The current hitlist record
     */
    public void setCurrentRecord( IRecordSetElement currentRecord ) {
        if ( m_pnlVolumeCopiesCore != null )
            m_pnlVolumeCopiesCore.setCurrentRecord(currentRecord);
   }

    /**
     * This pane never reloads from the server.
     */

    public boolean reloadFromTheServer() {
        return false;
    }

    public void requestInitialFocus() {
        // Deferred to the event queue so the tree takes focus after the current event work
        // completes; the null check covers cleanup() having run meanwhile.
        SwingUtilities.invokeLater(
        new Runnable() {
            public void run() {
                if ( m_pnlVolumeCopiesCore != null )
                    m_pnlVolumeCopiesCore.setFocus();
            }
        });
    }

    // Update the theme of the child panels
    public void updateTheme() {
        // m_pnlItem and m_pnlCallNumberInfo alias one of the other panels, so the shown ones are
        // updated twice.
        WFUIManager.updateTheme(m_pnlVolumeCopiesCore);
        WFUIManager.updateTheme(m_pnlCallNumberInfoRW);
        WFUIManager.updateTheme(m_pnlCallNumberInfoRO);
        WFUIManager.updateTheme(m_pnlCallNumberInfo);

        WFUIManager.updateTheme(m_pnlItemRW);
        WFUIManager.updateTheme(m_pnlItemRO);
        WFUIManager.updateTheme(m_pnlItemRWRO);
        WFUIManager.updateTheme(m_pnlItemRORW);
        WFUIManager.updateTheme(m_pnlItem);
    }
    
    // Update the font of the child panels
    public void updateFont() {
        WFUIManager.updateFont(m_pnlVolumeCopiesCore);
        WFUIManager.updateFont(m_pnlCallNumberInfoRW);
        WFUIManager.updateFont(m_pnlCallNumberInfoRO);
        WFUIManager.updateFont(m_pnlCallNumberInfo);

        WFUIManager.updateFont(m_pnlItemRW);
        WFUIManager.updateFont(m_pnlItemRO);
        WFUIManager.updateFont(m_pnlItemRWRO);
        WFUIManager.updateFont(m_pnlItemRORW);
        WFUIManager.updateFont(m_pnlItem);
        // Besides the generic font update, each item panel's own updateFont runs, again twice for
        // the shown one.
        if ( m_pnlItemRW != null)
			m_pnlItemRW.updateFont();
        if ( m_pnlItemRO != null)
			m_pnlItemRO.updateFont();
        if ( m_pnlItemRWRO != null)
			m_pnlItemRWRO.updateFont();
        if ( m_pnlItemRORW != null)
			m_pnlItemRORW.updateFont();
		if ( m_pnlItem != null)
			m_pnlItem.updateFont();
    }

	/**
	 * Identifies a new call number without items by its call number and library text. Its equals
	 * is an overload taking a tree element, not Object.equals, so removeCallNumber and
	 * findCallNumber loop over the list and call it directly.
	 */
	private class CallNumberSnapShot {
		private String m_strCallNumber;
		private String m_strLibrary;
		
		CallNumberSnapShot( String strCallNumber, String strLibrary ) {
			m_strCallNumber = strCallNumber;
			m_strLibrary = strLibrary;
		}
		
		boolean equals( CatalogingTreeCallNumberElement element ) {
			boolean bEqual = false;
			
			if ( Utils.equals(element.getCallNumber(),m_strCallNumber) &&
			     Utils.equals(element.getLibrary(), m_strLibrary) )
			    bEqual = true;
			    
			return bEqual;
		}
	}

    /**
     * Records what was created since the last reload: call numbers created without items, by call
     * number and library, and new item IDs. An item is new when its ID is in m_setItems; a call
     * number is new when all its items are, or, with no items, when it is in m_arrCallNumbers.
     */
    private class TitleSnapShot {
        private List<CallNumberSnapShot> m_arrCallNumbers = new ArrayList<CallNumberSnapShot>();
        private HashSet<String> m_setItems = new HashSet<String>();
        
        void addNewCallNumber( String strCallNumber, String strLib ) {
        	m_arrCallNumbers.add( new CallNumberSnapShot(strCallNumber, strLib) );
        }
        
        /**
         * Removes only the first matching entry; a call number added twice stays once.
         */
        void removeCallNumber( CatalogingTreeCallNumberElement element ) {
        	for ( int i = 0; i < m_arrCallNumbers.size(); i++ ) {
        		if ( m_arrCallNumbers.get(i).equals(element) ) {
        			m_arrCallNumbers.remove(i);
        			break;
        		}
        	}
        }
        
        /**
         * Untracks the ID of each child item.
         */
        void removeItems( CatalogingTreeCallNumberElement element ) {
        	if ( element != null ) {
	        	for ( int i = 0; i < element.getNumberOfChildren(); i++ ) {
	        		CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)element.getChildElement(i);
	        		
	        		if ( m_setItems.contains(itemElement.getItemID()) )
	        		    m_setItems.remove(itemElement.getItemID());
	        	}
        	}
        }
        
        /**
         * Tracks the ID of each child, skipping null or empty ones.
         */
        void addItems( CatalogingTreeCallNumberElement element ) {
        	if ( element != null ) {
	        	for ( int i = 0; i < element.getNumberOfChildren(); i++ ) {
	        		CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)element.getChildElement(i);
	        		String sID = itemElement.getItemID();
	        		
	        		if ( (sID != null) && (sID.length() > 0) )
	        		    m_setItems.add(itemElement.getItemID());
	        	}
        	}
        }
        
        void addNewItem( String strItemID ) {
        	if ( (strItemID != null) && (strItemID.length() > 0) )
        	    m_setItems.add(strItemID);
        }
        
        /**
         * Renames a tracked item only when the old ID is tracked and the new one differs and is
         * not empty: "A1" tracked and renamed "B7" leaves "B7" tracked, while renaming an
         * untracked ID does nothing.
         */
        void adjustNewItem( String strOldItemID, String strNewItemID ) {
        	if ( !Clib.strEqual(strOldItemID,strNewItemID) &&
        		 (strOldItemID != null) && (strNewItemID != null) &&
        		 m_setItems.contains(strOldItemID) && (strNewItemID.length() > 0) ) {
        		m_setItems.remove(strOldItemID);
        		m_setItems.add(strNewItemID);
        	}
        }
        
        /**
         * Null or empty IDs never count as found.
         */
        boolean findItem( String sItemID ) {
        	boolean bFound = false;
        	if ( (sItemID != null) && (sItemID.length() > 0) )
        	    bFound = m_setItems.contains(sItemID);
        	return bFound;
        }
        
        boolean findCallNumber(CatalogingTreeCallNumberElement element) {
        	boolean bReturn = false;
        	
        	// The call number is found only if all of its items are tracked. If there
        	// are no items, search the list of call numbers
        	if ( (element != null) && (element.getNumberOfChildren() > 0) ) {
        		// For example, a call number with items A and B where only A is tracked is not
        		// new.
        		bReturn = true;
        		for ( int i = 0; i < element.getNumberOfChildren() && bReturn; i++ ) {
	        		CatalogingTreeItemElement itemElement = (CatalogingTreeItemElement)element.getChildElement(i);
        		
	        		if ( !m_setItems.contains(itemElement.getItemID()) )
	        		    bReturn = false;
       			}
        	} else if ( element != null ) {
        		for ( int i = 0; i < m_arrCallNumbers.size(); i++ ) {
        			if ( m_arrCallNumbers.get(i).equals(element) )
        			    bReturn = true;
        		}
        	}
        	
        	return bReturn;
        }
    }
    
    /**
     * Read-only viewer shown with the tree: it lists item fields by the codes below, fetched per
     * item with Display2Item, and clears itself for call number and title nodes. With the
     * "useprevioususerid_global" system setting at "Y" one more row is shown, and focusing that
     * row makes its user the current user.
     */
    private class GlossaryPanel extends RecordViewPanel implements TitleVolumeCopiesViewer, FocusListener {
        private String[] codesWithUserID = { "Ie",  "Ij", "CI", "Id", "Ih", "Ii", "UO",     "IO", "Ig"};
		private String[] codes = {           "Ie",  "Ij", "CI", "Id", "Ih", "Ii",           "IO", "Ig"};
        /**
         * Position of "UO" in codesWithUserID, counting "Ie" as 0 through "Ii" as 5; that display
         * policy entry is renamed.
         */
        private int USERIDCD_INDEX = 6;
		private ReadOnlyTextField m_tfUserID = null;
		
		public GlossaryPanel() {
		    ArrayList displayPolicy;
      		if (Clib.strEqual(ConfigLib.getSystem("useprevioususerid_global"), "Y")) {
		        displayPolicy = DisplayPolicy.createDisplayPolicy(codesWithUserID);
                // Set user friendly name
		        if( codesWithUserID.length > USERIDCD_INDEX ) {
                    DisplayPolicyElement dpEle = (DisplayPolicyElement) displayPolicy.get(USERIDCD_INDEX);
                    dpEle.setName(Translation.translate("$<cat_vcn_previous_user_id>"));
		        }
		    } else
		        displayPolicy = DisplayPolicy.createDisplayPolicy(codes);
            setDisplayPolicy(displayPolicy);
		}
		
	    /**
	     * The adapter is the DataSpace that createAdapter returned for the item.
	     */
	    public void displayItemInfo(Object adapter) {
	    	super.update((DataSpace)adapter);
	    }
	    
	    public void displayCallNumberInfo(Object adapter) {
	    	clear();
	    }
	    
	    public Object createAdapter(CatalogingTreeItemElement itemElement) {
	        DataSpace ds = null;
	        // Fetches the item's data from the server; "CI" is copied from the first "LE" entry to
	        // the top level, where the display policy code "CI" is looked up. Any exception is
	        // printed and the data space, possibly null, is returned as it stands.
	        ItemIdentifier itemIdentifier = itemElement.createItemIdentifier();
	        Display2Item display2Item = new Display2Item(itemIdentifier);
	        try {
	            ds = display2Item.sendAndReceive();

                // Copy CI from the first LE entry into the data space
	            if ( ds != null ) {
		            ListData lds = ds.findlist("LE");
		            if ( (lds != null) && (lds.size() > 0) ) {
		                ds.addSimpleData((lds.getEntry(0)).finddata("CI"));
		            }
                }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return ds;
	    }
	    
	    /**
	     * Call number and title nodes need no data; their display methods just clear the view.
	     */
	    public Object createAdapter(CatalogingTreeCallNumberElement callNumberElement) {
	        return "";
	    }
    	
        public void displayTitleInfo(Object adapter) {
        	clear();
        }
	    
	    public Object createAdapter(CatalogingTreeTitleElement titleElement) {
	        return "";
	    }
	    
	    /**
	     * Read-only, so never dirty.
	     */
	    public boolean isDirty() {
	    	return false;
	    }
	    
	    public boolean isScrollable() {
	    	return true;
	    }
	    /**
	     * Detaches from the remembered user ID field.
	     */
	    public void removeListeners() {
			if ( m_tfUserID != null) {
    			m_tfUserID.removeFocusListener(this);
	    	    m_tfUserID = null;
            }
		}
	    
	    /**
	     * Adds the focus listener to the previous user ID field
	     * @param key
	     * @param text
	     * @param rInfo
	     */
		protected void addListeners(String key, String text, ReadOnlyTextField rInfo) {
		    // Only the row whose label is the translated previous-user-ID name and whose text is
		    // not empty gets the listener; the field remembered from an earlier display is
		    // detached, so at most one field listens.
		    if (Clib.strEqual(key, Translation.translate("$<cat_vcn_previous_user_id>")) && text != null && text.length() > 0) {
		        rInfo.addFocusListener(this);
		        if ( m_tfUserID != null)
				    m_tfUserID.removeFocusListener(this);
		        m_tfUserID = rInfo;
		    }			
		}
		
		// When the focus is set in the user ID field, make that user the current user
		public void focusGained(FocusEvent e) {
		    // A focused user ID field with text becomes the current user through CurrentAPI.
		    Object source = e.getSource();
		    String userId;
		    if ( source != null && source instanceof ReadOnlyTextField &&
	    		(userId = ((ReadOnlyTextField) source).getText()) != null &&
	    		userId.length() > 0 )
	    	    CurrentAPI.updateCurrentUser(userId, null, "", null);
		}

		/**
		 * Losing focus needs no action.
		 */
		public void focusLost(FocusEvent e) {
		}
    }
}
