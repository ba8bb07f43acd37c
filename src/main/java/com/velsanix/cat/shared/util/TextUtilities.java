package com.velsanix.cat.shared.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.text.TabExpander;

/**
 * Measures, lays out and paints text whose tab characters jump to fixed-width tab stops.
 */
public class TextUtilities
{
	private static final String ELLIPSIS = "...";

	private TextUtilities()
	{
	}

	/**
	 * The width in pixels of tabCharacters 'm' characters in the component's font (0 without a
	 * font).
	 */
	public static float getTabWidth(int tabCharacters, Component component)
	{
		Font font = (component != null) ? component.getFont() : null;
		if (font == null)
		{
			return 0.0F;
		}
		return tabCharacters * component.getFontMetrics(font).charWidth('m');
	}

	/**
	 * Paints s with its baseline at y, starting at x, expanding each tab through expander; returns
	 * the x after the last character. startOffset is the document offset of s's first character.
	 */
	public static int drawTabbedText(String s, int x, int y, Graphics g, TabExpander expander, int startOffset)
	{
		if (s == null)
		{
			return x;
		}
		FontMetrics metrics = g.getFontMetrics();
		int start = 0;
		for (int i = 0; i <= s.length(); i++)
		{
			if (i == s.length() || s.charAt(i) == '\t')
			{
				String part = s.substring(start, i);
				g.drawString(part, x, y);
				x += metrics.stringWidth(part);
				if (i < s.length())
				{
					x = nextTabStop(x, expander, startOffset + i, metrics);
				}
				start = i + 1;
			}
		}
		return x;
	}

	/**
	 * The width s takes when painted from x with drawTabbedText.
	 */
	public static int getTabbedTextWidth(String s, FontMetrics metrics, int x, TabExpander expander, int startOffset)
	{
		if (s == null)
		{
			return 0;
		}
		int end = x;
		int start = 0;
		for (int i = 0; i <= s.length(); i++)
		{
			if (i == s.length() || s.charAt(i) == '\t')
			{
				end += metrics.stringWidth(s.substring(start, i));
				if (i < s.length())
				{
					end = nextTabStop(end, expander, startOffset + i, metrics);
				}
				start = i + 1;
			}
		}
		return end - x;
	}

