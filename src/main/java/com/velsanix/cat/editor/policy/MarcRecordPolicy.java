package com.velsanix.cat.editor.policy;

import com.velsanix.cat.editor.policy.CatalogRecordPolicy.PolicyInfo;
import com.velsanix.hatwrapper.record.standard.MarcStandard;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A MarcRecordPolicy instance manages policy information associated with the
 * MARC variant of the catalog record.
 */
public abstract class MarcRecordPolicy extends AbstractRecordPolicy {

  /**
   * Each kind of key joins its parts with its own sequence of these delimiters. For example,
   * subfield keys use '~' then '!', while indicator keys use '~' then '@'. A subfield key and an
   * indicator key with the same parts therefore differ.
   */
  protected static final char KEY_TAG_DELIMITOR = '~';
  protected static final char KEY_CODE_DELIMITOR = '!';
  protected static final char KEY_INDICATOR_DELIMITOR = '@';
  protected static final char KEY_POSITION_DELIMITOR = '#';
  protected static final char KEY_VALUE_DELIMITOR = '$';
  protected static final char KEY_DEPENDENCY_DELIMITOR = '%';

  /**
   * The asterisk takes the place of the varying last part of a key, giving the key for a whole
   * list of entries instead of a single entry. For example, makeValidSubFieldCodesKey(tag) is
   * makeSubFieldKey(tag, "*").
   */
  protected static final String KEY_ALL_VALUES = "*";

  /**
   * allocates a MarcRecordPolicy object.
   *
   * @param marcFormat the MARC format.
   */
  protected MarcRecordPolicy(int marcFormat) {
    m_marcFormat = marcFormat;
  } // MarcRecordPolicy()

  /**
   * gets the marc format.
   *
   * @return an integer representing the marc format.
   */
  public int getMarcFormat() {
    return m_marcFormat;
  } // getMarcFormat()

  /**
   * sets the marc format.
   *
   * @param marcFormat an integer representing the marc format.
   */
  public void setMarcFormat(int marcFormat) {
    // The marc format is the first part of every cache key. Setting the same format again returns
    // early, so the cache is kept instead of being rebuilt for nothing.
    if (marcFormat == m_marcFormat) {
      return;
    }
    m_marcFormat = marcFormat;
    // After a format change, no new key can match an old entry. The entries built for the previous
    // format are cleared here so they do not remain in the cache.
    clearCache();
  } // setMarcFormat()

  /**
   * gets the label associated with a subfield tag.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @return the subfield's label.
   */
  public String getSubFieldLabel(String tag, String code) {
    String label;

    PolicyInfo info = getSubFieldPolicyInfo(tag, code);
    // This returns null when the policy has no entry for the subfield. The lookup is cached, so
    // the label, description and default value getters for the same tag and code share a single
    // factory call.
    label = (info != null) ? info.getLabel() : null;

    return label;
  } // getSubFieldLabel()

  /**
   * gets the label associated with an indicator.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return the indicator's label.
   */
  public String getIndicatorLabel(String tag, int indNum) {
    String label;

    PolicyInfo info = getIndicatorPolicyInfo(tag, indNum);
    label = (info != null) ? info.getLabel() : null;

    return label;
  } // getIndicatorLabel()

  /**
   * gets the label associated with a coded position.
   *
   * @param tag the positions's three-character tag.
   * @param start the position's start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the position's label.
   */
  public String getPositionLabel(String tag, int start, String dependency) {
    return getPositionLabel(tag, null, start, dependency);
  } // getPositionLabel()

  /**
   * gets the label associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the position's label.
   */
  public String getPositionLabel(String tag, String subField, int start, String dependency) {
    String label;

    PolicyInfo info = getPositionPolicyInfo(tag, subField, start, dependency);
    label = (info != null) ? info.getLabel() : null;

    return label;
  } // getPositionLabel()

  /**
   * gets the description associated with a subfield tag.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @return the subfield's description.
   */
  public String getSubFieldDescription(String tag, String code) {
    String desc;

    PolicyInfo info = getSubFieldPolicyInfo(tag, code);
    desc = (info != null) ? info.getDescription() : null;

    return desc;
  } // getSubFieldDescription()

  /**
   * gets the description associated with an indicator.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return the indicator's description.
   */
  public String getIndicatorDescription(String tag, int indNum) {
    String desc;

    PolicyInfo info = getIndicatorPolicyInfo(tag, indNum);
    desc = (info != null) ? info.getDescription() : null;

    return desc;
  } // getIndicatorDescription()

