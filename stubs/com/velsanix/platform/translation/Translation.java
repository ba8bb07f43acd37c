/* Stand-in for the maker's translation library: there is no message catalogue, each token is rendered readably from its key. */
package com.velsanix.platform.translation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the translation tokens of a text. <code>$&lt;key[:flags]&gt;</code> becomes the key
 * without its module prefix and with underscores as spaces (<code>$&lt;cattb_tm_tt_call_number&gt;</code>
 * and <code>$&lt;call_number&gt;</code> both give "call number", a policy description such as
 * <code>$&lt;LIBG_desc_all_libs&gt;</code> gives "all libs"); flag <code>u</code> upper-cases the
 * first letter, <code>c</code> every word's first letter, a digit appends ":". A mnemonic key
 * (<code>mnm_</code> or <code>_mnemonic</code>) gives its first letter in upper case. <code>$(n)</code>
 * becomes "message n". Other text is kept.
 */
public class Translation
{
	private static final Pattern TOKEN = Pattern.compile("\\$<([^>:]*)(?::([^>]*))?>|\\$\\((\\d+)\\)");
	private static final Pattern PREFIX = Pattern.compile(
		"^(cattb_t[dmr]_|cat_isd_|cat_vcn_|cat_record_editor_|hw_|[A-Z]{4}_desc_)?(tt_|mnm_)?");
	private static final Pattern SUFFIX = Pattern.compile("_(tab_name|grp_box|cs|mnemonic)$");

	/** Returns the text with every token rendered; null stays null. */
	public static String translate(String text)
	{
		if (text == null || text.indexOf('$') < 0)
			return text;
		Matcher m = TOKEN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String rendered = (m.group(3) != null) ? "message " + m.group(3) : render(m.group(1), m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(rendered));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String render(String key, String flags)
	{
		Matcher prefix = PREFIX.matcher(key);
		String base = SUFFIX.matcher(prefix.replaceFirst("")).replaceFirst("");
		if (base.length() > 0 && (key.endsWith("_mnemonic") || (prefix.lookingAt() && "mnm_".equals(prefix.group(2)))))
			return base.substring(0, 1).toUpperCase();
		StringBuilder s = new StringBuilder((base.length() == 0 ? key : base).replace('_', ' ').trim());
		if (flags == null)
			return s.toString();
		for (int i = 0; i < s.length(); i++)
		{
			boolean wordStart = (i == 0) || s.charAt(i - 1) == ' ';
			if ((i == 0 && flags.indexOf('u') >= 0) || (wordStart && flags.indexOf('c') >= 0))
				s.setCharAt(i, Character.toUpperCase(s.charAt(i)));
		}
		if (flags.matches(".*\\d.*"))
			s.append(':');
		return s.toString();
	}
}
