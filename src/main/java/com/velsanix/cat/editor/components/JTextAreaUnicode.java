/*
 * Draws red markers over a text area wherever the document holds a Unicode bidirectional control
 * character, so these invisible marks can be seen. After the normal paint, and only when the show
 * flag is on and the station character set compares equal to "UTF8", the whole text is scanned.
 * Each control character is mapped to its screen rectangle, and a shape picked by that character
 * is drawn there. The caret is then painted again.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.Subroutine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public 
class JTextAreaUnicode extends JTextArea {

    /**
     * Standard Unicode bidi control code points, used as the case labels when painting.
     */
    public static final char LRM = 0x200E;
    public static final char RLM = 0x200F;
    public static final char LRO = 0x202D;
    public static final char RLO = 0x202E;
    public static final char LRE = 0x202A;
    public static final char RLE = 0x202B;
    public static final char PDF = 0x202C;
    /**
     * Off by default, so the area paints like a plain JTextArea until this is turned on.
     */
    private boolean showFormattingChars = false;


    public JTextAreaUnicode ()  {
	super();
    }

    public JTextAreaUnicode (Document doc, String text, int rows, int cols)  {
	super(doc, text, rows, cols);
    }

    public void paintComponent (Graphics g) {
	super.paintComponent(g);

	if (showFormattingChars && Clib.strEqual(StationPreference.getCharacterSet(), "UTF8")) {
	    Graphics2D g2 = (Graphics2D)g;
	    Rectangle r = null;
	    char ch;
	
	    try {
		// The text is reread and scanned on every repaint.
		String text = getDocument().getText(0, getDocument().getLength()); // get all the text
		
		for (int ii = 0; ii < text.length(); ii++) {
		    ch = text.charAt(ii);
			
		    switch (ch) {
			case LRM:
			    // A null rectangle, such as before the area is laid out, just skips this marker.
			    r = modelToView(ii);
			    
			    if (r != null) {
				g2.setColor(Color.RED);
			
				 // first character in line have explicit ltr for out of line rtl chars
				 //
				GeneralPath lrm = new GeneralPath();
				
				// An upright stroke, a bar to the right and an arrowhead: with r = (10, 20, 0, 16)
				// it runs from (10,36) up to (10,20), across to (14,20), with head strokes to
				// (12,18) and (12,22).
				lrm.moveTo(r.x, r.y + r.height);
				lrm.lineTo(r.x, r.y);
				lrm.lineTo(r.x + r.width + 4, r.y);
				lrm.lineTo(r.x + r.width + 2, r.y - 2);
				lrm.moveTo(r.x + r.width + 4, r.y);
				lrm.lineTo(r.x + r.width + 2, r.y + 2);
				
				g2.draw(lrm);
			    }
			    
			    break;
			    
			case RLM:
			    r = modelToView(ii);
			    
			    if (r != null) {
				g2.setColor(Color.RED);
			
				 // first character in line have explicit rtl for out of line ltr chars
				 //
				GeneralPath rlm = new GeneralPath();
				
				// Mirror of the LRM shape, pointing left.
				rlm.moveTo(r.x,  r.y + r.height);
				rlm.lineTo(r.x, r.y);
				rlm.lineTo(r.x - r.width - 4, r.y);
				rlm.lineTo(r.x - r.width - 2, r.y - 2);
				rlm.moveTo(r.x - r.width - 4, r.y);
				rlm.lineTo(r.x - r.width - 2, r.y + 2);
				g2.draw(rlm);
			    }
			    
			    break;
		
			case LRE:
			    r = modelToView(ii);
			    
			    if (r != null) {
				g2.setColor(Color.RED);
			    
				// characters following will be embedded ltr and they will
				// continue to the right
				//
				GeneralPath lre = new GeneralPath();
			    
				// Same as the LRM shape but without the arrowhead.
				lre.moveTo(r.x, r.y + r.height);
				lre.lineTo(r.x, r.y);
				lre.lineTo(r.x + r.width + 4, r.y);
				g2.draw(lre);
			    }
			    
			    break;
			    
			case RLE:
			    r = modelToView(ii);
			    
			    if (r != null) {
				g2.setColor(Color.RED);
			
				// characters following will be embedded rtl and they will
				// continue to the left
				//
				GeneralPath rle = new GeneralPath();
			    
				rle.moveTo(r.x, r.y + r.height);
				rle.lineTo(r.x, r.y);
				rle.lineTo(r.x - r.width - 4, r.y);
				g2.draw(rle);
			    }
			    
			    break;
			    
			case PDF:
			    r = modelToView(ii);
			    
			    if (r != null) {
				g2.setColor(Color.RED);
			
			    // pdf terminates embedding
			    //
				g2.drawLine(r.x, r.y + 4, r.x, r.y + r.height);
				// A filled 4x4 square centered on r.x sits on top of the stem.
				g2.drawRect(r.x - 2, r.y, 4, 4);
				g2.fillRect(r.x - 2, r.y, 4, 4);
			    }
			    
			    break;
			    
			case LRO:
			    r = modelToView(ii);
			    
			    if (r != null) {
				g2.setColor(Color.RED);
			
			    // characters following will be forced left to right
			    //
				g2.drawLine(r.x-2, r.y + 4, r.x + 2, r.y + 4);
				// A box open on the right sits over the stem; RLO uses the same box open on the
				// left.
				g2.drawLine(r.x-2, r.y + 4, r.x - 2, r.y);
				g2.drawLine(r.x + 2, r.y, r.x - 2, r.y);
				g2.drawLine(r.x, r.y + 4, r.x, r.y + r.height);
			    
			    }
			    
			    break;
			    
			case RLO:
			    r = modelToView(ii);
			    
			    if (r != null) {
				g2.setColor(Color.RED);
			
			    // characters following will be forced right to left
			    //
				g2.drawLine(r.x - 2, r.y + 4, r.x + 2, r.y + 4);
				g2.drawLine(r.x + 2, r.y + 4, r.x + 2, r.y);
				g2.drawLine(r.x + 2, r.y, r.x - 2, r.y);
				g2.drawLine(r.x, r.y + 4, r.x, r.y + r.height);
			    }
			    
			    break;
		    } // switch ch
		} // for
		
		// Repainting the caret after the markers keeps it from being covered by them.
		if (getCaret() != null) {
		    g.setColor(getCaretColor());
		    getCaret().paint(g);
		}
	    } catch (BadLocationException e) {
		// A bad offset stops the scan and also skips the caret repaint above.
		Subroutine.printException(e);
	    }
	}
    }
    

    /**
     * The flag is only read while painting, so the change shows on the next repaint.
     */
    public void setShowFormattingChars(boolean showFormattingChars) {
	this.showFormattingChars = showFormattingChars;
    }

    public boolean getShowFormattingChars() {
	return showFormattingChars;
    }
}
