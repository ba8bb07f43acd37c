package com.velsanix.cat.editor.policy;

import static org.junit.Assert.*;

import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.editor.util.CatalogEditorUtilities.ListenerState;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordCodedField;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.hatwrapper.record.MarcRecordFieldCodedSubField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;
import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventAdapter;
import com.velsanix.hatwrapper.record.event.CatalogRecordModifyElementEvent;
import com.velsanix.hatwrapper.record.event.MarcRecordValidator;
import com.velsanix.hatwrapper.record.except.CatalogRecordEventVetoException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The record model's rules the editor rests on: vetoes, silent changes, disabled listeners,
 * re-splitting of parts, paired (880) fields.
 */
public class RecordRulesTest
{
	/** Records what it is told; vetoes values starting with "!" by exception, refuses "?" by returning false. */
	static class Recorder extends CatalogRecordEventAdapter
	{
		final List<String> m_seen = new ArrayList<String>();

		public boolean beforeChange(CatalogRecordEvent event)
		{
			String value = event instanceof CatalogRecordModifyElementEvent ? ((CatalogRecordModifyElementEvent)event).getNewValue() : "";
			if (value.startsWith("!"))
				throw new CatalogRecordEventVetoException(event, "$<no>");
			m_seen.add("before " + value);
			return !value.equals("?");
		}

		public void afterModifyElement(CatalogRecordModifyElementEvent event)
		{
			m_seen.add("after " + event.getOldValue() + ">" + event.getNewValue());
		}
	}

	/** A veto escapes and keeps the value; false refuses quietly; notify false and disabled listeners see nothing. */
	@Test
	public void vetoesAndListeners() throws Exception
	{
		MarcRecord record = PolicyRulesTest.book();
		Recorder recorder = new Recorder();
		record.addEventListener(recorder);
		PolicyRulesTest.attach(record, new VelsanixMarcRecordPolicy(1, "MARC"));
		MarcRecordDataField f = (MarcRecordDataField)record.getField(2);

		assertEquals("$<no>", PolicyRulesTest.veto(f.getSubField(1), "!c"));
		f.getSubField(1).setValue("?");
		f.getSubField(1).setValue("|cWang.");
		f.getSubField(1).setValue("|cLi.", false);
		assertEquals("[before ?, before |cWang., after |cWang Lihua zhu.>|cWang.]", recorder.m_seen.toString());
		assertEquals("|aShu ju jie gou /|cLi.", f.getContents().getValue());

		// the editor switches its validator off by class and back on: a bad code passes meanwhile
		ListenerState[] states = CatalogEditorUtilities.enableListeners(record, false, MarcRecordValidator.class);
		assertEquals(1, states.length);
		f.getSubField(1).setValue("|zX");
		recorder.setEnabled(false);
		f.getSubField(1).setValue("|cY");
		assertEquals("after |cLi.>|zX", recorder.m_seen.get(recorder.m_seen.size() - 1));
		CatalogEditorUtilities.enableListeners(record, states);
		assertNotNull(PolicyRulesTest.veto(f.getSubField(1), "|zX"));
	}

