/*
 * Exercises server transactions and item adapters against the server's data for fixed item IDs.
 * The inner helper builds a pane's nested Transaction class, bound to a pane instance and filled
 * by setter name, so the tests can send it without showing the pane. The tests then read the
 * returned DataSpace directly, through column, or through titleEntries, which asks the server for
 * the title's item entries after items are added, removed or saved. The expected values hold only
 * while the server keeps these items with their charge, copy and call number state.
 */
package com.velsanix.cat.wizard;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.velsanix.cat.wizard.panes.CallNumberSuffixGadget;
import com.velsanix.cat.wizard.panes.ItemTabbedPanel;
import com.velsanix.cat.wizard.panes.TitleProperties;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.Transaction;
import com.velsanix.hatwrapper.adapters.ItemDataModel;
import com.velsanix.hatwrapper.adapters.VolumeCallAdapter;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.ItemRemoveInfo;
import com.velsanix.hatwrapper.item.create.AddItem;
import com.velsanix.hatwrapper.item.display.Display1Item;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;

/**
 * The server rules the volume/copy jobs rest on: the panes' own inner transactions (the suffix
 * gadget's "CS", the item pane's charge history "hR") and the adapters as the panes call them.
 */
public class ServerRulesTest
{
	/** A pane's inner transaction, made for its outer object and filled through its setters. */
	static Transaction inner(Object outer, String name, Object... setters) throws Exception
	{
		// The nested class is found under the outer class's exact runtime name plus "$" plus the
		// given name, so a subclass of the pane would not match. A non-static inner class's
		// constructor takes the enclosing instance as its parameter, hence the lookup by
		// outer.getClass().
		Class<?> type = Class.forName(outer.getClass().getName() + "$" + name);
		Constructor<?> constructor = type.getDeclaredConstructor(outer.getClass());
		constructor.setAccessible(true);
		Transaction transaction = (Transaction)constructor.newInstance(outer);
		// setters holds name/value pairs: an even index is the setter's name and the next element
		// is its single argument. The parameter type is taken from the argument's runtime class,
		// so a setter declared with a supertype or a primitive parameter is not found and
		// getDeclaredMethod throws NoSuchMethodException.
		for (int i = 0; i < setters.length; i += 2) {
			Method setter = type.getDeclaredMethod((String)setters[i], setters[i + 1].getClass());
			setter.setAccessible(true);
			setter.invoke(transaction, setters[i + 1]);
		}
		return transaction;
	}

	/**
	 * Collects one code's value from every entry of the named list. A missing list gives an empty
	 * list rather than null, so a test cannot tell "no list" from "no rows".
	 */
	static List<String> column(DataSpace ds, String list, String code)
	{
		List<String> values = new ArrayList<String>();
		ListData entries = ds.findlist(list);
		for (int i = 0; entries != null && i < entries.size(); i++) {
			values.add(entries.getEntry(i).getString(code));
		}
		return values;
	}

