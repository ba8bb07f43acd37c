/*
 * Drives CatalogEditor through Swing as a user would: each test builds an editor on a record in a
 * visible frame, then on the event dispatch thread edits cells through the tables' own cell
 * editors, dispatches synthetic key and mouse events, and reads back both the table and the
 * record's fields. Values are written into small arrays inside invokeAndWait and asserted
 * afterwards on the test thread. The static helpers find components by type, fixed-field cells by
 * label and the editor's text component, and they must run on the event dispatch thread. m_frame
 * and m_stopped are per-test state; tearDown releases the frame.
 */
package com.velsanix.cat.editor;

import static org.junit.Assert.*;

import com.velsanix.cat.Dialogs;
import com.velsanix.cat.editor.components.InputDialog;
import com.velsanix.cat.editor.components.LabeledValue;
import com.velsanix.cat.editor.components.LabeledValueComboBox;
import com.velsanix.cat.editor.components.MarcSubFieldInputDialog;
import com.velsanix.cat.editor.components.TagInputDialog;
import com.velsanix.cat.editor.event.CatalogEditorEvent;
import com.velsanix.cat.editor.event.CatalogEditorEventAdapter;
import com.velsanix.cat.editor.policy.DefaultRecordPolicy;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.policy.VelsanixMarcRecordPolicy;
import com.velsanix.hatwrapper.record.DefaultRecord;
import com.velsanix.hatwrapper.record.MarcRecord;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Test;

/**
 * The record editor's other jobs, driven as a user would: editors built as
 * RecordEditorPanel builds them, cells edited through the tables' own editors and key bindings.
 */
public class EditorJobsTest
{
	/**
	 * Frame showing the current test's editor. editor() replaces it without disposing the old one,
	 * so a test that builds two editors calls tearDown in between.
	 */
	private JFrame m_frame;
	/** Values of the editingStopped events the editor fired. */
	private final List<String> m_stopped = new ArrayList<String>();

	@After
	public void tearDown() throws Exception
	{
		// m_frame is still null when a test fails before building an editor.
		SwingUtilities.invokeAndWait(() -> {
			if (m_frame != null)
				m_frame.dispose();
		});
	}

	/** Title 1001's MARC 21 book record, plus an 856 with a link. */
	static MarcRecord bookRecord()
	{
		// The last argument is the field's index, which later getField calls rely on: 0 is the
		// leader, 2 the 008, 3 the 245 and 4 the 856.
		MarcRecord r = new MarcRecord(1, "MARC");
		r.addField("000", null, "00000cam a2200000 a 4500", 0);
		r.addField("001", null, "a1001", 1);
		r.addField("008", null, "240315s2019    cc a          000 0 chi d", 2);
		r.addField("245", "10", "|aShu ju jie gou /|cWang Lihua zhu.", 3);
		r.addField("856", "40", "|uhttp://example.org/x", 4);
		return r;
	}

	/** As RecordEditorPanel joins it: new CatalogEditor(props), a listener, the record, the policy. */
	CatalogEditor editor(Map props, MarcRecord record) throws Exception
	{
		// One-element array so the lambda run on the event dispatch thread can hand the editor
		// back to the calling thread.
		CatalogEditor[] e = new CatalogEditor[1];
		SwingUtilities.invokeAndWait(() -> {
			e[0] = new CatalogEditor(props);
			e[0].addEventListener(new CatalogEditorEventAdapter() {
				public void editingStopped(CatalogEditorEvent event)
				{
					m_stopped.add(String.valueOf(event.getValue()));
				}
			});
			e[0].setRecord(record);
			// The policy is built from the record's own MARC and record formats.
			e[0].setRecordPolicy(new VelsanixMarcRecordPolicy(record.getMarcFormat(), record.getRecordFormat()));
			m_frame = new JFrame();
			m_frame.add(e[0]);
			m_frame.setSize(1000, 700);
			m_frame.setVisible(true);
		});
		// Lets layout and any work the editor queued with invokeLater finish before the test looks
		// up components.
		flush();
		return e[0];
	}

