/*
 * Label UI that paints and lays out text with tab characters expanded to a computed width.
 * layoutCL sizes the text rectangle and paintEnabledText draws it, and both take the same lazily
 * created tab expander from getTabExpander, so measured and painted widths agree. The tab width
 * comes from a character count and the label through TextUtilities.getTabWidth. The tab origin
 * follows the label's leading inset.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.shared.util.TextUtilities;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

//=========================================
// class BasicTabbedLabelUI
//=========================================
public class BasicTabbedLabelUI
	extends BasicLabelUI
{
	/**
	 * Tab width in characters used by the no-argument constructor.
	 */
	public static int DEFAULT_TAB_CHARACTERS = 4;

	private int m_tabCharacters;
	private TextUtilities.DefaultTabExpander m_tabExpander;

	//----------------------------------
	// BasicTabbedLabelUI()
	//----------------------------------
	public BasicTabbedLabelUI()
	{
		this(DEFAULT_TAB_CHARACTERS);
	}

	//----------------------------------
	// BasicTabbedLabelUI()
	//----------------------------------
	public BasicTabbedLabelUI(
		int tabCharacters)
	{
		// Negative counts are clamped, so -3 becomes 0.
		m_tabCharacters = Math.max(tabCharacters, 0);
	}

	//----------------------------------
	// paintEnabledText()
	//----------------------------------
	@Override
	protected void paintEnabledText(
		JLabel label,
		Graphics g,
		String s,
		int textX,
		int textY)
	{
		// The foreground is set here because drawTabbedText receives only the Graphics, not the
		// label.
		g.setColor(label.getForeground());
		TextUtilities.drawTabbedText(s,textX,textY ,g,getTabExpander(label),0);
	}

	//----------------------------------
	// layoutCL()
	//----------------------------------
	@Override
	protected String layoutCL(
		JLabel label,
		FontMetrics fontMetrics,
		String text,
		Icon icon,                   
		Rectangle viewR,
		Rectangle iconR,
		Rectangle textR)
	{
		return TextUtilities.layoutCompoundTabbedLabel(label,fontMetrics,text,icon,label.getVerticalAlignment(),
			label.getHorizontalAlignment(),label.getVerticalTextPosition(),label.getHorizontalTextPosition(),viewR,iconR,textR,label.getIconTextGap(),getTabExpander(label));
	}

	//----------------------------------
	// getTabExpander()
	//----------------------------------
	protected TextUtilities.DefaultTabExpander getTabExpander(
		JLabel label)
	{
		// The expander is built only on the first call, from the label passed then; later calls
		// reuse that width even for another label or a changed font, since nothing here resets the
		// field.
		if(m_tabExpander == null)
		{
			float defaultTabWidth = TextUtilities.getTabWidth(m_tabCharacters,label);		
			m_tabExpander = new TextUtilities.DefaultTabExpander(defaultTabWidth);		
		}

		Insets insets = label.getInsets();
		// The tab base is refreshed on every call to the leading inset: left for left-to-right
		// labels, right otherwise. With null insets the previous base is kept.
		if(insets != null)
			m_tabExpander.setTabBase(label.getComponentOrientation().isLeftToRight() ? insets.left : insets.right);

		return m_tabExpander;
	}
}
