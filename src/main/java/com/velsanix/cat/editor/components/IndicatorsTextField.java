package com.velsanix.cat.editor.components;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.GapContent;
import javax.swing.text.JTextComponent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

/**
 * A text entry component with fixed-length character-string support.
 *
 *
 * <h3><font color="#526D7C" size="+1"><u>Overview</u></font></h3>
 *
 * <p>
 * This text component permits the document that backs it to have a fixed length.<br>
 * For example, if the fixed length of the document is 10, you can only enter
 * 10 characters into the document before reaching the 'document end' condition.
 * </p>
 *
 * <p>
 * Once an instance of this component is created, the first thing you should do (but not necessarily
 * is required) is to call the {@link #setFixedLength(int) setFixedLength} method
 * to specify how long you want the text/character-string to be.<br>
 * A fixed length of 0 is 'unlimited' length.
 * </p>
 *
 * <p>
 * In addition, you can specify indicator character positions throughout the document
 * by calling the {@link #setCharPosLock(int, boolean) setCharPosLock} method. When the cursor (caret) navigates
 * over indicator locations, they are automatically skipped when possible.
 * </p>
 *
 *
 * <h4><font color="#526D7C">Character Entry Issues</font></h4>
 *
 * <p>
 * In terms of editing the text in this component, you can type characters
 * and perform backspace or delete operations on characters; however, performing a cut on text
 * is somewhat different.
 * </p>
 *
 * <p>
 * Performing a copy action followed by a paste action is no different than it would be in any other
 * text component of this sort.
 * </p>
 *
 * <p>But performing a cut clears the selection by replacing all selected text with blanks
 * of the same length as the selected text.</p>
 *
 *
 * <h4><font color="#526D7C">Insertion at a Locked First Position</font></h4>
 *
 * <p>
 * If text is inserted at the very beginning of the document (document location 0) and the
 * first character position of the document is an indicator character position, then a blank
 * is inserted ahead of the new text, so the new text starts at location 1.
 * </p>
 *
 *
 * <h4><font color="#526D7C">Event Notification</font></h4>
 *
 * <p>
 * You can be notified of document insertion failures by registering one or more "InsertFailureListener"s
 * with this class.<br>
 * You can add or remove those listeners by calling the
 * {@link #addInsertFailureListener(IndicatorsTextField.InsertFailureListener)}
 * and {@link #removeInsertFailureListener(IndicatorsTextField.InsertFailureListener)} methods.
 * </p>
 */
public class IndicatorsTextField extends OverstrikeTextField {


    /**
     * Holds an automatic listener for document insertion failures and thereby providing the default
     * mode of failure notification.
     */
    private InsertFailureListener m_failureListener;

    private static final String indicatorsDelete = "indicators-delete";
    private static final String indicatorsBackspace = "indicators-backspace";
    private static final String indicatorsCutToClipboard = "indicators-ctrl-x";


    /**
     * Creates the default insertion failure listener.
     */
    {
        m_failureListener = new DefaultInsertFailureListener();
    }

    /**
     * Constructs a new <code>IndicatorsTextField</code>.
     * A default model is created, the initial string is <code>null</code>,
     * and the number of columns is set to 0.<br>
     * No option flags are specified.
     */
    public IndicatorsTextField() {
        this(null, (String)null, 0, 0, 0, 0);
    }

    /**
     * Constructs a new <code>IndicatorsTextField</code> initialized
     * with the specified text. A default model is created and the number
     * of columns is 0.
     *
     * @param text  the text to be displayed, or <code>null</code>
     */
    public IndicatorsTextField(String text) {
        this(null, text, 0, 0, 0, 0);
    }

    /**
     * Constructs a new <code>IndicatorsTextField</code> with the specified
     * text and number of columns.
     * A default model is created.<br>
     * No option flags are specified.
     *
     * @param text  the text to be displayed, or <code>null</code>
     * @param columns  the number of columns to use to calculate
     *   the preferred width; if columns is set to zero, the
     *   preferred width will be whatever naturally results from
     *   the component implementation
     */
    public IndicatorsTextField(String text, int columns) {
        this(null, text, columns, 0, 0, 0);
    }

