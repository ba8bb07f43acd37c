/*
 * Shows a catalog record in a CatalogEditor and tracks whether it has unsaved changes from three
 * sources: an open cell edit, record changes, and an optional shadow-title checkbox. Each source
 * calls updateModified and fires an ActionEvent whose source is this panel. setAdapter must run
 * before saving or checking fields, because it installs the record, picks the record policy and
 * builds the panel contents. A successful sendModificationsToServer collects invalid ISBN/ISSN
 * fields by field id so that a later setAdapter with parseReload can flag them again.
 * displayISXNWarnings then shows the collected message once.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.cat.editor.CatalogEditor;
import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.editor.event.CatalogEditorEvent;
import com.velsanix.cat.editor.event.CatalogEditorEventListener;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.DefaultRecordPolicy;
import com.velsanix.cat.editor.policy.VelsanixMarcRecordPolicy;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.hatwrapper.adapters.DataSpaceAdapter;
import com.velsanix.hatwrapper.adapters.ItemRecordAdapter;
import com.velsanix.hatwrapper.adapters.RecordAdapter;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldContents;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.DefaultRecord;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventAdapter;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.wizard.StateObject;
import com.velsanix.uiextensions.utils.JPanelEx;
import com.velsanix.util.Utils;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Display a catalog record in a CatalogEditor panel.
 */
@SuppressWarnings("serial")
public class RecordEditorPanel extends JPanelEx implements WizardPane 
{


    /**
     * Values for the editor's "ShowFixedFields" property, which the two int constructors store.
     * They run 0 to 3, where BOTH is UPPER plus LOWER.
     */
    public final static int SHOW_FIXED_FIELDS_NONE = 0;
    public final static int SHOW_FIXED_FIELDS_UPPER = 1;
    public final static int SHOW_FIXED_FIELDS_LOWER = 2;
    public final static int SHOW_FIXED_FIELDS_BOTH = 3;
    

    //================
    // NON-CONSTANTS
    //================

    private CatalogEditor m_editor = null;
    /**
     * Stays null until setAdapter. sendModificationsToServer, displayISXNWarnings and
     * reloadFromTheServer use it without a null check.
     */
    private RecordAdapter m_recordAdapter = null;
    private JCheckBox m_shadowTitle;
    private ActionListener m_shadowTitleActionLis;
    private CatalogRecordEventAdapter m_recordEventListener;
    /**
     * Shadow-title state as last loaded or saved. updateModified compares it with the checkbox, so
     * a toggle counts as a change only until it is saved.
     */
    private boolean m_isTitleShadowed = false;
    /**
     * Set on the first editingChange of a cell edit and cleared when the edit starts, stops or is
     * cancelled. This keeps one event per change of state instead of one per keystroke.
     */
    private boolean m_isEditorModified = false;
    private boolean m_reviewRecord = false;
    private boolean m_bDisplayISXNWarnings = false;
    /**
     * Maps a field id, as the decimal string of its short value, to ISBN or ISSN. It is filled
     * after a save and used up by the next setAdapter with parseReload.
     */
    private HashMap<String, String> m_ISXNMap = new HashMap<String, String>();
    /**
     * From the "ReadOnly" property. When true, setAdapter shows the shadow-title state as labels
     * instead of a checkbox.
     */
    private boolean m_bReadOnly;
    private ISXNWarnings m_ISXNWarnings = new ISXNWarnings();

    //==================
    // Constructors
    //==================

    public RecordEditorPanel(int showFixedFields) {
        this(showFixedFields, false);
    }


    public RecordEditorPanel(int showFixedFields, boolean browseStyle) {
        // A browse style uses the preset property map. Otherwise a null map gives the editor's
        // defaults and leaves m_bReadOnly false. ShowFixedFields is written after construction, so
        // it overrides any value in the preset.
        this(browseStyle ? CatalogEditorProperties.BROWSE_STYLE_EDITOR_PROPERTIES : null);
        CatalogEditorProperties.putProperty(m_editor, "ShowFixedFields", new Integer(showFixedFields));
    }