	/** A part's change changes the whole and re-splits it: sub-fields, 008 by leader/06, UNIMARC coded positions. */
	@Test
	public void partsResplit() throws Exception
	{
		MarcRecord record = PolicyRulesTest.book();
		PolicyRulesTest.attach(record, new VelsanixMarcRecordPolicy(1, "MARC"));
		MarcRecordDataField f = (MarcRecordDataField)record.getField(2);
		f.getSubField(0).setValue("|aShu ju /|bjie gou /");
		assertEquals(3, f.getSubFieldCount());
		assertEquals("b", f.getSubField(1).getCode());
		assertEquals("|aShu ju /|bjie gou /|cWang Lihua zhu.", f.getContents().getValue());

		// books: 008/24-27 nature of contents; a map (leader/06 "e"): 008/24 undefined, 25 type
		MarcRecordFixedControlField leader = (MarcRecordFixedControlField)record.getField(0);
		MarcRecordFixedControlField f008 = (MarcRecordFixedControlField)record.getField(1);
		assertEquals(4, f008.getPosition(25).getLength());
		leader.getPosition(6).setValue("e");
		assertEquals("00000cem a2200000 a 4500", leader.getContents().getValue());
		assertEquals(25, f008.getPosition(25).getStart());
		assertEquals(1, f008.getPosition(25).getLength());
		f008.getPosition(25).setValue("e");
		assertEquals("240315s2019    cc a      e   000 0 chi d", f008.getContents().getValue());

		// UNIMARC 100 $a: positions by the coded layout; the subfield's new value re-splits them
		MarcRecord uni = new MarcRecord(2, "UNIMARC");
		uni.addField("000", null, "00000nam0 2200000   450 ", 0);
		uni.addField("100", "  ", "|a20231002d2021    m  y0frey50      ba", 1);
		MarcRecordCodedField c = (MarcRecordCodedField)uni.getField(1);
		MarcRecordFieldCodedSubField a = c.getSubField(0);
		assertEquals(12, a.getPositions().length);
		assertEquals("2021", c.getPosition("a", 10).getValue());
		a.setValue("|a20231002e2022    m  y0frey50      ba");
		assertEquals("2022", c.getPosition("a", 9).getValue());
		c.getPosition("a", 8).setValue("f");
		assertEquals("|a20231002f2022    m  y0frey50      ba", c.getContents().getValue());
	}

	/** 880 pairs through $6: link types, link numbering, unlink, the linking tag after a tag change in the editor; none in UNIMARC. */
	@Test
	public void pairedFields() throws Exception
	{
		MarcRecord record = new MarcRecord(1, "MARC");
		record.addField("000", null, "00000cam a2200000 a 4500", 0);
		record.addField("100", "1 ", "|6880-01|aWang, Lihua.", 1);
		record.addField("245", "10", "|aShu ju jie gou /|cWang Lihua zhu.", 2);
		record.addField("880", "10", "|a数据结构 /|c王立华著.", 3);
		record.addField("880", "1 ", "|6100-01|a王立华.", 4);
		PolicyRulesTest.attach(record, new VelsanixMarcRecordPolicy(1, "MARC"));
		MarcRecordDataField f100 = (MarcRecordDataField)record.getField(1);
		MarcRecordDataField f245 = (MarcRecordDataField)record.getField(2);
		MarcRecordDataField f880 = (MarcRecordDataField)record.getField(3);
		CatalogRecordField g880 = record.getField(4);

		assertEquals(1, f100.getLinkType());
		assertEquals(2, g880.getLinkType());
		assertSame(f100, g880.getLinked());
		assertFalse(f100.canLink());
		assertFalse(f880.canLink());
		assertTrue(f245.canLink());

		f245.link();
		assertEquals("|6880-02|aShu ju jie gou /|cWang Lihua zhu.", f245.getContents().getValue());
		assertEquals("|6245-02|a数据结构 /|c王立华著.", f880.getContents().getValue());
		assertSame(f880, f245.getLinked());
		assertEquals(2, f880.getLinkType());

		// the editor puts a new tag of the first field into the partner's $6
		f245.getTag().setValue("250");
		assertEquals("|6250-02", f880.getSubField(0).getValue());

		f100.unlink();
		assertEquals(0, f100.getLinkType());
		assertEquals("|a王立华.", g880.getContents().getValue());
		assertTrue(f245.isLinked());

		MarcRecord uni = new MarcRecord(2, "UNIMARC");
		MarcRecordDataField u200 = (MarcRecordDataField)uni.addField("200", "1 ", "|aTitle", 0);
		uni.addField("200", "1 ", "|aTitre", 1);
		assertFalse(u200.canLink());
	}
}