  /**
   * gets the description associated with an indicator value.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @param value the indicator's value.
   * @return the indicator's value description.
   */
  public String getIndicatorValueDescription(String tag, int indNum, String value) {
    String desc;

    PolicyInfo info = getIndicatorValuePolicyInfo(tag, indNum, value);
    desc = (info != null) ? info.getDescription() : null;

    return desc;
  } // getIndicatorValueDescription()

  /**
   * gets the description associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param start the position's zero-based start position.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the position's description.
   */
  public String getPositionDescription(String tag, int start, String dependency) {
    return getPositionDescription(tag, null, start, dependency);
  } // getPositionDescription()

  /**
   * gets the description associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's zero-based start position.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the position's description.
   */
  public String getPositionDescription(String tag, String subField, int start, String dependency) {
    String desc;

    PolicyInfo info = getPositionPolicyInfo(tag, subField, start, dependency);
    desc = (info != null) ? info.getDescription() : null;

    return desc;
  } // getPositionDescription()

  /**
   * gets the description associated with a coded position value.
   *
   * @param tag the position's three-character tag.
   * @param start the position's zero-based start position.
   * @param value the position's value.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the position's value description.
   */
  public String getPositionValueDescription(String tag, int start, String value, String dependency) {
    return getPositionValueDescription(tag, null, start, value, dependency);
  } // getPositionValueDescription()

  /**
   * gets the description associated with a coded position value.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's zero-based start position.
   * @param value the position's value.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the position's value description.
   */
  public String getPositionValueDescription(String tag, String subField, int start, String value, String dependency) {
    String desc;

    PolicyInfo info = getPositionValuePolicyInfo(tag, subField, start, value, dependency);
    desc = (info != null) ? info.getDescription() : null;

    return desc;
  } // getPositionValueDescription()

  /**
   * gets the default value associated with a subfield tag.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @return the subfield's default value.
   */
  public String getDefaultSubFieldValue(String tag, String code) {
    String value;

    PolicyInfo info = getSubFieldPolicyInfo(tag, code);
    value = (info != null) ? info.getDefaultValue() : null;

    return value;
  } // getDefaultSubFieldValue()

  /**
   * gets the default value associated with an indicator.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return the indicator's default value.
   */
  public String getDefaultIndicatorValue(String tag, int indNum) {
    String value;

    PolicyInfo info = getIndicatorPolicyInfo(tag, indNum);
    value = (info != null) ? info.getDefaultValue() : null;

    return value;
  } // getDefaultIndicatorValue()

  /**
   * gets the default value associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param start the position's start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the position's default value.
   */
  public String getDefaultPositionValue(String tag, int start, String dependency) {
    return getDefaultPositionValue(tag, null, start, dependency);
  } // getDefaultPositionValue()

  /**
   * gets the default value associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the position's default value.
   */
  public String getDefaultPositionValue(String tag, String subField, int start, String dependency) {
    String value;

    PolicyInfo info = getPositionPolicyInfo(tag, subField, start, dependency);
    value = (info != null) ? info.getDefaultValue() : null;

    return value;
  } // getDefaultPositionValue()

  /**
   * gets an array of the valid subfield codes associated with a MARC field
   * tag.
   *
   * @param tag the field's three-character tag
   * @return an array of the valid subfield codes.
   */
  public String[] getValidSubFieldCodes(String tag) {
    return getPolicyInfoValues(getValidSubFieldCodesPolicyInfo(tag));
  } // getValidSubFieldCodes()

  /**
   * gets an array of the valid values associated with an indicator number.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return an array of the valid indicator values.
   */
  public String[] getValidIndicatorValues(String tag, int indNum) {
    return getPolicyInfoValues(getValidIndicatorValuesPolicyInfo(tag, indNum));
  } // getValidIndicatorValues()

  /**
   * gets an array of the valid values associated with an coded position.
   *
   * @param tag the position's three-character tag.
   * @param start the position's start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return an array of the valid position values.
   */
  public String[] getValidPositionValues(String tag, int start, String dependency) {
    return getValidPositionValues(tag, null, start, dependency);
  } // getValidPositionValues()

  /**
   * gets an array of the valid values associated with an coded position.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return an array of the valid position values.
   */
  public String[] getValidPositionValues(String tag, String subField, int start, String dependency) {
    return getPolicyInfoValues(getValidPositionValuesPolicyInfo(tag, subField, start, dependency));
  } // getValidPositionValues()

