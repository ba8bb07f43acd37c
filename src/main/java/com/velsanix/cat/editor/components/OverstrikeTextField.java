package com.velsanix.cat.editor.components;

import com.velsanix.platform.graphics.VelsanixTransferHandler;
import com.velsanix.platform.property.VelsanixProperties;
import com.velsanix.platform.property.StationPreference;

import java.awt.ComponentOrientation;
import java.awt.Container;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Overstrike text field class.</p>
 * 
 * <p>This class is a variant of the JTextField, supporting two carets rather than just one, for
 * specific control of whether characters that are typed will be placed around characters already
 * in the field (default behavior), or whether they should be assumed to overstrike existing
 * characters in the field.</p>
 * 
 * <p>Initially, the field will start with the insert caret behavior.  To toggle from insert caret
 * to overstrike caret and vice versa, press the insert key.  The caret shape will change appropriately.</p>
 */
public class		OverstrikeTextField extends JTextField
{
	// public constants
	public static final int	CARET_MODE_DEFAULT		= 0;
	/**
	 * The modes are bit flags, and BOTH is INSERT | OVERSTRIKE. DEFAULT (0) means unspecified, and
	 * the support resolves it to INSERT unless only OVERSTRIKE is allowed.
	 */
	public static final int	CARET_MODE_INSERT		= 1;
	public static final int	CARET_MODE_OVERSTRIKE	= 2;
	public static final int	CARET_MODE_BOTH			= 3;
	
	/**
	 * These codes are the action argument of onDocumentFailure.
	 */
	public static final int	DOCUMENT_FAILURE_NONE	= 0;
	public static final int	DOCUMENT_FAILURE_INSERT	= 1;
	public static final int	DOCUMENT_FAILURE_REMOVE	= 2;


