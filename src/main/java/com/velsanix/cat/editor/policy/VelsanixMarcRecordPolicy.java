/*
 * Builds the editor's policy descriptions (labels, descriptions, defaults, flags and valid-value
 * lists) for fields, subfields, indicators and fixed or coded character positions of MARC records,
 * on top of MarcRecordPolicy. Every lookup goes to VelsanixPolicyUtilities, and most are keyed by
 * the current record format. setRecordFormat clears the inherited cache whenever that format
 * changes. Tag 007 is handled apart: for MARC formats 1 and 4 its positions come from Layout
 * policies, and for format 16 from LayoutCommInfo policies, chosen by the first character of a
 * category code. Other tags use Fixed or Coded policies. Valid-value strings are parsed into maps
 * or PolicyInfo arrays by shared helpers, which also convert stored symbols before use.
 */
package com.velsanix.cat.editor.policy;

import com.velsanix.cat.editor.util.VelsanixPolicyUtilities;
import com.velsanix.cat.shared.util.VelsanixUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.hatwrapper.marcplcy.MarcStandardPolicy;
import com.velsanix.hatwrapper.policies.Coded;
import com.velsanix.hatwrapper.policies.Display;
import com.velsanix.hatwrapper.policies.Entry;
import com.velsanix.hatwrapper.policies.Fixed;
import com.velsanix.hatwrapper.policies.Layout;
import com.velsanix.hatwrapper.policies.LayoutCommInfo;
import com.velsanix.hatwrapper.policies.PhysicalDescription007;
import com.velsanix.hatwrapper.policies.PhysicalDescription007ForCommInfo;
import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.ScanToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Marc record policy whose lookups all go through VelsanixPolicyUtilities and are keyed by the
 * current record format. Cache keys are prefixed with that format and '&', so entries for
 * different formats do not collide.
 */
public class VelsanixMarcRecordPolicy extends MarcRecordPolicy {

  protected static final char KEY_STANDARD_KEY_DELIMITER = '&';

  /**
   * The record format passed to every format-keyed lookup below and prefixed to each cache key.
   * Outside the constructor it changes only in setRecordFormat, which also clears the cache.
   */
  private String m_recordFormat;

  /**
   * As the first character of a valid-indicator string it means any indicator. After a code in a
   * valid-subfields string it marks that code repeatable. Both constants hold the same character,
   * and parseSubFieldCodes never treats it as a code of its own.
   */
  private static final char ANY_INDICATOR = '*';
  private static final char REPEATABLE_SUBFIELD = '*';
  private static final String FIELD_TAG_007 = "007";
  /**
   * Replacement used when a valid-indicator string starts with ANY_INDICATOR: a blank followed by
   * the ten digits, giving eleven one-character values after parseIndicatorValues.
   */
  private static final String ALL_INDICATORS = " 0123456789";

  /**
   * Data type names that getEntryValueType recognises. The comparison is exact and case-sensitive,
   * so any other spelling maps to VALUE_TYPE_NONE.
   */
  private static final String DATA_TYPE_ALPHABETIC = "ALPHABETIC";
  private static final String DATA_TYPE_NUMERIC = "NUMERIC";
  private static final String DATA_TYPE_ALPHANUMERIC = "ALPHANUM";
  private static final String DATA_TYPE_PRINTABLE = "PRINTABLE";
  private static final String DATA_TYPE_ANY = "ANY";

  /** Subfield codes that are flagged as internal */
  private static final String SPECIAL_SUBFIELD_CODES = "?=";

  /**
   * The MARC format goes to the base class and later decides how tag 007 positions are looked up;
   * the record format keys the policy tables.
   */
  public VelsanixMarcRecordPolicy(int marcFormat, String recordFormat) {
    super(marcFormat);
    m_recordFormat = recordFormat;
  }

  public String getRecordFormat() {
    return m_recordFormat;
  }

  public void setRecordFormat(String recordFormat) {
    // Setting the same format, as compared by StringUtilities.equals, returns early, so the cache
    // survives repeated calls with an unchanged value.
    if (StringUtilities.equals(recordFormat, m_recordFormat)) {
      return;
    }

    m_recordFormat = recordFormat;
    // Drops policy info cached under the previous format before any lookup for the new one.
    clearCache();
  }

  /**
   * Builds the policy of a whole field from its Entry, or returns null when the current record
   * format has no entry for the tag.
   */
  protected CatalogRecordPolicy.PolicyInfo createFieldPolicyInfo(String tag) {
    Entry entry = getEntryFormatPolicy(tag);
    if (entry == null) {
      return null;
    }
    String label = localize(entry.getDescription());
    String description = localize(entry.getLongDescription());
    String defaultVal = entry.getDefaultValue();
    int minLength = entry.getMinimumSize();
    int maxLength = entry.getMaximumSize();
    int valueType = getEntryValueType(entry);
    String regEx = entry.getEntryType();
    int flags = 0;
    // Starting from zero flags, the result is REQUIRED for a required entry, plus either
    // CREATABLE|DELETABLE for an editable entry or READONLY otherwise. Example: a required,
    // non-editable entry yields REQUIRED|READONLY.
    if (entry.getRequired()) {
      flags |= PolicyInfo.FLAG_REQUIRED;
    } else {
      flags &= ~PolicyInfo.FLAG_REQUIRED;
    }
    if (entry.getEditable()) {
      flags &= ~PolicyInfo.FLAG_READONLY;
      flags |= PolicyInfo.FLAG_CREATABLE | PolicyInfo.FLAG_DELETABLE;
    } else {
      flags |= PolicyInfo.FLAG_READONLY;
      flags &= ~(PolicyInfo.FLAG_CREATABLE | PolicyInfo.FLAG_DELETABLE);
    }
    CatalogRecordPolicy.FieldPolicyInfo info = new CatalogRecordPolicy.FieldPolicyInfo(label, description, tag, defaultVal,
        regEx, minLength, maxLength, valueType, flags);
    // Display variations are looked up by tag under the current record format and attached after
    // construction.
    info.setDisplayVariations(getDisplayVariations(tag));
    return info;
  }

