/* Stand-in for the maker's label field: a label whose text is translated. */
package com.velsanix.platform.graphics;

import javax.swing.JLabel;

import com.velsanix.platform.translation.Translation;

/**
 * A label showing the translation of its text.
 */
public class LabelField
		extends JLabel
{
	public LabelField(String text)
	{
		super(Translation.translate(text));
	}
}