  /**
   * gets the policy info associated with a subfield tag.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @return a PolicyInfo instance or null.
   */
  public PolicyInfo getSubFieldPolicyInfo(String tag, String code) {
    PolicyInfo info;

    String key = makeSubFieldKey(tag, code);
    // The cache has three states. A null from getPolicyInfo means the key has not been looked up
    // yet, so the factory runs once and its result is stored. If the factory finds nothing,
    // EMPTY_POLICY_INFO is stored instead of null, so later calls skip the factory. The sentinel
    // is matched by identity and turned back into null, so callers never receive it.
    if ((info = getPolicyInfo(key)) == null) {
      info = createSubFieldPolicyInfo(tag, code);
      putPolicyInfo(key, (info != null) ? info : EMPTY_POLICY_INFO);
    } else if (info == EMPTY_POLICY_INFO) {
      info = null;
    }

    return info;
  } // getSubFieldPolicyInfo()

  /**
   * This uses the same key and the same factory as getSubFieldPolicyInfo, so both methods return
   * the same cached entry.
   */
  public PolicyInfo getCodedSubFieldPolicyInfo(String tag, String code) {
    PolicyInfo info;

    String key = makeSubFieldKey(tag, code);
    if ((info = getPolicyInfo(key)) == null) {
      info = createSubFieldPolicyInfo(tag, code);
      putPolicyInfo(key, (info != null) ? info : EMPTY_POLICY_INFO);
    } else if (info == EMPTY_POLICY_INFO) {
      info = null;
    }

    return info;
  } // getCodedSubFieldPolicyInfo()

  /**
   * gets the policy info associated with an indicator number.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return a PolicyInfo instance or null.
   */
  public PolicyInfo getIndicatorPolicyInfo(String tag, int indNum) {
    PolicyInfo info;

    String key = makeIndicatorKey(tag, indNum);
    if ((info = getPolicyInfo(key)) == null) {
      info = createIndicatorPolicyInfo(tag, indNum);
      putPolicyInfo(key, (info != null) ? info : EMPTY_POLICY_INFO);
    } else if (info == EMPTY_POLICY_INFO) {
      info = null;
    }

    return info;
  } // getIndicatorPolicyInfo()

  /**
   * gets the policy info associated with an indicator value.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @param value the indicator's value.
   * @return a PolicyInfo instance or null.
   */
  public PolicyInfo getIndicatorValuePolicyInfo(String tag, int indNum, String value) {
    PolicyInfo info;

    String key = makeIndicatorValueKey(tag, indNum, value);
    if ((info = getPolicyInfo(key)) == null) {
      info = createIndicatorValuePolicyInfo(tag, indNum, value);
      putPolicyInfo(key, (info != null) ? info : EMPTY_POLICY_INFO);
    } else if (info == EMPTY_POLICY_INFO) {
      info = null;
    }

    return info;
  } // getIndicatorValuePolicyInfo()

  /**
   * gets the policy info associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param start the position's start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return a PositionPolicyInfo instance or null.
   */
  public PolicyInfo getPositionPolicyInfo(String tag, int start, String dependency) {
    // Passes a null subField, which becomes the subfield part of the cache key.
    return getPositionPolicyInfo(tag, null, start, dependency);
  } // getPositionPolicyInfo()

  /**
   * gets the policy info associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return a PositionPolicyInfo instance or null.
   */
  public PolicyInfo getPositionPolicyInfo(String tag, String subField, int start, String dependency) {
    PolicyInfo info;

    String key = makePositionKey(tag, subField, start, dependency);
    if ((info = getPolicyInfo(key)) == null) {
      info = createPositionPolicyInfo(tag, subField, start, dependency);
      putPolicyInfo(key, (info != null) ? info : EMPTY_POLICY_INFO);
    } else if (info == EMPTY_POLICY_INFO) {
      info = null;
    } else if (!(info instanceof PositionPolicyInfo)) {
      throw new IllegalStateException("bad policy cache key");
    }

    return info;
  } // getPositionPolicyInfo()

  /**
   * gets the policy info associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param start the position's start.
   * @return a PositionPolicyInfo instance or null.
   */
  public PolicyInfo getCodedPositionPolicyInfo(String tag, int start) {
    return getCodedPositionPolicyInfo(tag, null, start);
  } // getCodedPositionPolicyInfo()