  /**
   * Describes one subfield code of a tag. A code listed in the entry's valid subfields is accepted
   * as is. A code missing from that list is still accepted, flagged obsolete, if it has a
   * description.
   */
  protected PolicyInfo createSubFieldPolicyInfo(String tag, String subfieldCode) {
    Entry entry = getEntryFormatPolicy(tag);
    if (entry == null) {
      return null;
    }
    // Example: valid subfields "ab*c" parse to ["a", "b*", "c"], so "b" is present and repeatable,
    // while "a" is present but not repeatable.
    ArrayList validSubfields = parseSubFieldCodes(entry.getValidSubfields());
    int flags = 0;
    // Maps each subfield code to its raw description, read from "description;code" items separated
    // by '^'.
    HashMap validDesc = createHashMapValidValues(entry.getSubfieldDescriptions());

    boolean invalidSubField = !isSubFieldCodePresent(subfieldCode, validSubfields);
    if (invalidSubField) {
      // A code that is neither valid nor described has no policy at all, so null is returned
      // rather than an obsolete entry.
      if (!validDesc.containsKey(subfieldCode)) {
        return null;
      }
      flags |= PolicyInfo.FLAG_OBSOLETE;
    }
    boolean repeatable = isSubFieldCodeRepeatable(subfieldCode, validSubfields);
    if (repeatable) {
      flags |= PolicyInfo.FLAG_REPEATABLE;
    }
    String value = (String) validDesc.get(subfieldCode);
    CatalogRecordPolicy.PolicyInfo info;
    if (value != null) {
      // The localized description serves as both label and description.
      info = new CatalogRecordPolicy.PolicyInfo(localize(value.toString()), localize(value.toString()), subfieldCode, flags);
    } else {
      info = new CatalogRecordPolicy.PolicyInfo(null, null, subfieldCode, flags);
    }
    return info;
  }

  /**
   * Describes indicator 1 or 2 of a tag. The label and description both come from that indicator's
   * localized description, and the default comes from the entry's default indicator for the same
   * position.
   */
  protected PolicyInfo createIndicatorPolicyInfo(String tag, int position) {
    Entry entry = getEntryFormatPolicy(tag);
    if (entry == null) { return null; }

    // an indicator without valid indicator characters gets no policy info
    String validIndicators = null;
    if (position == 1) {
      validIndicators = entry.getValidIndicators1();
    } else if (position == 2) {
      validIndicators = entry.getValidIndicators2();
    }
    // Checked first, so an indicator with no valid characters gets no policy even when a
    // description exists for it.
    if (StringUtilities.length(validIndicators) == 0) {
      return null;
    }

    String defaultIndicator = null;
    if (position == 1) {
      defaultIndicator = entry.getDefaultIndicator1();
    } else if (position == 2) {
      defaultIndicator = entry.getDefaultIndicator2();
    }

    PolicyInfo info = null;
    if (position == 1) {
      info = new PolicyInfo(localize(entry.getDescIndicator1()), localize(entry.getDescIndicator1()), null, defaultIndicator, 0);
    } else if (position == 2) {
      info = new PolicyInfo(localize(entry.getDescIndicator2()), localize(entry.getDescIndicator2()), null, defaultIndicator, 0);
    } else {
      info = new PolicyInfo(null, null, null, defaultIndicator, 0);
    }
    return info;
  }

  /**
   * Describes one indicator value. A value outside the valid set that still has a description
   * keeps that description and is flagged obsolete.
   */
  protected PolicyInfo createIndicatorValuePolicyInfo(String tag, int position, String value) {
    Entry entry = getEntryFormatPolicy(tag);
    if (entry == null) { return null; }

    String validIndicators = null;
    if (position == 1) {
      validIndicators = entry.getValidIndicators1();
    } else if (position == 2) {
      validIndicators = entry.getValidIndicators2();
    }
    // A valid-indicator string starting with '*' accepts any indicator, so it is replaced by blank
    // plus digits before parsing; any characters after the '*' are ignored.
    if (StringUtilities.length(validIndicators) > 0 && validIndicators.charAt(0) == ANY_INDICATOR) {
      validIndicators = VelsanixMarcRecordPolicy.ALL_INDICATORS;
    }
    ArrayList validIndValues = parseIndicatorValues(validIndicators);
    // Stays null only for positions other than 1 and 2, because createHashMapValidValues always
    // returns a map, possibly an empty one.
    HashMap validValuesDesc = null;
    if (position == 1) {
      validValuesDesc = createHashMapValidValues(entry.getValidValuesIndicator1());
    } else if (position == 2) {
      validValuesDesc = createHashMapValidValues(entry.getValidValuesIndicator2());
    }
    PolicyInfo info = null;
    if (validValuesDesc != null) {
      boolean invalidIndValue = !isIndicatorValuePresent(value, validIndValues);
      int flags = 0;
      if (invalidIndValue) {
        flags |= PolicyInfo.FLAG_OBSOLETE;
      }
      // The lookup uses the whole value string, which for an indicator is one character.
      String valueDesc = (String) validValuesDesc.get(value);
      if (valueDesc != null) {
        if (position == 1) {
          info = new PolicyInfo(localize(entry.getDescIndicator1()), localize(valueDesc.toString()), value, flags);
        } else if (position == 2) {
          info = new PolicyInfo(localize(entry.getDescIndicator2()), localize(valueDesc.toString()), value, flags);
        } else {
          info = new PolicyInfo(null, localize(valueDesc.toString()), value, flags);
        }
      } else {
        // Without a description the info carries only the value and no flags, so an undescribed
        // value is not marked obsolete even when it is outside the valid set.
        info = new PolicyInfo(null, null, value, 0);
      }
    } else {
      info = new PolicyInfo(null, null, value, 0);
    }
    return info;
  }

