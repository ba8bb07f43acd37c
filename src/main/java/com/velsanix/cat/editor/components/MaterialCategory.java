package com.velsanix.cat.editor.components;

/**
 * A value with an optional label. It is parsed from "value<tab>label" and displayed as "value -
 * label".
 */
public class MaterialCategory {
  /**
   * Parsing splits on the tab, but display joins with " - ". So format output does not parse back:
   * "a - Book" becomes value "a - Book" with label "".
   */
  public static final char     SEPARATOR_CHAR = 0x09; // Tab
  public static final String   DISP_SEPARATOR_STR = " - ";
  private String               m_value;
  private String               m_label;
  
  
  ////////////////////////////////////////////////////////////
  // Construction

  public MaterialCategory()
  {
    super();
  }
  
  /**
   * @param category A labeled value, parsed from its string form; may be null.
   */
  public MaterialCategory(Object category)
  {
    // Any object is parsed through its toString. A MaterialCategory typed as Object therefore goes
    // through its display form, not the copy constructor.
    super();
    
    if (category != null) {
      parse(category.toString());
    }
  }
  
  /**
   * @param other A MaterialCategory to copy.
   */
  public MaterialCategory(MaterialCategory other)
  {
    super();
    
    if (other != null) {
      setLabel(other.getLabel());
      setValue(other.getValue());
    }
  }
  
  /**
   * @param value The value part of the value
   * @param label The label part of the value
   */
  public MaterialCategory(String value,
                          String label)
  {
    super();
    setLabel(label);
    setValue(value);
  }


  ////////////////////////////////////////////////////////////
  // Get/Set
  
  public String getValue()
  {
    // The getters never return null; an unset part reads as "".
    return ((m_value != null) ? m_value : "");
  }
  
  public void setValue(String value)
  {
    m_value = value;
  }
  
  public String getLabel()
  {
    return ((m_label != null) ? m_label : "");
  }
  
  public void setLabel(String label)
  {
    m_label = label;
  }


  ////////////////////////////////////////////////////////////
  // Other methods

  public void clear()
  {
    setValue(null);
    setLabel(null);
  }
  
  public String toString()
  {
    return format();
  }
  
  
  ////////////////////////////////////////////////////////////
  // Static utilities
  
  public static String parseValue(String labeledValue)
  {
    String value;
    
    value = null;

    if (labeledValue != null) {
      // Splits at the first tab only, so "a\tb\tc" gives value "a" and label "b\tc".
      int pos = labeledValue.indexOf(SEPARATOR_CHAR);
      
      if (pos >= 0) {
        value = labeledValue.substring(0, pos);
      }
      else {
        value = labeledValue;
      }
    }
    
    return value;
  }
  
  public static String parseLabel(String labeledValue)
  {
    String label;
    
    label = null;
    
    if (labeledValue != null) {
      int pos = labeledValue.indexOf(SEPARATOR_CHAR);
      
      if (pos >= 0) {
        label = labeledValue.substring(pos + 1);
      }
      else {
        // Without a tab, the label is "" and the whole string is the value.
        label = "";
      }
    }
    
    return label;
  }

  public static String formatLabeledValue(String value,
                                          String label)
  {
    StringBuffer buf = new StringBuffer();
    
    // Empty parts are left out: ("", "Book") gives " - Book", and ("a", "") gives "a".
    if (value != null && value.length() != 0) {
      buf.append(value);
    }
    
    if (label != null && label.length() != 0) {
      buf.append(DISP_SEPARATOR_STR);
      buf.append(label);
    }

    return buf.toString();
  }
  
  public static MaterialCategory[] createMaterialCatories(String[] labeledValues)
  {
    return createMaterialCatories(labeledValues, true);
  }
  
  public static MaterialCategory[] createMaterialCatories(String[] labeledValues,
                                                          boolean  parseWhole)
  {
    MaterialCategory[] categories;
    
    categories = null;
    if (labeledValues != null) {
      categories = new MaterialCategory[labeledValues.length];

      for (int i = 0; i < labeledValues.length; ++i) {
        String labeledValue = labeledValues[i];
        if (labeledValue != null) {
          // With parseWhole true, "a\tBook" gives value "a" and label "Book". With false, only
          // "Book" is parsed, giving value "Book" and label "". Null entries stay null in the
          // array, and a null array returns null.
          categories[i] = new MaterialCategory(parseWhole ? labeledValue : parseLabel(labeledValue));
        }
      }
    }

    return categories;
  }


  ////////////////////////////////////////////////////////////
  // Protected methods
  
  protected String format()
  {
    return formatLabeledValue(getValue(), getLabel());
  }

  /**
   * @param labeledValue A string in either the format "value" or "value<tab>label";
   * if null, the category is just cleared.
   */
  protected void parse(String labeledValue)
  {
    // Cleared first, so a null string leaves both parts unset.
    clear();
    if (labeledValue ==  null) {
      return;
    }
    
    setLabel(parseLabel(labeledValue));
    setValue(parseValue(labeledValue));
  }
}
