package com.velsanix.cat.editor.components;

import java.util.ArrayList;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.GapContent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;

/**
 * OverstrikeTextField that will not let the number of characters in the document
 * exceed the specified fixed length.
 */
public class FixedLengthTextField extends OverstrikeTextField
{
  private InsertFailureListener    m_failureListener;
  private OverstrikeNavigationFilter  m_overstrikeNavigationFilter;

  /**
   * Constructor.
   */
  public FixedLengthTextField()
  {
    this( null, null, 0, 0, 0, 0 );
  }

  /**
   * Constructor.
   */
  public FixedLengthTextField( String text )
  {
    this( null, text, 0, 0, 0, 0 );
  }

  /**
   * Constructor.
   */
  public FixedLengthTextField( String text, int columns )
  {
    this( null, text, columns, 0, 0, 0 );
  }

  /**
   * Constructor.
   */
  public FixedLengthTextField( String text, int columns, int fixedLength )
  {
    this( null, text, columns, fixedLength, 0, 0 );
  }

  /**
   * Constructor.
   */
  public FixedLengthTextField( String text, int columns, int fixedLength, int caretMode )
  {
    this( null, text, columns, fixedLength, caretMode, 0 );
  }

  /**
   * Constructor.
   */
  public FixedLengthTextField( String text, int columns, int fixedLength, int caretMode, int horizontalAlignment )
  {
    this( null, text, columns, fixedLength, caretMode, horizontalAlignment );
  }

  /**
   * Constructor.
   */
  protected FixedLengthTextField( FixedLengthDocument document, String text, int columns, int fixedLength, int caretMode, int horizontalAlignment )
  {
    // The document is built here because the superclass constructor needs it, so createDocument
    // must be static. The text goes only into the document and null goes to the superclass, so the
    // text is set once. Text placed this way goes straight into the content and is not cut to the
    // fixed length. Both caret modes are allowed; the alignment is not a caret mode.
    super(
        document != null ? document : createDocument( text, fixedLength ),
        null,
        columns,
        caretMode,
        CARET_MODE_DEFAULT
        );
    // Registered only after the superclass constructor returns. Until then m_failureListener is
    // null, so any setDocument call made during construction adds and removes nothing.
    m_failureListener = new DefaultInsertFailureListener();
    addInsertFailureListener( m_failureListener );
    m_overstrikeNavigationFilter = new OverstrikeNavigationFilter();
    setNavigationFilter( m_overstrikeNavigationFilter );
  }

  /**
   * Sets the document.
   */
  public void setDocument( Document document )
  {
    // Order matters: the listener is taken off the current document before it is replaced and put
    // on the new one afterwards. A null document becomes an unlimited FixedLengthDocument, so the
    // field always has one that accepts listeners.
    removeInsertFailureListener( m_failureListener );
    super.setDocument(
        document != null ? document : createDocument( null, 0 )
        );
    addInsertFailureListener( m_failureListener );
  }

  /**
   * Returns the fixed length.
   */
  public int getFixedLength()
  {
    Document document = getDocument();
    if ( !( document instanceof FixedLengthDocument ) )
    {
      // 0 means no limit, both here for another document type and inside a FixedLengthDocument.
      return 0;
    }

    return ((FixedLengthDocument)document).getFixedLength();
  }

  /**
   * Sets the fixed length.
   */
  public void setFixedLength( int fixedLength )
  {
    Document document = getDocument();
    if ( !( document instanceof FixedLengthDocument ) )
    {
      // Any other document type has no limit to set, so the call is ignored.
      return;
    }

    ((FixedLengthDocument)document).setFixedLength( fixedLength );
  }

  /**
   * Adds the listener to the document if it is a {@link FixedLengthDocument}.
   * @see FixedLengthDocument#addInsertFailureListener(
   *  FixedLengthTextField.InsertFailureListener)
   */
  public boolean addInsertFailureListener( InsertFailureListener listener )
  {
    Document document = getDocument();
    if ( !( document instanceof FixedLengthDocument ) )
    {
      return false;
    }

    return ((FixedLengthDocument)document).addInsertFailureListener(
      listener
      );
  }

  /**
   * Removes the listener from the document if it is a
   * {@link FixedLengthDocument}.
   * @see FixedLengthDocument#removeInsertFailureListener(
   *  FixedLengthTextField.InsertFailureListener)
   */
  public boolean removeInsertFailureListener( InsertFailureListener listener )
  {
    Document document = getDocument();
    if ( !( document instanceof FixedLengthDocument ) )
    {
      return false;
    }

    return ((FixedLengthDocument)document).removeInsertFailureListener(
      listener
      );
  }