    /**
     * Constructs a new <code>IndicatorsTextField</code> with the specified
     * text, number of columns, and fixed length.
     * A default model is created.<br>
     * No option flags are specified.
     *
     * @param text  the text to be displayed, or <code>null</code>
     * @param columns  the number of columns to use to calculate
     *   the preferred width; if columns is set to zero, the
     *   preferred width will be whatever naturally results from
     *   the component implementation
     * @param fixedLength  the fixed length of the doument that backs this component
     */
    public IndicatorsTextField(String text, int columns, int fixedLength) {
        this(null, text, columns, fixedLength, 0, 0);
    }

    /**
     * Constructs a new <code>IndicatorsTextField</code> with the specified
     * text, number of columns, fixed length and caret mode.
     * A default model is created.<br>
     * No option flags are specified.
     *
     * @param text  the text to be displayed, or <code>null</code>
     * @param columns  the number of columns to use to calculate
     *   the preferred width; if columns is set to zero, the
     *   preferred width will be whatever naturally results from
     *   the component implementation
     * @param fixedLength  the fixed length of the doument that backs this component
     * @param caretMode  the caret mode to initialize <code>this</code> with
     */
    public IndicatorsTextField(String text, int columns, int fixedLength, int caretMode) {
        this(null, text, columns, fixedLength, caretMode, 0);
    }

    /**
     * Constructs a new <code>IndicatorsTextField</code> with the specified
     * text, number of columns, fixed length, caret mode and options.
     * A default model is created.<br>
     *
     * @param text  the text to be displayed, or <code>null</code>
     * @param columns  the number of columns to use to calculate
     *   the preferred width; if columns is set to zero, the
     *   preferred width will be whatever naturally results from
     *   the component implementation
     * @param fixedLength  the fixed length of the doument that backs this component
     * @param caretMode  the caret mode to initialize <code>this</code> with
     * @param option  one or more option flags 'bitwise OR'ed together, or 0.
     *
     */
    public IndicatorsTextField(String text, int columns, int fixedLength, int caretMode, int option) {
        this(null, text, columns, fixedLength, caretMode, option);
    }

    /**
     * Constructs a new <code>IndicatorsTextField</code> that uses the given
     * text storage model and the given number of columns. This is the
     * constructor through which the other constructors feed. If the document
     * is <code>null</code>, a default model is created.
     *
     * @param doc  the text storage to use; if this is <code>null</code>,
     *		a default will be provided by calling the
     *		<code>createDocument</code> method
     * @param text  the text to be displayed, or <code>null</code>
     * @param columns  the number of columns to use to calculate
     *   the preferred width; if columns is set to zero, the
     *   preferred width will be whatever naturally results from
     *   the component implementation
     * @param fixedLength  the fixed length of the doument that backs this component
     * @param caretMode  the caret mode to initialize <code>this</code> with
     * @param option  one or more option flags 'bitwise OR'ed together, or 0.
     */
    protected IndicatorsTextField(IndicatorsDocument doc, String text, int columns, int fixedLength, int caretMode, int option) {
        // The initial document is constructed here, prior to a call to super(). The call to the
        // constructor of our super class is interjected inline with the following statement.
        super((doc != null)? doc : createDocument(text, fixedLength), (String)null, columns, caretMode, option);

        addInsertFailureListener(m_failureListener);

        setNavigationFilter(new OverstrikeNavigationFilter());

        getActionMap().put(DefaultEditorKit.deleteNextCharAction, new IndicatorsDeleteNextCharAction());
        getActionMap().put(DefaultEditorKit.deletePrevCharAction, new IndicatorsDeletePrevCharAction());

        getActionMap().put(DefaultEditorKit.cutAction, new IndicatorsCutAction());

    } //-- IndicatorsTextField(doc, text, columns, fixedLength, caretMode, option) -----------------------------