	/**
	 * Does what SwingUtilities.layoutCompoundLabel does, measuring the text with its tabs
	 * expanded from viewR.x: fills iconR and textR and returns the text, cut short with "..." when
	 * it does not fit.
	 */
	public static String layoutCompoundTabbedLabel(JComponent c, FontMetrics fm, String text, Icon icon,
		int verticalAlignment, int horizontalAlignment, int verticalTextPosition, int horizontalTextPosition,
		Rectangle viewR, Rectangle iconR, Rectangle textR, int textIconGap, TabExpander expander)
	{
		boolean leftToRight = (c == null) || c.getComponentOrientation().isLeftToRight();
		horizontalAlignment = toAbsolute(horizontalAlignment, leftToRight);
		horizontalTextPosition = toAbsolute(horizontalTextPosition, leftToRight);
		iconR.x = 0;
		iconR.y = 0;
		iconR.width = (icon != null) ? icon.getIconWidth() : 0;
		iconR.height = (icon != null) ? icon.getIconHeight() : 0;
		boolean noText = (text == null) || text.length() == 0;
		int gap = (icon == null || noText) ? 0 : textIconGap;
		if (noText)
		{
			text = "";
			textR.width = 0;
			textR.height = 0;
		}
		else
		{
			int available = viewR.width - ((horizontalTextPosition == SwingConstants.CENTER) ? 0 : iconR.width + gap);
			textR.width = getTabbedTextWidth(text, fm, viewR.x, expander, 0);
			if (textR.width > available)
			{
				text = clip(text, fm, viewR.x, expander, available);
				textR.width = getTabbedTextWidth(text, fm, viewR.x, expander, 0);
			}
			textR.height = fm.getHeight();
		}

		// place the text against the icon
		if (verticalTextPosition == SwingConstants.TOP)
		{
			textR.y = (horizontalTextPosition != SwingConstants.CENTER) ? 0 : -(textR.height + gap);
		}
		else if (verticalTextPosition == SwingConstants.BOTTOM)
		{
			textR.y = (horizontalTextPosition != SwingConstants.CENTER) ? iconR.height - textR.height : iconR.height + gap;
		}
		else
		{
			textR.y = (iconR.height / 2) - (textR.height / 2);
		}
		if (horizontalTextPosition == SwingConstants.LEFT)
		{
			textR.x = -(textR.width + gap);
		}
		else if (horizontalTextPosition == SwingConstants.CENTER)
		{
			textR.x = (iconR.width / 2) - (textR.width / 2);
		}
		else
		{
			textR.x = iconR.width + gap;
		}

		// move icon and text together into the view
		int labelX = Math.min(iconR.x, textR.x);
		int labelWidth = Math.max(iconR.x + iconR.width, textR.x + textR.width) - labelX;
		int labelY = Math.min(iconR.y, textR.y);
		int labelHeight = Math.max(iconR.y + iconR.height, textR.y + textR.height) - labelY;
		int dx;
		int dy;
		if (verticalAlignment == SwingConstants.TOP)
		{
			dy = viewR.y - labelY;
		}
		else if (verticalAlignment == SwingConstants.BOTTOM)
		{
			dy = (viewR.y + viewR.height) - (labelY + labelHeight);
		}
		else
		{
			dy = (viewR.y + (viewR.height / 2)) - (labelY + (labelHeight / 2));
		}
		if (horizontalAlignment == SwingConstants.LEFT)
		{
			dx = viewR.x - labelX;
		}
		else if (horizontalAlignment == SwingConstants.RIGHT)
		{
			dx = (viewR.x + viewR.width) - (labelX + labelWidth);
		}
		else
		{
			dx = (viewR.x + (viewR.width / 2)) - (labelX + (labelWidth / 2));
		}
		textR.x += dx;
		textR.y += dy;
		iconR.x += dx;
		iconR.y += dy;
		return text;
	}

	private static int nextTabStop(int x, TabExpander expander, int offset, FontMetrics metrics)
	{
		if (expander == null)
		{
			return x + metrics.charWidth(' ');
		}
		return (int)expander.nextTabStop(x, offset);
	}

	private static int toAbsolute(int position, boolean leftToRight)
	{
		if (position == SwingConstants.LEADING)
		{
			return leftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
		}
		if (position == SwingConstants.TRAILING)
		{
			return leftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
		}
		return position;
	}

	private static String clip(String text, FontMetrics fm, int x, TabExpander expander, int available)
	{
		int length = text.length();
		while (length > 0 && getTabbedTextWidth(text.substring(0, length) + ELLIPSIS, fm, x, expander, 0) > available)
		{
			length--;
		}
		return text.substring(0, length) + ELLIPSIS;
	}

	/**
	 * Tab stops every tabWidth pixels, counted from a tab base.
	 */
	public static class DefaultTabExpander
		implements TabExpander
	{
		private float m_tabWidth;

		private float m_tabBase;

		/**
		 * Tab stops every tabWidth pixels from 0.
		 */
		public DefaultTabExpander(float tabWidth)
		{
			this(tabWidth, 0.0F);
		}

		/**
		 * Tab stops every tabWidth pixels from tabBase.
		 */
		public DefaultTabExpander(float tabWidth, float tabBase)
		{
			m_tabWidth = tabWidth;
			m_tabBase = tabBase;
		}

		/**
		 * Sets the x from which tab stops are counted.
		 */
		public void setTabBase(float tabBase)
		{
			m_tabBase = tabBase;
		}

		/**
		 * The first tab stop after x; x itself when the tab width is not positive.
		 */
		public float nextTabStop(float x, int tabOffset)
		{
			if (m_tabWidth <= 0.0F)
			{
				return x;
			}
			int stops = (int)Math.floor((x - m_tabBase) / m_tabWidth) + 1;
			return m_tabBase + stops * m_tabWidth;
		}
	}
}