  /**
   * gets the policy info associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's start.
   * @return a PositionPolicyInfo instance or null.
   */
  public PolicyInfo getCodedPositionPolicyInfo(String tag, String subField, int start) {
    PolicyInfo info;

    // The dependency is null here, so this key is the same as the one built by
    // getPositionPolicyInfo(tag, subField, start, null). Whichever method runs first decides which
    // factory fills the shared entry, and the other method then returns that cached result.
    String key = makePositionKey(tag, subField, start, null);
    if ((info = getPolicyInfo(key)) == null) {
      info = createCodedPositionPolicyInfo(tag, subField, start);
      putPolicyInfo(key, (info != null) ? info : EMPTY_POLICY_INFO);
    } else if (info == EMPTY_POLICY_INFO) {
      info = null;
    } else if (!(info instanceof PositionPolicyInfo)) {
      throw new IllegalStateException("bad policy cache key");
    }

    return info;
  } // getCodedPositionPolicyInfo()

  /**
   * gets the policy info associated with a coded position value.
   *
   * @param tag the position's three-character tag.
   * @param start the position's start.
   * @param value the position's value.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return a PositionPolicyInfo instance or null.
   */
  public PolicyInfo getPositionValuePolicyInfo(String tag, int start, String value, String dependency) {
    return getPositionValuePolicyInfo(tag, null, start, value, dependency);
  } // getPositionValuePolicyInfo()

  /**
   * gets the policy info associated with a coded position value.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's start.
   * @param value the position's value.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return a PositionPolicyInfo instance or null.
   */
  public PolicyInfo getPositionValuePolicyInfo(String tag, String subField, int start, String value, String dependency) {
    PolicyInfo info;

    String key = makePositionValueKey(tag, subField, start, value, dependency);
    if ((info = getPolicyInfo(key)) == null) {
      info = createPositionValuePolicyInfo(tag, subField, start, value, dependency);
      putPolicyInfo(key, (info != null) ? info : EMPTY_POLICY_INFO);
    } else if (info == EMPTY_POLICY_INFO) {
      info = null;
    } else if (!(info instanceof PositionPolicyInfo)) {
      throw new IllegalStateException("bad policy cache key");
    }

    return info;
  } // getPositionValuePolicyInfo()

  /**
   * gets the policy info associated with a coded position value.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's start.
   * @param value the position's value.
   * @return a PositionPolicyInfo instance or null.
   */
  public PolicyInfo getCodedPositionValuePolicyInfo(String tag, String subField, int start, String value) {
    PolicyInfo info;

    // The dependency is null here, so this key is the same as getPositionValuePolicyInfo(tag,
    // subField, start, value, null). The first caller's factory fills the entry for both methods.
    String key = makePositionValueKey(tag, subField, start, value, null);
    if ((info = getPolicyInfo(key)) == null) {
      info = createCodedPositionValuePolicyInfo(tag, subField, start, value);
      putPolicyInfo(key, (info != null) ? info : EMPTY_POLICY_INFO);
    } else if (info == EMPTY_POLICY_INFO) {
      info = null;
    } else if (!(info instanceof PositionPolicyInfo)) {
      throw new IllegalStateException("bad policy cache key");
    }

    return info;
  } // getCodedPositionValuePolicyInfo()

  /**
   * gets an array of the valid subfield codes policy info instances associated
   * with a MARC field tag.
   *
   * @param tag the subfield's three-character tag.
   * @return an array of the valid subfield codes policy info instances.
   */
  public PolicyInfo[] getValidSubFieldCodesPolicyInfo(String tag) {
    PolicyInfo[] infos;

    String key = makeValidSubFieldCodesKey(tag);
    if ((infos = getPolicyInfos(key)) == null) {
      // The array is sorted once, before it is cached, so every later hit returns it in the same
      // order. A null from the factory and sort is cached as EMPTY_POLICY_INFOS, so the factory is
      // not asked again.
      infos = sortPolicyInfos(createValidSubFieldCodesPolicyInfo(tag));
      putPolicyInfos(key, (infos != null) ? infos : EMPTY_POLICY_INFOS);
    } else if (infos == EMPTY_POLICY_INFOS) {
      // The empty-array sentinel is turned into null before the return, so it is never passed to
      // copyPolicyInfos.
      infos = null;
    }

    // Both the hit path and the miss path return through copyPolicyInfos, so callers see the same
    // result either way.
    return copyPolicyInfos(infos);
  } // getValidSubFieldCodesPolicyInfo()