  /**
   * @see com.velsanix.cat.editor.components.TextField#cleanup()
   */
  public void cleanup()
  {
    Document document = getDocument();
    if ( document instanceof FixedLengthDocument )
    {
      ((FixedLengthDocument)document).removeInsertFailureListener(
        m_failureListener
        );
      ((FixedLengthDocument)document).cleanup();
      // The listener is released only when it could be removed from a FixedLengthDocument.
      m_failureListener = null;
    }

    m_overstrikeNavigationFilter = null;
    super.cleanup();
  }

  /**
   * Creates a {@link FixedLengthDocument}.
   */
  protected static FixedLengthDocument createDocument( String text, int fixedLength )
  {
    return new FixedLengthDocument( text, fixedLength );
  }

  /**
   * An interface similar to <code>DocumentListener</code> which lets
   * clients listen for failed inserts into the <code>Document</code> model's
   * content.
   */
  public interface InsertFailureListener
  {
    /**
     * Notifies the listener that the <code>FixedLengthDocument</code> model
     * could not perform the requested insert.
     * @param string the string being inserted into the component's document
     * model which was rejected
     * @param offset the offset into the document model at which the contents
     * of string would have been inserted.
     * @param acceptedLength the length of the substring of string that WAS
     * accepted by the document model.
     */
    void insertFailed( String string, int offset, int acceptedLength );
  }

  /**
   * An implementation of InsertFailureListener that makes a call to
   * {@link TextField#onDocumentFailure(int,String,int)} passing in
   * the insert failure code.
   */
  public class DefaultInsertFailureListener implements InsertFailureListener
  {
    /**
     * @see FixedLengthTextField.InsertFailureListener#insertFailed(String,
     *  int, int)
     */
    public void insertFailed( String string, int offset, int acceptedLength )
    {
      // Failure code 1 is passed for every rejected or shortened insert. The offset is where the
      // insert started, and acceptedLength is not passed on.
      onDocumentFailure( DOCUMENT_FAILURE_INSERT, string, offset );
    }
  }

  /**
   * A Document class that limits the number of characters that can be
   * in its model to a fixed length.
   */
  public static class FixedLengthDocument extends PlainDocument
  {
    private int m_fixedLength;
    private ArrayList m_failureListeners;

    /**
     * Constructor.
     *
     * @param fixedLength the maximum number of characters this document
     * model can contain.
     */
    public FixedLengthDocument( int fixedLength )
    {
      this( (String)null, fixedLength );
    }

    /**
     * Constructor with no set limit to document length.
     */
    public FixedLengthDocument( String text )
    {
      this( text, 0 );
    }

    /**
     * Constructor.
     *
     * @param text if not null this text is inserted into the document
     * upon construction.
     * @param fixedLength the maximum number of characters this document
     * model can contain.
     */
    public FixedLengthDocument( String text, int fixedLength )
    {
      this( createContent( text ), fixedLength );
    }

    /**
     * Constructor.
     *
     * @param content the content.
     * @param fixedLength the maximum number of characters this document
     * model can contain.
     */
    protected FixedLengthDocument( Content content, int fixedLength )
    {
      super( content );
      setFixedLength( fixedLength );
    }

    /**
     * Returns the fixed length.
     *
     * @return the fixed length of this document model.
     */
    public int getFixedLength()
    {
      return m_fixedLength;
    }

    /**
     * Sets the fixed length.
     *
     * @param fixedLength the max number of characters this document model
     * can contain.
     */
    public void setFixedLength( int fixedLength )
    {
      // Negative lengths are stored as 0, which insertString treats as no limit.
      m_fixedLength = Math.max( fixedLength, 0 );
    }

    /**
     * Adds an <code>InsertFailureListener</code> to this document's set.
     * To remove the <code>InsertFailureListener</code>, call the
     * {@link #removeInsertFailureListener(FixedLengthTextField.
     * InsertFailureListener)}.
     *
     * @param listener the <code>InsertFailureListener</code>
     * @return the success of the operation
     */
    public boolean addInsertFailureListener( InsertFailureListener listener )
    {
      if ( listener == null )
      {
        return false;
      }

      // The list is created on first use, and a listener already present (by equals) is not added
      // twice.
      if ( m_failureListeners == null )
      {
        m_failureListeners = new ArrayList();
      }
      else
      if ( m_failureListeners.indexOf( listener ) >= 0 )
      {
        return false;
      }

      m_failureListeners.add( listener );
      return true;
    }