    public RecordEditorPanel(Map props) {
        m_editor = new CatalogEditor(props);
        // Started and stopped only reset the flag. Change fires only on a false-to-true
        // transition, and cancel fires only if a change had been seen, so listeners can recompute
        // the modified state.
        m_editor.addEventListener(new CatalogEditorEventListener () {
            public void editingStarted(CatalogEditorEvent e) {
                m_isEditorModified = false;
            }
            public void editingStopped(CatalogEditorEvent e) {
                m_isEditorModified = false;
            }
            public void editingCanceled(CatalogEditorEvent e) {
                if (m_isEditorModified) {
                    m_isEditorModified = false;
                    updateModified();
                    fireActionEvent(new ActionEvent(RecordEditorPanel.this, 0, ""));
                }
            }
            public void editingChange(CatalogEditorEvent e) {
                if (!m_isEditorModified) {
                    m_isEditorModified = true;
                    updateModified();
                    fireActionEvent(new ActionEvent(RecordEditorPanel.this, 0, ""));
                }
            }
        });
        // A null map or a missing key gives false.
        m_bReadOnly = props != null && ObjectUtilities.asBoolean(props.get("ReadOnly"));
        setLayout(new BorderLayout());
    }

    //=====================
    // Instance Methods
    //=====================

    public CatalogEditor getEditor() {
        return m_editor;
    }