  /**
   * gets an array of the valid indicator value policy info instances
   * associated with a MARC indicator number.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return an array of the valid indicator value policy info instances.
   */
  public PolicyInfo[] getValidIndicatorValuesPolicyInfo(String tag, int indNum) {
    PolicyInfo[] infos;

    String key = makeValidIndicatorValuesKey(tag, indNum);
    if ((infos = getPolicyInfos(key)) == null) {
      infos = sortPolicyInfos(createValidIndicatorValuesPolicyInfo(tag, indNum));
      putPolicyInfos(key, (infos != null) ? infos : EMPTY_POLICY_INFOS);
    } else if (infos == EMPTY_POLICY_INFOS) {
      infos = null;
    }

    return copyPolicyInfos(infos);
  } // getValidIndicatorValuesPolicyInfo()

  /**
   * gets an array of the valid position value policy info instances associated
   * with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param start the position's zero-based start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return an array of the valid position value policy info instances.
   */
  public PolicyInfo[] getValidPositionValuesPolicyInfo(String tag, int start, String dependency) {
    return getValidPositionValuesPolicyInfo(tag, null, start, dependency);
  } // getValidPositionValuesPolicyInfo()

  /**
   * gets an array of the valid position value policy info instances associated
   * with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's zero-based start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return an array of the valid position value policy info instances.
   */
  public PolicyInfo[] getValidPositionValuesPolicyInfo(String tag, String subField, int start, String dependency) {
    PolicyInfo[] infos;

    String key = makeValidPositionValuesKey(tag, subField, start, dependency);
    if ((infos = getPolicyInfos(key)) == null) {
      infos = sortPolicyInfos(createValidPositionValuesPolicyInfo(tag, subField, start, dependency));
      putPolicyInfos(key, (infos != null) ? infos : EMPTY_POLICY_INFOS);
    } else if (infos == EMPTY_POLICY_INFOS) {
      infos = null;
    }

    return copyPolicyInfos(infos);
  } // getValidPositionValuesPolicyInfo()

  /**
   * gets an array of the valid coded position value policy info instances
   * associated with a coded position.
   *
   * @param tag the position's three-character tag.
   * @param subField the position's one-character subfield.
   * @param start the position's zero-based start position.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return an array of the valid coded position value policy info instances.
   */
  public PolicyInfo[] getValidCodedPositionValuesPolicyInfo(String tag, String subField, int start, String dependency) {
    PolicyInfo[] infos;

    // This uses the same key as getValidPositionValuesPolicyInfo, including the dependency, even
    // though the coded factory ignores the dependency. Whichever of the two methods fills the key
    // first supplies the array for both.
    String key = makeValidPositionValuesKey(tag, subField, start, dependency);
    if ((infos = getPolicyInfos(key)) == null) {
      infos = sortPolicyInfos(createValidCodedPositionValuesPolicyInfo(tag, subField, start));
      putPolicyInfos(key, (infos != null) ? infos : EMPTY_POLICY_INFOS);
    } else if (infos == EMPTY_POLICY_INFOS) {
      infos = null;
    }

    return copyPolicyInfos(infos);
  } // getValidCodedPositionValuesPolicyInfo()

  /**
   * makes a field key string that is used to access cached policy info
   * instances.
   *
   * @param tag the field's three-character tag.
   * @return the cache key string.
   */
  @Override
  protected String makeFieldKey(String tag) {
    // Each delimiter array holds one character fewer than its parts array, one for each boundary
    // between parts. Adding a key part requires adding a matching delimiter.
    return makeKey(new String[]{Integer.toString(getMarcFormat()), tag},
            new char[]{KEY_TAG_DELIMITOR});
  } // makeFieldKey()

  /**
   * makes a subfield key string that is used to access cached policy info
   * instances.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @return the cache key string.
   */
  protected String makeSubFieldKey(String tag, String code) {
    return makeKey(new String[]{Integer.toString(getMarcFormat()), tag, code},
            new char[]{KEY_TAG_DELIMITOR, KEY_CODE_DELIMITOR});
  } // makeSubFieldKey()

  /**
   * makes an indicator key string that is used to access cached policy info
   * instances.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return the cache key string.
   */
  protected String makeIndicatorKey(String tag, int indNum) {
    // The indicator number is converted to its decimal string. As a result,
    // makeIndicatorKey("245", 1) and makeIndicatorKey("245", "1") build the same key.
    return makeIndicatorKey(tag, Integer.toString(indNum));
  } // makeIndicatorKey()

  /**
   * makes an indicator key string that is used to access cached policy info
   * instances.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return the cache key string.
   */
  protected String makeIndicatorKey(String tag, String indNum) {
    return makeKey(new String[]{Integer.toString(getMarcFormat()), tag, indNum},
            new char[]{KEY_TAG_DELIMITOR, KEY_INDICATOR_DELIMITOR});
  } // makeIndicatorKey()

