package com.velsanix.cat.editor.components;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Overstrike text area class.</p>
 * 
 * <p>This class is a variant of the JTextArea, supporting the same carets (insert and overstrike) as the
 * OverstrikeTextField.</p>
 */
public class		OverstrikeTextArea extends JTextAreaUnicode
{
	/**
	 * Constructs a new <code>OverstrikeTextArea</code> with no text initially, 0 rows and 0 columns in size,
	 * and an insert caret.
	 */
	public				OverstrikeTextArea()
	{
		// A caretMode of DEFAULT starts in insert mode. The chained constructor passes DEFAULT as
		// the allowable modes, which setAllowableCaretModes widens to BOTH.
		this( null, null, 0, 0, OverstrikeTextField.CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a new <code>OverstrikeTextArea</code> with no text initially, 0 rows and the specified number of
	 * columns in size, and an insert caret.
	 * 
	 * @param columns	number of columns to represent in this text area
	 */
	public				OverstrikeTextArea( int columns )
	{
		this( null, null, 0, columns, OverstrikeTextField.CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a new <code>OverstrikeTextArea</code> with no text initially, 0 rows and the specified number of
	 * columns in size, and an initial caret mode.
	 * 
	 * @param columns	number of columns to represent in this text area
	 * @param caretMode	initial caret mode to use
	 */
	public				OverstrikeTextArea( int columns, int caretMode )
	{
		this( null, null, 0, columns, caretMode );
	}


	/**
	 * Constructs a new <code>OverstrikeTextArea</code> with the specified text displayed with no specified rows and
	 * number of columns, and an insert caret.
	 * 
	 * @param text	text to initialize this text area
	 */
	public				OverstrikeTextArea( String text )
	{
		this( null, text, 0, 0, OverstrikeTextField.CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a new <code>OverstrikeTextArea</code> with the specified text and columns, standard document
	 * model, and an insert caret.
	 * 
	 * @param text		text to initialize this text area
	 * @param columns	number of columns to represent in this text area
	 */
	public				OverstrikeTextArea( String text, int columns )
	{
		this( null, text, 0, columns, OverstrikeTextField.CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a new <code>OverstrikeTextArea</code> with the specified text, the default number of rows and
	 * columns, a standard document model, and an initial caret mode.
	 * 
	 * @param text					text to initialize this text area
	 * @param caretMode				initial caret mode to use
	 * @param allowableCaretModes	bitwise-or'd allowable caret modes (e.g.,
	 *								<code>OverstrikeTextField.CARET_MODE_INSERT | OverstrikeTextField.CARET_MODE_OVERSTRIKE</code>
	 *								allows toggling the caret between INSERT and OVERSTRIKE modes)
	 */
	public				OverstrikeTextArea( String text, int caretMode, int allowableCaretModes )
	{
		// Rows and columns are 0 here, which leaves the size to the text.
		this( null, text, 0, 0, caretMode, allowableCaretModes );
	}


	/**
	 * Constructs a new <code>OverstrikeTextArea</code> with the specified text (or no text when <code>null</code> is passed),
	 * standard document model, specified number of rows and text columns, an initial caret mode, and the specified allowed
	 * caret modes.
	 * 
	 * @param text					text to initialize this text area
	 * @param rows					number of rows to represent in this text area
	 * @param columns				number of columns to represent in this text area
	 * @param caretMode				initial caret mode to use
	 * @param allowableCaretModes	bitwise-or'd allowable caret modes (e.g.,
	 *								<code>OverstrikeTextField.CARET_MODE_INSERT | OverstrikeTextField.CARET_MODE_OVERSTRIKE</code>
	 *								allows toggling the caret between INSERT and OVERSTRIKE modes)
	 */
	public				OverstrikeTextArea( String text, int rows, int columns, int caretMode, int allowableCaretModes )
	{
		this( null, text, rows, columns, caretMode, allowableCaretModes );
	}
	
	
	/**
	 * Constructs a <code>OverstrikeTextArea</code> with the specified document model, text (or no text when <code>null</code>
	 * is passed), and number of rows and text columns, along with an insert caret.
	 * 
	 * @param document	document model to use to initialize this text area, or <code>null</code> to use a default document model
	 * @param text		text to initialize this text area, or <code>null</code> to create an empty text area
	 * @param rows		number of rows to represent in this text area
	 * @param columns	number of columns to represent in this text area
	 */
	public				OverstrikeTextArea( Document document, String text, int rows, int columns )
	{
		// Both the caret mode and the allowable modes are DEFAULT, so the area starts in insert
		// mode and the Insert key can switch between both modes.
		this( document, text, rows, columns, OverstrikeTextField.CARET_MODE_DEFAULT, OverstrikeTextField.CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a <code>OverstrikeTextArea</code> with the specified document model, text (or no text when <code>null</code>
	 * is passed), number of rows and text columns, and initial caret mode.
	 * 
	 * @param document		document model to use to initialize this text area, or <code>null</code> to use a default document model
	 * @param text			text to initialize this text area, or <code>null</code> to create an empty text area
	 * @param rows			number of rows to represent in this text area
	 * @param columns		number of columns to represent in this text area
	 * @param caretMode		initial caret mode to use
	 */
	public				OverstrikeTextArea( Document document, String text, int rows, int columns, int caretMode )
	{
		this( document, text, rows, columns, caretMode, OverstrikeTextField.CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a <code>OverstrikeTextArea</code> with the specified document model, text (or no text when <code>null</code>
	 * is passed), number of rows and text columns, initial caret mode, and allowed caret modes.
	 * 
	 * @param document		document model to use to initialize this text area, or <code>null</code> to use a default document model
	 * @param text			text to initialize this text area, or <code>null</code> to create an empty text area
	 * @param rows			number of rows to represent in this text area
	 * @param columns		number of columns to represent in this text area
	 * @param caretMode		initial caret mode to use
	 * @param allowableCaretModes bitwise-or'd allowable caret modes (e.g.,
	 *						<code>OverstrikeTextField.CARET_MODE_INSERT | OverstrikeTextField.CARET_MODE_OVERSTRIKE</code>
	 *						allows toggling the caret between INSERT and OVERSTRIKE modes)
	 */
	public				OverstrikeTextArea( Document document, String text, int rows, int columns, int caretMode, int allowableCaretModes )
	{
		// Negative rows or columns are passed as 0.
		super( document, text, Math.max( rows, 0 ), Math.max( columns, 0 ) );
		// The support is created only after super has finished, because its constructor installs
		// carets and a key binding on this component.
		m_overstrikeSupport = new OverstrikeSupport( this, caretMode, allowableCaretModes );
	}

	
	/**
	 * Replaces the currently selected content with new content represented by the given string.  If there is no
	 * selection this amounts to an insert of text.  If there is no replacement text this amounts to a removal of
	 * the current selection.
	 * <p>
	 * This acts as follows:
	 * <ol>
	 * <li>If in overstrike mode and no selection exists, replace the next len
	 * characters at the caret with the input string.</li>
	 * <li>If a selection exists, remove that selection and insert
	 * in its place the given string.</li>
	 * <li>If in insert mode and a selection does not exist, just insert the given
	 * string at the caret.</li>
	 * </ol>
	 *
	 * @param content the content to replace the selection with.  This value can be <code>null</code>.
	 */
	public void			replaceSelection( String content )
	{
		// Overstrike applies only to non-null content with no selection. With a selection, or in
		// insert mode, the superclass behaviour replaces or inserts as usual.
		if ( content != null && m_overstrikeSupport.inOverstrikeMode() && getSelectionStart() == getSelectionEnd() )
		{
			Document doc = getDocument();
			if ( doc != null )
			{
				int caretPosition = getCaretPosition();
				// Removal never runs past the end of the document. For example, with a length of
				// 10, the caret at 8 and content "abc", 2 characters are removed and 3 inserted,
				// giving a length of 11.
				int charsToRemove = Math.min( content.length(), doc.getLength() - caretPosition );
				try
				{
					doc.remove( caretPosition, charsToRemove );
				}
				catch( BadLocationException ble )
				{
					onDocumentFailure( OverstrikeTextField.DOCUMENT_FAILURE_REMOVE, content, caretPosition );
					// If the removal fails, nothing is inserted.
					return;
				}
			}
		}
        // With no selection, the superclass inserts at the caret, so the characters removed above
        // are overwritten.
        super.replaceSelection( content );
	}
	
	
	/**
	 * Gets the current caret mode.
	 * 
	 * @return returns one of the <code>OverstrikeTextField.CARET_MODE_*</code> constants indicating the current caret mode
	 */
	public int				getCaretMode()
	{
		return( m_overstrikeSupport.getCaretMode() );
	}


	/**
	 * Sets the caret mode and installs the associated caret.
	 * 
	 * @param caretMode		desired caret mode, which should be one of the <code>OverstrikeTextField.CARET_MODE_*</code> constants;
	 *						if it matches the existing mode, no changes are made
	 */
	public void				setCaretMode( int caretMode )
	{
		m_overstrikeSupport.setCaretMode( caretMode );
	}
	
	
	/**
	 * Called when modifying the document connected to this component failed; beeps by default.
	 * 
	 * @param action	DOCUMENT_FAILURE_* constant indicating the document action that failed
	 * @param content	text involved in the failed action
	 * @param offset	offset at which the <code>action</code> was attempted
	 */
	protected void		onDocumentFailure( int action, String content, int offset )
	{
		m_overstrikeSupport.onDocumentFailure( action, content, offset );
	}

	
	/**
	 * Releases the overstrike support and its carets.
	 */
	public void			cleanup()
	{
		// After cleanup, replaceSelection, getCaretMode, setCaretMode and onDocumentFailure throw
		// NullPointerException.
		m_overstrikeSupport.cleanup();
		m_overstrikeSupport = null;
	}
	
	
	// private fields
	OverstrikeSupport		m_overstrikeSupport;
}
