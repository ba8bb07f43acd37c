/*
 * Exercises the record-table jobs of CatalogEditor on a MARC record fetched through EditItemPartA
 * and ItemRecordAdapter. setUp loads the record and shows it in a frame; each test then runs its
 * steps on the event dispatch thread through onEdt, which hands back results and rethrows any
 * Exception or Error on the test thread, so assertions inside the lambdas fail the test. Key
 * actions are run from the table's input and action maps, popups come from synthetic right-clicks,
 * and modal dialogs are answered by Dialogs helper threads started before the step that opens
 * them. Row numbers count table rows, not record fields: row 0 is the 001 while field 0 is the
 * leader.
 */
package com.velsanix.cat.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velsanix.cat.Dialogs;
import com.velsanix.cat.editor.policy.VelsanixMarcRecordPolicy;
import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.adapters.ItemRecordAdapter;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.edit.EditItemPartA;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordControlField;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The record editor's record-table jobs, driven as a user would through a
 * CatalogEditor joined as RecordEditorPanel joins it, on title 1001 of the stand-in server
 * (item 310010000011) loaded as the Bibliographic tab loads it: rows 001 020 100 880 245 880 250
 * 260 300 650 (record fields 000 001 008 020 100 880 245 880 250 260 300 650); 100 and 245 are
 * paired with the 880 after each.
 */
public class RecordTableJobsTest
{
	private JFrame m_frame;
	private CatalogEditor m_editor;
	private CatalogRecordTable m_table;
	private MarcRecord m_record;
	/**
	 * Uncaught exceptions from any thread, filled by the default handler set in setUp;
	 * synchronized because they arrive from other threads.
	 */
	private final List<Throwable> m_edtErrors = Collections.synchronizedList(new ArrayList<Throwable>());

	@Before
	public void setUp() throws Exception
	{
		// The default handler is JVM-wide and stays installed; each setUp points it at the new
		// test instance's list.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> m_edtErrors.add(error));
		open(null);
	}