  /**
   * makes an indicator value key string that is used to access cached policy
   * info instances.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @param value the indicator's value.
   * @return the cache key string.
   */
  protected String makeIndicatorValueKey(String tag, int indNum, String value) {
    return makeIndicatorValueKey(tag, Integer.toString(indNum), value);
  } // makeIndicatorValueKey()

  /**
   * makes an indicator value key string that is used to access cached policy
   * info instances.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @param value the indicator's value.
   * @return the cache key string.
   */
  protected String makeIndicatorValueKey(String tag, String indNum, String value) {
    return makeKey(new String[]{Integer.toString(getMarcFormat()), tag, indNum, value},
            new char[]{KEY_TAG_DELIMITOR, KEY_INDICATOR_DELIMITOR, KEY_VALUE_DELIMITOR});
  } // makeIndicatorValueKey()

  /**
   * makes a position string that is used to access cached policy info
   * instances.
   *
   * @param tag the position's three-character tag.
   * @param start the position's zero-based start position.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the cache key string.
   */
  protected String makePositionKey(String tag, String subField, int start, String dependency) {
    // The start is converted to its decimal string, so the int and String overloads agree. The
    // String overload also lets "*" take the place of the start.
    return makePositionKey(tag, subField, Integer.toString(start), dependency);
  } // makePositionKey()

  /**
   * makes a position string that is used to access cached policy info
   * instances.
   *
   * @param tag the position's three-character tag.
   * @param start the position's zero-based start parameter value.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the cache key string.
   */
  protected String makePositionKey(String tag, String subField, String start, String dependency) {
    // subField arrives null from the overloads that take no subfield, and dependency arrives null
    // from the coded lookups. Both still take their slot in the key, so keys with and without
    // these parts stay distinct.
    return makeKey(new String[]{Integer.toString(getMarcFormat()), tag, subField, start, dependency},
            new char[]{KEY_TAG_DELIMITOR, KEY_CODE_DELIMITOR, KEY_POSITION_DELIMITOR, KEY_DEPENDENCY_DELIMITOR});
  } // makePositionKey()

  /**
   * makes a position value string that is used to access cached policy info
   * instances.
   *
   * @param tag the position's three-character tag.
   * @param start the position's zero-based start position.
   * @param value the position's value.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the cache key string.
   */
  protected String makePositionValueKey(String tag, String subField, int start, String value, String dependency) {
    return makePositionValueKey(tag, subField, Integer.toString(start), value, dependency);
  } // makePositionValueKey()

  /**
   * makes a position value string that is used to access cached policy info
   * instances.
   *
   * @param tag the position's three-character tag.
   * @param start the position's zero-based start position.
   * @param value the position's value.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the cache key string.
   */
  protected String makePositionValueKey(String tag, String subField, String start, String value, String dependency) {
    // This uses the same parts as a position key plus the value, with '$' placed before the
    // dependency. A position key and a value key for the same start therefore do not match.
    return makeKey(new String[]{Integer.toString(getMarcFormat()), tag, subField, start, value, dependency},
            new char[]{KEY_TAG_DELIMITOR, KEY_CODE_DELIMITOR, KEY_POSITION_DELIMITOR, KEY_VALUE_DELIMITOR, KEY_DEPENDENCY_DELIMITOR});
  } // makePositionValueKey()

  /**
   * makes the key string that is used to access cached valid field tag policy
   * info instances.
   *
   * @return the cache key string.
   */
  @Override
  protected String makeValidFieldTagsKey() {
    // The asterisk takes the place of the tag, giving one key for the list of all valid field tags
    // in the current format.
    return makeFieldKey(KEY_ALL_VALUES);
  } // makeValidFieldTagsKey()

  /**
   * makes the key string that is used to access cached valid subfield code
   * policy info instances.
   *
   * @param tag the subfield's three-character tag.
   * @return the cache key string.
   */
  protected String makeValidSubFieldCodesKey(String tag) {
    return makeSubFieldKey(tag, KEY_ALL_VALUES);
  } // makeValidSubFieldCodesKey()

  /**
   * makes the key string that is used to access cached valid indicator value
   * policy info instances.
   *
   * @param tag the indicator's three-character tag.
   * @param indNum the indicator's number.
   * @return the cache key string.
   */
  protected String makeValidIndicatorValuesKey(String tag, int indNum) {
    // The indicator number stays real and the asterisk takes the value slot, giving one list per
    // tag and indicator.
    return makeIndicatorValueKey(tag, indNum, KEY_ALL_VALUES);
  } // makeValidIndicatorValuesKey()

