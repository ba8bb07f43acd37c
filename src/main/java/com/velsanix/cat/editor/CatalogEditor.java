/*
 * Hosts a catalog record editing panel: a record table and, for MARC records when the
 * ShowFixedFields property has its upper bit set, a fixed-field table above it in a split pane,
 * with a status bar along the bottom. initializeEditor creates or discards the tables, their
 * scroll panes and listeners, and moves the validator and modified-flag listener from the old
 * record to the new one. It runs on construction, on setRecord, on setRecordPolicy and on a
 * ShowFixedFields change. onPropertyChange checks each changed editor property, resets rejected
 * values to their defaults and copies accepted ones onto both tables. Mouse, Shift+F10 and focus
 * listeners drive context popups, link opening, status-bar help and the shared current-table
 * pointer that cut, copy, paste and focus requests go to.
 */
package com.velsanix.cat.editor;

import com.velsanix.cat.editor.components.HyperLinkedCellRenderer;
import com.velsanix.cat.editor.event.CatalogEditorEvent;
import com.velsanix.cat.editor.event.CatalogEditorEventListener;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.DefaultRecordPolicy;
import com.velsanix.cat.editor.policy.DefaultRecordPolicyValidator;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.policy.MarcRecordPolicyValidator;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldContents;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordControlFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.hatwrapper.record.MarcRecordDataFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicator;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicators;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlFieldContents;
import com.velsanix.hatwrapper.record.event.CatalogRecordAddElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventAdapter;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventListener;
import com.velsanix.hatwrapper.record.event.CatalogRecordValidator;
import com.velsanix.hatwrapper.record.except.CatalogRecordEventVetoException;
import com.velsanix.hatwrapper.record.standard.MarcStandard;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.property.VelsanixProperties;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.ShellLib;
import com.velsanix.platform.wizard.StateObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.TableCellRenderer;

/**
 * Extends JPanel so it can be placed in any Swing container; the focus methods below are
 * overridden so that focusing the panel moves focus into one of its tables whenever one exists.
 */
public class CatalogEditor extends JPanel {
    public static final int DEFAULT_WIDTH = 600;
    public static final int DEFAULT_HEIGHT = 400;
    /**
     * Bit flags for the ShowFixedFields property. initializeEditor tests only the UPPER bit (1),
     * so values 1 and 3 show the fixed-field table above the record table, while 0 and 2 show the
     * record table alone. onPropertyChange rejects values outside 0 to 3.
     */
    public static final int SHOW_FIXED_FIELDS_NONE = 0;
    public static final int SHOW_FIXED_FIELDS_UPPER = 1;
    public static final int SHOW_FIXED_FIELDS_LOWER = 2;
    public static final int SHOW_FIXED_FIELDS_BOTH = 3;
    public static final String HIDE_FIELD_RECORD_PROPERTY_NAME = "HideField";
    /**
     * Shift+F10, bound on each table and scroll pane to open the cell popup menu from the
     * keyboard; it is assigned in the static block below.
     */
    public static final KeyStroke POPUP_KEYBOARD_TRIGGER_ACCELERATOR;
    /**
     * Values for the first argument of switchTablesIfPossible; they share numbers with the cell
     * constants below, which belong to the second argument.
     */
    public static final int SWITCHTO_FIXEDFIELDTABLE = 0;
    public static final int SWITCHTO_RECORDTABLE = 1;
    /**
     * Values for the colIndex argument of switchTablesIfPossible, which passes them to the table's
     * setCurrentCell; SWITCHTO_PREVIOUS (-1) skips that call so the table keeps its current cell.
     */
    public static final int SWITCHTO_FIRSTCELL = 0;
    public static final int SWITCHTO_LASTCELL = 1;
    public static final int SWITCHTO_PREVIOUS = -1;

    /**
     * Set to true by RecordModifiedListener after each change the record reports, and reset only
     * through setRecordModified or clear; rebuilding the editor does not touch it.
     */
    private boolean m_recordModified;

    /**
     * The CENTER component: a bevelled empty panel when there is no record, a split pane holding
     * two ScrollPanes when the fixed-field table exists, or a single ScrollPane otherwise.
     * initializeEditor and cleanup check its runtime type to know which popup bindings to remove.
     */
    private JComponent m_editorPane;
    /**
     * Created the first time a record is set, reused for later records and discarded when the
     * record is cleared; most public editing methods do nothing while it is null.
     */
    private CatalogRecordTable m_recordTable;
    /**
     * Exists only while a MarcRecord is shown and ShowFixedFields has the upper bit set.
     */
    private CatalogFixedFieldTable m_fixedfieldTable;
    private CatalogEditorTable m_currentTable; // currently focused table (record or fixed field)

    /**
     * Final and built during field initialisation, before the constructor body runs, so it is
     * never null; the constructor adds it to the SOUTH region.
     */
    private final CatalogEditorStatusBar m_statusbar = new CatalogEditorStatusBar(this);

    /**
     * Attached to the current record as an event listener by installRecordValidator; its concrete
     * class follows the class of the record policy.
     */
    private CatalogRecordValidator m_recordValidator;
    private CatalogRecordPolicy m_recordPolicy;

    /**
     * Recreated for each non-null record, so one listener instance is not shared between the old
     * record and the new one.
     */
    private RecordModifiedListener m_recordModifiedListener;
    /**
     * One instance shared by both tables, created the first time a table is set up.
     */
    private TableFocusListener m_tableFocusListener;

    /**
     * Raw list of CatalogEditorEventListener. It is created on the first add and set back to null
     * when the last listener is removed, so each reader goes through getEventListenerCount.
     */
    private ArrayList m_eventListeners;

    /**
     * Kept so cleanup can remove the exact listener the constructor registered.
     */
    private PropertyChangeListener m_propertyChangeListener;

