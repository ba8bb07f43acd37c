/*
 * Turns the parts of a MARC record (tags, indicators, subfields, fixed positions and coded
 * positions) into the text an editor shows: labels, descriptions, lists of valid values, one-line
 * help strings and regular expressions for valid position values. Entry points that take a
 * CatalogRecordElement dispatch on its runtime type to per-kind overloads. Overloads that take
 * record objects pull out the tag, code or position and call the overloads that take strings.
 * Those fetch a PolicyInfo from the MarcRecordPolicy and pass its label, description and flags to
 * the format helpers. The helpers substitute a localized "undefined" placeholder and append
 * repeatable or obsolete markers, and much of the work is delegated to CatalogEditorUtilities.
 */
package com.velsanix.cat.editor.util;

import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy.PolicyInfo;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.shared.util.DateUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecordCodedField;
import com.velsanix.hatwrapper.record.MarcRecordCodedFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordCodedFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordControlFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.hatwrapper.record.MarcRecordDataFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordField;
import com.velsanix.hatwrapper.record.MarcRecordFieldCodedSubField;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicator;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicators;
import com.velsanix.hatwrapper.record.MarcRecordFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.hatwrapper.record.MarcRecordFieldTag;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlFieldContents;
import com.velsanix.hatwrapper.record.standard.MarcStandard;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.subroutine.Clib;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

////////////////////////////////////////////////////////////////////////////////

public class MarcEditorUtilities {

  ////////////////////////////////////////////////////////////////////////////////
  
  public static final String TAG = "$<cat_record_editor_tag>";

  /**
   * Localization keys such as this one and TAG are passed to localize, so the words shown before a
   * tag, position, indicator or subfield come from the resource bundle rather than from literals
   * in this class.
   */
  public static final String CONTENTS = "$<cat_record_editor_contents>";

  /**
   * INDICATOR, POSITION, POSITION_PLURAL and SUBFIELD label the number or code that follows them
   * in help strings. POSITION_PLURAL is chosen whenever a span covers more than one position.
   */
  public static final String INDICATOR = "$<cat_record_editor_indicator>";

  public static final String POSITION = "$<cat_record_editor_position>";

  public static final String POSITION_PLURAL = "$<cat_record_editor_position_plural>";

  public static final String SUBFIELD = "$<cat_record_editor_subfield>";

  ////////////////////////////////////////////////////////////////////////////////

  private static final int FIELD_008_FILE_DATE_POSITION_START = 0;
  
  /**
   * With the start of 0 this bounds the inclusive span 0 to 5 of field 008. formatPositionHelp
   * renders a value as a yyMMdd file date only when the whole position range lies inside this
   * span.
   */
  private static final int FIELD_008_FILE_DATE_POSITION_END = 5;

  /**
   * Bit values tested against the int returned by getPolicyInfoFlags: bit 1 means repeatable and
   * bit 2 means obsolete, so flags of 3 receive both suffixes, repeatable first.
   */
  private static final int FLAG_REPEATABLE = 1;

  private static final int FLAG_OBSOLETE = 2;

  /**
   * Joins the first and last position numbers of a multi-position span in help strings.
   */
  private static final char SHORT_DASH = '-';

  /**
   * The opening and closing quote characters wrap the raw value that help strings show before its
   * meaning.
   */
  private static final char OPEN_SINGLE_QUOTE = '\'';
 
  private static final char CLOSE_SINGLE_QUOTE = '\'';

  /**
   * The separators come from CatalogEditorUtilities so that help strings built here and there use
   * the same punctuation.
   */
  private static final String SPACE_SEPARATOR =
    CatalogEditorUtilities.SPACE_SEPARATOR;
  
  private static final String COMMA_SEPARATOR =
    CatalogEditorUtilities.COMMA_SEPARATOR;

  private static final String DASH_SEPARATOR =
    CatalogEditorUtilities.DASH_SEPARATOR;

  /**
   * Contents help for this tag also shows the value parsed and formatted as an ISO 8601 timestamp.
   */
  private static final String FIELD_005_TAG = "005";

  private static final String FIELD_008_TAG = "008";

  /**
   * Layout for parsing field 005 values: fourteen digits for date and time, a dot, then fractional
   * seconds.
   */
  private static final String ISO_8601_DATE_PATTERN = "yyyyMMddHHmmss.S";

  /**
   * Layout of the file-date characters in field 008, tested against positions 0 to 5.
   */
  private static final String FIELD_008_DATE_PATTERN = "yyMMdd";

  /**
   * Localized and shown wherever the policy supplies no label or description, or no value
   * description can be built.
   */
  private static final String _UNDEFINED = "<$<cat_record_editor_undefined>>";

  ////////////////////////////////////////////////////////////////////////////////