	@After
	public void tearDown() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// Closes any open popup, then disposes every window, including dialogs a failed test
			// left open.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/** Builds the editor as RecordEditorPanel does and shows it in a frame. */
	private void open(Map<String, Object> properties) throws Exception
	{
		if (m_frame != null) {
			// open is also called a second time by a test that needs other properties.
			SwingUtilities.invokeAndWait(m_frame::dispose);
		}
		EditItemPartA partA = new EditItemPartA();
		partA.setItemIdentifier(new ItemIdentifier("310010000011", null));
		partA.setEntryList("ALL");
		partA.setDisplayComments(Flag.NO);
		partA.setDisplayFixedFields(Flag.YES);
		partA.setSort880s();
		// The request runs on the calling thread; the fields the response carries depend on the
		// flags set above.
		m_record = (MarcRecord)new ItemRecordAdapter(partA.sendAndReceive(), null).getRecord();
		SwingUtilities.invokeAndWait(() -> {
			m_editor = new CatalogEditor(properties);
			// An empty adapter, so the editor has a listener as it does in the panel.
			m_editor.addEventListener(new com.velsanix.cat.editor.event.CatalogEditorEventAdapter());
			m_editor.setRecord(m_record);
			m_editor.setRecordPolicy(new VelsanixMarcRecordPolicy(m_record.getMarcFormat(), m_record.getRecordFormat()));
			m_frame = new JFrame();
			m_frame.add(m_editor);
			m_frame.setSize(900, 700);
			m_frame.setVisible(true);
			// Read by the test thread after invokeAndWait returns, which makes the assignment
			// visible.
			m_table = find(m_editor, CatalogRecordTable.class);
		});
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void showsRecordAsRowsWithFixedFieldTable() throws Exception
	{
		onEdt(() -> {
			// The leader and 008 are not rows.
			assertEquals("001 020 100 880 245 880 250 260 300 650", rowTags());
			assertEquals("Title (added entry)", m_table.getValueAt(4, CatalogRecordTable.LABEL_COLUMN));
			assertEquals("10", m_table.getValueAt(4, INDICATORS_COLUMN));
			assertEquals("|6880-02|aShu ju jie gou /|cWang Lihua zhu.", m_table.getValueAt(4, CONTENTS_COLUMN));
			// the label column is wide enough for its labels
			JComponent label = (JComponent)m_table.prepareRenderer(m_table.getCellRenderer(9, 1), 9, 1);
			assertTrue(m_table.getColumnModel().getColumn(1).getWidth() >= label.getPreferredSize().width);
			// leader and 008 go to the fixed-field table
			CatalogFixedFieldTable fixed = find(m_editor, CatalogFixedFieldTable.class);
			assertNotNull(fixed);
			// All fixed-table cell values joined, searched for the start of the 008.
			assertTrue(tableValues(fixed).contains("240315"));
		});
	}

	@Test
	public void expandsAndCollapsesFields() throws Exception
	{
		onEdt(() -> {
			select(4, 2);
			// Five rows are added (10 → 15): two indicator rows at 5 and 6, then one row for each
			// of the 245's three subfields.
			action(CatalogRecordTable.EXPAND_ROW_ACCELERATOR);
			assertEquals(15, m_table.getRowCount());
			assertEquals("1", m_table.getValueAt(5, INDICATORS_COLUMN));
			assertEquals("0", m_table.getValueAt(6, INDICATORS_COLUMN));
			assertEquals("Statement of responsibility", m_table.getValueAt(9, 1));
			assertEquals("|cWang Lihua zhu.", m_table.getValueAt(9, CONTENTS_COLUMN));
			// collapsing from a child row collapses its field
			select(8, 4);
			action(CatalogRecordTable.COLLAPSE_ROW_ALT_ACCELERATOR);
			// Back to 10 rows, with row 4 showing both indicators together again.
			assertEquals(10, m_table.getRowCount());
			assertEquals("10", m_table.getValueAt(4, INDICATORS_COLUMN));
			// the label cell's expand button
			assertTrue(m_table.editCellAt(6, 1));
			find((Container)m_table.getEditorComponent(), JButton.class).doClick();
			assertEquals(13, m_table.getRowCount());
			assertEquals("|a2nd ed.", m_table.getValueAt(9, CONTENTS_COLUMN));
		});
	}

	@Test
	public void editsTagsCollapsedAndExpanded() throws Exception
	{
		onEdt(() -> {
			// Row 6 is the 250, record field 8; its label follows the new tag.
			assertTrue(edit(6, 2, "500"));
			assertEquals("500", m_record.getField(8).getTag().getValue());
			assertEquals("General note", m_table.getValueAt(6, 1));
			// expanded: the tag combo box of the policy's tags
			select(7, 2);
			m_table.expandRow();
			// After expanding, the tag cell still being edited uses a combo box.
			assertTrue(m_table.getEditorComponent() instanceof JComboBox);
			assertTrue(edit(7, 2, "300"));
			assertEquals("300", m_record.getField(9).getTag().getValue());
			assertEquals("Physical description", m_table.getValueAt(7, 1));
		});
	}

	@Test
	public void editsIndicatorsCollapsedAndExpanded() throws Exception
	{
		onEdt(() -> {
			// Row 4 is the 245, field 6; field 7 is its paired 880, which takes the same
			// indicators.
			assertTrue(edit(4, 3, "00"));
			assertEquals("00", ((MarcRecordDataField)m_record.getField(6)).getIndicators().getValue());
			assertEquals("Title", m_table.getValueAt(4, 1));
			// the paired 880 follows
			assertEquals("00", ((MarcRecordDataField)m_record.getField(7)).getIndicators().getValue());
			select(4, 2);
			m_table.expandRow();
			// Row 6 is the second indicator row of the expanded 245, so only the second indicator
			// changes: "00" becomes "04".
			assertTrue(edit(6, 3, "4"));
			assertEquals("04", ((MarcRecordDataField)m_record.getField(6)).getIndicators().getValue());
			assertEquals("04", ((MarcRecordDataField)m_record.getField(7)).getIndicators().getValue());
		});
	}

	@Test
	public void editsSubfieldsCollapsedAndExpanded() throws Exception
	{
		onEdt(() -> {
			// collapsed: the multi-line editor commits on Enter
			select(6, 4);
			JTextComponent area = text(m_table.getEditorComponent());
			area.setText("|a3rd ed.|bfoo");
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
			assertFalse(m_table.isEditing());
			assertEquals("|a3rd ed.|bfoo", m_record.getField(8).getContents().getValue());
			// expanded: code combo plus data
			select(6, 2);
			m_table.expandRow();
			// Row 10 is the $b row of the expanded 250; index 1 of its code combo is "a".
			select(10, 4);
			JComboBox<?> codes = (JComboBox<?>)m_table.getEditorComponent();
			codes.setSelectedIndex(1);
			assertEquals("|afoo", text(codes).getText());
			assertTrue(m_table.getCellEditor().stopCellEditing());
			// Row 9, the first subfield, becomes $b, so the field reads "|bFirst|afoo" and the row
			// takes $b's label.
			assertTrue(edit(9, 4, "|bFirst"));
			assertEquals("|bFirst|afoo", m_record.getField(8).getContents().getValue());
			assertEquals("Remainder of edition statement", m_table.getValueAt(9, 1));
		});
	}

	@Test
	public void addsInsertsRemovesLinksAndUnlinksFields() throws Exception
	{
		onEdt(() -> {
			select(6, 2);
			action(CatalogRecordTable.ADD_ROW_AFTER_ACCELERATOR);
			// The new field's row opens for editing straight after the 250, as record field 9.
			assertEquals(7, m_table.getEditingRow());
			assertTrue(edit(7, 2, "500"));
			assertTrue(edit(7, 4, "|aA note."));
			assertEquals("500", m_record.getField(9).getTag().getValue());
			assertEquals("|aA note.", m_record.getField(9).getContents().getValue());
			select(6, 4);
			action(CatalogRecordTable.ADD_ROW_BEFORE_ACCELERATOR);
			// Added before the 250, the empty field takes record index 8; it is removed at once.
			assertEquals("", m_record.getField(8).getTag().getValue());
			assertEquals(6, m_table.getEditingRow());
			action(CatalogRecordTable.REMOVE_ROW_ACCELERATOR);
			assertEquals("001 020 100 880 245 880 250 500 260 300 650", rowTags());
			select(7, 2);
			action(CatalogRecordTable.REMOVE_ROW_ACCELERATOR);
			assertEquals("001 020 100 880 245 880 250 260 300 650", rowTags());
			// a field added after the first of a pair goes after the pair
			select(2, 2);
			action(CatalogRecordTable.ADD_ROW_AFTER_ACCELERATOR);
			assertEquals("", m_record.getField(6).getTag().getValue());
			assertEquals(4, m_table.getEditingRow());
			action(CatalogRecordTable.REMOVE_ROW_ACCELERATOR);
			// unlink the 100 and its 880, link the 250 with the 260
			select(2, 2);
			action(CatalogRecordTable.UNLINK_ROWS_ACCELERATOR);
			// Unlinking drops the $6 from both fields and sets the 880's link type to 0.
			assertEquals("|aWang, Lihua.", m_record.getField(4).getContents().getValue());
			assertEquals("|a王立华.", m_record.getField(5).getContents().getValue());
			assertEquals(0, m_record.getField(5).getLinkType());
			select(6, 2);
			// Linking the 250 with the following 260 gives each a $6 naming the other's tag with
			// occurrence 03, and link type 1.
			action(CatalogRecordTable.LINK_ROWS_ACCELERATOR);
			assertEquals(1, m_record.getField(8).getLinkType());
			assertEquals("|6880-03|a2nd ed.", m_record.getField(8).getContents().getValue());
			assertEquals("|6250-03|aBeijing :|bQinghua Press,|c2019.", m_record.getField(9).getContents().getValue());
			// on an expanded field the Linkage row goes at once with the unlink and comes back with the link
			select(4, 2);
			action(CatalogRecordTable.EXPAND_ROW_ACCELERATOR);
			int rows = m_table.getRowCount();
			action(CatalogRecordTable.UNLINK_ROWS_ACCELERATOR);
			// On the expanded 245, unlinking removes its Linkage row at once, and linking restores
			// it with the new occurrence 04.
			assertEquals(rows - 1, m_table.getRowCount());
			assertFalse(tableValues(m_table).contains("|6880-02"));
			action(CatalogRecordTable.LINK_ROWS_ACCELERATOR);
			assertEquals(rows, m_table.getRowCount());
			assertTrue(tableValues(m_table).contains("|6880-04|"));
		});
	}

	@Test
	public void addsAndRemovesSubfieldsThroughThePopup() throws Exception
	{
		onEdt(() -> {
			select(6, 2);
			m_table.expandRow();
			// Row 9 is the $a row of the expanded 250; the right-click opens the popup.
			popupAt(9, 4);
			click("add subfield after");
			assertEquals(10, m_table.getEditingRow());
			assertTrue(edit(10, 4, "|bfoo"));
			assertEquals("|a2nd ed.|bfoo", m_record.getField(8).getContents().getValue());
			assertEquals("Remainder of edition statement", m_table.getValueAt(10, 1));
			popupAt(9, 4);
			// Removing $a leaves "|bfoo" and 13 rows.
			click("remove subfield");
			assertEquals("|bfoo", m_record.getField(8).getContents().getValue());
			assertEquals(13, m_table.getRowCount());
			// text typed into a subfield just added stays in it
			popupAt(9, 4);
			click("add subfield after");
			JTextComponent typed = text(m_table.getEditorComponent());
			// Sent as KEY_TYPED only; the first character becomes the subfield code, giving
			// "|aShanghai :".
			for (char ch : "aShanghai :".toCharArray()) {
				typed.dispatchEvent(new KeyEvent(typed, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
			}
			assertTrue(m_table.getCellEditor().stopCellEditing());
			assertEquals("|bfoo|aShanghai :", m_record.getField(8).getContents().getValue());
		});
	}

	@Test
	public void showsPopupMenusExceptWhenReadOnly() throws Exception
	{
		onEdt(() -> {
			// Row 0 is the 001: it may not be removed, linked or unlinked.
			select(0, 4);
			action(CatalogEditor.POPUP_KEYBOARD_TRIGGER_ACCELERATOR);
			assertEquals("add field before+ add field after+ append field+ remove field- link fields- unlink fields-",
				items(popup()));
			MenuSelectionManager.defaultManager().clearSelectedPath();
			// Row 2 is the paired 100: remove is offered (the refusal comes as a message) and
			// unlink, not link.
			popupAt(2, 4);
			assertEquals("add field before+ add field after+ append field+ remove field+ link fields- unlink fields+",
				items(popup()));
			// Append puts an empty field at the record's end and edits the last row.
			click("append field");
			assertEquals("", m_record.getField(m_record.getFieldCount() - 1).getTag().getValue());
			assertEquals(m_table.getRowCount() - 1, m_table.getEditingRow());
		});
		Map<String, Object> readOnly = new HashMap<String, Object>();
		readOnly.put("ReadOnly", Boolean.TRUE);
		open(readOnly);
		onEdt(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			// In read-only mode neither the right-click nor the keyboard trigger shows a popup.
			popupAt(3, 4);
			m_table.changeSelection(3, 4, false, false);
			action(CatalogEditor.POPUP_KEYBOARD_TRIGGER_ACCELERATOR);
			assertNull(popup());
		});
	}

	@Test
	public void fillsNew006And007ThroughTheHelperDialogs() throws Exception
	{
		// a new 007: the physical description helper's first category (map), chosen again after
		// the selection was cleared
		Dialogs.onNext(window -> {
			// Clears and reselects index 0 later on the event dispatch thread, then clicks the
			// default button; if it stays disabled the dialog is disposed and the waitFor below
			// times out.
			JList<?> categories = find(window, JList.class);
			if (categories != null) {
				SwingUtilities.invokeLater(() -> {
					categories.clearSelection();
					categories.setSelectedIndex(0);
					JButton ok = ((JDialog)window).getRootPane().getDefaultButton();
					if (ok.isEnabled()) {
						ok.doClick();
					}
					else {
						window.dispose();
					}
				});
			}
			return categories != null;
		});
		// The helper fills the field after its dialog closes, so the test polls for the contents.
		addFieldAfter(1, "007", null);
		waitFor(() -> m_record.getField(4).getContents().getValue().length() > 0);
		onEdt(() -> {
			assertTrue(m_record.getField(4) instanceof MarcRecordFixedControlField);
			assertEquals("a|*|||||", m_record.getField(4).getContents().getValue());
			// Expanded position rows show the position and its name separated by a tab.
			assertEquals("00\tCategory of material", m_table.getValueAt(3, 1));
			// collapsed, a new category typed over position 00 rebuilds the field
			m_table.collapseRow(2);
			select(2, 4);
			JTextComponent field = text(m_table.getEditorComponent());
			field.setCaretPosition(0);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
				KeyEvent.VK_UNDEFINED, 'c'));
			assertTrue(m_table.getCellEditor().stopCellEditing());
			// Typing a new category over position 00 rebuilds the field for that category, hence
			// the longer value.
			assertEquals("c|*|||||||||||", m_record.getField(4).getContents().getValue());
		});
		// a new 006: the material characteristics helper's first type (books)
		addFieldAfter(2, "006", "OK");
		waitFor(() -> m_record.getField(5).getContents().getValue().length() > 0);
		onEdt(() -> {
			assertEquals("a           000 0 ", m_record.getField(5).getContents().getValue());
			assertEquals("01-04\tIllustrations", m_table.getValueAt(5, 1));
		});
	}

