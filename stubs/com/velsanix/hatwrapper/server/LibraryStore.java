/* Stand-in for the library's server: the titles, call numbers and items it keeps, loaded from stubs/library-data.txt. */
package com.velsanix.hatwrapper.server;

import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The server's store, kept as data lists: each title holds its fields, its MARC entries (list LT:
 * ET tag, EI indicators, EC contents with "|x" subfields, EN entry number), its call numbers
 * (list CN) and its other lists; each call number holds its items (list IT); each item its
 * fields, comment entries (list Lx) and circulation lists; MK is the record type of the title's
 * format (MARC21 or UNIMARC). The file format is described at the top of library-data.txt.
 */
class LibraryStore
{
	/** The server's own lists, e.g. LX exchange locations. */
	DataList m_server = new DataList(null);

	List<DataList> m_titles = new ArrayList<DataList>();

	private int m_nextEntry = 1;

	/**
	 * A title with the call number and item a request identified (either may be null).
	 */
	static class Hit
	{
		DataList title;

		DataList call;

		DataList item;

		Hit(DataList title, DataList call, DataList item)
		{
			this.title = title;
			this.call = call;
			this.item = item;
		}
	}

	LibraryStore(InputStream in)
			throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		DataList title = null, call = null, item = null, owner = m_server, current = m_server;
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("title ")) {
				title = new DataList(null);
				title.add(new SimpleData("IK", line.substring(6).trim()));
				list(title, "LT");
				list(title, "CN");
				m_titles.add(title);
				owner = current = title;
				call = item = null;
			}
			else if (line.equals("call")) {
				call = new DataList(null);
				list(call, "IT");
				list(title, "CN").add(call);
				owner = current = call;
				item = null;
			}
			else if (line.equals("item")) {
				item = new DataList(null);
				list(call, "IT").add(item);
				owner = current = item;
			}
			else if (line.startsWith("+")) {
				current = new DataList(null);
				list(owner, line.substring(1).trim()).add(current);
			}
			else if (line.startsWith("=")) {
				list(item != null ? item : title, item != null ? "Lx" : "LT").add(parseEntry(line.substring(1)));
			}
			else {
				current.add(new SimpleData(line.substring(0, 2), line.length() > 3 ? line.substring(3) : ""));
			}
		}
		reader.close();
		for (DataList t : m_titles) {
			t.addSimpleData(new SimpleData("MK", LibraryServer.isUnimarc(t.getString("IF")) ? "UNIMARC" : "MARC21"));
		}
	}

	/**
	 * @return the list of the owner, added empty when missing
	 */
	static ListData list(DataList owner, String code)
	{
		ListData list = owner.findlist(code);
		if (list == null) {
			list = new ListData(code, null);
			owner.addListData(list);
		}
		return list;
	}

	static boolean isControlTag(String tag)
	{
		return tag.compareTo("010") < 0;
	}

	/**
	 * @param spec "TAG II contents" (II the indicators), or "TAG contents" for a control field
	 *        or a comment (whose tag, e.g. STAFF, is not three characters)
	 */
	DataList parseEntry(String spec)
	{
		int space = spec.indexOf(' ');
		String tag = space < 0 ? spec : spec.substring(0, space);
		if (tag.length() != 3 || isControlTag(tag)) {
			return newEntry(tag, "", space < 0 ? "" : spec.substring(space + 1));
		}
		return newEntry(tag, spec.substring(4, 6), spec.length() > 7 ? spec.substring(7) : "");
	}

	DataList newEntry(String tag, String indicators, String contents)
	{
		DataList entry = new DataList(null);
		entry.add(new SimpleData("ET", tag));
		entry.add(new SimpleData("EI", indicators));
		entry.add(new SimpleData("EC", contents));
		entry.add(new SimpleData("EN", m_nextEntry++));
		return entry;
	}

	/**
	 * Gives entries of a request without an entry number (new fields) a new one.
	 */
	void numberEntries(ListData entries)
	{
		for (int i = 0; i < entries.size(); i++) {
			String number = entries.getEntry(i).getString("EN");
			if (number == null || number.length() == 0) {
				entries.getEntry(i).addSimpleData(new SimpleData("EN", m_nextEntry++));
			}
		}
	}

	/**
	 * Finds the title, call number and item of a request's IQ and NQ. A call number alone gives
	 * its first item; with partial lookup (PL "Y") a call number also matches by its beginning
	 * (an exact match wins).
	 */
	Hit find(DataList req)
			throws HatWrapperException
	{
		String itemID = req.getString("NQ");
		String callNumber = req.getString("IQ");
		Hit found = null;
		for (DataList title : m_titles) {
			for (DataList call : entries(title, "CN")) {
				String iq = call.getString("IQ");
				boolean callMatch = callNumber != null && (iq.equals(callNumber)
					|| ("Y".equals(req.getString("PL")) && iq.startsWith(callNumber)));
				if (itemID != null && itemID.length() > 0) {
					for (DataList item : entries(call, "IT")) {
						if (itemID.equals(item.getString("NQ")) && (found == null || callMatch)) {
							found = new Hit(title, call, item);
						}
					}
				}
				else if (callMatch && (found == null || (iq.equals(callNumber) && !is(found.call, callNumber)))) {
					List<DataList> items = entries(call, "IT");
					found = new Hit(title, call, items.isEmpty() ? null : items.get(0));
				}
			}
		}
		if (found == null) {
			throw new HatWrapperException(itemID != null && itemID.length() > 0 ? "Item ID " + itemID + " not found"
				: "Call number " + callNumber + " not found", 111);
		}
		return found;
	}

	private static boolean is(DataList call, String callNumber)
	{
		return callNumber.equals(call.getString("IQ"));
	}

	/**
	 * @return the item with the ID anywhere in the store, or null
	 */
	DataList findItem(String itemID)
	{
		for (DataList title : m_titles) {
			for (DataList call : entries(title, "CN")) {
				for (DataList item : entries(call, "IT")) {
					if (item.getString("NQ").equals(itemID)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the entries of the owner's list (a live view for reading; empty when missing)
	 */
	static List<DataList> entries(DataList owner, String code)
	{
		List<DataList> result = new ArrayList<DataList>();
		ListData list = owner.findlist(code);
		for (int i = 0; list != null && i < list.size(); i++) {
			result.add(list.getEntry(i));
		}
		return result;
	}

	/**
	 * @return the next item ID: the highest numeric item ID plus one
	 */
	String newItemID()
	{
		long max = 0;
		for (DataList title : m_titles) {
			for (DataList call : entries(title, "CN")) {
				for (DataList item : entries(call, "IT")) {
					try {
						max = Math.max(max, Long.parseLong(item.getString("NQ")));
					}
					catch (NumberFormatException e) {
						// not a numeric item ID
					}
				}
			}
		}
		return Long.toString(max + 1);
	}

	/**
	 * @return the next catalog key: the highest plus one
	 */
	String newTitleKey()
	{
		int max = 0;
		for (DataList title : m_titles) {
			max = Math.max(max, Integer.parseInt(title.getString("IK")));
		}
		return Integer.toString(max + 1);
	}

	static String today()
	{
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * @return the value of subfield code in "|a...|b..." contents, or null
	 */
	static String subfield(String contents, char code)
	{
		String[] parts = contents.split("\\|");
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].length() > 0 && parts[i].charAt(0) == code) {
				return parts[i].substring(1).replaceAll("[\\s/:;,.=]+$", "").trim();
			}
		}
		return null;
	}

	/**
	 * @return the contents of the title's first entry with the tag, or null
	 */
	static String contents(DataList title, String tag)
	{
		for (DataList entry : entries(title, "LT")) {
			if (entry.getString("ET").equals(tag)) {
				return entry.getString("EC");
			}
		}
		return null;
	}

	/**
	 * @return the title proper (MARC 21 245 $a $b, UNIMARC 200 $a $e) of the title's record
	 */
	static String titleOf(DataList title)
	{
		boolean unimarc = "UNIMARC".equals(title.getString("MK"));
		String field = contents(title, unimarc ? "200" : "245");
		if (field == null) {
			return "";
		}
		String main = subfield(field, 'a');
		String rest = subfield(field, unimarc ? 'e' : 'b');
		return (main != null ? main : "") + (rest != null ? " : " + rest : "");
	}

	/**
	 * @return the author (MARC 21 100/110 $a or 245 $c, UNIMARC 700 $a, $b or 200 $f)
	 */
	static String authorOf(DataList title)
	{
		String[] sources = "UNIMARC".equals(title.getString("MK")) ? new String[] { "700a", "200f" }
			: new String[] { "100a", "110a", "245c" };
		for (int i = 0; i < sources.length; i++) {
			String field = contents(title, sources[i].substring(0, 3));
			String value = field != null ? subfield(field, sources[i].charAt(3)) : null;
			if (value != null && value.length() > 0) {
				String forename = sources[i].equals("700a") ? subfield(field, 'b') : null;
				return forename != null ? value + ", " + forename : value;
			}
		}
		return "";
	}
}