  /**
   * makes the key string that is used to access cached valid position policy
   * info instances.
   *
   * @param tag the field's three-character tag.
   * @param subfield the subfield's character
   * @param dependency the dependency case-sensitive regular expression value.
   * @return the cache key string.
   */
  protected String makeValidPositionsKey(String tag, String subfield, String dependency) {
    // The asterisk takes the start slot, giving one key per tag, subfield and dependency for the
    // list of positions.
    return makePositionKey(tag, subfield, KEY_ALL_VALUES, dependency);
  } // makeValidPositionsKey()

  /**
   * makes the key string that is used to access cached valid position value
   * policy info instances.
   *
   * @param tag the position's three-character tag.
   * @param start the position's zero-based start position.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   * @return the cache key string.
   */
  protected String makeValidPositionValuesKey(String tag, String subField, int start, String dependency) {
    // The start and dependency stay real and the asterisk takes the value slot, giving one key per
    // coded position for its list of values.
    return makePositionValueKey(tag, subField, start, KEY_ALL_VALUES, dependency);
  } // makeValidPositionValuesKey()

  /**
   * utility that gets an array of MARC record position objects from an array
   * of policy info instances.
   *
   * @param infos the array of PolicyInfo objects.
   * @return an array of MARC record position objects.
   */
  protected static MarcStandard.Position[] getPolicyInfoPositions(PolicyInfo[] infos) {
    // A null input gives null. An input with no PositionPolicyInfo entries gives an empty array.
    // Entries that are not positions are skipped, and the output keeps the input order.
    MarcStandard.Position[] positions = null;

    if (infos != null) {
      ArrayList list = new ArrayList();
      for (int i = 0; i < infos.length; i++) {
        PolicyInfo info = infos[i];
        if (info instanceof PositionPolicyInfo) {
          PositionPolicyInfo pinfo = (PositionPolicyInfo) info;
          list.add(new MarcStandard.Position(pinfo.getStart(), pinfo.getLength()));
        }
      }
      positions = (MarcStandard.Position[]) list.toArray(new MarcStandard.Position[list.size()]);
    }

    return positions;
  } // getPolicyInfoPositions()

  /**
   * creates a subfield policy info instance associated with a field tag.
   *
   * @param tag the subfield's three-character field tag.
   * @param code the subfield's one-character code.
   */
  protected abstract PolicyInfo createSubFieldPolicyInfo(String tag, String code);

  /**
   * creates the indicator policy info instance associated with a field tag.
   *
   * @param tag the indicator's three-character field tag.
   * @param indNum the indicator's number character code.
   */
  protected abstract PolicyInfo createIndicatorPolicyInfo(String tag, int indNum);

  /**
   * creates an indicator value policy info instance.
   *
   * @param tag the value's three-character field tag.
   * @param indNum the indicator's number.
   * @param value the indicator's value character.
   */
  protected abstract PolicyInfo createIndicatorValuePolicyInfo(String tag, int indNum, String value);

  /**
   * creates a position policy info instance associated with a subfield code.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @param start the subfield's coded-position start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   */
  protected abstract PolicyInfo createPositionPolicyInfo(String tag, String code, int start, String dependency);

  /**
   * creates a coded position policy info instance associated with a subfield
   * code.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @param start the subfield's coded-position start.
   */
  protected abstract PolicyInfo createCodedPositionPolicyInfo(String tag, String code, int start);

  /**
   * creates a position value policy info instance associated with a subfield
   * code.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @param start the subfield's coded-position start.
   * @param value the subfield's coded-position value.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   */
  protected abstract PolicyInfo createPositionValuePolicyInfo(String tag, String code, int start, String value, String dependency);

  /**
   * creates a coded position value policy info instance associated with a
   * subfield code.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @param start the subfield's coded-position start.
   * @param value the subfield's coded-position value.
   */
  protected abstract PolicyInfo createCodedPositionValuePolicyInfo(String tag, String code, int start, String value);

  /**
   * creates an array of subfield tag policy info instances that are valid
   * within a MARC field.
   *
   * @param tag the three-character field tag.
   */
  protected abstract PolicyInfo[] createValidSubFieldCodesPolicyInfo(String tag);

  /**
   * creates an array of valid indicator value policy info instances that are
   * valid within a MARC indicator number.
   *
   * @param tag the three-character field tag.
   * @param indNum the indicator's number.
   */
  protected abstract PolicyInfo[] createValidIndicatorValuesPolicyInfo(String tag, int indNum);