	// ---------------------------------------------------------------- rules

	/**
	 * A tag edit that changes the field type re-adds the field under the new type; a tag
	 * MarcStandard.canAddField rejects removes the field with a message; a paired field's tag
	 * only takes variable data tags, and its partner's $6 follows the tag.
	 */
	@Test
	public void tagEditTypeChangesAndRejections() throws Exception
	{
		onEdt(() -> {
			// Row 6 is the 250; as a 005 it becomes a control field, keeps its contents and has no
			// indicators.
			assertTrue(edit(6, 2, "005"));
			CatalogRecordField field = m_record.getField(8);
			assertTrue(field instanceof MarcRecordControlField);
			assertEquals("|a2nd ed.", field.getContents().getValue());
			assertEquals("Date and time of latest transaction", m_table.getValueAt(6, 1));
			assertNull(m_table.getValueAt(6, INDICATORS_COLUMN));
			// an expanded data field turned into a fixed field comes back expanded
			select(7, 2);
			m_table.expandRow();
			// Row 7 is the 260, expanded before becoming an 007.
			assertTrue(edit(7, 2, "007"));
			assertTrue(m_record.getField(9) instanceof MarcRecordFixedControlField);
			assertEquals("007", m_table.getValueAt(7, 2));
			assertTrue(m_table.getTableModel().getNodeAt(7).isExpanded());
		});
		// Started before the step that opens the message.
		List<String> seen = Dialogs.answer("OK");
		onEdt(() -> {
			// 001 is not repeatable: the field goes
			assertTrue(edit(1, 2, "001"));
			assertEquals("000 001 008 100 880 245 880 005 007 300 650", recordTags());
		});
		waitFor(() -> seen.contains("create edit disabled"));
		// Waits for the message to close so the next answer cannot act on it.
		waitFor(RecordTableJobsTest::noDialogShowing);
		List<String> seen2 = Dialogs.answer("OK");
		onEdt(() -> {
			// Row 1 is now the paired 100; its partner's $6 follows to "700-01".
			assertTrue(edit(1, 2, "700"));
			assertEquals("|6700-01|a王立华.", m_record.getField(4).getContents().getValue());
			// A paired field refuses a control tag: the commit fails, editing goes on and the tag
			// stays 700.
			assertFalse(edit(1, 2, "007"));
			assertTrue(seen2.contains("only variable data fields may be linked"));
			assertTrue(m_table.isEditing());
			assertEquals("700", m_record.getField(3).getTag().getValue());
			m_table.cancelCellEditing();
		});
	}