    static {
        // Shift+F10, the common keyboard shortcut for context menus; SHIFT_MASK is the older form
        // of the Shift modifier constant.
        POPUP_KEYBOARD_TRIGGER_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_F10,
            InputEvent.SHIFT_MASK);
    }

    /**
     * Used both as the BorderLayout gaps between the status bar and the editor pane and as the
     * empty border around the panel.
     */
    private static final int PANEL_X_GAP = 8;
    private static final int PANEL_Y_GAP = 8;
    /**
     * Pixel thickness of the split pane divider between the fixed-field table and the record
     * table.
     */
    private static final int DIVIDER_SIZE = 10;

    /**
     * Action map key that ties POPUP_KEYBOARD_TRIGGER_ACCELERATOR to the action calling
     * onPopupKeyboardTrigger; uninstallPopupKeyboardAction removes the binding by this key.
     */
    private static final String POPUP_KEYBOARD_TRIGGER_BINDING = "popupKeyboardTrigger";

    public CatalogEditor()
    {
	// A null map means only the default properties apply; the cast picks the Map overload.
	this((Map)null, true);
    }

    public CatalogEditor(boolean visible)
    {
	this((Map)null, visible);
    }

    public CatalogEditor(Map properties)
    {
        this(properties, true);
    }

    /**
     * properties overrides the defaults key by key after they are installed; visible is applied at
     * the end of the first initializeEditor call.
     */
    public CatalogEditor(Map properties, boolean visible)
    {
        // The classic look and feel keeps the platform background; any other look takes the wizard
        // screen color, and initializeEditor repeats this rule for the viewports and the divider.
        if (!StationPreference.isVelsanixClassicLookAndFeel()) {
            this.setBackground(ColorPropertyFile.get("wizardscreen.background"));
        }

        // Defaults go in first, so a key missing from the caller's map still has a value when
        // initializeEditor reads ReadOnly, ShowFixedFields and the rest.
        CatalogEditorProperties
            .putProperties(this, CatalogEditorProperties.DEFAULT_EDITOR_PROPERTIES);
        // The defaults map itself is skipped because its values were just applied.
        if ((properties != null)
            && (properties != CatalogEditorProperties.DEFAULT_EDITOR_PROPERTIES))
        {
            CatalogEditorProperties.putProperties(this, properties);
        }

        this.setLayout(new BorderLayout(PANEL_X_GAP, PANEL_Y_GAP));
        this.setBorder(BorderFactory
            .createEmptyBorder(PANEL_Y_GAP, PANEL_X_GAP, PANEL_Y_GAP, PANEL_X_GAP));

        // The status bar is added in every case and only hidden, so a later ShowStatusBar change
        // just toggles its visibility.
        this.add(m_statusbar, BorderLayout.SOUTH);
        if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this, "ShowStatusBar"))) {
            m_statusbar.setVisible(false);
        }

        // Runs with a null record, which installs the placeholder bevel panel and no tables. The
        // property listener is attached only afterwards, so any change events from the property
        // puts above reach no handler here.
        this.initializeEditor(null, visible);
        this.addPropertyChangeListener(m_propertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                onPropertyChange(e);
            }
        });

        // Orientation follows the station preference; initializeEditor makes the same choice again
        // for each scroll pane it builds later.
        if (StationPreference.getLeftToRight()) {
            StateObject.setOrientation(this, ComponentOrientation.LEFT_TO_RIGHT);
        }
        else {
            StateObject.setOrientation(this, ComponentOrientation.RIGHT_TO_LEFT);
        }
    }

    public boolean isRecordModified()
    {
        return m_recordModified;
    }

    public void setRecordModified(boolean modified)
    {
        m_recordModified = modified;
    }

    /**
     * Read from the record table, so it is null whenever no record is shown; initializeEditor
     * calls it to find the previous record before replacing it.
     */
    public CatalogRecord getRecord()
    {
        return m_recordTable != null ? m_recordTable.getRecord() : null;
    }

    /**
     * Rebuilds the whole editor with the panel's current visibility; null removes both tables and
     * shows the empty placeholder. The modified flag is left unchanged.
     */
    public void setRecord(CatalogRecord record)
    {
        this.initializeEditor(record, this.isVisible());
    }

    public CatalogRecordPolicy getRecordPolicy()
    {
        return m_recordPolicy;
    }

    /**
     * Identity check: passing the same policy object does nothing. Otherwise the current record is
     * reloaded so the validator and both tables pick up the new policy.
     */
    public void setRecordPolicy(CatalogRecordPolicy policy)
    {
        if (policy == m_recordPolicy) {
            return;
        }

        m_recordPolicy = policy;
        this.initializeEditor(getRecord(), this.isVisible());
    }

    /**
     * setRecord(null) runs first, so the modified listener is detached from the old record before
     * the flag is reset.
     */
    public void clear()
    {
        this.setRecord(null);
        this.setRecordModified(false);
    }

    /**
     * cut, copy and paste act on whichever table last gained focus or was last made current, and
     * do nothing before either has happened.
     */
    public void cut()
    {
        if (m_currentTable == null) {
            return;
        }
        m_currentTable.cut();
    }

    public void copy()
    {
        if (m_currentTable == null) {
            return;
        }
        m_currentTable.copy();
    }

    public void paste()
    {
        if (m_currentTable == null) {
            return;
        }
        m_currentTable.paste();
    }

    /**
     * Each can* test answers false while no table is current, matching the no-op behaviour of cut,
     * copy and paste.
     */
    public boolean canCut()
    {
        return (m_currentTable != null && m_currentTable.canCut());
    }

    public boolean canCopy()
    {
        return (m_currentTable != null && m_currentTable.canCopy());
    }

    public boolean canPaste()
    {
        return (m_currentTable != null && m_currentTable.canPaste());
    }

    /**
     * Zero when the list is null, which is its state whenever no listener is registered.
     */
    public int getEventListenerCount()
    {
        return m_eventListeners != null ? m_eventListeners.size() : 0;
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public CatalogEditorEventListener getEventListener(int index)
    {
        if (index >= 0 && index < this.getEventListenerCount()) {
            return (CatalogEditorEventListener)m_eventListeners.get(index);
        }
        else {
            return null;
        }
    }

    /**
     * The count test guards against the null list; indexOf compares with equals, so listeners are
     * matched by their own equality.
     */
    public int getEventListenerIndex(CatalogEditorEventListener listener)
    {
        if (this.getEventListenerCount() == 0) {
            return -1;
        }
        else {
            return m_eventListeners.indexOf(listener);
        }
    }

    public boolean isEventListener(CatalogEditorEventListener listener)
    {
        return (this.getEventListenerIndex(listener) >= 0);
    }

    /**
     * Appends at the end, e.g. with two listeners registered the new one goes in at index 2.
     */
    public void addEventListener(CatalogEditorEventListener listener)
    {
        this.addEventListener(listener, this.getEventListenerCount());
    }

    /**
     * Checks run in order: null, duplicate, index range. index may equal the current count, which
     * appends. A listener already present is refused even at a different index.
     */
    public void addEventListener(CatalogEditorEventListener listener, int index)
    {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        else if (this.isEventListener(listener)) {
            throw new IllegalArgumentException("listener is already present");
        }
        else if (index < 0 || index > this.getEventListenerCount()) {
            throw new IndexOutOfBoundsException("index is out of bounds");
        }

        // Created on demand here and dropped again by removeEventListener(int) once it empties.
        if (m_eventListeners == null) {
            m_eventListeners = new ArrayList();
        }
        m_eventListeners.add(index, listener);
    }

    /**
     * Throws for a listener that was never added instead of ignoring it, so callers may only
     * remove what they added.
     */
    public void removeEventListener(CatalogEditorEventListener listener)
    {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        int index = this.getEventListenerIndex(listener);
        if (index < 0) {
            throw new IllegalArgumentException("listener is not present");
        }

        this.removeEventListener(index);
    }

    public void removeEventListener(int index)
    {
        if (index < 0 || index >= this.getEventListenerCount()) {
            throw new IndexOutOfBoundsException("index is out of bounds");
        }

        // Resetting to null keeps the rule that an empty list is represented by null.
        m_eventListeners.remove(index);
        if (m_eventListeners.size() == 0) {
            m_eventListeners = null;
        }
    }

    /**
     * Falls back from the current table to the fixed-field table, then to the record table; the
     * focus methods below use the same order.
     */
    public void resetFocus()
    {
        if (m_currentTable != null) {
            m_currentTable.setSelectedRowColumn();
        }
        else if (m_fixedfieldTable != null) {
            m_fixedfieldTable.setSelectedRowColumn();
        }
        else if (m_recordTable != null) {
            m_recordTable.setSelectedRowColumn();
        }
    }

    /**
     * The panel itself takes focus only when no table exists.
     */
    public void requestFocus()
    {
        if (m_currentTable != null) {
            m_currentTable.requestFocus();
        }
        else if (m_fixedfieldTable != null) {
            m_fixedfieldTable.requestFocus();
        }
        else if (m_recordTable != null) {
            m_recordTable.requestFocus();
        }
        else {
            super.requestFocus();
        }
    }

    /**
     * Returns the editor component reported by the table chosen in the same order as resetFocus,
     * or null when there is no table.
     */
    public Component getFocusedComponent()
    {
        Component component = null;
        if (m_currentTable != null) {
            component = m_currentTable.getEditorComponent();
        }
        else if (m_fixedfieldTable != null) {
            component = m_fixedfieldTable.getEditorComponent();
        }
        else if (m_recordTable != null) {
            component = m_recordTable.getEditorComponent();
        }
        return component;
    }

    /**
     * Returns the chosen table's own answer, so false means focus could not be moved there.
     */
    public boolean requestFocus(boolean temporary)
    {
        if (m_currentTable != null) {
            return m_currentTable.requestFocus(temporary);
        }
        else if (m_fixedfieldTable != null) {
            return m_fixedfieldTable.requestFocus(temporary);
        }
        else if (m_recordTable != null) {
            return m_recordTable.requestFocus(temporary);
        }
        else {
            return super.requestFocus(temporary);
        }
    }

    public boolean requestFocusInWindow()
    {
        if (m_currentTable != null) {
            return m_currentTable.requestFocusInWindow();
        }
        else if (m_fixedfieldTable != null) {
            return m_fixedfieldTable.requestFocusInWindow();
        }
        else if (m_recordTable != null) {
            return m_recordTable.requestFocusInWindow();
        }
        else {
            return super.requestFocusInWindow();
        }
    }

    /**
     * Only the record table is read, while setDebugGraphicsOptions below applies the options to
     * both tables.
     */
    public int getDebugGraphicsOptions()
    {
        if (m_recordTable != null) {
            return m_recordTable.getDebugGraphicsOptions();
        }
        else {
            return 0;
        }
    }

    public void setDebugGraphicsOptions(int debugOptions)
    {
        if (m_recordTable != null) {
            m_recordTable.setDebugGraphicsOptions(debugOptions);
        }
        if (m_fixedfieldTable != null) {
            m_fixedfieldTable.setDebugGraphicsOptions(debugOptions);
        }
    }

    /**
     * Row editing applies to the record table only and then makes it current, so later cut, copy
     * and paste target it even before focus moves there; addRowAfter, appendRow and removeRow do
     * the same.
     */
    public void addRowBefore()
    {
        if (m_recordTable == null) {
            return;
        }

        m_recordTable.addRowBefore();
        m_currentTable = m_recordTable;
    }

    public void addRowAfter()
    {
        if (m_recordTable == null) {
            return;
        }

        m_recordTable.addRowAfter();
        m_currentTable = m_recordTable;
    }

    public void appendRow()
    {
        if (m_recordTable == null) {
            return;
        }

        m_recordTable.appendRow();
        m_currentTable = m_recordTable;
    }

    public void removeRow()
    {
        if (m_recordTable == null) {
            return;
        }

        m_recordTable.removeRow();
        m_currentTable = m_recordTable;
    }

    /**
     * Expanding and collapsing leave the current table unchanged, unlike the row add and remove
     * methods.
     */
    public void expandRow()
    {
        if (m_recordTable == null) {
            return;
        }

        m_recordTable.expandRow();
    }

    public void collapseRow()
    {
        if (m_recordTable == null) {
            return;
        }

        m_recordTable.collapseRow();
    }

    /**
     * Short-circuits: if the record table refuses to stop editing, false is returned and the
     * fixed-field table is not asked. A missing table counts as stopped.
     */
    public boolean stopCellEditing()
    {
        return (m_recordTable == null || m_recordTable.stopCellEditing())
            && (m_fixedfieldTable == null || m_fixedfieldTable.stopCellEditing());
    }

    /**
     * Both tables are cancelled, whatever the other one does.
     */
    public void cancelCellEditing()
    {
        if (m_recordTable != null) {
            m_recordTable.cancelCellEditing();
        }
        if (m_fixedfieldTable != null) {
            m_fixedfieldTable.cancelCellEditing();
        }
    }

    public void clearCellEditFailedFlag()
    {
        if (m_recordTable != null) {
            m_recordTable.clearCellEditFailedFlag();
        }
        if (m_fixedfieldTable != null) {
            m_fixedfieldTable.clearCellEditFailedFlag();
        }
    }

    /**
     * True if either table reports a failed edit; the fixed-field table is asked only when the
     * record table has not failed.
     */
    public boolean isCellEditFailed()
    {
        boolean failed = false;

        if (m_recordTable != null) {
            failed = m_recordTable.isCellEditFailed();
        }
        if (!failed && m_fixedfieldTable != null) {
            failed = m_fixedfieldTable.isCellEditFailed();
        }
        return failed;
    }

    /**
     * Called by the tables. The notification is dropped when the source table or element is null;
     * otherwise one event object is built and handed to each listener in index order. The three
     * methods below follow the same pattern for the other notifications.
     */
    void onEditingStarted(CatalogEditorTable sourceTable, int rowIndex, int columnIndex, String subText,
                          CatalogRecordElement recordElement)
    {
        if ((sourceTable == null) || (recordElement == null)) {
            return;
        }

        // Returning early when nobody listens avoids building the event at all.
        int listenerCount = this.getEventListenerCount();
        if (listenerCount == 0) {
            return;
        }

        CatalogEditorEvent event = new CatalogEditorEvent(this, sourceTable, rowIndex, columnIndex,
            subText, recordElement);
        for (int i = 0; i < listenerCount; ++i) {
            CatalogEditorEventListener listener = this.getEventListener(i);
            listener.editingStarted(event);
        }
    }

    void onEditingStopped(CatalogEditorTable sourceTable, int rowIndex, int columnIndex,
                          String subText, CatalogRecordElement recordElement)
    {
        if ((sourceTable == null) || (recordElement == null)) {
            return;
        }

        int listenerCount = this.getEventListenerCount();
        if (listenerCount == 0) {
            return;
        }

        CatalogEditorEvent event = new CatalogEditorEvent(this, sourceTable, rowIndex, columnIndex,
            subText, recordElement);
        for (int i = 0; i < listenerCount; ++i) {
            CatalogEditorEventListener listener = this.getEventListener(i);
            listener.editingStopped(event);
        }
    }

    void onEditingCanceled(CatalogEditorTable sourceTable, int rowIndex, int columnIndex,
                           String subText, CatalogRecordElement recordElement)
    {
        if ((sourceTable == null) || (recordElement == null)) {
            return;
        }

        int listenerCount = this.getEventListenerCount();
        if (listenerCount == 0) {
            return;
        }

        CatalogEditorEvent event = new CatalogEditorEvent(this, sourceTable, rowIndex, columnIndex,
            subText, recordElement);
        for (int i = 0; i < listenerCount; ++i) {
            CatalogEditorEventListener listener = this.getEventListener(i);
            listener.editingCanceled(event);
        }
    }

    void onEditingChange(CatalogEditorTable sourceTable, int rowIndex, int columnIndex,
                         String subText, CatalogRecordElement recordElement)
    {
        if ((sourceTable == null) || (recordElement == null)) {
            return;
        }

        int listenerCount = this.getEventListenerCount();
        if (listenerCount == 0) {
            return;
        }

        CatalogEditorEvent event = new CatalogEditorEvent(this, sourceTable, rowIndex, columnIndex,
            subText, recordElement);
        for (int i = 0; i < listenerCount; ++i) {
            CatalogEditorEventListener listener = this.getEventListener(i);
            listener.editingChange(event);
        }
    }

    /**
     * Replaces what the editor shows with record in a fixed order: capture the old record, detach
     * both tables from it, move the validator and modified listener across, create or discard
     * tables, build the new center pane, swap it in, and only then give the record to the tables.
     * Calling it with the record already shown re-applies properties and policy to that same
     * record.
     */
    private void initializeEditor(CatalogRecord record, boolean visible)
    {
        // Must be read before the tables are cleared, because getRecord asks the record table.
        CatalogRecord oldRecord = this.getRecord();

        // The tables give up the old record first, so neither of them still holds it while the
        // listeners are being moved.
        if (m_recordTable != null) {
            m_recordTable.setRecord(null);
        }
        if (m_fixedfieldTable != null) {
            m_fixedfieldTable.setRecord(null);
        }

        // Each installer removes its old listener from oldRecord and adds the new one to record,
        // so the old record stops reporting to this editor.
        this.installRecordValidator(record, oldRecord);
        this.installRecordMaterialTypeChecker(record, oldRecord);
        this.installRecordModifiedListener(record, oldRecord);

        if (record != null) {
            // A table is created once and reused across records; its listeners are installed only
            // on creation, so they are not added twice.
            if (m_recordTable == null) {
                m_recordTable = new CatalogRecordTable();

                this.installStatusHelpMouseListener(m_recordTable);
                this.installPopupKeyboardAction(m_recordTable);
                this.installPopupMouseListener(m_recordTable);
                this.installTableFocusListener(m_recordTable);
            }

            // Editor properties are copied onto the table on every call, so a table reused from an
            // earlier record also gets the current values.
            Map properties = CatalogEditorProperties.getProperties(this);
            CatalogEditorProperties.putProperties(m_recordTable, properties);

            int showFixedFields = ObjectUtilities
                .asInteger(CatalogEditorProperties.getProperty(this, "ShowFixedFields"));

            // Fixed fields need both a MARC record and the upper bit of ShowFixedFields. For
            // example, 3 (BOTH) & 1 is non-zero, so the table is shown; 2 (LOWER) & 1 is zero, so
            // it is removed.
            if ((record instanceof MarcRecord) && ((showFixedFields & SHOW_FIXED_FIELDS_UPPER) != 0)) {
                if (m_fixedfieldTable == null) {
                    m_fixedfieldTable = new CatalogFixedFieldTable();

                    this.installStatusHelpMouseListener(m_fixedfieldTable);
                    this.installPopupKeyboardAction(m_fixedfieldTable);
                    this.installPopupMouseListener(m_fixedfieldTable);
                    this.installTableFocusListener(m_fixedfieldTable);
                }

                CatalogEditorProperties.putProperties(m_fixedfieldTable, properties);
            }
            else if (m_fixedfieldTable != null) {
                this.uninstallStatusHelpMouseListener(m_fixedfieldTable);
                this.uninstallPopupKeyboardAction(m_fixedfieldTable);
                this.uninstallTableFocusListener(m_fixedfieldTable);
                m_fixedfieldTable = null;
            }
        }
        else {
            // With no record both tables are discarded, so getRecord returns null and the editing
            // methods become no-ops.
            if (m_recordTable != null) {
                this.uninstallStatusHelpMouseListener(m_recordTable);
                this.uninstallPopupKeyboardAction(m_recordTable);
                this.uninstallTableFocusListener(m_recordTable);
                m_recordTable = null;
            }
            if (m_fixedfieldTable != null) {
                this.uninstallStatusHelpMouseListener(m_fixedfieldTable);
                this.uninstallPopupKeyboardAction(m_fixedfieldTable);
                this.uninstallTableFocusListener(m_fixedfieldTable);
                m_fixedfieldTable = null;
            }
        }

        JComponent pane = null;

        // Empty placeholder shown while there is no record.
        if (record == null) {
            pane = new JPanel();
            pane.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        else if (m_fixedfieldTable != null) {
            // The divider position comes from row metrics. For example, 5 initial rows with a row
            // height of 16 and an intercell height of 1 give 5 * 17 = 85 pixels for the top pane.
            int initialRowsVisible = ObjectUtilities.asInteger(CatalogEditorProperties.getProperty(this,
                "FixedFieldInitialRowsVisible"));

            // The second argument turns on continuous layout, so both panes redraw while the
            // divider is dragged.
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

            ScrollPane scrollPane1 = new ScrollPane(m_fixedfieldTable);
            if (!StationPreference.isVelsanixClassicLookAndFeel()) {
                scrollPane1.getViewport().setBackground(ColorPropertyFile.get("wizardscreen.background"));
            }

            if (StationPreference.getLeftToRight()) {
                scrollPane1.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            }
            else {
                scrollPane1.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }

            // Popup bindings also go on the scroll pane, so right-clicks and Shift+F10 that land
            // on the scroll pane rather than on the table still reach the table through
            // getEventSourceTable.
            this.installPopupKeyboardAction(scrollPane1);
            this.installPopupMouseListener(scrollPane1);
            splitPane.setTopComponent(scrollPane1);

            ScrollPane scrollPane2 = new ScrollPane(m_recordTable);
            if (!StationPreference.isVelsanixClassicLookAndFeel()) {
                scrollPane2.getViewport().setBackground(ColorPropertyFile.get("wizardscreen.background"));
            }

            if (StationPreference.getLeftToRight()) {
                scrollPane2.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            }
            else {
                scrollPane2.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }

            this.installPopupKeyboardAction(scrollPane2);
            this.installPopupMouseListener(scrollPane2);
            splitPane.setBottomComponent(scrollPane2);

            // One-touch arrows let the user collapse either pane with a single click.
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(initialRowsVisible
                * (m_fixedfieldTable.getRowHeight() + m_fixedfieldTable.getIntercellSpacing().height));
            splitPane.setDividerSize(DIVIDER_SIZE);
            if (!StationPreference.isVelsanixClassicLookAndFeel()) {
                // The divider color can be set only through BasicSplitPaneUI, so other UI
                // delegates keep their own divider color.
                SplitPaneUI spui = splitPane.getUI();
                if (spui instanceof BasicSplitPaneUI) {
                    ((BasicSplitPaneUI)spui).getDivider()
                        .setBackground(ColorPropertyFile.get("wizardscreen.background"));
                }
            }

            pane = splitPane;
        }
        else {
            // Without fixed fields the record table sits in a single ScrollPane, which gets the
            // same popup bindings, background and orientation as the split pane halves.
            pane = new ScrollPane(m_recordTable);

            this.installPopupKeyboardAction(pane);
            this.installPopupMouseListener(pane);
            if (!StationPreference.isVelsanixClassicLookAndFeel()) {
                ((ScrollPane)pane).getViewport().setBackground(ColorPropertyFile.get("wizardscreen.background"));
            }

            if (StationPreference.getLeftToRight()) {
                pane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            }
            else {
                pane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }
        }

        // The previous pane's popup bindings are removed before it leaves the panel. The casts to
        // ScrollPane hold because initializeEditor places only ScrollPanes in a split pane.
        if (m_editorPane != null) {
            ScrollPane scrollPane;

            if (m_editorPane instanceof JSplitPane) {
                scrollPane = (ScrollPane)((JSplitPane)m_editorPane).getTopComponent();
                this.uninstallPopupKeyboardAction(scrollPane);
                this.uninstallPopupMouseListener(scrollPane);

                scrollPane = (ScrollPane)((JSplitPane)m_editorPane).getBottomComponent();
                this.uninstallPopupKeyboardAction(scrollPane);
                this.uninstallPopupMouseListener(scrollPane);
            }
            else if (m_editorPane instanceof ScrollPane) {
                this.uninstallPopupKeyboardAction(m_editorPane);
                this.uninstallPopupMouseListener(m_editorPane);
            }

            this.remove(m_editorPane);
        }
        // A fresh pane is built on every call, so it is added even when it is the same kind as the
        // old one.
        m_editorPane = pane;
        this.add(m_editorPane, BorderLayout.CENTER);

        // The record reaches the tables only after their read-only state and policy are set, so
        // each table loads it under the settings that apply to it.
        if (record != null) {
            boolean readOnly = ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this, "ReadOnly"));

            boolean showColumnHeader = ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this,
                "ShowColumnHeader"));

            CatalogRecordPolicy policy = this.getRecordPolicy();

            m_recordTable.setReadOnly(readOnly);
            m_recordTable.setRecordPolicy(policy);
            m_recordTable.setRecord(record);
            m_recordTable.setShowColumnHeader(showColumnHeader);

            if (m_fixedfieldTable != null) {
                m_fixedfieldTable.setReadOnly(readOnly);
                m_fixedfieldTable.setRecordPolicy(policy);
                m_fixedfieldTable.setRecord(record);
            }
        }

        // validate lays out the swapped children; setVisible then applies the requested
        // visibility, which for setRecord is the visibility the panel already had.
        this.validate();
        this.setVisible(visible);
    }

    /**
     * Maps a pixel position to the index of the character under it in value. It walks character
     * widths from the left edge of the cell, or from the right edge in right-to-left layouts. It
     * returns -1 when the point lies outside the cell, past the last character or beyond the cell
     * width. The popup and status-help paths pass the result on as the character position.
     */
    private static int getCharPosition(JTable table, Point location, int row, int column, String value)
    {
        Rectangle rect = table.getCellRect(row, column, false);

        // x is relative to the cell's left edge; e.g. a point at 35 in a cell starting at 10 gives
        // 25.
        int x = location.x - rect.x;
        int w = rect.width;
        if ((x < 0) || (x >= w)) {
            return -1;
        }

        FontMetrics metrics = table.getFontMetrics(table.getFont());

        // Left to right with 7-pixel characters: character 0 spans 0..6, character 1 spans 7..13,
        // and so on, so x = 25 falls in character 3 (21..27).
        if (StationPreference.getLeftToRight()) {
            int x1 = 0;
            for (int i = 0, n = StringUtilities.length(value); i < n; ++i) {
                char ch = value.charAt(i);
                int width = metrics.charWidth(ch);
                if ((x >= x1) && (x < x1 + width)) {
                    return i;
                }
                else {
                    x1 += width;
                    // Stops once the running width reaches the cell width, because later
                    // characters are clipped and cannot be under the pointer.
                    if (x1 >= w) {
                        break;
                    }
                }
            }
        }
        else {
            // Right to left, counting from the right edge: in a 100-pixel cell with 7-pixel
            // characters, character 0 covers 93..99 and character 1 covers 86..92, so x = 90
            // returns 1.
            int x2 = w - 1;
            for (int i = 0, n = StringUtilities.length(value); i < n; ++i) {
                char ch = value.charAt(i);
                int width = metrics.charWidth(ch);
                if ((x <= x2) && (x > x2 - width)) {
                    return i;
                }
                else {
                    x2 -= width;
                    if (x2 < -1) {
                        break;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Returns the subfield under the pointer only for the record table and only while that table's
     * ReadOnly property is true. Links are therefore live when viewing read-only and plain text
     * while editing. Other sources, such as the fixed-field table, yield null.
     */
    private MarcRecordFieldSubField getSubFieldIfInHyperlinkedSubField(MouseEvent event)
    {
        JTable table = null;
        MarcRecordFieldSubField subField = null;

        Object source = event.getSource();
        // ReadOnly is read from the table's own properties, which onPropertyChange keeps in step
        // with the panel's.
        if (source instanceof CatalogRecordTable) {
            table = m_recordTable;
            boolean readOnly = ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ReadOnly"));
            if (!readOnly) {
                return subField;
            }
        }
        else {
            return subField; // we don't support hyperlink for fixed fields table
        }

        if (table != null) {
            Point location = event.getPoint();
            int row = table.rowAtPoint(location);
            int column = table.columnAtPoint(location);
            if ((row != -1) && (column != -1)) {
                TableCellRenderer tableCellRenderer = table.getCellRenderer(row, column);
                // Only cells drawn by HyperLinkedCellRenderer count. A cell maps either to a
                // single subfield element or to a whole data field's contents; in the second case
                // the character under the pointer picks the subfield.
                if (tableCellRenderer instanceof HyperLinkedCellRenderer) {
                    CatalogRecordElement element = ((CatalogEditorTable)table).getRecordElement(row, column);
                    if (element != null && element instanceof MarcRecordFieldSubField) {
                        subField = (MarcRecordFieldSubField)element;
                    }
                    if (element != null && element instanceof MarcRecordDataFieldContents) {
                        int charPos = getCharPosition(table, location, row, column, element.getValue());
                        subField = MarcRecordUtilities.getSubFieldAt(charPos,
                            (MarcRecordDataField)((MarcRecordDataFieldContents)element).getField());
                    }
                }

            }
        }

        return subField;
    }

    /**
     * Adds two listeners. A mouse listener opens u subfield links on single click and manages the
     * cursor; a motion listener updates the hand cursor and the status bar help. Both set the
     * cursor on the whole editor panel rather than on the table.
     */
    private void installStatusHelpMouseListener(JComponent table)
    {
        if (table == null) {
            return;
        }

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only single clicks open links, so the second event of a double click, which has
                // count 2, does not open it again.
                if (e.getClickCount() == 1) {
                    MarcRecordFieldSubField subField = getSubFieldIfInHyperlinkedSubField(e);
                    if (subField != null) {
                        // Only subfield code u, compared without regard to case, is treated as a
                        // link.
                        if (subField.getCode().equalsIgnoreCase("u")) {
                            // A wait cursor is shown while the link is launched and reset
                            // afterwards; the launch runs on the event thread, so the UI waits
                            // until ShellLib returns.
                            CatalogEditor.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            if (VelsanixProperties.isWindowsOS()) {
                                String link = subField.getData();
                                // a quote in the link would end the quoted argument and reach the shell
                                if (link != null) {
                                    link = link.replace("\"", "");
                                }
                                // The empty quoted string is the window title argument of the
                                // Windows start command, so the quoted link after it is taken as
                                // the target rather than as a title.
                                StringBuffer sbCommand = new StringBuffer();
                                sbCommand.append("cmd /c start \"\" \"").append(link).append("\"");
                                ShellLib.executeCommand(sbCommand.toString());
                            }
                            else {
                                // On other systems the raw subfield data is passed to
                                // ShellLib.openDocument.
                                ShellLib.openDocument(subField.getData());
                            }
                            CatalogEditor.this.setCursor(Cursor.getDefaultCursor());
                        }
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent event)
            {
                // Leaving the table restores the default cursor if the exit point is over a link,
                // and the status help cell is cleared in every case.
                MarcRecordFieldSubField subField = getSubFieldIfInHyperlinkedSubField(event);
                if (subField != null) {
                    if (subField.getCode().equalsIgnoreCase("u")) {
                        CatalogEditor.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                onStatusHelpMouseExited(event);
            }

            @Override
            public void mouseEntered(MouseEvent event)
            {
                // Entering over a link shows the hand cursor; otherwise the adapter's empty
                // handler runs and the cursor is left as it is.
                MarcRecordFieldSubField subField = getSubFieldIfInHyperlinkedSubField(event);
                if (subField != null && subField.getCode().equalsIgnoreCase("u")) {
                    CatalogEditor.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                }
                else {
                    super.mouseEntered(event);
                }
            }

        });

        table.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent event)
            {
                // Each move re-evaluates the cursor, so it turns back to default as soon as the
                // pointer leaves a link, and then the status help is refreshed.
                MarcRecordFieldSubField subField = getSubFieldIfInHyperlinkedSubField(event);
                if (subField != null && subField.getCode().equalsIgnoreCase("u")) {
                    CatalogEditor.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                }
                else {
                    CatalogEditor.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
                onStatusHelpMouseMoved(event);
            }
        });
    }

    /**
     * Removes every mouse motion listener and, through uninstallPopupMouseListener, every mouse
     * listener on the component, not only the ones added by this class.
     */
    private void uninstallStatusHelpMouseListener(JComponent table)
    {
        if (table == null) {
            return;
        }

        MouseMotionListener[] motionListeners = table.getMouseMotionListeners();
        for (int i = 0; i < motionListeners.length; ++i) {
            table.removeMouseMotionListener(motionListeners[i]);
        }

        this.uninstallPopupMouseListener(table);
    }

    /**
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Shift+F10 fire while focus is in the component or
     * any child of it, such as a cell editor inside the table; null maps end the install early.
     */
    private void installPopupKeyboardAction(JComponent table)
    {
        if (table == null) {
            return;
        }

        ActionMap actionMap = table.getActionMap();
        if (actionMap == null) {
            return;
        }

        InputMap inputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (inputMap == null) {
            return;
        }

        inputMap.put(POPUP_KEYBOARD_TRIGGER_ACCELERATOR, POPUP_KEYBOARD_TRIGGER_BINDING);
        actionMap.put(POPUP_KEYBOARD_TRIGGER_BINDING, new AbstractAction() {
            public void actionPerformed(ActionEvent event)
            {
                onPopupKeyboardTrigger(event);
            }
        });
    }

    private void uninstallPopupKeyboardAction(JComponent table)
    {
        if (table == null) {
            return;
        }

        ActionMap actionMap = table.getActionMap();
        if (actionMap == null) {
            return;
        }

        InputMap inputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (inputMap == null) {
            return;
        }

        inputMap.remove(POPUP_KEYBOARD_TRIGGER_ACCELERATOR);
        actionMap.remove(POPUP_KEYBOARD_TRIGGER_BINDING);
    }

    /**
     * Press and release both go to the same handler because platforms differ in which of the two
     * reports isPopupTrigger. The handler also moves focus to the table on every press and
     * release.
     */
    private void installPopupMouseListener(JComponent table)
    {
        if (table == null) {
            return;
        }

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event)
            {
                onPopupMouseReleased(event);
            }

            @Override
            public void mouseReleased(MouseEvent event)
            {
                onPopupMouseReleased(event);
            }
        });
    }

    /**
     * Removes every registered mouse listener, including the status help listener and any listener
     * added elsewhere.
     */
    private void uninstallPopupMouseListener(JComponent table)
    {
        if (table == null) {
            return;
        }

        MouseListener[] mls = table.getMouseListeners();
        for (int i = 0; i < mls.length; ++i) {
            table.removeMouseListener(mls[i]);
        }
    }

    /**
     * Picks a validator that matches the policy's class, checking MarcRecordPolicy before
     * DefaultRecordPolicy. An existing validator of the right kind is reused with the new policy.
     * Any other policy, a null policy or a null record leaves no validator.
     */
    private void installRecordValidator(CatalogRecord newRecord, CatalogRecord oldRecord)
    {
        // Remembered so installRecordEventListener can detach it from the old record, even when
        // the same instance is reused and then added back to the new record.
        CatalogRecordValidator oldValidator = m_recordValidator;

        if (newRecord != null) {
            CatalogRecordPolicy policy = this.getRecordPolicy();
            if (policy instanceof MarcRecordPolicy) {
                if (!(m_recordValidator instanceof MarcRecordValidator)) {
                    m_recordValidator = new MarcRecordValidator((MarcRecordPolicy)policy);
                }
                else {
                    ((MarcRecordValidator)m_recordValidator).setPolicy((MarcRecordPolicy)policy);
                }
            }
            else if (policy instanceof DefaultRecordPolicy) {
                if (!(m_recordValidator instanceof DefaultRecordValidator)) {
                    m_recordValidator = new DefaultRecordValidator((DefaultRecordPolicy)policy);
                }
                else {
                    ((DefaultRecordValidator)m_recordValidator).setPolicy((DefaultRecordPolicy)policy);
                }
            }
            else {
                m_recordValidator = null;
            }
        }
        else {
            m_recordValidator = null;
        }

        installRecordEventListener(newRecord, m_recordValidator, oldRecord, oldValidator);
    }

    /**
     * Empty hook that initializeEditor calls between the validator and modified-listener installs.
     */
    private void installRecordMaterialTypeChecker(CatalogRecord newRecord, CatalogRecord oldRecord)
    {
        // do nothing
    }

    /**
     * A fresh listener for each record; the previous one is detached from the old record, so edits
     * there no longer set this editor's modified flag.
     */
    private void installRecordModifiedListener(CatalogRecord newRecord, CatalogRecord oldRecord)
    {
        RecordModifiedListener oldListener = m_recordModifiedListener;

        if (newRecord != null) {
            m_recordModifiedListener = new RecordModifiedListener();
        }
        else {
            m_recordModifiedListener = null;
        }

        installRecordEventListener(newRecord, m_recordModifiedListener, oldRecord, oldListener);
    }

    /**
     * The membership checks keep this repeatable: nothing unregistered is removed and nothing is
     * added twice, which matters when the old and new record are the same object.
     */
    private void installRecordEventListener(CatalogRecord newRecord, CatalogRecordEventListener newListener,
                                            CatalogRecord oldRecord, CatalogRecordEventListener oldListener)
    {
        if ((oldRecord != null) && (oldListener != null) && oldRecord.isEventListener(oldListener)) {
            oldRecord.removeEventListener(oldListener);
        }

        if ((newRecord != null) && (newListener != null) && !newRecord.isEventListener(newListener)) {
            newRecord.addEventListener(newListener);
        }
    }

    /**
     * Adds the shared listener on every call; initializeEditor calls this only when a table is
     * first created, so each table carries it once.
     */
    private void installTableFocusListener(CatalogEditorTable table)
    {
        if (m_tableFocusListener == null) {
            m_tableFocusListener = new TableFocusListener();
        }

        table.addFocusListener(m_tableFocusListener);
    }

    private void uninstallTableFocusListener(CatalogEditorTable table)
    {
        if (m_tableFocusListener == null || (table == null)) {
            return;
        }

        table.removeFocusListener(m_tableFocusListener);
    }

    /**
     * Handles changes to recognised editor properties on this panel. Unchanged values are ignored,
     * and values of the wrong type or range are rejected and replaced by the default. Accepted
     * values are applied and then copied onto both tables as client properties.
     */
    private void onPropertyChange(PropertyChangeEvent event)
    {
        String propertyName = event.getPropertyName();
        if (!CatalogEditorProperties.isProperty(propertyName)) {
            return;
        }

        Object oldValue = event.getOldValue();
        Object newValue = event.getNewValue();

        // An equal non-null value is a no-op; a null new value falls through and is rejected
        // below.
        if ((newValue != null) && ((newValue == oldValue) || (newValue.equals(oldValue)))) {
            return;
        }

        boolean rejected = false;

        if (newValue == null) {
            rejected = true;
        }
        else if (propertyName.equals("ShowFixedFields")) {
            if (!(newValue instanceof Integer)) {
                rejected = true;
            }
            else {
                int showFixedFields = (Integer)newValue;
                if (showFixedFields < SHOW_FIXED_FIELDS_NONE || showFixedFields > SHOW_FIXED_FIELDS_BOTH) {
                    rejected = true;
                }
                else {
                    initializeEditor(this.getRecord(), this.isVisible());
                }
            }
        }
        else if (propertyName.equals("ReadOnly")) {
            if (!(newValue instanceof Boolean)) {
                rejected = true;
            }
            else {
                boolean readOnly = (Boolean)newValue;

                if (m_fixedfieldTable != null) {
                    m_fixedfieldTable.setReadOnly(readOnly);
                }
                if (m_recordTable != null) {
                    m_recordTable.setReadOnly(readOnly);
                }
            }
        }
        else if (propertyName.equals("ShowStatusBar")) {
            if (!(newValue instanceof Boolean)) {
                rejected = true;
            }
            else if (m_statusbar != null) {
                boolean showStatusBar = (Boolean)newValue;
                m_statusbar.setVisible(showStatusBar);
            }
        }
        else if (propertyName.equals("ShowColumnHeader")) {
            if (!(newValue instanceof Boolean)) {
                rejected = true;
            }
            else if (m_recordTable != null) {
                boolean showColumnHeader = (Boolean)newValue;
                m_recordTable.setShowColumnHeader(showColumnHeader);
            }
        }

        // Writing the default back fires another property change for the same key, which then
        // passes the checks and reaches the tables. A property with no default is left at the
        // rejected value and is not copied to the tables.
        if (rejected) {
            Object defaultValue = CatalogEditorProperties.getPropertyDefault(propertyName);
            if (defaultValue != null) {
                this.putClientProperty(propertyName, defaultValue);
            }
            return;
        }

        // Non-null values of properties with no branch above are copied to the tables unchecked.
        if (m_fixedfieldTable != null) {
            m_fixedfieldTable.putClientProperty(propertyName, newValue);
        }
        if (m_recordTable != null) {
            m_recordTable.putClientProperty(propertyName, newValue);
        }
    }

    /**
     * The description cell is cleared with an empty string rather than null.
     */
    private void onStatusHelpMouseExited(MouseEvent event)
    {
        if (!m_statusbar.isVisible()) {
            return;
        }

        m_statusbar.setCellValue(CatalogEditorStatusBar.DESCRIPTION_CELL, "");
    }

    /**
     * Finds the element under the pointer and the character under it, then asks the table for help
     * on that position; any miss leaves the description cell empty. Nothing is done while the
     * status bar is hidden, since no help would show.
     */
    private void onStatusHelpMouseMoved(MouseEvent event)
    {
        if (!m_statusbar.isVisible()) {
            return;
        }

        String help = null;

        JTable table = null;

        Object source = event.getSource();
        if (source instanceof CatalogRecordTable) {
            table = m_recordTable;
        }
        else if (source instanceof CatalogFixedFieldTable) {
            table = m_fixedfieldTable;
        }

        if (table != null) {
            Point location = event.getPoint();
            int row = table.rowAtPoint(location);
            int column = table.columnAtPoint(location);

            // The cast holds because table can only be one of the two editor tables here.
            CatalogEditorTable editor = (CatalogEditorTable)table;
            CatalogRecordElement element = editor.getRecordElement(row, column);
            if (element != null) {
                // Help is requested only when the pointer is over an actual character; a negative
                // position leaves the cell empty.
                int charPos = getCharPosition(table, location, row, column, element.getValue());
                if (charPos >= 0) {
                    help = editor.getRecordElementHelp(element, charPos);
                }
            }
        }

        m_statusbar.setCellValue(CatalogEditorStatusBar.DESCRIPTION_CELL, (help != null) ? help : "");
    }

    // makes the given table current, moves to the given cell unless SWITCHTO_PREVIOUS and focuses it later
    public void switchTablesIfPossible(int tables, int colIndex)
    {
        // Asking for the fixed-field table when it does not exist leaves the current table
        // unchanged. For example, SWITCHTO_FIXEDFIELDTABLE with SWITCHTO_PREVIOUS and no fixed
        // fields just refocuses the current table.
        if (tables == SWITCHTO_RECORDTABLE) {
            m_currentTable = m_recordTable;
        }
        else if (tables == SWITCHTO_FIXEDFIELDTABLE) {
            if (m_fixedfieldTable != null) {
                m_currentTable = m_fixedfieldTable;
            }
        }
        if (colIndex != CatalogEditor.SWITCHTO_PREVIOUS) {
            m_currentTable.setCurrentCell(colIndex);
        }

        // Focus is requested later on the event queue, so it runs after the current event has
        // finished and reads m_currentTable as it is at that time.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                m_currentTable.requestFocus();
            }
        });
    }

    /**
     * Lets outside code, such as a cell editor, mark the table that contains a component as
     * current; a component in neither table leaves the current table unchanged.
     */
    public void setCurrentTableFromComponent(Component component)
    {
        if (SwingUtilities.isDescendingFrom(component, m_recordTable)) {
            m_currentTable = m_recordTable;
        }
        else if (SwingUtilities.isDescendingFrom(component, m_fixedfieldTable)) {
            m_currentTable = m_fixedfieldTable;
        }
    }

    /**
     * Walks up the parent chain until a CatalogEditorTable is found, or returns null when the
     * component is not inside one.
     */
    private Component getEditorTable(Component sourceComponent)
    {
        Component table = sourceComponent;
        while (table != null && !(table instanceof CatalogEditorTable)) {
            table = table.getParent();
        }

        return table;
    }

    /**
     * Entry point for cell editor components. The event's point is in the editor component's
     * coordinates, so it is converted to the table's before the row, column and character are
     * found. Unlike onPopupMouseReleased, this neither moves the selection nor requests focus.
     */
    public void onCellEditorPopupMouseReleased(MouseEvent event)
    {
        if (!event.isPopupTrigger()) {
            return;
        }
        Component editorTable = getEditorTable((Component)event.getSource());
        CatalogEditorTable table = getEventSourceTable(editorTable);
        if (table == null) {
            return;
        }
        if (table.isReadOnly()) {
            return;
        }
        event.getPoint();

        Point location = SwingUtilities.convertPoint((Component)event.getSource(), event.getPoint().x,
            event.getPoint().y, table);
        int row = table.rowAtPoint(location);
        int col = table.columnAtPoint(location);

        int charPos = getCharPosition(table, location, row, col,
            ObjectUtilities.asString(table.getValueAt(row, col)));

        JPopupMenu popupMenu = table.getCellPopupMenu(row, col, charPos);
        if (popupMenu == null) {
            return;
        }

        // location is now in table coordinates, so it is converted from the table to this panel,
        // where the popup is shown.
        location = convertEventPoint(editorTable, location);
        popupMenu.show(this, location.x, location.y);
    }

    /**
     * Every press and release first asks for focus on the table behind the event, popup or not, so
     * the focus listener will make that table current.
     */
    private void onPopupMouseReleased(MouseEvent event)
    {
        CatalogEditorTable table = getEventSourceTable((Component)event.getSource());
        if (table != null) {
            table.requestFocus();
        }

        if (!event.isPopupTrigger()) {
            return;
        }

        Component sourceComponent = (Component)event.getSource();
        table = getEventSourceTable(sourceComponent);
        if (table == null) {
            return;
        }

        if (table.isReadOnly()) {
            return;
        }

        Point location = event.getPoint();

        int row = table.rowAtPoint(location);
        int col = table.columnAtPoint(location);

        int charPos = getCharPosition(table, location, row, col,
            ObjectUtilities.asString(table.getValueAt(row, col)));

        JPopupMenu popupMenu = table.getCellPopupMenu(row, col, charPos);
        if (popupMenu == null) {
            return;
        }

        // The cell is selected only when a menu is actually shown, so the menu acts on the cell
        // that was clicked.
        if ((row >= 0) && (col >= 0)) {
            table.changeSelection(row, col, false, false);
        }

        // The popup is shown in this panel's coordinates, so the point is converted from the
        // component that received the event.
        location = this.convertEventPoint(sourceComponent, location);
        popupMenu.show(this, location.x, location.y);
    }

    /**
     * Keyboard counterpart of the mouse popup: it uses the centre of the selected cell as the
     * point and finds the character there. For example, a cell rectangle at (40, 32) sized 120 by
     * 16 gives (100, 40).
     */
    private void onPopupKeyboardTrigger(ActionEvent event)
    {
        Component sourceComponent = (Component)event.getSource();
        CatalogEditorTable table = getEventSourceTable(sourceComponent);
        if (table == null) {
            return;
        }

        if (table.isReadOnly()) {
            return;
        }

        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        Rectangle rect = table.getCellRect(row, col, false);
        if (rect == null) {
            return;
        }

        Point location = new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);

        int charPos = getCharPosition(table, location, row, col,
            ObjectUtilities.asString(table.getValueAt(row, col)));

        JPopupMenu popupMenu = table.getCellPopupMenu(row, col, charPos);
        if (popupMenu == null) {
            return;
        }

        location = this.convertEventPoint(sourceComponent, location);
        popupMenu.show(this, location.x, location.y);
    }

    /**
     * Accepts the table itself or a JScrollPane whose viewport shows a table, so listeners on
     * scroll panes resolve to their table; anything else yields null.
     */
    private CatalogEditorTable getEventSourceTable(Component sourceComponent)
    {
        CatalogEditorTable table = null;

        if (sourceComponent instanceof CatalogEditorTable) {
            table = (CatalogEditorTable)sourceComponent;
        }
        else if (sourceComponent instanceof JScrollPane) {
            JViewport vport = ((JScrollPane)sourceComponent).getViewport();
            if (vport != null) {
                Component view = vport.getView();
                if (view instanceof CatalogEditorTable) {
                    table = (CatalogEditorTable)view;
                }
            }
        }

        return table;
    }

    private Point convertEventPoint(Component source, Point location)
    {
        return this.convertEventPoint(source, location.x, location.y);
    }

    private Point convertEventPoint(Component source, int x, int y)
    {
        return SwingUtilities.convertPoint(source, x, y, this);
    }

    /**
     * Selects the row of tag, passing the model's column count as the column index.
     */
    public void changeSelection(CatalogRecordFieldTag tag)
    {
        if (tag == null || m_recordTable == null) {
            return;
        }
        this.changeSelection(tag, m_recordTable.getTableModel().getColumnCount());
    }

    public void changeSelection(CatalogRecordFieldTag tag, int columnIndex)
    {
        if (tag == null || m_recordTable == null) {
            return;
        }

        CatalogRecordTableModel tableModel = m_recordTable.getTableModel();

        int rowIndex = -1;
        // Rows are matched by identity with the element in model column 1, so tag must be the very
        // object the record holds; the loop stops at the first match.
        for (int row = 0, rowCount = tableModel.getRowCount(); (row < rowCount) && (rowIndex < 0); ++row) {
            if (tableModel.getRecordElementAt(row, 1) == tag) {
                rowIndex = row;
            }
        }

        // Nothing happens when the tag is not found or the model has no columns.
        if (rowIndex == -1 || tableModel.getColumnCount() <= 0) {
            return;
        }

        m_currentTable = m_recordTable;
        m_recordTable.changeSelection(rowIndex, columnIndex, false, false);
    }

    /**
     * Detaches this editor from what it registered, in order: outside event listeners, its own
     * property listener, listeners on both tables, the tables themselves, the pane's popup
     * bindings, then all children. The property listener is gone afterwards, so later property
     * changes are not applied.
     */
    public void cleanup()
    {
        // Removing index 0 repeatedly empties the list; the loop ends because the list becomes
        // null and the count drops to zero.
        while (this.getEventListenerCount() > 0) {
            this.removeEventListener(0);
        }

        this.removePropertyChangeListener(m_propertyChangeListener);
        m_propertyChangeListener = null;

        // Listeners are removed before each table's own cleanup runs; the uninstall methods accept
        // a null table.
        this.uninstallStatusHelpMouseListener(m_recordTable);
        this.uninstallPopupKeyboardAction(m_recordTable);
        this.uninstallTableFocusListener(m_recordTable);

        this.uninstallStatusHelpMouseListener(m_fixedfieldTable);
        this.uninstallPopupKeyboardAction(m_fixedfieldTable);
        this.uninstallTableFocusListener(m_fixedfieldTable);

        m_recordModifiedListener = null;
        m_tableFocusListener = null;

        ScrollPane scrollPane;

        if (m_recordTable != null) {
            m_recordTable.cleanup();
            m_recordTable = null;
        }
        if (m_fixedfieldTable != null) {
            m_fixedfieldTable.cleanup();
            m_fixedfieldTable = null;
        }

        if (m_editorPane != null) {
            if (m_editorPane instanceof JSplitPane) {
                scrollPane = (ScrollPane)((JSplitPane)m_editorPane).getTopComponent();
                this.uninstallPopupKeyboardAction(scrollPane);
                this.uninstallPopupMouseListener(scrollPane);

                scrollPane = (ScrollPane)((JSplitPane)m_editorPane).getBottomComponent();
                this.uninstallPopupKeyboardAction(scrollPane);
                this.uninstallPopupMouseListener(scrollPane);
            }
            else if (m_editorPane instanceof ScrollPane) {
                this.uninstallPopupKeyboardAction(m_editorPane);
                this.uninstallPopupMouseListener(m_editorPane);
            }

            m_editorPane.removeAll();
            m_editorPane = null;
        }

        m_recordValidator = null;
        m_recordModifiedListener = null;

        this.removeAll();
    }

    public void updateFont()
    {
        if (m_recordTable != null) {
            m_recordTable.updateFont();
        }
        if (m_fixedfieldTable != null) {
            m_fixedfieldTable.updateFont();
        }

        // Only a split pane has a divider to recompute. The fixed-field table exists whenever the
        // pane is a split pane, because initializeEditor builds one only in that case.
        if (m_editorPane instanceof JSplitPane) {
            final JSplitPane splitPane = (JSplitPane)m_editorPane;
            final int initialRowsVisible = ObjectUtilities
                .asInteger(CatalogEditorProperties.getProperty(this, "FixedFieldInitialRowsVisible"));
            // The row height is the look and feel's table font height plus 4 pixels, e.g. 15 gives
            // 19; it is computed now and applied later.
            final int rowHeight = m_fixedfieldTable.getFontMetrics(((Font)UIManager.get("Table.font"))).getHeight() + 4;
            final int yGap = m_fixedfieldTable.getIntercellSpacing().height;

            // Deferred so it runs after events already queued, such as layout caused by the font
            // changes above.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    splitPane.setDividerLocation(initialRowsVisible * (rowHeight + yGap));
                }
            });
        }

        // A hidden status bar is left alone.
        if (m_statusbar != null && m_statusbar.isVisible()) {
            m_statusbar.updateFont();
        }
    }

    /**
     * Only the record table shows formatting characters; the fixed-field table is not changed.
     */
    public void showUnicodeFormattingChars(boolean showFormattingChars)
    {
        if (m_recordTable != null) {
            m_recordTable.showUnicodeFormattingChars(showFormattingChars);
        }
    }

    /**
     * Shared by both tables: whichever gains focus becomes current. Losing focus does not clear
     * it, so cut, copy and paste still target the last focused table after focus moves elsewhere,
     * for example to a menu.
     */
    private class TableFocusListener implements FocusListener {
        public void focusGained(FocusEvent event)
        {
            // The cast holds because this listener is added only to the two editor tables.
            m_currentTable = (CatalogEditorTable)event.getComponent();
        }

        public void focusLost(FocusEvent event)
        {
            // do nothing
        }
    }

    /**
     * Relaxes the default policy checks so a field can be entered before it has a tag: a blank tag
     * passes, and the contents of a field with a blank tag pass without checking.
     */
    private static class DefaultRecordValidator extends DefaultRecordPolicyValidator {
        public DefaultRecordValidator(DefaultRecordPolicy policy)
        {
            super(policy);
        }

        public void validateTag(CatalogRecordEvent event, CatalogRecordFieldTag tag, String tagValue)
        {
            // tag can be blank
            if (StringUtilities.length(tagValue) == 0) {
                return;
            }
            super.validateTag(event, tag, tagValue);
        }

        public void validateContents(CatalogRecordEvent event, CatalogRecordFieldContents contents,
                                     String contentsValue)
        {
            // Null contents are refused with an exception before the field's tag is looked up.
            if (contents == null) {
                throw new IllegalArgumentException("contents is null");
            }

            // contents can be blank if field tag is blank
            if (StringUtilities.length(contents.getField().getTag().getValue()) == 0) {
                return;
            }
            super.validateContents(event, contents, contentsValue);
        }
    }

    /**
     * MARC validator with a global switch. validationDisabled is read once, when this class is
     * initialised, so later changes to the system setting are not seen. While it is true the
     * policy checks are skipped, yet a blank tag outside an add event is still vetoed.
     */
    private static class MarcRecordValidator extends MarcRecordPolicyValidator {
        // policy validation is skipped when the system setting is "N"
        private static final boolean validationDisabled = Clib.strEqual(
            ConfigLib.getSystem("recordeditorvalidation_global"), "N");

        public MarcRecordValidator(MarcRecordPolicy policy)
        {
            super(policy);
        }

        public void validateTag(CatalogRecordEvent event, CatalogRecordFieldTag tag, String tagValue)
        {
            // a blank tag is only accepted while a field is being added
            if (!((Object)event instanceof CatalogRecordAddElementEvent) &&
                tagValue.trim().length() == 0) {
                // Throwing CatalogRecordEventVetoException rejects the change; the string is the
                // message carried with it.
                throw new CatalogRecordEventVetoException(event, "$<error_tag>");
            }

            // After the check above, an empty tag reaches this point only during an add event,
            // where it is accepted.
            if (!validationDisabled) {
                // tag can be blank
                if (StringUtilities.length(tagValue) == 0) {
                    return;
                }
                super.validateTag(event, tag, tagValue);
            }
        }

        /**
         * Indicators, subfields and all contents variants follow one pattern: a null argument is
         * refused, and while validation is on, an element whose field has a blank tag is accepted
         * without further checks.
         */
        public void validateIndicator(CatalogRecordEvent event, MarcRecordFieldIndicator indicator,
                                      String indicatorValue)
        {
            if (indicator == null) {
                throw new IllegalArgumentException("indicator is null");
            }

            if (!validationDisabled) {
                // indicator can be blank if field tag is blank
                if (StringUtilities.length(indicator.getField().getTag().getValue()) == 0) {
                    return;
                }
                super.validateIndicator(event, indicator, indicatorValue);
            }
        }

        public void validateIndicators(CatalogRecordEvent event, MarcRecordFieldIndicators indicators,
                                       String indicatorsValue)
        {
            if (indicators == null) {
                throw new IllegalArgumentException("indicators is null");
            }

            if (!validationDisabled) {
                // indicators can be blank if field tag is blank
                if (StringUtilities.length(indicators.getField().getTag().getValue()) == 0) {
                    return;
                }
                super.validateIndicators(event, indicators, indicatorsValue);
            }
        }

        public void validateSubField(CatalogRecordEvent event, MarcRecordFieldSubField subField,
                                     String subFieldValue)
        {
            if (subField == null) {
                throw new IllegalArgumentException("subfield is null");
            }

            if (!validationDisabled) {
                // subField can be blank if field tag is blank
                if (StringUtilities.length(subField.getField().getTag().getValue()) == 0) {
                    return;
                }

                // A subfield whose code comes back empty is also accepted without checking.
                String subFieldName = getSubFieldCode(subField, subFieldValue);
                if (StringUtilities.length(subFieldName) == 0) {
                    return;
                }

                super.validateSubField(event, subField, subFieldValue);
            }
        }

        public void validateContents(CatalogRecordEvent event, MarcRecordControlFieldContents contents,
                                     String controlValue)
        {
            if (contents == null) {
                throw new IllegalArgumentException("contents is null");
            }

            if (!validationDisabled) {
                // contents can be blank if field tag is blank
                if (StringUtilities.length(contents.getField().getTag().getValue()) == 0) {
                    return;
                }
                super.validateContents(event, contents, controlValue);
            }
        }

        public void validateContents(CatalogRecordEvent event, MarcRecordFixedControlFieldContents contents,
                                     String fixedControlValue)
        {
            if (contents == null) {
                throw new IllegalArgumentException("contents is null");
            }

            if (!validationDisabled) {
                // contents can be blank if field tag is blank
                if (StringUtilities.length(contents.getField().getTag().getValue()) == 0) {
                    return;
                }
                super.validateContents(event, contents, fixedControlValue);
            }
        }

        public void validateContents(CatalogRecordEvent event, MarcRecordDataFieldContents contents,
                                     String dataValue)
        {
            if (contents == null) {
                throw new IllegalArgumentException("contents is null");
            }

            if (!validationDisabled) {
                // contents can be blank if field tag is blank
                if (StringUtilities.length(contents.getField().getTag().getValue()) == 0) {
                    return;
                }
                super.validateContents(event, contents, dataValue);
            }
        }

        /**
         * A new field whose tag is still blank passes, which is what lets a blank row be added
         * before a tag is typed.
         */
        public void validateAddField(CatalogRecordAddElementEvent event, CatalogRecordField field, int index)
        {
            if (field == null) {
                throw new IllegalArgumentException("field is null");
            }

            if (!validationDisabled) {
                // field can be blank
                if (StringUtilities.length(field.getTag().getValue()) == 0) {
                    return;
                }

                super.validateAddField(event, field, index);
            }
        }

        /**
         * For the leader, the record type position is not checked when the record's MARC format is
         * 0; every other position and field goes to the policy check.
         */
        protected void validatePosition(CatalogRecordEvent event, String fieldTag, String value,
                                        int position, int length, String materialType)
        {
            if (!validationDisabled) {
                MarcRecord record = ((MarcRecord)event.getElement().getRecord());
                MarcStandard marcStandard = record.getMarcStandard();
                if (marcStandard.isLeaderTag(record.getRecordFormat(), fieldTag)) {
                    if (position == marcStandard.getRecordTypePosition().getStart() &&
                        record.getMarcFormat() == 0) {
                        // the leader's record type position is not checked for MARC format 0
                        return;
                    }
                }

                super.validatePosition(event, fieldTag, value, position, length, materialType);
            }
        }
    }

    /**
     * Registered on each shown record; every reported change marks the editor modified, and
     * beforeChange answers true for every event without doing anything else.
     */
    private class RecordModifiedListener extends CatalogRecordEventAdapter {
        public boolean beforeChange(CatalogRecordEvent anEvent)
        {
            return true;
        }

        public void afterChange(CatalogRecordEvent anEvent)
        {
            setRecordModified(true);
        }
    }

    /**
     * JScrollPane whose vertical scroll bar is not focusable, so focus traversal moves between the
     * tables without stopping on the scroll bar.
     */
    private static class ScrollPane extends JScrollPane {
        public ScrollPane(Component view)
        {
            super(view);

            JScrollBar vsb = this.getVerticalScrollBar();
            if (vsb != null) {
                vsb.setFocusable(false);
            }
        }
    }
}
