/* Stand-in for the library's server: answers the transactions of the cataloging panes in-process. */
package com.velsanix.hatwrapper.server;

import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.item.edit.EditItemCopyNumber;
import com.velsanix.hatwrapper.policies.Entry;
import com.velsanix.hatwrapper.policies.Format;
import com.velsanix.hatwrapper.policies.item.GeneralDates;
import com.velsanix.hatwrapper.server.LibraryStore.Hit;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.translation.Translation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The in-process library server. It dispatches a request on its header code and computes the
 * reply from its store, which is loaded from /library-data.txt at first use; changes last for
 * the life of the process. Each handler's comment names the transaction and its reply.
 */
public final class LibraryServer
{
	private static LibraryServer s_instance;

	/** Codes of item fields a request may change (EditItemPartB). */
	private static final String[] ITEM_CODES = { "IG", "IL", "PR", "PE", "RC", "SI", "I1", "I2", "NP", "TC", "NS",
			"MD", "IX" };

	/** Codes of call number fields a request may change (EditItemPartB). */
	private static final String[] CALL_CODES = { "CL", "SK", "SC", "DX" };

	/** Codes of title fields a request may change (EditItemPartB). */
	private static final String[] TITLE_CODES = { "IU", "IF", "Ib", "Ir", "Im", "SH" };

	private static final String[] CE_CODES = { "cT", "cC", "cD", "cN", "cn", "cE", "ce", "cm", "cM", "cP", "cp", "cu",
			"cS", "cd", "cX", "cL", "cx", "cO", "cs", "cz", "cR" };

	private LibraryStore m_store;

	private LibraryServer(LibraryStore store)
	{
		m_store = store;
	}

	public static synchronized LibraryServer getInstance()
	{
		if (s_instance == null) {
			InputStream in = LibraryServer.class.getResourceAsStream("/library-data.txt");
			try {
				s_instance = new LibraryServer(new LibraryStore(in));
			}
			catch (IOException | RuntimeException e) {
				throw new IllegalStateException("Cannot load /library-data.txt: " + e, e);
			}
		}
		return s_instance;
	}

	/**
	 * Answers a request.
	 * 
	 * @throws HatWrapperException when the request is refused, e.g. an unknown item ID
	 */
	public synchronized DataSpace process(Request request)
			throws HatWrapperException
	{
		DataSpace in = request.getNodes();
		String code = request.getHeaderCode();
		switch (code) {
		case "EA":
			return editItemPartA(in);
		case "D1":
			return display1Item(in);
		case "D2":
			return display2Item(in);
		case "DR":
			return displayReviewRecord(in);
		case "DS":
			return displaySelection(in);
		case "AI":
			Hit hit = m_store.find(in);
			return addItem(in, hit.title, hit.call);
		case "CB":
		case "DU":
			return createTitle(in, code.equals("DU"));
		case "EB":
			return editItemPartB(in);
		case "ED":
			return editItemPartD(in);
		case "EC":
			return editCopyNumber(in);
		case "RB":
			return removeItem(in);
		case "DD":
			return callNumberHolds(in);
		case "hR":
			return chargeHistory(in);
		case "CS":
			return callNumberSuffix(in);
		case "CE":
			return exchangeLocations(in);
		default:
			throw new HatWrapperException("Unknown transaction " + code);
		}
	}

	// ------------------------------------------------------------------ helpers

	private static void copyFields(DataList from, DataList to)
	{
		for (Object node : from.getNodes()) {
			if (node instanceof SimpleData) {
				to.addSimpleData(new SimpleData(((SimpleData)node).getCode(), ((SimpleData)node).getData()));
			}
		}
	}

	private static void set(DataList to, String code, String value)
	{
		to.addSimpleData(new SimpleData(code, value != null ? value : ""));
	}

	private static String value(DataList data, String code)
	{
		String value = data != null ? data.getString(code) : null;
		return value != null ? value : "";
	}

	private static boolean is(DataList data, String code, String value)
	{
		return value.equals(data.getString(code));
	}

	/**
	 * The title's fields with IB, IA, IC (number of call numbers) computed from the store, the
	 * call number's IQ and the item's NQ, NB and IS (copy number), NS (library), IG, IL.
	 */
	private DataSpace titleReply(Hit hit)
	{
		DataSpace ds = new DataSpace();
		copyFields(hit.title, ds);
		set(ds, "IB", LibraryStore.titleOf(hit.title));
		set(ds, "IA", LibraryStore.authorOf(hit.title));
		set(ds, "IC", Integer.toString(LibraryStore.entries(hit.title, "CN").size()));
		if (hit.call != null) {
			set(ds, "IQ", hit.call.getString("IQ"));
			set(ds, "NS", hit.call.getString("DX"));
		}
		if (hit.item != null) {
			set(ds, "NQ", hit.item.getString("NQ"));
			set(ds, "NB", hit.item.getString("IS"));
			set(ds, "IS", hit.item.getString("IS"));
			set(ds, "NS", hit.item.getString("NS"));
			set(ds, "IG", hit.item.getString("IG"));
			set(ds, "IL", hit.item.getString("IL"));
			set(ds, "Jl", value(hit.item, "Jl"));
		}
		return ds;
	}