  /**
   * Describes a character position of a field; for a non-null subfield it returns null. For 007 in
   * MARC formats 1 and 4 it uses the Layout for that position and category code. In every other
   * case it uses the Fixed policy for tag, position and value code.
   */
  protected PolicyInfo createPositionPolicyInfo(String tag, String subfield, int position, String value) {
    PolicyInfo info = null;
    if (subfield == null) {
      // 'value' is the value code ('a', 'c', etc.)
      if (getMarcFormat() == 1 || getMarcFormat() == 4) {
        if (FIELD_TAG_007.equals(tag)) {
          // Only the first character of value selects the layout, and an empty value gives no
          // layout, so the info stays null.
          Layout layout = getLayoutPolicy(position, value);
          if (layout != null) {
            info = new PositionPolicyInfo(localize(layout.getLayoutName()), localize(layout.getDescription()), null,
                getLayoutDefault(layout, value), layout.getStart(), layout.getLength(), 0);
          }
        } else {
          Fixed fixedFormat = getFixedFormatPolicy(tag, position, value);
          if (fixedFormat != null) {
            info = new PositionPolicyInfo(localize(fixedFormat.getFixedName()), localize(fixedFormat.getDescription()), null,
                fixedFormat.getFixedDefault(), fixedFormat.getPosition(), fixedFormat.getLength(), 0);
          }
        }
      } else {
        Fixed fixedFormat = getFixedFormatPolicy(tag, position, value);
        if (fixedFormat != null) {
          info = new PositionPolicyInfo(localize(fixedFormat.getFixedName()), localize(fixedFormat.getDescription()), null,
              fixedFormat.getFixedDefault(), fixedFormat.getPosition(), fixedFormat.getLength(), 0);
        }
      }
    }
    return info;
  }

  /**
   * Describes a position inside a subfield from its Coded policy keyed by tag, subfield and
   * position, or returns null when there is none.
   */
  protected PolicyInfo createCodedPositionPolicyInfo(String tag, String subfield, int position) {
    PolicyInfo info = null;
    Coded coded = getCodedFormatPolicy(tag, subfield, position);
    if (coded != null) {
      info = new PositionPolicyInfo(localize(coded.getFixedName()), localize(coded.getDescription()), null, coded.getCodedDefault(),
          coded.getPosition(), coded.getLength(), 0);
    }
    return info;
  }

