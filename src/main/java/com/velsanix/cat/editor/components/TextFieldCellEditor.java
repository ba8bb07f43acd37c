/*
 * A table cell editor that edits a cell's value as one line of text in a field wrapped by an
 * Editor panel. The constructor takes the supplied Editor or the default overstrike editor and
 * attaches a document listener that turns inserts and removals into fireEditingChange. initialize
 * then wires the Enter action to stopCellEditing, the transfer handler and the text direction.
 * getTableCellEditorComponent loads the value, preselects the required-field marker and applies
 * the table's read-write font and colours. cleanup detaches everything and nulls the editor, so no
 * other method can be used after it.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.platform.graphics.VelsanixTransferHandler;
import com.velsanix.platform.property.VelsanixProperties;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.wizard.WFUIManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextFieldCellEditor extends AbstractTableCellEditor
{
	/**
	 * Number of mouse clicks needed before a click starts editing, unless setClickCountToStart
	 * changes it.
	 */
	private static final int CLICK_COUNT_TO_START_DEFAULT = 1;

	public static final int CARET_MODE_DEFAULT = 0;
	/**
	 * The caret modes are bit flags: BOTH equals INSERT | OVERSTRIKE, that is 01 | 02 = 03.
	 */
	public static final int CARET_MODE_INSERT = 01;
	public static final int CARET_MODE_OVERSTRIKE = 02;
	public static final int CARET_MODE_BOTH = 03;

	/**
	 * The marker text is translated once, when the class loads, and is searched for in each value
	 * that is loaded for editing.
	 */
	private static final String REQUIRED_FIELD = Translation.translate("$<required_field>");
	private Editor m_editor;
    private EditorDocumentListener m_editorDocumentListener;
	private int m_clickCountToStart = CLICK_COUNT_TO_START_DEFAULT;
	/**
	 * A single listener instance lets initialize remove it before adding it, so repeated calls
	 * leave exactly one registration.
	 */
	private final ActionListener m_stopEditingListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			stopCellEditing();
		}
	};

	public TextFieldCellEditor()
	{
		this(null, 0, 0);
	}

	public TextFieldCellEditor(int columns)
	{
		this(null, columns, 0);
	}

	public TextFieldCellEditor(int columns, int rows)
	{
		this(null, columns, rows);
	}

	protected TextFieldCellEditor(Editor editor, int columns, int rows)
	{
		// The editor must be a JComponent because getTableCellEditorComponent and updateUI cast it
		// to one.
		if (null != editor && !(editor instanceof JComponent))
			throw new IllegalArgumentException("editor must be null or an instance of JComponent");
		m_editor = (null != editor) ? editor : createDefaultEditor(columns, rows);
        // The listener is kept in a field so that cleanup can detach this exact instance from the
        // document.
        m_editor.addDocumentListener(m_editorDocumentListener = new EditorDocumentListener());
        initialize();
	}

	public Object getCellEditorValue()
	{
		return getEditor().getText();
	}

	/**
	 * A mouse event starts editing only once its click count reaches the threshold: with 2, a
	 * single click is refused and a double click is accepted. Key events and any other event
	 * always start editing.
	 */
	public boolean isCellEditable(EventObject eventObj)
	{
        if (eventObj instanceof MouseEvent)
        {
            MouseEvent mouseEvent = (MouseEvent) eventObj;
            int clickCount = mouseEvent.getClickCount();
			int clickCountToStart = getClickCountToStart();
            return clickCount >= clickCountToStart;
        }
		return true;		
	}
	
	public void setClickCountToStart(int clickCountToStart)
	{
		this.m_clickCountToStart = clickCountToStart;
	}

	public int getClickCountToStart()
	{
		return this.m_clickCountToStart;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		Editor editor = getEditor();
		// A null cell value is shown as empty text rather than the string "null".
		editor.setText(null != value ? value.toString() : "");
		if (editor instanceof Editor)
		{
			// If the text contains the required-field marker, its span is selected so typing
			// replaces it. A marker of length 10 found at index 4 selects 4 to 14; -1 means no
			// selection.
			int startIndex = null != value ? value.toString().indexOf(REQUIRED_FIELD) : -1;
			if (0 <= startIndex)
				editor.select(startIndex, startIndex + REQUIRED_FIELD.length());
		}
		JComponent comp = (JComponent) editor;
		// The font and colours are looked up per table on each call and converted by
		// ObjectUtilities before they are applied.
		comp.setFont(ObjectUtilities.asFont(CatalogEditorProperties.getProperty(table, "ReadWriteTextFont")));
		comp.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextForegroundColor")));
		comp.setBackground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "ReadWriteTextBackgroundColor")));
		return comp;
	}

	public Editor getEditor()
	{
		return this.m_editor;
	}

	public int getEditorCaretMode()
	{
		return getEditor().getCaretMode();
	}

	public void setEditorCaretMode(int caretMode)
	{
		getEditor().setCaretMode(caretMode);
	}

	public int getEditorCaretPosition()
	{
		return getEditor().getCaretPosition();
	}

	public void setEditorCaretPosition(int caretPosition)
	{
		getEditor().setCaretPosition(caretPosition);
	}

	/**
	 * After the look-and-feel refresh, initialize reapplies the transfer handler, the Enter
	 * listener, the alignment and the orientation to the inner field.
	 */
	public void updateUI()
	{
		((JComponent) getEditor()).updateUI();
		initialize();
	}

	public void updateFont()
	{
        WFUIManager.updateFont(getEditor().getEditorComponent());
	}
	
    protected void initialize()
    {
        // These settings go on the inner field that getEditorComponent returns, not on the
        // wrapping panel.
        JComponent editorComponent = getEditor().getEditorComponent();
		// The VelsanixTransferHandler is not installed on macOS.
		if (!VelsanixProperties.isMacOS())
			editorComponent.setTransferHandler(new VelsanixTransferHandler());
		if (editorComponent instanceof JTextField)
		{
			((JTextField) editorComponent).removeActionListener(m_stopEditingListener);
			((JTextField) editorComponent).addActionListener(m_stopEditingListener);
			// The text alignment follows the station's reading direction: left for left-to-right,
			// right otherwise.
			if (StationPreference.getLeftToRight())
				((JTextField) editorComponent).setHorizontalAlignment(JTextField.LEFT);
			else
				((JTextField) editorComponent).setHorizontalAlignment(JTextField.RIGHT);
		}
        if (StationPreference.getLeftToRight())
            editorComponent.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        else
            editorComponent.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }

    /**
     * Called for each insert or removal in the editor's document; subclasses can override it to
     * react before or instead of fireEditingChange.
     */
    protected void onEditorModified()
    {
        fireEditingChange();
    }

    public void cleanup()
    {
    	if (null != m_editor)
    	{
            m_editor.removeDocumentListener(m_editorDocumentListener);
            m_editorDocumentListener = null;
            JComponent editorComponent = m_editor.getEditorComponent();
            if (editorComponent instanceof JTextField)
            {
                // Every action listener on the field is removed, including m_stopEditingListener
                // and any added from elsewhere.
                EventListener eventListeners[] = editorComponent.getListeners(java.awt.event.ActionListener.class);
                for (int i = 0; i < eventListeners.length; i++)
                {
                    ((JTextField) editorComponent).removeActionListener((ActionListener) eventListeners[i]);
                    eventListeners[i] = null;
                }

            }
            if (editorComponent instanceof FixedLengthTextField)
            {
                ((FixedLengthTextField) editorComponent).cleanup();
                editorComponent = null;
            }
            // The editor's own cleanup empties its panel, and the null reference makes getEditor
            // return null afterwards.
            m_editor.cleanup();
            m_editor = null;
    	}
    }
    
    
	protected static Editor createDefaultEditor(int columns, int rows)
	{
		return new OverstrikeTextFieldEditor(columns, rows);
	}

	/**
	 * Wraps the editing widget so the cell editor can read and write text, the selection, the
	 * caret and document listeners without knowing its type; implementations must also be
	 * JComponents.
	 */
	protected static interface Editor
	{
		public abstract String getText();

		public abstract void setText(String text);

		public abstract void selectAll();

		public abstract void select(int startIndex, int endIndex);

		public abstract int getCaretMode();

		public abstract void setCaretMode(int caretMode);

		public abstract int getCaretPosition();

		public abstract void setCaretPosition(int caretPosition);

		public abstract void addDocumentListener(DocumentListener listener);

		public abstract void removeDocumentListener(DocumentListener listener);

		public abstract JComponent getEditorComponent();

        public abstract void cleanup();
	}
    
    /**
     * Only inserts and removals count as edits; changedUpdate reports attribute changes and is
     * ignored.
     */
    protected class EditorDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            onEditorModified();
        }

        public void removeUpdate(DocumentEvent e)
        {
            onEditorModified();
        }

        public void changedUpdate(DocumentEvent e)
        {
        }

        protected EditorDocumentListener()
        {
        }
    }

	/**
	 * Uses an OverstrikeTextField as the inner field and passes the caret-mode get and set calls
	 * to it; the field is built with the column count only.
	 */
	protected static class OverstrikeTextFieldEditor extends TextFieldEditor
	{
		public OverstrikeTextFieldEditor()
		{
			this(0, 0);
		}

		public OverstrikeTextFieldEditor(int columns)
		{
			this(columns, 0);
		}

		public OverstrikeTextFieldEditor(int columns, int rows)
		{
			this(new OverstrikeTextField(columns));
		}

		protected OverstrikeTextFieldEditor(OverstrikeTextField textField)
		{
			super(textField);
		}

		public int getCaretMode()
		{
			return ((OverstrikeTextField) getEditorComponent()).getCaretMode();
		}

		public void setCaretMode(int caretMode)
		{
			((OverstrikeTextField) getEditorComponent()).setCaretMode(caretMode);
		}

		/**
		 * Backward focus traversal starts from the parent, so Shift+Tab leaves the whole enclosing
		 * component; with no parent nothing happens.
		 */
		public void transferFocusBackward()
		{
			Container parent = getParent();
			if (parent != null)
				parent.transferFocusBackward();
		}
	}

	/**
	 * A panel with a black line border around a borderless text field, which is its only child;
	 * the Editor calls and the focus requests are forwarded to that field.
	 */
	protected static class TextFieldEditor extends JPanel implements Editor
	{ 
		public TextFieldEditor()
		{
			this(new JTextField());
		}

		protected TextFieldEditor(JTextField textField)
		{
			super();
			setLayout(new BorderLayout());
			setBorder(new LineBorder(Color.black));
			textField.setBorder(null);
			// In left-to-right mode the field sits at the top at its preferred height; otherwise
			// it fills the panel.
			add(textField, StationPreference.getLeftToRight() ? "North" : "Center");
			// The panel's own transfer handler forwards data transfer from the panel to the inner
			// field.
			setTransferHandler(new EditorTransferHandler());
		}

		/**
		 * Mouse listeners go to the field rather than the panel, because the field receives the
		 * clicks.
		 */
		public void addMouseListener(MouseListener listener)
		{
			((JTextField) getEditorComponent()).addMouseListener(listener);
		}

		public void removeMouseListener(MouseListener listener)
		{
			((JTextField) getEditorComponent()).removeMouseListener(listener);
		}

		public String getText()
		{
			return ((JTextField) getEditorComponent()).getText();
		}

		public void setText(String text)
		{
			((JTextField) getEditorComponent()).setText(text);
		}

		public void selectAll()
		{
			((JTextField) getEditorComponent()).selectAll();
		}

		public void select(int startIndex, int endIndex)
		{
			((JTextField) getEditorComponent()).select(startIndex, endIndex);
		}

		/**
		 * A plain field always reports insert mode, and setCaretMode ignores its argument.
		 */
		public int getCaretMode()
		{
			return CARET_MODE_INSERT;
		}

		public void setCaretMode(int caretMode)
		{
		}

		public int getCaretPosition()
		{
			return ((JTextField) getEditorComponent()).getCaretPosition();
		}

		public void setCaretPosition(int caretPosition)
		{
			((JTextField) getEditorComponent()).setCaretPosition(caretPosition);
		}

		public void addDocumentListener(DocumentListener listener)
		{
			((JTextField) getEditorComponent()).getDocument().addDocumentListener(listener);
		}

		public void removeDocumentListener(DocumentListener listener)
		{
			((JTextField) getEditorComponent()).getDocument().removeDocumentListener(listener);
		}

		public JComponent getEditorComponent()
		{
			// The field is child 0; after cleanup has removed all children this call throws
			// ArrayIndexOutOfBoundsException.
			return (JComponent) getComponent(0);
		}

        /**
         * Focus requests on the panel are forwarded to the field, so the caret lands where typing
         * happens.
         */
        public void requestFocus()
        {
            getEditorComponent().requestFocus();
        }

        public boolean requestFocus(boolean temporary)
        {
            return getEditorComponent().requestFocus(temporary);
        }

        public boolean requestFocusInWindow()
        {
            return getEditorComponent().requestFocusInWindow();
        }
        
        /**
         * Key bindings that reach the panel are resolved against the field's input and action
         * maps, so keys forwarded to the editor act on the field. A disabled field or an unbound
         * key returns false, and the panel's own bindings are not consulted.
         */
        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
        {
            JComponent editorComponent = getEditorComponent();
			if (!editorComponent.isEnabled())
				return false;
			InputMap inputMap = editorComponent.getInputMap(condition);
			ActionMap actionMap = editorComponent.getActionMap();
			if (inputMap != null && actionMap != null)
			{
				Object key = inputMap.get(ks);
				Action action = key != null ? actionMap.get(key) : null;
				if (action == null)
					return false;
				else
					return SwingUtilities.notifyAction(action, ks, e, editorComponent, e.getModifiers());
			} else
			{
				return false;
			}
        }

        /**
         * Removing the field cuts the panel's link to it; getEditorComponent must not be called
         * after this.
         */
        public void cleanup()
        {
        	removeAll();
        }
        
		/**
		 * Each operation unwraps an Editor panel to its inner field and delegates to that field's
		 * handler. A non-Editor component, or a field without a handler, yields NONE, false or no
		 * action.
		 */
		protected static class EditorTransferHandler extends TransferHandler
		{
			public int getSourceActions(JComponent c)
			{
				if (!(c instanceof Editor)) 
					return NONE; 
				c = ((Editor)c).getEditorComponent();
				TransferHandler transferHandler = c.getTransferHandler();
				if (transferHandler == null)
					return NONE;
				else
					return transferHandler.getSourceActions(c);
			}

			public void exportAsDrag(JComponent c, InputEvent event, int action)
			{
				if (!(c instanceof Editor))
					return; 
				c = ((Editor)c).getEditorComponent();
				TransferHandler transferHandler = c.getTransferHandler();
				if (transferHandler == null)
					return;
				else
					transferHandler.exportAsDrag(c, event, action);
			}

			public void exportToClipboard(JComponent c, Clipboard clipboard, int action)
			{
				if (!(c instanceof Editor))
					return;
				c = ((Editor)c).getEditorComponent();
				TransferHandler transferHandler = c.getTransferHandler();
				if (transferHandler == null)
					return;
				else
					transferHandler.exportToClipboard(c, clipboard, action);
			}

			public boolean importData(JComponent c, Transferable data)
			{
				if (!(c instanceof Editor))
					return false; 
				c = ((Editor)c).getEditorComponent();
				TransferHandler transferHandler = c.getTransferHandler();
				if (transferHandler == null)
					return false;
				else
					return transferHandler.importData(c, data);
			}

			public boolean canImport(JComponent c, DataFlavor flavors[])
			{
				if (!(c instanceof Editor))
					return false; 
				c = ((Editor)c).getEditorComponent();
				TransferHandler transferHandler = c.getTransferHandler();
				if (transferHandler == null)
					return false;
				else
					return transferHandler.canImport(c, flavors);
			}

			protected Transferable createTransferable(JComponent c)
			{
				if (!(c instanceof Editor))
					return null; 
				// The transfer carries the panel's whole text as a string, not only the selection.
				return new StringSelection(((Editor)c).getText());
			}

			protected EditorTransferHandler()
			{
			}
		}
	}
	
    
}