	/**
	 * Three empty round trips through the event queue: each waits for everything queued before it,
	 * so work re-queued by that work, up to two levels deep, has also run. Must be called off the
	 * event dispatch thread, where invokeAndWait throws.
	 */
	static void flush() throws Exception
	{
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Depth-first in component order; a child is tested before its descendants, and the first
	 * match or null is returned.
	 */
	static <T> T find(Container c, Class<T> k)
	{
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				return k.cast(x);
			if (x instanceof Container) {
				T t = find((Container)x, k);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The row and value column of the fixed-field cell labelled label. */
	static int[] cell(JTable t, String label)
	{
		// Each fixed-field row holds up to four label/value pairs, labels in columns 0, 2, 4 and 6
		// and each value in the column after; a label at row 3, column 2 gives {3, 3}. Only
		// columns below 8 are searched, and an unknown label fails the test.
		for (int r = 0; r < t.getRowCount(); r++)
			for (int c = 0; c < 8; c += 2)
				if (label.equals(t.getValueAt(r, c)))
					return new int[] { r, c + 1 };
		throw new AssertionError("no cell " + label);
	}

	/** The text field of the table's editor component. */
	static JTextComponent text(JTable t)
	{
		// The editor component is either the text field itself or a container holding one; null
		// when no cell is being edited.
		Component c = t.getEditorComponent();
		return c instanceof JTextComponent ? (JTextComponent)c : find((Container)c, JTextComponent.class);
	}

	static void key(Component c, int code, int modifiers, char ch)
	{
		// Events go straight to the component, bypassing the focus manager, so it need not own
		// focus. Key bindings act on KEY_PRESSED; text is inserted from KEY_TYPED, which is sent
		// only for a real character.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
		if (ch != KeyEvent.CHAR_UNDEFINED)
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), modifiers, KeyEvent.VK_UNDEFINED, ch));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** Edits the fixed-field cell labelled label through the table's own cell editor. */
	static boolean editFixed(JTable t, String label, String value)
	{
		int[] c = cell(t, label);
		assertTrue(t.editCellAt(c[0], c[1]));
		text(t).setText(value);
		// The result is false when the cell editor refuses the value, as a validation veto does.
		return t.getCellEditor().stopCellEditing();
	}

	/**
	 * Fixed-field positions and their rules: positions of the 008 and of the leader are edited in the fixed-field table
	 * and written back into their fields; a date position takes any year; typing in the value
	 * editor overstrikes and stops at the position's length from the policy.
	 */
	@Test
	public void editFixedFieldPositions() throws Exception
	{
		MarcRecord record = bookRecord();
		CatalogEditor ed = editor(new HashMap(), record);
		CatalogFixedFieldTable t = find(ed, CatalogFixedFieldTable.class);
		String[] out = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			// The expected 008 has "1999" where "2019" was, so the date position is written back
			// into the 008 itself.
			assertTrue(editFixed(t, "Date 1", "1999"));
			assertTrue(editFixed(t, "Biography", "d"));
			// Record status lands in the leader: the "c" after "00000" becomes "n" in the expected
			// value.
			assertTrue(editFixed(t, "Record status", "n"));
			int[] c = cell(t, "Place of publication, production, or execution");
			t.editCellAt(c[0], c[1]);
			// Four characters are typed into a position whose expected result, "xxz", is three
			// characters long, so typing stops at the length the policy gives the position.
			for (char ch : "xxuz".toCharArray())
				key(text(t), KeyEvent.VK_UNDEFINED, 0, ch);
			out[2] = text(t).getText();
			// Cancelling discards the typed text; out[2] was read before the cancel.
			t.getCellEditor().cancelCellEditing();
			out[0] = record.getField(2).getContents().getValue();
			out[1] = record.getField(0).getContents().getValue();
		});
		assertEquals("240315s1999    cc a          000 0dchi d", out[0]);
		assertEquals("00000nam a2200000 a 4500", out[1]);
		assertEquals("xxz", out[2]);
		// Only the presence of the three committed values is checked, not their order or any other
		// events.
		assertTrue(m_stopped.toString(), m_stopped.containsAll(java.util.Arrays.asList("1999", "d", "n")));
	}

	/** UNIMARC: a coded position of the 100 is edited in its expanded row and written back into the subfield. */
	@Test
	public void editUnimarcCodedPosition() throws Exception
	{
		// UNIMARC record whose 100 $a is a string of coded positions.
		MarcRecord record = new MarcRecord(2, "UNIMARC");
		record.addField("000", null, "00000nam0 2200000   450 ", 0);
		record.addField("001", null, "a1003", 1);
		record.addField("100", "  ", "|a20231002d2021    m  y0frey50      ba", 2);
		CatalogEditor ed = editor(new HashMap(), record);
		CatalogRecordTable t = find(ed, CatalogRecordTable.class);
		Object[] out = new Object[3];
		SwingUtilities.invokeAndWait(() -> {
			// Selection of the 100's tag cell decides which field expandRow expands.
			t.changeSelection(1, 2, false, false);
			ed.expandRow();
			int row = 0;
			// Expanded row labels in column 1 end with the position's name; there is no bound, so
			// a missing label ends in an index error from getValueAt.
			while (!String.valueOf(t.getValueAt(row, 1)).endsWith("Type of publication date"))
				row++;
			// The editor's class name shows that the coded-position editor was chosen for this
			// row's contents column.
			out[0] = t.getCellEditor(row, 4).getClass().getSimpleName();
			assertTrue(t.editCellAt(row, 4));
			// Expected result: the "d" after "1002" in the subfield becomes "e", and nothing else
			// changes.
			text(t).setText("e");
			out[1] = t.getCellEditor().stopCellEditing();
			out[2] = record.getField(2).getContents().getValue();
		});
		assertEquals("MarcCodedPositionCellEditor", out[0]);
		assertEquals(Boolean.TRUE, out[1]);
		assertEquals("|a20231002e2021    m  y0frey50      ba", out[2]);
	}

	/** A value the validator vetoes shows the error, keeps the cell editing and the record unchanged. */
	@Test
	public void validationVetoKeepsEditing() throws Exception
	{
		MarcRecord record = bookRecord();
		CatalogEditor ed = editor(new HashMap(), record);
		CatalogFixedFieldTable t = find(ed, CatalogFixedFieldTable.class);
		boolean[] stopped = new boolean[1];
		// Started before the edit, so the error dialog is answered wherever it is opened; the
		// helper records the dialog's label texts in seen.
		List<String> seen = Dialogs.answer("OK");
		SwingUtilities.invokeAndWait(() -> stopped[0] = editFixed(t, "Type of date/Publication status", "Z"));
		// Waits up to 100 × 50 ms for the helper to see the dialog, then flushes so the queued OK
		// click and the dialog's closing have run.
		for (int i = 0; i < 100 && seen.isEmpty(); i++)
			Thread.sleep(50);
		flush();
		assertFalse(stopped[0]);
		assertTrue(t.isEditing());
		assertTrue(ed.isCellEditFailed());
		// The message names the position as "008/6" and quotes the refused value.
		assertTrue(seen.toString(), seen.toString().contains("008/6 \"Z\""));
		// The 008 keeps its original text.
		assertEquals("240315s2019    cc a          000 0 chi d", record.getField(2).getContents().getValue());
	}

	/** The mouse over a fixed-field value shows its help in the status bar; a cut-off label gets a tooltip. */
	@Test
	public void statusBarHelpAndTooltip() throws Exception
	{
		CatalogEditor ed = editor(new HashMap(), bookRecord());
		CatalogFixedFieldTable t = find(ed, CatalogFixedFieldTable.class);
		CatalogEditorStatusBar bar = find(ed, CatalogEditorStatusBar.class);
		String[] out = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			int[] c = cell(t, "Date 1");
			Rectangle r = t.getCellRect(c[0], c[1], true);
			// A move a couple of pixels inside the value cell; the status bar's description comes
			// from mouse motion over the table.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
			out[0] = bar.getCellValue(CatalogEditorStatusBar.DESCRIPTION_CELL);
			c = cell(t, "Place of publication, production, or execution");
			// c[1] - 1 is the label column of the pair; the full label comes back as the tooltip.
			r = t.getCellRect(c[0], c[1] - 1, true);
			out[1] = t.getToolTipText(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
		});
		assertTrue(out[0], out[0].contains("Date 1") && out[0].contains("First date of publication"));
		assertEquals("Place of publication, production, or execution", out[1]);
	}

	/** Record contents are typed in insert mode, fixed-field values in overstrike; Insert switches either. */
	@Test
	public void overstrikeTyping() throws Exception
	{
		CatalogEditor ed = editor(new HashMap(), bookRecord());
		CatalogRecordTable t = find(ed, CatalogRecordTable.class);
		CatalogFixedFieldTable ft = find(ed, CatalogFixedFieldTable.class);
		String[] out = new String[4];
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(t.editCellAt(1, 4));
			JTextComponent f = text(t);
			// The caret sits after "|a", so in insert mode X goes in before "S".
			f.setCaretPosition(2);
			key(f, KeyEvent.VK_X, 0, 'X');
			out[0] = f.getText();
			// Insert switches to overstrike, so Y replaces "S": "|aXYhu…".
			key(f, KeyEvent.VK_INSERT, 0, KeyEvent.CHAR_UNDEFINED);
			key(f, KeyEvent.VK_Y, 0, 'Y');
			out[1] = f.getText();
			t.getCellEditor().cancelCellEditing();
			int[] c = cell(ft, "Date 2");
			assertTrue(ft.editCellAt(c[0], c[1]));
			f = text(ft);
			f.setText("19");
			f.setCaretPosition(0);
			// Fixed-field values start in overstrike: '2' at caret 0 turns "19" into "29"; after
			// Insert, '0' is inserted at caret 1, giving "209".
			key(f, KeyEvent.VK_2, 0, '2');
			out[2] = f.getText();
			key(f, KeyEvent.VK_INSERT, 0, KeyEvent.CHAR_UNDEFINED);
			key(f, KeyEvent.VK_0, 0, '0');
			out[3] = f.getText();
			ft.getCellEditor().cancelCellEditing();
		});
		assertEquals("|aXShu ju jie gou /|cWang Lihua zhu.", out[0]);
		assertEquals("|aXYhu ju jie gou /|cWang Lihua zhu.", out[1]);
		assertEquals("29", out[2]);
		assertEquals("209", out[3]);
	}

	/**
	 * Browse style is read-only with the fixed fields as rows; |u data is underlined
	 * and the pointer over it turns into a hand (the hit test a click opens the link through).
	 */
	@Test
	public void readOnlyHyperlink() throws Exception
	{
		// A HashMap copy, so the shared property constant is not changed.
		CatalogEditor ed = editor(new HashMap(CatalogEditorProperties.BROWSE_STYLE_EDITOR_PROPERTIES), bookRecord());
		CatalogRecordTable t = find(ed, CatalogRecordTable.class);
		boolean[] out = new boolean[3];
		int[] cursor = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			// Browse style keeps the fixed fields as rows, so the last of five rows is the 856.
			int row = t.getRowCount() - 1;
			Rectangle r = t.getCellRect(row, 4, true);
			// 60 px into the contents cell falls over the |u data; 5 px into the tag cell does
			// not.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 60, r.y + 5, 0, false));
			cursor[0] = ed.getCursor().getType();
			r = t.getCellRect(row, 2, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false));
			cursor[1] = ed.getCursor().getType();
			assertEquals("|uhttp://example.org/x", t.getValueAt(row, 4));
			JTextPane pane = (JTextPane)t.prepareRenderer(t.getCellRenderer(row, 4), row, 4);
			// Character 5 lies inside the data after "|u"; character 0 is the subfield delimiter,
			// which stays plain.
			out[0] = StyleConstants.isUnderline(pane.getStyledDocument().getCharacterElement(5).getAttributes());
			out[1] = StyleConstants.isUnderline(pane.getStyledDocument().getCharacterElement(0).getAttributes());
			out[2] = t.editCellAt(row, 4);
		});
		assertTrue(out[0]);
		assertFalse(out[1]);
		assertEquals(java.awt.Cursor.HAND_CURSOR, cursor[0]);
		assertEquals(java.awt.Cursor.DEFAULT_CURSOR, cursor[1]);
		assertFalse(out[2]);
		assertNull(find(ed, CatalogFixedFieldTable.class));
		assertEquals(5, t.getRowCount());
	}

	/** Text copied from one cell being edited is pasted into another. */
	@Test
	public void copyPaste() throws Exception
	{
		MarcRecord record = bookRecord();
		CatalogEditor ed = editor(new HashMap(), record);
		CatalogRecordTable t = find(ed, CatalogRecordTable.class);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(t.editCellAt(1, 4));
			// Tells the editor which table copy and paste act on.
			ed.setCurrentTableFromComponent(t);
			// Characters 2 to 4 of "|aShu…" are "Shu".
			text(t).select(2, 5);
			assertTrue(ed.canCopy());
			ed.copy();
			t.getCellEditor().cancelCellEditing();
			assertTrue(t.editCellAt(2, 4));
			// Caret at the end of the 856's contents, so the pasted "Shu" is appended there.
			text(t).setCaretPosition(text(t).getText().length());
			assertTrue(ed.canPaste());
			ed.paste();
			assertTrue(t.getCellEditor().stopCellEditing());
		});
		assertEquals("|uhttp://example.org/xShu", record.getField(4).getContents().getValue());
	}

	/**
	 * Tab, Shift+Tab, End, Home, PageDown and PageUp move between fixed-field values; F6 goes
	 * from the record table to the fixed table.
	 */
	@Test
	public void keyboardNavigation() throws Exception
	{
		CatalogEditor ed = editor(new HashMap(), bookRecord());
		CatalogFixedFieldTable t = find(ed, CatalogFixedFieldTable.class);
		CatalogRecordTable rt = find(ed, CatalogRecordTable.class);
		int[][] at = new int[6][];
		SwingUtilities.invokeAndWait(() -> {
			int[] c = cell(t, "Date 2");
			// Selecting a value cell starts editing it; text(t) relies on that.
			t.changeSelection(c[0], c[1], false, false);
			key(text(t), KeyEvent.VK_TAB, 0, KeyEvent.CHAR_UNDEFINED);
			at[0] = new int[] { t.getEditingRow(), t.getEditingColumn() };
			// Two Shift+Tabs: back to Date 2, then to Date 1.
			key(text(t), KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
			key(text(t), KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
			at[1] = new int[] { t.getEditingRow(), t.getEditingColumn() };
			t.getCellEditor().stopCellEditing();
			// End and Home are sent to the table, not an editor, and still open the last value
			// (Date 2) and the first (Date entered on file).
			key(t, KeyEvent.VK_END, 0, KeyEvent.CHAR_UNDEFINED);
			at[2] = new int[] { t.getEditingRow(), t.getEditingColumn() };
			t.getCellEditor().stopCellEditing();
			key(t, KeyEvent.VK_HOME, 0, KeyEvent.CHAR_UNDEFINED);
			at[3] = new int[] { t.getEditingRow(), t.getEditingColumn() };
			t.getCellEditor().stopCellEditing();
			// Column 3 is the value of row 0's second pair; PageDown moves down within it, PageUp
			// back to row 0.
			t.changeSelection(0, 3, false, false);
			key(text(t), KeyEvent.VK_PAGE_DOWN, 0, KeyEvent.CHAR_UNDEFINED);
			at[4] = new int[] { t.getEditingRow(), t.getEditingColumn() };
			key(text(t), KeyEvent.VK_PAGE_UP, 0, KeyEvent.CHAR_UNDEFINED);
			at[5] = new int[] { t.getEditingRow(), t.getEditingColumn() };
			t.getCellEditor().stopCellEditing();
			rt.changeSelection(1, 4, false, false);
			// requestFocus takes effect asynchronously, hence the flush and sleep before F6 and
			// again before the focus check.
			rt.requestFocus();
		});
		flush();
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> key(rt, KeyEvent.VK_F6, 0, KeyEvent.CHAR_UNDEFINED));
		flush();
		Thread.sleep(300);
		assertArrayEquals(cell(t, "Place of publication, production, or execution"), at[0]);
		assertArrayEquals(cell(t, "Date 1"), at[1]);
		assertArrayEquals(cell(t, "Date 2"), at[2]);
		assertArrayEquals(cell(t, "Date entered on file"), at[3]);
		assertTrue(at[4][0] > 0 && at[4][1] == 3);
		assertArrayEquals(new int[] { 0, 3 }, at[5]);
		// The focus owner is the fixed table itself or a component inside it, such as its cell
		// editor.
		assertTrue(SwingUtilities.isDescendingFrom(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), t));
	}

	/** Red pixels the component paints. */
	static int redPixels(Component c)
	{
		// Paints the component into an off-screen RGB image of its current size; a zero width or
		// height makes the image constructor throw.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		c.paint(g);
		g.dispose();
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == java.awt.Color.RED.getRGB())
					n++;
		return n;
	}

	/** With formatting marks shown, the editor marks a right-to-left mark in red; hidden, it does not. */
	@Test
	public void unicodeFormattingMarks() throws Exception
	{
		MarcRecord record = bookRecord();
		record.addField("500", "  ", "|a\u200FNote", 4);
		CatalogEditor ed = editor(new HashMap(), record);
		CatalogRecordTable t = find(ed, CatalogRecordTable.class);
		int[] red = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(t.editCellAt(2, 4));
			red[0] = redPixels(t.getEditorComponent());
			t.getCellEditor().cancelCellEditing();
			// The setting is seen by the next editor opened, so the cell is edited afresh.
			ed.showUnicodeFormattingChars(true);
			assertTrue(t.editCellAt(2, 4));
			red[1] = redPixels(t.getEditorComponent());
		});
		assertEquals(0, red[0]);
		assertTrue(red[1] > 0);
	}

	/**
	 * HideField hides a field's row and shows it again; ReadOnly set later stops and allows
	 * editing; ShowFixedFields 0 drops the fixed table, 3 shows it and keeps the fixed fields as rows.
	 */
	@Test
	public void editorPropertiesHideField() throws Exception
	{
		MarcRecord record = bookRecord();
		Map props = new HashMap();
		// With 0 only 001, 245 and 856 are rows, giving 3.
		props.put("ShowFixedFields", Integer.valueOf(0));
		CatalogEditor ed = editor(props, record);
		CatalogRecordTable t = find(ed, CatalogRecordTable.class);
		int[] rows = new int[3];
		SwingUtilities.invokeAndWait(() -> {
			rows[0] = t.getRowCount();
			// Field 3 is the 245; the property change alone updates the table's row count.
			record.getField(3).setProperty("HideField", Boolean.TRUE);
			rows[1] = t.getRowCount();
			record.getField(3).setProperty("HideField", Boolean.FALSE);
			rows[2] = t.getRowCount();
		});
		assertNull(find(ed, CatalogFixedFieldTable.class));
		assertArrayEquals(new int[] { 3, 2, 3 }, rows);
		boolean[] edit = new boolean[3];
		SwingUtilities.invokeAndWait(() -> {
			edit[0] = t.editCellAt(0, 4);
			t.getCellEditor().cancelCellEditing();
			// Changed on the live editor, not at construction.
			CatalogEditorProperties.putProperty(ed, "ReadOnly", Boolean.TRUE);
			edit[1] = t.editCellAt(0, 4);
			CatalogEditorProperties.putProperty(ed, "ReadOnly", Boolean.FALSE);
			edit[2] = t.editCellAt(0, 4);
		});
		assertArrayEquals(new boolean[] { true, false, true }, edit);
		// Disposes the first frame before editor() replaces m_frame.
		tearDown();
		props.put("ShowFixedFields", Integer.valueOf(3));
		CatalogEditor both = editor(props, bookRecord());
		assertNotNull(find(both, CatalogFixedFieldTable.class));
		// With 3 the leader stays row 0 of the record table even though the fixed table is shown.
		assertEquals("000", find(both, CatalogRecordTable.class).getValueAt(0, 2));
	}

	/**
	 * The pickers return the chosen value on OK; the tag picker starts on its initial tag, an
	 * editable picker on its initial text.
	 */
	@Test
	public void pickerDialogs() throws Exception
	{
		CatalogEditor ed = editor(new HashMap(), bookRecord());
		Object[] out = new Object[5];
		// Each answer starts before its modal dialog opens, since show blocks inside invokeAndWait
		// until OK is clicked.
		Dialogs.answer("OK");
		SwingUtilities.invokeAndWait(() -> out[0] = InputDialog.show(ed, "Title", "Text", new Object[] { "a", "b" }, "b", false));
		Dialogs.answer("OK");
		// The editable picker returns the initial text "zz", which is not one of the choices.
		SwingUtilities.invokeAndWait(() -> out[3] = InputDialog.show(ed, "Title", "Text", new Object[] { "a", "b" }, "zz", true));
		// Runs on the helper thread; the invokeAndWait calls are served by the event loop the
		// modal dialog keeps running. The OK answer starts only after a subfield is chosen; a
		// failure is ignored and leaves out[4] null.
		Dialogs.onNext(w -> {
			javax.swing.JComboBox box = find(w, javax.swing.JComboBox.class);
			if (box != null) {
				try {
					// the caller's message is the subfield combo's label until a subfield is chosen
					SwingUtilities.invokeAndWait(() -> out[4] = ((javax.swing.JLabel)((LabeledValueComboBox)box).getEditorLabelComponent()).getText());
					SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(1));
				}
				catch (Exception e) {
				}
				Dialogs.answer("OK");
			}
			return box != null;
		});
		SwingUtilities.invokeAndWait(() -> out[1] = MarcSubFieldInputDialog.show(ed, (MarcRecordPolicy)ed.getRecordPolicy(), "245", "Subfield", true));
		Dialogs.answer("OK");
		SwingUtilities.invokeAndWait(() -> out[2] = TagInputDialog.show(ed, ed.getRecordPolicy(), "245", true));
		assertEquals("b", out[0]);
		// Index 1 of the subfield combo yields code "a".
		assertEquals("a", ((LabeledValue)out[1]).getValue());
		assertEquals("245", ((LabeledValue)out[2]).getValue());
		assertEquals("zz", out[3]);
		assertEquals("Subfield", out[4]);
	}

	/** Item comments: a DefaultRecord under DefaultRecordPolicy("ITEMXINFO") in the basic style. */
	@Test
	public void defaultRecordComments() throws Exception
	{
		DefaultRecord record = new DefaultRecord();
		record.addField("PUBLIC", 0).getContents().setValue("Gift of the author", false);
		CatalogEditor[] e = new CatalogEditor[1];
		// No editingStopped listener is added here, so m_stopped stays empty.
		SwingUtilities.invokeAndWait(() -> {
			e[0] = new CatalogEditor(CatalogEditorProperties.BASIC_STYLE_EDITOR_PROPERTIES);
			e[0].setRecordPolicy(new DefaultRecordPolicy("ITEMXINFO"));
			e[0].setRecord(record);
			m_frame = new JFrame();
			m_frame.add(e[0]);
			m_frame.setSize(600, 400);
			m_frame.setVisible(true);
		});
		flush();
		CatalogRecordTable t = find(e[0], CatalogRecordTable.class);
		// The contents column is the last one, whatever the basic style's column count.
		int col = t.getColumnCount() - 1;
		boolean[] stopped = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// Under the ITEMXINFO policy, tag PUBLIC is labelled "Public note".
			assertEquals("Public note", t.getValueAt(0, 1));
			assertTrue(t.editCellAt(0, col));
			text(t).setText("Gift of the publisher");
			stopped[0] = t.getCellEditor().stopCellEditing();
		});
		assertTrue(stopped[0]);
		assertEquals("Gift of the publisher", record.getField(0).getContents().getValue());
		// Committing through the cell editor marks the record modified.
		assertTrue(e[0].isRecordModified());
	}
}
