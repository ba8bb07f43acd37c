package com.velsanix.cat.editor.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.BreakIterator;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicToolTipUI;

public class MultiLineToolTip extends JToolTip
{
	private int m_maxLineWidth;
	private int m_minLineWidth;
	private int m_longestLineWidth;
	private final ArrayList m_textLines = new ArrayList();

	private static final int LEFT_MARGIN = 3;
	private static final int RIGHT_MARGIN = 3;
	
	private static final int TOP_MARGIN = 2;
	private static final int BOTTOM_MARGIN = 2;
	
	private static final int DEFAULT_LINE_WIDTH = 10;


	public MultiLineToolTip()
	{
		this(0,0);
	}
	
	public MultiLineToolTip(int maxLineWidth)
	{
		this(maxLineWidth,0);
	}
	
	public MultiLineToolTip(int maxLineWidth, int minLineWidth)
	{
		super();
		setMaxLineWidth(maxLineWidth);
		setMinLineWidth(minLineWidth);
		setUI(new ToolTipUI());
	}
	
	public int getMaxLineWidth()
	{
		return m_maxLineWidth;
	}
	public void setMaxLineWidth(int maxLineWidth)
	{
		if (maxLineWidth > 0)
			m_maxLineWidth = maxLineWidth;
		else
			m_maxLineWidth = Toolkit.getDefaultToolkit().getScreenSize().width/2;
			
	}
	
	public int getMinLineWidth()
	{
		return m_minLineWidth;
	}
	
	public void setMinLineWidth(int minLineWidth)
	{
		// The minimum is never below 10. It is the starting longest width, so the tip is always at
		// least 10 + 3 + 3 px wide.
		m_minLineWidth = Math.max(minLineWidth, DEFAULT_LINE_WIDTH);
			
	}
	
	public String getTipText()
	{
		String text = super.getTipText();
		
		// Null tip text becomes an empty string, so the line breaking in getPreferredSize always
		// has a string to work on.
		return (text != null)? text : "";
	}
	
	
	protected class ToolTipUI extends BasicToolTipUI
	{
		public void paint(Graphics g, JComponent c)
		{
			if (g == null)
				return;
			
			// Just paint in the background and the text that was mapped when the preferred size was calculated.
			
			
			g.setColor(getBackground());
			Dimension dim = getSize();
			g.fillRect(0,0,dim.width,dim.height);

			g.setColor(getForeground());
			FontMetrics metrics = getFontMetrics(getFont());
			int lineHeight = metrics.getHeight();
			int lineAscent = metrics.getAscent();
			
			int x = LEFT_MARGIN;
			int y = TOP_MARGIN;
			
			Insets insets = getInsets();
			if (insets != null)
			{
				x += insets.left;
				y += insets.top;
			}
			
			int lineCount = m_textLines.size();
			
			for (int i=0; i<lineCount; i++)
			{
				String line = (String)m_textLines.get(i);
				// drawString takes a baseline, so the ascent is added to each line's top.
				g.drawString(line, x, y + (i * lineHeight) + lineAscent);
			}
		}

		/**
		 * This method rebuilds m_textLines and m_longestLineWidth. paint only draws the lines
		 * stored here, so it depends on this having run first.
		 */
		public Dimension getPreferredSize(JComponent c)
		{
			m_textLines.clear();
			m_longestLineWidth = m_minLineWidth;

			String tip = getTipText();

			FontMetrics metrics = getFontMetrics(getFont());

			BreakIterator lineFinder = BreakIterator.getLineInstance(getLocale());
			lineFinder.setText(tip);
			
			int wordCount = 0;

			int lineWidth = 0;
			
			int lineStart = lineFinder.first();
			int lineEnd = lineStart;
			int wordEnd = lineStart;
			
			while (true)
			{
				wordEnd = lineFinder.next();
				if (wordEnd == BreakIterator.DONE)
					break;
					
				// Width is measured from lineEnd to the break, so any trailing space returned with
				// the word is counted.
				int wordWidth = 
					SwingUtilities.computeStringWidth(metrics, tip.substring(lineEnd, wordEnd));
				wordCount++;
				
				// Because of wordCount > 1, the first word of a line is never pushed onto a new
				// line, which would leave an empty line behind.
				if (wordCount > 1 && lineWidth + wordWidth > m_maxLineWidth)
				{
					// Adding this word would exceed the max line width,
					// so the current line ends before it.
					m_textLines.add(tip.substring(lineStart, lineEnd));
					if (lineWidth > m_longestLineWidth)
						m_longestLineWidth = lineWidth;

					// The word starts the next line.
					wordCount = 1;
					
					// Adjust word placement.  The current word is the only word on the next line.
					lineStart = lineEnd;
					lineEnd = wordEnd;
					lineWidth = wordWidth;
				}			
				else
				{
					// No line wrap needed for the current word.
					lineWidth += wordWidth;
					lineEnd = wordEnd;
				}
				
				// A word wider than the maximum is stored as its own line. With max 100 and words
				// of width 40 and 150: 40+150 > 100 wraps, "40" becomes a line, then 150 > 100 is
				// stored alone.
				if (wordCount == 1 && lineWidth > m_maxLineWidth)
				{
					// The current word on its own line is over the max
					// line width, so it becomes a line by itself.
					m_textLines.add(tip.substring(lineStart, lineEnd));
					if (wordWidth > m_longestLineWidth)
						m_longestLineWidth = wordWidth;

					// Adjust word placement, reset word count, and reset line width
					lineStart = lineEnd;
					wordCount = 0;
					lineWidth = 0;
				}
			}
			
			// An empty tip produces no lines, but the height below still reserves one line.
			if (lineWidth > 0)
			{
				m_textLines.add(tip.substring(lineStart, lineEnd));
				if (lineWidth > m_longestLineWidth)
					m_longestLineWidth = lineWidth;
			}

			int width = LEFT_MARGIN + m_longestLineWidth + RIGHT_MARGIN;
			// With 3 lines at 15 px each, the height is 45 + 2 + 2 = 49 before insets.
			int height = (metrics.getHeight() * Math.max(m_textLines.size(),1)) + TOP_MARGIN + BOTTOM_MARGIN;
			
			Insets insets = getInsets();
			if (insets != null)
			{
				width += insets.left + insets.right;
				height += insets.top + insets.bottom;
			}
			
			return new Dimension(width, height);
		}
	}
}
