/*
 * Checks what the MARC, UNIMARC, standard and default record policies answer: labels, valid code
 * lists, defaults, help strings and position info that depends on material type. Some checks ask
 * the policy directly and some go through the editor utility helpers. The veto tests first join a
 * record and a policy through attach(); only then do vetoes occur when element values are set.
 * book() builds the record these tests use, and veto() reports each outcome. In fixedFieldVetoes
 * the order of edits matters, because changing leader/06 changes which codes 008/25 accepts, and
 * the last assertion checks the total of the accepted edits.
 */
package com.velsanix.cat.editor.policy;

import static org.junit.Assert.*;

import com.velsanix.cat.editor.CatalogEditor;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.cat.shared.util.DateUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.DefaultRecord;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;
import com.velsanix.hatwrapper.record.except.CatalogRecordEventVetoException;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The policy answers the editor's labels, lists, help and checks rest on, and the validators'
 * vetoes as CatalogEditor attaches them to the record.
 */
public class PolicyRulesTest
{
	/**
	 * JUnit 4 builds a new test object for each test method, so each test gets its own policy
	 * instance.
	 */
	private final VelsanixMarcRecordPolicy m_marc = new VelsanixMarcRecordPolicy(1, "MARC");

	/** Title 1001's MARC 21 book record (leader/06-07 "am"). */
	static MarcRecord book()
	{
		// Tests fetch the fields by the index given here: 0 leader, 1 008, 2 245, 3 007.
		MarcRecord r = new MarcRecord(1, "MARC");
		r.addField("000", null, "00000cam a2200000 a 4500", 0);
		// The contents are exactly 40 characters, the length that fixedFieldVetoes expects for the
		// 008, and 18-21 hold "a" followed by three blanks.
		r.addField("008", null, "240315s2019    cc a          000 0 chi d", 1);
		r.addField("245", "10", "|aShu ju jie gou /|cWang Lihua zhu.", 2);
		r.addField("007", null, "cr cn ---uuuuu", 3);
		return r;
	}

	/** As RecordEditorPanel joins them: the record, then the policy; the editor attaches its validator. */
	static void attach(CatalogRecord record, CatalogRecordPolicy policy) throws Exception
	{
		// invokeAndWait blocks until the editor is built on the Swing event thread, so the
		// validator is in place before the test sets any value; a failure inside it is rethrown,
		// which is why the method declares Exception.
		SwingUtilities.invokeAndWait(() -> {
			CatalogEditor editor = new CatalogEditor();
			editor.setRecord(record);
			editor.setRecordPolicy(policy);
		});
	}

	/** The veto message of setting the element's value, null if it was taken. */
	static String veto(CatalogRecordElement element, String value)
	{
		// The old value is kept so that a vetoed set can be checked to have left the element
		// unchanged.
		String old = element.getValue();
		try {
			element.setValue(value);
			return null;
		}
		catch (CatalogRecordEventVetoException e) {
			assertEquals("a vetoed value is not kept", old, element.getValue());
			return e.getMessage();
		}
	}

	/**
	 * A null array is passed on as null instead of reaching Arrays.asList, so a missing answer
	 * shows up in the assertion itself.
	 */
	static List<String> list(String[] values)
	{
		return values == null ? null : Arrays.asList(values);
	}