	/**
	 * Paired fields cannot be removed (by key or popup) until unlinked; a new row whose tag
	 * failed validation can be removed and the table then takes selections again; closing the
	 * 007 helper without OK leaves the new field empty, and expanding it opens the helper again.
	 */
	@Test
	public void removalRulesAndHelperCancel() throws Exception
	{
		List<String> seen = Dialogs.answer("OK");
		onEdt(() -> {
			// Row 2 is the paired 100; removal is refused with a message.
			select(2, 2);
			action(CatalogRecordTable.REMOVE_ROW_ACCELERATOR);
		});
		waitFor(() -> seen.contains("unlink before deleting"));
		waitFor(RecordTableJobsTest::noDialogShowing);
		List<String> seen2 = Dialogs.answer("OK");
		onEdt(() -> {
			// Row 4 is the paired 245, removed through the popup.
			popupAt(4, 4);
			click("remove field");
		});
		waitFor(() -> seen2.contains("unlink before deleting"));
		waitFor(RecordTableJobsTest::noDialogShowing);
		List<String> seen3 = Dialogs.answer("OK");
		onEdt(() -> {
			assertEquals("001 020 100 880 245 880 250 260 300 650", rowTags());
			select(6, 2);
			action(CatalogRecordTable.ADD_ROW_AFTER_ACCELERATOR);
			// An empty tag fails validation and shows an error.
			assertFalse(m_table.getCellEditor().stopCellEditing());
		});
		waitFor(() -> seen3.contains("error tag"));
		waitFor(RecordTableJobsTest::noDialogShowing);
		onEdt(() -> {
			// The new row is removed while its editor is still open; afterwards a selection again
			// also starts editing.
			action(CatalogRecordTable.REMOVE_ROW_ACCELERATOR);
			assertEquals("001 020 100 880 245 880 250 260 300 650", rowTags());
			select(8, 4);
			assertEquals(8, m_table.getSelectedRow());
			assertEquals(8, m_table.getEditingRow());
			m_table.cancelCellEditing();
		});
		// The 007 helper is closed through its window close box, not OK.
		closeNextDialog();
		addFieldAfter(1, "007", null);
		// No condition marks the end, so the test sleeps.
		Thread.sleep(1500);
		onEdt(() -> {
			assertEquals("", m_record.getField(4).getContents().getValue());
			assertFalse(m_table.getTableModel().getNodeAt(2).isExpanded());
		});
		// Closing the helper must not throw on any thread.
		assertEquals(Collections.emptyList(), m_edtErrors);
		Dialogs.answer("OK");
		onEdt(() -> {
			select(2, 2);
			// Expanding the empty 007 opens the helper again; the OK answer keeps its first
			// category.
			m_table.expandRow();
		});
		waitFor(() -> m_record.getField(4).getContents().getValue().length() > 0);
		onEdt(() -> {
			assertEquals("a|*|||||", m_record.getField(4).getContents().getValue());
			assertTrue(m_table.getTableModel().getNodeAt(2).isExpanded());
		});
	}

