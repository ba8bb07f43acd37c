/*
 * Table cell editor wrapping a JComboBox, either supplied by the caller or created here as a plain
 * one. Item selections, and text edits when the combo is editable, go to onEditorModified, which
 * reports in-progress edits through fireEditingChange. Action events end the edit through
 * stopCellEditing once the popup has closed, but only while m_editing shows that a listener is
 * registered. A custom TransferHandler forwards clipboard and drag operations to the editable text
 * component's own handler, or offers copy-only export of the selected item's text for non-editable
 * combos. cleanup detaches everything and must be the last call.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.platform.wizard.WFUIManager;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

//=========================================
// class ComboBoxCellEditor
//=========================================
public class ComboBoxCellEditor
	extends AbstractTableCellEditor
{
	/**
	 * A single click starts editing by default.
	 */
	private static final int DEFAULT_CLICK_COUNT_TO_START = 1;

	private JComboBox m_editor;
	private EditorActionListener m_editorActionListener;
	private EditorItemListener m_editorItemListener;
	private EditorDocumentListener m_editorDocumentListener;
	private EditorTransferHandler m_editorTransferHandler;
	/**
	 * True while any CellEditorListener is registered; JTable registers itself when editing starts
	 * and removes itself when editing ends, so this tracks an active edit.
	 */
	private boolean m_editing = false;
	private int m_clickCountToStart = DEFAULT_CLICK_COUNT_TO_START;

	//----------------------------------
	// ComboBoxCellEditor()
	//----------------------------------
	public ComboBoxCellEditor()
	{
		this(null,false);
	}

	//----------------------------------
	// ComboBoxCellEditor()
	//----------------------------------
	public ComboBoxCellEditor(
		boolean editable)
	{
		this(null,editable);
	}

	//----------------------------------
	// ComboBoxCellEditor()
	//----------------------------------
	protected ComboBoxCellEditor(
		JComboBox editor,
		boolean editable)
	{
		// A null editor yields a plain combo with the requested editable flag; a supplied combo is
		// used as is, and its own editable setting is not changed.
		m_editor = editor != null ? editor : (createDefaultEditor(editable));
		// Listeners are kept in fields so that cleanup and updateUI can remove exactly these
		// instances.
		m_editor.addActionListener(m_editorActionListener = new EditorActionListener());
		m_editor.addItemListener(m_editorItemListener = new EditorItemListener());
		m_editor.setTransferHandler(m_editorTransferHandler = new EditorTransferHandler());

		// The document listener exists only for editable combos whose editor component is a text
		// component. Otherwise m_editorDocumentListener stays null and only item selections count
		// as modifications.
		if(editable)
		{
			Component editorComponent = m_editor.getEditor().getEditorComponent();
			if(editorComponent instanceof JTextComponent)
				((JTextComponent)editorComponent).getDocument().addDocumentListener(m_editorDocumentListener = new EditorDocumentListener());
		}

		// Runs after every listener is attached and before any subclass constructor body, so
		// overrides cannot rely on fields that those bodies set.
		initialize();
	}

	//----------------------------------
	// getCellEditorValue()
	//----------------------------------
	@Override
	public Object getCellEditorValue()
	{
		// Reads the item from the combo's ComboBoxEditor rather than the combo's selected item.
		return (getEditor().getEditor().getItem());
	}

	//----------------------------------
	// isCellEditable()
	//----------------------------------
	@Override
	public boolean isCellEditable(
		EventObject event)
	{
		// Mouse events must reach the click threshold; e.g. with the count set to 2, a single
		// click returns false. Any other event, and null, starts editing.
		return (event instanceof MouseEvent) ? ((MouseEvent)event).getClickCount() >= getClickCountToStart() : true;
	}

	//----------------------------------
	// setClickCountToStart()
	//----------------------------------
	public void setClickCountToStart(
		int count)
	{
		// Not validated; a count of 0 or less lets every mouse event start editing.
		m_clickCountToStart = count;
	}

	//----------------------------------
	// getClickCountToStart()
	//----------------------------------
	public int getClickCountToStart()
	{
		return (m_clickCountToStart);
	}

	//----------------------------------
	// addCellEditorListener()
	//----------------------------------
	@Override
	public void addCellEditorListener(
		CellEditorListener listener)
	{
		super.addCellEditorListener(listener);
		// Adding any listener marks the editor as editing.
		m_editing = true;
	}

	//----------------------------------
	// removeCellEditorListener()
	//----------------------------------
	@Override
	public void removeCellEditorListener(
		CellEditorListener listener)
	{
		super.removeCellEditorListener(listener);

		// Cleared only when no listener of any type is left in listenerList.
		if(listenerList.getListenerCount() == 0)
			m_editing = false;
	}

	//----------------------------------
	// getTableCellEditorComponent()
	//----------------------------------
	@Override
	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column)
	{
		JComboBox editor = getEditor();
		// Clearing first makes the next call a real change even when value equals the current
		// selection, so the model and editor text are reset. Both calls can reach the item and
		// action listeners below.
		editor.setSelectedItem(null);
		editor.setSelectedItem(value);

		return editor;
	}

	//----------------------------------
	// getEditor()
	//----------------------------------
	public JComboBox getEditor()
	{
		return m_editor;
	}

	//----------------------------------
	// updateUI()
	//----------------------------------
	public void updateUI()
	{
		// The document listener is moved from the old editor component to whichever one updateUI
		// installs; this is skipped when no document listener was created.
		Component editorComponent = getEditor().getEditor().getEditorComponent();
		if(m_editorDocumentListener != null && editorComponent instanceof JTextComponent)
			((JTextComponent)editorComponent).getDocument().removeDocumentListener(m_editorDocumentListener);
		getEditor().updateUI();
		editorComponent = getEditor().getEditor().getEditorComponent();
		if(m_editorDocumentListener != null && editorComponent instanceof JTextComponent)
			((JTextComponent)editorComponent).getDocument().addDocumentListener(m_editorDocumentListener);
		// Re-runs the initialize hook once the new UI is in place.
		initialize();
	}

	//----------------------------------
	// updateFont()
	//----------------------------------
	public void updateFont()
	{
		WFUIManager.updateFont(getEditor());
	}

	//----------------------------------
	// initialize()
	//----------------------------------
	protected void initialize()
	{
	}

	//----------------------------------
	// createDefaultEditor()
	//----------------------------------
	protected static JComboBox createDefaultEditor(
		boolean editable)
	{
		JComboBox editor = new JComboBox();
		editor.setEditable(editable);
		return editor;
	}

	//----------------------------------
	// onEditorModified()
	//----------------------------------
	protected void onEditorModified()
	{
		// Every modification source funnels here, and only TableCellEditorListener instances are
		// told.
		fireEditingChange();
	}

	//----------------------------------
	// cleanup()
	//----------------------------------
	public void cleanup()
	{
		// After this call getEditor returns null, so every other method that uses the combo throws
		// NullPointerException; call it only when the editor is being discarded.
		if(m_editor != null)
		{
			Component editorComponent = m_editor.getEditor().getEditorComponent();
			if(editorComponent instanceof JTextComponent)
				((JTextComponent)editorComponent).getDocument().removeDocumentListener(m_editorDocumentListener);

			m_editor.removeActionListener(m_editorActionListener);
			m_editor.removeItemListener(m_editorItemListener);
			m_editor.setTransferHandler(null);
			m_editorDocumentListener = null;
			m_editorActionListener = null;
			m_editorItemListener = null;
			m_editorTransferHandler = null;
			m_editor = null;
		}
	}

	//=========================================
	// class ComboBoxCellEditor.EditorDocumentListener
	//=========================================
	protected class EditorDocumentListener
		implements DocumentListener
	{
		//----------------------------------
		// insertUpdate()
		//----------------------------------
		public void insertUpdate(
			DocumentEvent event)
		{
			// Each insertion or removal, such as every typed or deleted character, reports a
			// modification; attribute-only changes in changedUpdate are ignored.
			onEditorModified();
		}

		//----------------------------------
		// removeUpdate()
		//----------------------------------
		public void removeUpdate(
			DocumentEvent event)
		{
			onEditorModified();
		}

		//----------------------------------
		// changedUpdate()
		//----------------------------------
		public void changedUpdate(
			DocumentEvent event)
		{
		}
	}

	//=========================================
	// class ComboBoxCellEditor.EditorItemListener
	//=========================================
	protected class EditorItemListener
		implements ItemListener
	{
		//----------------------------------
		// itemStateChanged()
		//----------------------------------
		public void itemStateChanged(
			ItemEvent event)
		{
 			// A selection change fires DESELECTED for the old item and SELECTED for the new one;
 			// reacting only to SELECTED reports the change once.
 			if(event.getStateChange() == ItemEvent.SELECTED)
 				onEditorModified();
		}
	}

	//=========================================
	// class ComboBoxCellEditor.EditorActionListener
	//=========================================
	protected class EditorActionListener
		implements ActionListener
	{
		//----------------------------------	
		// actionPerformed()
		//----------------------------------	
		public void actionPerformed(
			ActionEvent event)
		{
			// Action events that arrive while no listener is registered are ignored.
			if(m_editing)
			{
				// Deferred so that the combo finishes handling the event first. Popup visibility
				// is checked when the task runs, so the edit ends only once the popup has closed.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if(!getEditor().isPopupVisible())
							stopCellEditing();
					}
				});
			}
		}
	}

	//=========================================
	// class ComboBoxCellEditor.EditorTransferHandler
	//=========================================
	protected static class EditorTransferHandler
		extends TransferHandler
	{
		//----------------------------------
		// getSourceActions()
		//----------------------------------	
		public int getSourceActions(
			JComponent component)
		{	
			// The handler is static and works only from its argument; anything other than a
			// JComboBox gets no actions.
			if(!(component instanceof JComboBox))
				return NONE;

			JComboBox combo = (JComboBox)component;

			// Editable combos delegate to their text component's own handler; a missing editor, a
			// non-JComponent editor or an absent handler means NONE.
			if(combo.isEditable())
			{
				ComboBoxEditor comboEditor = combo.getEditor();
				if(comboEditor == null)
					return NONE;

				Component editor = comboEditor.getEditorComponent();
				if(!(editor instanceof JComponent))
					return NONE;

				TransferHandler transferHandler = ((JComponent)editor).getTransferHandler();
				if(transferHandler == null)
					return NONE;

				return transferHandler.getSourceActions((JComponent)editor);
			}
			else
			{
				// Non-editable combos offer only a copy of the selected item, built in
				// createTransferable.
				return COPY;
			}
		}

		//----------------------------------
		// exportAsDrag()
		//----------------------------------	
		public void exportAsDrag(
			JComponent component,
			InputEvent event,
			int action)
		{
			if(!(component instanceof JComboBox))
				return;

			JComboBox combo = (JComboBox)component;

			if(combo.isEditable())
			{
				ComboBoxEditor comboEditor = combo.getEditor();
				if(comboEditor == null)
					return;

				Component editor = comboEditor.getEditorComponent();
				if(!(editor instanceof JComponent))
					return;

				TransferHandler transferHandler = ((JComponent)editor).getTransferHandler();
				if(transferHandler == null)
					return;

				transferHandler.exportAsDrag((JComponent)editor,event,action);
			}
			else
			{
				// Move and link requests on a non-editable combo are dropped; only COPY reaches
				// the default export.
				if(action != COPY)
					return;

				super.exportAsDrag(component,event,action);
			}
		}

		//----------------------------------
		// exportToClipboard()
		//----------------------------------	
		public void exportToClipboard(
			JComponent component,
			Clipboard clipboard,
			int action)
		{
			if(!(component instanceof JComboBox))
				return;

			JComboBox combo = (JComboBox)component;

			if(combo.isEditable())
			{
				ComboBoxEditor comboEditor = combo.getEditor();
				if(comboEditor == null)
					return;

				Component editor = comboEditor.getEditorComponent();
				if(!(editor instanceof JComponent))
					return;

				TransferHandler transferHandler = ((JComponent)editor).getTransferHandler();
				if(transferHandler == null)
					return;

				transferHandler.exportToClipboard((JComponent)editor,clipboard,action);
			}
			else
			{
				// Same COPY-only rule as for drags.
				if(action != COPY)
					return;

				super.exportToClipboard(component,clipboard,action);
			}
		}

		//----------------------------------
		// importData()
		//----------------------------------	
		public boolean importData(
			JComponent component,
			Transferable transferable)
		{
			if(!(component instanceof JComboBox))
				return (false);

			JComboBox combo = (JComboBox)component;

			// Imports go only into an editable combo's text component; a non-editable combo
			// refuses all data.
			if(combo.isEditable())
			{
				ComboBoxEditor comboEditor = combo.getEditor();
				if(comboEditor == null)
					return (false);

				Component editor = comboEditor.getEditorComponent();
				if(!(editor instanceof JComponent))
					return (false);

				TransferHandler transferHandler = ((JComponent)editor).getTransferHandler();
				if(transferHandler == null)
					return (false);
	
				return transferHandler.importData((JComponent)editor,transferable);
			}
			else
			{
				return (false);
			}
		}

		//----------------------------------
		// canImport()
		//----------------------------------	
		public boolean canImport(
			JComponent component,
			DataFlavor flavors[])
		{
			if(!(component instanceof JComboBox))
				return (false);

			JComboBox combo = (JComboBox)component;

			// Mirrors the checks in importData, so a drop is offered only where importData can
			// accept it.
			if(combo.isEditable())
			{
				ComboBoxEditor comboEditor = combo.getEditor();
				if(comboEditor == null)
					return (false);

				Component editor = comboEditor.getEditorComponent();
				if(!(editor instanceof JComponent))
					return (false);

				TransferHandler transferHandler = ((JComponent)editor).getTransferHandler();
				if(transferHandler == null)
					return (false);

				return (transferHandler.canImport((JComponent)editor,flavors));
			}
			else
			{
				return (false);
			}
		}

		//----------------------------------
		// createTransferable()
		//----------------------------------	
		protected Transferable createTransferable(
			JComponent component)
		{
			if(!(component instanceof JComboBox))
				return null;

			// Exports the selected item's toString text; with no selection this returns null and
			// nothing is exported.
			Object item = ((JComboBox)component).getSelectedItem();

			if(item == null)
				return null;

			return new StringSelection(item.toString());
		}
	}
}