	/**
	 * A copy of the list, or of its entries whose field matches the value (all when the value is
	 * empty or "ALL", the all-libraries choice); the list is sent empty when the title or item has none.
	 */
	private static ListData filtered(DataList owner, String code, String field, String match)
	{
		ListData result = new ListData(code, null);
		for (DataList entry : LibraryStore.entries(owner, code)) {
			if (match == null || match.length() == 0 || match.equals("ALL") || match.equals(entry.getString(field))) {
				result.add(new DataList(entry));
			}
		}
		return result;
	}

	/**
	 * The MARC entries LT of the title: the tags of the entry list (all for "ALL"), control
	 * fields when asked (DF), empty entries for missing tags (ET), 880s after their pair (S8).
	 */
	private ListData entriesReply(DataList title, DataList in)
	{
		String entryList = in.getString("EL");
		List<String> tags = (entryList == null || entryList.equals("ALL")) ? null
			: Arrays.asList(entryList.split("[,\\s]+"));
		List<DataList> selected = new ArrayList<DataList>();
		for (DataList entry : LibraryStore.entries(title, "LT")) {
			String tag = entry.getString("ET");
			boolean control = LibraryStore.isControlTag(tag);
			if ((control && !"N".equals(in.getString("DF"))) || (!control && (tags == null || tags.contains(tag)))) {
				selected.add(new DataList(entry));
			}
		}
		if (tags != null && is(in, "ET", "Y")) {
			for (String tag : tags) {
				if (LibraryStore.contents(title, tag) == null && tag.length() == 3) {
					selected.add(m_store.newEntry(tag, "  ", ""));
				}
			}
		}
		ListData result = new ListData("LT", null);
		List<DataList> pairs = new ArrayList<DataList>();
		for (DataList entry : selected) {
			if (is(in, "S8", "Y") && is(entry, "ET", "880")) {
				pairs.add(entry);
			}
			else {
				result.add(entry);
			}
		}
		for (DataList pair : pairs) {
			String link = LibraryStore.subfield(pair.getString("EC"), '6');
			int at = result.size();
			for (int i = 0; link != null && link.length() >= 6 && i < result.size(); i++) {
				String own = LibraryStore.subfield(result.getEntry(i).getString("EC"), '6');
				if (result.getEntry(i).getString("ET").equals(link.substring(0, 3)) && own != null
					&& own.startsWith("880-" + link.substring(4, 6))) {
					at = i + 1;
				}
			}
			insert(result, at, pair);
		}
		return result;
	}

	private static void insert(ListData list, int index, DataList entry)
	{
		List<DataList> tail = new ArrayList<DataList>();
		while (list.size() > index) {
			tail.add(list.getEntry(index));
			list.remove(list.getEntry(index));
		}
		list.add(entry);
		for (DataList rest : tail) {
			list.add(rest);
		}
	}

	// ------------------------------------------------------------------ display

	/**
	 * EditItemPartA: the title reply, its MARC entries LT, the item's comments Lx (DM "Y") and the
	 * holdings Lz (a header entry, the holdings records nT, TT, DJ, nU, a trailer entry).
	 */
	private DataSpace editItemPartA(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		DataSpace ds = titleReply(hit);
		ds.addListData(entriesReply(hit.title, in));
		if (is(in, "DM", "Y") && hit.item != null) {
			ds.addListData(filtered(hit.item, "Lx", null, null));
		}
		ListData holdings = filtered(hit.title, "Lz", null, null);
		ListData lz = new ListData("Lz", null);
		DataList header = new DataList(null);
		header.add(new SimpleData("nH", holdings.size()));
		lz.add(header);
		for (int i = 0; i < holdings.size(); i++) {
			lz.add(holdings.getEntry(i));
		}
		DataList trailer = new DataList(null);
		trailer.add(new SimpleData("nZ", "END"));
		lz.add(trailer);
		ds.addListData(lz);
		return ds;
	}

