package com.velsanix.cat.editor.builder;

import com.velsanix.cat.editor.CatalogEditor;
import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.editor.CatalogRecordTable;
import com.velsanix.cat.editor.CatalogRecordTableModel;
import com.velsanix.cat.editor.PhysicalDescriptionHelper;
import com.velsanix.cat.editor.components.HyperLinkedCellRenderer;
import com.velsanix.cat.editor.components.MarcCodedPositionCellEditor;
import com.velsanix.cat.editor.components.MarcCodedSubFieldCellEditor;
import com.velsanix.cat.editor.components.MarcCodedSubFieldRenderer;
import com.velsanix.cat.editor.components.MarcFixedFieldContentsCellEditor;
import com.velsanix.cat.editor.components.MarcIndicatorCellEditor;
import com.velsanix.cat.editor.components.MarcIndicatorCellRenderer;
import com.velsanix.cat.editor.components.MarcIndicatorsCellEditor;
import com.velsanix.cat.editor.components.MarcNonEditCellEditor;
import com.velsanix.cat.editor.components.MarcPositionCellEditor;
import com.velsanix.cat.editor.components.MarcPositionCellRenderer;
import com.velsanix.cat.editor.components.MarcSubFieldCellEditor;
import com.velsanix.cat.editor.components.MarcSubFieldCellRenderer;
import com.velsanix.cat.editor.components.MultiLineTextFieldCellEditor;
import com.velsanix.cat.editor.components.MultiLineTextFieldCellRenderer;
import com.velsanix.cat.editor.components.TextFieldCellEditor;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.cat.shared.exptable.ExpandableTableNode;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordCompositeElement;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldElement;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordCodedField;
import com.velsanix.hatwrapper.record.MarcRecordCodedFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordCodedFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordControlField;
import com.velsanix.hatwrapper.record.MarcRecordControlFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.hatwrapper.record.MarcRecordDataFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordField;
import com.velsanix.hatwrapper.record.MarcRecordFieldCodedSubField;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicator;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicators;
import com.velsanix.hatwrapper.record.MarcRecordFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.hatwrapper.record.MarcRecordFieldTag;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordLeader;
import com.velsanix.hatwrapper.record.event.CatalogRecordAddElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventListener;
import com.velsanix.hatwrapper.record.event.CatalogRecordModifyElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordPropertyChangeEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordRemoveElementEvent;
import com.velsanix.hatwrapper.record.event.MarcRecordEventAdapter;
import com.velsanix.hatwrapper.record.event.MarcRecordValidator;
import com.velsanix.hatwrapper.record.except.CatalogRecordEventVetoException;
import com.velsanix.hatwrapper.record.standard.MarcStandard;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.graphics.VelsanixMenuItemUI;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.Subroutine;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.wizard.StateObject;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Builds and maintains the four-column MARC table for a CatalogRecordTable and keeps it in step
 * with record events. Each visible field is one root node and one collapsed row. When a field is
 * expanded, its indicators, subfields and positions become flat child nodes, each with its own row
 * directly below the field.
 */