    /**
     * Associates the editor with a text document.
     * The currently registered factory is used to build a view for
     * the document, which gets displayed by the editor after
     * revalidation.  A PropertyChange event ("document") is propagated
     * to each listener.
     *
     * @param doc  the document to display/edit
     */
	public void setDocument(Document doc) {
	    removeInsertFailureListener(m_failureListener);
        super.setDocument((doc != null)? doc : createDocument(null, 0));
        addInsertFailureListener(m_failureListener);

	} //-- setDocument(doc) ----------------------------------------------------------------------------------


	/**
	 * Gets the fixed length of the doument that backs this component.
	 * <br><pre>
	 * If the fixed length is 0, the document length is unlimited.</pre>
	 * <br>
	 *
	 * @return an int representing the fixed length of the document that backs this component.
	 */
	public int getFixedLength() {
		Document doc = getDocument();

		if (!(doc instanceof IndicatorsDocument))
		    return 0;

		return ((IndicatorsDocument) doc).getFixedLength();

	} //-- getFixedLength() ----------------------------------------------------------------------------------


	/**
	 * Sets the fixed length of the doument that backs this component.
	 * <br><pre>
	 * If the fixed length is less than 1, the document length is unlimited.</pre>
	 * <br>
	 *
	 * @param fixedLength  an int representing the length of the document that backs
	 * this component.
	 */
	public void setFixedLength(int fixedLength) {
		Document doc = getDocument();
		if (!(doc instanceof IndicatorsDocument))
		    return;

		((IndicatorsDocument) doc).setFixedLength(fixedLength);

	} //-- setFixedLength(fixedLength) -----------------------------------------------------------------------


	/**
     * Locks--or unlocks--the character position specified.<br>
	 * If an indicator character position is specified, the caret (cursor) will skip over that position.
     *
     * @param charPos  a zero-based index representing the position of the indicator character position.
     */
	public void setCharPosLock(int charPos, boolean lock) {
		Document doc = getDocument();
		if (!(doc instanceof IndicatorsDocument))
		    return;

		((IndicatorsDocument) doc).setCharPosLock(charPos, lock);

		OverstrikeNavigationFilter n = (OverstrikeNavigationFilter) getNavigationFilter();
		if (n != null)
		    n.setCharPosLock(charPos, lock);

	} //-- setCharPosLock(charPos, lock) ---------------------------------------------------------------------


	/**
	 * Adds the specified listener to <code>this</code> editor text field.<br>
	 * When added, the listener will be notified when a document insertion fails.
	 *
	 * @param listener  the listener to add to <code>this</code> editor text field.
	 *
	 * @return  <code>true</code> if the specified listener is successfully added.
	 */
	public boolean addInsertFailureListener(InsertFailureListener listener) {
		Document doc = getDocument();
		if (!(doc instanceof IndicatorsDocument))
		    return false;

		return ((IndicatorsDocument) doc).addInsertFailureListener(listener);

	} //-- addInsertFailureListener(listener) ----------------------------------------------------------------


	/**
	 * Removes the specified listener to <code>this</code> editor text field, if it can be found.<br>
	 * Once removed, the listener can no longer be notified when a document insertion fails.
	 *
	 * @param listener  the listener to remove from <code>this</code> editor text field.
	 *
	 * @return  <code>true</code> if the specified listener is successfully removed.
	 */
	public boolean removeInsertFailureListener(InsertFailureListener listener) {
		Document doc = getDocument();
		if (!(doc instanceof IndicatorsDocument))
		    return false;

		return ((IndicatorsDocument) doc).removeInsertFailureListener(listener);

	} //-- removeInsertFailureListener(listener) -------------------------------------------------------------


	/**
	 * Removes all listeners and removes all references to listeners, to help the garbage collector.
	 */
	public void cleanup() {
	    super.cleanup();

	    Document doc = getDocument();
	    if (doc instanceof IndicatorsDocument) {
		    ((IndicatorsDocument) doc).removeInsertFailureListener(m_failureListener);
		    ((IndicatorsDocument) doc).cleanup();

	        m_failureListener = null;

	    } //-- if (doc instanceof IndicatorsDocument) --//
	} //-- cleanup() ------------------------------------------------------------------------------------------