  /**
   * Describes one value at a position. The info is first built from the position's policy, which
   * valueCode selects; for 007 layouts only its first character is used. When a description for
   * value is found, it replaces the info's label and description.
   */
  protected PolicyInfo createPositionValuePolicyInfo(String tag, String subfield, int position, String value, String valueCode) {
    PolicyInfo info = null;
    HashMap validValsDesc = null;
    int validLength = 0;
    if (FIELD_TAG_007.equals(tag)) {
      // For 007, MARC formats 1 and 4 read Layout policies and format 16 reads LayoutCommInfo; for
      // any other format no policy is read here and info stays null.
      if (getMarcFormat() == 1 || getMarcFormat() == 4) {
        Layout layout = getLayoutPolicy(position, valueCode);
        if (layout != null) {
          info = new PositionPolicyInfo(localize(layout.getLayoutName()), localize(layout.getDescription()), null,
              getLayoutDefault(layout, valueCode), layout.getStart(), layout.getLength(), 0);
          // set the value descriptions
          validValsDesc = createHashMapValidValues(layout.getValidValues());
          // The layout length caps how long a value may be and still be described below.
          validLength = layout.getLength();
        }
      } else if (getMarcFormat() == 16) {
        LayoutCommInfo layout = getCommInfoLayoutPolicy(position, valueCode);
        if (layout != null) {
          info = new PositionPolicyInfo(localize(layout.getLayoutName()), localize(layout.getDescription()), null,
              getCommInfoLayoutDefault(layout, valueCode), layout.getStart(), layout.getLength(), 0);
          // set the value descriptions
          validValsDesc = createHashMapValidValues(layout.getValidValues());
          validLength = layout.getLength();
        }
      }
      String valueDesc = null;
      // Position 0 of 007 holds the category of material, so its description is the category name
      // for the value's first character, for formats 1, 4 and 16 alike.
      if (position == 0) {
        if (getMarcFormat() == 1 || getMarcFormat() == 4) {
          // category of material
          valueDesc = VelsanixPolicyUtilities.getPhysicalDescription007NameFromCode(value.charAt(0));
        } else if (getMarcFormat() == 16) {
          // category of material
          valueDesc = VelsanixPolicyUtilities.getPhysicalDescription007NameFromCode(value.charAt(0));
        }
      } else if (value != null && validLength >= value.length() && validValsDesc != null) {
        Object valueDescObj = validValsDesc.get(value);
        if (valueDescObj == null) {
          StringBuffer sb = new StringBuffer();
          int i = 0;
          // valueDesc is assigned only after the loop, so every character of value is looked up;
          // characters without a description are skipped.
          while (valueDesc == null && i < value.length()) {
            valueDescObj = validValsDesc.get(value.substring(i, i + 1));
            if (valueDescObj != null) {
              if (sb.length() > 0) {
                sb.append(" / ");
              }
              sb.append(valueDescObj.toString());
            }
            i++;
          }
          if (sb.length() > 0) {
            valueDesc = sb.toString();
          }
        } else {
          valueDesc = valueDescObj.toString();
        }
      }
      // info is null when no layout was found, in which case the description found is not used.
      if (valueDesc != null && info != null) {
        info.setLabel(localize(valueDesc));
        info.setDescription(localize(valueDesc));
      }
    } else {
      // For tags other than 007, the Fixed policy keyed by tag, position and value code is used
      // whatever the MARC format.
      Fixed fixedFormat = getFixedFormatPolicy(tag, position, valueCode);
      if (fixedFormat != null) {
        info = new PositionPolicyInfo(localize(fixedFormat.getFixedName()), localize(fixedFormat.getDescription()), null,
            fixedFormat.getFixedDefault(), fixedFormat.getPosition(), fixedFormat.getLength(), 0);
        info.setDefaultValue(fixedFormat.getFixedDefault());
        // set the value descriptions
        validValsDesc = createHashMapValidValues(fixedFormat.getValidValues());
        String valueDesc = null;
        // The same lookup as for 007, whole value first and then each character, bounded by the
        // fixed position's length.
        if (value != null && fixedFormat.getLength() >= value.length() && validValsDesc != null) {
          Object valueDescObj = validValsDesc.get(value);
          if (valueDescObj == null) {
            StringBuffer sb = new StringBuffer();
            int i = 0;
            while (valueDesc == null && i < value.length()) {
              valueDescObj = validValsDesc.get(value.substring(i, i + 1));
              if (valueDescObj != null) {
                if (sb.length() > 0) {
                  sb.append(" / ");
                }
                sb.append(valueDescObj.toString());
              }
              i++;
            }
            if (sb.length() > 0) {
              valueDesc = sb.toString();
            }
          } else {
            valueDesc = valueDescObj.toString();
          }
        }
        if (valueDesc != null && info != null) {
          info.setLabel(localize(valueDesc));
          info.setDescription(localize(valueDesc));
        }
      }
    }
    return info;
  }

