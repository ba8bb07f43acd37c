/* Stand-in for the maker's platform token scanner. */
package com.velsanix.platform.subroutine;

import java.util.regex.Pattern;

/**
 * Splits a string at a delimiter and hands the tokens out in order. Empty tokens inside the
 * string are kept; trailing empty tokens are dropped. Past the last token getString returns "".
 */
public class ScanToken
{
	private final String[] m_tokens;
	private int m_next;

	public ScanToken(String text, String delimiter)
	{
		m_tokens = (text == null || text.length() == 0) ? new String[0]
			: text.split(Pattern.quote(delimiter));
	}

	/** Returns the number of tokens. */
	public int size()
	{
		return m_tokens.length;
	}

	/** Returns true while tokens remain. */
	public boolean more()
	{
		return m_next < m_tokens.length;
	}

	/** Returns the next token, or "" when none is left. */
	public String getString()
	{
		return more() ? m_tokens[m_next++] : "";
	}
}
