/*
 * Edits a table cell's text in a word-wrapping text area. It records the table, row and column
 * when editing starts, so every later document change can queue a row-height adjustment for that
 * row. Enter is rebound to finish editing, and the tab-insert action is removed. Text direction
 * comes from the station preference at initialization; when the character set is UTF8, each cell
 * value can override it by containing a right-to-left mark. When no editor is supplied, the nested
 * TextAreaEditor is used.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.platform.property.DiacriticsKeyboardMapping;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentListener;

public class MultiLineTextFieldCellEditor extends TextFieldCellEditor
{
	protected static final String INSERT_TAB_BINDING = "insert-tab";
	protected static final String INSERT_BREAK_BINDING = "insert-break";
	
	
	private int m_editingRow;
	private int m_editingColumn;
	private JTable m_editingTable;


	// Construction methods
	
	
	public MultiLineTextFieldCellEditor(boolean keyboardMapping)
	{
		// A one-row, three-column text area by default.
		this(null, 1, 3, keyboardMapping);
	}
	
	public MultiLineTextFieldCellEditor(int rows)
	{
		this(null, rows, 3, true);
	}
	
	public MultiLineTextFieldCellEditor(int rows, int columns)
	{
		this(null, rows, columns, true);
	}
	
	protected MultiLineTextFieldCellEditor(TextFieldCellEditor.Editor editor, int rows, int columns)
	{
		this(editor, rows, columns, true);
	}
	
	protected MultiLineTextFieldCellEditor(TextFieldCellEditor.Editor editor, int rows, int columns, boolean keyboardMapping)
	{
		// createDefaultEditor is static, so it can run before the superclass constructor; it
		// supplies a TextAreaEditor whenever the caller passes null.
		super((editor != null) ? editor : createDefaultEditor(rows,columns), rows, columns);

		// This must run after super, because it reads the editor through getEditor.
		setKeyboardMapping(keyboardMapping);
	}
	
	
	// Overridden TextFieldCellEditor methods
	
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// These are stored before the superclass call, and adjustRowHeight reads them on later
		// edits; until the first call they are 0, 0 and null.
		m_editingRow = row;
		m_editingColumn = column;
		m_editingTable = table;
		
		Component editorComponent = super.getTableCellEditorComponent(table,value,isSelected,row,column);

		// The value is cast to String here, so cell values must be Strings under UTF8. Any
		// right-to-left mark flips the editor to RIGHT_TO_LEFT, replacing the orientation set in
		// initialize.
		if (Clib.strEqual(StationPreference.getCharacterSet(), "UTF8"))
		{
		    editorComponent.setComponentOrientation((Clib.strContainsRLM((String)value)? 
			     ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT));
		}
		
		return editorComponent;
	}
	
	protected int getEditingRow()
	{
		return m_editingRow;
	}
	
	protected int getEditingColumn()
	{
		return m_editingColumn;
	}
	
	protected JTable getEditingTable()
	{
		return m_editingTable;
	}
	
	protected void initialize()
	{
		super.initialize();

		
		JComponent editorComponent = getEditor().getEditorComponent();;

		// This is the baseline orientation; getTableCellEditorComponent may override it for each
		// UTF8 value.
		if (StationPreference.getLeftToRight())
		{
			editorComponent.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} 
		else
		{
			editorComponent.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		// Only text-area editors get the key-action changes; other editors keep their default
		// bindings.
		if ( editorComponent instanceof JTextArea )
		{
			//// REMOVE THE SWING ACTIONS FROM THE TEXT AREA THAT WE DON'T
			//// WANT THE USER TO USE.

			// We do not allow the user to insert tabs.
			removeAction(editorComponent,INSERT_TAB_BINDING);

			// We do not allow the user to insert line breaks.
			removeAction(editorComponent,INSERT_BREAK_BINDING);

			// To override the removed line break action, we bind the key
			// to an action that stops cell editing.
			addAction(editorComponent, INSERT_BREAK_BINDING, new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					stopCellEditing();
				}
			});
		}
		
	}
	
	protected void onEditorModified()
	{
		super.onEditorModified();
		
		// The height is recomputed after the superclass has handled the change.
		adjustRowHeight();
	}
	

	// Overridable methods
	
	
	protected void setKeyboardMapping(boolean keyboardMapping)
	{
		// The diacritics mapping is installed only when the flag is false; true leaves the editor
		// unchanged.
		if (!keyboardMapping)
		{
			JComponent editor = getEditor().getEditorComponent();
			DiacriticsKeyboardMapping.initializeKeyboardMappingForComponent(editor);
		}
	}

	protected void adjustRowHeight()
	{
		// The values are captured now as finals for the runnable. invokeLater runs it on the event
		// dispatch thread once the current event finishes, so the text area has already taken the
		// change.
		final JTable table = getEditingTable();
		// This cast requires the editor to be a Component, which TextAreaEditor is.
		final Component component = (Component)getEditor();
		final int row = getEditingRow();
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				CatalogEditorUtilities.adjustRowHeight(table, component, row);
			}
		});

	}

	public void setShowUnicodeFormattingChars(boolean show)
	{
		TextFieldCellEditor.Editor editor = getEditor();
		// This is a no-op for editors that are not JTextAreaUnicode.
		if (editor instanceof JTextAreaUnicode)
			((JTextAreaUnicode)editor).setShowFormattingChars(show);
	}
	
	protected static void addAction ( JComponent c, Object actionName, Action action )
	{
		// Null arguments, or a component with no action map, are silently ignored.
		if ( c == null || actionName == null || action == null )
			return;
		
		ActionMap actionMap = c.getActionMap();
		if ( actionMap == null )
			return; 
		
		// Put the action in the top-level action map.
		actionMap.put(actionName,action);
	}
	
	protected static void removeAction ( JComponent c, Object actionName )
	{
		if ( c == null || actionName == null )
			return;
		
		// Remove the action from all the action maps, starting
		// with the top-level action map.
		ActionMap actionMap = c.getActionMap();
		// Each map in the parent chain is walked, so a default inherited from a parent map is
		// removed too, not just shadowed.
		while ( actionMap != null )
		{
			actionMap.remove(actionName);
			actionMap = actionMap.getParent();
		}
	}
	
	
	// Static methods
	
	
	protected static TextFieldCellEditor.Editor createDefaultEditor(int rows, int columns)
	{
		return new TextAreaEditor(rows,columns);
	}
	
	
	// Nested classes

	
	protected static class TextAreaEditor extends OverstrikeTextArea implements TextFieldCellEditor.Editor
	{
		public TextAreaEditor(int rows, int columns)
		{
			super(null, null, rows, columns);
			// Long text wraps at word boundaries into extra lines instead of widening the
			// component.
			setLineWrap(true);
			setWrapStyleWord(true);
			setBorder(new LineBorder(Color.black));
		}
		
		public void addDocumentListener(DocumentListener l)
		{
			getDocument().addDocumentListener(l);
		}
		
		public void removeDocumentListener(DocumentListener l)
		{
			getDocument().removeDocumentListener(l);
		}

		public JComponent getEditorComponent()
		{
			return this;
		}
		
		public void cleanup()
		{
			// Nothing to clean up.
		}
		
		/**
		 * KeyStroke.getKeyStroke returns shared instances, so identity comparison works. Only the
		 * unmodified key press matches. Returning false lets the enclosing table or scroll pane
		 * handle paging.
		 */
		protected boolean processKeyBinding ( KeyStroke ks, KeyEvent e, int condition, boolean pressed )
		{
			// If the pageup or pagedown key is pressed,
			// return false.  This will cause the key to
			// get dispatched elsewhere.
			if ( ks == KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0) ||
				ks == KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0) )
				return false;
			else
				return super.processKeyBinding(ks,e,condition,pressed);
		}
		
		// Hand backward focus traversal on to the parent.
		public void transferFocusBackward()
		{
			getParent().transferFocusBackward();
		}
	}

}