	/** Tag labels (with display variations), subfield and indicator lists, help: through the helpers the editor calls. */
	@Test
	public void fieldSubfieldIndicatorAnswers()
	{
		// The same tag gets a different label depending on its indicators: "10" gives the
		// added-entry wording and "0 " the plain one, while no indicators give the general label.
		assertEquals("Title (added entry)", MarcEditorUtilities.getTagLabel(m_marc, "245", "10"));
		assertEquals("Title", MarcEditorUtilities.getTagLabel(m_marc, "245", "0 "));
		assertEquals("Title statement", MarcEditorUtilities.getTagLabel(m_marc, "245"));
		assertTrue(MarcEditorUtilities.getTagLabel(m_marc, "999").contains("undefined"));
		// Each description has the form tag, tab, label.
		assertTrue(list(CatalogEditorUtilities.getTagDescriptions(m_marc)).contains("650\tSubject added entry: topical term"));
		assertTrue(m_marc.getFieldPolicyInfo("245").isRequired());

		// repeatable subfields are marked, others not; the help names tag and code
		assertEquals(Arrays.asList("6", "a", "b", "c", "f", "h", "n", "p"), list(m_marc.getValidSubFieldCodes("245")));
		assertTrue(MarcEditorUtilities.getSubFieldLabel(m_marc, "245", "n").startsWith("Number of part/section of a work ["));
		assertEquals("Title", MarcEditorUtilities.getSubFieldLabel(m_marc, "245", "a"));
		// A code that is not defined for the tag yields no info rather than an empty one.
		assertNull(m_marc.getSubFieldPolicyInfo("245", "z"));
		assertTrue(list(MarcEditorUtilities.getSubFieldDescriptions(m_marc, "245")).contains("a\tTitle"));
		assertEquals("tag 245, subfield c - Statement of responsibility", MarcEditorUtilities.getSubFieldHelp(m_marc, "245", "c"));

		// indicator values with descriptions, defaults, '*' for any
		assertEquals(Arrays.asList("0", "1"), list(m_marc.getValidIndicatorValues("245", 1)));
		assertTrue(list(MarcEditorUtilities.getIndicatorDescriptions(m_marc, "650", 2)).contains("7\tSource specified in subfield $2"));
		assertEquals("1", m_marc.getDefaultIndicatorValue("100", 1));
		assertEquals(11, m_marc.getValidIndicatorValues("880", 1).length);
		// Indicator help joins the tag, the indicator number and label, and the value with its
		// description, separated by " - " and ", ".
		assertEquals("tag 245, indicator 2 - Nonfiling characters, '4' - Number of nonfiling characters",
			MarcEditorUtilities.getIndicatorHelp(m_marc, "245", 2, "4"));
		// the 005 help shows its time of day on the 24-hour clock: 12:30 is half past noon
		assertTrue(MarcEditorUtilities.getContentsHelp(m_marc, "005", "20240115123000.0").endsWith(
			DateUtilities.format(new GregorianCalendar(2024, 0, 15, 12, 30).getTime(), 1, 2)));
	}

	/** Fixed positions by material type, leader positions through the older leader numbering, 006, 007, UNIMARC 100 $a. */
	@Test
	public void positionAnswers()
	{
		// 008/18-34 follow leader/06-07: books "am", maps "em"
		assertEquals("Illustrations", MarcEditorUtilities.getPositionLabel(m_marc, "008", 18, "am"));
		assertEquals("Relief", MarcEditorUtilities.getPositionLabel(m_marc, "008", 18, "em"));
		// The length of 008/22 depends on the material type: 1 for books ("am") and 2 for maps
		// ("em").
		assertEquals(1, ((MarcRecordPolicy.PositionPolicyInfo)m_marc.getPositionPolicyInfo("008", 22, "am")).getLength());
		assertEquals(2, ((MarcRecordPolicy.PositionPolicyInfo)m_marc.getPositionPolicyInfo("008", 22, "em")).getLength());
		assertEquals("Juvenile", MarcEditorUtilities.getPositionDescription(m_marc, "008", 22, "j", "am"));
		// For a span of four characters, the help reads "position plural 18-21" and describes the
		// value "abc " one character at a time, joined with " / ", where the blank means no
		// illustrations.
		assertEquals("tag 008, position plural 18-21 - Illustrations, 'abc ' - Illustrations / Maps / Portraits / No illustrations",
			MarcEditorUtilities.getPositionHelp(m_marc, "008", 18, 4, "abc ", "am"));
		assertTrue(list(MarcEditorUtilities.getPositionDescriptions(m_marc, "008", 25, "em")).contains("e\tAtlas"));

		// leader: standard positions 5, 6, 7, 8, 17, 18 and their defaults
		assertEquals("Record status", MarcEditorUtilities.getPositionLabel(m_marc, "000", 5, ""));
		assertEquals("Type of control", MarcEditorUtilities.getPositionLabel(m_marc, "000", 8, ""));
		assertEquals("Encoding level", MarcEditorUtilities.getPositionLabel(m_marc, "000", 17, ""));
		assertEquals("a", m_marc.getDefaultPositionValue("000", 18, ""));

		// 006 by form of material, 007 by category from the layouts
		assertEquals("Projection", MarcEditorUtilities.getPositionLabel(m_marc, "006", 5, "e"));
		assertEquals("Specific material designation", MarcEditorUtilities.getPositionLabel(m_marc, "007", 1, "v"));
		assertEquals("VHS", MarcEditorUtilities.getPositionDescription(m_marc, "007", 4, "b", "v"));
		// A category code of "a" picks the 007 layout that supplies these values and the "|"
		// default.
		assertEquals(Arrays.asList("a", "c", "t", "v"), list(m_marc.getValidPositionValues("007", 0, "a")));
		assertEquals("|", m_marc.getDefaultPositionValue("007", 3, "a"));

		// UNIMARC coded positions of 100 $a
		VelsanixMarcRecordPolicy uni = new VelsanixMarcRecordPolicy(2, "UNIMARC");
		assertEquals("Type of publication date", MarcEditorUtilities.getCodedPositionLabel(uni, "100", "a", 8));
		assertEquals(4, ((MarcRecordPolicy.PositionPolicyInfo)uni.getCodedPositionPolicyInfo("100", "a", 9)).getLength());
		assertTrue(list(MarcEditorUtilities.getCodedPositionDescriptions(uni, "100", "a", 22)).contains("fre\tFrench"));
		assertEquals("tag 100, position 8 - Type of publication date, 'd' - Monograph complete when issued",
			MarcEditorUtilities.getCodedPositionHelp(uni, "100", "a", 8, 1, "d"));
	}