	/**
	 * Constructs a new <code>OverstrikeTextField</code> with no text initially, 0 columns in size,
	 * and an insert caret.
	 */
	public				OverstrikeTextField()
	{
		this( null, null, 0, 0, CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a new <code>OverstrikeTextField</code> with no text initially, the specified number
	 * of columns in size, and an insert caret.
	 * 
	 * @param columns	number of columns to represent in this text field
	 */
	public				OverstrikeTextField( int columns )
	{
		this( null, null, columns, CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a new <code>OverstrikeTextField</code> with no text initially, the specified number
	 * of columns in size, and an initial caret mode.
	 * 
	 * @param columns	number of columns to represent in this text field
	 * @param caretMode	initial caret mode to use
	 */
	public				OverstrikeTextField( int columns, int caretMode )
	{
		this( null, null, columns, caretMode );
	}


	/**
	 * Constructs a new <code>OverstrikeTextField</code> with the specified text displayed with no specified number of columns,
	 * and an insert caret.
	 * 
	 * @param text	text to initialize this text field
	 */
	public				OverstrikeTextField( String text )
	{
		this( null, text, 0, 0, CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a new <code>OverstrikeTextField</code> with the specified text and columns and an insert caret.
	 * 
	 * @param text		text to initialize this text field
	 * @param columns	number of columns to represent in this text field
	 */
	public				OverstrikeTextField( String text, int columns )
	{
		this( null, text, columns, CARET_MODE_DEFAULT );
	}


	/**
	 * Constructs a new <code>OverstrikeTextField</code> with the specified text, the specified number of columns,
	 * and an initial caret mode.
	 * 
	 * @param text					text to initialize this text field
	 * @param columns				number of columns to represent in this text field
	 * @param caretMode				initial caret mode to use
	 */
	public				OverstrikeTextField( String text, int columns, int caretMode )
	{
		this( null, text, columns, caretMode );
	}


	/**
	 * Constructs a new <code>OverstrikeTextField</code> with the specified text (or no text when <code>null</code> is passed),
	 * specified number of text columns, an initial caret mode, and the specified allowed
	 * caret modes.
	 * 
	 * @param text					text to initialize this text field
	 * @param columns				number of columns to represent in this text field
	 * @param caretMode				initial caret mode to use
	 * @param allowableCaretModes	bitwise-or'd allowable caret modes (e.g.,
	 *								<code>CARET_MODE_INSERT | CARET_MODE_OVERSTRIKE</code>
	 *								allows toggling the caret between INSERT and OVERSTRIKE modes)
	 */
	public				OverstrikeTextField( String text, int columns, int caretMode, int allowableCaretModes )
	{
		this( null, text, columns, caretMode, allowableCaretModes );
	}


	/**
	* Constructs a <code>OverstrikeTextField</code> with the specified document model, text (or no text when <code>null</code>
	* is passed), and number of text columns, along with an insert caret.
	* 
	* @param document		document model to use to initialize this text field, or <code>null</code> to use a default document model
	* @param text			text to initialize this text field, or <code>null</code> to create an empty text field
	* @param columns		number of columns to represent in this text field
	*/
	public				OverstrikeTextField( Document document, String text, int columns )
	{
		// Both modes are DEFAULT, so the field starts in insert mode and both modes are allowed.
		this( document, text, columns, CARET_MODE_DEFAULT, CARET_MODE_DEFAULT );
	}


	/**
	* Constructs a <code>OverstrikeTextField</code> with the specified document model, text (or no text when <code>null</code>
	* is passed), number of text columns, and initial caret mode.
	* 
	* @param document		document model to use to initialize this text field, or <code>null</code> to use a default document model
	* @param text			text to initialize this text field, or <code>null</code> to create an empty text field
	* @param columns		number of columns to represent in this text field
	* @param caretMode		initial caret mode to use
	*/
	public				OverstrikeTextField( Document document, String text, int columns, int caretMode )
	{
		this( document, text, columns, caretMode, CARET_MODE_DEFAULT );
	}

	
	/**
	* Constructs a <code>OverstrikeTextField</code> with the specified document model, text (or no text when <code>null</code>
	* is passed), number of text columns, initial caret mode, and allowed caret modes.
	* 
	* @param document		document model to use to initialize this text field, or <code>null</code> to use a default document model
	* @param text			text to initialize this text field, or <code>null</code> to create an empty text field
	* @param columns		number of columns to represent in this text field
	* @param caretMode		initial caret mode to use
	* @param allowableCaretModes bitwise-or'd allowable caret modes (e.g.,
	*						<code>CARET_MODE_INSERT | CARET_MODE_OVERSTRIKE</code>
	*						allows toggling the caret between INSERT and OVERSTRIKE modes)
	*/
	public				OverstrikeTextField( Document document, String text, int columns, int caretMode, int allowableCaretModes )
	{
		// JTextField rejects negative column counts, so they are passed as 0.
		super( document, text, Math.max( columns, 0 ) );
		
		// use the Velsanix transfer handler except on macOS
		if (!VelsanixProperties.isMacOS())
			setTransferHandler(new VelsanixTransferHandler());
		
		// Orientation and alignment follow the station preference rather than the component's
		// locale. They are set before the carets are installed.
		if ( StationPreference.getLeftToRight() ) {
			setComponentOrientation( ComponentOrientation.LEFT_TO_RIGHT );
			setHorizontalAlignment( JTextField.LEFT );
		} else {
			setComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
			setHorizontalAlignment( JTextField.RIGHT );
		}
		// The support is created last, once the field is fully configured, because it installs
		// carets and the Insert key binding on this field.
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
		// Overstrike applies only to non-null content with no selection. Otherwise the superclass
		// replaces or inserts as usual.
		if ( content != null && m_overstrikeSupport.inOverstrikeMode() && getSelectionStart() == getSelectionEnd() )
		{
			Document doc = getDocument();
			if ( doc != null )
			{
				int caretPosition = getCaretPosition();
				// Removal stops at the end of the document. For example, with a length of 5, the
				// caret at 4 and content "xyz", 1 character is removed and 3 inserted.
				int charsToRemove = Math.min( content.length(), doc.getLength() - caretPosition );
				try
				{
					doc.remove( caretPosition, charsToRemove );
				}
				catch( BadLocationException ble )
				{
					// Failures go through this field's own onDocumentFailure, so a subclass
					// override sees them. Nothing is inserted afterwards.
					onDocumentFailure( DOCUMENT_FAILURE_REMOVE, content, caretPosition );
					return;
				}
			}
		}
        // With no selection, this inserts at the caret, overwriting the removed characters.
        super.replaceSelection( content );
	}
	
	
	/**
	 * Gets the current caret mode.
	 * 
	 * @return returns one of the <code>CARET_MODE_*</code> constants indicating the current caret mode
	 */
	public int				getCaretMode()
	{
		return( m_overstrikeSupport.getCaretMode() );
	}


	/**
	 * Sets the caret mode and installs the associated caret.
	 * 
	 * @param caretMode		desired caret mode, which should be one of the <code>CARET_MODE_*</code> constants;
	 *						if it matches the existing mode, no changes are made
	 */
	public void				setCaretMode( int caretMode )
	{
		m_overstrikeSupport.setCaretMode( caretMode );
	}

	
	/**
	 * Called when modifying the document connected to this field failed; beeps by default.
	 * 
	 * @param action	DOCUMENT_FAILURE_* constant indicating the document action that failed
	 * @param content	text content inserted into the document if <code>DOCUMENT_FAILURE_INSERT</code> was passed for
	 * <code>action</code> or text removed from the document if <code>DOCUMENT_FAILURE_REMOVE</code> was passed for <code>action</code>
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
		// After cleanup, the caret-mode methods and replaceSelection throw NullPointerException.
		m_overstrikeSupport.cleanup();
		m_overstrikeSupport = null;
	}

	
	/**
	 * Transfers focus backward through the parent container.
	 */
	public void			transferFocusBackward() {
		// Focus moves back from the parent container, not from this field. A field with no parent
		// does nothing.
		Container parent = this.getParent();
		if ( parent != null ) {
			parent.transferFocusBackward();
		}
	}


	/**
	 * Support for overstrike.
	 */
	OverstrikeSupport				m_overstrikeSupport;
}