    /**
     * Remove the listener from the collection of document listeners
     * registered with this document. The listener should be one that was
     * previously added to the document using the
     * {@link #addInsertFailureListener(FixedLengthTextField.
     * InsertFailureListener)} method.
     *
     * @param listener the <code>InsertFailureListener</code>
     * @return the success of the operation
     */
    public boolean removeInsertFailureListener( InsertFailureListener listener )
    {
      if ( listener == null || m_failureListeners == null )
      {
        return false;
      }

      int index = m_failureListeners.indexOf( listener );
      if ( index < 0 )
      {
        return false;
      }

      m_failureListeners.remove( index );

      // An empty list is dropped so onInsertFailed can return at once.
      if ( m_failureListeners.size() == 0 )
      {
        m_failureListeners = null;
      }

      return true;
    }

    /**
     * @see javax.swing.text.AbstractDocument#insertString(
     *  int,
     *  String,
     *  AttributeSet)
     */
    public void insertString( int offset, String str, AttributeSet a )
      throws BadLocationException
    {
      // Null and empty strings are ignored without notifying listeners.
      if (str == null || str.length() == 0)
      {
        return;
      }

      // Negative offsets are moved to the start. Offsets past the end still throw from the
      // superclass.
      offset = Math.max( offset, 0 );
      int fixedLength = getFixedLength();
      if ( fixedLength == 0 )
      {
        super.insertString( offset, str, a );
        return;
      }

      // figure out what string will be used as the content
      int count = fixedLength - getLength();
      // insert nothing if nothing will fit
      if ( count <= 0 )
      {
        // Reached when the document is already at or over the limit, which can happen if its text
        // was set at construction or the limit was lowered later.
        onInsertFailed( str, offset, 0 );
        return;
      }

      // truncate str if str.length() will exceed the limit
      if ( count < str.length() )
      {
        // Only the leading part that fits is inserted. With a limit of 10, 8 characters present
        // and "abcd" inserted, "ab" goes in and listeners receive acceptedLength 2. The insert
        // comes before the notification, so listeners see the shortened text.
        super.insertString( offset, str.substring( 0, count ), a );
        onInsertFailed( str, offset, count );
        return;
      }

      // no truncation
      super.insertString( offset, str, a );
    }

    /**
     * Invoked when <code>insertString</code> cannot entirely complete the
     * requested insertion due to the <code>FixedLengthDocument</code> model
     * reaching its fixed length limit.
     */
    protected void onInsertFailed( String string, int offset, int acceptedLength )
    {
      if ( m_failureListeners == null )
      {
        return;
      }

      // The size is read once, so listeners added during notification are not called for this
      // insert.
      int count = m_failureListeners.size();
      for ( int index = 0; index < count; index++ )
      {
        ((InsertFailureListener)m_failureListeners.get( index )).insertFailed(
          string,
          offset,
          acceptedLength
          );
      }
    }

    /**
     * Utility method for initializing a {@link GapContent} with a String.
     *
     * @param string the String used to initialize the returned {@link
     * GapContent}.
     * @return a {@link GapContent} containing the specified String.
     */
    protected static Content createContent( String string )
    {
      Content content = new GapContent();
      if ( string != null )
      {
        try
        {
          // Offset 0 is valid in a new GapContent, so the text ends up before its closing newline.
          content.insertString( 0, string );
        }
        catch ( BadLocationException e )
        {
          // do nothing, return empty GapContent
        }
      }

      return content;
    }

    /**
     * Clean up function.
     */
    public void cleanup()
    {
      if ( m_failureListeners != null )
      {
        while ( m_failureListeners.size() > 0 )
        {
          m_failureListeners.remove( 0 );
        }
        m_failureListeners = null;
      }
    }
  }

  /**
   * NavigationFilter that restricts caret movements based on the
   * value returned by <code>FixedLengthTextField.getFixedLength()</code> if
   * the returned value is greater than 0.
   */
  public class OverstrikeNavigationFilter extends NavigationFilter
  {
    /**
     * @see NavigationFilter#setDot
     */
    public void setDot( FilterBypass fb, int dot, Position.Bias b )
    {
      // Both setting and extending the caret go through limitDot, so neither the caret nor a
      // selection end can pass the limit.
      super.setDot( fb, limitDot( dot ), b );
    }

    /**
     * @see NavigationFilter#moveDot
     */
    public void moveDot( FilterBypass fb, int dot, Position.Bias b )
    {
      super.moveDot( fb, limitDot( dot ), b );
    }

    /**
     * Returns the position parameter adjusted (if necessary) based upon the
     * <code>FixedLengthTextField</code>'s fixed length.
     *
     * @param positionValue
     */
    protected int limitDot( int positionValue )
    {
      int fixedLength = getFixedLength();
      // Uses the enclosing field's fixed length. With a fixed length of 5 the highest position is
      // 4. A length of 0 leaves the position unchanged.
      return fixedLength > 0
        ? Math.min( fixedLength - 1, positionValue )
        : positionValue;
    }
  }
}