	//-- Utility Methods -----------------------------------------------------------------------------------------


	/**
     * Creates the document used by <code>this</code> text field.<br>
	 *
	 * @param text  the initial text to populate the document with, or <code>null</code> if
	 * there is no initial text.
	 * @param fixedLength  the document's fixed length, or 0 if the document length is unlimited.
	 *
	 * @return  the only document we need or support for this <code>IndicatorsTextField</code> instance.
     */
    protected static IndicatorsDocument createDocument(String text, int fixedLength) {
        return new IndicatorsDocument(text, fixedLength);

    } //-- createDocument(text, fixedLength) --------------------------------------------------------------------


    //-- Inner Static Class(es) ------------------------------------------------------------------------------------


    /**
     * <br><br><code>IndicatorsTextField.IndicatorsCutAction</code> is
     * the action that cuts the selected region in the associated text component
     * and transfers the selection to the clipboard. If there is no selection, this action does nothing.<br>
     * In addition, the character locations of the selection are replaced with blanks when the selection is cut.
     */
    public static class IndicatorsCutAction extends TextAction {


        public IndicatorsCutAction() {
            super(indicatorsCutToClipboard);

        } //-- IndicatorsCutAction() -----------------------------------------------------------------------------


        /**
         * The operation to perform when this action is invoked.
         */
        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTextComponent(e);
            if ((target == null) || (! target.isEditable()))
                return;

