/*
 * Drives the cataloging wizard through its Swing components against the server's data for fixed
 * item IDs. Each test opens a panel for an item ID or format, finds controls by walking the
 * component tree by type, by label text or by tab title, and changes them. It then saves or
 * presses the host's buttons and checks both the panel and the title re-read from the server. All
 * Swing access goes through onEdt, which runs the job with invokeAndWait and rethrows its checked
 * exception on the test thread. Replies to confirmation dialogs are set through Dialogs before the
 * action that raises them, and every window is disposed after each test.
 */
package com.velsanix.cat.wizard;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import com.velsanix.cat.Dialogs;
import com.velsanix.cat.editor.CatalogRecordTable;
import com.velsanix.cat.wizard.panes.CatalogingTabbedPanel;
import com.velsanix.cat.wizard.panes.ItemTabbedPanel;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.edit.EditItemPartA;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.translation.Translation;

/**
 * The title jobs of the cataloging wizard, run through the start as a user
 * does: open a wizard, select tabs, change controls, press the host's buttons.
 */
public class TitleJobsTest
{
	@After
	public void closeWindows() throws Exception
	{
		// Window.getWindows also returns windows that are already hidden or disposed. Disposing
		// them all keeps one test's frames and dialogs out of the next test's messages() and
		// press().
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * Lets onEdt take a block with no result that may throw checked exceptions. A lambda that
	 * yields a value picks the Callable overload instead, since a non-void functional interface is
	 * the more specific match.
	 */
	interface Job
	{
		void run() throws Exception;
	}

	static void onEdt(Job job) throws Exception
	{
		// Adapts a Job to the Callable form by returning null.
		onEdt(() -> {
			job.run();
			return null;
		});
	}

	/**
	 * invokeAndWait blocks until the EDT has run the job. The one-element arrays carry the result
	 * and any checked exception out of the Runnable, and the exception is rethrown here so it
	 * fails the test on its own thread. Errors and unchecked exceptions, assertion failures
	 * included, are not caught in the lambda; invokeAndWait throws them wrapped in
	 * InvocationTargetException. Calling this from the EDT itself makes invokeAndWait throw an
	 * Error.
	 */
	static <T> T onEdt(Callable<T> job) throws Exception
	{
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = job.call();
			}
			catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T)result[0];
		return t;
	}

	static CatalogingTabbedPanel open(String wizard, String key) throws Exception
	{
		// The key is an item ID for "modify", "review", "marc" and "duplicate", and a format for
		// "create". The panel is built on the EDT because opening creates Swing components.
		return onEdt(() -> new CatalogingWizard().open(wizard, key));
	}

	/**
	 * Pre-order depth-first search: the root first, then each child's subtree in getComponents
	 * order, so get(0) is the first match in that order. Tabs that are not selected are still
	 * children of their JTabbedPane and are searched too. A null root yields an empty list.
	 */
	static <T extends Component> List<T> find(Component root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container)root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static JTabbedPane tabs(CatalogingTabbedPanel panel)
	{
		// Takes the first tabbed pane found, which is the outermost one in pre-order; a nested
		// tabbed pane comes later.
		return find(panel, JTabbedPane.class).get(0);
	}

	/** Clicks the tab whose title is the translated key and returns its pane. */
	static Component selectTab(CatalogingTabbedPanel panel, String key) throws Exception
	{
		return onEdt(() -> {
			// An unknown title makes indexOfTab return -1. setSelectedIndex(-1) clears the
			// selection, so null is returned instead of a failure.
			tabs(panel).setSelectedIndex(tabs(panel).indexOfTab(Translation.translate(key)));
			return tabs(panel).getSelectedComponent();
		});
	}

	static Component controlTab(CatalogingTabbedPanel panel) throws Exception
	{
		return selectTab(panel, "$<cattb_tm_control_tab_name>");
	}

	static String selectedTab(CatalogingTabbedPanel panel) throws Exception
	{
		return onEdt(() -> tabs(panel).getTitleAt(tabs(panel).getSelectedIndex()));
	}

	/** Chooses the entry shown as text in the combo box. */
	static void choose(JComboBox combo, String text)
	{
		// Items are matched by their String.valueOf text, and the first equal one is selected.
		// setSelectedIndex fires the combo's listeners as a user's choice does. When no item
		// matches, the test fails.
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (text.equals(String.valueOf(combo.getItemAt(i)))) {
				combo.setSelectedIndex(i);
				return;
			}
		}
		fail("no " + text + " in the combo box");
	}

	/** The control the form shows right after the label with the text. */
	static Component control(Component pane, String label)
	{
		// The first label in search order whose text is exactly equal is used, and its next
		// sibling in the same parent is returned. This relies on the form adding each label just
		// before its control. A label that is its parent's last child is passed over, and the
		// search goes on to later labels.
		for (JLabel l : find(pane, JLabel.class)) {
			if (label.equals(l.getText())) {
				Component[] siblings = l.getParent().getComponents();
				for (int i = 0; i < siblings.length - 1; i++) {
					if (siblings[i] == l) {
						return siblings[i + 1];
					}
				}
			}
		}
		throw new AssertionError("no control " + label);
	}

	static int rows(Component pane)
	{
		// Counts the rows of the first JTable under the component, so callers pass a tab or a
		// container holding exactly the table they mean first.
		return find(pane, JTable.class).get(0).getRowCount();
	}

	static CatalogRecordTable recordTable(CatalogingTabbedPanel panel)
	{
		return find(panel.getRecordEditorPanel().getEditor(), CatalogRecordTable.class).get(0);
	}

	/** Types text into the contents cell of the record table row, as a user does. */
	static void typeContents(CatalogingTabbedPanel panel, int row, String text)
	{
		JTable table = recordTable(panel);
		// The last column holds the contents. changeSelection selects the cell as a click would,
		// and editCellAt must start an editor, which fails on a read-only table. The text goes
		// into the editor's first text component, and stopCellEditing must commit it to the
		// record. This touches Swing directly, so callers wrap it in onEdt.
		int column = table.getColumnCount() - 1;
		table.changeSelection(row, column, false, false);
		assertTrue(table.editCellAt(row, column));
		find(table.getEditorComponent(), JTextComponent.class).get(0).setText(text);
		assertTrue(table.getCellEditor().stopCellEditing());
	}

	/** The record table row showing the field with the tag. */
	static int rowOf(CatalogingTabbedPanel panel, String tag)
	{
		JTable table = recordTable(panel);
		for (int row = 0; row < table.getRowCount(); row++) {
			// Column 2 holds the tag. The first row with the tag wins, so for a repeated tag such
			// as 880 the first row is returned.
			if (tag.equals(table.getValueAt(row, 2))) {
				return row;
			}
		}
		throw new AssertionError("no row " + tag);
	}

	static String contents(CatalogingTabbedPanel panel, String tag)
	{
		// Reads the editor's record model rather than the table, returning the first field with
		// the tag, or null.
		CatalogRecord record = panel.getRecordEditorPanel().getEditor().getRecord();
		for (int i = 0; i < record.getFieldCount(); i++) {
			if (record.getField(i).getTag().getValue().equals(tag)) {
				return record.getField(i).getContents().getValue();
			}
		}
		return null;
	}

	/** The title as the server now holds it, found by an item ID. */
	static DataSpace title(String itemId) throws Exception
	{
		// Asks the server for the title that holds the item, with every entry. A title that no
		// longer exists makes sendAndReceive throw HatWrapperException, which discardOnClose
		// relies on.
		EditItemPartA partA = new EditItemPartA();
		partA.setItemIdentifier(new ItemIdentifier(itemId, null));
		partA.setEntryList("ALL");
		return partA.sendAndReceive();
	}

	static String serverContents(String itemId, String tag) throws Exception
	{
		DataSpace title = title(itemId);
		// Returns the EC value of the first LT entry whose ET equals the tag, or null if none
		// does. A reply without LT throws NullPointerException.
		for (int i = 0; i < title.findlist("LT").size(); i++) {
			if (tag.equals(title.findlist("LT").getEntry(i).getString("ET"))) {
				return title.findlist("LT").getEntry(i).getString("EC");
			}
		}
		return null;
	}

	/** What the host's Save button does, without its closing message box. */
	static boolean save(CatalogingTabbedPanel panel) throws Exception
	{
		// && skips save when isDataValid fails, so a failed validation sends nothing to the
		// server.
		return onEdt(() -> panel.isDataValid() && panel.save());
	}

	/** Presses the host button with the text in the frame holding the panel. */
	static void press(CatalogingTabbedPanel panel, String text) throws Exception
	{
		onEdt(() -> {
			// Searches the whole window holding the panel, because the host's buttons lie outside
			// it. doClick runs the action listeners at once on the EDT. A panel with no window
			// gives an empty search and the AssertionError.
			for (JButton button : find(SwingUtilities.getWindowAncestor(panel), JButton.class)) {
				if (button.getText().equals(text)) {
					button.doClick();
					return null;
				}
			}
			throw new AssertionError("no button " + text);
		});
	}

	/** The texts of the labels of the showing non-modal dialogs. */
	static List<String> messages() throws Exception
	{
		return onEdt(() -> {
			List<String> texts = new ArrayList<String>();
			// Modality is not checked: every showing JDialog counts, and each label's text is
			// added as is. contains therefore compares whole label texts.
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					for (JLabel label : find(window, JLabel.class)) {
						texts.add(label.getText());
					}
				}
			}
			return texts;
		});
	}

	/**
	 * The header is the first text component of the panel, and the 880 row must follow the 245 row
	 * directly. In the review panel the table must refuse editing, and the renderer for the 856
	 * contents must return a JTextPane whose character at offset 5 is underlined.
	 */
	@Test
	public void loadTitleAndReviewRecord() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310010000011");
		onEdt(() -> {
			assertEquals("Shu ju jie gou / Wang, Lihua", find(panel, JTextComponent.class).get(0).getText());
			assertEquals("310010000011", panel.getItemIdentifier().getItemID());
			assertEquals("|6880-02|aShu ju jie gou /|cWang Lihua zhu.", contents(panel, "245"));
			// the 880 pair follows its field
			assertEquals("880", recordTable(panel).getValueAt(rowOf(panel, "245") + 1, 2));
		});
		CatalogingTabbedPanel review = open("review", "310040000011");
		// The review's editor is read-only and its |u link is underlined
		onEdt(() -> {
			CatalogRecordTable table = recordTable(review);
			int row = rowOf(review, "856");
			assertTrue(table.isReadOnly());
			assertFalse(table.editCellAt(row, table.getColumnCount() - 1));
			javax.swing.JTextPane pane = (javax.swing.JTextPane)table.prepareRenderer(
				table.getCellRenderer(row, table.getColumnCount() - 1), row, table.getColumnCount() - 1);
			assertTrue(javax.swing.text.StyleConstants.isUnderline(pane.getStyledDocument().getCharacterElement(5).getAttributes()));
		});
		Component control = controlTab(review);
		onEdt(() -> {
			assertEquals("02/01/2025", ((JTextComponent)control(control, "review date modified")).getText());
			assertEquals("Load 2025-02, record 17", ((JTextComponent)control(control, "load report")).getText());
		});
	}

	/**
	 * Creating with format MAP stores a title on the server at once, so title(id) can read it
	 * before any save; its 245 holds the translated required-field text. A duplicate gets a new
	 * item ID, and its 245 must match the source's both on the server and in the editor.
	 */
	@Test
	public void createAndDuplicateTitle() throws Exception
	{
		CatalogingTabbedPanel created = open("create", "MAP");
		String id = created.getItemIdentifier().getItemID();
		assertEquals("MAP", title(id).getString("IF"));
		assertTrue(onEdt(() -> contents(created, "245")).contains(Translation.translate("$<required_field>")));

		CatalogingTabbedPanel duplicate = open("duplicate", "310020000011");
		String copy = duplicate.getItemIdentifier().getItemID();
		assertNotEquals("310020000011", copy);
		assertEquals(serverContents("310020000011", "245"), serverContents(copy, "245"));
		assertEquals(serverContents("310020000011", "245"), onEdt(() -> contents(duplicate, "245")));
	}

	@Test
	public void openMarcRecord() throws Exception
	{
		CatalogingTabbedPanel panel = open("marc", "310020000012");
		assertEquals("310020000012", panel.getItemIdentifier().getItemID());
		assertEquals("|aHarlow, Jane.", onEdt(() -> contents(panel, "100")));
		Component control = controlTab(panel);
		assertEquals("a1002", onEdt(() -> ((JTextComponent)control(control, "title control number")).getText()));
	}

	/**
	 * A combo choice marks the panel modified; the save sends it and clears the flag. Afterwards
	 * the record format control follows the wizard rather than the record: a combo in "modify" and
	 * a label in "review".
	 */
	@Test
	public void controlInfoIsEditedAndSaved() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310030000021");
		Component control = controlTab(panel);
		onEdt(() -> {
			choose((JComboBox)control(control, "created by"), "Circulation staff");
			assertTrue(panel.isModified());
		});
		assertTrue(save(panel));
		assertEquals("CIRC", title("310030000021").getString("Ib"));
		// the date modified is shown like the other dates
		assertTrue(onEdt(() -> ((JTextComponent)control(control, "date modified")).getText()).matches("\\d\\d/\\d\\d/\\d{4}"));
		assertFalse(panel.isModified());

		CatalogingTabbedPanel review = open("review", "310040000011");
		Component reviewControl = controlTab(review);
		onEdt(() -> choose((JComboBox)control(reviewControl, "review status"), "Reviewed"));
		assertTrue(save(review));
		assertEquals("REVIEWED", title("310040000011").getString("Ir"));

		// the fields filled follow the layout of the wizard, whatever the record
		CatalogingTabbedPanel modifyReview = open("modify", "310040000011");
		Component modifyControl = controlTab(modifyReview);
		assertEquals("MARC 21 books", onEdt(() -> String.valueOf(((JComboBox)control(modifyControl, "record format")).getSelectedItem())));
		CatalogingTabbedPanel reviewPlain = open("review", "310010000011");
		Component reviewPlainControl = controlTab(reviewPlain);
		assertEquals("MARC 21 books", onEdt(() -> ((JLabel)control(reviewPlainControl, "record format")).getText()));
	}

	/**
	 * With an unsaved record edit the format change is refused: the combo reverts, the server
	 * keeps UNIMARC and a message dialog shows. In a clean panel the change is saved at once and
	 * the wizard puts a new panel in the same frame. The frame is therefore captured before the
	 * choice, to find the new panel in it afterwards.
	 */
	@Test
	public void changeRecordFormatSavesAndReopens() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310030000011");
		Component control = controlTab(panel);
		// with an unsaved edit the change is refused and the combo set back
		onEdt(() -> {
			typeContents(panel, rowOf(panel, "200"), "|aUnsaved");
			choose((JComboBox)control(control, "record format"), "MARC 21 books");
			assertEquals("UNIMARC books", String.valueOf(((JComboBox)control(control, "record format")).getSelectedItem()));
		});
		assertEquals("UNIMARC", title("310030000011").getString("IF"));
		assertFalse(messages().isEmpty());

		CatalogingTabbedPanel clean = open("modify", "310030000011");
		Component cleanControl = controlTab(clean);
		Window frame = onEdt(() -> SwingUtilities.getWindowAncestor(clean));
		onEdt(() -> choose((JComboBox)control(cleanControl, "record format"), "MARC 21 books"));
		assertEquals("MARC", title("310030000011").getString("IF"));
		// the wizard reopened the title in a new panel showing the new format
		CatalogingTabbedPanel reopened = onEdt(() -> find(frame, CatalogingTabbedPanel.class).get(0));
		assertNotSame(clean, reopened);
		Component reopenedControl = controlTab(reopened);
		assertEquals("MARC 21 books", onEdt(() -> String.valueOf(((JComboBox)control(reopenedControl, "record format")).getSelectedItem())));
	}

	/**
	 * Typing marks both the editor and the panel modified. After the save the header text is
	 * rebuilt from the saved 245. The first check box of the record editor panel alone makes the
	 * panel modified and savable.
	 */
	@Test
	public void editAndSaveBibliographicRecord() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310020000011");
		onEdt(() -> {
			typeContents(panel, rowOf(panel, "245"), "|aRivers of the north :|bwall map");
			assertTrue(panel.getRecordEditorPanel().isModified());
			assertTrue(panel.isModified());
		});
		assertTrue(save(panel));
		assertEquals("|aRivers of the north :|bwall map", serverContents("310020000011", "245"));
		assertFalse(panel.isModified());
		// the header follows the saved title
		assertEquals("Rivers of the north : wall map / Harlow, Jane", onEdt(() -> find(panel, JTextComponent.class).get(0).getText()));
		// the shadow title box alone is a change too
		onEdt(() -> {
			find(panel.getRecordEditorPanel(), javax.swing.JCheckBox.class).get(0).doClick();
			assertTrue(panel.isModified());
		});
		assertTrue(save(panel));
		assertEquals("Y", title("310020000011").getString("SH"));
	}

	/**
	 * The save of a new record with the placeholder 245 fails while the control tab is showing.
	 * The message is a translated prefix followed by the tag, the bibliographic tab becomes
	 * selected, and so does the 245 row. Once that row is filled, the save succeeds.
	 */
	@Test
	public void requiredFieldStopsSaveAndIsSelected() throws Exception
	{
		CatalogingTabbedPanel panel = open("create", "MARC");
		controlTab(panel);
		assertFalse(save(panel));
		assertTrue(messages().toString(), messages().contains(Translation.translate("$(16091) ") + "245"));
		assertEquals(Translation.translate("$<cattb_tm_bib_tab_name>"), selectedTab(panel));
		int row = onEdt(() -> recordTable(panel).getSelectedRow());
		assertEquals(onEdt(() -> rowOf(panel, "245")).intValue(), row);
		onEdt(() -> typeContents(panel, row, "|aA new title"));
		assertTrue(save(panel));
		assertEquals("|aA new title", serverContents(panel.getItemIdentifier().getItemID(), "245"));
	}

	/**
	 * The reply is set before each press: "No" keeps both rows, "Yes" deletes the selected second
	 * row. The server check drops the first two characters of the list's text and compares the
	 * rest.
	 */
	@Test
	public void deleteMarcHoldings() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310010000012");
		Component holdings = selectTab(panel, "$<cattb_tm_marc_hold_tab_name>");
		onEdt(() -> find(holdings, JTable.class).get(0).setRowSelectionInterval(1, 1));
		Dialogs.answer(Translation.translate("$<no:u>"));
		press(panel, "Delete holdings");
		assertEquals(2, rows(holdings));
		Dialogs.answer(Translation.translate("$<yes:u>"));
		press(panel, "Delete holdings");
		assertEquals(1, rows(holdings));
		assertEquals("[[nH=1], [nT=Library has: v.1-2 (2019), TT=QA76.9.D35 W36 2019, DJ=MAIN, nU=h1], [nZ=END]]",
			title("310010000012").findlist("Lz").toString().substring(2));
	}

	/**
	 * A created title that is never changed is removed by Close, so title(id) must throw
	 * afterwards. For the refused duplicate, "OK" answers the dialog raised while opening. For an
	 * edited title, Cancel on the close question leaves the wizard showing, and No closes it
	 * without saving, so the server's 300 keeps its old contents.
	 */
	@Test
	public void discardOnClose() throws Exception
	{
		// a new title left unchanged is removed again
		CatalogingTabbedPanel created = open("create", "MARC");
		String id = created.getItemIdentifier().getItemID();
		press(created, "Close");
		assertFalse(onEdt(() -> created.isShowing()));
		try {
			title(id);
			fail("the new title is still on the server");
		}
		catch (HatWrapperException e) {
			// removed
		}
		// a duplicate the server refused left nothing to remove
		Dialogs.answer("OK");
		CatalogingTabbedPanel refused = open("duplicate", "NOSUCHITEM");
		press(refused, "Close");
		assertFalse(onEdt(() -> refused.isShowing()));
		// an edited title: Cancel keeps the wizard open, No closes it without saving
		CatalogingTabbedPanel panel = open("modify", "310020000012");
		onEdt(() -> typeContents(panel, rowOf(panel, "300"), "|aDiscarded"));
		Dialogs.answer(Translation.translate("$<cancel:u>"));
		press(panel, "Close");
		assertTrue(onEdt(() -> panel.isShowing()));
		Dialogs.answer(Translation.translate("$<no:u>"));
		press(panel, "Close");
		assertFalse(onEdt(() -> panel.isShowing()));
		assertEquals("|a1 map :|bcol. ;|c90 x 120 cm.", serverContents("310020000012", "300"));
	}

	/**
	 * Each combo choice asks the server for the list again, and the row counts show its answer.
	 * The bills and checkouts tables are found two levels above their combos, in the first
	 * ItemTabbedPanel on the volume/copy tab.
	 */
	@Test
	public void displayOptionsResendTheLists() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310010000011");
		Component orders = selectTab(panel, "$<orders:c>");
		Component selections = selectTab(panel, "$<selections>");
		Component volumes = selectTab(panel, "$<cattb_tm_vol_copy_tab_name>");
		onEdt(() -> {
			choose((JComboBox)control(orders, "orders type"), "Open orders");
			assertEquals(1, rows(orders));
			choose((JComboBox)control(orders, "orders lib"), "Main Library");
			assertEquals(0, rows(orders));
			choose((JComboBox)control(selections, "Status:"), "Ordered");
			assertEquals(1, rows(selections));
			choose((JComboBox)control(selections, "Status:"), "Selected");
			assertEquals(0, rows(selections));
			// the bills and checkouts of the selected copy
			ItemTabbedPanel item = find(volumes, ItemTabbedPanel.class).get(0);
			Component bills = control(item, "bills type").getParent().getParent();
			assertEquals(1, rows(bills));
			choose((JComboBox)control(item, "bills type"), "Paid bills");
			assertEquals(0, rows(bills));
			Component checkouts = control(item, "checkouts type").getParent().getParent();
			assertEquals(1, rows(checkouts));
			choose((JComboBox)control(item, "checkouts type"), "Overdue charges");
			assertEquals(0, rows(checkouts));
		});
	}

	/**
	 * The row counts depend on the title: the first has two orders, one selection and no serials,
	 * and the second has one serial control and no orders. Selecting a selection row makes the
	 * pane show its vendor from the server.
	 */
	@Test
	public void ordersSerialsAndSelections() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310010000011");
		assertEquals(2, rows(selectTab(panel, "$<orders:c>")));
		Component selections = selectTab(panel, "$<selections>");
		assertEquals(1, rows(selections));
		// a selection's details come from the server
		onEdt(() -> {
			find(selections, JTable.class).get(0).setRowSelectionInterval(0, 0);
			assertEquals("PEARLBKS", ((JTextComponent)control(selections, "Vendor")).getText());
		});
		assertEquals(0, rows(selectTab(panel, "$<cat_isd_serials_ctrl>")));
		CatalogingTabbedPanel serial = open("modify", "310020000011");
		assertEquals(1, rows(selectTab(serial, "$<cat_isd_serials_ctrl>")));
		assertEquals(0, rows(selectTab(serial, "$<orders:c>")));
	}

	@Test
	public void boundWith() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310020000012");
		Component boundWith = selectTab(panel, "$<bound_with_cs>");
		onEdt(() -> {
			assertEquals("310020000011", ((JTextComponent)control(boundWith, "Item ID")).getText());
			assertEquals(1, rows(boundWith));
		});
	}

	@Test
	public void accountability() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310010000011");
		Component accountability = selectTab(panel, "$<accountability:u>");
		assertEquals("Federal grant", onEdt(() -> ((JTextComponent)control(accountability, "Funding source")).getText()));
	}

	/**
	 * After "Media" is chosen, the chosen "Standard collection" gives way, so the server holds NEW
	 * as the category. A later category choice is saved as POPULAR.
	 */
	@Test
	public void titleCollectionExchange() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310010000012");
		Component exchange = selectTab(panel, "$<cattb_tm_collection_exchange_tab_name>");
		// a category the new type lacks gives way to the type's first
		onEdt(() -> {
			choose((JComboBox)control(exchange, "collection category:"), "Standard collection");
			choose((JComboBox)control(exchange, "material type:"), "Media");
			assertTrue(panel.isModified());
		});
		assertTrue(save(panel));
		assertEquals("MEDIA", title("310010000012").getString("cT"));
		assertEquals("NEW", title("310010000012").getString("cC"));
		onEdt(() -> choose((JComboBox)control(exchange, "collection category:"), "Popular titles"));
		assertTrue(save(panel));
		assertEquals("POPULAR", title("310010000012").getString("cC"));
	}

	@Test
	public void locationHelperCopiesTheLocation() throws Exception
	{
		// The callback is set before the press. It picks "Reference" in the dialog's first combo,
		// sets the OK reply and returns true. The helper then puts the location's code on the
		// system clipboard.
		CatalogingTabbedPanel panel = open("modify", "310020000012");
		// choose a location in the dialog once it shows, then press OK
		Dialogs.onNext(window -> {
			try {
				onEdt(() -> choose(find(window, JComboBox.class).get(0), "Reference"));
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			Dialogs.answer(Translation.translate("$<OK>"));
			return true;
		});
		press(panel, "Location helper");
		assertEquals("REFERENCE", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	/**
	 * The control pane is sent before the record. The control number in use stops the save, so the
	 * later 210 edit is not sent and the panel stays modified. With a free number both panes save
	 * and neither stays modified.
	 */
	@Test
	public void saveSendsModifiedPanesAndReportsErrors() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310030000021");
		Component control = controlTab(panel);
		onEdt(() -> {
			// a control number in use by another title, and an edit of the record after it
			((JTextComponent)control(control, "title control number")).setText("a1001");
			typeContents(panel, rowOf(panel, "210"), "|aRefused");
		});
		assertFalse(save(panel));
		assertTrue(messages().toString(), messages().toString().contains("already in use"));
		// the save stopped at the failing pane: nothing of the record was sent
		assertNotEquals("|aRefused", serverContents("310030000021", "210"));
		assertTrue(panel.isModified());
		onEdt(() -> ((JTextComponent)control(control, "title control number")).setText("a1003"));
		assertTrue(save(panel));
		assertEquals("|aRefused", serverContents("310030000021", "210"));
		assertFalse(panel.getControlPanel().isModified() || panel.getRecordEditorPanel().isModified());

		// invalid ISBNs and ISSNs are listed after the save and the first is selected
		CatalogingTabbedPanel isxn = open("modify", "310010000011");
		// An invalid ISBN does not stop the save: afterwards a dialog lists the field's line and
		// the 020 row is selected. Dialogs are disposed before the next save, so messages() sees
		// only the new ones.
		onEdt(() -> typeContents(isxn, rowOf(isxn, "020"), "|a9787302000010"));
		assertTrue(save(isxn));
		List<String> listed = messages();
		assertTrue(listed.toString(), listed.contains("      020   |a9787302000010"));
		assertEquals(onEdt(() -> rowOf(isxn, "020")), onEdt(() -> recordTable(isxn).getSelectedRow()));
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog) {
					window.dispose();
				}
			}
			typeContents(isxn, rowOf(isxn, "020"), "|a9787302000013");
		});
		assertTrue(save(isxn));
		assertEquals(List.of(), messages());
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog) {
					window.dispose();
				}
			}
			((com.velsanix.hatwrapper.record.MarcRecord)isxn.getRecordEditorPanel().getEditor().getRecord()).addField("022",
				"  ", "|a1234-5678", 2);
		});
		assertTrue(save(isxn));
		assertTrue(messages().toString(), messages().containsAll(List.of("   issn", "      022   |a1234-5678")));

		// a warning (an 880 without text) is shown after the save; the strict save counts it
		CatalogingTabbedPanel paired = open("modify", "310010000012");
		// save(true) counts the 880 without text as a failure and returns false, yet the panel is
		// no longer modified afterwards.
		onEdt(() -> {
			typeContents(paired, rowOf(paired, "245") + 1, "|6245-02|a");
			assertFalse(paired.save(true));
		});
		assertTrue(messages().toString(), messages().contains(Translation.translate("$<paired_fields_missing_text>")));
		assertFalse(paired.isModified());
	}

	/**
	 * The empty item ID on the volume/copy tab stops the save even while the bibliographic tab
	 * shows. That tab is selected, and the 650 edit made before it is not sent.
	 */
	@Test
	public void validationStopsAtTheInvalidPaneAndSelectsIt() throws Exception
	{
		CatalogingTabbedPanel panel = open("modify", "310020000011");
		Component volumes = selectTab(panel, "$<cattb_tm_vol_copy_tab_name>");
		onEdt(() -> {
			((JTextComponent)control(volumes, "ItemID:")).setText("");
			typeContents(panel, rowOf(panel, "650"), "|aNot saved");
		});
		selectTab(panel, "$<cattb_tm_bib_tab_name>");
		assertFalse(save(panel));
		assertEquals(Translation.translate("$<cattb_tm_vol_copy_tab_name>"), selectedTab(panel));
		assertEquals("|aRivers|vMaps.", serverContents("310020000011", "650"));
	}
}