	/**
	 * Display1Item: the title reply and list LN with one entry per item (call number fields WD
	 * sequence, IQ, DX library, CL, SK, SC, Jk; item fields, IZ 1, comments Lx and the first staff
	 * and public comments as SN and PN) or per call number without items (IZ 0); Lo bound-with
	 * links (BW/BP "Y"); LT MARC entries (VR "ALL").
	 */
	private DataSpace display1Item(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		DataSpace ds = titleReply(hit);
		ListData ln = new ListData("LN", null);
		int sequence = 0;
		for (DataList call : LibraryStore.entries(hit.title, "CN")) {
			sequence++;
			List<DataList> items = LibraryStore.entries(call, "IT");
			for (int i = 0; i < Math.max(1, items.size()); i++) {
				DataList entry = new DataList(null);
				copyFields(call, entry);
				set(entry, "WD", Integer.toString(sequence));
				if (items.isEmpty()) {
					set(entry, "IZ", "0");
				}
				else {
					DataList item = new DataList(items.get(i));
					copyFields(item, entry);
					for (DataList comment : LibraryStore.entries(item, "Lx")) {
						String note = is(comment, "ET", "STAFF") ? "SN" : is(comment, "ET", "PUBLIC") ? "PN" : null;
						if (note != null && entry.getString(note) == null) {
							set(entry, note, comment.getString("EC"));
						}
					}
					entry.addListData(LibraryStore.list(item, "Lx"));
					set(entry, "IZ", "1");
				}
				ln.add(entry);
			}
		}
		ds.addListData(ln);
		if (is(in, "BW", "Y") || is(in, "BP", "Y")) {
			ds.addListData(filtered(hit.title, "Lo", null, null));
		}
		if (is(in, "VR", "ALL")) {
			ds.addListData(entriesReply(hit.title, in));
		}
		return ds;
	}

	/**
	 * Display2Item: the item's fields with the title's IB, IA, IU, the item's lists LE checkouts,
	 * LF bills, LD holds, Lc bookings and the title's LL orders, Ln serial controls, l0
	 * selections, as the request asks: an option "NONE" leaves its list out, "ALL" keeps every
	 * entry, another code keeps the entries of that status (LE CY, LF BS, LD HS, LL QS, l0 A8);
	 * a library keeps the entries of that library (NS; QL for orders and selections).
	 */
	private DataSpace display2Item(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		DataSpace ds = new DataSpace();
		set(ds, "IB", LibraryStore.titleOf(hit.title));
		set(ds, "IA", LibraryStore.authorOf(hit.title));
		set(ds, "IU", hit.title.getString("IU"));
		set(ds, "IQ", hit.call.getString("IQ"));
		DataList item = hit.item != null && in.getString("NQ") != null ? hit.item : new DataList(null);
		copyFields(item, ds);
		addList(ds, item, "LE", in.getString("DC"), "CY", "NS", in.getString("CB"));
		addList(ds, item, "LF", in.getString("DB"), "BS", "NS", in.getString("BL"));
		addList(ds, item, "LD", in.getString("DH"), "HS", null, null);
		addList(ds, item, "Lc", is(in, "BK", "N") ? "NONE" : null, null, null, null);
		addList(ds, hit.title, "LL", in.getString("DO"), "QS", "QL", in.getString("AL"));
		addList(ds, hit.title, "Ln", is(in, "SR", "N") ? "NONE" : null, null, null, null);
		addList(ds, hit.title, "l0", in.getString("SS"), "A8", "QL", in.getString("AL"));
		return ds;
	}

	private static void addList(DataSpace ds, DataList owner, String code, String option, String statusField,
		String libraryField, String library)
	{
		if ("NONE".equals(option)) {
			return;
		}
		ListData list = filtered(owner, code, libraryField, library);
		if (option != null && !option.equals("ALL")) {
			ListData byStatus = new ListData(code, null);
			for (int i = 0; i < list.size(); i++) {
				if (option.equals(list.getEntry(i).getString(statusField))) {
					byStatus.add(list.getEntry(i));
				}
			}
			list = byStatus;
		}
		ds.addListData(list);
	}

	/**
	 * Display1ItemReviewRecord: IU, date cataloged Im, number of volumes IC, cataloging library
	 * N3 and load report N4 of the title with the control number.
	 */
	private DataSpace displayReviewRecord(DataList in)
			throws HatWrapperException
	{
		for (DataList title : m_store.m_titles) {
			if (is(title, "IU", value(in, "IU"))) {
				DataSpace ds = new DataSpace();
				set(ds, "IU", title.getString("IU"));
				set(ds, "Im", title.getString("Im"));
				set(ds, "IC", Integer.toString(LibraryStore.entries(title, "CN").size()));
				set(ds, "N3", title.getString("N3"));
				set(ds, "N4", title.getString("N4"));
				return ds;
			}
		}
		throw new HatWrapperException("Title " + in.getString("IU") + " not found", 111);
	}