    /**
     * The pending cell edit is committed first. If that fails, nothing is sent and "" is returned,
     * so an empty result alone does not prove the record was saved.
     */
    public String sendModificationsToServer() {
        String errorMessage = "";
        
        // Cleared before the attempt, so warnings from an earlier save do not survive a failed
        // one.
        m_ISXNWarnings.clear();

        if (!m_editor.isCellEditFailed() && m_editor.stopCellEditing()) { 
            errorMessage = m_recordAdapter.sendModificationsToServer();
            // The adapter reports success as an empty string. Only then is the modified flag
            // cleared and the checkbox taken as the new baseline.
            if (errorMessage.length()  == 0) {
                m_editor.setRecordModified(false);
                if (m_shadowTitle != null) {
                    m_isTitleShadowed = m_shadowTitle.isSelected();
                }
                updateModified();
                
                collectISXNWarnings();
            }
        }

        // The focus reset is deferred until current event processing ends. It checks for null
        // because removeListeners may have cleared the editor by then.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (m_editor != null) {
                    m_editor.resetFocus();
                }
            }
        });

        return errorMessage;
    }
    
    public void setDisplayISXNWarnings(boolean warn) {
        m_bDisplayISXNWarnings = warn;
    }
    
    /**
     * Does nothing unless warnings are enabled and an adapter is set. A field flagged both ways is
     * listed only under ISBN, because the ISSN branch is the else branch. With one invalid ISBN
     * field and one invalid ISSN field, the message is the header, the ISBN heading, an indented
     * tag-and-value line, a newline, the ISSN heading and its line.
     */
    private void collectISXNWarnings() 
    {
        StringBuffer sbIssn = null;
        StringBuffer sbIsbn = null;
        CatalogRecord rec = null;
        CatalogRecordField recField = null;
        CatalogRecordFieldContents recContents = null;
        CatalogRecordFieldTag recTag = null;
        String value = null;

        m_ISXNWarnings.clear();    
        m_ISXNMap.clear();
        
        if (m_bDisplayISXNWarnings && m_recordAdapter != null) {
            rec = m_recordAdapter.getRecord();
            if (rec != null) {
                for (int iField = 0; iField < rec.getFieldCount(); iField ++)
                {
                    recField = rec.getField(iField);
                    if (recField != null && (recField.getInvalidISBN() || recField.getInvalidISSN())) {
                        recContents = recField.getContents();
                        value = recContents != null ? recContents.getValue() : null;
                        
                        // Flag the field id in the ISXNMap so that we will
                        // know to flag it again after a parse/reload

                        if (recField.getInvalidISBN())
                        {
                            // Keyed by field id rather than position, so setAdapter can find the
                            // same field in a reloaded record.
                            m_ISXNMap.put(Short.toString(RecordAdapter.getFieldIdAsShort(recField)), ISBN);
                            if (sbIsbn == null) {
                                sbIsbn = new StringBuffer(Translation.translate("   $<isbn>\n"));
                            } else {
                                sbIsbn.append( '\n');
                            }
                            sbIsbn.append( "      ");
                            sbIsbn.append(recField.getTag().getValue());
                            sbIsbn.append( "   ");
                            sbIsbn.append(value != null ? value : "");
                        } else {
                            m_ISXNMap.put(Short.toString(RecordAdapter.getFieldIdAsShort(recField)), ISSN);
                            if (sbIssn == null) {
                                sbIssn = new StringBuffer(Translation.translate("   $<issn>\n"));
                            } else {
                                sbIssn.append( '\n');
                            }
                            sbIssn.append( "      ");
                            sbIssn.append(recField.getTag().getValue());
                            sbIssn.append( "   ");
                            sbIssn.append(value != null ? value : "");
                        }
                         
                        // Only the first flagged field in record order is kept. Its tag and value
                        // become firstTag and firstWarning, which identify the field if the tag
                        // object is replaced.
                        if (recTag == null) {
                            recTag = recField.getTag();
                        }
                    } 
                }  // for
                // recTag is non-null only if at least one field was flagged. So when sbIsbn is
                // null, sbIssn is non-null in the final else branch.
                if (recTag != null)
                {
                    StringBuffer message = new StringBuffer(Translation.translate("$<invalid_ISXNs_found>\n"));
                    
                    if (sbIsbn != null && sbIssn != null) {
                        sbIsbn.append( '\n');
                        sbIsbn.append(sbIssn.toString());
                        message.append(sbIsbn.toString());
                    } else if (sbIsbn != null) {
                        message.append(sbIsbn.toString());
                    } else {
                        message.append(sbIssn.toString());
                    }

                    m_ISXNWarnings.warnings = message.toString();
                    m_ISXNWarnings.firstWarning = recTag.getField().getContents().getValue();
                    m_ISXNWarnings.firstTag = recTag.getValue();
                    m_ISXNWarnings.fieldTag = recTag;
                }
            }
        }
    }
    
    /**
     * The adapter's flag is cleared after the dialog, so the same condition is reported once. The
     * return value tells the caller whether a dialog appeared.
     */
    protected boolean displayPairedFieldsMissingTextWarning(JPanelEx parent) {
        boolean bDisplayedWarning = false;
        
        if (m_recordAdapter != null && m_recordAdapter.getPairedFieldsMissingText()) {
            BuiltinDialog.displayWarningMessage(parent, "$<Message>",
                        "$<paired_fields_missing_text>");
            bDisplayedWarning = true;
            
            m_recordAdapter.setPairedFieldsMissingText(false);
        }
        
        return bDisplayedWarning;
    }
    
    /**
     * warningShown is an out-parameter set to "true" when a warning dialog was shown, otherwise "false". A
     * tag is returned only when fieldTag was cleared by a parse reload; the field is then found by
     * matching tag and contents, and the last match in record order wins.
     */
    public CatalogRecordFieldTag displayISXNWarnings(JPanelEx parent, StringBuilder warningShown) {
        CatalogRecordFieldTag tag = null;
        CatalogRecord rec = null;
        CatalogRecordField recField = null;
        CatalogRecordFieldContents recContents = null;
        String value = null;
        
        // Preset to "false" so the caller sees false when there is nothing to show.
        warningShown.setLength(0);
        warningShown.append(Boolean.FALSE.toString());
      
        if (m_ISXNWarnings.warningsExist()) {
            BuiltinDialog.displayWarningMessage(parent, "$<Message>",
                                m_ISXNWarnings.warnings);  
            
            if (m_ISXNWarnings.fieldTag == null) {
                rec = m_recordAdapter.getRecord();
                for (int iField = 0; iField < rec.getFieldCount(); iField ++)
                {
                    recField = rec.getField(iField);
                    if (recField != null) {
                        recContents = recField.getContents();
                        value = recContents != null ? recContents.getValue() : null;
                        
                        if (Clib.strEqual(recField.getTag().getValue(), m_ISXNWarnings.firstTag) &&
                            Clib.strEqual(value, m_ISXNWarnings.firstWarning)) 
                        {
                            tag = recField.getTag();
                        }
                    }
                }  // for
            }

            warningShown.setLength(0);
            warningShown.append(Boolean.TRUE.toString());

            // Cleared after showing, so each save's warnings are displayed at most once.
            m_ISXNWarnings.clear();
        }
        
        return tag;
    }
    
    public DataSpaceAdapter getAdapter() {
        return m_recordAdapter;
    }

    
    public void setAdapter(DataSpaceAdapter recordAdapter) {
        setAdapter(recordAdapter,false);
    }

    
    public void setAdapter(DataSpaceAdapter recordAdapter, boolean parseReload) {
        // The panel is rebuilt on every call, so old components are removed first.
        removeAll();
        CatalogRecord rec = null;
        
        // Any adapter that is not a RecordAdapter is rejected with IllegalArgumentException before
        // any field is changed.
        if (recordAdapter instanceof RecordAdapter) {
            //  Set up ISXN flags if necessary
            if (parseReload) {
                // The ISXN flags are reapplied only if the last save produced warnings. The map is
                // then emptied so the flags are set just once.
                if (m_bDisplayISXNWarnings) {
                    if (m_ISXNWarnings.warningsExist()) {
                        rec = ((RecordAdapter)recordAdapter).getRecord();
                        for (int iField = 0; iField < rec.getFieldCount(); iField++) {
                            CatalogRecordField recField = rec.getField(iField);
                            String fieldID = Short.toString(RecordAdapter.getFieldIdAsShort(recField));
                            if (m_ISXNMap.containsKey(fieldID)) {
                                if (Clib.strEqual(m_ISXNMap.get(fieldID), ISBN)) {
                                    recField.setInvalidISBN(true);
                                } else {
                                    recField.setInvalidISSN(true);
                                }
                            }
                        }
                        m_ISXNMap.clear();
                    }
                }
                
                ((RecordAdapter)recordAdapter).setPairedFieldsMissingText(m_recordAdapter.getPairedFieldsMissingText());
            }
            
            m_recordAdapter = (RecordAdapter)recordAdapter;
        } else {
            throw new IllegalArgumentException();
        }
        
        // The old tag belongs to the replaced record, so it is dropped. displayISXNWarnings then
        // finds the field again by tag text and value.
        if (parseReload && m_bDisplayISXNWarnings && m_ISXNWarnings != null) {
            m_ISXNWarnings.fieldTag = null;
        }
        
        CatalogRecord record = m_recordAdapter.getRecord();
        // The shadow-title row appears only outside review mode, when _CFG_SHADOW_INDEX is
        // configured to one, and for item records.
        if (!m_reviewRecord && ConfigLib.isConfiguredToOne("_CFG_SHADOW_INDEX") && 
            m_recordAdapter instanceof ItemRecordAdapter) 
        {
            if (!m_bReadOnly)
            {
                // A new checkbox is built on each qualifying setAdapter call.
                m_shadowTitle = new JCheckBox();
                m_shadowTitle.setText(Translation.translate("$<cattb_tm_shadow_title>"));
                m_shadowTitle.setToolTipText(Translation.translate("$<cattb_tm_tt_shadow_title>"));
                m_shadowTitle.setComponentOrientation(StationPreference.getLeftToRight() ?  
                                          ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT);
            }

            JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            // The baseline comes from the adapter, so a fresh load is not modified.
            m_isTitleShadowed = ((ItemRecordAdapter)m_recordAdapter).isShadowTitle();
            
            if (!m_bReadOnly) {
                topPanel.add(m_shadowTitle);
                m_shadowTitle.setSelected(m_isTitleShadowed);
                // The toggle is written to the adapter at once. The modified state still compares
                // the checkbox with m_isTitleShadowed until a save.
                m_shadowTitle.addActionListener(m_shadowTitleActionLis = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ((ItemRecordAdapter)m_recordAdapter).setShadowTitle(m_shadowTitle.isSelected());
                        updateModified();
                        // The event source here is the panel, as in the other events.
                        fireActionEvent(new ActionEvent(RecordEditorPanel.this, 0, ""));
                    }
                });
            } else {
                // Read-only mode shows one of two translated strings, chosen by m_isTitleShadowed.
                JLabel shadowTitleLabel = new JLabel(Translation.translate("$<cattb_tm_shadow_title:3>"));
                shadowTitleLabel.setToolTipText(Translation.translate("$<cattb_tm_tt_shadow_title>"));
                JLabel shadowTitleValue = new JLabel( (m_isTitleShadowed) ? 
                        Translation.translate("$<D863>") : Translation.translate("$<D846>"));
                topPanel.add(shadowTitleLabel);
                topPanel.add(shadowTitleValue);
             }
            
            
            add(topPanel, BorderLayout.NORTH);
        }
        
        add(m_editor);
        if (StationPreference.getLeftToRight()) {
            StateObject.setOrientation(this, ComponentOrientation.LEFT_TO_RIGHT);
        } else {
            StateObject.setOrientation(this, ComponentOrientation.RIGHT_TO_LEFT);
        }
        
        // The old record's listener is detached before the record is replaced, so changes to the
        // previous record no longer mark this panel modified.
        if (m_recordEventListener != null && m_editor.getRecord() != null) {
            m_editor.getRecord().removeEventListener(m_recordEventListener);
        }
        m_editor.setRecord(record);
        
        String format = m_recordAdapter.getRecordFormat();
        CatalogRecordPolicy existingPolicy = m_editor.getRecordPolicy();
        // A new policy is built only when the record type or format differs from the current
        // policy. Reloading a record of the same format keeps the existing one.
        if (record instanceof MarcRecord &&
            (!(existingPolicy instanceof VelsanixMarcRecordPolicy) ||
             !Utils.equals(((VelsanixMarcRecordPolicy) existingPolicy).getRecordFormat(), format)))
        {
            VelsanixMarcRecordPolicy policy =
                new VelsanixMarcRecordPolicy(((MarcRecord) record).getMarcFormat(), format);
            m_editor.setRecordPolicy(policy);
        } else if (record instanceof DefaultRecord &&
                   (!(existingPolicy instanceof DefaultRecordPolicy) ||
                    !Utils.equals(((DefaultRecordPolicy) existingPolicy).getRecordFormat(), format)))
        {
            DefaultRecordPolicy policy = new DefaultRecordPolicy(format);
            m_editor.setRecordPolicy(policy);
        }
        
        
        // beforeChange allows every change. afterChange recomputes the modified state and notifies
        // listeners after each record change.
        record.addEventListener(m_recordEventListener = new CatalogRecordEventAdapter() {
            public boolean beforeChange(CatalogRecordEvent e) {return true;}
            public void afterChange(CatalogRecordEvent e) {
                updateModified();
                fireActionEvent(new ActionEvent(RecordEditorPanel.this, 0, ""));
            }   
        });
    }

    
    /**
     * Modified if any source differs. For example, toggling the checkbox on and off again restores
     * the baseline, so with no edits the panel reads unmodified.
     */
    public void updateModified() {
        setModified(m_isEditorModified || m_editor.isRecordModified() ||
                    (m_shadowTitle != null && m_isTitleShadowed != m_shadowTitle.isSelected()));
    }

    //====================
    // WizardPane methods
    //====================

    public void actionPerformed(ActionEvent e) {
    }


    /**
     * No validation is done here. Required fields are checked separately by
     * requiredFieldNotSupplied.
     */
    public boolean isDataValid() {
        return true;
    }
    
    public void setReviewRecord(boolean reviewRecord){
        m_reviewRecord = reviewRecord;
    }

    public void requestInitialFocus() {
        m_editor.requestFocus();
    }

    public void requestFocus() {
        m_editor.requestFocus();
    }

    
    public void clearCellEditFailedFlag() {
        if (m_editor != null) {
            m_editor.clearCellEditFailedFlag();
        }
    }
    
    
    public boolean isCellEditFailed() {
        boolean editFailed = false;
        if (m_editor != null) {
            editFailed = m_editor.isCellEditFailed();
        }
        return editFailed;
    }

    
    /**
     * Returns null when there is no adapter, when the cell edit cannot be committed, or when no
     * field value contains the translated required-field marker. Otherwise it returns the first
     * such field's tag.
     */
    public CatalogRecordFieldTag requiredFieldNotSupplied() {
        // if cell in edit mode ensure that we can actually edit to continue
        CatalogRecordFieldTag tag = null;
        CatalogRecord catRec = null;
        CatalogRecordField recField = null;
        CatalogRecordFieldContents recContents = null;

        // Ensure we have access to the record
        if (m_recordAdapter != null) {
            // Stop editing the cell           
            if (m_editor.stopCellEditing()) {     	
                // Look for a field still holding the required-field marker
                catRec = m_recordAdapter.getRecord();
                if (catRec != null) {
                    for (int iField = 0; iField < catRec.getFieldCount() && tag == null; iField++) {
                        recField =  catRec.getField(iField);
                        if (recField != null) {
                            recContents = recField.getContents();
                            if (recContents != null && recContents.getValue().indexOf(REQUIRED_FIELD) > -1) {
                                tag = recField.getTag();
                            }
                        }
                    }
                }
            }             
        }
        	
        return tag;          
    }

    
    public void changeSelection(CatalogRecordFieldTag tag) {
        m_editor.changeSelection(tag);
    }
    

    /**
     * Detaches the record listener before the editor is cleaned up and nulled. After this, methods
     * that use m_editor without a null check can no longer be called.
     */
    public void removeListeners() {
        super.removeListeners();
        if (m_editor != null) {
            if (m_editor.getRecord() != null) {
                m_editor.getRecord().removeEventListener(m_recordEventListener);
            }
            m_recordEventListener = null;
            m_editor.cleanup();
            m_editor = null;
        }
        if (m_shadowTitle != null) {
            m_shadowTitle.removeActionListener(m_shadowTitleActionLis);
            m_shadowTitleActionLis = null;
            m_shadowTitle = null;
        }
        m_recordAdapter = null;
    }

    public void updateFont()
    {
	if (m_editor != null)
	{
	    m_editor.updateFont();
	}
    }
    /**
     * Reports the adapter's pairedFieldsAllowed value. No reload is performed here.
     */
    public boolean reloadFromTheServer(){
        boolean paired = false;
        
        if (m_recordAdapter.pairedFieldsAllowed()) {
            paired = true;
        }
        
        return paired;
    }

    /**
     * Holds the warnings from the last save. warningsExist depends only on the message, and the
     * other fields locate the first flagged field.
     */
    private class ISXNWarnings {
        String warnings = null;
        String firstWarning = null;
        String firstTag = null;
        CatalogRecordFieldTag fieldTag = null;
        
        public boolean warningsExist()
        {
            return warnings != null;
        }
        
        public void clear() {
            warnings = null;
            firstWarning = null;
            firstTag = null;
            fieldTag = null;
        }
    }    
    
    /**
     * Translated once when the class loads, then matched as a substring in
     * requiredFieldNotSupplied. ISSN and ISBN are the values stored in m_ISXNMap.
     */
    private static final String REQUIRED_FIELD = Translation.translate("$<required_field>");
    private static final String ISSN = "ISSN";
    private static final String ISBN = "ISBN";

}
