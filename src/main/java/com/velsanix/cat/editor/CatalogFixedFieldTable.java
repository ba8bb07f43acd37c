package com.velsanix.cat.editor;

import com.velsanix.cat.editor.components.FixedLengthTextFieldCellEditor;
import com.velsanix.cat.editor.components.InsetsBorder;
import com.velsanix.cat.editor.components.LabeledValue;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.cat.shared.util.TextUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlFieldContents;
import com.velsanix.hatwrapper.record.event.CatalogRecordAddElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventAdapter;
import com.velsanix.hatwrapper.record.event.CatalogRecordModifyElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordRemoveElementEvent;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Subroutine;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The CatalogFixedFieldTable class implements a table view for the
 *    fixed fields of a bibliographic record.
 * 
 * <p>The fixed fields information is displayed as four label/value column pairs.  The
 *    even columns display labels for the fixed field positions and the odd
 *    columns are where the value associated with each position is input.</p>
 * 
 * @see javax.swing.JTable                                             
 * 
 */
public class CatalogFixedFieldTable extends CatalogEditorTable {

   
   /**
    * Constructor used to create an instance of the fixed field table.
    */
   public CatalogFixedFieldTable() {
      super(new CatalogFixedFieldTableModel());

      setTableHeader(null);
      
      TableColumnModel columnModel = getColumnModel();
      int columnMargin = columnModel.getColumnMargin();
      // The margin is read before it is zeroed. The gap between pairs is then drawn by the table
      // border and the label borders in the grid color, instead of by the column margin.
      columnModel.setColumnMargin(0);
      setShowVerticalLines(false);      
      
      boolean leftToRight = getComponentOrientation().isLeftToRight();
      // The table border goes on the trailing side, and each label border goes on the leading
      // side.
      setBorder(new InsetsBorder(
      		leftToRight ? new Insets(0, 0, 0, columnMargin) : 
            	new Insets(0, columnMargin, 0, 0), getGridColor()));

      m_valueCellEditor = new ValueCellEditor();
      m_labelCellRenderer = new LabelCellRenderer(columnMargin, getGridColor(), leftToRight);
      
		final int columnCount = columnModel.getColumnCount();
		for (int i = 0; i < columnCount;  i++) {
			if (i % 2 == 0) {
			    columnModel.getColumn(i).setCellRenderer(m_labelCellRenderer);
			} else {
			    columnModel.getColumn(i).setCellEditor(m_valueCellEditor);
			}
		}
		
		// Value columns are capped at the width of an eight-column tab in the table's current
		// font; updateFont repeats this after a font change.
		final int tabWidth = (int)TextUtilities.getTabWidth(8, this);
		columnModel.getColumn(VALUE_COLUMN_1).setMaxWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_1).setPreferredWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_2).setMaxWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_2).setPreferredWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_3).setMaxWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_3).setPreferredWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_4).setMaxWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_4).setPreferredWidth(tabWidth);
        
        installKeyboardActions();
        
        m_recordListener = new RecordListener();
   }


   /**
    * This method is called when focus events occur for this component.
    * 
    * @param event - the focus event.
    */
   public void processFocusEvent(FocusEvent event) {
       super.processFocusEvent(event);      
       // When focus arrives from a check box, focus is requested again within the window.
       if (event != null && event.getID() == FocusEvent.FOCUS_GAINED) {          
           if ((event.getOppositeComponent() instanceof JCheckBox)) {  
	       	   requestFocusInWindow();
       	   }
       }
   }

   /**
    * Process a key stroke for this component.
    * 
    * @param keyStroke - the key stroke.
    * @param event - the key event.
    * @param condition - the search scope.
    * @param pressed - true if the key is pressed, false otherwise.
    */
   protected boolean processKeyBinding(KeyStroke keyStroke, 
                                       KeyEvent event,
                                       int condition, 
                                       boolean pressed) {
       // Comparing with == works because KeyStroke.getKeyStroke returns shared cached instances.
       // Only plain Page Up and Page Down with no modifiers are matched.
       if (keyStroke == KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0) ||
           keyStroke == KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0)) {
           final boolean scrollBack = keyStroke == 
               KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);
           
           // If this is not the viewport of a scroll pane, don't scroll the
           // table.
           if (!(getParent().getParent() instanceof JScrollPane)) {
           	   return false;
           }
               
           // Calculate the pixel location that corresponds to the page scroll
           //  that we want.
           Dimension vpSize = getParent().getSize();
           int selectedRow = getSelectionModel().getAnchorSelectionIndex();
           Rectangle rectangle = getCellRect(selectedRow, 0, true);

           // Calculate the pixel distance that will be scrolled
           rectangle.y += scrollBack ? -vpSize.height : vpSize.height;
           
           // Convert the pixel Y location to a row number
           int row = 0;
           int column = 0;
           // Example: with 20-pixel rows, selected row 5 and a 100-pixel viewport, y moves from
           // 100 to 200, which gives row 10 and a delta of 5. rowAtPoint returns -1 when the point
           // falls outside the table.
           row = rowAtPoint(rectangle.getLocation());

           // If the calculated row is -1 and this is a page down, then scroll to
           // the last cell of the table.
           if (row == -1 && !scrollBack) {
              // Past the end on page down, this row is one beyond the table; the clamp below
              // brings it back to the last row. Past the top on page up, -1 is kept and the clamp
              // turns it into row 0.
              row = getRowCount();
           }

           int deltaRow = row - selectedRow;
           int newRow = getSelectionModel().getAnchorSelectionIndex();
           int newCol = getColumnModel().getSelectionModel().
              getAnchorSelectionIndex();

           // Ensure that changing the selected cell is okay
           if (isEditing()) {
              if (!getCellEditor().stopCellEditing()) {
                 return false;
              }
           }

           // Don't select a row below the first row that does not contain any data.
           int rowCount = getRowCount();
          
           // If the last row has no position in the current column, the lowest row the selection
           // may reach is the one above it.
           Object value = getValueAt(rowCount - 1, newCol + column);
           if (value == null) {
           	  rowCount--;
           }
               
           changeSelection(
                Math.min(Math.max(newRow + deltaRow, 0), rowCount - 1),
                Math.min(Math.max(newCol + column, 0), 
                    getColumnCount() - 1), false, false);   
           // The key is reported as not consumed even though the selection was moved.
           return false;
       }
       return super.processKeyBinding(keyStroke, event, condition, pressed);
   }
   
   
   /**
    * Set the record for which the table model is based.
    * 
    * @param record the record
    */
   public void setRecord(CatalogRecord record) {
   	
   	// Only MARC records, or null to clear the table, are accepted.
   	if (record != null && !(record instanceof MarcRecord)) {
   		throw new IllegalArgumentException("invalid record type");
   	}
   	
      CatalogRecord oldRecord = getRecord();
      // The new record must be set before the rebuild, because buildTableModel reads it through
      // getRecord.
      super.setRecord(record);
      buildTableModel();
   	   
      // The listener follows the current record. The isEventListener checks keep it from being
      // registered twice, or removed from a record that never had it.
      if (oldRecord != null && oldRecord.isEventListener(m_recordListener)) {
         oldRecord.removeEventListener(m_recordListener);
      }
      if (record != null && !record.isEventListener(m_recordListener)) {
      	record.addEventListener(m_recordListener);
      }
      
      if (getRowCount() > 0) {
         // The first value cell is selected on a later event, after the rebuilt rows are in place.
         // An empty table gets no selection.
         SwingUtilities.invokeLater(new Runnable() { 
            public void run() {
               changeSelection(0, VALUE_COLUMN_1, false, false);
            }
         });
      }
   }
    

   //
   // @see JTable#updateUI()
   //
   public void updateUI() {
      super.updateUI();
      // JTable's constructor calls updateUI before this class's field initializers and constructor
      // body have run, so both helpers can still be null here.
      if (m_valueCellEditor != null) {
         m_valueCellEditor.updateUI();
      }
      if (m_labelCellRenderer != null) {
         m_labelCellRenderer.updateUI();
      }
   }
   
   /**
    * Update the value column widths for the current font.
    */
   public void updateFont() {
		TableColumnModel columnModel = getColumnModel();
		final int tabWidth = (int)TextUtilities.getTabWidth(8, this);
		columnModel.getColumn(VALUE_COLUMN_1).setMaxWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_1).setPreferredWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_2).setMaxWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_2).setPreferredWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_3).setMaxWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_3).setPreferredWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_4).setMaxWidth(tabWidth);
		columnModel.getColumn(VALUE_COLUMN_4).setPreferredWidth(tabWidth);
   }

   /**
    * This method is overriden to prevent selecting a cell that does
    * not contain fixed field data.
    * 
    * @see javax.swing.JTable#changeSelection
    */
   public void changeSelection(int row, 
                               int column,
                               boolean toggle, 
                               boolean extend,
                               boolean scroll) {
      // While an earlier cell edit has failed, all selection changes are refused.
      if (isCellEditFailed()) {         
         return;
      }
      // An even column, where 2 * (column / 2) == column, is a label column and is never
      // selectable. A null cell is one of the unused trailing slots of a partly filled last row.
      if (2 * (column / 2) == column || getValueAt(row, column) == null) {      	
         return;               // label column or empty cell
      }
      super.changeSelection(row, column, toggle, extend, scroll);
      if (!isCellEditFailed()) {
	      // Selecting a value cell also starts editing it at once. The two mouse adapters added
	      // here are removed again in editingStopped and editingCanceled, so each edit session
	      // adds them once.
	      if (editCellAt(row, column)) {
	         Component editorComponent = getEditorComponent(); 
	         if (editorComponent != null) {
	            editorComponent.addMouseListener(m_cellEditorMouseAdapter);
	            editorComponent.addMouseListener(m_tableCellFocusMouseAdapter);
				   getEditorComponent().requestFocusInWindow();
	         }
	      }
      }
   }
   
   public void requestFocus() {   	
   	super.requestFocus();
		// Listeners are called directly with a synthetic event whose id is 0, not
		// FocusEvent.FOCUS_GAINED, so a listener that tests the id will not match it.
		FocusListener[] listeners = getFocusListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] != null) {
			   listeners[i].focusGained(new FocusEvent(this, 0));
			}
		}
   }
   

   /**
    * Restores all the listeners stripped from the cell editors component.
    */
   protected void restoreMouseListeners() {
      // Adding a listener twice is not deduplicated by AWT, so this should run only once per edit
      // session.
      Component editorComponent = getEditorComponent(); 			
      if (editorComponent != null) {
         editorComponent.addMouseListener(m_cellEditorMouseAdapter);
         editorComponent.addMouseListener(m_tableCellFocusMouseAdapter);
      }
   }
   
   /**
    * The <code>editingStopped</code> method is invoked when the user 
    * has finished editing the value.
    * 
    * @param event a ChangeEvent object that describes the change that has occurred.
    */
   public void editingStopped(ChangeEvent event) {

      // Removed before super.editingStopped, while getEditorComponent still returns the editor.
      Component editorComponent = getEditorComponent(); 			
      if (editorComponent != null) {
         editorComponent.removeMouseListener(m_cellEditorMouseAdapter);
         editorComponent.removeMouseListener(m_tableCellFocusMouseAdapter);
      }

      super.editingStopped(event);
   }

   /**
    * The <code>editingCanceled</code> method is invoked when the user 
    * has canceled editing of the value.
    * 
    * @param event a ChangeEvent object that describes the change that has occurred.
    */
   public void editingCanceled(ChangeEvent event) {

      Component editorComponent = getEditorComponent(); 			
      if (editorComponent != null) {
         editorComponent.removeMouseListener(m_cellEditorMouseAdapter);
         editorComponent.removeMouseListener(m_tableCellFocusMouseAdapter);
      }

      super.editingCanceled(event);
   }
   

   /**
    * Get the table model used by this table.
    * @return the catalog fixed field table model.
    */
   public CatalogFixedFieldTableModel getTableModel() {
      return ((CatalogFixedFieldTableModel)getModel());
   }
   
   /**
    * Get the record element located at the given table location.
    * @param row the row position.
    * @param column the column position.
    * @return the catalog record element located at the given table location.
    */
   public CatalogRecordElement getRecordElement(int row, int column) {
      return getTableModel().getRecordElementAt(
         row, convertColumnIndexToModel(column));
   }


   /**
    * Get the label for the given record element.
    * @param element the record element.
    * @return the record element label.
    */
   public String getRecordElementLabel(CatalogRecordElement element) {
   	if (!(element instanceof MarcRecordFieldPosition)) {
   		return null;
   	}
      return MarcEditorUtilities.getPositionLabel(
         ((MarcRecordPolicy)getRecordPolicy()), (MarcRecordFieldPosition)element);
   }
   
   /**
    * Get the longer description text for the given record element.
    * @param element the record element.
    * @param index not used.
    * @return the record element description / short-help.
    */
   public String getRecordElementDescription(CatalogRecordElement element, int index) {
   	if (!(element instanceof MarcRecordFieldPosition)) {
   		return null;
   	}
      return MarcEditorUtilities.getPositionDescription(
         ((MarcRecordPolicy)getRecordPolicy()), (MarcRecordFieldPosition)element);
   }
   
   /**
    * Get the help text for the given record element.
    * @param element the record element.
    * @param index not used.
    * @return the record element help.
    */
   public String getRecordElementHelp(CatalogRecordElement element, int index) {
   	if (!(element instanceof MarcRecordFieldPosition)) {
   		return null;
   	}
      return MarcEditorUtilities.getPositionHelp(
         ((MarcRecordPolicy)getRecordPolicy()), (MarcRecordFieldPosition)element);
   }
   
   /**
    * Get the popup menu for the given location.
    * @param row the row position.
    * @param column the column position.
    * @param offset the index into the contents of the current cell editing component, where the popup list was requested.
    * @return the popup menu component / null if the popup menu is not enabled.
    */
   public JPopupMenu getCellPopupMenu(int row, int column, int offset) {
   	
   	CatalogRecordElement element = getRecordElement(row, column);
		if (!(element instanceof MarcRecordFieldPosition)) {
			return null;
		}
		
      String[] descriptionStrings = MarcEditorUtilities.getPositionDescriptions(
         ((MarcRecordPolicy)getRecordPolicy()), (MarcRecordFieldPosition)element);
      if (descriptionStrings == null || descriptionStrings.length == 0) {
			return null;
      }
      
   	LabeledValue[] label = LabeledValue.createLabeledValues(descriptionStrings);
   	ArrayList listItems = new ArrayList();
   	   	
   	for (int i = 0; i < label.length; i++) {       
         LabeledValue item = label[i];
         if (item == null) {
            continue;
         }
         
         String value = item.getValue();

         if (CatalogEditorUtilities.isDateValuePattern(value)) {
            // The date pattern character is rewritten to '#' before the value-pattern test below,
            // so the test sees the rewritten value.
            value = value.replace(DATE_PATTERN_CHARACTER, NUMERIC_PATTERN_CHARACTER);
         }
         
        	//Descriptive value patterns can not be applied to fixed field
        	if (CatalogEditorUtilities.isValuePattern(value)) {
        		continue;
        	}
         
   	   // The tab-separated layout must match PopupMenuHelper.setValue. Left to right the value
   	   // comes before the first tab; right to left it comes after it.
   	   if (StationPreference.getLeftToRight()) {
            listItems.add(value + "\t " + item.getLabel());
   	   } else {
            listItems.add(item.getLabel() + " \t" + value);
         }
      }
      
   	if (listItems.size() > 0) {

   	   final JPopupMenu menu = new JPopupMenu();
   	   final PopupMenuHelper helper = new PopupMenuHelper(row, column, offset);
   		final JList list = new JList(listItems.toArray());
   		list.setCellRenderer(new PopupListCellRenderer());
   		list.setVisibleRowCount(listItems.size());   		
	   	if (StationPreference.getLeftToRight()) {
	   		list.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	   		menu.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	   	} else {
	   		list.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	   		menu.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	   	}
   		
   		//Make sure popup menu does not exceed screen bounds.
   		GraphicsConfiguration gc = Subroutine.
   			getApplicationFrame().getApplicationFrame().getGraphicsConfiguration();
	      Toolkit tk = Toolkit.getDefaultToolkit();
	      Rectangle screenRect = gc.getBounds();
	      Insets insets = tk.getScreenInsets(gc);
	      screenRect.height -= Math.abs(insets.top + insets.bottom);

   		//Determine the number of visibleRows
	      int rowHeight = list.getInsets().top + list.getInsets().bottom +
	         list.getCellBounds(0, 0).height;
	      // Only the first cell's height is measured, so rows are assumed to be uniform. Example:
	      // 20-pixel rows, 60 items and 1000 usable pixels give 1200 > 1000, so 1000 / 20 - 1 = 49
	      // rows are shown.
	      if (rowHeight * listItems.size() > screenRect.height) {
	      	int rowCount = screenRect.height / rowHeight;
	      	list.setVisibleRowCount(rowCount - 1);
	      }
	      
			list.setBorder(BorderFactory.createEmptyBorder());
			list.setBackground(menu.getBackground());		
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addMouseListener(new MouseAdapter() {
	   		// A mouse release anywhere in the list closes the menu and applies whatever item is
	   		// selected at that moment.
	   		public void mouseReleased(MouseEvent event) {
	   			menu.setVisible(false);
	   			Object value = list != null ? list.getSelectedValue() : null;
	   			helper.setValue(value);
	   		}
	   	});
			list.addMouseMotionListener(new MouseMotionAdapter() {
		   	// Moving the pointer selects the item under it, so a release applies the item under
		   	// the pointer.
		   	public void mouseMoved(MouseEvent event) {
		   		int index = list.locationToIndex(event.getPoint());
		   		list.setSelectedIndex(index);		   		
		   	}
			});
			list.addKeyListener(new KeyAdapter() {
		   	public void keyReleased(KeyEvent event) {
		   		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
		   			menu.setVisible(false);
		   			Object value = list != null ? list.getSelectedValue() : null;
		   			helper.setValue(value);
		   		}
		   	}
			});			
	   	
			JScrollPane scrollPane = new JScrollPane(list);
	   	if (StationPreference.getLeftToRight()) {
	   		scrollPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	   	} else {
	   		scrollPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	   	}
			scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	   	menu.add(scrollPane);
	   	
         // Deferred to a later event, so the first item is selected and focused only after this
         // method has returned with the menu.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {               
         		list.setSelectedIndex(0);
            	list.requestFocus();
            }
         });
                  	
   		return menu;
   	}
   	      
   	return null;   
   }
   

   /**
    * Install the keyboard actions for the catalog fixed field table. The 
    * actions installed are:
    * <pre>
    *    selectLastColumn          Select the last value field in the row
    *    selectFirstColumn         Select the first value field in the row
    *    selectNextColumn          Select the next column value field (navigate horizontally)
    *    selectPreviousColumn      Select the previous column value field (navigate horizontally)
    *    selectNextColumnCell      Select the next value field, wrapping to the next row
    *    selectPreviousColumnCell  Select the previous value field, wrapping to the previous row
    * </pre>     
    */
   private void installKeyboardActions() {
      ActionMap actionMap = getActionMap();
      if (actionMap == null) {
         return;
      }
      actionMap.put(SELECT_LAST_COLUMN_BINDING, new SelectColumnAction(SelectColumnAction.SELECT_LAST_COLUMN));
      actionMap.put(SELECT_FIRST_COLUMN_BINDING, new SelectColumnAction(SelectColumnAction.SELECT_FIRST_COLUMN));
      actionMap.put(SELECT_NEXT_COLUMN_BINDING, new SelectColumnAction(SelectColumnAction.SELECT_NEXT_COLUMN));
      actionMap.put(SELECT_PREVIOUS_COLUMN_BINDING, new SelectColumnAction(SelectColumnAction.SELECT_PREVIOUS_COLUMN));
      actionMap.put(SELECT_NEXT_COLUMN_CELL_BINDING, new SelectColumnAction(SelectColumnAction.SELECT_NEXT_COLUMN_CELL));
      actionMap.put(SELECT_PREVIOUS_COLUMN_CELL_BINDING, new SelectColumnAction(SelectColumnAction.SELECT_PREVIOUS_COLUMN_CELL));
   }

   /**
    * Build the catalog fixed field table model. Each row holds up to four
    *    fixed field positions, a label in each even column and the value
    *    in the following odd column.
   */
   private void buildTableModel() {
      CatalogFixedFieldTableModel tableModel = getTableModel();
      // The rows are cleared before the null check, so a null record leaves the table empty.
      tableModel.setRowCount(0);  
      MarcRecord record = (MarcRecord)getRecord();
      if (record == null) {
         return;
      }    
	  
	  Object[] rowData = null;
	  // fieldIndex is not reset per field, so positions of consecutive fixed fields continue
	  // filling the same row. Example: 10 positions give rows of 4, 4 and 2, and the last row's
	  // columns 4 to 7 stay null.
	  int fieldIndex = 0;

      int count = record.getFieldCount();
      for (int index = 0; index < count; index++) {
         CatalogRecordField field = record.getField(index);
         // Only table fixed fields are shown. Fields whose "HideField" property reads as true are
         // skipped entirely, along with all their positions.
         if (field instanceof MarcRecordFixedControlField &&
             isTableFixedField((MarcRecordFixedControlField)field) &&
             !ObjectUtilities.asBoolean(field.getProperty("HideField"))) {

            MarcRecordFixedControlFieldContents contents = 
               (MarcRecordFixedControlFieldContents)field.getContents();
               
            int positionCount = contents.getElementCount();
            for (int i = 0; i < positionCount; i++) {
            	MarcRecordFieldPosition position = 
            		(MarcRecordFieldPosition)contents.getElement(i);
               String labelValue = getRecordElementLabel(position);

               switch(fieldIndex % 4) {
               case 0:
                  // Each row gets a new eight-slot array holding label, position pairs. Slots that
                  // are not filled stay null, and the rest of the table treats null as an empty
                  // cell.
                  rowData = new Object[8];
                  rowData[LABEL_COLUMN_1] = labelValue;
                  rowData[VALUE_COLUMN_1] = position;
                  break;
               case 1:
                  rowData[LABEL_COLUMN_2] = labelValue;
                  rowData[VALUE_COLUMN_2] = position;
                  break;
               case 2:
                  rowData[LABEL_COLUMN_3] = labelValue;
                  rowData[VALUE_COLUMN_3] = position;
                  break;
               case 3:
                  rowData[LABEL_COLUMN_4] = labelValue;
                  rowData[VALUE_COLUMN_4] = position;
                  tableModel.addRow(rowData);
                  rowData = null;
					break;
				default:
				   break;
               }
     	        fieldIndex++;
	     	}
         }
      }

	  // Adds the final row when the position count is not a multiple of four.
	  if (rowData != null) {
	     tableModel.addRow(rowData);
	  }

   }
   
   /**
    * Check whether a field is part of the fixed field table.
    * @param field the fixed field.
    * @return true if the field is part of the fixed field table, false otherwise.
   */
   private boolean isTableFixedField(MarcRecordFixedControlField field) {
      
      if (field == null) {
      	return false;
      }
      
      
      MarcRecord record = (MarcRecord)getRecord();
      if (record == null) {
      	return false;
      }
      
      // Membership depends only on these attribute bits: bit 1 alone is enough, and otherwise 2, 8
      // and 0x100000 must all be set.
      long fieldAttributes = record.getMarcStandard().getFieldAttributes(
         record.getMarcFormat(), record.getRecordFormat(), field.getTag().getValue());
               
      //Check if field is a default fixed field or is a supplementary fixed field 
      //defined for a specific material type.
   	if ((fieldAttributes & 1L) != 0L ||
   		 ((fieldAttributes & 2L) != 0L &&
   		  (fieldAttributes & 8L) != 0L &&
   		  (fieldAttributes & 0x100000L) != 0L)) {
   		return true;
   	} else {  
   		return false;
   	}
   }
   
   /**
    * Get the length of the given position.
    * @param position the position.
    * @return the length of the position / zero if the length could not be determined.
    */
   private int getPositionLength(MarcRecordFieldPosition position) {
      
      if (position == null) {
      	return 0;
      }
      
      MarcRecordFixedControlField field = (MarcRecordFixedControlField)position.getField();
      
      String materialType = MarcRecordUtilities.getFixedFieldMaterialTypeDependency(field);
      String fieldTag = field.getTag().getValue();
      int start = position.getStart();
      MarcRecordPolicy recordPolicy = (MarcRecordPolicy)getRecordPolicy();
      CatalogRecordPolicy.PolicyInfo info = recordPolicy.getPositionPolicyInfo(
         fieldTag, start, materialType);
      
      // Zero is returned when the policy has no position information for this tag, start and
      // material type.
      if (info instanceof MarcRecordPolicy.PositionPolicyInfo) {
      	MarcRecordPolicy.PositionPolicyInfo positionInfo = (MarcRecordPolicy.PositionPolicyInfo)info;
      	return positionInfo.getLength();
      } else {
      	return 0;
      }

   }
   
	/**
    * Selects the last or the first value cell of the table depending on the scroll direction.
	* 
	* @param scrollDirection 1 to select the last value cell; otherwise the first value cell is selected
	*/
   public void setCurrentCell(final int scrollDirection) {
   	
      final int row;
      final int column;
      
   	// Any value other than 1 selects the first value cell of row 0.
   	if (scrollDirection == CatalogEditor.SWITCHTO_LASTCELL) {
   		row = getRowCount() - 1;
   		column = getLastValueColumn(row);
   	} else {
   		row = 0;
   		column = VALUE_COLUMN_1;
   	}
   	
   	//Make sure the component gets painted before making the selection.
   	SwingUtilities.invokeLater(new Runnable() {
      	public void run() {
      	   changeSelection(row, column, false, false, true);
      	}      	
   	});
      
   }

   /**
    * Get the last column value that contains data for the given row.
    * @param row the row.
    * @return the last column value that contains data for the given row.
    */
   private int getLastValueColumn(int row) {
   	int column;
		// Starts at the last column (7) and steps by 2, so only value columns 7, 5, 3 and 1 are
		// tested. This relies on an even column count. If the row has no values, the loop ends at
		// 1 - 2, so -1 is returned.
		for (column = getColumnCount() - 1; 
			column >= VALUE_COLUMN_1; column-=2) {
			if (getValueAt(row, column) != null) {
				break;
			}
	   }
		return column;
   }
   
   //
   // @see Cleanup#cleanup()
   //
   public void cleanup() {
      
      super.cleanup();
      
      // Unregisters from the current record so it stops calling back into this table after
      // cleanup.
      if (getRecord() != null) {
         getRecord().removeEventListener(m_recordListener);
      }
      m_recordListener = null;
   
      // Remove this table's custom keyboard action listeners
      ActionMap actionMap = getActionMap();
      if (actionMap != null) {
         actionMap.remove(SELECT_LAST_COLUMN_BINDING);
         actionMap.remove(SELECT_FIRST_COLUMN_BINDING);
         actionMap.remove(SELECT_NEXT_COLUMN_BINDING);
         actionMap.remove(SELECT_PREVIOUS_COLUMN_BINDING);
         actionMap.remove(SELECT_NEXT_COLUMN_CELL_BINDING);
         actionMap.remove(SELECT_PREVIOUS_COLUMN_CELL_BINDING);
      }
      if (m_valueCellEditor != null) {
         m_valueCellEditor.cleanup();
         m_valueCellEditor = null;
      }
      m_labelCellRenderer = null;
      
      m_cellEditorMouseAdapter = null;
      m_tableCellFocusMouseAdapter = null;
   }
   
   
   private CatalogFixedFieldTable.RecordListener m_recordListener;
   private ValueCellEditor m_valueCellEditor;
   private LabelCellRenderer m_labelCellRenderer;
   private CatalogEditorTable.CellEditorMouseAdapter m_cellEditorMouseAdapter = new CatalogEditorTable.CellEditorMouseAdapter(this);
   private CatalogEditorTable.TableCellFocusMouseAdapter m_tableCellFocusMouseAdapter = new CatalogEditorTable.TableCellFocusMouseAdapter(this);
   
   private static final int LABEL_COLUMN_1 = 0;
   private static final int VALUE_COLUMN_1 = 1;
   private static final int LABEL_COLUMN_2 = 2;
   private static final int VALUE_COLUMN_2 = 3;
   private static final int LABEL_COLUMN_3 = 4;
   private static final int VALUE_COLUMN_3 = 5;
   private static final int LABEL_COLUMN_4 = 6;
   private static final int VALUE_COLUMN_4 = 7;
   
   private static final String SELECT_LAST_COLUMN_BINDING = "selectLastColumn";
   private static final String SELECT_FIRST_COLUMN_BINDING = "selectFirstColumn";
   private static final String SELECT_NEXT_COLUMN_BINDING = "selectNextColumn";
   private static final String SELECT_PREVIOUS_COLUMN_BINDING = "selectPreviousColumn";
   private static final String SELECT_NEXT_COLUMN_CELL_BINDING = "selectNextColumnCell";
   private static final String SELECT_PREVIOUS_COLUMN_CELL_BINDING = "selectPreviousColumnCell";
   static final char NUMERIC_PATTERN_CHARACTER = '#';
   static final char DATE_PATTERN_CHARACTER = '\u00A5';
   
   /**
    * The value cell editor class implements the cell editor for the fixed
    * field value column.
    */
   private class ValueCellEditor extends FixedLengthTextFieldCellEditor {
      /**
       * The constructor.
       */
      public ValueCellEditor() {
         super(2, 2);
         // A single click starts editing a value cell.
         setClickCountToStart(1);
      }

      /**
       * Returns the component used for this cell editor.
       * 
       * @param table the JTable that is asking the editor to edit
       * @param value the value of the cell to be edited
       * @param row the row of the cell being edited
       * @param column the column of the cell being edited
       * @return the component for editing
       */
      public Component getTableCellEditorComponent(JTable table, 
                                                   Object value, 
                                                   boolean isSelected, 
                                                   int row, 
                                                   int column) {
      	// Cells that hold no field position get no editor.
      	CatalogRecordElement element = ((CatalogEditorTable)table).getRecordElement(row, column);
      	if (!(element instanceof MarcRecordFieldPosition)) {
      		return null;
      	}
      	
		 Component component = super.getTableCellEditorComponent(table,
		                                      value, isSelected, row, column);

		 // The length limit is set after the superclass call, separately for each cell, from that
		 // position's policy length.
		 setEditorFixedLength(getPositionLength((MarcRecordFieldPosition)element));

		 return component;
      }
   }
   
   /**
    * The listener class for catalog record events of interest to this class.
    */
   private class RecordListener extends CatalogRecordEventAdapter {
      
      /**
       * Catalog record event callback method invoked just before the given 
       * record field is about to change and may be vetoed by this listener.
       * 
       * @param event the catalog record event which describes this change.
       * @return true if the change is approved and should proceed, false otherwise.
       */
   	public boolean beforeChange(CatalogRecordEvent event) {
   		// Never vetoes a change.
   		return true;
   	}
   	
   	/**
   	 * Catalog record event callback method invoked just after the given
   	 * record field has changed.
   	 * 
   	 * @param event the catalog record event which describes what changed.
   	 */
   	public void afterChange(CatalogRecordEvent event) {
         CatalogRecordElement element = event.getElement();
         MarcRecordFixedControlField field = null;
      	// The table is rebuilt only when a table fixed field is added or removed, or when its
      	// contents change. All other record events are ignored.
      	if ((event instanceof CatalogRecordAddElementEvent ||
      		  event instanceof CatalogRecordRemoveElementEvent) &&
      		 element instanceof MarcRecordFixedControlField) {
           field = (MarcRecordFixedControlField)element;
      	} else if (event instanceof CatalogRecordModifyElementEvent && 
	 	              element instanceof MarcRecordFixedControlFieldContents) {
           field = (MarcRecordFixedControlField)
         	  ((MarcRecordFixedControlFieldContents)element).getField();
      	}
         
      	if (field != null && isTableFixedField(field)) {
      	   buildTableModel();
      	} 
   	}
   }
   
   /**
    * The action class for processing select column commands.
    */
   private class SelectColumnAction extends AbstractAction {
      
      /** Used to select the last column value of the current row. */
      public static final int SELECT_LAST_COLUMN = 1;
      /** Used to select the first column value of the current row. */
      public static final int SELECT_FIRST_COLUMN = 2;
      /** Used to select the next column value for navigating horizontally. */
      public static final int SELECT_NEXT_COLUMN = 3;
      /** Used to select the previous column value for navigating horizontally. */
      public static final int SELECT_PREVIOUS_COLUMN = 4;
      /** Used to select the next column value in forward sequence. */
      public static final int SELECT_NEXT_COLUMN_CELL = 5;
      /** Used to select the previous column value in reverse sequence. */
      public static final int SELECT_PREVIOUS_COLUMN_CELL = 6;
      
      private final int m_select;
    
   	/**
   	 * The constructor.
   	 * @param select - the selection type.
   	 */
      public SelectColumnAction(int select) {
         m_select = select;
      }
   
   	/**
   	 * This method is called when an action event occurs for this component.
   	 * The select type determines the action that will be performed.
   	 * @param event - the action event.
   	 */
      public void actionPerformed(ActionEvent event) {

         // The flag is cleared first, because changeSelection refuses every move while it is set.
         clearCellEditFailedFlag();

         int row = 0;
         int column = 0;
         int selectedRow = getSelectedRow();
         int selectedColumn = getSelectedColumn();
         row = selectedRow;
         // column is still 0 here, so this sets it to -1. A select type not handled below leaves
         // it at -1, and the final guard then skips the selection change.
         column = column - 1;
         boolean switchTablesFailed = false;
            
         switch (m_select) {
         case SELECT_LAST_COLUMN:
            column = getLastValueColumn(selectedRow);
            break;
         case SELECT_FIRST_COLUMN:
            column = VALUE_COLUMN_1;
            break;
         case SELECT_NEXT_COLUMN:
         	// LABEL_COLUMN_2 (2) is used as the width of one label/value pair. Example: from
         	// column 3, the next column is 5, capped at the row's last value column.
         	column = Math.min(selectedColumn + LABEL_COLUMN_2, getLastValueColumn(selectedRow));
            break;
         case SELECT_PREVIOUS_COLUMN:
         	// From column 1 this gives 0, a label column, which changeSelection ignores, so the
         	// selection stays where it is.
         	column = Math.max(selectedColumn - LABEL_COLUMN_2, 0);
            break;
          case SELECT_NEXT_COLUMN_CELL:
             column = selectedColumn + LABEL_COLUMN_2;
             if (column > getLastValueColumn(selectedRow)) {
              	row = selectedRow + 1;
              	if (row >= getRowCount()) {
              		row = 0;
                      // After the last row, another table is asked to take over. The flag is set
                      // whenever a switch was requested, so this table does not move its own
                      // selection.
                      CatalogEditorUtilities.getEditor(CatalogFixedFieldTable.this).switchTablesIfPossible(CatalogEditor.SWITCHTO_RECORDTABLE, CatalogEditor.SWITCHTO_FIRSTCELL);
                      switchTablesFailed = true;
              	}
               column = VALUE_COLUMN_1;
            }
            break;
          case SELECT_PREVIOUS_COLUMN_CELL:
             column = selectedColumn - LABEL_COLUMN_2;
             if (column < 0) { 
            	 row = selectedRow - 1;
                 if (row < 0) { 
                     row = getRowCount() - 1;
                     CatalogEditorUtilities.getEditor(CatalogFixedFieldTable.this).switchTablesIfPossible(CatalogEditor.SWITCHTO_RECORDTABLE, CatalogEditor.SWITCHTO_LASTCELL);
                     switchTablesFailed = true;
                   }
               // Wrapping back lands on the last filled value column of the previous row.
               column = getLastValueColumn(row);
            }
            break;
         }
         
         // The selection changes only for a valid cell that differs from the current one.
         if (!switchTablesFailed && column >= 0 && row >= 0 && !(row == selectedRow && column == selectedColumn)) {
            changeSelection(row, column, false, false);
         }
      }
   }
   
   /**
    * The popup menu helper class is used to set the catalog fixed field table cell
    * editor text value corresponding to the item selected by the user from the popup
    * menu.
    */
   private class PopupMenuHelper {

   	private final int m_row;
   	private final int m_column;
   	private final int m_offset;

   	public PopupMenuHelper(int row, int column, int offset) {
   		super();
   		m_row = row;
   		m_column = column;
   		m_offset = offset;
   	}

   	/**
   	 * Set the value from the given value object.
   	 * @param value the value object.
   	 */
   	public void setValue(Object value) {
   		
   		// A null value leaves newValue empty, and the editor text is then cleared.
   		String newValue = "";
   		
   		if (value != null && value.toString() != null) {
   			String description = value.toString();
   			int index = description.indexOf('\t');
   			// An item with no tab, or with a tab in the first position, is ignored and the editor
   			// is left unchanged.
   			if (index <= 0) {
   				return;
   			} 
		   	if (StationPreference.getLeftToRight()) {
   				newValue = description.substring(0, index);
   		   	} else {
   				if (index + 1 < description.toString().length()) {
               newValue = description.substring(index + 1);
   				}
   		   	}
   		}
   		
   		// A single-character value is merged into the position's current value. Longer values
   		// replace the editor text as they are.
   		if (StringUtilities.length(newValue) == 1) {

   			MarcRecordUtilities.getDefaultPositionValue(
   				(MarcRecord)getRecord());
   			
   			MarcRecordFieldPosition recordElement = 
   				(MarcRecordFieldPosition)getRecordElement(m_row, m_column);
   			String oldValue = recordElement.getValue();
   			int length = StringUtilities.length(oldValue);
   			// An offset inside the old value puts the character at that offset by way of
   			// StringUtilities.replace.
   			if (m_offset >= 0 && m_offset < length) {
   				newValue = StringUtilities.replace(oldValue, newValue, m_offset);
   			} else {
   				// With no usable offset, the character is appended while the value is shorter than
   				// the position length. Otherwise it goes at the last allowed index. Example: old
   				// "ab" with length 3 becomes "abc".
   				int maxLength = getPositionLength(recordElement);      
   				if (length < maxLength) {
   					newValue = oldValue + newValue;
   				} else {
   					newValue = StringUtilities.replace(oldValue, newValue, maxLength - 1);
   				}
   			}
		
   		}

   		// Only the editing component's text is changed here. Nothing is written unless that
   		// component is a FixedLengthEditor.
   		Component component = getEditorComponent();
   		if (component != null && (component instanceof FixedLengthTextFieldCellEditor.FixedLengthEditor)) {
   			FixedLengthTextFieldCellEditor.FixedLengthEditor editor = (FixedLengthTextFieldCellEditor.FixedLengthEditor)component;		
   			editor.setText(newValue);
   		}
   	}
   }
   
   /**
    * The implementation for the menu list component which is used as 
    * a drop-down popup menu in the Cataloging Module's fixed field table.
    * The method getListCellRendererComponent(...) is over-ridden to 
    * specify the appearance of this component.
    */
   private class PopupListCellRenderer extends JMenuItem implements ListCellRenderer {
   
   	/**
   	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
   	 */
   	public Component getListCellRendererComponent(JList list, Object value, int index,
   																 boolean isSelected, boolean cellHasFocus) {
   		// One component is reused for every list cell, so the text, colors and orientation are all
   		// reset on each call.
   		setText(value != null ? value.toString() : null);
   		if (isSelected) {
   			setBackground(list.getSelectionBackground());
   			setForeground(list.getSelectionForeground());
   		} else {
   			setBackground(list.getBackground());
   			setForeground(list.getForeground());
   		}

	   	if (StationPreference.getLeftToRight()) {
	   		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	   		setHorizontalAlignment(SwingConstants.LEFT);
	   	} else {
	   		setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	   		setHorizontalAlignment(SwingConstants.RIGHT);
	   	}

   		return this;
   	}
   		
   }
   
   /**
    * The label cell renderer class implements the renderer for the fixed
    * field labels in the even column.
    */
   private static class LabelCellRenderer extends DefaultTableCellRenderer {
      
      /**
       * The component's constructor.
       */
      public LabelCellRenderer(int columnMargin, Color gridColor, boolean leftToRight) {
         initializeComponent(columnMargin, gridColor, leftToRight);
      }
            
      /**
    	 * Returns the default table cell renderer.
    	 *
    	 * @param table  the <code>JTable</code>
    	 * @param value the value to assign to the cell at
    	 * <code>[row, column]</code>
    	 * @param isSelected true if cell is selected
    	 * @param hasFocus true if cell has focus
    	 * @param row the row of the cell to render
    	 * @param column the column of the cell to render
    	 * @return the default table cell renderer
    	 */  
      public Component getTableCellRendererComponent(JTable table,
    			               						 	  Object value, 
    			               						 	  boolean isSelected, 
    			               						 	  boolean hasFocus, 
    			               						 	  int row, 
    			               						 	  int column) {
    	     setValue( value );              
    	     // The first label column has no border. Every later label gets the grid-colored inset
    	     // that separates it from the preceding value column.
    	     setBorder(column > 0 ? m_border : null);
    	     // Font and colors are read from the editor properties on every render, so changes
    	     // show up at the next repaint.
    	     setFont(ObjectUtilities.asFont(CatalogEditorProperties.
    	     	getProperty(this, "LabelFont")));
    	     setForeground(ObjectUtilities.asColor(CatalogEditorProperties.
    	     	getProperty(this, "LabelForegroundColor")));
    	     setBackground(ObjectUtilities.asColor(CatalogEditorProperties.
    	     	getProperty(this, "LabelBackgroundColor")));	

		 	 if (StationPreference.getLeftToRight()) {
		 	 	setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		 	 	setHorizontalAlignment(SwingConstants.LEFT);
		 	 } else {
		 	 	setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		 	 	setHorizontalAlignment(SwingConstants.RIGHT);
		 	 }
    	     return this;
      }

      /**
       * Initialize the component for this object.
       */
      private void initializeComponent(int columnMargin, 
                                       Color gridColor, 
                                       boolean leftToRight) {
         m_border = createBorder(columnMargin, gridColor, leftToRight);
      }

      /**
       * Create the component's border.
       * 
       * @return the component's border.
       */
      private static Border createBorder(int columnMargin, 
                                         Color gridColor, 
                                         boolean leftToRight) {
         // The border side is fixed when the renderer is built, from the table's orientation at
         // that time.
         return new InsetsBorder(leftToRight ?
            new Insets(0, columnMargin, 0, 0) : // OFFSET the label
            new Insets(0, 0, 0, columnMargin),
            gridColor);
      }

      private Border m_border;
   }
   
}