	/**
	 * Display1Selection: every field of the selection with the control number A1.
	 */
	private DataSpace displaySelection(DataList in)
			throws HatWrapperException
	{
		for (DataList title : m_store.m_titles) {
			for (DataList selection : LibraryStore.entries(title, "l0")) {
				if (is(selection, "A1", value(in, "A1"))) {
					DataSpace ds = new DataSpace();
					copyFields(selection, ds);
					set(ds, "IB", LibraryStore.titleOf(title));
					return ds;
				}
			}
		}
		throw new HatWrapperException("Selection " + in.getString("A1") + " not found", 111);
	}

	// ------------------------------------------------------------------ create

	/**
	 * Checks a new item ID: 19482 when empty, 19480 when another item has it.
	 */
	private void checkNewItemID(String itemID)
			throws HatWrapperException
	{
		if (itemID == null || itemID.trim().length() == 0) {
			throw new HatWrapperException("An item ID is required", 19482);
		}
		if (m_store.findItem(itemID) != null) {
			throw new HatWrapperException("Item ID " + itemID + " is already in use", 19480);
		}
	}

	/**
	 * AddItem: adds a call number (CT "CALL"; NC the call number or "AUTO", CN "NO" for none or
	 * the first copy's number) or a copy (CT "COPY", CN its copy number) to the title; item
	 * fields come from the request (NI "AUTO" for a new item ID). Replies IQ, NQ, IS.
	 */
	private DataSpace addItem(DataList in, DataList title, DataList call)
			throws HatWrapperException
	{
		String library = in.getString("NS") != null ? in.getString("NS") : value(call, "DX");
		if (is(in, "CT", "CALL")) {
			String callNumber = value(in, "NC");
			if (callNumber.length() == 0 || callNumber.equals("AUTO")) {
				int n = LibraryStore.entries(title, "CN").size();
				do {
					callNumber = "XX(" + title.getString("IK") + "." + ++n + ")";
				}
				while (callNumberUsed(title, callNumber, library));
			}
			else if (callNumberUsed(title, callNumber, library)) {
				throw new HatWrapperException("Call number " + callNumber + " already exists in " + library);
			}
			call = new DataList(null);
			set(call, "IQ", callNumber);
			set(call, "DX", library);
			set(call, "CL", value(in, "CL"));
			set(call, "SK", callNumber.toUpperCase().replaceAll("[^A-Z0-9]+", " ").trim());
			set(call, "SC", in.getString("SC") != null ? in.getString("SC") : "N");
			set(call, "Jk", "N");
			LibraryStore.list(title, "CN").add(call);
		}
		DataSpace ds = new DataSpace();
		set(ds, "IQ", call.getString("IQ"));
		set(ds, "IU", title.getString("IU"));
		String copy = value(in, "CN");
		if (!copy.equals("NO")) {
			if (!EditItemCopyNumber.isValidCopyNumber(copy)) {
				copy = "1";
			}
			String itemID = value(in, "NI");
			if (itemID.length() == 0 || itemID.equals("AUTO")) {
				itemID = m_store.newItemID();
			}
			checkNewItemID(itemID);
			DataList item = new DataList(null);
			set(item, "NQ", itemID);
			set(item, "IS", copy.trim());
			applyFields(in, item, ITEM_CODES);
			set(item, "NS", library);
			set(item, "NP", value(in, "NP").length() > 0 ? in.getString("NP") : "1");
			set(item, "TC", "0");
			set(item, "IX", is(in, "AS", "Y") ? "AVAILSOON" : value(in, "IL"));
			set(item, "CR", LibraryStore.today());
			set(item, "Jl", "N");
			set(item, "CH", "0");
			set(item, "cO", value(in, "CO"));
			LibraryStore.list(call, "IT").add(item);
			set(ds, "NQ", itemID);
			set(ds, "IS", copy.trim());
		}
		return ds;
	}

