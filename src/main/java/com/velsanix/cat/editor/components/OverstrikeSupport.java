/*
 * Lets a Swing text component switch between an insert caret and a block-shaped overstrike caret.
 * The constructor picks the insert caret, creates the overstrike caret, limits the allowed modes,
 * sets the starting mode and binds the Insert key to toggle. Every caret or mode setter ends in
 * installCaret, which puts the caret for the current mode on the component and carries over the
 * old caret's dot, mark and blink rate. The owning text field or text area keeps one instance and
 * calls cleanup to unbind the key and release both carets.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

public class	OverstrikeSupport
{
	/**
	 * The order matters: mode and allowed modes are still 0 when the insert caret is set, so that
	 * first installCaret picks the insert caret. Allowed modes are limited before the starting
	 * mode is checked against them.
	 */
	public					OverstrikeSupport( JTextComponent textComponent, int caretMode, int allowableCaretModes )
	{
		m_textComponent = textComponent;
		
		// set up the caret modes...first, set up the insert caret
		if ( Clib.strEqual(StationPreference.getCharacterSet(), "UTF8") && (textComponent instanceof JTextAreaUnicode) )
		{
			// The custom insert caret is used only when the station character set is UTF8 and the
			// component is a JTextAreaUnicode.
			setInsertCaret( new DefaultCaret() {
				// prevSelected holds the selection in which a formatting mark was found, and
				// prevPos holds the offset the caret was moved to. prevPos is -1 when nothing is
				// recorded.
				private String prevSelected;
				private int prevPos = -1;
				
				// Returns true for exactly the seven directional control characters listed below.
				private boolean isFormattingChar( char c )
				{
					boolean isFormattingChar = false;
					
					switch( c ) 
					{
						case '\u200E':      // LEFT-TO-RIGHT MARK
						case '\u200F':      // RIGHT-TO-LEFT MARK
						case '\u202A':      // LEFT-TO-RIGHT EMBEDDING
						case '\u202B':      // RIGHT-TO-LEFT EMBEDDING
						case '\u202C':      // POP DIRECTIONAL FORMATTING
						case '\u202D':      // LEFT-TO-RIGHT OVERRIDE
						case '\u202E':      // RIGHT-TO-LEFT OVERRIDE
							isFormattingChar = true;
							break;
					}
					
					return isFormattingChar;
				}
				
				
				public void paint( Graphics g )
				{
					JTextComponent textComp = getComponent();
	
					if ( ((JTextAreaUnicode)textComp).getShowFormattingChars() )
					{
						String selected = textComp.getSelectedText();
						int newOffset = -1;
						boolean hasFormattingChar = false;
						
						if ( selected != null )
						{
							// The scan runs only while nothing is recorded and stops at the first
							// mark. Because the increment runs after a match, newOffset ends one
							// past the mark's index.
							for ( newOffset = 0; newOffset < selected.length() && !hasFormattingChar && prevSelected == null; newOffset++ )
							{
								hasFormattingChar = isFormattingChar(selected.charAt(newOffset));
							}
						}
						
						if ( hasFormattingChar )
						{
							if ( prevSelected == null )
							{
								prevSelected = selected;
								// The -1 undoes that extra step. Example: the selection "a", LRM,
								// "b" starts at 10; the match is at index 1, newOffset is 2, so
								// the caret goes to 10+2-1=11, the mark's own offset. Setting the
								// caret position also collapses the selection.
								textComp.setCaretPosition( textComp.getSelectionStart() + newOffset - 1 );
								prevPos = textComp.getCaretPosition();
							}
						}
						else
						{
							try
							{
								String text = textComp.getText();
					
								// While the caret stays on the recorded mark, a 4-pixel outline
								// centred on the caret's x is drawn instead of the normal caret.
								if ( (prevPos == textComp.getCaretPosition()) && isFormattingChar( text.charAt(prevPos) ) )
								{
									Rectangle r = textComp.modelToView( textComp.getCaretPosition() );
									
									g.drawRect( r.x - 2, r.y, 4, r.height - 1 );
								}
								else
								{
									// The recorded state is cleared only when there is no
									// selection and the caret has left the recorded offset.
									if ( (selected == null) && (prevPos != textComp.getCaretPosition()) )
									{
										prevPos = -1;
										prevSelected = null;
									}
	
									// The whole component is repainted so that an outline drawn on
									// an earlier pass is erased.
									textComp.repaint();
									super.paint( g );
								}
							}
							catch( BadLocationException ble )
							{
							}		
							catch( StringIndexOutOfBoundsException b )
							{
								// This path is reached when charAt gets an offset outside the
								// text, for example when the recorded caret sits at the end of the
								// text. Normal painting then goes ahead.
								g.setColor( textComp.getCaretColor() );
								if ( (selected == null) && (prevPos != textComp.getCaretPosition()) )
								{
									prevPos = -1;
									prevSelected = null;
								}
	
								textComp.repaint();
								super.paint( g );
							}
						}	
					}
					else
					{
						super.paint( g );
					}							
				}
			} );
		}
		else
		{
			// Reusing the component's current caret means installCaret finds nothing to swap.
			setInsertCaret( textComponent.getCaret() );
		}
		setOverstrikeCaret( new OverstrikeCaret() );
		setAllowableCaretModes( allowableCaretModes );
		setCaretMode( caretMode );
		
		// set up key handling to toggle between the insert and overstrike carets
		installToggleCaretModeAction();
	}
	

	protected int				getAllowableCaretModes()
	{
		return( m_allowableCaretModes );
	}


	/**
	 * Only the two low bits are kept, and 0 means both modes. Example: 4 masks to 0 and becomes 3;
	 * 5 masks to 1, insert only. If the current mode shares no bit with the new set, the mode is
	 * re-resolved through the default.
	 */
	protected void				setAllowableCaretModes( int allowableCaretModes )
	{
		allowableCaretModes &= OverstrikeTextField.CARET_MODE_BOTH;
		m_allowableCaretModes = allowableCaretModes != OverstrikeTextField.CARET_MODE_DEFAULT ? allowableCaretModes : OverstrikeTextField.CARET_MODE_BOTH;
		if ( (getCaretMode() & m_allowableCaretModes) == OverstrikeTextField.CARET_MODE_DEFAULT )
		{
			setCaretMode( OverstrikeTextField.CARET_MODE_DEFAULT );
		}
	}


	protected boolean			inOverstrikeMode()
	{
		return( getCaretMode() == OverstrikeTextField.CARET_MODE_OVERSTRIKE );
	}


	protected int				getCaretMode()
	{
		return( m_currentCaretMode );
	}


	/**
	 * A default request is always re-resolved, even when the mode is already default. Any other
	 * request must share a bit with the allowed modes, or it is ignored.
	 */
	protected void				setCaretMode( int caretMode )
	{
		if ( (caretMode == getCaretMode()) && (caretMode != OverstrikeTextField.CARET_MODE_DEFAULT) )
		{
			return;
		}
		
		int allowableCaretModes = getAllowableCaretModes();

		if ( (caretMode != OverstrikeTextField.CARET_MODE_DEFAULT) && ((caretMode & allowableCaretModes) == OverstrikeTextField.CARET_MODE_DEFAULT) )
		{
			// requested caret mode is not part of the allowable caret modes, don't do anything
			return;
		}
		
		caretMode &= OverstrikeTextField.CARET_MODE_BOTH;
		
		// The default resolves to insert unless insert is not allowed. Example: with allowed modes
		// 2 it becomes overstrike. A request of 3 is stored as 3, which installs the insert caret.
		if ( caretMode == OverstrikeTextField.CARET_MODE_DEFAULT )
		{
			if ( (allowableCaretModes & OverstrikeTextField.CARET_MODE_INSERT) == OverstrikeTextField.CARET_MODE_DEFAULT )
			{
				caretMode = OverstrikeTextField.CARET_MODE_OVERSTRIKE;
			}
			else
			{
				caretMode = OverstrikeTextField.CARET_MODE_INSERT;
			}
		}		
		m_currentCaretMode = caretMode;
		installCaret();
	}


	/**
	 * When only one mode is allowed, the request for the other mode is rejected and nothing
	 * changes.
	 */
	protected void				toggleCaretMode()
	{
		setCaretMode( inOverstrikeMode() ? OverstrikeTextField.CARET_MODE_INSERT : OverstrikeTextField.CARET_MODE_OVERSTRIKE );
	}
	
	
	protected Caret				getInsertCaret()
	{
		return( m_insertCaret );
	}
	
	
	/**
	 * Storing the caret of the mode that is not active changes only the field, because
	 * installCaret chooses by mode.
	 */
	protected void				setInsertCaret( Caret insertCaret )
	{
		if ( insertCaret == m_insertCaret )
		{
			return;
		}
		m_insertCaret = insertCaret;
		installCaret();
	}
	
	
	protected Caret				getOverstrikeCaret()
	{
		return( m_overstrikeCaret );
	}
	
	
	protected void				setOverstrikeCaret( Caret overstrikeCaret )
	{
		if ( overstrikeCaret == m_overstrikeCaret )
		{
			return;
		}
		m_overstrikeCaret = overstrikeCaret;
		installCaret();
	}
	
	
	/**
	 * Nothing happens when the caret for the mode is null or is already installed.
	 */
	protected void				installCaret()
	{
		// only set the caret if it's different from the caret that is currently in-use
		Caret oldCaret = m_textComponent.getCaret();
		Caret newCaret = inOverstrikeMode() ? getOverstrikeCaret() : getInsertCaret();
		if ( (newCaret != null) && (newCaret != oldCaret) )
		{
			// move the new caret to the current state of the old caret, then install the new caret
			int dot = 0;
			int mark = 0;
			int blinkRate = 0;
			// The old caret's state is read before it is parked at offset 0 and its blinking is
			// stopped.
			if ( oldCaret != null )
			{
				// get the old caret's current state
				dot = oldCaret.getDot();
				mark = oldCaret.getMark();
				blinkRate = oldCaret.getBlinkRate();
				
				// turn off the caret so that it stops blinking
				oldCaret.setVisible( false );
				
				// move the old caret to the minimum position
				oldCaret.setDot( 0 );
				oldCaret.moveDot( 0 );
				
				oldCaret.setBlinkRate( 0 );
			}
			
			// set up the new caret: set the dot to the mark first, then move the dot so that any selection is carried over
			m_textComponent.setCaret( newCaret );
			// Setting the dot to the old mark and then moving it to the old dot rebuilds the
			// selection with the same anchor. Example: mark 3, dot 7 gives the selection 3..7 with
			// the caret at 7.
			newCaret.setDot( mark );
			if ( dot != mark )
			{
				newCaret.moveDot( dot );
			}
			
			// A blink rate of 0, from a missing or non-blinking old caret, leaves the new caret's
			// own rate in place.
			if ( blinkRate != 0 )
			{
				newCaret.setBlinkRate( blinkRate );
			}
			newCaret.setVisible( true );
		}
	}
	
	
	/**
	 * If either map is null, the method returns and no toggle key is bound.
	 */
	protected void				installToggleCaretModeAction()
	{
		ActionMap actionMap = m_textComponent.getActionMap();
		if ( actionMap == null )
		{
			return;
		}
		
		InputMap inputMap = m_textComponent.getInputMap( JComponent.WHEN_FOCUSED );
		if ( inputMap == null )
		{
			return;
		}
		
		// Insert without modifiers in the focused input map names the binding that the action map
		// resolves to the toggle action.
		inputMap.put( TOGGLE_CARET_MODE_KEY, TOGGLE_CARET_MODE_BINDING );
		m_toggleCaretModeAction = new AbstractAction()
			{
				public void			actionPerformed( ActionEvent event )
				{
					onToggleCaretMode( event );
				}
			};
		actionMap.put( TOGGLE_CARET_MODE_BINDING, m_toggleCaretModeAction );
	}


	protected void				onToggleCaretMode( ActionEvent event )
	{
		toggleCaretMode();
	}
	
	
	/**
	 * Action, text and offset are ignored here; the only response is a beep.
	 */
	protected void				onDocumentFailure( int action, String text, int offset )
	{
		// just beep by default
		m_textComponent.getToolkit().beep();
	}


	/**
	 * The carets have their blinking stopped and their references dropped, but they are not
	 * removed from the component; the component reference is then cleared.
	 */
	protected void				cleanup()
	{
		// remove the toggle caret mode key binding
		ActionMap actionMap = m_textComponent.getActionMap();
		InputMap inputMap = m_textComponent.getInputMap( JComponent.WHEN_FOCUSED );
		if ( (actionMap != null) && (inputMap != null) )
		{
			actionMap.remove( TOGGLE_CARET_MODE_BINDING );
			inputMap.remove( TOGGLE_CARET_MODE_KEY );
			m_toggleCaretModeAction = null;
		}
		
		// stop our carets blinking and release them
		if ( m_overstrikeCaret != null )
		{
			m_overstrikeCaret.setBlinkRate( 0 );
			m_overstrikeCaret = null;
		}
		
		if ( m_insertCaret != null )
		{
			m_insertCaret.setBlinkRate( 0 );
			m_insertCaret = null;
		}
		
		if ( m_textComponent != null )
		{
			m_textComponent = null;
		}
	}
	
	
	/**
	 * A caret drawn as a solid block over the character after the dot, painted in XOR mode.
	 */
	protected static class	OverstrikeCaret extends DefaultCaret
	{
		protected static final int	CARET_WIDTH_DEFAULT = 8;
		
		
		public					OverstrikeCaret()
		{
			super();
		}


		public void				paint( Graphics g )
		{
			if ( !isVisible() )
			{
				return;
			}
			
			JTextComponent textComponent = getComponent();
			if ( textComponent == null )
			{
				return;
			}
			
			if ( textComponent.getDocument() == null )
			{
				return;
			}

			int dot = getDot();
			Rectangle caretRect = null;
			Rectangle nextCharRect;
			TextUI textUI = textComponent.getUI();
			try
			{
				Position.Bias[] biasRet = new Position.Bias[1];
				// biasRet is freshly allocated and still null here, so the starting bias is always
				// Forward.
				Position.Bias bias = biasRet[0] != null ? biasRet[0] : Position.Bias.Forward;
				biasRet[0] = null;
				// The next position is searched to the east. In right-to-left text it can lie to
				// the left of the dot, which gives the negative width handled below.
				int nextCaretPosition = textUI.getNextVisualPositionFrom( textComponent, dot, bias, SwingConstants.EAST, biasRet );
				Position.Bias nextCharBias = biasRet[0] != null ? biasRet[0] : Position.Bias.Forward;
				caretRect = textUI.modelToView( textComponent, dot, bias );
				nextCharRect = textUI.modelToView( textComponent, nextCaretPosition, nextCharBias );
			}
			catch( BadLocationException ble )
			{
				return;
			}
			// the caret spans from the dot to the next visual position
			int caretWidth = nextCharRect.x - caretRect.x;
			// When the next position has the same x as the dot, the block is 8 pixels wide.
			if ( caretWidth == 0 )
			{
				caretWidth = CARET_WIDTH_DEFAULT;
			}
			else if ( caretWidth < 0 )
			{
				// Example: caret x 50, next x 42 gives width -8, so the block is 8 wide starting
				// at x 42.
				caretWidth = -caretWidth;
				caretRect.x -= caretWidth;
			}
			
			// now we've got the rectangle, paint it in XOR mode
			Graphics newGraphics = g.create();
			newGraphics.setColor( textComponent.getCaretColor() );
			// XOR against the background lets the block invert the character under it instead of
			// hiding it, and painting twice restores the pixels.
			newGraphics.setXORMode( textComponent.getBackground() );
			newGraphics.fillRect( caretRect.x, caretRect.y, caretWidth, caretRect.height );
			
			newGraphics.dispose();
		}


		/**
		 * Sets DefaultCaret's inherited x, y, width and height to span from the damaged area to
		 * the next visual position, then repaints that area. Example: damaged.x 20 and next x 28
		 * give width 8.
		 */
		protected synchronized void	damage( Rectangle damaged )
		{
			if ( damaged == null )
			{
				return;
			}
			
			JTextComponent textComponent = getComponent();
			if ( textComponent == null )
			{
				return;
			}

			int dot = getDot();
			Rectangle caretRect = null;
			TextUI textUI = textComponent.getUI();
			try
			{
				Rectangle nextCharRect;
				Position.Bias[] biasRet = new Position.Bias[1];
				Position.Bias bias = biasRet[0] != null ? biasRet[0] : Position.Bias.Forward;
				biasRet[0] = null;
				int nextCaretPosition = textUI.getNextVisualPositionFrom( textComponent, dot, bias, SwingConstants.EAST, biasRet );
				Position.Bias nextCharBias = biasRet[0] != null ? biasRet[0] : Position.Bias.Forward;
				nextCharRect = textUI.modelToView( textComponent, nextCaretPosition, nextCharBias );
				caretRect = nextCharRect;
			}
			catch( BadLocationException ble )
			{
				return;
			}
			// caretRect is now the rectangle for the next visual position after the dot
			x = damaged.x;
			y = damaged.y;
			width = caretRect.x - x;
			if ( width == 0 )
			{
				width = CARET_WIDTH_DEFAULT;
			}
			else if ( width < 0 )
			{
				width = -width;
				x -= width;
			}
			height = damaged.height;
			textComponent.repaint( x, y, width, height );
		}
	
			
		/**
		 * Detaches the caret from its component, removes every ChangeListener and drops the
		 * listener list.
		 */
		protected void			cleanup()
		{
			JTextComponent textComponent = getComponent();
			if ( textComponent != null )
			{
				textComponent.setCaret( null );
			}
			if ( listenerList != null )
			{
				EventListener[] eventListeners = listenerList.getListeners( ChangeListener.class );
				
				for ( int ii = 0; ii < eventListeners.length; ii++ )
				{
					removeChangeListener( (ChangeListener)eventListeners[ii] );
				}
				listenerList = null;
			}
		}
	}


	// text field/text area keystroke action constants
	protected static final String		TOGGLE_CARET_MODE_BINDING = "toggle-caret-mode";			// key binding for toggling caret modes

	protected static final KeyStroke	TOGGLE_CARET_MODE_KEY = KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_INSERT, 0 );
	
	// private fields
	private JTextComponent				m_textComponent;
	/**
	 * Holds 1, 2, or 3 if 3 was requested. It stays 0 only until the constructor sets a mode.
	 */
	private int							m_currentCaretMode;
	private int							m_allowableCaretModes;
	private Caret						m_insertCaret;
	private Caret						m_overstrikeCaret;
	private AbstractAction				m_toggleCaretModeAction;
}