	/** The title's Display1Item entries (call number + item) as the volume/copy tree reads them. */
	static List<String> titleEntries(String itemId) throws Exception
	{
		Display1Item display = new Display1Item();
		display.setItemIdentifier(new ItemIdentifier(itemId, null));
		// Unlike column, this assumes the reply holds the list. Each entry becomes three of its
		// values joined by "/", the form the assertions build, e.g. "G3701.C2 2022 H3/" + new item
		// + "/2".
		ListData ln = display.sendAndReceive().findlist("LN");
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < ln.size(); i++) {
			entries.add(ln.getEntry(i).getString("IQ") + "/" + ln.getEntry(i).getString("NQ") + "/" + ln.getEntry(i).getString("IS"));
		}
		return entries;
	}

	@Test
	public void suffixGadgetTransactionAppendsBySchemeAndNeedsItsInput() throws Exception
	{
		CallNumberSuffixGadget gadget = new CallNumberSuffixGadget(null, "Wang, Lihua.", "QA76", CallNumberSuffixGadget.FOUR_CORNER);
		// The four-corner result is checked only for being four digits, so the test does not fix
		// the exact code the server derives from the author.
		DataSpace fourCorner = inner(gadget, "CallNumberSuffix", "setAuthor", "Wang, Lihua.", "setAlgorithm", "4C").sendAndReceive();
		assertTrue(fourCorner.finddata("tL").getData().matches("\\d{4}"));
		// the book number counts the call numbers under the given one
		DataSpace bookNumber = inner(gadget, "CallNumberSuffix", "setCallNumber", "G3701.C2", "setAlgorithm", "BN").sendAndReceive();
		assertEquals("/3", bookNumber.finddata("tL").getData());
		// An empty author with algorithm "CU" must be refused with a message that mentions the
		// author. Reaching fail means the server accepted the request.
		try {
			inner(gadget, "CallNumberSuffix", "setAuthor", "", "setAlgorithm", "CU").sendAndReceive();
			fail("no author");
		}
		catch (HatWrapperException e) {
			assertTrue(e.getMessage().contains("author"));
		}
		gadget.dispose();
	}

	@Test
	public void chargeHistoryOfEveryUserOrOneAndRefusedForAnUnknownItem() throws Exception
	{
		// The pane only serves as the enclosing instance of its inner transaction and is not shown
		// here.
		ItemTabbedPanel pane = new ItemTabbedPanel(false, false, null, null, false, new TitleProperties());
		ItemIdentifier charged = new ItemIdentifier("310010000011", null);
		// With "ALL" every user's charges come back, and the assertion also fixes the order in
		// which the server returns them.
		assertEquals(List.of("21000019", "21000007"),
			column(inner(pane, "RetrieveChargeHistory", "setUserID", "ALL", "setItemIdentifier", charged).sendAndReceive(), "Le", "UO"));
		assertEquals(List.of("21000007"),
			column(inner(pane, "RetrieveChargeHistory", "setUserID", "21000007", "setItemIdentifier", charged).sendAndReceive(), "Le", "UO"));
		try {
			inner(pane, "RetrieveChargeHistory", "setUserID", "ALL", "setItemIdentifier", new ItemIdentifier("310099999999", null)).sendAndReceive();
			fail("unknown item");
		}
		catch (HatWrapperException e) {
			assertTrue(e.getMessage().contains("310099999999"));
		}
	}

	@Test
	public void addedCopyAndCallNumberAndTheirRemoval() throws Exception
	{
		// a copy as the volume/copy pane adds it: the next copy number, a new item ID
		AddItem copy = new AddItem();
		// A COPY creation gets the next copy number and "AUTO" as item ID. The reply's NQ value is
		// then taken as the new item's ID and must appear in the title's entries with copy number
		// 2.
		copy.setItemIdentifier(new ItemIdentifier("310020000011", "G3701.C2 2022 H3"));
		copy.setCreateType("COPY");
		copy.setNewCopyNumber("2");
		copy.getCallNumber().setNewCallNumber("G3701.C2 2022 H3");
		copy.getCore().setNewItemID("AUTO");
		String newItem = copy.sendAndReceive().finddata("NQ").getData();
		assertTrue(titleEntries("310020000011").contains("G3701.C2 2022 H3/" + newItem + "/2"));
		// a call number without copies, then removed as the pane removes one
		AddItem call = new AddItem();
		call.setItemIdentifier(new ItemIdentifier("310020000011", "G3701.C2 2022 H3"));
		// A CALL creation with copy number "NO" adds only the call number. The later check matches
		// the call number followed by "/", so any item part passes.
		call.setCreateType("CALL");
		call.setNewCopyNumber("NO");
		call.getCallNumber().setNewCallNumber("G3701.C2 2022 H3 atlas");
		call.setItemLibrary("MAIN");
		call.sendAndReceive();
		assertTrue(titleEntries("310020000011").toString().contains("G3701.C2 2022 H3 atlas/"));
		// An identifier holding only the call number addresses that call. remove must return true
		// and the call must leave the title's entries.
		ItemIdentifier callOnly = new ItemIdentifier(null, "G3701.C2 2022 H3 atlas");
		assertTrue(new VolumeCallAdapter(callOnly).remove(callOnly, false, new ItemRemoveInfo()));
		assertFalse(titleEntries("310020000011").toString().contains("G3701.C2 2022 H3 atlas/"));
		// a charged copy is refused
		ItemIdentifier charged = new ItemIdentifier("310010000011", "QA76.9.D35 W36 2019");
		// Removing the charged copy must throw. The catch checks that the copy is still listed, so
		// the refusal left the title unchanged.
		try {
			new VolumeCallAdapter(charged).remove(charged, new ItemRemoveInfo());
			fail("charged");
		}
		catch (HatWrapperException e) {
			assertTrue(titleEntries("310010000011").contains("QA76.9.D35 W36 2019/310010000011/1"));
		}
	}

	@Test
	public void savedItemComesBackChangedAndABadItemIdIsRefused() throws Exception
	{
		ItemIdentifier id = new ItemIdentifier("310010000021", "005.73 W36");
		VolumeCallAdapter adapter = new VolumeCallAdapter(id);
		ItemDataModel model = adapter.getItemDataModel(id);
		model.getItem().setItemType("MAP");
		model.setCopyNumber("4");
		model.setCurrentLocation("REFERENCE");
		assertTrue(adapter.saveItem(id));
		// Reads through a fresh adapter, so the values come from the server rather than from the
		// model that was just edited.
		ItemDataModel saved = new VolumeCallAdapter(id).getItemDataModel(id);
		assertEquals("MAP", saved.getItem().getItemType());
		assertEquals("4", saved.getCopyNumber());
		assertEquals("REFERENCE", saved.getCurrentLocation());
		// item IDs the item pane marks as its own field's error (VolumeCallPanel.save)
		for (String bad : new String[] { "", "310010000011" }) {
			VolumeCallAdapter again = new VolumeCallAdapter(id);
			again.getItemDataModel(id).getItem().setNewItemID(bad);
			try {
				again.saveItem(id);
				fail("item ID '" + bad + "'");
			}
			catch (HatWrapperException e) {
				assertTrue(e.getErrorCode() == 19480 || e.getErrorCode() == 19482);
			}
		}
		// The refused saves must leave the shared identifier's item ID as it was.
		assertEquals("310010000021", id.getItemID());
	}
}