  /**
   * creates an array of valid coded position value policy info instances
   * associated with a subfield.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @param start the subfield's coded-position start.
   * @param dependency a case-sensitive regular expression that was used to
   * select the policy if there are coded positions with the same start in a
   * field.
   */
  protected abstract PolicyInfo[] createValidPositionValuesPolicyInfo(String tag, String code, int start, String dependency);

  /**
   * creates an array of valid coded position value policy info instances
   * associated with a subfield.
   *
   * @param tag the subfield's three-character tag.
   * @param code the subfield's one-character code.
   * @param start the subfield's coded-position start.
   */
  protected abstract PolicyInfo[] createValidCodedPositionValuesPolicyInfo(String tag, String code, int start);
  private int m_marcFormat;

  /**
   * Orders entries by coded-position start so position lists come out in field order. Anything
   * that is not a PositionPolicyInfo, including null, is treated as null. Such entries sort ahead
   * of all positions, and two of them compare as equal. The comparator is raw, so it accepts any
   * Object without a cast error.
   */
  protected static class PolicyInfoPositionComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      PositionPolicyInfo pi1 = (o1 instanceof PositionPolicyInfo) ? (PositionPolicyInfo) o1 : null;
      PositionPolicyInfo pi2 = (o2 instanceof PositionPolicyInfo) ? (PositionPolicyInfo) o2 : null;
      if (pi1 == pi2) {
        return 0;
      }
      if ((pi1 == null) && (pi2 != null)) {
        // Integer.MIN_VALUE and Integer.MAX_VALUE are used only for their sign. Callers must test
        // the result with < 0 or > 0, not against -1 or 1. Negating this value does not flip its
        // sign.
        return Integer.MIN_VALUE;
      }
      if ((pi1 != null) && (pi2 == null)) {
        return Integer.MAX_VALUE;
      }
      // Only the sign of the result counts. For example, starts 7 and 35 give 7 - 35 = -28, so
      // start 7 sorts first. Two positions with the same start, such as ones told apart only by
      // dependency, compare as 0 and keep no defined order between them. The subtraction orders
      // correctly only while the difference of the two starts fits in an int.
      return pi1.getStart() - pi2.getStart();
    } // compare()
  } // class PolicyInfoPositionComparator

  /**
   * a PolicyInfo subclass that holds information about a coded position within
   * a MARC record field.
   */
  public static class PositionPolicyInfo extends PolicyInfo {

    public int getStart() {
      return m_start;
    } // getStart()

    public int getLength() {
      return m_length;
    } // getLength()

    /**
     * These setters are package-private, so only this package can change a position after it is
     * built.
     */
    void setStart(int start) {
      m_start = start;
    } // setStart()

    void setLength(int length) {
      m_length = length;
    } // setLength()

    /**
     * A start and length of -1 mark the position as not yet set, and the flags default to 0.
     */
    PositionPolicyInfo() {
      this(null, null, null, null, -1, -1, 0);
    } // PositionPolicyInfo()

    /**
     * allocates a PositionPolicyInfo object.
     *
     * @param label the coded position's label.
     * @param description the coded position's description.
     * @param start the coded position's start.
     * @param length the coded position's length.
     */
    PositionPolicyInfo(String label, String description, int start, int length, int flags) {
      // Delegates with a null value and a null default value.
      this(label, description, null, null, start, length, flags);
    } // PositionPolicyInfo
    
        /**
     * allocates a PositionPolicyInfo object.
     *
     * @param label the coded position's label.
     * @param description the coded position's description.
     * @param value the coded position's value.
     * @param start the coded position's start.
     * @param length the coded position's length.
     */
    PositionPolicyInfo(String label, String description, String value, int start, int length, int flags) {
      // Delegates with a null default value.
      this(label, description, value, null, start, length, flags);
    } // PositionPolicyInfo
    

    /**
     * allocates a PositionPolicyInfo object.
     *
     * @param label the coded position's label.
     * @param description the coded position's description.
     * @param value the coded position's value.
     * @param defaultValue the coded position's default value.
     * @param start the coded position's start.
     * @param length the coded position's length.
     */
    PositionPolicyInfo(String label, String description, String value, String defaultValue, int start, int length, int flags) {
      // The superclass must be constructed first, so start and length are set only after the
      // shared fields are in place.
      super(label, description, value, defaultValue, flags);
      setStart(start);
      setLength(length);
    } // PositionPolicyInfo()
    private int m_start;
    private int m_length;

  } // class PositionPolicyInfo
} // class MarcRecordPolicy