public class MarcRecordTableBuilder extends AbstractRecordTableBuilder {
  private MarcPositionCellEditor m_positionCellEditor;
  private MarcPositionCellRenderer m_positionCellRenderer;
  private MarcCodedPositionCellEditor m_codedPositionCellEditor;
  private MarcIndicatorCellEditor m_indicatorCellEditor;
  private MarcIndicatorCellRenderer m_indicatorCellRenderer;
  private MarcIndicatorsCellEditor m_indicatorsCellEditor;
  private MarcSubFieldCellEditor m_subfieldCellEditor;
  private MarcCodedSubFieldRenderer m_codedSubFieldRenderer;
  private MarcCodedSubFieldCellEditor m_codedSubFieldCellEditor;
  private TextFieldCellEditor m_textFieldCellEditor;
  private MarcFixedFieldContentsCellEditor m_fixedfieldContentsCellEditor;
  private MarcNonEditCellEditor m_nonEditCellEditor;
  private MultiLineTextFieldCellEditor m_multilineTextFieldCellEditor;
  private MultiLineTextFieldCellRenderer m_multilineTextFieldCellRenderer;
  private HyperLinkedCellRenderer m_hyperLinkedCellRenderer;
  private MarcSubFieldCellRenderer m_subfieldCellRenderer;
  private RecordListener m_recordListener;
  /**
   * Instance field initializers run after super(table), so getTable() already returns the table
   * here.
   */
  private boolean m_readOnlyTable = ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(getTable(),"ReadOnly"));

  private static final int INDICATORS_COLUMN = 2;
  private static final int CONTENTS_COLUMN = 3;
  private static final String ADD_FIELD_BEFORE = "$<cat_record_editor_add_field_before>";
  private static final String ADD_FIELD_BEFORE_MNEMONIC = "$<cat_record_editor_add_field_before_mnemonic>";
  private static final String ADD_FIELD_AFTER = "$<cat_record_editor_add_field_after>";
  private static final String ADD_FIELD_AFTER_MNEMONIC = "$<cat_record_editor_add_field_after_mnemonic>";
  private static final String APPEND_FIELD = "$<cat_record_editor_append_field>";
  private static final String APPEND_FIELD_MNEMONIC = "$<cat_record_editor_append_field_mnemonic>";
  private static final String REMOVE_FIELD = "$<cat_record_editor_remove_field>";
  private static final String REMOVE_FIELD_MNEMONIC = "$<cat_record_editor_remove_field_mnemonic>";
  private static final String LINK_FIELDS = "$<cat_record_editor_link_fields>";
  private static final String LINK_FIELDS_MNEMONIC = "$<cat_record_editor_link_fields_mnemonic>";
  private static final String UNLINK_FIELDS = "$<cat_record_editor_unlink_fields>";
  private static final String UNLINK_FIELDS_MNEMONIC = "$<cat_record_editor_unlink_fields_mnemonic>";
  private static final String ADD_SUBFIELD_BEFORE = "$<cat_record_editor_add_subfield_before>";
  private static final String ADD_SUBFIELD_BEFORE_MNEMONIC = "$<cat_record_editor_add_subfield_before_mnemonic>";
  private static final String ADD_SUBFIELD_AFTER = "$<cat_record_editor_add_subfield_after>";
  private static final String ADD_SUBFIELD_AFTER_MNEMONIC = "$<cat_record_editor_add_subfield_after_mnemonic>";
  private static final String APPEND_SUBFIELD = "$<cat_record_editor_append_subfield>";
  private static final String APPEND_SUBFIELD_MNEMONIC = "$<cat_record_editor_append_subfield_mnemonic>";
  private static final String REMOVE_SUBFIELD = "$<cat_record_editor_remove_subfield>";
  private static final String REMOVE_SUBFIELD_MNEMONIC = "$<cat_record_editor_remove_subfield_mnemonic>";

  private static final String[] COLUMN_NAMES = {
    " $<cat_record_editor_label> ",
    " $<cat_record_editor_tag> ",
    " $<cat_record_editor_indicator_short> ",
    " $<cat_record_editor_contents> "
  };

  private static final String FIXED_FIELD_006 = "006";
  private static final String FIXED_FIELD_007 = "007";

  /**
   * Index of indicators table column.
   */
  public static final int INDICATORS_TABLE_COLUMN = 3;

  /**
   * Index of contents table column.
   */
  public static final int CONTENTS_TABLE_COLUMN = 4;


  /**
   * Construct an instance of a CatalogRecordTableBuilder.
   *
   * @param table - the table for this record builder
   * @param addCodedFields - true to create the coded field editors and renderers
   */
  public MarcRecordTableBuilder(CatalogRecordTable table, boolean addCodedFields) {
    super(table);

    boolean readOnly = ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ReadOnly"));
    boolean disableShortcuts = readOnly || ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "DisableShortcuts"));

    m_positionCellEditor = new MarcPositionCellEditor(true,6);
    m_positionCellRenderer = new MarcPositionCellRenderer(6);
    m_indicatorCellEditor = new MarcIndicatorCellEditor(true,6);
    m_indicatorCellRenderer = new MarcIndicatorCellRenderer(6);
    m_indicatorsCellEditor = new MarcIndicatorsCellEditor();
    m_subfieldCellEditor = new MarcSubFieldCellEditor(true,6);
    m_subfieldCellRenderer = new MarcSubFieldCellRenderer();
    m_fixedfieldContentsCellEditor = new MarcFixedFieldContentsCellEditor();
    m_nonEditCellEditor = new MarcNonEditCellEditor();
    m_multilineTextFieldCellEditor = new MultiLineTextFieldCellEditor(disableShortcuts);
    m_multilineTextFieldCellRenderer = new MultiLineTextFieldCellRenderer();
    m_hyperLinkedCellRenderer = new HyperLinkedCellRenderer();
    m_textFieldCellEditor = new TextFieldCellEditor();

    m_recordListener = new RecordListener();

    // The three coded editors are created together or not at all. Other code tests only
    // m_codedPositionCellEditor for null before using all three.
    if (addCodedFields) {
      m_codedPositionCellEditor = new MarcCodedPositionCellEditor(true,6);
      m_codedSubFieldRenderer = new MarcCodedSubFieldRenderer();
      m_codedSubFieldCellEditor = new MarcCodedSubFieldCellEditor(false,6);
    }
  }


  /**
   * Set whether or not Unicode formatting characters should be displayed.
   *
   * @param show - pass true to show formatting characters
   */
  @Override
  public void setShowUnicodeFormattingChars(boolean show) {
    if (m_multilineTextFieldCellEditor != null) {
      m_multilineTextFieldCellEditor.setShowUnicodeFormattingChars(show);
    }
    if (m_multilineTextFieldCellRenderer != null) {
      m_multilineTextFieldCellRenderer.setShowUnicodeFormattingChars(show);
    }
  }

  /**
   * Update the UI resources of the cell editors and renderers.
   */
  @Override
  public void onUpdateUI() {
    super.onUpdateUI();

    m_positionCellEditor.updateUI();
    m_positionCellRenderer.updateUI();
    m_indicatorCellEditor.updateUI();
    m_indicatorCellRenderer.updateUI();
    m_indicatorsCellEditor.updateUI();
    m_subfieldCellEditor.updateUI();
    m_subfieldCellRenderer.updateUI();
    m_fixedfieldContentsCellEditor.updateUI();
    m_multilineTextFieldCellEditor.updateUI();
    m_multilineTextFieldCellRenderer.updateUI();
    m_textFieldCellEditor.updateUI();
    m_hyperLinkedCellRenderer.updateUI();

    // The coded editors exist only if the constructor was given addCodedFields, so their UI is
    // updated only then.
    if (m_codedPositionCellEditor != null) {
      m_codedPositionCellEditor.updateUI();
      m_codedSubFieldRenderer.updateUI();
      m_codedSubFieldCellEditor.updateUI();
    }
  }

  /**
   * Update the font of the cell editors.
   */
  @Override
  public void updateFont() {
    // Resize the Label, Tag and Indicators columns to fit the new font.
    //
    resizeColumnWidthsToFit();

    m_indicatorsCellEditor.updateFont();
    m_textFieldCellEditor.updateFont();
  }

  /**
   * Construct the MARC table based on the record.
   *
   * The MARC table has four columns: "Label", "Tag", "Indicators", and "Contents".
   *
   */
  @Override
  public void onSetRecord() {
    CatalogRecordTable table = getTable();
    CatalogRecord record = table.getRecord();
    if (record != null && !(record instanceof MarcRecord)) {
      throw new IllegalArgumentException("invalid record type");
    }
    // If a pending edit cannot be committed, the table is left exactly as it was.
    if (!table.stopCellEditing()) return; // abort if canceled
    CatalogRecordTableModel tablemodel = table.getTableModel();
    ExpandableTableNode rootnode = tablemodel.getRootNode();
    rootnode.clearChildren();
    tablemodel.setRowCount(0);
    if (record != null) {
      tablemodel.setColumnIdentifiers(localize(COLUMN_NAMES));
      CatalogRecordPolicy recordpolicy = table.getRecordPolicy();
      MarcStandard marcstandard = ((MarcRecord) record).getMarcStandard();
      int marcformat = ((MarcRecord) record).getMarcFormat();
      int columncount = getColumnCount();
      int showfixedfields = ObjectUtilities.asInteger(CatalogEditorProperties.getProperty(table, "ShowFixedFields"));
      // When bit 2 of ShowFixedFields is set, the attribute checks below are skipped and every
      // visible field gets a row.
      boolean showLowerFixedFields = ((showfixedfields & CatalogEditorProperties.SHOW_FIXED_FIELDS_LOWER) != 0);
      int fieldcount = record.getFieldCount();
      for (int index = 0; index < fieldcount; index++) {
        MarcRecordField field = ((MarcRecord) record).getMarcField(index);
        if (isFieldHidden(field)) continue;
        MarcRecordFieldTag tag = (MarcRecordFieldTag) field.getTag();
        String value = tag.getValue();
        long attributes = marcstandard.getFieldAttributes(marcformat, ((MarcRecord) record).getRecordFormat(), value);
        if (!showLowerFixedFields && (attributes & 1L) != 0) continue;
        if (!showLowerFixedFields && (attributes & 2L) != 0 && (attributes & 8L) != 0 && (attributes & 0x100000L) != 0)
          continue;
        CatalogRecordPolicy.PolicyInfo policyinfo = null;
        // The field policy is looked up only for fields that pass this attribute test. All other
        // fields keep readonly 0.
        if (((attributes & 1L) == 0) &&
            (((attributes & 2L) == 0) ||
            ((attributes & 8L) == 0))) {
          if (recordpolicy != null) policyinfo = recordpolicy.getFieldPolicyInfo(value);
        }
        // readonly becomes the cell flags of the row. Bit 1 is what the popup menu tests to
        // disable subfield editing.
        int readonly = (policyinfo != null && policyinfo.isReadOnly()) ? CatalogRecordTableModel.CellValue.READONLY : 0;
        Object[] rowdata = new Object[columncount];
        rowdata[0] = createLabelCellValue(tag);
        rowdata[1] = createElementCellValue(tag, readonly, false);
        if (field instanceof MarcRecordDataField) {
          MarcRecordDataField datafield = (MarcRecordDataField) field;
          rowdata[INDICATORS_COLUMN] = createElementCellValue(datafield.getIndicators(), readonly, false);
        }
        rowdata[CONTENTS_COLUMN] = createElementCellValue(field.getContents(), readonly, false);
        // One root child is added per row in the same order, so root child index and collapsed row
        // index stay in step.
        rootnode.addChild(new ExpandableTableNode(field, field.getLinkType()));
        tablemodel.addRow(rowdata);
      }
      // The contents column is not sized to fit and keeps whatever width is left.
      sizeColumnWidthToFit(0, true);
      sizeColumnWidthToFit(1, false);
      sizeColumnWidthToFit(2, false);
      installRecordListener();
    } else {
      tablemodel.setColumnIdentifiers((Object[]) null);
    }
  }

  /**
   * Resize the width of the non-troublesome columns to fit the contents.
   */
  public void resizeColumnWidthsToFit() {
    // Resize column 0
    sizeColumnWidthToFit(0, true);

    // Resize other mostly fixed width columns    
    sizeColumnWidthToFit(1, false);
    sizeColumnWidthToFit(2, false);
  }


  /**
   * Remove all of the elements from this <code>CatalogRecordTable</code>.
   */
  @Override
  public void onClearRecord() {
    CatalogRecordTable table = getTable();
    if (!table.stopCellEditing()) return; // abort if canceled
    CatalogRecordTableModel tablemodel = table.getTableModel();
    ExpandableTableNode rootnode = tablemodel.getRootNode();
    rootnode.clearChildren();
    tablemodel.setRowCount(0);
    tablemodel.setColumnIdentifiers((Object[]) null);
    // The listener is uninstalled before cleanup, because cleanup drops the m_recordListener
    // reference that the uninstall needs.
    uninstallRecordListener();
    cleanup();
  }


  /**
   * Add a row to this <code>CatalogRecordTable</code>.
   *
   * @param rowIndex - the index of the added row
   * @param prevRow - true to add before the row, false to add after it
   */
  private void onAddRow(int rowIndex, boolean prevRow) {
    CatalogRecordTable table = getTable();
    if (!table.stopCellEditing()) return; // abort if canceled
    int rowcount = table.getRowCount();
    // The row is clamped to 0..rowcount. rowcount means append after the last field.
    rowIndex = Math.min(Math.max(rowIndex, 0), rowcount);
    CatalogRecord record = table.getRecord();
    CatalogRecordField field = getRowField(rowIndex);
    int index = -1;
    if (rowIndex == rowcount) {
      index = record.getFieldCount();
      addField(index);
    } else {
      index = record.getElementIndex(field);
      CatalogRecordField fld = null;
      if (prevRow) {
        // Add before...
        if (field.getLinkType() == 2) {
          // Adding before a link-type-2 field whose preceding field has link type 1 inserts ahead
          // of both, so the new field never lands between them.
          fld = record.getField(index - 1);
          if (fld != null && fld.getLinkType() == 1) {
            index--;
          }
        }
      } else {
        // Add After...
        if (field.getLinkType() == 1) {
          // The mirror case for adding after: a link-type-1 field followed by a link-type-2 field
          // is stepped over first.
          fld = record.getField(index + 1);
          if (fld != null && fld.getLinkType() == 2) {
            index++;
          }
        }
        index++;
      }
      if (index != -1) {
        addField(index);
      }
    }
  }

  @Override
  public void onAddRowBefore(int row) {
    onAddRow(row, true /* add before */);
  }

  @Override
  public void onAddRowAfter(int row) {
    onAddRow(row, false /* add after */);
  }

  /**
   * Remove a row from this <code>CatalogRecordTable</code>.
   *
   * @param rowIndex - the index of the removed row
   */
  @Override
  public void onRemoveRow(int rowIndex) {
    CatalogRecordTable table = getTable();
    if (rowIndex < 0 || rowIndex > table.getRowCount()) return;
    // Editing of the row being removed is cancelled rather than committed. For any other row, a
    // failed commit aborts the removal.
    if (rowIndex == table.getEditingRow()) {
      table.cancelCellEditing();
    } else {
      if (!table.stopCellEditing()) return; // abort if canceled
    }
    CatalogRecordField field = getRowField(rowIndex);
    if (field == null) return;
    removeField((MarcRecordField) field);
  }

  /**
   * Notification that a node has been expanded.
   *
   * @param node - the expanded node
   * @param rowStart - the starting row index of the node
   * @param colStart - the starting column index of the node
   */
  @Override
  public void onNodeExpanded(ExpandableTableNode node, int rowStart, int colStart) {
    if (!getTable().stopCellEditing()) return; // abort if canceled
    expandElementNode(node, rowStart, colStart);
  }

  /**
   * Notification that a node has been collapsed.
   *
   * @param node - the collapsed node
   * @param rowStart - the starting row index of the node
   * @param colStart - the starting column index of the node
   */
  @Override
  public void onNodeCollapsed(ExpandableTableNode node, int rowStart, int colStart) {
    if (!getTable().stopCellEditing()) return; // abort if canceled
    collapseElementNode(node, rowStart, colStart);
  }


  /**
   * Expand a field node in this <code>CatalogRecordTable</code>.
   *
   * @param node - the node to expand
   * @param rowStart - the starting row index of this node
   * @param colStart - the starting column of this node
   */
  protected void expandElementNode(ExpandableTableNode node, int rowStart, int colStart) {

    if (node == null || node.isExpanded()) return;
    Object obj = node.getValue();
    if (!(obj instanceof CatalogRecordField)) return;
    CatalogRecordField field = (CatalogRecordField) obj;
    int elementcount = field.getElementCount();
    if (elementcount == 0) return;

    boolean status = false;
    try {
      // populate006_007 returns true when it has scheduled the 006/007 dialog. Expansion is then
      // skipped here, and the dialog's runnable expands the node itself if material was chosen. A
      // veto shows its message, and any failure leaves the node collapsed.
      status = (m_recordListener == null || m_recordListener.populate006_007(field) == false);
    } catch (CatalogRecordEventVetoException t) {
      showErrorMessage(t.getMessage(), true);
    } catch (Exception t) {
      status = false;
    }
    if (status) {
      // Get row info for the parent element
      //
      CatalogRecordTable table = getTable();
      CatalogRecordTableModel tablemodel = table.getTableModel();
      // Flags come from the tag cell in column 1 and are handed to every child cell, so a
      // read-only field stays read-only when expanded.
      CatalogRecordTableModel.CellValue cellvalue = tablemodel.getCellValueAt(rowStart, 1);
      if (cellvalue == null) return;
      int currentrow = rowStart;
      int currentcol = 1;
      int columncount = getColumnCount();
      int flags = cellvalue.m_flags;

      boolean iscontrolfield = (field instanceof MarcRecordControlField);

      // Add the child nodes for the elements
      //
      for (int elementindex = 0; elementindex < elementcount; elementindex++, currentcol++) {
        CatalogRecordElement element = field.getElement(elementindex);
        if (!(element instanceof CatalogRecordCompositeElement) ||
            ((CatalogRecordCompositeElement) element).getElementCount() > 0) {

          ExpandableTableNode childnode = null;

          // Render cell contents
          //
          cellvalue = createElementCellValue(element, flags, true /* expanded */);

          // All elements for first child are added into parent node
          //
          if (elementindex == 0) {
            // The first element fills every column from currentcol to the end of the field's own
            // row, replacing the collapsed cells.
            for (int colindex = currentcol; colindex < columncount; colindex++) {
              tablemodel.setCellValueAt(cellvalue, currentrow, colindex);
            }
            node.setValue(element);
            // The row height is reset to the table default, since the collapsed row may have been
            // taller for multi-line contents.
            getTable().setRowHeight(rowStart, getTable().getRowHeight());
            childnode = node;
          }

          // Each element after the first child is added to new rows
          //
          else {
            currentrow++;
            Object[] rowdata = new Object[columncount];
            rowdata[0] = createLabelCellValue(element);
            rowdata[currentcol] = cellvalue;
            tablemodel.insertRow(currentrow, rowdata);
            childnode = new ExpandableTableNode(element, node.getLinkType());
            node.addChild(childnode);
          }

          // Expand the child node
          //
          currentrow += expandElementNode(childnode, node, currentrow, currentcol);
        }

        // The 006/007 field is kludged so the contents occupies the next two columns.
        // So slide the current column index over one more column.
        //
        if (elementindex == 0 && iscontrolfield) currentcol++;
      }

      // Expand succeeded so flag the node as expanded
      //
      node.setExpanded(true);

      // Set the table row and make it visible and editable
      //
      table.setSelectedRow(rowStart);
      table.requestFocusInWindow();
    }
  }


  /**
   * Expand a composite element node in this <code>CatalogRecordTable</code>.
   *
   * @param node - the node to expand
   * @param parent - the node to which added child nodes are attached
   * @param rowStart - the starting row index of the node
   * @param colStart - the starting column index for the contents
   * @return the number of rows added
   */
  protected int expandElementNode(ExpandableTableNode node, ExpandableTableNode parent, int rowStart, int colStart) {
    if (node == null) return 0;
    Object obj = node.getValue();
    if (!(obj instanceof CatalogRecordCompositeElement)) return 0;
    CatalogRecordCompositeElement element = (CatalogRecordCompositeElement) obj;
    int elementcount = element.getElementCount();
    if (elementcount == 0) return 0;

    // Get row info for the parent element
    //
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tablemodel = table.getTableModel();
    CatalogRecordTableModel.CellValue cellvalue = tablemodel.getCellValueAt(rowStart, colStart);
    if (cellvalue == null) return 0;
    int currentrow = rowStart;
    int columncount = getColumnCount();
    int flags = cellvalue.m_flags;

    // Add the child nodes for the elements
    //
    for (int elementindex = 0; elementindex < elementcount; elementindex++) {
      CatalogRecordElement element2 = element.getElement(elementindex);
      // Empty composites are skipped, except empty coded subfields, which still get a row so
      // positions can be added under them later.
      if (element2 instanceof CatalogRecordCompositeElement &&
          ((CatalogRecordCompositeElement) element2).getElementCount() <= 0 &&
          !(element2 instanceof MarcRecordFieldCodedSubField)) continue;
      ExpandableTableNode childnode = null;
      int flags2 = flags;
      if (element2 instanceof MarcRecordFieldPosition) {
        MarcRecordFieldPosition kid = (MarcRecordFieldPosition) element2;
        String tag = kid.getField().getTag().getValue();
        // Bit 1 of the cell flags is the read-only bit that onSetRecord sets from the field policy
        // and that the popup menu tests. The first position of an 006 or 007 field is always given
        // that bit.
        if ((tag.equals(FIXED_FIELD_006) || tag.equals(FIXED_FIELD_007)) && kid.getStart() == 0) {
          flags2 |= CatalogRecordTableModel.CellValue.READONLY;
        }
      }
      CatalogRecordTableModel.CellValue labelcellvalue = createLabelCellValue(element2);
      cellvalue = createElementCellValue(element2, flags2, true /* expanded */);

      // All elements for first child are added into parent node
      //
      if (elementindex == 0 && !(element instanceof MarcRecordFieldCodedSubField)) {
        // This branch does not run for coded subfields, so they keep their own row and every
        // position goes to a new row under the parent. For other composites, the first child takes
        // over the composite's row: label in column 0, columns up to colStart cleared, and the
        // child's value filling the rest.
        tablemodel.setCellValueAt(labelcellvalue, rowStart, 0);
        for (int k = 1; k < colStart; k++) tablemodel.clearValueAt(rowStart, k);
        for (int k = colStart; k < columncount; k++) tablemodel.setCellValueAt(cellvalue, rowStart, k);
        node.setValue(element2);
        childnode = node;
      }

      // Each element after the first child is added to new rows
      //
      else {
        currentrow++;
        Object[] rowdata = new Object[columncount];
        rowdata[0] = labelcellvalue;
        // The cell value is repeated in every column it spans. For example, an expanded indicator
        // starts at column 2 and spans 2 columns, so columns 2 and 3 both hold it.
        for (int k = 0; k < cellvalue.m_columnCount; k++) {
          rowdata[cellvalue.m_columnStart + k] = cellvalue;
        }
        tablemodel.insertRow(currentrow, rowdata);
        childnode = new ExpandableTableNode(element2, parent.getLinkType());
        parent.addChild(childnode);
      }

      // Expand the child node
      //
      currentrow += expandElementNode(childnode, parent, currentrow, colStart);
    }

    // Return the number of rows that were added for this element node.
    //
    return (currentrow - rowStart);
  }


  /**
   * Notification that an element node that has been collapsed in table.
   *
   * @param node - the collapsed node
   * @param rowStart - the starting row index of the node
   * @param colStart - the starting column of the node
   */
  protected void collapseElementNode(ExpandableTableNode node, int rowStart, int colStart) {
    if (node == null || !node.isExpanded()) return;
    Object obj = node.getValue();
    if (!(obj instanceof CatalogRecordFieldElement)) return;
    CatalogRecordField field = ((CatalogRecordFieldElement) obj).getField();

    // Get row info for the parent element
    //
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tablemodel = table.getTableModel();
    CatalogRecordTableModel.CellValue cellvalue = tablemodel.getCellValueAt(rowStart, 1);
    if (cellvalue == null) return;

    // Every child of an expanded field has its own row directly below the field row. Removing
    // rowStart+1 once per child clears them all, because each removal moves the next row up.
    int rowcount = node.getChildCount();
    for (int k = 0; k < rowcount; k++) {
      tablemodel.removeRow(rowStart + 1);
    }
    node.clearChildren();

    // Set the field value on the parent node (replacing the composite field)
    //
    node.setValue(field);

    int currentcol = 1;
    int flags = cellvalue.m_flags;
    boolean iscontrolfield = (field instanceof MarcRecordControlField);

    int elementcount = field.getElementCount();
    for (int index = 0; index < elementcount; index++) {
      CatalogRecordElement element = field.getElement(index);
      cellvalue = createElementCellValue(element, flags, false);
      tablemodel.setCellValueAt(cellvalue, rowStart, currentcol);
      currentcol++;

      // The 006/007 field is kludged so the contents occupies the next two columns.
      // So slide the current column index over one more column.
      //
      if (index == 0 && iscontrolfield) {
        tablemodel.clearValueAt(rowStart, currentcol);
        currentcol++;
      }
    }

    // Flag the node as collapsed
    //
    node.setExpanded(false);

    // Set the table row and control column and make it visible
    //
    table.setSelectedRowColumn(rowStart, 2);
    table.requestFocusInWindow();
  }


  /**
   * Return the name of a table element that is not in the MARC standard.
   *
   * @param element - the non-standard element
   * @return the localized label of the element
   * @see #getRecordElementDescription
   */
  @Override
  public String getRecordElementLabel(CatalogRecordElement element) {
    return MarcEditorUtilities.getElementLabel((MarcRecordPolicy) getTable().getRecordPolicy(), element);
  }

  /**
   * Return the description of a table element that is not in the MARC standard.
   *
   * @param element - the non-standard element
   * @param offset - the character offset within the element's value
   * @return the localized description of the element
   * @see #getRecordElementLabel
   */
  @Override
  public String getRecordElementDescription(CatalogRecordElement element, int offset) {
    return MarcEditorUtilities.getElementDescription((MarcRecordPolicy) getTable().getRecordPolicy(), element, offset);
  }

  /**
   * Return the help information for a table element that is not in the MARC standard.
   *
   * @param element - the non-standard element
   * @param offset - the character offset within the element's value
   * @return the localized help text for the element
   * @see #getRecordElementLabel
   */
  @Override
  public String getRecordElementHelp(CatalogRecordElement element, int offset) {
    return MarcEditorUtilities.getElementHelp((MarcRecordPolicy) getTable().getRecordPolicy(), element, offset);
  }

  /**
   * Returns the popup menu for the cell at the given row and column coordinates.
   *
   * @param row - the row index
   * @param col - the column index
   * @param offset - the character offset within the cell value
   * @return the menu as a <code>javax.swing.JPopupMenu</code>
   */
  @Override
  public JPopupMenu getCellPopupMenu(int row, int col, int offset) {

    // Get the element for the selected cell
    //
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tablemodel = table.getTableModel();
    MarcRecord record = (MarcRecord) table.getRecord();
    CatalogRecordElement element = null;
    MarcRecordField field = null;
    int index = -1;
    // If there is no row, element and field stay null and index stays -1. Only Append Field can
    // then be enabled, and the subfield sections are skipped.
    ExpandableTableNode node = (row >= 0 ? tablemodel.getNodeAt(row) : null);
    if (node != null) {
      Object obj = node.getValue();
      if (!(obj instanceof CatalogRecordElement)) return null;
      element = (CatalogRecordElement) obj;
      if (element instanceof MarcRecordField) {
        field = (MarcRecordField) element;
      } else if (element instanceof CatalogRecordFieldElement) {
        field = (MarcRecordField) ((CatalogRecordFieldElement) element).getField();
      }
      if (field == null) return null;
      index = record.getFieldIndex(field);
    }
    MarcStandard standard = MarcRecordUtilities.getMarcStandard(record);
    boolean isLeader = (element instanceof MarcRecordLeader);
    boolean readOnly = table.isReadOnly();
    boolean editable = (field != null);
    boolean removable = (field != null ? standard.canRemoveField(record.getRecordFormat(), field.getTag().getValue()) : false);


    // Create the popup menu for the cell
    //
    JPopupMenu menu = new JPopupMenu();

    // Create the Add Field Before menu option
    //
    {
      JMenuItem menuitem = new JMenuItem();
      menuitem.setUI(new VelsanixMenuItemUI());
      menuitem.setText(localize(ADD_FIELD_BEFORE));
      menuitem.setMnemonic(localizeMnemonic(ADD_FIELD_BEFORE_MNEMONIC));
      menuitem.setAccelerator(CatalogRecordTable.ADD_ROW_BEFORE_ACCELERATOR);
      boolean adjustindex = false;
      // Index adjustments mirror onAddRow. Before a link-type-2 field, the new field goes one
      // index earlier; after a link-type-1 field, it skips one extra index. addField ignores
      // results outside 0..field count, such as -1 when no row is selected.
      if (field != null) adjustindex = (field.getLinkType() == 2);
      menuitem.addActionListener(new AddFieldActionListener(adjustindex ? index - 1 : index));
      menuitem.setEnabled(!readOnly && editable && !isLeader);
      menu.add(menuitem);
    }
    {
      JMenuItem menuitem = new JMenuItem();
      menuitem.setUI(new VelsanixMenuItemUI());
      menuitem.setText(localize(ADD_FIELD_AFTER));
      menuitem.setMnemonic(localizeMnemonic(ADD_FIELD_AFTER_MNEMONIC));
      menuitem.setAccelerator(CatalogRecordTable.ADD_ROW_AFTER_ACCELERATOR);
      boolean adjustindex = false;
      if (field != null) adjustindex = (field.getLinkType() == 1);
      menuitem.addActionListener(new AddFieldActionListener(adjustindex ? index + 2 : index + 1));
      menuitem.setEnabled(!readOnly && editable);
      menu.add(menuitem);
    }
    {
      JMenuItem menuitem = new JMenuItem();
      menuitem.setUI(new VelsanixMenuItemUI());
      menuitem.setText(localize(APPEND_FIELD));
      menuitem.setMnemonic(localizeMnemonic(APPEND_FIELD_MNEMONIC));
      menuitem.addActionListener(new AddFieldActionListener(record.getFieldCount()));
      menuitem.setEnabled(!readOnly);
      menu.add(menuitem);
    }
    {
      JMenuItem menuitem = new JMenuItem();
      menuitem.setUI(new VelsanixMenuItemUI());
      menuitem.setText(localize(REMOVE_FIELD));
      menuitem.setMnemonic(localizeMnemonic(REMOVE_FIELD_MNEMONIC));
      menuitem.setAccelerator(CatalogRecordTable.REMOVE_ROW_ACCELERATOR);
      menuitem.addActionListener(new RemoveFieldActionListener(field));
      menuitem.setEnabled(!readOnly && removable);
      menu.add(menuitem);
    }

    // Only add the Link/Unlink menu items if the record allows paired fields
    //
    if (record.pairedFieldsAllowed() && !table.isCellEditFailed() && table.stopCellEditing()) {
      {
        // The action listener is attached only when the item is enabled.
        boolean linkable = !readOnly && (field != null && field.canLink());
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(LINK_FIELDS));
        menuitem.setMnemonic(localizeMnemonic(LINK_FIELDS_MNEMONIC));
        menuitem.setAccelerator(CatalogRecordTable.LINK_ROWS_ACCELERATOR);
        if (linkable) menuitem.addActionListener(new LinkFieldActionListener(field));
        menuitem.setEnabled(linkable);
        menu.add(menuitem);
      }
      {
        boolean unlinkable = !readOnly && (field != null && field.isLinked());
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(UNLINK_FIELDS));
        menuitem.setMnemonic(localizeMnemonic(UNLINK_FIELDS_MNEMONIC));
        menuitem.setAccelerator(CatalogRecordTable.UNLINK_ROWS_ACCELERATOR);
        if (unlinkable) menuitem.addActionListener(new UnlinkFieldActionListener(field));
        menuitem.setEnabled(unlinkable);
        menu.add(menuitem);
      }
    }

    // ...only add the Add/Remove SubField menu items if we are editing the indicators or a
    // subfield tag; also, only do this if we are not in a "coded record" situation
    //
    if ((element instanceof MarcRecordFieldIndicator || element instanceof MarcRecordFieldSubField) &&
        !(field instanceof MarcRecordCodedField)) {
      MarcRecordDataField datafield = (MarcRecordDataField) field;

      int flags = 0;
      if (field != null) {
        row = getFieldRow(field);
        tablemodel = table.getTableModel();
        // Flags are read from the field's tag cell, not from the clicked row, so policy read-only
        // applies to every subfield of the field.
        CatalogRecordTableModel.CellValue cellvalue = tablemodel.getCellValueAt(row, 1);
        if (cellvalue == null) return null;
        flags = cellvalue.m_flags;
      }

      MarcRecordFieldSubField subfield = null;
      if (element instanceof MarcRecordFieldSubField) subfield = (MarcRecordFieldSubField) element;
      else if (element instanceof MarcRecordFieldIndicator) subfield = datafield.getSubField(0);
      index = datafield.getSubFieldIndex(subfield);

      boolean fieldReadOnly = (readOnly || (flags & CatalogRecordTableModel.CellValue.READONLY) != 0);
      boolean enabled = (element instanceof MarcRecordFieldSubField);

      menu.addSeparator();
      {
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(ADD_SUBFIELD_BEFORE));
        menuitem.setMnemonic(localizeMnemonic(ADD_SUBFIELD_BEFORE_MNEMONIC));
        menuitem.addActionListener(new AddSubFieldActionListener(datafield, index));
        menuitem.setEnabled(!fieldReadOnly && enabled);
        menu.add(menuitem);
      }
      {
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(ADD_SUBFIELD_AFTER));
        menuitem.setMnemonic(localizeMnemonic(ADD_SUBFIELD_AFTER_MNEMONIC));
        menuitem.addActionListener(new AddSubFieldActionListener(datafield, index + 1));
        menuitem.setEnabled(!fieldReadOnly && enabled);
        menu.add(menuitem);
      }
      {
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(APPEND_SUBFIELD));
        menuitem.setMnemonic(localizeMnemonic(APPEND_SUBFIELD_MNEMONIC));
        menuitem.addActionListener(new AddSubFieldActionListener(datafield, datafield.getSubFieldCount()));
        menuitem.setEnabled(!fieldReadOnly);
        menu.add(menuitem);
      }
      {
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(REMOVE_SUBFIELD));
        menuitem.setMnemonic(localizeMnemonic(REMOVE_SUBFIELD_MNEMONIC));
        menuitem.addActionListener(new RemoveSubFieldActionListener(subfield));
        menuitem.setEnabled(!fieldReadOnly && enabled);
        menu.add(menuitem);
      }
    }
    // ...only add the Add/Remove Coded SubField menu items if we are editing the indicators or a
    // subfield tag; also,only do this if we are in a "coded record" situation
    //
    if ((element instanceof MarcRecordCodedFieldPosition || element instanceof MarcRecordFieldIndicator || element instanceof MarcRecordFieldCodedSubField) &&
        (field instanceof MarcRecordCodedField)) {
      MarcRecordCodedField codedfield = (MarcRecordCodedField) field;

      int flags = 0;
      if (field != null) {
        row = getFieldRow(field);
        tablemodel = table.getTableModel();
        CatalogRecordTableModel.CellValue cellvalue = tablemodel.getCellValueAt(row, 1);
        if (cellvalue == null) return null;
        flags = cellvalue.m_flags;
      }

      MarcRecordFieldCodedSubField subfield = null;
      // A position's parent is taken to be its coded subfield, so the subfield actions apply to
      // that subfield.
      if (element instanceof MarcRecordCodedFieldPosition) subfield = (MarcRecordFieldCodedSubField) element.getParent();
      else if (element instanceof MarcRecordFieldCodedSubField) subfield = (MarcRecordFieldCodedSubField) element;
      else if (element instanceof MarcRecordFieldIndicator) subfield = codedfield.getSubField(0);
      index = codedfield.getSubFieldIndex(subfield);

      boolean iscoded = (element instanceof MarcRecordCodedFieldPosition || element instanceof MarcRecordFieldCodedSubField);
      boolean fieldReadOnly = (readOnly || (flags & CatalogRecordTableModel.CellValue.READONLY) != 0);

      menu.addSeparator();
      {
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(ADD_SUBFIELD_BEFORE));
        menuitem.setMnemonic(localizeMnemonic(ADD_SUBFIELD_BEFORE_MNEMONIC));
        menuitem.addActionListener(new AddCodedSubFieldActionListener(codedfield, index));
        menuitem.setEnabled(!fieldReadOnly && iscoded);
        menu.add(menuitem);
      }
      {
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(ADD_SUBFIELD_AFTER));
        menuitem.setMnemonic(localizeMnemonic(ADD_SUBFIELD_AFTER_MNEMONIC));
        menuitem.addActionListener(new AddCodedSubFieldActionListener(codedfield, index + 1));
        menuitem.setEnabled(!fieldReadOnly && iscoded);
        menu.add(menuitem);
      }
      {
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(APPEND_SUBFIELD));
        menuitem.setMnemonic(localizeMnemonic(APPEND_SUBFIELD_MNEMONIC));
        menuitem.addActionListener(new AddCodedSubFieldActionListener(codedfield, codedfield.getSubFieldCount()));
        menuitem.setEnabled(!fieldReadOnly);
        menu.add(menuitem);
      }
      {
        JMenuItem menuitem = new JMenuItem();
        menuitem.setUI(new VelsanixMenuItemUI());
        menuitem.setText(localize(REMOVE_SUBFIELD));
        menuitem.setMnemonic(localizeMnemonic(REMOVE_SUBFIELD_MNEMONIC));
        menuitem.addActionListener(new RemoveCodedSubFieldActionListener(subfield));
        menuitem.setEnabled(!fieldReadOnly && iscoded);
        menu.add(menuitem);
      }
    }

    // Set the cell popup menu's orientation
    //
    if (StationPreference.getLeftToRight()) {
      StateObject.setOrientation(menu, ComponentOrientation.LEFT_TO_RIGHT);
    } else {
      StateObject.setOrientation(menu, ComponentOrientation.RIGHT_TO_LEFT);
    }

    // Return the cell popup menu
    //
    return menu;
  }


  /**
   * Get the cell editor for the specified MARC element.
   *
   * @param element - the MARC element
   * @param expanded - true if the element is being expanded
   * @return TableCellEditor the cell editor
   */
  private TableCellEditor getElementCellEditor(CatalogRecordElement element, boolean expanded) {
    if (expanded) {
      if (element instanceof MarcRecordFieldTag) return getTagCellEditor();
      else if (element instanceof MarcRecordCodedFieldPosition) return m_codedPositionCellEditor;
      else if (element instanceof MarcRecordFieldPosition) return m_positionCellEditor;
      else if (element instanceof MarcRecordFieldIndicator) return m_indicatorCellEditor;
      else if (element instanceof MarcRecordFieldSubField) return m_subfieldCellEditor;
      else if (element instanceof MarcRecordFieldCodedSubField) return m_codedSubFieldCellEditor;
      else return null;
    }
    // Collapsed field rows
    else {
      if (element instanceof MarcRecordFieldTag) {
        // With ExpandableRows off, the collapsed tag gets the normal tag editor. With it on, a
        // plain text editor is used.
        if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(getTable(), "ExpandableRows"))) {
          return getTagCellEditor(); // non-expandable tag
        }
        return m_textFieldCellEditor; // expandable tag
      } else if (element instanceof MarcRecordFieldIndicators) return m_indicatorsCellEditor;
      else if (element instanceof MarcRecordFixedControlFieldContents) {
        // 006/007 contents are edited whole (their expanded position 00 is read-only); other
        // fixed contents are edited by position only
        String tag = ((MarcRecordFixedControlFieldContents) element).getField().getTag().getValue();
        if (tag.equals(FIXED_FIELD_006) || tag.equals(FIXED_FIELD_007)) return m_fixedfieldContentsCellEditor;
        return m_nonEditCellEditor; // Non editable
      } else if (element instanceof MarcRecordCodedFieldContents) return m_nonEditCellEditor; // coded fields cannot be edited
      else if (element instanceof MarcRecordDataFieldContents) return m_multilineTextFieldCellEditor;
      else return null;
    }
  }


  /**
   * Get the cell renderer for the specified MARC element.
   *
   * @param element - the MARC element
   * @param expanded - true if the element is being expanded
   * @return TableCellRenderer the cell renderer
   */
  private TableCellRenderer getElementCellRenderer(CatalogRecordElement element, boolean expanded) {
    if (expanded) {
      if (element instanceof MarcRecordCodedFieldPosition) return m_positionCellRenderer;
      else if (element instanceof MarcRecordFieldPosition) return m_positionCellRenderer;
      else if (element instanceof MarcRecordFieldCodedSubField) return m_codedSubFieldRenderer;
      else if (element instanceof MarcRecordFieldIndicator) return m_indicatorCellRenderer;
      else if (element instanceof MarcRecordFieldSubField) {
        // Hyperlink rendering is used only when the table is read-only and the subfield has a URL.
        // Otherwise a subfield renderer is returned only when the station character set is UTF8,
        // and null is returned in every other case.
        if (m_readOnlyTable && ((MarcRecordFieldSubField) element).hasURL()) return m_hyperLinkedCellRenderer;
        else if (Clib.strEqual(StationPreference.getCharacterSet(), "UTF8")) return m_subfieldCellRenderer;
        else return null;
      } else return null;
    }
    // Collapsed field rows
    else {
      if (element instanceof MarcRecordDataFieldContents) {
        if (m_readOnlyTable && ((MarcRecordDataFieldContents) element).hasURL()) {
          return m_hyperLinkedCellRenderer;
        }
        return m_multilineTextFieldCellRenderer;
      } else return null;
    }
  }


  /**
   * Get the column start for the specified text MARC element.
   *
   * @param element - the text MARC element
   * @return the column start
   */
  private int getElementCellColumnStart(CatalogRecordElement element) {
    // The *_TABLE_COLUMN constants are one above the model column, so subtracting 1 gives 2 and 3,
    // the same as INDICATORS_COLUMN and CONTENTS_COLUMN. Elements not listed return -1.
    if (element instanceof MarcRecordFieldTag) return 1;
    if (element instanceof MarcRecordFieldIndicator ||
        element instanceof MarcRecordFieldIndicators) return INDICATORS_TABLE_COLUMN - 1;
    if (element instanceof MarcRecordFieldPosition ||
        element instanceof MarcRecordFieldSubField ||
        element instanceof MarcRecordDataFieldContents ||
        element instanceof MarcRecordCodedFieldContents ||
        element instanceof MarcRecordFieldCodedSubField ||
        element instanceof MarcRecordControlFieldContents ||
        element instanceof MarcRecordFixedControlFieldContents) return CONTENTS_TABLE_COLUMN - 1;
    return -1;
  }


  /**
   * Get the column count for the specified text MARC element.
   *
   * @param element - the text MARC element
   * @return the column count
   */
  private int getElementCellColumnCount(CatalogRecordElement element, boolean expanded) {
    if (expanded) {
      // An expanded tag spans 3 columns and an expanded indicator spans 2. Everything else spans
      // 1.
      if (element instanceof MarcRecordFieldTag) return 3;
      else if (element instanceof MarcRecordFieldIndicator) return 2;
      else return 1;
    } else {
      // Collapsed elements occupy a single column
      return 1;
    }
  }


  /**
   * Create a label cell value for the specified MARC element.
   *
   * @param element - the MARC element
   * @return the cell value
   */
  private CatalogRecordTableModel.CellValue createLabelCellValue(CatalogRecordElement element) {
    String value = getRecordElementLabel(element);
    if (element instanceof MarcRecordFieldPosition) {
      MarcRecordFieldPosition position = (MarcRecordFieldPosition) element;
      int start = position.getStart();
      int length = position.getLength();
      StringBuffer strbuffer = new StringBuffer();
      // Positions are labelled with two-digit bounds. For example, start 6 and length 3 gives
      // "06-08", then a tab and the label. Length 1 gives "06". Right-to-left puts the label first
      // with two spaces. Values of 10 and above are not padded.
      if (StationPreference.getLeftToRight()) {
        String text = String.valueOf(start);
        if (text.length() == 1) strbuffer.append('0');
        strbuffer.append(text);
        if (length > 1) {
          strbuffer.append('-');
          text = String.valueOf(start + length - 1);
          if (text.length() == 1) strbuffer.append('0');
          strbuffer.append(text);
        }
        strbuffer.append('\t');
        strbuffer.append(value);
      } else {
        strbuffer.append(value);
        strbuffer.append("  ");
        String text = String.valueOf(start);
        if (text.length() == 1) strbuffer.append('0');
        strbuffer.append(text);
        if (length > 1) {
          strbuffer.append('-');
          text = String.valueOf(start + length - 1);
          if (text.length() == 1) strbuffer.append('0');
          strbuffer.append(text);
        }
      }
      value = strbuffer.toString();
    }
    return new CatalogRecordTableModel.CellValue(value,// the element label
        getLabelCellEditor(), // label cell editor
        getLabelCellRenderer(), // label cell renderer
        0, // column start
        1, // column count
        0); // no flags
  }


  /**
   * Create a cell value for the specified MARC element.
   *
   * @param element - the MARC element
   * @param flags - the cell flags
   * @param expanded - true if the element is being expanded
   * @return the cell value
   */
  private CatalogRecordTableModel.CellValue createElementCellValue(CatalogRecordElement element, int flags, boolean expanded) {
    int colStart = getElementCellColumnStart(element);
    int colCount = getElementCellColumnCount(element, expanded);
    return new CatalogRecordTableModel.CellValue(element, getElementCellEditor(element, expanded), getElementCellRenderer(element, expanded), colStart, colCount, flags);
  }


  /**
   * Add a new field to the MARC record for this table.
   *
   * @param index - the field index
   */
  private void addField(int index) {

    // Get the record for the table
    //
    MarcRecord record = (MarcRecord) getTable().getRecord();
    // The valid range is 0..field count inclusive, where the field count appends. Anything else is
    // ignored silently.
    if (index < 0 || index > record.getFieldCount()) return;
    try {

      // The record listener adds the table row for the new field
      //
      record.addField("" /*tag*/, index /*index*/);
    } catch (CatalogRecordEventVetoException t) {
      CatalogEditorUtilities.showErrorMessage(getTable(), t.getMessage(), true);
    }
  }


  /**
   * Remove a field from the MARC record for this table.
   *
   * @param field - the MARC field to remove
   */
  private void removeField(CatalogRecordField field) {
    if (field == null) return; // safety

    CatalogRecordTable table = getTable();
    int selectedrow = table.getSelectedRow();
    int selectedcol = table.getSelectedColumn();
    // The finally block reselects the earlier cell even after a veto, so focus returns to the
    // table.
    try {
      // Fields with link type 1 or 2 are never removed here. The user gets a message instead.
      if (field.getLinkType() == 1 || field.getLinkType() == 2) {
        BuiltinDialog.displayMessage(getTable(), Translation.translate("$<unlink_before_deleting>"));
      } else {
        // The record listener removes the table rows for the field
        //
        field.getRecord().removeField(field);
      }
    } catch (CatalogRecordEventVetoException t) {
      CatalogEditorUtilities.showErrorMessage(getTable(), t.getMessage(), true);
    } finally {
      // Return focus to the table
      //
      table.changeSelection(selectedrow, selectedcol, false, false, false);
    }
  }


  /**
   * Link the specified field.
   * @param field - the field to be linked
   */
  public void linkField(CatalogRecordField field) {
    CatalogRecordTable table = getTable();
    if (field == null) {
      // With a null field, the field of the selected row is used.
      field = getRowField(table.getSelectedRow());
    }
    if (field != null) {
      field.link();
      CatalogRecordField linked = field.getLinked();
      if (linked != null) {
        int fieldrow = getFieldRow(field);
        // An edit in the field's row is cancelled before its node is changed.
        if (fieldrow == table.getEditingRow()) table.cancelCellEditing();
        CatalogRecordTableModel tablemodel = table.getTableModel();
        ExpandableTableNode node = tablemodel.getNodeAt(fieldrow);
        if (node != null) node.setLinkType(field.getLinkType());
        int linkedrow = getFieldRow(linked);
        node = tablemodel.getNodeAt(linkedrow);
        if (node != null) node.setLinkType(linked.getLinkType());
        table.revalidate();
        table.repaint();

        // The first MarcRecordEventAdapter found on the record is notified for both fields. This
        // can be this builder's own RecordListener.
        MarcRecordEventAdapter adapter = getRecordAdapterListener();
        if (adapter != null) {
          adapter.afterModifyField(field);
          adapter.afterModifyField(linked);
        }

        fieldrow = getFieldRow(field);
        int column = table.convertColumnIndexToView(1);
        table.changeSelection(fieldrow, column, false, false);
      }
    }
  }


  /**
   * Unlink the specified field.
   * @param field - the field to be unlinked
   */
  public void unlinkField(CatalogRecordField field) {
    CatalogRecordTable table = getTable();
    if (field == null) {
      field = getRowField(table.getSelectedRow());
    }
    if (field != null) {
      CatalogRecordField linked = field.getLinked();
      if (linked != null) {
        int fieldrow = getFieldRow(field);
        if (fieldrow == table.getEditingRow()) table.cancelCellEditing();
        CatalogRecordTableModel tablemodel = table.getTableModel();
        // The linked field is read before unlinking, so both rows can be updated afterwards.
        field.unlink();
        ExpandableTableNode node = tablemodel.getNodeAt(getFieldRow(field));
        if (node != null) node.setLinkType(field.getLinkType());
        node = tablemodel.getNodeAt(getFieldRow(linked));
        if (node != null) node.setLinkType(linked.getLinkType());
        table.revalidate();
        table.repaint();

        MarcRecordEventAdapter adapter = getRecordAdapterListener();
        if (adapter != null) {
          adapter.afterModifyField(field);
          adapter.afterModifyField(linked);
        }

        fieldrow = getFieldRow(field);
        int column = table.convertColumnIndexToView(1);
        table.changeSelection(fieldrow, column, false, false);
      }
    }
  }


  /**
   * Add a subfield element to the specified MARC field.
   *
   * @param field - the data field to where the subfield element will be added
   * @param index - the index to add the subfield element to
   */
  private void addSubField(MarcRecordDataField field, int index) {
    if (field == null) return; // safety
    try {
      // The record listener adds the table row for the new subfield
      //
      field.addSubField("" /*tag*/, index /*index*/);
    } catch (CatalogRecordEventVetoException t) {
      CatalogEditorUtilities.showErrorMessage(getTable(), t.getMessage(), true);
    }
  }


  /**
   * Add a coded subfield element to the specified MARC field.
   *
   * @param field - the data field to where the coded subfield element will be added
   * @param index - the index to add the coded subfield element to
   */
  private void addCodedSubField(MarcRecordCodedField field, int index) {
    if (field == null) return; // safety
    try {
      // The record listener adds the table row for the new subfield
      //
      field.addSubField("" /*tag*/, index /*index*/);
    } catch (CatalogRecordEventVetoException t) {
      CatalogEditorUtilities.showErrorMessage(getTable(), t.getMessage(), true);
    }
  }


  /**
   * Remove the subfield element from the MARC field.
   *
   * @param subfield - the MARC subfield element to remove
   */
  private void removeSubField(MarcRecordFieldSubField subfield) {
    if (subfield == null) return; // safety
    try {
      // The record listener removes the table row for the subfield
      //
      MarcRecordDataField field = (MarcRecordDataField) subfield.getField();
      field.removeSubField(subfield);
    } catch (CatalogRecordEventVetoException t) {
      CatalogEditorUtilities.showErrorMessage(getTable(), t.getMessage(), true);
    }
  }


  /**
   * Remove the coded subfield element from the MARC field.
   *
   * @param subfield - the MARC coded subfield element to remove
   */
  private void removeCodedSubField(MarcRecordFieldCodedSubField subfield) {
    if (subfield == null) return; // safety
    try {
      // The record listener removes the table rows for the subfield
      //
      MarcRecordCodedField field = (MarcRecordCodedField) subfield.getField();
      field.removeSubField(subfield);
    } catch (CatalogRecordEventVetoException t) {
      CatalogEditorUtilities.showErrorMessage(getTable(), t.getMessage(), true);
    }
  }


  /**
   * Return the table row where the subfield is located.
   *
   * @param subfield - the MARC subfield element in the MARC field
   * @return the row index or -1 if the subfield is not in the MARC field
   */
  private int getSubFieldRow(MarcRecordFieldSubField subfield) {
    if (subfield == null) return -1;
    MarcRecordDataField field = (MarcRecordDataField) subfield.getField();
    int marcrow = getFieldRow(field);
    if (marcrow < 0) return -1;
    ExpandableTableNode node = getTable().getTableModel().getNodeAt(marcrow);
    // Children of an expanded data field are the indicators followed by the subfields, so the
    // search starts after the indicators. A collapsed field has no children, so -1 is returned.
    int index = field.getIndicatorCount();//indicators
    int count = node.getChildCount();
    for (; index < count; index++) {
      if (node.getChild(index).getValue() == subfield) return (marcrow + index + 1);
    }
    return -1;
  }


  /**
   * Notification that a MARC field was added to the <code>MarcRecord</code>
   * instance for this table.
   *
   * @param field - the added field
   * @param expand - true if field should be expanded
   */
  private void onAddField(CatalogRecordField field, final boolean expand) {
    if (field == null) return; // safety
    CatalogRecord record = field.getRecord();
    int index = record.getFieldIndex(field);
    if (index < 0) return; // safety
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tablemodel = table.getTableModel();
    CatalogRecordField next = (index < record.getFieldCount() - 1 ? record.getField(index + 1) : null);

    // Find the row of the next MARC field element
    //
    int rowcount = tablemodel.getRowCount();
    int rowindex = -1;
    // The next field that has a row is searched for, because hidden fields have none. If there is
    // no such field, the new row is appended.
    for (int index2 = index + 1, count = record.getFieldCount(); index2 < count; index2++) {
      int rowindex2 = getFieldRow(record.getField(index2));
      if (rowindex2 >= 0) {
        rowindex = rowindex2;
        break;
      }
    }
    if (rowindex < 0) rowindex = rowcount;

    // Get the table data for the new node
    //
    final Object[] rowdata = new Object[getColumnCount()];
    CatalogRecordFieldTag tag = field.getTag();
    rowdata[0] = createLabelCellValue(tag);
    rowdata[1] = createElementCellValue(tag, 0, false /* collapsed */);
    if (field instanceof MarcRecordDataField) {
      rowdata[INDICATORS_COLUMN] = createElementCellValue(((MarcRecordDataField) field).getIndicators(), 0, false /* collapsed */);
    }
    rowdata[CONTENTS_COLUMN] = createElementCellValue(field.getContents(), 0, false /* collapsed */);

    // Get the parent (root) node to where the MARC node will be added
    //
    ExpandableTableNode rootnode = tablemodel.getRootNode();

    // Get the node associated with the next field--if one, insert MARC node before it
    //
    ExpandableTableNode marknode = (rowindex < rowcount ? tablemodel.getNodeAt(rowindex) : null);

    // Add the MARC node to the record
    //
    int nodeindex = (marknode != null ? rootnode.getChildIndex(marknode) : rootnode.getChildCount());
    ExpandableTableNode node = new ExpandableTableNode(field);
    // The node goes in at the same root index as the next field's node, so node order keeps
    // matching row order.
    rootnode.addChild(node, nodeindex);
    tablemodel.insertRow(rowindex, rowdata);
    int selectedcol = table.convertColumnIndexToView(1);
    table.changeSelection(rowindex, selectedcol, false, false);
    // The new row is selected in the tag column before any expansion.
    if (expand) expandElementNode(node, rowindex, 1);
  }


  /**
   * Notification that a MARC field was removed from the <code>MarcRecord</code>
   * instance for this table.
   *
   * @param field - the removed field
   */
  private void onRemoveField(CatalogRecordField field) {
    int rowstart = getFieldRow(field);
    if (rowstart < 0) return; // safety
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tablemodel = table.getTableModel();
    ExpandableTableNode node = tablemodel.getNodeAt(rowstart);
    ExpandableTableNode parent = node.getParent();
    int selectedrow = table.getSelectedRow();

    // Remove expanded element contents
    //
    int rowcount = node.getChildCount();
    // Expanded rows are removed before the field's own row, while rowstart still points at it.
    for (int index = 0; index < rowcount; index++) {
      tablemodel.removeRow(rowstart + 1);
    }

    // Remove the child node
    //
    parent.removeChild(node);

    // Remove the node row
    //
    tablemodel.removeRow(rowstart);
  }


  /**
   * Notification that a MARC subfield was added to a MARC data
   * field for the <code>MarcRecord</code> instance for this table.
   *
   * @param element - the added MARC subfield
   */
  private void onAddSubField(MarcRecordFieldSubField element) {
    if (element == null) return; // safety
    MarcRecordDataField marcfield = (MarcRecordDataField) element.getField();
    int marcrow = getFieldRow(marcfield);
    if (marcrow < 0) return; // safety
    int index = marcfield.getSubFieldIndex(element);
    if (index < 0) return; // safety
    int indicatorcount = marcfield.getIndicatorCount();
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tableModel = table.getTableModel();
    // A collapsed field has no subfield rows: its own row shows the new contents.
    if (!tableModel.getNodeAt(marcrow).isExpanded()) return;

    // Get the table data for the new node
    //    
    Object[] data = new Object[getColumnCount()];
    data[0] = createLabelCellValue(element);

    // Set content cell
    //
    data[3] = createElementCellValue(element, 0, true /* expanded */);

    // Add the child node
    //
    ExpandableTableNode node = tableModel.getNodeAt(marcrow);
    // A subfield's child index is counted after the indicator children, and its row is one further
    // down. For example, with the field at row 10 and 2 indicators, subfield 0 is child 2 at row
    // 13.
    int nodeindex = indicatorcount + index;
    ExpandableTableNode subnode = new ExpandableTableNode(element);
    node.addChild(subnode, nodeindex);

    // Add the MARC field element row
    //
    int rowIndex = marcrow + indicatorcount + index + 1;
    tableModel.insertRow(rowIndex, data);
    int selectedcol = table.convertColumnIndexToView(3);
    table.changeSelection(rowIndex, selectedcol, false, false);
  }


  /**
   * Notification that a MARC Coded subfield was added to a MARC data
   * field for the <code>MarcRecord</code> instance for this table.
   *
   * @param element - the added MARC Coded subfield
   */
  private void onAddCodedSubField(MarcRecordFieldCodedSubField element) {
    if (element == null) return; // safety
    MarcRecordCodedField marcfield = (MarcRecordCodedField) element.getField();
    int marcrow = getFieldRow(marcfield);
    if (marcrow < 0) return; // safety
    int index = marcfield.getSubFieldIndex(element);
    if (index < 0) return; // safety
    int indicatorcount = marcfield.getIndicatorCount();
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tableModel = table.getTableModel();

    int rowIndex = getAddedSubFieldRow(tableModel, marcrow, indicatorcount, index);

    // Get the table data for the new node
    //    
    Object[] data = new Object[getColumnCount()];
    data[0] = createLabelCellValue(element);

    // Set content cell
    //
    data[3] = createElementCellValue(element, 0, true /* expanded */);

    // Add the child node
    //
    ExpandableTableNode node = tableModel.getNodeAt(marcrow);
    // A field node's child index is its row offset minus one, because child 0 sits in the row
    // right after the field row.
    int nodeindex = rowIndex - marcrow - 1;
    ExpandableTableNode subnode = new ExpandableTableNode(element);
    node.addChild(subnode, nodeindex);

    tableModel.insertRow(rowIndex, data);
    int selectedcol = table.convertColumnIndexToView(3);
    table.changeSelection(rowIndex, selectedcol, false, false, true);
  }

  // Take into account positions
  private int getAddedSubFieldRow(CatalogRecordTableModel model, int marcrow, int indicatorcount, int index) {
    // Returns the row a coded subfield at the given index occupies. Each earlier subfield takes
    // one row plus one row per position. For example, with the field at row 5, 2 indicators, and
    // subfield 0 holding 3 positions, subfield 1 starts at row 5+2+1+4 = 12.
    int rowIndex = marcrow + indicatorcount + 1 /* indicator row(s) */;
    if (index > 0) { // Skip the preceding subfields
      for (int k = 0; k < index; k++) {
        // Every row stepped on here must hold a MarcRecordFieldCodedSubField node. The cast
        // depends on the field being expanded with subfield rows directly after the indicator
        // rows.
        MarcRecordFieldCodedSubField subfield = (MarcRecordFieldCodedSubField) model.getNodeAt(rowIndex).getValue();
        int poscount = subfield.getPositions().length;
        rowIndex += (1 + poscount); /* this subfield row plus position rows */
      }
    }
    return rowIndex;
  }

  /**
   * Notification that a MARC subfield was removed from a MARC data
   * field for the <code>MarcRecord</code> instance for this table.
   *
   * @param element - the removed MARC subfield
   */
  private void onRemoveSubField(MarcRecordFieldSubField element) {
    if (element == null) return; // safety
    MarcRecordDataField marcfield = (MarcRecordDataField) element.getField();
    int marcrow = getFieldRow(marcfield);
    if (marcrow < 0) return; // safety
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tablemodel = table.getTableModel();

    // Remove the subfield element
    //
    ExpandableTableNode node = tablemodel.getNodeAt(marcrow);
    int selectedrow = table.getSelectedRow();
    int rowIndex = -1;
    int subfieldcount = node.getChildCount();
    // Subfield children start after the indicator children. The matching row is the child index
    // plus one below the field row.
    for (int j = marcfield.getIndicatorCount(); j < subfieldcount; j++) {
      ExpandableTableNode node2 = node.getChild(j);
      if (node2.getValue() == element) {
        // Remove the empty row
        //
        rowIndex = marcrow + j + 1 /* add row for indicators */;
        node.removeChild(j);
        tablemodel.removeRow(rowIndex);
        break;
      }
    }
    // Final touch
    //
    if (rowIndex >= 0 && selectedrow >= rowIndex) {
      // A selection inside the field's former child rows is pulled back into range, and one below
      // them moves up by one. A selection above the removed row is left as it is.
      if (selectedrow <= marcrow + subfieldcount) selectedrow = Math.min(rowIndex, marcrow + subfieldcount - 1);
      else selectedrow--;
      table.setSelectedRow(selectedrow);
    }
  }


  /**
   * Notification that a Coded MARC subfield was removed from a MARC data
   * field for the <code>MarcRecord</code> instance for this table.
   *
   * @param element - the removed Coded MARC subfield
   */
  private void onRemoveCodedSubField(MarcRecordFieldCodedSubField element) {
    if (element == null) return; // safety
    MarcRecordCodedField marcfield = (MarcRecordCodedField) element.getField();
    int marcrow = getFieldRow(marcfield);
    if (marcrow < 0) return; // safety
    CatalogRecordTable table = getTable();
    CatalogRecordTableModel tablemodel = table.getTableModel();

    // Remove the subfield element
    //
    ExpandableTableNode node = tablemodel.getNodeAt(marcrow);
    int selectedrow = table.getSelectedRow();
    int rowIndex = -1;
    int subfieldcount = node.getChildCount();
    int numberRemoved = 0;
    for (int j = marcfield.getIndicatorCount(); j < subfieldcount; j++) {
      ExpandableTableNode node2 = node.getChild(j);
      if (node2.getValue() == element) {
        // Remove the subfield row and its position rows
        //
        numberRemoved = (element.getElementCount() + 1);
        // removeChild(j) is repeated, because each removal shifts the next position child into
        // slot j and its row into the same table row. For example, a subfield with 3 positions
        // removes 4 rows from one index.
        for (int k = 0; k < numberRemoved; k++) {
          rowIndex = marcrow + j + 1;
          node.removeChild(j);
          tablemodel.removeRow(rowIndex);
        }
        break;
      }
    }

    // Final touch
    //
    if (rowIndex >= 0 && selectedrow >= rowIndex) {
      if (selectedrow <= marcrow + subfieldcount) selectedrow = Math.min(rowIndex, marcrow + (subfieldcount - numberRemoved));
      else selectedrow--;
      // The new selection is applied on the event thread, after the remove event has finished.
      final int selectRow = selectedrow;
      // Select the row later on the event thread
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          table.setSelectedRow(selectRow);
        }
      });
    }
  }


  /**
   * Notification that a MARC field was hidden from the <code>MarcRecord</code>
   * instance for this table.
   *
   * @param field - the hidden field
   */
  private void hideField(CatalogRecordField field) {
    int fieldrow = getFieldRow(field);
    // A field that already has no row is not removed again.
    if (fieldrow < 0) return; // safety
    onRemoveField(field);
  }


  /**
   * Notification that a MARC field was made visible in the <code>MarcRecord</code>
   * instance for this table.
   *
   * @param field - the added field
   */
  private void showField(CatalogRecordField field) {
    int fieldrow = getFieldRow(field);
    // A field that already has a row is not added twice.
    if (fieldrow >= 0) return; // safety
    onAddField(field, false);
  }


  /**
   * Install the record listener on the table's record.
   */
  private void installRecordListener() {
    CatalogRecord record = getTable().getRecord();
    if (record != null && !record.isEventListener(m_recordListener)) {
      record.addEventListener(m_recordListener);
    }
  }


  /**
   * Uninstall the record listener from the table's record.
   */
  private void uninstallRecordListener() {
    CatalogRecord record = getTable().getRecord();
    if (record != null && record.isEventListener(m_recordListener)) {
      record.removeEventListener(m_recordListener);
    }			
  }


  /**
   * Update the element node label.
   *
   * @param element - the MARC element
   */
  private void updateElementLabel(CatalogRecordElement element) {
    if (element instanceof MarcRecordFieldTag) {

      // Get the table row of the Marc record
      //
      int[] coords = getElementCoords(element);
      if (coords == null) return;
      int row = coords[0];
      if (row < 0) return;

      CatalogRecordTable table = getTable();
      CatalogRecordTableModel tableModel = table.getTableModel();

      // Update the row with the new tag label
      //
      tableModel.setValueAt(getRecordElementLabel(element), row, 0 /* label column */);

      // Update the expanded rows
      //
      if (tableModel.isRowExpanded(row)) {
        // When expanded, indicator labels start one row below the field, and subfield labels
        // follow them. For example, with the field at row 4 and 2 indicators, the indicators are
        // at rows 5 and 6, and subfields start at row 7.
        MarcRecord record = (MarcRecord) element.getRecord();
        MarcStandard marcStandard = MarcRecordUtilities.getMarcStandard(record);
        if (marcStandard.isDataFieldTag(record.getRecordFormat(), element.getValue())) {
          MarcRecordDataField marcField = (MarcRecordDataField) ((MarcRecordFieldTag) element).getField();
          MarcRecordFieldIndicators indicators = marcField.getIndicators();
          int elementCount = indicators.getElementCount();
          for (int i = 0; i < elementCount; i++) {
            CatalogRecordElement element2 = indicators.getElement(i);
            tableModel.setValueAt(getRecordElementLabel(element2), row + i + 1, 0 /* label column */);
          }
          MarcRecordDataFieldContents contents = (MarcRecordDataFieldContents) marcField.getContents();
          int fieldCount = contents.getElementCount();
          for (int i = 0; i < fieldCount; i++) {
            CatalogRecordElement element2 = contents.getElement(i);
            tableModel.setValueAt(getRecordElementLabel(element2), row + elementCount + i + 1, 0 /* label column */);
          }
        }
      }
    } else if (element instanceof MarcRecordFieldIndicators) {

      // Get the parent MARC record
      //
      CatalogRecordField field = ((MarcRecordFieldIndicators) element).getField();

      // Get the table row of the MARC field element
      //
      int row = getFieldRow(field);
      if (row < 0) return;

      // Update the field parent
      //
      CatalogRecordTableModel tableModel = getTable().getTableModel();
      tableModel.setValueAt(getRecordElementLabel(field.getTag()), row, 0 /* label column */);
    } else if (element instanceof MarcRecordFieldIndicator) {

      // Get the indicators parent
      //
      CatalogRecordField field = ((MarcRecordFieldIndicator) element).getField();

      // Get the table row of the MARC field element
      //
      int row = getFieldRow(field);
      if (row < 0) return;

      // Update the field parent
      //
      CatalogRecordTableModel tableModel = getTable().getTableModel();
      tableModel.setValueAt(getRecordElementLabel(field.getTag()), row, 0 /* label column */);
    }

    // Handle subfield elements
    //
    else if (element instanceof MarcRecordFieldSubField) {

      // Get the table row of the Marc record
      //
      int[] coords = getElementCoords(element);
      if (coords == null) return;
      int row = coords[0];
      if (row < 0) return;

      // Update the row with the new text
      //
      CatalogRecordTableModel tableModel = getTable().getTableModel();
      tableModel.setValueAt(getRecordElementLabel(element), row, 0 /* label column */);
    }
  }


  /**
   * Return the default indicator values for the field.
   *
   * @param fieldtag - the field tag
   * @return the default indicators
   */
  protected String getFieldDefaultIndicators(String fieldtag) {
    String newindicators = "";
    MarcRecord record = (MarcRecord) getTable().getRecord();
    String defvalue = String.valueOf(MarcRecordUtilities.getDefaultIndicatorValue(record));
    MarcStandard standard = MarcRecordUtilities.getMarcStandard(record);
    int indcount = standard.getFieldIndicatorCount();
    MarcRecordPolicy recordpolicy = (MarcRecordPolicy) getTable().getRecordPolicy();
    // Indicators are numbered from 1. Each one takes its policy default, or the record's default
    // indicator character when there is no policy or the default is empty. For example, with
    // policy "0" for indicator 1 and no policy for indicator 2, the result is "0" followed by the
    // record default.
    for (int index = 1; index <= indcount; index++) {
      CatalogRecordPolicy.PolicyInfo policyinfo = MarcEditorUtilities.getIndicatorPolicyInfo(recordpolicy, fieldtag, index);
      if (policyinfo == null) {
        newindicators += defvalue;
        continue;
      }
      String value = policyinfo.getDefaultValue();
      newindicators += (StringUtilities.length(value) > 0 ? value : defvalue);
    }
    return newindicators;
  }


  /**
   * Clean up record-specific data.
   */
  @Override
  public void cleanup() {
    super.cleanup();
    if (m_indicatorCellEditor != null) {
      m_indicatorCellEditor.cleanup();
      m_indicatorCellEditor = null;
    }
    if (m_fixedfieldContentsCellEditor != null) {
      m_fixedfieldContentsCellEditor.cleanup();
      m_fixedfieldContentsCellEditor = null;
    }
    if (m_indicatorsCellEditor != null) {
      m_indicatorsCellEditor.cleanup();
      m_indicatorsCellEditor = null;
    }
    if (m_positionCellEditor != null) {
      m_positionCellEditor.cleanup();
      m_positionCellEditor = null;
    }
    if (m_codedSubFieldCellEditor != null) {
      m_codedSubFieldCellEditor.cleanup();
      m_codedSubFieldCellEditor = null;
    }
    if (m_codedPositionCellEditor != null) {
      m_codedPositionCellEditor.cleanup();
      m_codedPositionCellEditor = null;
    }
    // After cleanup, installRecordListener has no listener to register, and the editors nulled
    // above are no longer usable.
    m_recordListener = null;
  }


  /**
   * @return the first MARC event adapter registered on the record
   */
  private MarcRecordEventAdapter getRecordAdapterListener() {
    CatalogRecord record = getTable().getRecord();
    MarcRecordEventAdapter listener = null;
    // The loop stops at the first MarcRecordEventAdapter. A record without one returns null.
    for (int index = 0; index < record.getEventListenerCount() && listener == null; index++) {
      CatalogRecordEventListener obj = record.getEventListener(index);
      if (obj instanceof MarcRecordEventAdapter) {
        listener = (MarcRecordEventAdapter) obj;
      }
    }
    return listener;
  }



  /** Listener for events received from the record. */
  private class RecordListener
      extends MarcRecordEventAdapter {
    /** Flag to determine if field is expanded. */
    Boolean m_expandAddedField = null;


    /**
     * Populate defaults for types "006" and "007" fields.
     *
     * @param field - the MARC field
     * @return true if field is populated, false otherwise
     */
    public boolean populate006_007(CatalogRecordField field) {
      boolean status = false;
      // Only fields with empty contents get defaults, so an existing 006/007 value is never
      // overwritten.
      if (StringUtilities.length(field.getContents().getValue()) == 0) {
        CatalogRecordTable table = MarcRecordTableBuilder.this.getTable();
        final CatalogRecordTableModel model = MarcRecordTableBuilder.this.getTable().getTableModel();
        MarcRecord record = (MarcRecord) table.getRecord();
        final String tag = field.getTag().getValue();
        MarcStandard standard = record.getMarcStandard();
        if (standard.isControlFieldTag(record.getRecordFormat(), tag) &&
            (tag.equals(FIXED_FIELD_007) ||
            tag.equals(FIXED_FIELD_006))) {
          String contents = MarcRecordTableBuilder.this.getFieldDefaultContents(tag);
          final int column = 1;
          // FALSE stops onAddField from expanding the new row, because expansion is left to the
          // dialog's runnable.
          m_expandAddedField = Boolean.FALSE;
          final CatalogRecordField f = field;
          // The dialog is opened later on the event thread, after the add or expand event has
          // finished. The default contents below are therefore set before the user sees the
          // dialog.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              JDialog dlg;
              // Launch dialog
              Container parent = table.getParent();
              // The dialog is centred on the enclosing CatalogEditor. If there is none, parent is
              // null and Swing centres it on the screen.
              while (parent != null && !(parent instanceof CatalogEditor)) {
                parent = parent.getParent();
              }
              JFrame owner = Subroutine.getApplicationFrame().getApplicationFrame();
              if (tag.equals(FIXED_FIELD_007)) {
                if (owner instanceof Frame) {
                  dlg = new PhysicalDescriptionHelper((Frame) owner, table, f);
                } else {
                  dlg = new PhysicalDescriptionHelper((Dialog) (Object) owner, table, f);
                }
              } else {
                if (owner instanceof Frame) {
                  dlg = new MaterialCharacteristicsHelper((Frame) owner, table, f);
                } else {
                  dlg = new MaterialCharacteristicsHelper((Dialog) (Object) owner, table, f);
                }
              }
              dlg.setLocationRelativeTo(parent);
              dlg.setVisible(true);

              // Populate fixed field on record and elements
              //

              String material = (tag.equals(FIXED_FIELD_007) ?
                ((PhysicalDescriptionHelper) dlg).getDefaultMaterialFixedField() :
                ((MaterialCharacteristicsHelper) dlg).getDefaultMaterialFixedField());
              int rowIndex = getFieldRow(f);
              int colIndex = column;
              ExpandableTableNode node = model.getNodeAt(rowIndex);
              // The material string is written to column 3, which holds the contents of an
              // expanded 006/007 because the contents are shifted one column to the right.
              // Both follow only when the dialog returned a non-empty value (OK was pressed).
              if (material != null && material.length() > 0) {
                model.setValueAt(material, rowIndex, colIndex + 2 /*because 006/007 kludged*/);
                expandElementNode(node, rowIndex, colIndex);
              }
            }
          });
          if (StringUtilities.length(contents) != 0) {
            field.getContents().setValue(contents);
          }
          status = true;
        }
      }
      return status;
    }


    /**
     * Handles notification that a MARC field was added to a record.
     *
     * @param event - the record event
     * @param field - the field added to the record
     * @param index - the index of the added field
     */
    public void afterAddField(CatalogRecordAddElementEvent event, CatalogRecordField field, int index) {
      try {
        String tag = field.getTag().getValue();
        if (StringUtilities.length(tag) != 0) {
          if (field instanceof MarcRecordDataField) {
            MarcRecordDataField datafield = (MarcRecordDataField) field;
            // Default indicators are applied only when the field arrives with none, so values
            // given to addField are kept.
            if (StringUtilities.length(datafield.getIndicators().getValue()) == 0) {
              String indicator = MarcRecordTableBuilder.this.getFieldDefaultIndicators(tag);
              if (StringUtilities.length(indicator) != 0) {
                datafield.getIndicators().setValue(indicator);
              }
            }
          }
          if (field instanceof MarcRecordCodedField) {
            MarcRecordCodedField codedfield = (MarcRecordCodedField) field;
            if (StringUtilities.length(codedfield.getIndicators().getValue()) == 0) {
              String indicator = MarcRecordTableBuilder.this.getFieldDefaultIndicators(tag);
              if (StringUtilities.length(indicator) != 0) {
                codedfield.getIndicators().setValue(indicator);
              }
            }
            // Coded fields are expanded later on the event thread instead of by onAddField, so the
            // row exists before expandElementNode looks it up.
            m_expandAddedField = Boolean.FALSE;
            final CatalogRecordField f = field;
            final CatalogRecordTableModel model = MarcRecordTableBuilder.this.getTable().getTableModel();
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                int rowIndex = getFieldRow(f);
                int colIndex = 1;
                ExpandableTableNode node = model.getNodeAt(rowIndex);
                MarcRecordTableBuilder.this.expandElementNode(node, rowIndex, colIndex);
              }
            });
          }
          if (StringUtilities.length(field.getContents().getValue()) == 0) {
            String content = MarcRecordTableBuilder.this.getFieldDefaultContents(tag);
            // populate006_007 is tried first. The tag's default contents are applied only when it
            // did not handle the field.
            if (!populate006_007(field)) {
              if (StringUtilities.length(content) != 0) {
                field.getContents().setValue(content);
              }
            }
          }
        }
      } catch (CatalogRecordEventVetoException t) {
        MarcRecordTableBuilder.this.showErrorMessage(t.getMessage(), true);
      } catch (Exception t) {
      }
      // This runs even when the defaults above failed, so every added field always gets a table
      // row. Any exception other than a veto is dropped silently.
      MarcRecordTableBuilder.this.onAddField(field, (m_expandAddedField != null ? m_expandAddedField.booleanValue() : false));
    }


    /**
     * Handles notification that a MARC field was removed to a record.
     *
     * @param event - the record event
     * @param field - the field removed from the record
     * @param index - the index of the removed field
     */
    public void afterRemoveField(CatalogRecordRemoveElementEvent event, CatalogRecordField field, int index) {
      MarcRecordTableBuilder.this.onRemoveField(field);
    }


    /**
     * Handles notification that a MARC subfield was added to a field in a
     * <code>MarcRecord</code>.
     *
     * @param event - the event to handle
     * @param element - the subfield that was added to the field
     * @param index - the index of the added subfield to the field
     */
    public void afterAddSubField(CatalogRecordAddElementEvent event, MarcRecordFieldSubField element, int index) {
      MarcRecordTableBuilder.this.onAddSubField(element);
    }


    /**
     * Handles notification that a MARC coded subfield was added to a field in a
     * <code>MarcRecord</code>.
     *
     * @param event - the event to handle
     * @param element - the subfield that was added to the field
     * @param index - the index of the added subfield to the field
     */
    public void afterAddCodedSubField(CatalogRecordAddElementEvent event, MarcRecordFieldCodedSubField element, int index) {
      MarcRecordTableBuilder.this.onAddCodedSubField(element);
    }


    /**
     * Handles notification that a MARC subfield was removed from a field in a
     * <code>MarcRecord</code>.
     *
     * @param event - the event to handle
     * @param element - the subfield that was removed from the field
     * @param index - the index of the removed subfield from the removed field
     */
    public void afterRemoveSubField(CatalogRecordRemoveElementEvent event, MarcRecordFieldSubField element, int index) {
      MarcRecordTableBuilder.this.onRemoveSubField(element);
    }

    /**
     * Handles notification that a MARC coded subfield was removed from a field in a
     * <code>MarcRecord</code>.
     *
     * @param event - the event to handle
     * @param element - the subfield that was removed from the field
     * @param index - the index of the removed subfield from the removed field
     */
    public void afterRemoveCodedSubField(CatalogRecordRemoveElementEvent event, MarcRecordFieldCodedSubField element, int index) {
      MarcRecordTableBuilder.this.onRemoveCodedSubField(element);
    }

    /**
     * Handles notification that a MARC position was removed from a coded subfield in a
     * <code>MarcRecord</code>.
     *
     * @param event - the event to handle
     * @param element - the position that was removed from the subfield
     * @param index - the index of the removed subfield from the removed field
     */
    public void afterRemoveCodedSubField(CatalogRecordRemoveElementEvent event, MarcRecordCodedFieldPosition element, int index) {
      MarcRecordFieldCodedSubField field = (MarcRecordFieldCodedSubField) element.getParent();
      MarcRecordTableBuilder.this.onRemoveCodedSubField(field);
    }

    /**
     * Handles notification that a field that was modified from a
     * <code>MarcRecord</code>.
     *
     * @param event - the event to handle
     */
    public void afterModifyElement(CatalogRecordModifyElementEvent event) {
      try {

        // Update the changed element label in all table locations
        //
        CatalogRecordElement element = event.getElement();
        // Labels are refreshed first for every kind of element. Tag-specific handling follows.
        MarcRecordTableBuilder.this.updateElementLabel(element);

        // Handle tag updates
        //
        if (element instanceof MarcRecordFieldTag) {

          // Get the new and old tags
          //
          String newTag = event.getNewValue();
          String oldTag = event.getOldValue();

          // Check if the field type changed in the MARC standard
          //
          MarcRecordField field = (MarcRecordField) ((MarcRecordFieldTag) element).getField();
          MarcRecord record = (MarcRecord) field.getRecord();
          MarcStandard standard = MarcRecordUtilities.getMarcStandard(record);
          int addedtype = standard.getFieldType(record.getRecordFormat(), newTag);
          int removedtype = standard.getFieldType(record.getRecordFormat(), oldTag);
          // A change of field type between the old and new tag forces the row to be rebuilt below
          // rather than updated in place.
          boolean typechanged = (addedtype != removedtype);

          // Check if the indicator values changed because of the field change
          //
          StringBuffer addedindicators = new StringBuffer();
          boolean linked = (field.getLinkType() == 1 ||
              field.getLinkType() == 2);
          MarcRecordPolicy recordpolicy = (MarcRecordPolicy) MarcRecordTableBuilder.this.getTable().getRecordPolicy();
          boolean indicatorschanged = false;
          // Indicators are carried over only when both the old and new tag give field type 4. Each
          // position keeps its old character only where the policy defines that indicator for both
          // tags; every other position becomes a space. For example, with 2 indicators and old
          // value "12", if only indicator 1 is defined for both tags, the result is "1 ".
          if (addedtype == 4 && removedtype == 4) {
            int indcount = MarcRecordUtilities.getMarcStandard(record).getFieldIndicatorCount();
            int index = 0;
            String oldindicators = (field instanceof MarcRecordDataField ? ((MarcRecordDataField) field).getIndicators().getValue() : null);
            if (oldindicators != null) {
              for (; index < indcount; index++)
                addedindicators.append(" ");
              for (int ind = 1; ind <= indcount; ind++) {
                CatalogRecordPolicy.PolicyInfo removedinfo = MarcEditorUtilities.getIndicatorPolicyInfo(recordpolicy, oldTag, ind);
                CatalogRecordPolicy.PolicyInfo addedinfo = MarcEditorUtilities.getIndicatorPolicyInfo(recordpolicy, newTag, ind);
                if (removedinfo != null && addedinfo != null) {
                  addedindicators.setCharAt(ind - 1, oldindicators.charAt(ind - 1));
                }
              }
              // indicatorschanged is acted on only when the field type did not change. A type
              // change rebuilds the field instead.
              indicatorschanged = !oldindicators.equals(addedindicators.toString());
            }
          }

          // Handle linked fields--reset link_type of linked fields
          //
          if (linked) {
            CatalogRecordField linkedfield = field.getLinked();
            // The $6 linking tag is adjusted on whichever field of the pair has link type 2: this
            // field if it has that type, otherwise the field it is linked to.
            if (field.getLinkType() == 2)
              ((MarcRecordDataField) field).adjust$6LinkingTag();
            else
              ((MarcRecordDataField) linkedfield).adjust$6LinkingTag();
            MarcRecordEventAdapter adapter = MarcRecordTableBuilder.this.getRecordAdapterListener();
            if (adapter != null) adapter.afterModifyField(linkedfield);
            MarcRecordTableBuilder.this.updateElementLabel(linkedfield.getTag());
          }

          // If the field type chaged, then remove the old row and
          // add a row for field
          //
          if (typechanged) {
            CatalogRecordTable table = MarcRecordTableBuilder.this.getTable();
            ExpandableTableNode node = table.getTableModel().getNodeAt(MarcRecordTableBuilder.this.getFieldRow(field));
            // Set before the field is removed and re-added, because afterAddField reads
            // m_expandAddedField when the re-added field arrives. An expanded row therefore comes
            // back expanded. It is reset to null in both branches below so that later additions
            // are not affected.
            m_expandAddedField = (node != null && node.isExpanded() ? Boolean.TRUE : Boolean.FALSE);

            int selectedrow = table.getSelectedRow();
            int selectedcol = table.getSelectedColumn();
            int index = record.getFieldIndex(field);
            String indicators = (field instanceof MarcRecordDataField ? ((MarcRecordDataField) field).getIndicators().getValue() : null);
            String contents = field.getContents().getValue();
            if (!standard.canAddField(record.getRecordFormat(), field.getTag().getValue(), field.getInstance())) {
              // The tag is not allowed here, so the field is removed with the MarcRecordValidator
              // listeners switched off. The earlier listener states are restored right away. The
              // message and the reselection are deferred to the event thread and run after this
              // event has finished.
              CatalogEditorUtilities.ListenerState[] oldstates = CatalogEditorUtilities.enableListeners(record, false, MarcRecordValidator.class);
              record.removeField(index);
              CatalogEditorUtilities.enableListeners(record, oldstates);
              final String erroredTag = newTag;
              // event thread job
              final int setRow = selectedrow;
              final int setColumn = selectedcol;
              final CatalogRecordTable setTable = table;
              m_expandAddedField = null;
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  setTable.changeSelection(setRow, setColumn, false, false, false);
                  String message = Translation.translate("$<create_edit_disabled>");
                  MessageFormat fmt = new MessageFormat(message);
                  BuiltinDialog.displayMessage(setTable.getParent(), MessageFormat.format(message, erroredTag));
                }
              });
            } else {

              // Temporarily remove record validator
              //
              CatalogEditorUtilities.ListenerState[] oldstates = CatalogEditorUtilities.enableListeners(record, false, MarcRecordValidator.class);

              // Change the field type
              //
              record.removeField(index);
              // The validator listeners stay off from the removal above until the finally block,
              // so removing and re-adding under the new tag is not validated on the way. The field
              // keeps its index, indicators and contents.
              try {
                record.addField(newTag, indicators, contents, index);
              } catch (RuntimeException t) {
                // Attempt to restore old field
                try {
                  // If adding under the new tag throws, the field is put back under the old tag at
                  // the same index. Any failure of that restore is dropped, and the first
                  // exception is rethrown. The finally block still re-enables the listeners and
                  // restores the selection.
                  record.addField(oldTag, indicators, contents, index);
                } catch (RuntimeException t2) {
                }
                throw t;
              } finally {
                // Restore enabled listeners
                //
                CatalogEditorUtilities.enableListeners(record, oldstates);
                table.changeSelection(selectedrow, selectedcol, false, false, false);
                m_expandAddedField = null;
              }
            }
          }

          // Handle indicator updates
          //
          else if (indicatorschanged && field instanceof MarcRecordDataField) {
            CatalogRecordTableModel tablemodel = MarcRecordTableBuilder.this.getTable().getTableModel();
            MarcRecordDataField datafield = (MarcRecordDataField) field;
            changeIndicators(tablemodel.getNodeAt(MarcRecordTableBuilder.this.getFieldRow(field)), datafield, addedindicators.toString());
            if (linked) {
              MarcRecordDataField linkedfield = (MarcRecordDataField) field.getLinked();
              changeIndicators(tablemodel.getNodeAt(MarcRecordTableBuilder.this.getFieldRow(linkedfield)), linkedfield, addedindicators.toString());
            }
          }
        }

        // Handle indicator updates
        // (just have to update the linked field in the map/table
        //
        else if (element instanceof MarcRecordFieldIndicator || element instanceof MarcRecordFieldIndicators) {
          CatalogRecordField field = ((element instanceof MarcRecordFieldIndicator) ? ((MarcRecordFieldIndicator) element).getField() : ((MarcRecordFieldIndicators) element).getField());
          // The indicators of a linked pair are kept in step elsewhere. Here only the linked
          // field's row labels are refreshed, per indicator when it is expanded and as a whole
          // when it is collapsed.
          if (field.getLinkType() == 1 || field.getLinkType() == 2) {
            MarcRecordDataField linkedfield = (MarcRecordDataField) field.getLinked();
            MarcRecord record = (MarcRecord) field.getRecord();
            MarcRecordEventAdapter adapter = MarcRecordTableBuilder.this.getRecordAdapterListener();
            if (adapter != null) adapter.afterModifyField(linkedfield);
            int rowstart = MarcRecordTableBuilder.this.getFieldRow(linkedfield);
            ExpandableTableNode node = MarcRecordTableBuilder.this.getTable().getTableModel().getNodeAt(rowstart);
            if (node.isExpanded()) {
              int indcount = linkedfield.getIndicatorCount();
              for (int j = 0; j < indcount; j++) {
                MarcRecordTableBuilder.this.updateElementLabel(linkedfield.getIndicator(j));
              }
            } else {
              MarcRecordTableBuilder.this.updateElementLabel(linkedfield.getIndicators());
            }
          }
        }
        // Handle coded subfield updates
        // (add the position rows of the modified coded subfield)
        //
        else if (element instanceof MarcRecordFieldCodedSubField) {
          // The position rows are inserted later on the event thread, so the modify event finishes
          // before the table changes. Row and index are looked up again inside the runnable, and
          // it does nothing if the field or subfield is gone by then.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              MarcRecordFieldCodedSubField subfield = (MarcRecordFieldCodedSubField) element;
              MarcRecordCodedField marcfield = (MarcRecordCodedField) subfield.getField();
              int marcrow = MarcRecordTableBuilder.this.getFieldRow(marcfield);
              if (marcrow < 0) return; // safety
              int index = marcfield.getSubFieldIndex(subfield);
              if (index < 0) return; // safety
              int indicatorcount = marcfield.getIndicatorCount();
              CatalogRecordTable table = MarcRecordTableBuilder.this.getTable();
              CatalogRecordTableModel tableModel = table.getTableModel();
              int rowIndex = MarcRecordTableBuilder.this.getAddedSubFieldRow(tableModel, marcrow, indicatorcount, index);
              int elementcount = subfield.getElementCount(); // how many rows to add ?
              ExpandableTableNode node = tableModel.getNodeAt(marcrow);
              for (int k = 0; k < elementcount; k++) {
                // Get the table data for the new node
                //    
                Object[] data = new Object[MarcRecordTableBuilder.this.getColumnCount()];
                MarcRecordCodedFieldPosition pos = (MarcRecordCodedFieldPosition) subfield.getElement(k);
                data[0] = MarcRecordTableBuilder.this.createLabelCellValue(pos);
                data[3] = MarcRecordTableBuilder.this.createElementCellValue(pos, 0, true /* expanded */);
                // Add the child node
                //
                int nodeindex = rowIndex - marcrow + k;
                ExpandableTableNode subnode = new ExpandableTableNode(pos);
                node.addChild(subnode, nodeindex);
                tableModel.insertRow(rowIndex + k + 1, data);
              }
              int selectedcol = table.convertColumnIndexToView(3);
              table.changeSelection(rowIndex + 1, selectedcol, false, false, true);
            }
          });
        }
      }
      catch (CatalogRecordEventVetoException t) {
        MarcRecordTableBuilder.this.showErrorMessage(t.getMessage(), true);
      } catch (Exception t) {
        // other exceptions are reported
        MarcRecordTableBuilder.this.showErrorMessage(t.getMessage() != null ? t.getMessage() : t.toString(), true);
      }
    }


    /**
     * Change indicator values.
     *
     * @param node - the node for indicator values
     * @param field - the MARC field to check
     * @param indicators - the indicator values
     */
    private void changeIndicators(ExpandableTableNode node, MarcRecordDataField field, String indicators) {
      if (node != null) {
        // An expanded field shows each indicator in its own row at column 2, so the characters go
        // into those cells. A collapsed field takes the whole string. The string must hold at
        // least as many characters as there are indicator elements.
        if (node.isExpanded()) {
          int indcount = field.getIndicators().getElementCount();
          CatalogRecordTableModel tablemodel = MarcRecordTableBuilder.this.getTable().getTableModel();
          for (int index = 0; index < indcount; index++)
            tablemodel.setValueAt(Character.valueOf(indicators.charAt(index)), MarcRecordTableBuilder.this.getFieldRow(field) + index + 1, 2 /*indicator column*/);
        } else {
          field.getIndicators().setValue(indicators);
        }
      }
    }


    /**
     * Handles notification that a property was changed in the <code>MarcRecord</code>.
     *
     * @param event - the event to handle
     * @param element - the element that was changed
     * @param property - the property name
     * @param oldValue - the old property value
     * @param newValue - the new property value
     */
    public void afterModifyProperty(CatalogRecordPropertyChangeEvent event, CatalogRecordElement element, String property, Object oldValue, Object newValue) {
      if (element instanceof CatalogRecordField) {
        if ("HideField".equals(property)) {
          boolean oldhide = ObjectUtilities.asBoolean(oldValue);
          boolean newhide = ObjectUtilities.asBoolean(newValue);
          if (oldhide && !newhide) MarcRecordTableBuilder.this.showField((CatalogRecordField) element);
          else if (!oldhide && newhide) MarcRecordTableBuilder.this.hideField((CatalogRecordField) element);
        }
      }
    }

  }


  /**
   * Listens for ADD SubField menu option and invokes addSubField.
   */
  private class AddSubFieldActionListener
      implements ActionListener {
    /** The MARC field for the action. */
    private final MarcRecordDataField m_field;
    /** The subfield index for the action. */
    private final int m_index;


    /**
     * Handles the action event that occurred.
     */
    public void actionPerformed(ActionEvent event) {
      CatalogRecordTable table = MarcRecordTableBuilder.this.getTable();
      if (!table.stopCellEditing()) return; // abort if canceled
      MarcRecordTableBuilder.this.addSubField(m_field, m_index);
    }


    /**
     * Construct the action listener.
     *
     * @param field - the MARC field to add the subfield to
     * @param index - the subfield index
     */
    public AddSubFieldActionListener(MarcRecordDataField field, int index) {
      m_field = field;
      m_index = index;
    }

  }



  /**
   * Listens for ADD Coded SubField menu option and invokes addCodedSubField.
   */
  private class AddCodedSubFieldActionListener
      implements ActionListener {
    /** The MARC coded field for the action. */
    private final MarcRecordCodedField m_field;
    /** The subfield index for the action. */
    private final int m_index;


    /**
     * Handles the action event that occurred.
     */
    public void actionPerformed(ActionEvent event) {
      CatalogRecordTable table = MarcRecordTableBuilder.this.getTable();
      if (!table.stopCellEditing()) return; // abort if canceled
      MarcRecordTableBuilder.this.addCodedSubField(m_field, m_index);
    }


    /**
     * Construct the action listener.
     *
     * @param field - the MARC coded field to add the subfield to
     * @param index - the subfield index
     */
    public AddCodedSubFieldActionListener(MarcRecordCodedField field, int index) {
      m_field = field;
      m_index = index;
    }

  }

  /**
   * Listens for LINK fields menu option and invokes linkField.
   */
  private class LinkFieldActionListener
      implements ActionListener {
    /** The MARC field for the action. */
    private final CatalogRecordField m_field;


    /**
     * Handles the action event that occurred.
     */
    public void actionPerformed(ActionEvent event) {
      MarcRecordTableBuilder.this.linkField(m_field);
    }


    /**
     * Construct the action listener.
     *
     * @param field - the MARC field to link
     */
    public LinkFieldActionListener(CatalogRecordField field) {
      m_field = field;
    }

  }

  /**
   * Listens for REMOVE SubField menu option and invokes removeSubField.
   */
  private class RemoveSubFieldActionListener
      implements ActionListener {
    /** The MARC subfield element for the action. */
    private final MarcRecordFieldSubField m_subfield;


    /**
     * Handles the action event that occurred.
     */
    public void actionPerformed(ActionEvent event) {
      CatalogRecordTable table = MarcRecordTableBuilder.this.getTable();
      // An edit in the subfield's own row is cancelled, not committed, so it is not written to a
      // subfield that is about to go.
      if (MarcRecordTableBuilder.this.getSubFieldRow(m_subfield) == table.getEditingRow()) {
        table.cancelCellEditing();
      }
      MarcRecordTableBuilder.this.removeSubField(m_subfield);
    }


    /**
     * Construct the action listener.
     *
     * @param subfield - the MARC subfield to remove
     */
    public RemoveSubFieldActionListener(MarcRecordFieldSubField subfield) {
      m_subfield = subfield;
    }
  }


  /**
   * Listens for REMOVE Coded SubField menu option and invokes removeCodedSubField.
   */
  private class RemoveCodedSubFieldActionListener
      implements ActionListener {
    /** The Coded MARC subfield for the action. */
    private final MarcRecordFieldCodedSubField m_subfield;


    /**
     * Handles the action event that occurred.
     */
    public void actionPerformed(ActionEvent event) {
      MarcRecordTableBuilder.this.removeCodedSubField(m_subfield);
    }


    /**
     * Construct the action listener.
     *
     * @param subfield - the MARC subfield to remove
     */
    public RemoveCodedSubFieldActionListener(MarcRecordFieldCodedSubField subfield) {
      m_subfield = subfield;
    }
  }


  /**
   * Listens for UNLINK fields menu option and invokes unlinkField.
   */
  private class UnlinkFieldActionListener
      implements ActionListener {
    /** The MARC field for the action. */
    private final CatalogRecordField m_field;


    /**
     * Handles the action event that occurred.
     */
    public void actionPerformed(ActionEvent event) {
      MarcRecordTableBuilder.this.unlinkField(m_field);
    }


    /**
     * Construct the action listener.
     *
     * @param field - the MARC field to unlink
     */
    public UnlinkFieldActionListener(CatalogRecordField field) {
      m_field = field;
    }

  }


  /**
   * Listens for REMOVE Field menu option and invokes removeField.
   */
  private class RemoveFieldActionListener
      implements ActionListener {
    /** The MARC field for the action. */
    private final CatalogRecordField m_field;


    /**
     * Handles the action event that occurred.
     */
    public void actionPerformed(ActionEvent event) {
      CatalogRecordTable table = MarcRecordTableBuilder.this.getTable();
      // An edit in the field's own row is cancelled before removal, for the same reason.
      if (MarcRecordTableBuilder.this.getFieldRow(m_field) == table.getEditingRow()) {
        table.cancelCellEditing();
      }
      MarcRecordTableBuilder.this.removeField(m_field);
    }


    /**
     * Construct the action listener.
     *
     * @param field - the MARC field to remove
     */
    public RemoveFieldActionListener(CatalogRecordField field) {
      m_field = field;
    }
  }


  /**
   * Listens for ADD Field menu option and invokes addField.
   */
  private class AddFieldActionListener
      implements ActionListener {
    /** The MARC field index for the action. */
    private final int m_index;


    /**
     * Handles the action event that occurred.
     */
    public void actionPerformed(ActionEvent event) {
      if (!MarcRecordTableBuilder.this.getTable().stopCellEditing()) return; // abort if canceled
      // The index was fixed when the menu was built. addField drops it if the record has shrunk
      // below it since then.
      MarcRecordTableBuilder.this.addField(m_index);
    }


    /**
     * Construct the action listener.
     *
     * @param index - the field index to add
     */
    public AddFieldActionListener(int index) {
      m_index = index;
    }

  }

}