	private static boolean callNumberUsed(DataList title, String callNumber, String library)
	{
		for (DataList call : LibraryStore.entries(title, "CN")) {
			if (is(call, "IQ", callNumber) && is(call, "DX", library)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * CreateItemPartB and DuplicateItemPartB: a new title (new catalog key IK, control number IU)
	 * with a first call number and copy as in AddItem, in the identified title's library or else
	 * the station's. Its record is a copy of the identified title's (duplicate), or the required
	 * entries of the format's policies: their default values, 001 the control number, 008 from
	 * today's date, data fields without a default holding the required-field marker. Replies the
	 * title as EditItemPartA does.
	 */
	private DataSpace createTitle(DataList in, boolean duplicate)
			throws HatWrapperException
	{
		DataList title = new DataList(null);
		String key = m_store.newTitleKey();
		set(title, "IK", key);
		set(title, "IU", "a" + key);
		String today = LibraryStore.today();
		String user = in.getString("Io") != null ? in.getString("Io") : "ADMIN";
		ListData entries = new ListData("LT", null);
		DataList request = new DataList(in);
		set(request, "CT", "CALL");
		if (in.getString("NS") == null) {
			set(request, "NS", StationPreference.getStationLibrary());
		}
		if (duplicate) {
			Hit hit = m_store.find(in);
			DataList source = hit.title;
			if (in.getString("NS") == null) {
				set(request, "NS", hit.call.getString("DX"));
			}
			for (String code : new String[] { "IF", "MK", "cT", "cC", "cD", "cN", "cn", "cE", "ce", "cm", "cM", "cP", "cp" }) {
				if (source.getString(code) != null) {
					set(title, code, source.getString(code));
				}
			}
			for (DataList entry : LibraryStore.entries(source, "LT")) {
				entries.add(m_store.newEntry(entry.getString("ET"), entry.getString("EI"), entry.getString("EC")));
			}
		}
		else {
			String format = value(in, "IF");
			set(title, "IF", format);
			set(title, "MK", isUnimarc(format) ? "UNIMARC" : "MARC21");
			Iterator policies = HatWrapper.getPolicies(null).getFormatList(format, "ul").iterator();
			while (policies.hasNext()) {
				Entry policy = (Entry)policies.next();
				String tag = policy.getEntryId();
				String contents = policy.getDefaultValue() != null ? policy.getDefaultValue() : "";
				if (!policy.getRequired()) {
					continue;
				}
				if (LibraryStore.isControlTag(tag)) {
					contents = tag.equals("001") ? "a" + key : contents;
					if (tag.equals("008") && contents.trim().length() == 0) {
						contents = String.format("%-" + policy.getMaximumSize() + "s", today.substring(2));
					}
					entries.add(m_store.newEntry(tag, "", contents));
				}
				else {
					String indicators = indicator(policy.getDefaultIndicator1()) + indicator(policy.getDefaultIndicator2());
					entries.add(m_store.newEntry(tag, indicators, contents.length() > 0 ? contents
						: "|a" + Translation.translate("$<required_field>")));
				}
			}
		}
		title.addListData(entries);
		title.addListData(new ListData("CN", null));
		set(title, "Ic", today);
		set(title, "Im", today);
		set(title, "In", today);
		set(title, "Ib", user);
		set(title, "Io", user);
		set(title, "SH", "N");
		addItem(request, title, null);
		m_store.m_titles.add(title);
		DataList call = LibraryStore.entries(title, "CN").get(0);
		List<DataList> items = LibraryStore.entries(call, "IT");
		DataSpace ds = titleReply(new Hit(title, call, items.isEmpty() ? null : items.get(0)));
		ds.addListData(entriesReply(title, new DataList(null)));
		return ds;
	}

	private static String indicator(String value)
	{
		return value == null || value.length() == 0 ? " " : value.substring(0, 1).replace('#', ' ');
	}

	/**
	 * @return true when the format's record type (from the policies) is UNIMARC
	 */
	static boolean isUnimarc(String format)
	{
		Format policy = HatWrapper.getPolicies(null).getFormat(format);
		return policy != null && "UNIMARC".equals(policy.getRecordType());
	}

	// ------------------------------------------------------------------ edit

	/**
	 * EditItemPartB: removes a MARC holdings record (RH "Y", HR its nU); sets title fields, MARC
	 * entries LT, the title's collection exchange fields; sets the identified call number's
	 * fields (NC renames it, DX moves it and its items to another library) and item's fields (NI
	 * a new item ID, NS moves it to a call number of that library, Lx its comments, collection
	 * exchange fields when cu is sent). Stamps date modified In and modified-by Io (previous in
	 * Ip) and replies In (in the shown date form), Io, and with LT the ISBN/ISSN check of the
	 * entries (checkISXNs).
	 */
	private DataSpace editItemPartB(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		if (is(in, "RH", "Y")) {
			DataList record = null;
			for (DataList holdings : LibraryStore.entries(hit.title, "Lz")) {
				if (is(holdings, "nU", value(in, "HR"))) {
					record = holdings;
				}
			}
			if (record == null) {
				throw new HatWrapperException("MARC holdings record " + in.getString("HR") + " not found", 111);
			}
			hit.title.findlist("Lz").remove(record);
		}
		String flexKey = in.getString("IU");
		for (DataList title : m_store.m_titles) {
			if (flexKey != null && title != hit.title && is(title, "IU", flexKey)) {
				throw new HatWrapperException("Title control number " + flexKey + " is already in use");
			}
		}
		applyFields(in, hit.title, TITLE_CODES);
		set(hit.title, "MK", isUnimarc(hit.title.getString("IF")) ? "UNIMARC" : "MARC21");
		ListData entries = in.findlist("LT");
		ListData checked = null;
		if (entries != null) {
			m_store.numberEntries(entries);
			hit.title.removeList(hit.title.findlist("LT"));
			hit.title.addListData(new ListData("LT", entries));
			checked = checkISXNs(entries, isUnimarc(hit.title.getString("IF")));
		}
		boolean itemCE = in.getString("cu") != null;
		if (!itemCE) {
			applyFields(in, hit.title, CE_CODES);
		}
		if (in.getString("NC") != null || in.getString("DX") != null) {
			editCall(in, hit);
		}
		if (in.getString("NI") != null && hit.item != null) {
			editItem(in, hit);
			if (itemCE) {
				applyFields(in, hit.item, CE_CODES);
			}
		}
		String modifiedBy = value(in, "Io");
		if (modifiedBy.length() > 0 && !modifiedBy.equals(hit.title.getString("Io"))) {
			set(hit.title, "Ip", hit.title.getString("Io"));
			set(hit.title, "Io", modifiedBy);
		}
		set(hit.title, "In", LibraryStore.today());
		DataSpace ds = new DataSpace();
		set(ds, "In", GeneralDates.convertDateFromInternal(hit.title.getString("In")));
		set(ds, "Io", hit.title.getString("Io"));
		if (checked != null) {
			ds.addListData(checked);
		}
		return ds;
	}

	/**
	 * @return an entry LT for each entry, with its tag ET and, for an ISBN (MARC 21 020 |a,
	 *         UNIMARC 010 |a) or ISSN (022 |a, 011 |a) whose check digit is wrong, EV "ISBN" or
	 *         "ISSN"
	 */
	private static ListData checkISXNs(ListData entries, boolean unimarc)
	{
		ListData checked = new ListData("LT", null);
		for (int i = 0; i < entries.size(); i++) {
			String tag = entries.getEntry(i).getString("ET");
			boolean isbn = tag.equals(unimarc ? "010" : "020");
			String number = isbn || tag.equals(unimarc ? "011" : "022")
				? LibraryStore.subfield(value(entries.getEntry(i), "EC"), 'a') : null;
			DataList entry = new DataList(null);
			set(entry, "ET", tag);
			if (number != null && number.length() > 0
				&& !validISXN(number.replaceAll("[-\\s]", "").replaceFirst("^([0-9]*[Xx]?).*$", "$1"), isbn)) {
				set(entry, "EV", isbn ? "ISBN" : "ISSN");
			}
			checked.add(entry);
		}
		return checked;
	}

	/**
	 * @return true when the check digit of the ISBN (10 or 13 digits) or ISSN (8) is right; the
	 *         last digit of an ISBN-10 or ISSN may be X (10)
	 */
	private static boolean validISXN(String number, boolean isbn)
	{
		int length = number.length();
		int sum = 0;
		for (int i = 0; i < length; i++) {
			char c = number.charAt(i);
			int digit = length != 13 && i == length - 1 && (c == 'X' || c == 'x') ? 10 : Character.digit(c, 10);
			if (digit < 0) {
				return false;
			}
			sum += length == 13 ? digit * (i % 2 == 0 ? 1 : 3) : digit * (length - i);
		}
		if (length == 13 && isbn) {
			return sum % 10 == 0;
		}
		return length == (isbn ? 10 : 8) && sum % 11 == 0;
	}

	private static void applyFields(DataList in, DataList to, String[] codes)
	{
		for (int i = 0; i < codes.length; i++) {
			if (in.getString(codes[i]) != null) {
				set(to, codes[i], in.getString(codes[i]));
			}
		}
	}

	private void editItem(DataList in, Hit hit)
			throws HatWrapperException
	{
		String newID = in.getString("NI");
		if (newID != null && !newID.equals(hit.item.getString("NQ"))) {
			if (newID.equals("AUTO")) {
				newID = m_store.newItemID();
			}
			checkNewItemID(newID);
			set(hit.item, "NQ", newID);
		}
		String oldLibrary = hit.item.getString("NS");
		applyFields(in, hit.item, ITEM_CODES);
		ListData comments = in.findlist("Lx");
		if (comments != null) {
			m_store.numberEntries(comments);
			hit.item.removeList(hit.item.findlist("Lx"));
			hit.item.addListData(new ListData("Lx", comments));
		}
		String library = hit.item.getString("NS");
		if (library != null && !library.equals(oldLibrary) && !is(hit.call, "DX", library)) {
			DataList target = null;
			for (DataList call : LibraryStore.entries(hit.title, "CN")) {
				if (is(call, "IQ", hit.call.getString("IQ")) && is(call, "DX", library)) {
					target = call;
				}
			}
			if (target == null) {
				target = new DataList(null);
				copyFields(hit.call, target);
				set(target, "DX", library);
				LibraryStore.list(hit.title, "CN").add(target);
			}
			hit.call.findlist("IT").remove(hit.item);
			LibraryStore.list(target, "IT").add(hit.item);
			if (LibraryStore.entries(hit.call, "IT").isEmpty()) {
				hit.title.findlist("CN").remove(hit.call);
			}
		}
	}

	private void editCall(DataList in, Hit hit)
			throws HatWrapperException
	{
		String callNumber = in.getString("NC");
		String library = in.getString("DX") != null ? in.getString("DX") : hit.call.getString("DX");
		if (callNumber != null && callNumber.trim().length() == 0) {
			throw new HatWrapperException("A call number is required");
		}
		if (callNumber != null && !callNumber.equals(hit.call.getString("IQ")) && callNumberUsed(hit.title, callNumber, library)) {
			throw new HatWrapperException("Call number " + callNumber + " already exists in " + library);
		}
		if (callNumber != null) {
			set(hit.call, "IQ", callNumber);
		}
		applyFields(in, hit.call, CALL_CODES);
		for (DataList item : LibraryStore.entries(hit.call, "IT")) {
			set(item, "NS", hit.call.getString("DX"));
		}
	}

	/**
	 * EditItemPartD: rebuilds the title's catalog codes; replies message MA naming the entries
	 * indexed.
	 */
	private DataSpace editItemPartD(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		int indexed = 0;
		for (DataList entry : LibraryStore.entries(hit.title, "LT")) {
			if (!LibraryStore.isControlTag(entry.getString("ET")) && value(entry, "EC").length() > 0) {
				indexed++;
			}
		}
		set(hit.title, "Iy", LibraryStore.today());
		DataSpace ds = new DataSpace();
		set(ds, "MN", "0");
		set(ds, "MA", "Catalog codes of " + hit.title.getString("IU") + " updated from " + indexed + " entries");
		return ds;
	}

	/**
	 * EditItemCopyNumber: gives the item copy number CN, refused when invalid or used by another
	 * item of the call number.
	 */
	private DataSpace editCopyNumber(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		String copy = value(in, "CN").trim();
		if (!EditItemCopyNumber.isValidCopyNumber(copy)) {
			throw new HatWrapperException("Copy number " + copy + " is not valid");
		}
		for (DataList item : LibraryStore.entries(hit.call, "IT")) {
			if (item != hit.item && is(item, "IS", copy)) {
				throw new HatWrapperException("Copy number " + copy + " is already used by item " + item.getString("NQ"));
			}
		}
		set(hit.item, "IS", copy);
		DataSpace ds = new DataSpace();
		set(ds, "IS", copy);
		return ds;
	}

	/**
	 * RemoveItemPartB: removes the title (RT "Y", MN 173), or the item (MN 171; 172 when its call
	 * number, left empty, went too), or the call number without item ID (MN 174). Refused for a
	 * charged item (Jl "Y") or a held call number (Jk "Y"), or when TU/TN do not match.
	 */
	private DataSpace removeItem(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		DataSpace ds = new DataSpace();
		if ((in.getString("TU") != null && !is(hit.title, "IU", in.getString("TU")))
			|| (in.getString("TN") != null && !in.getString("TN").equals(in.getString("NQ")))) {
			throw new HatWrapperException("Item does not belong to title " + in.getString("TU"));
		}
		if (is(in, "RT", "Y")) {
			m_store.m_titles.remove(hit.title);
			set(ds, "MN", "173");
		}
		else if (in.getString("NQ") != null && hit.item != null) {
			if (is(hit.item, "Jl", "Y")) {
				throw new HatWrapperException("Item " + hit.item.getString("NQ") + " is charged and cannot be removed");
			}
			hit.call.findlist("IT").remove(hit.item);
			boolean callGone = LibraryStore.entries(hit.call, "IT").isEmpty() && LibraryStore.entries(hit.title, "CN").size() > 1;
			if (callGone) {
				hit.title.findlist("CN").remove(hit.call);
			}
			set(ds, "MN", callGone ? "172" : "171");
		}
		else {
			if (is(hit.call, "Jk", "Y") || !LibraryStore.entries(hit.call, "IT").isEmpty()) {
				throw new HatWrapperException("Call number " + hit.call.getString("IQ") + " has items or holds");
			}
			hit.title.findlist("CN").remove(hit.call);
			set(ds, "MN", "174");
		}
		set(ds, "MA", "Removed");
		return ds;
	}

	// ------------------------------------------------------------------ first commit's codes

	/**
	 * "DD": the holds LD of the item NQ, or of every item of call number IQ, and with HK "TITLE"
	 * the title-level holds as well.
	 */
	private DataSpace callNumberHolds(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		ListData holds = new ListData("LD", null);
		for (DataList item : LibraryStore.entries(hit.call, "IT")) {
			if (in.getString("NQ") == null || item == hit.item) {
				for (DataList hold : LibraryStore.entries(item, "LD")) {
					holds.add(new DataList(hold));
				}
			}
		}
		if (is(in, "HK", "TITLE")) {
			for (DataList hold : LibraryStore.entries(hit.title, "LD")) {
				holds.add(new DataList(hold));
			}
		}
		DataSpace ds = new DataSpace();
		ds.addListData(holds);
		return ds;
	}

	/**
	 * "hR": the charge history Le of item NQ, of every user ("ALL") or of user UO.
	 */
	private DataSpace chargeHistory(DataList in)
			throws HatWrapperException
	{
		Hit hit = m_store.find(in);
		if (hit.item == null) {
			throw new HatWrapperException("An item ID is required", 19482);
		}
		String user = value(in, "UO");
		DataSpace ds = new DataSpace();
		ds.addListData(filtered(hit.item, "Le", "UO", user.equals("ALL") ? null : user));
		return ds;
	}

	/**
	 * "CS": the call number suffix tL for algorithm At: 4C four-corner digits of the author's
	 * first characters (code point mod 10, by corner), WB five-stroke classes (code point mod 5
	 * plus 1) of up to five characters, CU a Cutter number (initial and two digits of the next
	 * letters), BN the next book number under the call number IQ (its call numbers in the store
	 * plus one).
	 */
	private DataSpace callNumberSuffix(DataList in)
			throws HatWrapperException
	{
		String algorithm = value(in, "At");
		String text = value(in, algorithm.equals("BN") ? "IQ" : "IA").trim();
		if (text.length() == 0) {
			throw new HatWrapperException(algorithm.equals("BN") ? "A call number is required" : "An author is required");
		}
		StringBuilder suffix = new StringBuilder();
		int[] points = text.replaceAll("[\\s\\p{Punct}]+", "").codePoints().toArray();
		if (algorithm.equals("BN")) {
			int count = 0;
			for (DataList title : m_store.m_titles) {
				for (DataList call : LibraryStore.entries(title, "CN")) {
					count += call.getString("IQ").startsWith(text) ? 1 : 0;
				}
			}
			suffix.append('/').append(count + 1);
		}
		else if (algorithm.equals("CU")) {
			suffix.appendCodePoint(Character.toUpperCase(points[0]));
			for (int i = 1; i < 3; i++) {
				int letter = i < points.length ? Character.toLowerCase(points[i]) : 'a';
				suffix.append(Character.isLetter(letter) && letter <= 'z' ? 1 + (letter - 'a') * 8 / 25 : letter % 10);
			}
		}
		else if (algorithm.equals("WB")) {
			for (int i = 0; i < Math.min(5, points.length); i++) {
				suffix.append(points[i] % 5 + 1);
			}
		}
		else {
			for (int corner = 0; corner < 4; corner++) {
				int point = points[Math.min(corner / 2, points.length - 1)];
				suffix.append((point >> (corner * 3)) % 10);
			}
		}
		DataSpace ds = new DataSpace();
		set(ds, "tL", suffix.toString());
		return ds;
	}

	/**
	 * "CE": the exchange locations LX (xK key, xN name, xL library name); xA "N" leaves out those
	 * marked inactive (xI "Y").
	 */
	private DataSpace exchangeLocations(DataList in)
	{
		ListData result = new ListData("LX", null);
		for (DataList location : LibraryStore.entries(m_store.m_server, "LX")) {
			if (!is(in, "xA", "N") || !is(location, "xI", "Y")) {
				result.add(new DataList(location));
			}
		}
		DataSpace ds = new DataSpace();
		ds.addListData(result);
		return ds;
	}
}