	/** StandardMarcRecordPolicy over MarcStandardPolicy, and DefaultRecordPolicy("ITEMXINFO"). */
	@Test
	public void standardAndDefaultPolicyAnswers()
	{
		StandardMarcRecordPolicy std = new StandardMarcRecordPolicy(1);
		assertEquals("Title statement", std.getFieldLabel("245"));
		assertFalse(std.getFieldPolicyInfo("245").isRepeatable());
		assertTrue(std.getFieldPolicyInfo("650").isRepeatable());
		assertTrue(std.getSubFieldPolicyInfo("650", "x").isRepeatable());
		assertEquals(Arrays.asList("0", "1", "2", "3", "4"), list(std.getValidIndicatorValues("245", 2)));
		assertEquals("Type of record", std.getPositionLabel("000", 6, ""));
		assertEquals(4, ((MarcRecordPolicy.PositionPolicyInfo)std.getPositionPolicyInfo("008", 18, "am")).getLength());
		assertEquals("Adult", std.getPositionValueDescription("008", 22, "e", "am"));
		assertEquals(Arrays.asList(" ", "a", "e", "g", "j", "|"), list(std.getValidPositionValues("008", 22, "am")));

		// The valid tags, their labels and their help come from the "ITEMXINFO" definition, not
		// from MARC tables.
		DefaultRecordPolicy items = new DefaultRecordPolicy("ITEMXINFO");
		assertEquals(Arrays.asList("CIRCNOTE", "PUBLIC", "STAFF"), list(items.getValidFieldTags()));
		assertEquals("tag STAFF - Staff note", CatalogEditorUtilities.getTagHelp(items, "STAFF"));
		DefaultRecord record = new DefaultRecord();
		record.addField("PUBLIC", 0);
		// This test method does not declare Exception, so the checked exception from attach is
		// wrapped as an assertion failure.
		try {
			attach(record, items);
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
		// The same veto format as for MARC: the message key, then the rejected value.
		assertEquals("$<invalid_tag>: NOTE", veto(record.getField(0).getTag(), "NOTE"));
		assertNull(veto(record.getField(0).getTag(), "STAFF"));
	}

	/** The MARC validator as CatalogEditor attaches it: tags, indicators, subfield codes of data fields. */
	@Test
	public void dataFieldVetoes() throws Exception
	{
		MarcRecord record = book();
		attach(record, m_marc);
		MarcRecordDataField f = (MarcRecordDataField)record.getField(2);
		assertEquals("$<invalid_tag>: 999", veto(f.getTag(), "999"));
		// The tag goes to 250 and back to 245, so the indicator and subfield checks below run
		// against 245's rules.
		assertNull(veto(f.getTag(), "250"));
		assertNull(veto(f.getTag(), "245"));

		// The message names the tag, the indicator number and the quoted value.
		assertEquals("$<invalid_indicator>: 245 1 \"5\"", veto(f.getIndicator(0), "5"));
		assertNull(veto(f.getIndicator(0), " "));
		// The indicators must be exactly two characters; the expected length is given in
		// parentheses.
		assertEquals("$<invalid_indicators_length>: 245 \"1\" (2)", veto(f.getIndicators(), "1"));
		assertEquals("$<invalid_indicator>: 245 2 \"x\"", veto(f.getIndicators(), " x"));
		// "14" is accepted and stays, so it appears in the final check at the end of this test.
		assertNull(veto(f.getIndicators(), "14"));
		// an 880 takes the indicators of its associated field
		assertNull(veto(((MarcRecordDataField)record.addField("880", "  ", "|6245-01|aX", 3)).getIndicators(), "14"));

		// Replacing subfield 1 with a code that 245 does not define is vetoed just like a contents
		// change.
		assertEquals("$<invalid_subfield_code>: 245 z", veto(f.getSubField(1), "|zX"));
		// The veto names the first undefined code, q, even though the "a" before it is valid.
		assertEquals("$<invalid_subfield_code>: 245 q", veto(f.getContents(), "|aX|qY"));
		assertNull(veto(f.getContents(), "|aX|nY"));
		// Only the accepted edits are present: "14" and "|aX|nY", with nothing left over from the
		// vetoed values.
		assertEquals("14|aX|nY", f.getIndicators().getValue() + f.getContents().getValue());
	}

	/** The MARC validator on fixed fields: position values by material type, lengths, the leader, 007. */
	@Test
	public void fixedFieldVetoes() throws Exception
	{
		MarcRecord record = book();
		attach(record, m_marc);
		MarcRecordFixedControlField leader = (MarcRecordFixedControlField)record.getField(0);
		MarcRecordFixedControlField f008 = (MarcRecordFixedControlField)record.getField(1);
		MarcRecordFixedControlField f007 = (MarcRecordFixedControlField)record.getField(3);

		assertNull(veto(f008.getPosition(22), "j"));
		// "jj" is rejected because 008/22 is one character long for books; the expected length
		// appears in parentheses.
		assertEquals("$<invalid_position>: 008/22 \"jj\" (1)", veto(f008.getPosition(22), "jj"));
		assertNull(veto(f008.getPosition(18), "ab  "));
		// Each character in 18-21 is checked on its own, and q is not an illustration code.
		assertEquals("$<invalid_position>: 008/18 \"aq  \" (4)", veto(f008.getPosition(18), "aq  "));
		assertNull(veto(f008.getPosition(7), "1998"));
		assertNull(veto(f008.getPosition(0), "240316"));
		// Replacing the whole contents requires exactly 40 characters, and the message gives the
		// actual length and the allowed range.
		assertEquals("$<invalid_contents_length>: 008 (6; 40-40)", veto(f008.getContents(), "240315"));

		// leader/06 "e" makes the 008 a map's: 008/25 takes map codes
		assertEquals("$<invalid_position>: 000/6 \"z\" (1)", veto(leader.getPosition(6), "z"));
		// Setting leader/06 to "e" makes the record a map, so from now on the 008 is checked with
		// map layouts.
		assertNull(veto(leader.getPosition(6), "e"));
		// Under map rules "e" (atlas) is valid at 008/25.
		assertNull(veto(f008.getPosition(25), "e"));
		assertEquals("$<invalid_position>: 008/25 \"x\" (1)", veto(f008.getPosition(25), "x"));

		// 007 positions by category of material (electronic resource: 05 sound, 06-08 bit depth)
		assertNull(veto(f007.getPosition(1), "b"));
		assertNull(veto(f007.getPosition(5), "a"));
		assertEquals("$<invalid_position>: 007/1 \"q\" (1)", veto(f007.getPosition(1), "q"));
		// Every accepted 008 edit is present: 240316 at 0-5, 1998 at 7-10, "ab  " at 18-21, j at
		// 22 and e at 25.
		assertEquals("240316s1998    cc ab  j  e   000 0 chi d", f008.getContents().getValue());
	}
}