  /**
   * Coded counterpart of createPositionValuePolicyInfo for positions inside a subfield. Unlike the
   * fixed path, the value itself is stored in the info. Null is returned when no Coded policy
   * exists for the tag, subfield and position.
   */
  protected PolicyInfo createCodedPositionValuePolicyInfo(String tag, String subfield, int position, String value) {
    PolicyInfo info = null;
    HashMap validValsDesc = null;
    String valueDesc = null;
    Coded coded = getCodedFormatPolicy(tag, subfield, position);
    if (coded == null) {
      return null;
    }
    if (coded != null) {
      info = new PositionPolicyInfo(localize(coded.getFixedName()), localize(coded.getDescription()), value, coded.getCodedDefault(),
          coded.getPosition(), coded.getLength(), 0);
    }
    info.setDefaultValue(coded.getCodedDefault());
    validValsDesc = createHashMapValidValues(coded.getValidValues());
    // Whole value first, then each character joined with " / ", and only when the value fits
    // within the coded length.
    if (value != null && coded.getLength() >= value.length() && validValsDesc != null) {
      Object valueDescObj = validValsDesc.get(value);
      if (valueDescObj == null) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (valueDesc == null && i < value.length()) {
          valueDescObj = validValsDesc.get(value.substring(i, i + 1));
          if (valueDescObj != null) {
            if (sb.length() > 0) {
              sb.append(" / ");
            }
            sb.append(valueDescObj.toString());
          }
          i++;
        }
        if (sb.length() > 0) {
          valueDesc = sb.toString();
        }
      } else {
        valueDesc = valueDescObj.toString();
      }
    }
    if (valueDesc != null && info != null) {
      info.setLabel(localize(valueDesc));
      info.setDescription(localize(valueDesc));
    }
    return info;
  }

  /**
   * Builds one FieldPolicyInfo per entry of the current format's entry list, in list order. It
   * uses the same flag rules as createFieldPolicyInfo, but sets no lengths, value type or regular
   * expression.
   */
  protected CatalogRecordPolicy.PolicyInfo[] createValidFieldsPolicyInfo() {
    Policy policyList = getEntryFormatPolicyList();
    if (policyList == null) {
      return null;
    }
    CatalogRecordPolicy.FieldPolicyInfo[] validInfo = new CatalogRecordPolicy.FieldPolicyInfo[policyList.size()];
    for (int i = 0; i < policyList.size(); i++) {
      Entry entryItem = (Entry) policyList.get(i);
      String tag = entryItem.getEntryId();
      String label = localize(entryItem.getDescription());
      String description = localize(entryItem.getLongDescription());
      // An entry without a long description reuses its label as the description.
      if (description == null || description.length() == 0) {
        description = label;
      }
      String defaultVal = entryItem.getDefaultValue();
      int flags = 0;
      if (entryItem.getRequired()) {
        flags |= PolicyInfo.FLAG_REQUIRED;
      } else {
        flags &= ~PolicyInfo.FLAG_REQUIRED;
      }
      if (entryItem.getEditable()) {
        flags &= ~PolicyInfo.FLAG_READONLY;
        flags |= PolicyInfo.FLAG_CREATABLE | PolicyInfo.FLAG_DELETABLE;
      } else {
        flags |= PolicyInfo.FLAG_READONLY;
        flags &= ~(PolicyInfo.FLAG_CREATABLE | PolicyInfo.FLAG_DELETABLE);
      }
      validInfo[i] = new CatalogRecordPolicy.FieldPolicyInfo(label, description, tag, defaultVal, flags);
    }
    // Display variations are attached in a second pass, keyed by the value of each info built
    // above.
    int len = validInfo.length;
    for (int i = 0; i < len; i++) {
      VelsanixPolicyUtilities.DisplayVariation[] vars = getDisplayVariations(validInfo[i].getValue());
      validInfo[i].setDisplayVariations(vars);
    }
    return validInfo;
  }

  /**
   * Lists a tag's valid subfield codes in policy order, or returns null when the tag has no entry
   * or no valid subfields.
   */
  protected CatalogRecordPolicy.PolicyInfo[] createValidSubFieldCodesPolicyInfo(String tag) {
    Entry entry = getEntryFormatPolicy(tag);
    if (entry == null) {
      return null;
    }
    ArrayList validSubFields = parseSubFieldCodes(entry.getValidSubfields());
    int len = (validSubFields != null ? validSubFields.size() : 0);
    if (len <= 0) {
      return null;
    }
    CatalogRecordPolicy.PolicyInfo[] validInfo = new CatalogRecordPolicy.PolicyInfo[validSubFields.size()];
    HashMap validDesc = createHashMapValidValues(entry.getSubfieldDescriptions());
    for (int i = 0; i < len; i++) {
      String subfieldCode = (String) validSubFields.get(i);
      if (StringUtilities.length(subfieldCode) == 0) {
        continue;
      }
      int flags = 0;
      // A two-character item is a code followed by '*', which parseSubFieldCodes produces only for
      // repeatable codes.
      if (subfieldCode.length() == 2) {
        flags |= PolicyInfo.FLAG_REPEATABLE;
      }
      // Codes '?' and '=' are flagged hidden.
      if (SPECIAL_SUBFIELD_CODES.indexOf(subfieldCode.charAt(0)) >= 0) {
        flags |= PolicyInfo.FLAG_HIDDEN;
      }
      // Only the first character is the code, both for the description lookup and for the stored
      // value, so "b*" is reported as "b".
      Object objValue = validDesc.get(subfieldCode.substring(0, 1));
      if (objValue != null) {
        validInfo[i] = new CatalogRecordPolicy.PolicyInfo(null, localize(objValue.toString()), subfieldCode.substring(0, 1), flags);
      } else {
        validInfo[i] = new CatalogRecordPolicy.PolicyInfo(null, null, subfieldCode.substring(0, 1), flags);
      }
    }
    return validInfo;
  }

  /**
   * Lists the values allowed for indicator 1 or 2, each labelled with that indicator's localized
   * description.
   */
  protected CatalogRecordPolicy.PolicyInfo[] createValidIndicatorValuesPolicyInfo(String tag, int position) {
    Entry entry = getEntryFormatPolicy(tag);
    if (entry == null) { return null; }

    String validIndicators = null;
    if (position == 1) {
      validIndicators = entry.getValidIndicators1();
    } else if (position == 2) {
      validIndicators = entry.getValidIndicators2();
    }

    if (StringUtilities.length(validIndicators) > 0 && validIndicators.charAt(0) == ANY_INDICATOR) {
      validIndicators = VelsanixMarcRecordPolicy.ALL_INDICATORS;
    }
    HashMap validValuesDesc = null;
    if (position == 1) {
      validValuesDesc = createHashMapValidValues(entry.getValidValuesIndicator1());
    } else if (position == 2) {
      validValuesDesc = createHashMapValidValues(entry.getValidValuesIndicator2());
    }
    CatalogRecordPolicy.PolicyInfo[] validInfo = null;
    ArrayList validIndValues = parseIndicatorValues(validIndicators);
    // For positions 1 and 2 this map always exists, so the described values drive the list, in
    // HashMap key order. A described value missing from the valid indicators is flagged obsolete.
    // Example: valid "01" with descriptions for 0, 1 and 2 gives three entries, the one for "2"
    // obsolete.
    if (validValuesDesc != null) {
      validInfo = new CatalogRecordPolicy.PolicyInfo[validValuesDesc.size()];
      Object[] valuesArray = validValuesDesc.keySet().toArray();
      for (int i = 0; i < valuesArray.length; i++) {
        boolean invalidIndValue = !isIndicatorValuePresent(valuesArray[i].toString(), validIndValues);
        int flags = 0;
        if (invalidIndValue) {
          flags |= PolicyInfo.FLAG_OBSOLETE;
        }
        Object valueDesc = validValuesDesc.get(valuesArray[i]);
        if (valueDesc != null) {
          validInfo[i] = new CatalogRecordPolicy.PolicyInfo(null, localize(valueDesc.toString()), valuesArray[i].toString(), flags);
        }
      }
    } else {
      // Reached only for positions other than 1 and 2; each valid character becomes an undescribed
      // value.
      validInfo = new CatalogRecordPolicy.PolicyInfo[validIndValues.size()];
      for (int i = 0; i < validInfo.length; i++) {
        String value = (String) validIndValues.get(i);
        validInfo[i] = new CatalogRecordPolicy.PolicyInfo(null, null, value, 0);
      }
    }
    if (validInfo != null) {
      if (position == 1) {
        for (int i = 0; i < validInfo.length; i++) {
          validInfo[i].setLabel(localize(entry.getDescIndicator1()));
        }
      } else if (position == 2) {
        for (int i = 0; i < validInfo.length; i++) {
          validInfo[i].setLabel(localize(entry.getDescIndicator2()));
        }
      }
    }
    return validInfo;
  }

  /**
   * Lists the values allowed at a position. For 007 position 0 these are the categories of
   * material from the physical description list of the MARC format. For other 007 positions they
   * are the layout's valid values, and for other tags the Fixed policy's valid values, each
   * labelled with the position's localized name.
   */
  protected PolicyInfo[] createValidPositionValuesPolicyInfo(String tag, String subfield, int position, String valueCode) {
    CatalogRecordPolicy.PolicyInfo[] validInfo = null;
    String label = null;
    if (FIELD_TAG_007.equals(tag)) {
      // The category lists do not depend on valueCode, which matters only when choosing the layout
      // of later positions.
      if (position == 0) {
        if (getMarcFormat() == 1 || getMarcFormat() == 4) {
          Policy policyList = VelsanixPolicyUtilities.getPhysicalDescription007PolicyList();
          if (policyList != null) {
            validInfo = new CatalogRecordPolicy.PolicyInfo[policyList.size()];
            for (int i = 0; i < policyList.size(); i++) {
              PhysicalDescription007 pd007 = (PhysicalDescription007) policyList.get(i);
              validInfo[i] = createPolicyInfoPhysicalDescription007(pd007);
            }
          }
        } else if (getMarcFormat() == 16) {
          Policy policyList = VelsanixPolicyUtilities.getPhysicalDescription007ForCommInfoPolicyList();
          if (policyList != null) {
            validInfo = new CatalogRecordPolicy.PolicyInfo[policyList.size()];
            for (int i = 0; i < policyList.size(); i++) {
              PhysicalDescription007ForCommInfo pd007 = (PhysicalDescription007ForCommInfo) policyList.get(i);
              validInfo[i] = createPolicyInfoPhysicalDescription007ForCommInfo(pd007);
            }
          }
        }
      } else {
        if (getMarcFormat() == 1 || getMarcFormat() == 4) {
          Layout layout = getLayoutPolicy(position, valueCode);
          if (layout != null) {
            validInfo = createPolicyInfosValidValues(layout.getValidValues());
            label = localize(layout.getLayoutName());
          }
        } else if (getMarcFormat() == 16) {
          LayoutCommInfo layout = getCommInfoLayoutPolicy(position, valueCode);
          if (layout != null) {
            validInfo = createPolicyInfosValidValues(layout.getValidValues());
            label = localize(layout.getLayoutName());
          }
        }
        // Each value gets the layout name as its label, replacing the label set by
        // createPolicyInfosValidValues; the value's own description stays as the description.
        if (label != null && validInfo != null) {
          for (int i = 0; i < validInfo.length; i++) {
            validInfo[i].setLabel(label);
          }
        }
      }
    } else {
      Fixed fixedFormat = getFixedFormatPolicy(tag, position, valueCode);
      if (fixedFormat != null) {
        validInfo = createPolicyInfosValidValues(fixedFormat.getValidValues());
        if (fixedFormat != null) {
          label = localize(fixedFormat.getFixedName());
        }
        if (label != null && validInfo != null) {
          for (int i = 0; i < validInfo.length; i++) {
            validInfo[i].setLabel(label);
          }
        }
      }
    }
    return validInfo;
  }

  /**
   * Coded counterpart for positions inside a subfield; returns null when the tag, subfield and
   * position have no Coded policy.
   */
  protected PolicyInfo[] createValidCodedPositionValuesPolicyInfo(String tag, String subfield, int position) {
    CatalogRecordPolicy.PolicyInfo[] validInfo = null;
    String label = null;
    Coded coded = getCodedFormatPolicy(tag, subfield, position);
    if (coded == null) {
      return null;
    }
    validInfo = createPolicyInfosValidValues(coded.getValidValues());
    if (coded != null) {
      label = localize(coded.getFixedName());
    }
    if (label != null && validInfo != null) {
      for (int i = 0; i < validInfo.length; i++) {
        validInfo[i].setLabel(label);
      }
    }
    return validInfo;
  }

  /**
   * The physical description's type code becomes the info value, and its localized name and
   * description become the label and description.
   */
  private PolicyInfo createPolicyInfoPhysicalDescription007(PhysicalDescription007 pd007) {
    return new PolicyInfo(localize(pd007.getName()), localize(pd007.getDescription()), pd007.getTypeCode(), 0);
  }

  private PolicyInfo createPolicyInfoPhysicalDescription007ForCommInfo(PhysicalDescription007ForCommInfo pd007) {
    return new PolicyInfo(localize(pd007.getName()), localize(pd007.getDescription()), pd007.getTypeCode(), 0);
  }

  /**
   * Coded policies are keyed by record format, tag, subfield and position.
   */
  protected Coded getCodedFormatPolicy(String tag, String subfield, int position) {
    return VelsanixPolicyUtilities.getCodedFormatPolicy(getRecordFormat(), tag, subfield, position);
  }

  /**
   * Parses "description;value" items separated by '^' into one PolicyInfo each, in order, with the
   * localized description as both label and description.
   */
  private CatalogRecordPolicy.PolicyInfo[] createPolicyInfosValidValues(String validValues) {
    CatalogRecordPolicy.PolicyInfo[] policyInfoList = null;
    ScanToken tokens = new ScanToken(validValues, "^");
    policyInfoList = new CatalogRecordPolicy.PolicyInfo[tokens.size()];
    for (int i = 0; i < policyInfoList.length; i++) {
      ScanToken valFields = new ScanToken(tokens.getString(), ";");
      String valueDesc = valFields.getString();
      // Each value passes through MarcStandardPolicy.ReplacePipeSymbolsDbToUi. When the configured
      // character set is "ASCII", it also passes through ReplaceDateSymbolsMARC8ToUi.
      String value = MarcStandardPolicy.ReplacePipeSymbolsDbToUi(valFields.getString());
      if (Clib.strEqual(ConfigLib.getConfig("_CFG_CHARACTER_SET"), "ASCII")) {
        value = MarcStandardPolicy.ReplaceDateSymbolsMARC8ToUi(value);
      }
      policyInfoList[i] = new CatalogRecordPolicy.PolicyInfo(localize(valueDesc), localize(valueDesc), value, 0);
    }
    return policyInfoList;
  }

  /**
   * Uses the same parsing as createPolicyInfosValidValues, but fills a map from converted value to
   * raw, unlocalized description. It never returns null, and a value listed twice keeps the later
   * description.
   */
  public static HashMap createHashMapValidValues(String validValues) {
    HashMap validValuesList = new HashMap();
    ScanToken tokens = new ScanToken(validValues, "^");
    while (tokens.more()) {
      ScanToken valFields = new ScanToken(tokens.getString(), ";");
      String valueDesc = valFields.getString();
      String value = MarcStandardPolicy.ReplacePipeSymbolsDbToUi(valFields.getString());
      // The character-set setting is read again for every item.
      if (Clib.strEqual(ConfigLib.getConfig("_CFG_CHARACTER_SET"), "ASCII")) {
        value = MarcStandardPolicy.ReplaceDateSymbolsMARC8ToUi(value);
      }
      validValuesList.put(value, valueDesc);
    }
    return validValuesList;
  }

  /**
   * Make a key for cache table
   */
  protected String makeKey(String[] names, char[] delimiters) {
    // modify Cache key to include the record format
    return getRecordFormat() + KEY_STANDARD_KEY_DELIMITER + super.makeKey(names, delimiters);
  }

  // Model specific methods
  protected Policy getFixedFormatPolicyList() {
    // Fixed policies, entries, display formats and display variations are all fetched for the
    // current record format, while the two layout lists below are keyed only by the key passed in.
    return VelsanixPolicyUtilities.getFixedFormatPolicyList(getRecordFormat());
  }

  protected Policy getEntryFormatPolicyList() {
    return VelsanixPolicyUtilities.getEntryFormatPolicyList(getRecordFormat());
  }

  protected Policy getLayoutPolicyList(String fmtKey) {
    return VelsanixPolicyUtilities.getLayoutPolicyList(fmtKey);
  }

  protected Policy getCommInfoLayoutPolicyList(String fmtKey) {
    return VelsanixPolicyUtilities.getCommInfoLayoutPolicyList(fmtKey);
  }

  protected Fixed getFixedFormatPolicy(String tag, int position, String valueCode) {
    return VelsanixPolicyUtilities.getFixedFormatPolicy(getRecordFormat(), tag, position, valueCode);
  }

  protected Entry getEntryFormatPolicy(String tag) {
    return VelsanixPolicyUtilities.getEntryFormatPolicy(getRecordFormat(), tag);
  }

  protected Display[] getDisplayFormatPolicy(String tag) {
    return VelsanixPolicyUtilities.getDisplayFormatPolicy(getRecordFormat(), tag);
  }

  /**
   * Only the first character of valueCode, together with the position, selects the layout; an
   * empty code returns null before charAt is reached.
   */
  protected Layout getLayoutPolicy(int position, String valueCode) {
    if (StringUtilities.length(valueCode) == 0) {
      return null;
    }
    return VelsanixPolicyUtilities.getLayoutPolicy(valueCode.charAt(0), position);
  }

  protected LayoutCommInfo getCommInfoLayoutPolicy(int position, String valueCode) {
    if (StringUtilities.length(valueCode) == 0) {
      return null;
    }
    return VelsanixPolicyUtilities.getCommInfoLayoutPolicy(valueCode.charAt(0), position);
  }

  /**
   * Defaults are likewise chosen by the first character of valueCode, and an empty code yields
   * null.
   */
  protected String getLayoutDefault(Layout layout, String valueCode) {
    if (StringUtilities.length(valueCode) == 0) {
      return null;
    }
    return VelsanixPolicyUtilities.getLayoutDefault(layout, valueCode.charAt(0));
  }

  protected String getCommInfoLayoutDefault(LayoutCommInfo layoutCommInfo, String valueCode) {
    if (StringUtilities.length(valueCode) == 0) {
      return null;
    }
    return VelsanixPolicyUtilities.getCommInfoLayoutDefault(layoutCommInfo, valueCode.charAt(0));
  }

  protected VelsanixPolicyUtilities.DisplayVariation[] getDisplayVariations(String tag) {
    return VelsanixPolicyUtilities.getDisplayVariations(getRecordFormat(), tag);
  }

  /**
   * Every label and description built above passes through VelsanixUtilities.getLocalizedString
   * here.
   */
  protected String localize(String str) {
    return VelsanixUtilities.getLocalizedString(str);
  }

  // Static methods common to policy classes
  public static ArrayList parseSubFieldCodes(String validSubfields) {
    // Splits a valid-subfields string into codes, attaching a following '*' to mark repetition and
    // never emitting '*' as a code of its own. Example: "ab*c" gives ["a", "b*", "c"]; a null
    // string gives null.
    if (validSubfields == null) {
      return null;
    }
    ArrayList subfieldList = new ArrayList();
    int len = validSubfields.length();
    int i;
    for (i = 0; i < len; i++) {
      if (validSubfields.charAt(i) != ANY_INDICATOR) {
        char nextChar = (i + 1 < len ? validSubfields.charAt(i + 1) : (char) 0);
        subfieldList.add(validSubfields.substring(i, i + (nextChar == ANY_INDICATOR ? 2 : 1)));
      }
    }
    return subfieldList;
  }

  /**
   * Splits into one-character strings without expanding '*', so callers replace a leading '*' with
   * ALL_INDICATORS first. Example: " 01" gives [" ", "0", "1"].
   */
  public static ArrayList parseIndicatorValues(String validIndicators) {
    if (validIndicators == null) {
      return null;
    }
    ArrayList suffixList = new ArrayList();
    int len = StringUtilities.length(validIndicators);
    for (int i = 0; i < len; i++) {
      suffixList.add(validIndicators.substring(i, i + 1));
    }
    return suffixList;
  }

  /**
   * Linear search for an entry whose id equals tag; a null tag or list gives false.
   */
  private static boolean isEntryIdPresent(String tag, java.util.List policyList) {
    if (tag == null || policyList == null) {
      return false;
    }
    int size = policyList.size();
    for (int i = 0; i < size; i++) {
      Entry entry = (Entry) policyList.get(i);
      if (tag.equals(entry.getEntryId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares the code with the first character of each item, so "b" matches "b*"; null or empty
   * items are skipped.
   */
  public static boolean isSubFieldCodePresent(String subfieldCode, java.util.List subfieldList) {
    if (subfieldCode == null || subfieldList == null) {
      return false;
    }
    int size = subfieldList.size();
    for (int i = 0; i < size; i++) {
      String validSubfield = (String) subfieldList.get(i);
      if (validSubfield == null || validSubfield.length() < 1) {
        continue;
      }
      if (subfieldCode.equals(validSubfield.substring(0, 1))) {
        return true;
      }
    }
    return false;
  }

  /**
   * The first item whose first character matches decides: a two-character item carries a trailing
   * '*' and so is repeatable.
   */
  private static boolean isSubFieldCodeRepeatable(String subfieldCode, java.util.List subfieldList) {
    if (subfieldCode == null || subfieldList == null) {
      return false;
    }
    int size = subfieldList.size();
    for (int i = 0; i < size; i++) {
      String validSubfield = (String) subfieldList.get(i);
      if (validSubfield == null || validSubfield.length() < 1) {
        continue;
      }
      if (subfieldCode.equals(validSubfield.substring(0, 1))) {
        return validSubfield.length() == 2; // must be '*'
      }
    }
    return false;
  }

  /**
   * Exact string match against each item; a null value or list gives false.
   */
  public static boolean isIndicatorValuePresent(String valuePosition, java.util.List positionValueList) {
    if (valuePosition == null || positionValueList == null) {
      return false;
    }
    int size = positionValueList.size();
    for (int i = 0; i < size; i++) {
      String validIndicatorValue = (String) positionValueList.get(i);
      if (valuePosition.equals(validIndicatorValue)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isPolicyInfoValuePresent(String valueData, java.util.List policyInfoValueList) {
    return findPolicyInfo(valueData, policyInfoValueList) != null;
  }

  /**
   * Returns the first info whose value equals valueData, or null when nothing matches or either
   * argument is null.
   */
  private static CatalogRecordPolicy.PolicyInfo findPolicyInfo(String valueData, java.util.List policyInfoValueList) {
    if (valueData == null || policyInfoValueList == null) {
      return null;
    }
    int size = policyInfoValueList.size();
    for (int i = 0; i < size; i++) {
      CatalogRecordPolicy.PolicyInfo validPolicyInfo = (CatalogRecordPolicy.PolicyInfo) policyInfoValueList.get(i);
      if (valueData.equals(validPolicyInfo.getValue())) {
        return validPolicyInfo;
      }
    }
    return null;
  }

  /**
   * A null entry, a null data type or an unrecognised name yields VALUE_TYPE_NONE.
   */
  private static int getEntryValueType(Entry entry) {
    String sType = entry != null ? entry.getDataType() : null;
    int type = CatalogRecordPolicy.FieldPolicyInfo.VALUE_TYPE_NONE;
    if (DATA_TYPE_ANY.equals(sType)) {
      type = CatalogRecordPolicy.FieldPolicyInfo.VALUE_TYPE_ANY;
    } else if (DATA_TYPE_ALPHABETIC.equals(sType)) {
      type = CatalogRecordPolicy.FieldPolicyInfo.VALUE_TYPE_ALPHABETIC;
    } else if (DATA_TYPE_NUMERIC.equals(sType)) {
      type = CatalogRecordPolicy.FieldPolicyInfo.VALUE_TYPE_NUMERIC;
    } else if (DATA_TYPE_ALPHANUMERIC.equals(sType)) {
      type = CatalogRecordPolicy.FieldPolicyInfo.VALUE_TYPE_ALPHANUMERIC;
    } else if (DATA_TYPE_PRINTABLE.equals(sType)) {
      type = CatalogRecordPolicy.FieldPolicyInfo.VALUE_TYPE_PRINTABLE;
    }
    return type;
  }

}