	// ---------------------------------------------------------------- helpers

	/** View columns of the collapsed indicators and contents. */
	private static final int INDICATORS_COLUMN = 3;
	/**
	 * Column 4 holds collapsed contents, column 3 the collapsed indicators.
	 */
	private static final int CONTENTS_COLUMN = 4;

	/**
	 * Like Runnable, but may throw checked exceptions.
	 */
	private interface Job
	{
		void run() throws Exception;
	}

	private void onEdt(Job job) throws Exception
	{
		onEdt(() -> {
			job.run();
			return null;
		});
	}

	/**
	 * Exceptions are caught inside the runnable so the original Exception or AssertionError
	 * reaches the test instead of invokeAndWait's wrapping; Errors are rethrown first. Must not be
	 * called on the event dispatch thread.
	 */
	private <T> T onEdt(Callable<T> job) throws Exception
	{
		List<Object> result = new ArrayList<Object>();
		List<Exception> failure = new ArrayList<Exception>();
		List<Error> error = new ArrayList<Error>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(job.call());
			}
			catch (Exception e) {
				failure.add(e);
			}
			catch (Error e) {
				error.add(e);
			}
		});
		if (!error.isEmpty()) {
			throw error.get(0);
		}
		if (!failure.isEmpty()) {
			throw failure.get(0);
		}
		@SuppressWarnings("unchecked")
		T value = (T)result.get(0);
		return value;
	}

	/**
	 * Polls the condition on the event dispatch thread every 100 ms; fails with "timed out" after
	 * about ten seconds.
	 */
	private void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	private static boolean noDialogShowing()
	{
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** Adds a field after the row by Ctrl+Enter and types its tag; answer clicks the helper's button. */
	private void addFieldAfter(int row, String tag, String answer) throws Exception
	{
		if (answer != null) {
			// Started before the commit, which may open a modal helper dialog.
			Dialogs.answer(answer);
		}
		onEdt(() -> {
			select(row, 2);
			action(CatalogRecordTable.ADD_ROW_AFTER_ACCELERATOR);
			text(m_table.getEditorComponent()).setText(tag);
			assertTrue(m_table.getCellEditor().stopCellEditing());
		});
	}

	/** Closes the next showing dialog through its window's close box. */
	private static void closeNextDialog()
	{
		Dialogs.onNext(window -> {
			SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
			return true;
		});
	}

	private void select(int row, int column)
	{
		m_table.changeSelection(row, column, false, false);
	}

	/** Edits a cell as a user would: select it, type the text, commit. */
	private boolean edit(int row, int column, String value)
	{
		// Reselecting is skipped when that cell is already being edited, so an editor just opened
		// by an add action is reused.
		if (!m_table.isEditing() || m_table.getEditingRow() != row || m_table.getEditingColumn() != column) {
			select(row, column);
		}
		text(m_table.getEditorComponent()).setText(value);
		return m_table.getCellEditor().stopCellEditing();
	}

	private void action(KeyStroke stroke)
	{
		// Runs the action bound to the key stroke directly, so no focus is needed; an unbound
		// stroke throws NullPointerException.
		Object name = m_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(stroke);
		m_table.getActionMap().get(name).actionPerformed(new ActionEvent(m_table, ActionEvent.ACTION_PERFORMED, null));
	}

	/** Right-clicks the cell. */
	private void popupAt(int row, int column)
	{
		Rectangle cell = m_table.getCellRect(row, column, true);
		// A pressed event flagged as popup trigger, 5 px inside the cell.
		m_table.dispatchEvent(new MouseEvent(m_table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
	}

	private static JPopupMenu popup()
	{
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		// An open popup is the first element of the menu selection path; null when none is open.
		return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu)path[0] : null;
	}

	/** The popup's field items, each followed by + (enabled) or - (disabled). */
	private static String items(JPopupMenu menu)
	{
		StringBuilder text = new StringBuilder();
		for (Component item : menu.getComponents()) {
			// Subfield items are left out, so only field items are listed.
			if (item instanceof JMenuItem && !((JMenuItem)item).getText().contains("subfield")) {
				text.append(text.length() > 0 ? " " : "").append(((JMenuItem)item).getText()).append(item.isEnabled() ? "+" : "-");
			}
		}
		return text.toString();
	}

	private static void click(String itemText)
	{
		JPopupMenu menu = popup();
		assertNotNull(menu);
		for (Component item : menu.getComponents()) {
			if (item instanceof JMenuItem && itemText.equals(((JMenuItem)item).getText())) {
				// The popup path is cleared before the click, as choosing an item closes the menu.
				MenuSelectionManager.defaultManager().clearSelectedPath();
				((JMenuItem)item).doClick();
				return;
			}
		}
		throw new AssertionError("no item " + itemText);
	}

	private String rowTags()
	{
		StringBuilder tags = new StringBuilder();
		for (int row = 0; row < m_table.getRowCount(); row++) {
			// Only rows whose tag cell holds a field tag count, so child rows of expanded fields
			// are skipped.
			if (m_table.getRecordElement(row, 2) instanceof com.velsanix.hatwrapper.record.CatalogRecordFieldTag) {
				tags.append(tags.length() > 0 ? " " : "").append(m_table.getValueAt(row, 2));
			}
		}
		return tags.toString();
	}

	private String recordTags()
	{
		StringBuilder tags = new StringBuilder();
		for (int index = 0; index < m_record.getFieldCount(); index++) {
			tags.append(index > 0 ? " " : "").append(m_record.getField(index).getTag().getValue());
		}
		return tags.toString();
	}

	private static String tableValues(JTable table)
	{
		StringBuilder values = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				// Joins every cell, null included, with '|' so tests can search for substrings.
				values.append(table.getValueAt(row, column)).append('|');
			}
		}
		return values.toString();
	}

	private static JTextComponent text(Component component)
	{
		if (component instanceof JComboBox) {
			// A combo box is edited through its editor's text field.
			component = ((JComboBox<?>)component).getEditor().getEditorComponent();
		}
		return component instanceof JTextComponent ? (JTextComponent)component
			: find((Container)component, JTextComponent.class);
	}

	/**
	 * Depth-first in component order, returning the first match or null.
	 */
	private static <T> T find(Container container, Class<T> type)
	{
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container)child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