  public static String formatIso8601Date(String s)
  {
    // Uses style 2 and calendar 2, the same defaults as the two-argument overload.
    return(formatIso8601Date(s, 2, 2));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String formatIso8601Date(String s, int style)
  {
    return(formatIso8601Date(s, style, 2));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String formatIso8601Date(String s, int style, int calendar)
  {
    String f = null;
    // A string that does not match ISO_8601_DATE_PATTERN parses to null, and then this method
    // returns null; callers such as formatContentsHelp substitute the undefined placeholder.
    Date d = DateUtilities.parse(s, ISO_8601_DATE_PATTERN);
    if(d == null) {
      // invalid ISO 8601 date format
    } else {
      f = DateUtilities.format(d, style, calendar);
    }
    return(f);
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String formatField008FileDate(String s)
  {
    // Uses style 2, the same default as formatIso8601Date.
    return(formatField008FileDate(s, 2));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String formatField008FileDate(String s, int style)
  {
    String f = null;
    // Uses only the date style; a mismatch against yyMMdd yields null.
    Date d = DateUtilities.parse(s, FIELD_008_DATE_PATTERN);
    if(d == null) {
      // invalid field 008 file date format
    } else {
      f = DateUtilities.formatDate(d, style);
    }
    return(f);
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String localize(String s)
  {
    // Both localize overloads delegate to CatalogEditorUtilities, so keys resolve the same way
    // across the editor.
    return(CatalogEditorUtilities.localize(s));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String[] localize(String[] s)
  {
    return(CatalogEditorUtilities.localize(s));
  }

  ////////////////////////////////////////////////////////////////////////////////

  /**
   *  Returns the label for the specified catalog record element.
   */
  public static String getElementLabel(MarcRecordPolicy p,
                                       CatalogRecordElement e)
  {
    // Each instanceof test returns at once, so for an element matching more than one type the
    // earlier test wins.
    if(e instanceof MarcRecordFieldTag)
      return(getTagLabel(p, (MarcRecordFieldTag)e));

    // The coded-position test comes before the general position test, so an element that passes
    // both gets the coded-position label, looked up by subfield code and offset.
    if(e instanceof MarcRecordCodedFieldPosition)
      return(getCodedPositionLabel(p, (MarcRecordCodedFieldPosition)e));

    if(e instanceof MarcRecordFieldPosition)
      return(getPositionLabel(p, (MarcRecordFieldPosition)e));

    if(e instanceof MarcRecordFieldIndicator)
      return(getIndicatorLabel(p, (MarcRecordFieldIndicator)e));

    if(e instanceof MarcRecordFieldSubField)
      return(getSubFieldLabel(p, (MarcRecordFieldSubField)e));

    if(e instanceof MarcRecordControlFieldContents)
      return(getContentsLabel(p, (MarcRecordControlFieldContents)e));

    // An unrecognised element type yields an empty string, whereas the per-kind methods return
    // null only when their argument is null.
    return("");
  }

  ////////////////////////////////////////////////////////////////////////////////

  /**
   *  Returns a localized description for the specified catalog record
   *  element.
   */
  public static String getElementDescription(MarcRecordPolicy p,
                                             CatalogRecordElement e, int i)
  {
    if(e instanceof MarcRecordFieldTag)
      return(getTagDescription(p, (MarcRecordFieldTag)e));

    // For fixed control field contents, offset i selects the position object of the field, and
    // that position is described. This test precedes the general control-contents test further
    // down, so such contents never reach getContentsDescription.
    if(e instanceof MarcRecordFixedControlFieldContents)
      return(getPositionDescription(p,
        ((MarcRecordFixedControlField)((MarcRecordFixedControlFieldContents)e).
        getField()).
        getPosition(i)));

    // A position element is described directly, without any offset.
    if(e instanceof MarcRecordFieldPosition)
      return(getPositionDescription(p, (MarcRecordFieldPosition)e));

    // Indicators of a MarcRecordDataField or a MarcRecordCodedField are handled here, as in the
    // help method below.
    if(e instanceof MarcRecordFieldIndicators) {
      // The indicators element itself carries no value; offset i picks which indicator of the
      // owning field to describe, and fields of other kinds give an empty string.
      CatalogRecordField f = ((MarcRecordFieldIndicators)e).getField();
      if(f instanceof MarcRecordDataField)
        return(getIndicatorDescription(p, ((MarcRecordDataField)f).getIndicator(i)));
      if(f instanceof MarcRecordCodedField)
        return(getIndicatorDescription(p, ((MarcRecordCodedField)f).getIndicator(i)));
      return("");
    }

    if(e instanceof MarcRecordFieldIndicator)
      return(getIndicatorDescription(p, (MarcRecordFieldIndicator)e));

    // For data field contents, getSubFieldAt maps offset i to the subfield that contains it, and
    // that subfield is described.
    if(e instanceof MarcRecordDataFieldContents)
      return(getSubFieldDescription(p,
        MarcRecordUtilities.getSubFieldAt(i,
          (MarcRecordDataField)((MarcRecordDataFieldContents)e).
            getField())));
    
    if(e instanceof MarcRecordFieldSubField)
      return(getSubFieldDescription(p, (MarcRecordFieldSubField)e));

    // Plain control field contents fall through to a description of the whole value.
    if(e instanceof MarcRecordControlFieldContents)
      return(getContentsDescription(p, (MarcRecordControlFieldContents)e));

    return("");
  }

  ////////////////////////////////////////////////////////////////////////////////
  
  /**
   *  Returns a localized string describing the part of the specified
   *  catalog record element that contains the specified offset.
   */
  public static String getElementHelp(MarcRecordPolicy p,
                                      CatalogRecordElement e, int i)
  {
    // Follows the same dispatch order as getElementDescription, adding the coded-field cases
    // further down.
    if(e instanceof MarcRecordFieldTag)
      return(getTagHelp(p, (MarcRecordFieldTag)e));

    // As in getElementDescription, offset i picks one position of the fixed control field.
    if(e instanceof MarcRecordFixedControlFieldContents)
      return(getPositionHelp(p,
        ((MarcRecordFixedControlField)((MarcRecordFixedControlFieldContents)e).
        getField()).
        getPosition(i)));

    if(e instanceof MarcRecordFieldPosition)
      return(getPositionHelp(p, (MarcRecordFieldPosition)e));

    // Offset i selects the indicator of the owning data or coded field; any other owner gives an
    // empty string.
    if(e instanceof MarcRecordFieldIndicators) {
      CatalogRecordField f =
        ((MarcRecordFieldIndicators)e).
        getField();

      if(f instanceof MarcRecordDataField)
        return(getIndicatorHelp(p,
          ((MarcRecordDataField)f).
          getIndicator(i)));

      if(f instanceof MarcRecordCodedField)
        return(getIndicatorHelp(p,
          ((MarcRecordCodedField)f).
          getIndicator(i)));
      
      return("");
    }

    if(e instanceof MarcRecordFieldIndicator)
      return(getIndicatorHelp(p, (MarcRecordFieldIndicator)e));

    // Offset i is mapped to the subfield under the cursor, whose help is then returned.
    if(e instanceof MarcRecordDataFieldContents)
      return(getSubFieldHelp(p,
        MarcRecordUtilities.getSubFieldAt(i,
          (MarcRecordDataField)((MarcRecordDataFieldContents)e).
            getField())));

    if(e instanceof MarcRecordFieldSubField)
      return(getSubFieldHelp(p, (MarcRecordFieldSubField)e));

    if(e instanceof MarcRecordControlFieldContents)
      return(getContentsHelp(p, (MarcRecordControlFieldContents)e));

    // Offset i is counted from the start of the whole coded contents string and is turned into an
    // offset inside one subfield by subtracting the width of each subfield that precedes it.
    if(e instanceof MarcRecordCodedFieldContents) {
      CatalogRecordField f = ((MarcRecordCodedFieldContents)e).getField();
      String v = ((MarcRecordCodedFieldContents)e).getValue();
      // When the contents begin with '|', two leading characters are skipped before the first
      // subfield is measured.
      if((v != null) && (v.length() > 0) && (v.charAt(0) == '|'))
        i -= 2;
      if(f instanceof MarcRecordCodedField) {
        // Subfields are visited in the order getSubFields returns them, and each is asked whether
        // it has a coded position at the current relative offset.
        Enumeration en = ((MarcRecordCodedField)f).getSubFields();
        int n = 0;
        while(en.hasMoreElements()) {
          MarcRecordFieldCodedSubField sf =
            (MarcRecordFieldCodedSubField)en.nextElement();
          MarcRecordCodedFieldPosition fp =
            ((MarcRecordCodedField)f).
            getPosition(sf.getSubFieldCode(), i);
          // The first subfield that owns a position at the relative offset decides the result;
          // help for that position's value comes from getCodedSubFieldHelp.
          if(fp != null)
            return(getCodedSubFieldHelp(p, f.getTag().getValue(), fp));
          // Each subfield spans its value plus two more characters. Example: with values of length
          // 5 and 3 and offset 9, the first lookup at 9 fails, i becomes 9 - 7 = 2, and the second
          // subfield is asked for position 2.
          i -= (sf.getValue().length() + 2);
          ++n;
        }
      }
      return("");
    }

    // Here offset i is already relative to this one subfield, so no widths are subtracted before
    // getPosition.
    if(e instanceof MarcRecordFieldCodedSubField) {
      MarcRecordFieldCodedSubField sf = (MarcRecordFieldCodedSubField)e;
      CatalogRecordField f = sf.getField();
      if(f instanceof MarcRecordCodedField) {
        MarcRecordCodedFieldPosition fp =
          ((MarcRecordCodedField)f).
          getPosition(sf.getSubFieldCode(), i);
        // Help for a matched position is built from the subfield code of that position, giving
        // subfield help rather than coded position help.
        if(fp != null)
          return(getSubFieldHelp(p,
            f.getTag().getValue(),
            fp.getSubFieldCode()));
      }
      return("");
    }

    // Any element type not matched above has no help text.
    return("");
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getTagLabel(MarcRecordPolicy p, MarcRecordFieldTag t)
  {
    // A null tag gives null, not the undefined placeholder.
    if(t == null)
      return(null);
  
    String i = null;
    // Only data fields pass their indicator string on; for any other field it stays null and
    // getPolicyInfoLabel falls back to the plain label.
    MarcRecordField f = (MarcRecordField)t.getField();
    if(f instanceof MarcRecordDataField)
      i = ((MarcRecordDataField)f).getIndicators().getValue();
    return(getTagLabel(p, t.getValue(), i));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getTagLabel(MarcRecordPolicy p, String t)
  {
    return(getTagLabel(p, t, null));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getTagLabel(MarcRecordPolicy p, String t, String i)
  {
    // The indicator string can select a display variation of the tag label through
    // getPolicyInfoLabel; the flags let formatTagLabel mark the tag, with full set to false.
    CatalogRecordPolicy.PolicyInfo pi = getTagPolicyInfo(p, t);
    return(CatalogEditorUtilities.formatTagLabel(getPolicyInfoLabel(pi, i),
      getPolicyInfoFlags(pi),
      false));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getContentsLabel(MarcRecordPolicy p,
                                        MarcRecordControlFieldContents c)
  {
    // The tag of the owning field and the raw contents value are handed to the string overload.
    if(c == null)
      return(null);

    return(getContentsLabel(p,
      ((MarcRecordField)c.getField()).getTag().getValue(),
      c.getValue()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getContentsLabel(MarcRecordPolicy p,
                                        String t, String c)
  {
    return(CatalogEditorUtilities.getContentsLabel(p, t, c));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getCodedPositionLabel(MarcRecordPolicy p,
                                        MarcRecordCodedFieldPosition fp) {
    if(fp == null)
      return(null);

    // The owning field is cast to MarcRecordCodedField to read its tag; the subfield code and
    // start offset identify the position within that field.
    return(getCodedPositionLabel(p,
      ((MarcRecordCodedField)fp.getField()).getTag().getValue(),
      fp.getSubFieldCode(),
      fp.getStart()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getPositionLabel(MarcRecordPolicy p,
                                        MarcRecordFieldPosition fp)
  {
    if(fp == null)
      return(null);

    // The owning field of a plain position is cast to MarcRecordFixedControlField. Its
    // material-type dependency selects which variant of the position definitions the policy
    // consults.
    MarcRecordFixedControlField f = ((MarcRecordFixedControlField)fp.getField());
    return(getPositionLabel(p,
      f.getTag().getValue(),
      fp.getStart(),
      MarcRecordUtilities.getFixedFieldMaterialTypeDependency(f)));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getPositionLabel(MarcRecordPolicy p,
                                        String t, int start, String m)
  {
    // A missing label becomes the undefined placeholder, and an obsolete flag appends the short
    // obsolete marker because full is false.
    CatalogRecordPolicy.PolicyInfo pi = getPositionPolicyInfo(p, t, start, m);
    return(formatPositionLabel(getPolicyInfoLabel(pi), getPolicyInfoFlags(pi), false));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getCodedPositionLabel(MarcRecordPolicy p,
                                             String t, String code, int offset)
  {
    // Coded positions use the same label formatting as fixed positions; only the policy lookup
    // differs, keyed by subfield code and offset.
    CatalogRecordPolicy.PolicyInfo pi =
      getCodedPositionPolicyInfo(p, t, code, offset);
    return(formatPositionLabel(getPolicyInfoLabel(pi), getPolicyInfoFlags(pi), false));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getIndicatorLabel(MarcRecordPolicy p,
                                         MarcRecordFieldIndicator i)
  {
    if(i == null)
      return(null);
    
    // The zero-based indicator position is passed as a 1-based number, so position 0 is looked up
    // as indicator 1.
    return(getIndicatorLabel(p,
      ((MarcRecordField)i.getField()).getTag().getValue(),
      i.getPosition() + 1));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getIndicatorLabel(MarcRecordPolicy p, String t, int i)
  {
    CatalogRecordPolicy.PolicyInfo pi = getIndicatorPolicyInfo(p, t, i);
    return(formatIndicatorLabel(getPolicyInfoLabel(pi), getPolicyInfoFlags(pi), false));
  }
    
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getSubFieldLabel(MarcRecordPolicy p,
                                        MarcRecordFieldSubField sf)
  {
    if(sf == null)
      return(null);

    return(getSubFieldLabel(p,
      ((MarcRecordField)sf.getField()).getTag().getValue(),
      sf.getCode()));
  }
    
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getSubFieldLabel(MarcRecordPolicy p, String t, String c)
  {
    // Subfield labels can carry both the repeatable and the obsolete markers, unlike position and
    // indicator labels, which only carry obsolete.
    CatalogRecordPolicy.PolicyInfo pi = getSubFieldPolicyInfo(p, t, c);
    return(formatSubFieldLabel(getPolicyInfoLabel(pi), getPolicyInfoFlags(pi), false));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getValidTagLabels(MarcRecordPolicy p)
  {
    // These list overloads default full to true, which is passed on as the full argument of
    // formatPolicyInfos.
    return(getValidTagLabels(p, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getValidTagLabels(MarcRecordPolicy p, boolean full)
  {
    return(CatalogEditorUtilities.getValidTagLabels(p, full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getValidSubFieldLabels(MarcRecordPolicy p,
                                                MarcRecordFieldSubField sf)
  { 
    return(getValidSubFieldLabels(p, sf, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getValidSubFieldLabels(MarcRecordPolicy p,
                                                MarcRecordFieldSubField sf,
                                                boolean full)
  { 
    // Only the tag of the subfield's field matters here; the list covers every valid code of that
    // tag, not just this subfield.
    if(sf == null)
      return(null);

    return(getValidSubFieldLabels(p,
      ((MarcRecordField)sf.getField()).getTag().getValue(),
      full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getValidSubFieldLabels(MarcRecordPolicy p, String t)
  {
    return(getValidSubFieldLabels(p, t, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getValidSubFieldLabels(MarcRecordPolicy p,
                                                String t, boolean full)
  {
    // Each PolicyInfo returned for the tag is rendered by SubFieldLabelPolicyInfoFormatter. A null
    // policy gives a null array, which is passed on to formatPolicyInfos as is.
    CatalogRecordPolicy.PolicyInfo pi[] = getSubFieldPolicyInfos(p, t);
    return(formatPolicyInfos(pi, new SubFieldLabelPolicyInfoFormatter(false), full));
  }

  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getTagDescription(MarcRecordPolicy p, MarcRecordFieldTag t)
  {
    if(t == null)
      return(null);

    // Tag description is delegated unchanged, with no indicator variation.
    return(getTagDescription(p, t.getValue()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getTagDescription(MarcRecordPolicy p, String t)
  {
    // Tag text is shared with CatalogEditorUtilities, which handles tags in a way that is not
    // specific to MARC.
    return(CatalogEditorUtilities.getTagDescription(p, t));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getContentsDescription(MarcRecordPolicy p,
                                              MarcRecordControlFieldContents c)
  {
    if(c == null)
      return(null);

    return(getContentsDescription(p,
      ((MarcRecordField)c.getField()).getTag().getValue(),
      c.getValue()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getContentsDescription(MarcRecordPolicy p,
                                              String t, String c)
  {
    return(CatalogEditorUtilities.getContentsDescription(p, t, c));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getPositionDescription(MarcRecordPolicy p,
                                              MarcRecordFieldPosition fp)
  {
    if(fp == null)
      return(null);

    // Coded positions are described through getCodedPositionValueDescription with no material
    // type, since coded fields are not passed through the fixed-field dependency lookup.
    if(fp instanceof MarcRecordCodedFieldPosition)
      return(getCodedPositionValueDescription(p,
        ((MarcRecordCodedField)fp.getField()).getTag().getValue(),
        ((MarcRecordCodedFieldPosition)fp).getSubFieldCode(),
        fp.getStart(),
        fp.getValue(),
        null));
    
    else {
      // Other positions must belong to a fixed control field; the cast supplies the tag and the
      // material-type dependency.
      MarcRecordFixedControlField
        f = ((MarcRecordFixedControlField)fp.getField());
      return(getPositionDescription(p,
        f.getTag().getValue(),
        fp.getStart(),
        fp.getValue(),
        MarcRecordUtilities.getFixedFieldMaterialTypeDependency(f)));
    }
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getPositionDescription(MarcRecordPolicy p,
                                              String t, int start, String v, String m)
  {
    // This PolicyInfo is used only for its flags; the text comes from the value lookup in
    // getPositionValueDescription with full set to false.
    CatalogRecordPolicy.PolicyInfo
      pi = getPositionPolicyInfo(p, t, start, m);
      
    return(formatPositionDescription(getPositionValueDescription(p, t, start, v, m, false),
      getPolicyInfoFlags(pi), false));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getIndicatorDescription(MarcRecordPolicy p,
                                               MarcRecordFieldIndicator i)
  {
    if(i == null)
      return(null);

    // The indicator's current value is passed so that the description of that value, not of the
    // indicator itself, is returned.
    return(getIndicatorDescription(p,
      ((MarcRecordField)i.getField()).getTag().getValue(),
      i.getPosition() + 1,
      i.getValue()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getIndicatorDescription(MarcRecordPolicy p,
                                               String t, int i, String v)
  {
    // The lookup is keyed by tag, 1-based indicator number and value; an unknown value yields the
    // undefined placeholder via formatIndicatorDescription.
    CatalogRecordPolicy.PolicyInfo pi = getIndicatorValuePolicyInfo(p, t, i, v);
    return(formatIndicatorDescription(getPolicyInfoDescription(pi),
      getPolicyInfoFlags(pi),
      false));
  }
    
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getSubFieldDescription(MarcRecordPolicy p,
                                              MarcRecordFieldSubField sf)
  {
    if(sf == null)
      return(null);

    return(getSubFieldDescription(p,
      ((MarcRecordField)sf.getField()).getTag().getValue(),
      sf.getCode()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getSubFieldDescription(MarcRecordPolicy p, String t, String c)
  {
    // Subfield descriptions pick up both the repeatable and obsolete markers in short form.
    CatalogRecordPolicy.PolicyInfo pi = getSubFieldPolicyInfo(p, t, c);
    return(formatSubFieldDescription(getPolicyInfoDescription(pi),
      getPolicyInfoFlags(pi),
      false));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getCodedSubFieldDescription(MarcRecordPolicy p,
                                              MarcRecordFieldCodedSubField sf)
  {
    if(sf == null)
      return(null);

    // Coded subfields are looked up through the coded-subfield policy entry for the field's tag
    // and the subfield code, not through the plain subfield entry.
    CatalogRecordPolicy.PolicyInfo pi = getCodedSubFieldPolicyInfo(p,
      ((MarcRecordField)sf.getField()).getTag().getValue(),
      sf.getSubFieldCode());
    return(formatSubFieldDescription(getPolicyInfoDescription(pi),
      getPolicyInfoFlags(pi),
      false));
  }
    
  ////////////////////////////////////////////////////////////////////////////////

  public static String getCodedPositionDescription(MarcRecordPolicy p,
    String t, String c, int start, String v, String m)
  {
    // As in getPositionDescription, the PolicyInfo supplies only the flags; the text comes from
    // the coded value lookup.
    CatalogRecordPolicy.PolicyInfo
      pi = getCodedPositionPolicyInfo(p, t, c, start);

    return(formatPositionDescription(getCodedPositionValueDescription(p, t, c, start, v, m),
      getPolicyInfoFlags(pi),
      false));
  }

  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getTagDescriptions(MarcRecordPolicy p)
  {
    return(getTagDescriptions(p, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getTagDescriptions(MarcRecordPolicy p, boolean full)
  {
    // Every tag description in the policy comes from CatalogEditorUtilities.
    return(CatalogEditorUtilities.getTagDescriptions(p, full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getPositionDescriptions(MarcRecordPolicy p,
                                                 MarcRecordFieldPosition fp)
  {
    return(getPositionDescriptions(p, fp, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getPositionDescriptions(MarcRecordPolicy p,
                                                 MarcRecordFieldPosition fp,
                                                 boolean full)
  {
    if(fp == null)
      return(null);

    // Material type is taken from the owning fixed control field so that the list matches the
    // variant currently in force.
    MarcRecordFixedControlField f = ((MarcRecordFixedControlField)fp.getField());
    return(getPositionDescriptions(p,
      f.getTag().getValue(),
      fp.getStart(),
      MarcRecordUtilities.getFixedFieldMaterialTypeDependency(f),
      full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getPositionDescriptions(MarcRecordPolicy p,
                                                 String t, int start, String m)
  {
    return(getPositionDescriptions(p, t, start, m, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getPositionDescriptions(MarcRecordPolicy p,
                                                 String t, int start, String m,
                                                 boolean full)
  {
    // Every valid value of the position is rendered by PositionDescriptionPolicyInfoFormatter,
    // which marks obsolete values.
    CatalogRecordPolicy.PolicyInfo pi[] = getPositionValuePolicyInfos(p, t, start, m);
    return(formatPolicyInfos(pi, new PositionDescriptionPolicyInfoFormatter(false), full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getCodedPositionDescriptions(MarcRecordPolicy p,
                                               MarcRecordCodedFieldPosition fp)
  {
    return(getCodedPositionDescriptions(p, fp, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getCodedPositionDescriptions(MarcRecordPolicy p,
                                            MarcRecordCodedFieldPosition fp,
                                            boolean full)
  {
    if(fp == null)
      return(null);

    // The tag comes from the owning coded field; subfield code and start select which coded
    // position's value list is read.
    return(getCodedPositionDescriptions(p,
      ((MarcRecordCodedField)fp.getField()).getTag().getValue(),
      fp.getSubFieldCode(),
      fp.getStart(),
      full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getCodedPositionDescriptions(MarcRecordPolicy p,
                                                 String t, String c, int start)
  {
    return(getCodedPositionDescriptions(p, t, c, start, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getCodedPositionDescriptions(MarcRecordPolicy p,
                                                 String t, String c, int start,
                                                 boolean full)
  {
    CatalogRecordPolicy.PolicyInfo pi[] =
      getCodedPositionValuePolicyInfos(p, t, c, start);
    // Coded position values reuse the position description formatter, so their list entries look
    // the same as fixed-position entries.
    return(formatPolicyInfos(pi, new PositionDescriptionPolicyInfoFormatter(false), full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getIndicatorDescriptions(MarcRecordPolicy p,
                                                  MarcRecordFieldIndicator i)
  {
    return(getIndicatorDescriptions(p, i, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getIndicatorDescriptions(MarcRecordPolicy p,
                                                  MarcRecordFieldIndicator i,
                                                  boolean full)
  {
    if(i == null)
      return(null);

    return(getIndicatorDescriptions(p,
      ((MarcRecordField)i.getField()).getTag().getValue(),
      i.getPosition() + 1,
      full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getIndicatorDescriptions(MarcRecordPolicy p,
                                                  String t, int i)
  {
    return(getIndicatorDescriptions(p, t, i, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getIndicatorDescriptions(MarcRecordPolicy p,
                                                  String t, int i, boolean full)
  {
    // Every valid value of the 1-based indicator is rendered with the obsolete marker where the
    // flags set it.
    return(formatPolicyInfos(getIndicatorValuePolicyInfos(p, t, i),
      new IndicatorDescriptionPolicyInfoFormatter(false),
      full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getSubFieldDescriptions(MarcRecordPolicy p,
                                                 MarcRecordFieldSubField sf)
  {
    return(getSubFieldDescriptions(p, sf, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getSubFieldDescriptions(MarcRecordPolicy p,
                                                 MarcRecordFieldSubField sf,
                                                 boolean full)
  { 
    if(sf == null)
      return(null);

    // The list holds every valid subfield code of the tag, whatever the given subfield's own code
    // is.
    return(getSubFieldDescriptions(p,
      ((MarcRecordField)sf.getField()).getTag().getValue(),
      full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getSubFieldDescriptions(MarcRecordPolicy p, String t)
  {
    return(getSubFieldDescriptions(p, t, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  
  public static String[] getSubFieldDescriptions(MarcRecordPolicy p,
                                                 String t, boolean full)
  {
    CatalogRecordPolicy.PolicyInfo
      pi[] = getSubFieldPolicyInfos(p, t);
    // Subfield description lists show both the repeatable and obsolete markers.
    return(formatPolicyInfos(pi, new SubFieldDescriptionPolicyInfoFormatter(false), full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getTagHelp(MarcRecordPolicy p, MarcRecordFieldTag t)
  {
    if(t == null)
      return(null);

    return(getTagHelp(p, t.getValue()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getTagHelp(MarcRecordPolicy p, String t)
  {
    // Tag help text comes entirely from CatalogEditorUtilities.
    return(CatalogEditorUtilities.getTagHelp(p, t));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String getContentsHelp(MarcRecordPolicy p,
                                       MarcRecordControlFieldContents c)
  {
    if(c == null)
      return(null);

    return(getContentsHelp(p,
      ((MarcRecordField)c.getField()).getTag().getValue(),
      c.getValue()));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String getCodedContentsHelp(MarcRecordPolicy p,
                                            MarcRecordCodedFieldContents c)
  {
    // Coded contents are helped the same way as control-field contents: by tag policy and raw
    // value.
    if(c == null)
      return(null);
  
    return(getContentsHelp(p,
      ((MarcRecordField)c.getField()).getTag().getValue(),
      c.getValue()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getContentsHelp(MarcRecordPolicy p, String t, String c)
  {
    // Contents help uses the tag-level PolicyInfo, so its description names the field as a whole;
    // full is true here, unlike in the description methods.
    CatalogRecordPolicy.PolicyInfo pi = getTagPolicyInfo(p, t);
    return(formatContentsHelp(t, c, CatalogEditorUtilities.formatContentsDescription(getPolicyInfoDescription(pi),
      getPolicyInfoFlags(pi),
      true)));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String getPositionHelp(MarcRecordPolicy p, MarcRecordFieldPosition fp)
  {
    if(fp == null)
      return(null);

    // Coded positions carry their actual length and value into the help string and are looked up
    // by subfield code.
    if(fp instanceof MarcRecordCodedFieldPosition)
      return(getCodedPositionHelp(p,
        ((MarcRecordCodedField)fp.getField()).getTag().getValue(),
        ((MarcRecordCodedFieldPosition)fp).getSubFieldCode(),
        fp.getStart(),
        fp.getLength(),
        fp.getValue()));

    // For fixed control fields the material-type dependency is resolved before the lookup so that
    // the label and value description match the field's variant.
    MarcRecordFixedControlField f = ((MarcRecordFixedControlField)fp.getField());
    return(getPositionHelp(p,
      f.getTag().getValue(),
      fp.getStart(),
      fp.getLength(),
      fp.getValue(),
      MarcRecordUtilities.getFixedFieldMaterialTypeDependency(f)));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getPositionHelp(MarcRecordPolicy p,
                                       String t, int start, String v, String m)
  {
    // Callers that do not know the span get a single-position help string.
    return(getPositionHelp(p, t, start, 1, v, m));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getPositionHelp(MarcRecordPolicy p,
                                       String t, int start, int length,
                                       String v, String m)
  {
    // Label and value description are both formatted with full set to true; the value description
    // may join several entries when the value spans positions with separate meanings.
    CatalogRecordPolicy.PolicyInfo pi = getPositionPolicyInfo(p, t, start, m);
    return(formatPositionHelp(t,
      start,
      length,
      v,
      formatPositionLabel(getPolicyInfoLabel(pi), getPolicyInfoFlags(pi), true),
      getPositionValueDescription(p, t, start, v, m, true)));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getCodedPositionHelp(MarcRecordPolicy p,
    String t, String c, int start, int length, String v)
  {
    // Coded lookups take no material type, so null is passed for it.
    CatalogRecordPolicy.PolicyInfo pi =
      getCodedPositionPolicyInfo(p, t, c, start);
    return(formatPositionHelp(t,
      start,
      length,
      v,
      formatPositionLabel(getPolicyInfoLabel(pi), getPolicyInfoFlags(pi), true),
      getCodedPositionValueDescription(p, t, c, start, v, null)));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getIndicatorHelp(MarcRecordPolicy p, MarcRecordFieldIndicator i)
  {
    if(i == null)
      return(null);

    return(getIndicatorHelp(p,
      ((MarcRecordField)i.getField()).getTag().getValue(),
      i.getPosition() + 1,
      i.getValue()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getIndicatorHelp(MarcRecordPolicy p, String t, int i, String v)
  {
    // One flags value is read once and used for both the label and the description, so both show
    // the same obsolete marker.
    CatalogRecordPolicy.PolicyInfo pi = getIndicatorValuePolicyInfo(p, t, i, v);
    int f = getPolicyInfoFlags(pi);
    return(formatIndicatorHelp(t,
      i,
      v,
      formatIndicatorLabel(getPolicyInfoLabel(pi), f, true),
      formatIndicatorDescription(getPolicyInfoDescription(pi), f, true)));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getSubFieldHelp(MarcRecordPolicy p, MarcRecordFieldSubField sf)
  {
    if(sf == null)
      return(null);

    return(getSubFieldHelp(p,
      ((MarcRecordField)sf.getField()).getTag().getValue(),
      sf.getCode()));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static String getSubFieldHelp(MarcRecordPolicy p, String t, String c)
  {
    // Subfield help shows only the description, formatted in full, after the tag and subfield
    // code.
    CatalogRecordPolicy.PolicyInfo pi = getSubFieldPolicyInfo(p, t, c);
    return(formatSubFieldHelp(t,
      c,
      formatSubFieldDescription(getPolicyInfoDescription(pi),
        getPolicyInfoFlags(pi),
        true)));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String getCodedSubFieldHelp(MarcRecordPolicy p,
      String t, MarcRecordCodedFieldPosition fp)
  {
    // fp is dereferenced without a null check; its subfield code, start and current value select
    // the coded value's PolicyInfo.
    CatalogRecordPolicy.PolicyInfo
      pi = getCodedPositionValuePolicyInfo(p, t, fp.getSubFieldCode(), fp.getStart(), fp.getValue());

    return(formatCodedSubFieldHelp(t, fp.getSubFieldCode(), fp,
      formatSubFieldDescription(getPolicyInfoDescription(pi), getPolicyInfoFlags(pi), true)));
  }

  ////////////////////////////////////////////////////////////////////////////////
  // PolicyInfo retrieval
  ////////////////////////////////////////////////////////////////////////////////
  
  public static CatalogRecordPolicy.PolicyInfo getTagPolicyInfo(MarcRecordPolicy p,
                                                                String t)
  {
    // Tag lookup is delegated, as it is shared with non-MARC editing.
    return(CatalogEditorUtilities.getTagPolicyInfo(p, t));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo getPositionPolicyInfo(
    MarcRecordPolicy p, String t, int start, String m)
  {
    // Each lookup method below returns null for a null policy. The format helpers then turn a null
    // label or description into the undefined placeholder, and flags are read from
    // CatalogEditorUtilities.getPolicyInfoFlags.
    if(p == null)
      return(null);

    // The second argument is always null in this class; start and material type identify the
    // position.
    return(p.getPositionPolicyInfo(t, null, start, m));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo getCodedPositionPolicyInfo(
    MarcRecordPolicy p, String t, String c, int start)
  {
    if(p == null)
      return(null);

    return(p.getCodedPositionPolicyInfo(t, c, start));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo getCodedPositionValuePolicyInfo(
    MarcRecordPolicy p, String t, String c, int start, String v)
  {
    if(p == null)
      return(null);

    return(p.getCodedPositionValuePolicyInfo(t, c, start, v));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo getPositionValuePolicyInfo(
    MarcRecordPolicy p, String t, int start, String v, String m)
  {
    if(p == null)
      return(null);

    // The value string v selects which allowed value of the position is described.
    return(p.getPositionValuePolicyInfo(t, null, start, v, m));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo getIndicatorPolicyInfo(
    MarcRecordPolicy p, String t, int i)
  {
    if(p == null)
      return(null);

    return(p.getIndicatorPolicyInfo(t, i));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo getIndicatorValuePolicyInfo(
    MarcRecordPolicy p, String t, int i, String v)
  {
    if(p == null)
      return(null);

    return(p.getIndicatorValuePolicyInfo(t, i, v));
  }

  ////////////////////////////////////////////////////////////////////////////////
  
  public static CatalogRecordPolicy.PolicyInfo getSubFieldPolicyInfo(
    MarcRecordPolicy p, String t, String c)
  {
    if(p == null)
      return(null);

    return(p.getSubFieldPolicyInfo(t, c));
  }

  ////////////////////////////////////////////////////////////////////////////////
  
  public static CatalogRecordPolicy.PolicyInfo getCodedSubFieldPolicyInfo(
    MarcRecordPolicy p, String t, String c)
  {
    if(p == null)
      return(null);

    return(p.getCodedSubFieldPolicyInfo(t, c));
  }

  ////////////////////////////////////////////////////////////////////////////////
  
  public static CatalogRecordPolicy.PolicyInfo[] getTagPolicyInfos(
    MarcRecordPolicy p)
  {
    return(CatalogEditorUtilities.getTagPolicyInfos(p));
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo[] getPositionValuePolicyInfos(
    MarcRecordPolicy p, String t, int start, String m)
  {
    if(p == null)
      return(null);

    // Returns every allowed value of the position, used both for description lists and for
    // building validation regexes.
    return(p.getValidPositionValuesPolicyInfo(t, null, start, m));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo[] getCodedPositionValuePolicyInfos(
    MarcRecordPolicy p, String t, String c, int start)
  {
    if(p == null)
      return(null);

    // Coded value lists are requested without a material type.
    return(p.getValidCodedPositionValuesPolicyInfo(t, c, start, null));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  public static CatalogRecordPolicy.PolicyInfo[] getIndicatorValuePolicyInfos(
    MarcRecordPolicy p, String t, int i)
  {
    if(p == null)
      return(null);

    return(p.getValidIndicatorValuesPolicyInfo(t, i));
  }

  ////////////////////////////////////////////////////////////////////////////////
  
  public static CatalogRecordPolicy.PolicyInfo[] getSubFieldPolicyInfos(
    MarcRecordPolicy p, String t)
  {
    if(p == null)
      return(null);

    return(p.getValidSubFieldCodesPolicyInfo(t));
  }


  ////////////////////////////////////////////////////////////////////////////////
  
  public static String getFixedFieldDefaultValue( MarcRecordPolicy p, String t,
      String m, MarcStandard.Position[] pa, char padChar )
  {
    // A null policy, tag or position array yields null rather than an empty default.
    if((p == null) || (t == null) || (pa == null))
      return(null);
    
    // Each non-null position contributes exactly its declared length, so the result length is the
    // sum of those lengths and null entries contribute nothing.
    StringBuffer v = new StringBuffer();

    for(int i = 0;i < pa.length;++i) {
      MarcStandard.Position position = pa[i];

      if(position != null) {
        int start = position.getStart();
        int length = position.getLength();
        PolicyInfo pi = getPositionPolicyInfo(p, t, start, m);
        // A missing PolicyInfo or default is treated as the empty string, so that position is
        // filled entirely with padChar.
        String defaultValue = (pi != null ? pi.getDefaultValue() : null);
        if(defaultValue == null)
          defaultValue = "";
        int len = defaultValue.length();
        // Short defaults are padded on the right and long ones cut. Example with length 4 and
        // padChar ' ': "ab" becomes "ab  " and "abcdef" becomes "abcd".
        if(len < length) {
          StringBuffer buffer = new StringBuffer();
          buffer.append(defaultValue);
          buffer.append(StringUtilities.valueOf(padChar, length - len));
          defaultValue = buffer.toString();
        } else if(len > length)
          defaultValue = defaultValue.substring(0, length);
        v.append(defaultValue);
      }
    }

    return(v.toString());
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static String getValidPositionValuesRegex(MarcRecordPolicy p,
                                                   String t, int start, String m)
  {
    // Returns null when there is no policy, when the position is not a PositionPolicyInfo, or when
    // no group could be built.
    if(p == null)
      return(null);
    
    // This call uses the three-argument form of getPositionPolicyInfo, whose PositionPolicyInfo
    // supplies the length that bounds the walk.
    PolicyInfo pi = p.getPositionPolicyInfo(t, start, m);
    if(!(pi instanceof MarcRecordPolicy.PositionPolicyInfo))
      return(null);

    int length = ((MarcRecordPolicy.PositionPolicyInfo)pi).getLength();
    int off = start;
    // The walk runs over the half-open range from start to start plus length; each pass appends
    // one or more parenthesised groups.
    int end = start + length;
    StringBuffer buffer = null;
    PolicyInfo[] pia = null;

    while(off < end) {
      pia = p.getValidPositionValuesPolicyInfo(t, off, m);
      // An empty or missing value list at the current offset stops the walk, keeping whatever
      // groups were already built.
      if((pia != null) && (pia.length > 0) &&
         ((pia[0] instanceof PolicyInfo) ||
          (pia[0] instanceof MarcRecordPolicy.PositionPolicyInfo))) {
        // A null regex from buildPositionValuesRegex also stops the walk.
        String regex = buildPositionValuesRegex(pia);
        if(regex == null)
          break;
        if(buffer == null)
          buffer = new StringBuffer();
        // When the values are single characters but the position spans several characters, the
        // group is repeated once per character. Example: allowed values "a" and "b" in a
        // 3-character position give "([ab])([ab])([ab])".
        if((Clib.strLength(pia[0].getValue()) == 1) && (((MarcRecordPolicy.PositionPolicyInfo)pi).getLength() > 1)) {
          for(int i = 0;i < ((MarcRecordPolicy.PositionPolicyInfo)pi).getLength();++i) {
            buffer.append('(');
            buffer.append(regex);
            buffer.append(')');
          }
        } else {
          buffer.append('(');
          buffer.append(regex);
          buffer.append(')');
        }
      } else
        break;

      // The offset advances by the length of the value entry when it has one, otherwise by the
      // length of the whole position, which ends the loop at once.
      if(pia[0] instanceof MarcRecordPolicy.PositionPolicyInfo)
        off += ((MarcRecordPolicy.PositionPolicyInfo)pia[0]).getLength();
      else
        off += ((MarcRecordPolicy.PositionPolicyInfo)pi).getLength();
    }

    // With no group appended the result is null, not an empty pattern.
    return((buffer != null) ? buffer.toString() : null);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String buildPositionValuesRegex(PolicyInfo[] pia)
  {
    // Builds one alternative-set for a single offset: a character class for one-character values,
    // otherwise an alternation of groups.
    if((pia == null) || (pia.length == 0))
      return(null);
    
    StringBuffer buffer = new StringBuffer();
    // The first entry's length decides the form used for the whole array.
    if((pia[0] instanceof MarcRecordPolicy.PositionPolicyInfo) &&
       (((MarcRecordPolicy.PositionPolicyInfo)pia[0]).getLength() == 1)) {
      buffer.append('[');
      for(int i = 0;i < pia.length;++i) {
        PolicyInfo pi = pia[i];
        if(pi != null) {
          String value = pi.getValue();
          // Only non-null values of exactly one character enter the class; '|' is escaped.
          // Example: values "a", "b" and "|" give "[ab\|]".
          if((value != null) && (value.length() == 1)) {
            char c = value.charAt(0);
            if(c == '|')
              buffer.append('\\');
            buffer.append(c);
          }
        }
      }
      buffer.append(']');
    } else {
      // Each value becomes its own parenthesised group, with '|' placed between groups.
      for(int i = 0;i < pia.length;++i) {
        PolicyInfo pi = pia[i];
        // Values equal to "yyyymm" are left out of the alternation.
        if((pi != null) && !pi.getValue().equals("yyyymm")) {
          if(i > 0)
            buffer.append('|');
          buffer.append('(');
          String value = pi.getValue();
          // The value is tested against the named patterns in order (numeric, alphanumeric, date,
          // then "yyyy--"), and only the first match shapes its group.
          if(CatalogEditorUtilities.isNumericValuePattern(value)) {
            buffer.append("[0-9]{");
            buffer.append(value.length());
            buffer.append("}");
          } else if(CatalogEditorUtilities.isAlphaNumericValuePattern(value)) {
            // letters, digits or spaces
            buffer.append("[ a-zA-Z0-9]{");
            // The quantifier repeats the class as many times as the pattern value has characters,
            // so a 3-character pattern gives "[ a-zA-Z0-9]{3}".
            buffer.append(value.length());
            buffer.append("}");
          } else if(CatalogEditorUtilities.isDateValuePattern(value)) {
            // this one matches to any year when the positions require four digits
            // but only to the specific decade/century/millenium when the positions
            // are less than four digits.
            buffer.append("[0-9]{4})|([0-9]{3}[u]{1})|([0-9]{2}[u]{2})|([0-9]{1}[u]{3}");
          } else if(value.equals("yyyy--")) {
            // Four digits followed by two literal dashes.
            buffer.append("[0-9]{4}[-]{2}");
          } else {
            // Any other value is copied character by character, with '|' escaped so it matches
            // literally instead of acting as alternation.
            int len = value.length();
            for(int j = 0;j < len;++j) {
              char c = value.charAt(j);
              if(c == '|')
                buffer.append('\\');
              buffer.append(c);
            }
          }
          buffer.append(')');
        }
      }
    }

    return(buffer.toString());
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  // Field Helper strings
  ////////////////////////////////////////////////////////////////////////////////
  
  static String getPositionValueDescription(MarcRecordPolicy p,
    String t, int start, String v, String m,
    boolean full)
  {
    // Returns null for a null policy; otherwise a description string, or the localized undefined
    // placeholder when nothing could be built.
    if(p == null)
      return(null);

    String s = null;

    // A value matching one whole entry is described directly; only when that lookup fails does the
    // per-character walk below run.
    PolicyInfo pi = getPositionValuePolicyInfo(p, t, start, v, m);
    if(!(pi instanceof MarcRecordPolicy.PositionPolicyInfo)) {
      // The position's own PolicyInfo supplies the span length for the walk; without it the method
      // returns null.
      pi = p.getPositionPolicyInfo(t, start, m);
      if(!(pi instanceof MarcRecordPolicy.PositionPolicyInfo))
        return(null);
      
      int length = ((MarcRecordPolicy.PositionPolicyInfo)pi).getLength();
      int end = start + length;
      ArrayList al = new ArrayList();
      PolicyInfo pi1;
      // each value info may span several positions; advance by its length
      for(int i = start;i < end;i += ((MarcRecordPolicy.PositionPolicyInfo)pi1).getLength()) {
        // Each step looks up one character of v, at offset i - start. The walk stops when v has
        // no character left. Example: start 18 with length 4 reads v
        // characters 0 to 3.
        if((i - start) >= v.length())
          break;
        // The lookup uses the single character of v at offset i - start together with the absolute
        // position i. The loop then steps by that entry's length, so an entry covering two
        // positions skips the character after it.
        pi1 = getPositionValuePolicyInfo(p, t, i, v.substring(i - start, i - start + 1), m);
        if(pi1 instanceof MarcRecordPolicy.PositionPolicyInfo) {
          // Entries without a description are skipped, and an entry whose description text equals
          // one already collected is dropped, so repeated meanings appear once.
          String d = getPolicyInfoDescription(pi1);
          if(d != null) {
            boolean found = false;
            int size = al.size();
            for(int j = 0;j < size;++j) {
              if(d.equals(getPolicyInfoDescription((PolicyInfo)al.get(j)))) {
                found = true;
                break;
              }
            }
            if(!found)
              al.add(pi1);
          }
        } else
          break;
      }
      // The collected descriptions are joined with COMMA_SEPARATOR, each carrying its own obsolete
      // marker.
      if(al.size() > 0) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0,size = al.size();i < size;++i) {
          PolicyInfo pi2 = (PolicyInfo)al.get(i);
          String d = getPolicyInfoDescription(pi2);
          if((d != null) && (d.length() > 0)) {
            if(i > 0)
              buffer.append(COMMA_SEPARATOR);
            buffer.append(formatPositionDescription(d,  getPolicyInfoFlags(pi2), full));
          }
        }
        s = buffer.toString();
      }
    } else
      s = formatPositionDescription(getPolicyInfoDescription(pi), getPolicyInfoFlags(pi), full);

    // An empty walk leaves s null, and the placeholder is returned instead.
    return((s != null) ? s : localize(_UNDEFINED));
  }

  ////////////////////////////////////////////////////////////////////////////////
  
  static String getCodedPositionValueDescription(MarcRecordPolicy p,
                                                 String t, String c, int start,
                                                 String v, String m)
  {
    // Mirrors getPositionValueDescription for coded positions; m is not used in the lookups.
    if(p == null)
      return(null);

    String s = null;

    // The full value v is tried first as one entry at start.
    PolicyInfo pi = getCodedPositionValuePolicyInfo(p, t, c, start, v);
    if(!(pi instanceof MarcRecordPolicy.PositionPolicyInfo)) {
      pi = p.getCodedPositionPolicyInfo(t, c, start);
      if(!(pi instanceof MarcRecordPolicy.PositionPolicyInfo))
        return(null);
      
      int length = ((MarcRecordPolicy.PositionPolicyInfo)pi).getLength();
      int end = start + length;
      ArrayList al = new ArrayList();
      PolicyInfo pi1;
      // The walk steps by each entry's length, as in getPositionValueDescription.
      for(int i = start;i < end;i += ((MarcRecordPolicy.PositionPolicyInfo)pi1).getLength()) {
        // Unlike the fixed-field walk, the whole value v is passed at every offset instead of one
        // character.
        pi1 = getCodedPositionValuePolicyInfo(p, t, c, i, v);
        if(pi1 instanceof MarcRecordPolicy.PositionPolicyInfo) {
          String d = getPolicyInfoDescription(pi1);
          if(d != null) {
            boolean found = false;
            int size = al.size();
            for(int j = 0;j < size;++j) {
              if(d.equals(getPolicyInfoDescription((PolicyInfo)al.get(j)))) {
                found = true;
                break;
              }
            }
            if(!found)
              al.add(pi1);
          }
        } else
          break;
      }
      if(al.size() > 0) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0,size = al.size();i < size;++i) {
          PolicyInfo pi2 = (PolicyInfo)al.get(i);
          String d = getPolicyInfoDescription(pi2);
          if((d != null) && (d.length() > 0)) {
            if(i > 0)
              buffer.append(COMMA_SEPARATOR);
            // Coded descriptions are always formatted with full set to false.
            buffer.append(formatPositionDescription(d,  getPolicyInfoFlags(pi2), false));
          }
        }
        s = buffer.toString();
      }
    } else
      s = formatPositionDescription(getPolicyInfoDescription(pi), getPolicyInfoFlags(pi), false);

    return((s != null) ? s : localize(_UNDEFINED));
  }

  static String getPolicyInfoLabel(PolicyInfo pi)
  {
    // Without an indicator string no display variation is requested.
    return(getPolicyInfoLabel(pi, null));
  }

  static String getPolicyInfoLabel(PolicyInfo pi, String i)
  {
    String s = null;
    // Field policies may supply a label variant for the given indicator string; when that yields
    // null, or the info is not a field policy, the generic label is used.
    if(pi instanceof CatalogRecordPolicy.FieldPolicyInfo)
      s = ((CatalogRecordPolicy.FieldPolicyInfo)pi).getDisplayVariationLabel(i);
    if(s == null)
      s = CatalogEditorUtilities.getPolicyInfoLabel(pi);

    return(s);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String getPolicyInfoDescription(PolicyInfo pi)
  {
    // Description and flags are read through CatalogEditorUtilities, so a null PolicyInfo is
    // handled there.
    return(CatalogEditorUtilities.getPolicyInfoDescription(pi));
  }

  ////////////////////////////////////////////////////////////////////////////////

  static int getPolicyInfoFlags(PolicyInfo pi)
  {
    return(CatalogEditorUtilities.getPolicyInfoFlags(pi));
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String appendRepeatable(String s, boolean full)
  {
    return(CatalogEditorUtilities.appendRepeatable(s, full));
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String appendObsolete(String s, boolean full)
  {
    return(CatalogEditorUtilities.appendObsolete(s, full));
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String formatPositionLabel(String l, int flags, boolean full)
  {
    // Labels and descriptions below share this shape: null becomes the localized placeholder, then
    // markers are appended according to the flag bits.
    if(l == null)
      l = localize(_UNDEFINED);
    if((flags & FLAG_OBSOLETE) != 0)
      l = appendObsolete(l, full);
    return(l);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String formatIndicatorLabel(String l, int flags, boolean full)
  {
    if(l == null)
      l = localize(_UNDEFINED);
    if((flags & FLAG_OBSOLETE) != 0)
      l = appendObsolete(l, full);
    return(l);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String formatSubFieldLabel(String l, int flags, boolean full)
  {
    if(l == null)
      l = localize(_UNDEFINED);
    // Repeatable is appended before obsolete, so a label with both flags ends with the obsolete
    // marker.
    if((flags & FLAG_REPEATABLE) != 0)
      l = appendRepeatable(l, full);
    if((flags & FLAG_OBSOLETE) != 0)
      l = appendObsolete(l, full);
    return(l);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String formatPositionDescription(String d, int f, boolean full)
  {
    // Position descriptions only ever get the obsolete marker, never the repeatable one.
    if(d == null)
      d = localize(_UNDEFINED);
    if((f & FLAG_OBSOLETE) != 0)
      d = appendObsolete(d, full);
    return(d);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String formatIndicatorDescription(String d, int f, boolean full)
  {
    if(d == null)
      d = localize(_UNDEFINED);
    if((f & FLAG_OBSOLETE) != 0)
      d = appendObsolete(d, full);
    return(d);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String formatSubFieldDescription(String d, int f, boolean full)
  {
    if(d == null)
      d = localize(_UNDEFINED);
    // As with subfield labels, the repeatable marker precedes the obsolete one.
    if((f & FLAG_REPEATABLE) != 0)
      d = appendRepeatable(d, full);
    if((f & FLAG_OBSOLETE) != 0)
      d = appendObsolete(d, full);
    return(d);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String formatContentsHelp(String t, String v, String d)
  {
    // A null result from CatalogEditorUtilities becomes the empty string, and the date suffix is
    // then not added.
    String h = CatalogEditorUtilities.formatContentsHelp(t, v, d);
    if(h == null) {
      h = "";
    } else if((v != null) && FIELD_005_TAG.equals(t)) {
      StringBuffer b = new StringBuffer(h);
      // parse the value as an ISO 8601 date and use it to create an additional formatted string
      b.append(COMMA_SEPARATOR);
      b.append(OPEN_SINGLE_QUOTE);
      b.append(v);
      b.append(CLOSE_SINGLE_QUOTE);
      b.append(DASH_SEPARATOR);
      // Style 1 and calendar 2 are used; a value that does not parse shows the undefined
      // placeholder.
      String f = formatIso8601Date(v, 1, 2);
      b.append((f != null) ? f : localize(_UNDEFINED));
      h = b.toString();
    }
    return(h);
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String formatPositionHelp(String t,
                                   int start, int length, String v, String l,
                                   String d)
  {
    // A null tag, negative start or length below 1 yields an empty string rather than a partial
    // line.
    if((t == null) || (start < 0) || (length < 1))
      return("");

    StringBuffer buffer = new StringBuffer();
    buffer.append(localize(TAG));
    buffer.append(SPACE_SEPARATOR);
    buffer.append(t);
    // Spans longer than one character print the plural key with a first-to-last range; a single
    // character prints POSITION and the start.
    if(length > 1) {
      buffer.append(COMMA_SEPARATOR);
      buffer.append(localize(POSITION_PLURAL));
      buffer.append(SPACE_SEPARATOR);
      buffer.append(start);
      buffer.append(SHORT_DASH);
      // Start 7 with length 4 shows "7-10".
      buffer.append(start + length - 1);
    } else {
      buffer.append(COMMA_SEPARATOR);
      buffer.append(localize(POSITION));
      buffer.append(SPACE_SEPARATOR);
      buffer.append(start);
    }
    buffer.append(DASH_SEPARATOR);
    buffer.append(l);
    // Without a value the help ends after the label.
    if(v != null) {
      buffer.append(COMMA_SEPARATOR);
      buffer.append(OPEN_SINGLE_QUOTE);
      buffer.append(v);
      buffer.append(CLOSE_SINGLE_QUOTE);
      buffer.append(DASH_SEPARATOR);
      // Field 008 values lying wholly within positions 0 to 5 are shown as a formatted file date
      // in place of d. Example: start 0 and length 6 ends at 5, so it qualifies; start 4 and
      // length 3 ends at 6, so d is used.
      if(FIELD_008_TAG.equals(t) && (start >= FIELD_008_FILE_DATE_POSITION_START) && ((start + length - 1) <= FIELD_008_FILE_DATE_POSITION_END))
        buffer.append(formatField008FileDate(v, 1));
      else
        buffer.append(d);
    }

    return(buffer.toString());
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  static String formatIndicatorHelp(String t,
                                    int i, String v, String l, String d)
  {
    // Only a null tag suppresses indicator help; a null label is appended as given.
    if(t == null)
      return("");

    StringBuffer buffer = new StringBuffer();
    buffer.append(localize(TAG));
    buffer.append(SPACE_SEPARATOR);
    buffer.append(t);
    buffer.append(COMMA_SEPARATOR);
    buffer.append(localize(INDICATOR));
    buffer.append(SPACE_SEPARATOR);
    // The indicator number is printed as passed; callers in this class pass it 1-based.
    buffer.append(i);
    buffer.append(DASH_SEPARATOR);
    buffer.append(l);
    if(v != null) {
      buffer.append(COMMA_SEPARATOR);
      buffer.append(OPEN_SINGLE_QUOTE);
      buffer.append(v);
      buffer.append(CLOSE_SINGLE_QUOTE);
      buffer.append(DASH_SEPARATOR);
      buffer.append(d);
    }

    return(buffer.toString());
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  static String formatSubFieldHelp(String t, String c, String d)
  {
    // Both tag and code are required; the description follows the code directly.
    if((t == null) || (c == null))
      return("");

    StringBuffer buffer = new StringBuffer();
    buffer.append(localize(TAG));
    buffer.append(SPACE_SEPARATOR);
    buffer.append(t);
    buffer.append(COMMA_SEPARATOR);
    buffer.append(localize(SUBFIELD));
    buffer.append(SPACE_SEPARATOR);
    buffer.append(c);
    buffer.append(DASH_SEPARATOR);
    buffer.append(d);
    return(buffer.toString());
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  static String formatCodedSubFieldHelp(String t, String c, MarcRecordCodedFieldPosition p, String d)
  {
    // Like formatSubFieldHelp, but after the code it adds the coded position range and the quoted
    // position value; p must not be null.
    if((t == null) || (c == null))
      return("");

    StringBuffer buffer = new StringBuffer();
    buffer.append(localize(TAG));
    buffer.append(SPACE_SEPARATOR);
    buffer.append(t);
    buffer.append(COMMA_SEPARATOR);
    buffer.append(localize(SUBFIELD));
    buffer.append(SPACE_SEPARATOR);
    buffer.append(c);
    buffer.append(DASH_SEPARATOR);
    
    // The range is printed as in formatPositionHelp, but without a leading comma because the dash
    // separator already precedes it.
    if(p.getLength() > 1) {
      buffer.append(localize(POSITION_PLURAL));
      buffer.append(SPACE_SEPARATOR);
      buffer.append(p.getStart());
      buffer.append(SHORT_DASH);
      buffer.append(p.getStart() + p.getLength() - 1);
    } else {
      buffer.append(localize(POSITION));
      buffer.append(SPACE_SEPARATOR);
      buffer.append(p.getStart());
    }
    
    buffer.append(DASH_SEPARATOR);
    buffer.append(OPEN_SINGLE_QUOTE);
    buffer.append(p.getValue());
    buffer.append(CLOSE_SINGLE_QUOTE);
    buffer.append(DASH_SEPARATOR);
    buffer.append(d);
    return(buffer.toString());
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  // Field policy arrays
  ////////////////////////////////////////////////////////////////////////////////

  static String[] formatPolicyInfos(PolicyInfo[] pia,
                                    CatalogEditorUtilities.PolicyInfoFormatter f)
  {
    // Defaults full to true.
    return(formatPolicyInfos(pia, f, true));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  static String[] formatPolicyInfos(PolicyInfo[] pia,
                                    CatalogEditorUtilities.PolicyInfoFormatter f,
                                    boolean full)
  {
    // Applies the formatter to each PolicyInfo in CatalogEditorUtilities, which owns the array
    // handling.
    return(CatalogEditorUtilities.formatPolicyInfos(pia, f, full));
  }
  
  ////////////////////////////////////////////////////////////////////////////////

  private MarcEditorUtilities() {}

  ///////////////////////// PolicyInfoFormatter classes //////////////////////////

  static class PositionDescriptionPolicyInfoFormatter
    extends CatalogEditorUtilities.AbstractPolicyInfoFormatter {

    /**
     * The four formatter classes adapt one format helper each to the formatter interface of
     * CatalogEditorUtilities; the full flag comes from the constructor through full().
     */
    public PositionDescriptionPolicyInfoFormatter(boolean full) {
      super(full);
    }
    
    @Override
    public String format(PolicyInfo pi) {
      // Renders one allowed value for position description lists, used for both fixed and coded
      // positions.
      return(formatPositionDescription(MarcEditorUtilities.getPolicyInfoDescription(pi),
        MarcEditorUtilities.getPolicyInfoFlags(pi),
        full()));
    }
  }

  ////////////////////////////////////////////////////////////////////////////////

  static class IndicatorDescriptionPolicyInfoFormatter
    extends CatalogEditorUtilities.AbstractPolicyInfoFormatter {
    
    public IndicatorDescriptionPolicyInfoFormatter(boolean full) {
      super(full);
    }
    
    @Override
    public String format(PolicyInfo pi) {
      // Renders one allowed indicator value with its obsolete marker.
      return(formatIndicatorDescription(MarcEditorUtilities.getPolicyInfoDescription(pi),
        MarcEditorUtilities.getPolicyInfoFlags(pi),
        full()));
    }
  }

  ////////////////////////////////////////////////////////////////////////////////

  static class SubFieldDescriptionPolicyInfoFormatter
    extends CatalogEditorUtilities.AbstractPolicyInfoFormatter {
    
    public SubFieldDescriptionPolicyInfoFormatter(boolean full) {
      super(full);
    }
    
    @Override
    public String format(PolicyInfo pi) {
      // Renders one subfield description with repeatable and obsolete markers.
      return(formatSubFieldDescription(MarcEditorUtilities.getPolicyInfoDescription(pi),
        MarcEditorUtilities.getPolicyInfoFlags(pi),
        full()));
    }
  }

  ////////////////////////////////////////////////////////////////////////////////

  static class SubFieldLabelPolicyInfoFormatter
    extends CatalogEditorUtilities.AbstractPolicyInfoFormatter {
    
    public SubFieldLabelPolicyInfoFormatter(boolean full) {
      super(full);
    }
    
    @Override
    public String format(PolicyInfo pi) {
      // Renders one subfield label; the generic label is used because no indicator string is
      // passed.
      return(formatSubFieldLabel(MarcEditorUtilities.getPolicyInfoLabel(pi),
        MarcEditorUtilities.getPolicyInfoFlags(pi),
        full()));
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
}
