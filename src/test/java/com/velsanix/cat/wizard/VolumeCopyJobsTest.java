package com.velsanix.cat.wizard;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.velsanix.cat.Dialogs;
import com.velsanix.cat.wizard.panes.CatalogingTabbedPanel;
import com.velsanix.cat.wizard.panes.ItemTabbedPanel;
import com.velsanix.cat.wizard.panes.VolumeCallPanel;

/**
 * The volume/copy jobs, through the panel the start builds, as a user drives it.
 */
public class VolumeCopyJobsTest
{
	static {
		// The call number suffix gadget is offered when the default locale is Chinese, as the
		// call number pane reads it once when its class loads (surefire forks a JVM per test class)
		java.util.Locale.setDefault(java.util.Locale.CHINA);
	}

	interface Job
	{
		void run() throws Exception;
	}

	/** Runs on the EDT. */
	static void edt(Job job) throws Exception
	{
		edt(() -> {
			job.run();
			return null;
		});
	}

	/** Runs on the EDT and hands back the result. */
	static <T> T edt(Callable<T> call) throws Exception
	{
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			}
			catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return (T)result[0];
	}

	/** The panel the start built last. */
	static CatalogingTabbedPanel s_host;

	static VolumeCallPanel open(String itemId) throws Exception
	{
		return edt(() -> {
			// messages an earlier test left open go first
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof javax.swing.JDialog) {
					window.dispose();
				}
			}
			CatalogingTabbedPanel panel = s_host = new CatalogingWizard().open("modify", itemId);
			return volumeTab(panel);
		});
	}

	/** Clicks the volume/copy tab as the user does and hands back its pane. */
	static VolumeCallPanel volumeTab(CatalogingTabbedPanel panel)
	{
		JTabbedPane tabs = all(panel, JTabbedPane.class, t -> true).get(0);
		tabs.setSelectedIndex(tabs.indexOfTab("vol copy"));
		assertTrue(tabs.getSelectedComponent() instanceof VolumeCallPanel);
		return (VolumeCallPanel)tabs.getSelectedComponent();
	}

	static <T extends Component> List<T> all(Component root, Class<T> type, Predicate<T> test)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && test.test(type.cast(root))) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container)root).getComponents()) {
				found.addAll(all(child, type, test));
			}
		}
		return found;
	}

	static JTree tree(VolumeCallPanel v)
	{
		return all(v, JTree.class, t -> true).get(0);
	}

	/** The tree rows as shown. */
	static List<String> rows(VolumeCallPanel v)
	{
		JTree tree = tree(v);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getRowCount(); i++) {
			rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
		}
		return rows;
	}

	/** Clicks the tree row whose text starts with the prefix, as a user selection (vetoable). */
	static void click(VolumeCallPanel v, String prefix) throws Exception
	{
		edt(() -> {
			JTree tree = tree(v);
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				if (path.getLastPathComponent().toString().startsWith(prefix)) {
					tree.setSelectionPath(path);
					return null;
				}
			}
			throw new AssertionError("no row " + prefix + " in " + rows(v));
		});
	}

	/** Clicks the call number row above the item row with the text. */
	static void clickCallOf(VolumeCallPanel v, String item) throws Exception
	{
		click(v, item);
		String call = edt(() -> tree(v).getSelectionPath().getParentPath().getLastPathComponent().toString());
		click(v, call);
	}

	static String selected(VolumeCallPanel v) throws Exception
	{
		return edt(() -> tree(v).getSelectionPath().getLastPathComponent().toString());
	}

	/** The detail pane shown right of the tree. */
	static Component detail(VolumeCallPanel v)
	{
		return all(v, JSplitPane.class, s -> true).get(0).getRightComponent();
	}

	/** The text field of the detail pane showing the text. */
	static JTextComponent field(VolumeCallPanel v, String text)
	{
		List<JTextComponent> fields = all(detail(v), JTextComponent.class, f -> text.equals(f.getText()));
		assertFalse("no field '" + text + "'", fields.isEmpty());
		return fields.get(0);
	}

	/** Types into a field as the user does: replaces its text. */
	static void type(VolumeCallPanel v, String from, String to) throws Exception
	{
		edt(() -> field(v, from).setText(to));
	}

	static void idle() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** The control the form shows after the label with the text. */
	static Component control(VolumeCallPanel v, String label)
	{
		for (javax.swing.JLabel l : all(detail(v), javax.swing.JLabel.class, l -> label.equals(l.getText()))) {
			Component[] siblings = l.getParent().getComponents();
			for (int i = 0; i < siblings.length - 1; i++) {
				if (siblings[i] == l) {
					return siblings[i + 1];
				}
			}
		}
		throw new AssertionError("no control " + label);
	}

	/** Chooses the entry with the text in the combo box after the label. */
	static void choose(VolumeCallPanel v, String label, String entry) throws Exception
	{
		edt(() -> {
			JComboBox combo = (JComboBox)control(v, label);
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (entry.equals(String.valueOf(combo.getItemAt(i)))) {
					combo.setSelectedIndex(i);
					return null;
				}
			}
			throw new AssertionError("no " + entry + " in " + label);
		});
	}

	@Test
	public void browseShowsTreeAndDetailAndAsksBeforeLeavingAnEdit() throws Exception
	{
		VolumeCallPanel v = open("310010000011");
		assertTrue(edt(() -> rows(v)).containsAll(List.of("Shu ju jie gou / Wang, Lihua", "QA76.9.D35 W36 2019 (MAIN)",
			"Copy 1: 310010000011", "Copy 1: 310010000021")));
		click(v, "QA76.9.D35 W36 2019 (MAIN)");
		edt(() -> field(v, "QA76.9.D35 W36 2019"));
		// the glossary below the tree shows the selected item's circulation dates
		assertTrue(edt(() -> all(v, JTextComponent.class, f -> "20250106".equals(f.getText())).isEmpty()));
		click(v, "Copy 1: 310010000011");
		assertFalse(edt(() -> all(v, JTextComponent.class, f -> "20250106".equals(f.getText())).isEmpty()));
		click(v, "Copy 1: 310010000021");
		edt(() -> field(v, "310010000021"));
		// F6 in the tree is taken by the pane (it moves the focus to the detail pane)
		java.awt.event.KeyEvent f6 = new java.awt.event.KeyEvent(tree(v), java.awt.event.KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_F6, java.awt.event.KeyEvent.CHAR_UNDEFINED);
		edt(() -> tree(v).dispatchEvent(f6));
		assertTrue(f6.isConsumed());
		// an edit, then another node: the pane asks; "Cancel" stays, "No" drops the edit and moves on
		edt(() -> ((JTextComponent)control(v, "Num pieces:")).setText("3"));
		Dialogs.answer("Cancel");
		click(v, "QA76");
		assertEquals("Copy 1: 310010000021", selected(v));
		List<String> asked = Dialogs.answer("No");
		click(v, "QA76");
		assertEquals("QA76.9.D35 W36 2019 (MAIN)", selected(v));
		assertFalse(asked.isEmpty());
		assertFalse(edt(() -> v.isModified()));
		click(v, "Copy 1: 310010000021");
		assertEquals("1", edt(() -> ((JTextComponent)control(v, "Num pieces:")).getText()));
		// the review wizard shows call numbers and copies read-only
		VolumeCallPanel review = edt(() -> volumeTab(new CatalogingWizard().open("review", "310040000011")));
		click(review, "FIC HAR (EAST)");
		edt(() -> field(review, "FIC HAR"));
		click(review, "Copy 1: 310040000021");
		assertTrue(edt(() -> detail(review) instanceof ItemTabbedPanel));
		edt(() -> field(review, "FIC HAR"));
	}

	@Test
	public void addCallNumberAddsANodeWithItsFirstCopy() throws Exception
	{
		VolumeCallPanel v = open("310020000011");
		int before = edt(() -> rows(v).size());
		click(v, "G3701.C2 2022 H3 suppl.");
		edt(() -> v.addNewCallNumber(true, null));
		assertEquals(before + 2, (int)edt(() -> rows(v).size()));
		// the new call number is selected with its copy 1, in the library of the selected one
		assertTrue(selected(v), selected(v).startsWith("Copy 1: "));
		String call = edt(() -> tree(v).getSelectionPath().getParentPath().getLastPathComponent().toString());
		assertTrue(call, call.startsWith("XX(") && call.endsWith("(WEST)"));
		// typed, moved to another library in the copy's pane and saved, it stays in that library
		type(v, call.substring(0, call.lastIndexOf(" (")), "qa76.9 t55 2020");
		choose(v, "call library", "East Branch");
		assertTrue(edt(() -> s_host.save()));
		click(v, "G3701.C2 2022 H3 suppl.");
		assertTrue(edt(() -> rows(v)).toString(), edt(() -> rows(v)).contains("QA76.9 T55 2020 (EAST)"));
	}

	@Test
	public void addCopyGetsTheNextCopyNumber() throws Exception
	{
		VolumeCallPanel v = open("310020000011");
		clickCallOf(v, "Copy 1: 310020000011");
		edt(() -> v.addNewItem());
		assertTrue(selected(v), selected(v).startsWith("Copy 2: "));
		assertEquals("2", edt(() -> ((JTextComponent)control(v, "Copy number:")).getText()));
	}

	@Test
	public void editItemSavesAndValidates() throws Exception
	{
		VolumeCallPanel v = open("310020000011");
		click(v, "Copy 1: 310020000011");
		choose(v, "Type:", "Map");
		choose(v, "Item cat2:", "Fiction");
		choose(v, "Media desk:", "Main desk");
		choose(v, "item library", "East Branch");
		assertTrue(edt(() -> v.isModified()));
		// the host's Save
		assertTrue(edt(() -> s_host.save()));
		VolumeCallPanel again = open("310020000011");
		click(again, "Copy 1: 310020000011");
		edt(() -> {
			assertEquals("Map", String.valueOf(((JComboBox)control(again, "Type:")).getSelectedItem()));
			assertEquals("Fiction", String.valueOf(((JComboBox)control(again, "Item cat2:")).getSelectedItem()));
			assertEquals("Main desk", String.valueOf(((JComboBox)control(again, "Media desk:")).getSelectedItem()));
			assertEquals("East Branch", String.valueOf(((JComboBox)control(again, "item library")).getSelectedItem()));
		});
		// a new item ID typed in is saved under that ID
		VolumeCallPanel other = open("310020000012");
		click(other, "Copy 1: 310020000012");
		type(other, "310020000012", "310020000099");
		assertTrue(edt(() -> s_host.save()));
		assertTrue(edt(() -> rows(other)).contains("Copy 1: 310020000099"));
		// an empty item ID or a bad copy number is refused before anything is sent
		type(again, "310020000011", "");
		assertFalse(edt(() -> again.isDataValid()));
		type(again, "", "310020000011");
		edt(() -> ((JTextComponent)control(again, "Copy number:")).setText("0"));
		assertFalse(edt(() -> again.isDataValid()));
	}

	@Test
	public void editCallNumberSavesWhenTheUserLeavesIt() throws Exception
	{
		VolumeCallPanel v = open("310010000021");
		clickCallOf(v, "Copy 1: 310010000021");
		type(v, "005.73 W36", "005.8 W36");
		choose(v, "class scheme", "Library of Congress");
		// leaving the node asks; "Yes" saves
		Dialogs.answer("Yes");
		click(v, "Copy 1: 310010000021");
		idle();
		assertTrue(edt(() -> rows(v)).contains("005.8 W36 (EAST)"));
		VolumeCallPanel again = open("310010000021");
		click(again, "005.8 W36 (EAST)");
		assertEquals("Library of Congress", edt(() -> String.valueOf(((JComboBox)control(again, "class scheme")).getSelectedItem())));
		// an empty call number is refused
		type(again, "005.8 W36", "");
		assertFalse(edt(() -> again.isDataValid()));
	}

	/** The users (column 2) of the list viewer's table rows. */
	static List<String> users(Component viewer)
	{
		javax.swing.JTable table = all(viewer, javax.swing.JTable.class, t -> true).get(0);
		List<String> users = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			users.add(String.valueOf(table.getValueAt(row, 1)));
		}
		return users;
	}

	static JTabbedPane tabs(VolumeCallPanel v)
	{
		return all(detail(v), JTabbedPane.class, t -> true).get(0);
	}

	@Test
	public void callNumberHoldsTabListsTheTitleAndCopyHolds() throws Exception
	{
		VolumeCallPanel v = open("310010000011");
		click(v, "QA76");
		edt(() -> {
			JTabbedPane tabs = tabs(v);
			assertEquals("holds", tabs.getTitleAt(1));
			assertEquals(List.of("Chen, Mei", "Chen, Mei"), users(tabs.getComponentAt(1)));
		});
		// another call number lists the title's hold alone
		click(v, "005.73 W36");
		assertEquals(List.of("Chen, Mei"), edt(() -> users(tabs(v).getComponentAt(1))));
	}

	@Test
	public void deleteItemOrCallNumber() throws Exception
	{
		VolumeCallPanel v = open("310010000012");
		// a charged copy cannot be removed
		click(v, "Copy 1: 310010000011");
		assertFalse(edt(() -> v.canRemove(true, true)));
		// a copy with charge history is kept (the wizard does not allow removing those)
		click(v, "Copy 1: 310010000021");
		assertTrue(edt(() -> v.canRemove(true, true)));
		Dialogs.answer("Yes");
		edt(() -> v.removeSelected());
		assertTrue(edt(() -> rows(v)).contains("Copy 1: 310010000021"));
		// another copy goes
		click(v, "Copy 2: 310010000012");
		edt(() -> {
			assertTrue(v.canRemove(true, true));
			v.removeSelected();
		});
		assertFalse(edt(() -> rows(v)).contains("Copy 2: 310010000012"));
		// a call number added by mistake goes after the user confirms
		click(v, "QA76");
		edt(() -> v.addNewCallNumber(true, null));
		String call = edt(() -> tree(v).getSelectionPath().getParentPath().getLastPathComponent().toString());
		click(v, call);
		assertTrue(edt(() -> v.canRemove(true, true)));
		Dialogs.answer("Yes");
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = System.out;
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			edt(() -> v.removeSelected());
		}
		finally {
			System.setOut(out);
		}
		assertFalse(edt(() -> rows(v)).contains(call));
		// the copy now selected is the current item, with its copy number
		String now = selected(v);
		assertTrue(now, now.startsWith("Copy "));
		String current = "current item: [" + now.substring(now.indexOf(": ") + 2) + ", ";
		String copy = ", " + now.substring(5, now.indexOf(':')) + ", a1001]";
		assertTrue(printed.toString(), printed.toString().matches("(?s).*" + java.util.regex.Pattern.quote(current) + "[^\\]]*"
			+ java.util.regex.Pattern.quote(copy) + ".*"));
		VolumeCallPanel again = open("310010000011");
		List<String> reopened = edt(() -> rows(again));
		assertFalse(reopened.contains(call) || reopened.contains("Copy 2: 310010000012"));
	}

	@Test
	public void chargedItemShowsItsCirculationTabs() throws Exception
	{
		VolumeCallPanel v = open("310010000011");
		click(v, "Copy 1: 310010000011");
		edt(() -> {
			JTabbedPane tabs = tabs(v);
			assertEquals(7, tabs.getTabCount());
			assertFalse(all(tabs.getComponentAt(1), JTextComponent.class, f -> "20250106".equals(f.getText())).isEmpty());
			assertEquals(List.of("Zhao, Min"), users(tabs.getComponentAt(2)));
			assertEquals(List.of("Li, Wei"), users(tabs.getComponentAt(3)));
			assertEquals(List.of("Chen, Mei"), users(tabs.getComponentAt(4)));
			assertEquals(List.of("Sun, Tao"), users(tabs.getComponentAt(6)));
			// charge history is fetched when its tab is chosen
			assertEquals("charge history", tabs.getTitleAt(5));
			tabs.setSelectedIndex(5);
			assertEquals(List.of("Zhao, Min", "Li, Wei"), users(tabs.getComponentAt(5)));
		});
	}

	@Test
	public void suffixGadgetAppendsTheServersSuffix() throws Exception
	{
		VolumeCallPanel v = open("310010000021");
		clickCallOf(v, "Copy 1: 310010000021");
		JTextComponent callNumber = edt(() -> (JTextComponent)all(detail(v), JTextComponent.class, f -> f.isEditable()).get(0));
		String before = edt(() -> callNumber.getText());
		javax.swing.JButton gadget = edt(() -> all(detail(v), javax.swing.JButton.class, b -> b.getIcon() != null).get(0));
		// the user presses Generate, then OK once Generate has changed the call number
		Dialogs.answer("generate");
		Dialogs.onNext(window -> {
			for (javax.swing.JButton ok : all(window, javax.swing.JButton.class, b -> "OK".equals(b.getText()) && b.isEnabled())) {
				SwingUtilities.invokeLater(ok::doClick);
				return true;
			}
			return false;
		});
		SwingUtilities.invokeLater(gadget::doClick);
		long end = System.currentTimeMillis() + 10000;
		while (edt(() -> callNumber.getText()).equals(before) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// four-corner digits of the title's author, appended after a space, and the pane is modified
		String after = edt(() -> callNumber.getText());
		assertTrue(after, after.matches(java.util.regex.Pattern.quote(before) + " \\d{4}"));
		assertTrue(edt(() -> v.isModified()));
	}
}