            Caret caret = target.getCaret();
            int dot = caret.getDot();
            int mark = caret.getMark();
            int len = Math.abs(dot - mark);
            if (len > 0) {
                target.copy();

                char[] blanks = new char [len];
                for (int i = 0; i < len; ++i) blanks[i] = ' ';
                target.replaceSelection(new String(blanks));
            }

        } //-- actionPerformed(e) --------------------------------------------------------------------------------


    } //-- IndicatorsCutAction -------------------------------------------------------------------------------------


    /**
     * Replaces the character of content that precedes the current caret position with a blank.
     */
    static class IndicatorsDeletePrevCharAction extends TextAction {

        /**
         * Creates this object with the appropriate identifier.
         */
        IndicatorsDeletePrevCharAction() {
            super(indicatorsBackspace);

        } //-- IndicatorsDeletePrevCharAction() -----------------------------------------------------

        /**
         * The operation to perform when this action is triggered.
         *
         * @param e the action event
         */
        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTextComponent(e);
            boolean beep = true;
            if ((target != null) && (target.isEditable())) {
                Caret caret = target.getCaret();

                int len = 0;

                int dot = caret.getDot();	// current caret location
                int mark = caret.getMark();	// anchor caret location

                if (dot != mark) {
                    len = Math.abs(dot - mark);
                    beep = false;
                } else if (dot > 0) {
                    caret.moveDot(dot - 1);
                    int pos = caret.getDot();
                    Document doc = target.getDocument();
                    try {
                        doc.remove(pos, 1);
                        doc.insertString(pos, " ", null);
                    } catch (BadLocationException ble) {
                        // Ignore.
                    }
                    caret.setDot(pos);
                    beep = false;
                }

                if (len > 0) {
                    char[] blanks = new char [len];
                    for (int i = 0; i < len; ++i) blanks[i] = ' ';
                    target.replaceSelection(new String(blanks));
                    caret.setDot(Math.min(dot, mark));
                }
            }
            if (beep) {
                UIManager.getLookAndFeel().provideErrorFeedback(target);
            }

        } //-- actionPerformed(e) -----------------------------------------------------------------------------------

    } //-- IndicatorsDeletePrevCharAction -----------------------------------------------------------------------

    /**
     * Replaces the character of content that follows the current caret position with a blank.
     */
    static class IndicatorsDeleteNextCharAction extends TextAction {

        /**
         * Creates this object with the appropriate identifier.
         */
        IndicatorsDeleteNextCharAction() {
            super(indicatorsDelete);

        } //-- IndicatorsDeleteNextCharAction() -----------------------------------------------------

        /**
         * The operation to perform when this action is triggered.
         *
         * @param e the action event
         */
        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTextComponent(e);
            boolean beep = true;
            if ((target != null) && (target.isEditable())) {
                Document doc = target.getDocument();
                Caret caret = target.getCaret();

                int len = 0;

                int dot = caret.getDot();	// current caret location
                int mark = caret.getMark();	// anchor caret location

                if (dot != mark) {
                    len = Math.abs(dot - mark);
                    beep = false;
                } else if (dot < doc.getLength()) {
                    try {
                        doc.remove(dot, 1);
                        doc.insertString(dot, " ", null);
                    } catch (BadLocationException ble) {
                        // Ignore.
                    }
                    caret.setDot(dot);
                    beep = false;
                }

                if (len > 0) {
                    char[] blanks = new char [len];
                    for (int i = 0; i < len; ++i) blanks[i] = ' ';
                    target.replaceSelection(new String(blanks));
                    caret.setDot(dot);
                }
            }
            if (beep) {
                UIManager.getLookAndFeel().provideErrorFeedback(target);
            }

        } //-- actionPerformed(e) -----------------------------------------------------------------------------------

    } //-- IndicatorsDeleteNextCharAction -----------------------------------------------------------------------




    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------


    /**
     * <br><br><code>IndicatorsTextField.IndicatorsDocument</code> -
     * the document object responsible for populating and manipulating documents as
     * their characters are typed or deleted.
     */
	public static class IndicatorsDocument extends PlainDocument {

	    private int m_fixedLength;

	    /**
		 * Holds objects that can be notified when a document insertion fails.
	     */
	    private ArrayList m_failureListeners;


	    /**
	     * Creates a new <code>IndicatorsDocument</code>.
	     *
	     * @param fixedLength  the fixed length of the doument that backs this component
	     */
	    public IndicatorsDocument(int fixedLength) {
	        this((String) null, fixedLength);

	    } //-- IndicatorsDocument(fixedLength) -------------------------------------------------------------------


	    /**
	     * Creates a new <code>IndicatorsDocument</code> with the specified
	     * initial string.
	     *
	     * @param startContent  the initial contents of the document, or <code>null</code>
	     */
	    public IndicatorsDocument(String startContent) {
	        this(startContent, 0);

	    } //-- IndicatorsDocument(startContent) ------------------------------------------------------------------


	    /**
	     * Creates a new <code>IndicatorsDocument</code> with the specified
	     * initial string.
	     *
	     * @param startContent  the initial contents of the document, or <code>null</code>
	     * @param fixedLength  the fixed length of the doument that backs this component
	     */
	    public IndicatorsDocument(String startContent, int fixedLength) {
	        this(createContent(startContent), fixedLength);

	    } //-- IndicatorsDocument(startContent, fixedLength) -----------------------------------------------------


	    /**
	     * Creates a new <code>IndicatorsDocument</code> with the specified
	     * content storage mechanism.
	     *
	     * @param content  storage mechanism for the document's content
	     * @param fixedLength  the fixed length of the doument
	     */
	    protected IndicatorsDocument(AbstractDocument.Content content, int fixedLength) {
	    	super(content);

	    	setFixedLength(fixedLength);

	    } //-- IndicatorsDocument(content, fixedLength) -----------------------------------------------------------


	    public int getFixedLength() {
	        return m_fixedLength;

	    } //-- getFixedLength() ----------------------------------------------------------------------


	    public void setFixedLength(int fixedLength) {
	        m_fixedLength = Math.max(fixedLength, 0);

	    } //-- setFixedLength(fixedLength) -----------------------------------------------------------


        /**
         * Adds the specified listener to <code>this</code> document.<br>
         * When added, the listener will be notified when a document insertion fails.
         *
         * @param listener the listener to add to <code>this</code> document.
         *
         * @return <code>true</code> if the specified listener is successfully added.
         */
        public boolean addInsertFailureListener(InsertFailureListener listener) {
            if (listener == null)
                return false;

            if (m_failureListeners == null)
                m_failureListeners = new ArrayList();
            else if (m_failureListeners.indexOf(listener) >= 0)
                return false; // The failure listener we are trying to add here is already in the list.

            m_failureListeners.	add(listener);

            return true;

        } //-- addInsertFailureListener(listener) --------------------------------------------------------------


        /**
         * Removes the specified listener from <code>this</code> document, if it can be found.<br>
         * Once removed, the listener can no longer be notified when a document insertion fails.
         *
         * @param listener the listener to remove from <code>this</code> document.
         *
         * @return <code>true</code> if the specified listener is successfully removed.
         */
        public boolean removeInsertFailureListener(InsertFailureListener listener) {
            if ((listener == null) ||
                (m_failureListeners == null))
                return false;

            int i = m_failureListeners.	indexOf(listener);
            if (i < 0)
                return false; // The failure listener we are trying to remove here isn't in the list.

            m_failureListeners.remove(i);
            if (m_failureListeners.size() == 0) m_failureListeners = null;

            return true;

        } //-- removeInsertFailureListener(listener) --------------------------------------------------------------


        /**
         * Inserts a string into the document, limited to the space left by the fixed length.
         * Registered listeners are notified when the text doesn't fit.
         *
         * <p>If the string is <code>null</code> or zero characters in length
         * this is a no-op call.</p>
         *
         * @param offset  the starting offset >= 0
         * @param text  the text to insert
         * @param attr  the attributes for the inserted content
         *
         * @exception BadLocationException
         *   the given insert position is not a valid position within the document
         */
        public void insertString(int offset, String text, AttributeSet attr)
        	throws BadLocationException {

        	if ((text == null) ||
        		(text.length() == 0)) {
        		return;

        	} //-- if ((text == null) ||
        	  //      (text.length() == 0)) --//

            offset = Math.max(offset, 0);	// standard, per insertString()

            // Check for an unlimited (zero) fixed length document.
            int fixedLength = getFixedLength();
            if (fixedLength == 0) {
            	super.insertString(offset, text, attr);

            } else {
                // If the doc is locked at offset 0, a blank is inserted ahead of the text.
                if ((offset == 0) &&
                    (isCharPosLocked(offset))) {
                    text = " " + text;
                }

	            // Get number of characters available in document
	            int availCharCount = fixedLength - getLength();

	            if (availCharCount <= 0) {
	                onInsertFailed(text, offset, 0);

	            } else if (availCharCount < text.length()) {
	                super.insertString(offset, text.substring(0, availCharCount), attr);
	                onInsertFailed(text, offset, availCharCount);

	            } else {
		            super.insertString(offset, text, attr);

	            } //-- if (availCharCount <= 0) else ... --//

            } //-- if (fixedLength == 0) else ... --//

        } //-- insertString(offset, text, attr) --------------------------------------------------------------


		/**
		 * Notifies any registered listeners of the occurence of a document insertion failure.
		 *
		 * @param inputStr  the string that couldn't be inserted.
		 * @param offset    the offset (index, location) where the insertion was attempted.
		 * @param numInserted  the number of characters that were inserted.
		 */
		protected void onInsertFailed(String inputStr, int offset, int numInserted) {
		    if (m_failureListeners == null)
			    return;

		    final int size = m_failureListeners.size();
		    for (int i = 0; i < size; ++i)	{
		    	((InsertFailureListener) m_failureListeners.get(i)).insertFailed(inputStr, offset, numInserted);

		    } //-- for (int i = 0; i < size; ++i) --//

	    } //-- onInsertFailed(inputStr, offset, numInserted) -----------------------------------------------------


	    //-- Utility Methods -----------------------------------------------------------------------------------


	    /**
	     * Permits using a string to initialize the content.
	     *
	     * @param initialStr  the string used to populate the initial content, or <code>null</code>.
	     *
	     * @return the content associated with the given string,
	     *  or empty content if the string is <code>null</code>
	     */
	    protected static AbstractDocument.Content createContent(String initialStr) {
	    	AbstractDocument.Content content = new GapContent();

	        if (initialStr != null) {
	            try {
	                content.insertString(0, initialStr);

	            } catch (BadLocationException e) {
	            	// Ignore.
	            } //-- try/catch (BadLocationException e) --//

	        } //-- if (initialStr != null) --//

	        return content;

	    } //-- createContent(initialStr) ---------------------------------------------------------------------


        /**
         * Contains the set of boolean values that keep track of which character locations
         * are indicator char locations, and which ones aren't.<br>
         *
         * <p>
         * A value of <code>true</code> signifies that the character location is an
         * indicator character location.
         * </p>
         */
        private boolean[] charPosLocks = null;

		/**
	     * Locks--or unlocks--the character position specified.
	     *
	     * @param charPos  a zero-based index of the character position.
	     * @param lock  <code>true</code> to lock the position.
	     */
	    public void setCharPosLock(int charPos, boolean lock) {
			initCharPosLocks();

			if ((charPosLocks != null) &&
				(charPos > -1) &&
				(charPos < charPosLocks.length)) {

			    charPosLocks[charPos] = lock;

			} //-- if ((charPosLocks != null) &&
		    //      (charPos > -1) &&
		    //      (charPos < charPosLocks.length)) --//

	    } //-- setCharPosLock(charPos, lock) ---------------------------------------------------------------------


	    /**
     	 * Determine if the specified character position is a lock position.
	     *
	     * @param charPos  an int index into the <code>charPosLocks</code> array that represents
	     * the character position whose value needs to be checked.
	     *
	     * @return  <code>true</code> if the character position specified is locked.
	     */
	    private boolean isCharPosLocked(int charPos) {
		    boolean locked = false;

			initCharPosLocks();

			if ((charPosLocks != null) &&
				(charPos > -1) &&
				(charPos < charPosLocks.length)) {

			    locked = charPosLocks[charPos];

			} //-- if ((charPosLocks != null) &&
		    //      (charPos > -1) &&
		    //      (charPos < charPosLocks.length)) --//

		    return locked;

	    } //-- isCharPosLocked(charPos) --------------------------------------------------------------------------


	    /**
	     * Checks the member <code>charPosLocks</code> to make sure it exists and contains
	     * the appropriate number of entries.
	     */
    	private void initCharPosLocks() {
			int fixedLength = getFixedLength();

			if ((charPosLocks == null) ||
				(charPosLocks.length != fixedLength)) {

			    // Start over with all positions unlocked, sized to the fixed length.
			    charPosLocks = new boolean[fixedLength];
			    for (int i = 0; i < fixedLength; ++i) charPosLocks[i] = false;

			} //-- if ((charPosLocks == null) ||
	       	  //      (charPosLocks.length != fixedLength)) --//

	    } //-- initCharPosLocks() ----------------------------------------------------------------------------


	    //-- Housekeeping Methods --------------------------------------------------------------------------------


        /**
         * Removes all insertion failure listeners, to help the garbage collector.
         */
        public void cleanup() {
            if (m_failureListeners != null) {
		        while (m_failureListeners.size() > 0) m_failureListeners.remove(0);

		        m_failureListeners = null;

            } //-- if (m_failureListeners != null) --//

	    } //-- cleanup() ------------------------------------------------------------------------------------


    } //-- IndicatorsDocument -------------------------------------------------------------------------------------


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------


    /**
     * <br><br><code>IndicatorsTextField.DefaultInsertFailureListener</code> -
     * reports insertion failures to the owning text field.
     */
    public class DefaultInsertFailureListener implements InsertFailureListener {

        /**
         * Informs the listener that an attempt was made to insert a string into an {@link IndicatorsDocument}.<br>
         * This gives the listener the chance to respond.
         *
         * @param inputStr  the string that the insertion was attempted on.
         * @param offset    the location where insertion was attempted.
         * @param numInserted  the number of characters that were successfully inserted.
         */
        public void insertFailed(String inputStr, int offset, int numInserted) {
            onDocumentFailure(DOCUMENT_FAILURE_INSERT, inputStr, offset);

        } //-- insertFailed(inputStr, offset, numInserted) ---------------------------------------------------------

    } //-- DefaultInsertFailureListener ---------------------------------------------------------------------


    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------


    /**
     * <br><br><code>IndicatorsTextField.InsertFailureListener</code> -
     * notified when a document insertion fails.
     */
    public interface InsertFailureListener {

        /**
         * Informs the listener that an attempt was made to insert a string into an {@link IndicatorsDocument}.<br>
         * This gives the listener the chance to respond.
         *
         * @param inputStr  the string that the insertion was attempted on.
         * @param offset    the location where insertion into an {@link IndicatorsDocument} was attempted.
         * @param numInserted  the number of characters that were successfully inserted.
         */
        public void insertFailed(String inputStr, int offset, int numInserted);

    } //-- end interface InsertFailureListener ---------------------------------------------------------------

    // ==================================================================================================

    public class OverstrikeNavigationFilter extends NavigationFilter {
        private boolean[] charPosLocks = null;
        private int lastPos = -1;
        private int lastDelta = -1;
        
        @Override
        public void setDot(FilterBypass fb, int dot, Position.Bias bias) {
            super.setDot(fb, limitDot(dot), bias);
            
        }
        @Override
        public void moveDot(FilterBypass fb, int dot, Position.Bias bias) {
            super.moveDot(fb, limitDot(dot), bias);
            
        }
        
        protected int limitDot(int dot) {
            int loc = dot;
            
            if (charPosLocks != null) {
                int delta = 0;
                int clen = charPosLocks.length;

                // ensure that new position is not out of bounds
                loc = (clen > 0) ? Math.min(dot,  clen - 1) : dot;
                
                // Decide which direction we are traveling and whether we need to 
                // scan in the direction of the movement, back toward start or 
                // forward toward end
                if ((loc > lastPos) && (loc  < (clen - 1))) {
                    delta = +1;
                    
                } else if ((loc > lastPos) && (loc == (clen - 1))) {
                    delta = -1;
                    
                } else if ((loc < lastPos) && (loc > 0)) {
                    delta = -1;
                    
                } else if ((loc < lastPos) && (loc == 0)) {
                    delta = +1;
                    
                } else {
                    delta = lastDelta;
                }

                // now skip in either direction until we find a non-lock bit
                if (delta > 0) {
                    while (isCharPosLocked(loc) && (loc < clen - 1)) {
                        loc = loc + 1;
                    }
                } else {
                    while (isCharPosLocked(loc) && (loc > 0)) {
                        loc = loc - 1;
                    }
                }

                lastDelta = delta;
                lastPos = loc;
            }
            
            return loc;
        }
        
        public void setCharPosLock(int charPos, boolean lock) {
            initCharPosLocks();

            if ((charPosLocks != null) && (charPos > -1) && (charPos < charPosLocks.length)) {
                charPosLocks[charPos] = lock;
            }
        }

        /**
         * Determine if the specified character position is a lock position.
         *
         * @param charPos an int index into the <code>charPosLocks</code> array that represents
         * the character position whose value needs to be checked.
         *
         * @return <code>true</code> if the character position specified is locked.
         */
        private boolean isCharPosLocked(int charPos) {
            boolean locked = false;

            initCharPosLocks();

            if ((charPosLocks != null) && (charPos > -1) && (charPos < charPosLocks.length)) {
                locked = charPosLocks[charPos];
            }

            return locked;
        }

        /**
         * Checks the member <code>charPosLocks</code> to make sure it exists and contains
         * the appropriate number of entries.
         */
        private void initCharPosLocks() {
            int fixedLength = getFixedLength();

            if ((charPosLocks == null) || (charPosLocks.length != fixedLength)) {
                // Start over with all positions unlocked, sized to the fixed length.
                charPosLocks = new boolean[fixedLength];
                for (int i = 0; i < fixedLength; ++i)
                    charPosLocks[i] = false;

            } //-- if ((charPosLocks == null) || ... --//
        } //-- initCharPosLocks() ----------------------------------------------------------------------------
        
        
    }
}
