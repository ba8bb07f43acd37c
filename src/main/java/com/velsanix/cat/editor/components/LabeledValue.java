/*
 * Holds a value string with an optional label, and converts it to and from one text form in which
 * a tab separates the two parts. parse splits a string at its first tab; format and toString join
 * the parts in the order given by the station's reading direction. The static helpers do the same
 * work for plain strings and for whole arrays. The getters turn a missing part into an empty
 * string.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.platform.property.StationPreference;

public class LabeledValue {
    protected String format()
    {
        return formatLabeledValue(getValue(), getLabel());
    }

    /**
     * The tab character; only its first occurrence splits value from label, so a label may itself
     * contain tabs.
     */
    public static final char SEPARATOR_CHAR = 9;

    /**
     * Clearing first means a null input leaves both parts null rather than keeping the old ones.
     * "A12\tWidget" gives value "A12" and label "Widget"; "A12" alone gives an empty label.
     */
    protected void parse(String labeledValue)
    {
        clear();
        if(labeledValue == null)
        {
            return;
        } else
        {
            setLabel(parseLabel(labeledValue));
            setValue(parseValue(labeledValue));
            return;
        }
    }

    public LabeledValue()
    {
    }

    public LabeledValue(Object value)
    {
        if(value != null)
            parse(value.toString());
    }

    public LabeledValue(LabeledValue labeledValue)
    {
        if(labeledValue != null)
        {
            setLabel(labeledValue.getLabel());
            setValue(labeledValue.getValue());
        }
    }

    public LabeledValue(String value, String label)
    {
        setLabel(label);
        setValue(value);
    }

    public String getValue()
    {
        return m_value == null ? "" : m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
    }

    public String getLabel()
    {
        return m_label == null ? "" : m_label;
    }

    public void setLabel(String label)
    {
        m_label = label;
    }

    public void clear()
    {
        setValue(null);
        setLabel(null);
    }

    public String toString()
    {
        return format();
    }

    /**
     * Returns the text before the first tab, or the whole string when there is no tab.
     */
    public static String parseValue(String labeledValue)
    {
        if(labeledValue == null)
            return null;
        int nSeparator = labeledValue.indexOf(SEPARATOR_CHAR);
        if(nSeparator >= 0)
            return labeledValue.substring(0, nSeparator);
        else
            return labeledValue;
    }

    /**
     * Returns the text after the first tab, or an empty string when there is none, so parse sets a
     * non-null label for any non-null input.
     */
    public static String parseLabel(String labeledValue)
    {
        if(labeledValue == null)
        {
            return null;
        } else
        {
            int nSeparator = labeledValue.indexOf(SEPARATOR_CHAR);
            return nSeparator < 0 ? "" : labeledValue.substring(nSeparator + 1);
        }
    }

    /**
     * Null or empty parts are dropped together with their separator. Left-to-right puts the value
     * first: ("A12","Widget") gives "A12\tWidget" and ("","Widget") gives "\tWidget".
     * Right-to-left puts the label first, giving "Widget\tA12". parseValue and parseLabel always
     * read the text before the tab as the value.
     */
    public static String formatLabeledValue(String value, String label)
    {
        StringBuffer sbLabeledValue = new StringBuffer();
        if(StationPreference.getLeftToRight())
        {
            if(value != null && value.length() != 0)
                sbLabeledValue.append(value);
            if(label != null && label.length() != 0)
                sbLabeledValue.append(SEPARATOR_CHAR).append(label);
        } else
        {
            if(label != null && label.length() != 0)
                sbLabeledValue.append(label);
            if(value != null && value.length() != 0)
                sbLabeledValue.append(SEPARATOR_CHAR).append(value);
        }
        return sbLabeledValue.toString();
    }

    public static LabeledValue[] createLabeledValues(String labeledValues[])
    {
        return createLabeledValues(labeledValues, true);
    }

    /**
     * Returns an array of the same length, with null entries left null. With parseValues false
     * only the text before the first tab is kept, so "X\tY" becomes value "X" with an empty label.
     */
    public static LabeledValue[] createLabeledValues(String labeledValues[], boolean parseValues)
    {
        if(labeledValues == null)
            return null;
        LabeledValue newLabeledValues[] = new LabeledValue[labeledValues.length];
        for(int i = 0; i < labeledValues.length; i++)
            if(labeledValues[i] != null)
                newLabeledValues[i] = new LabeledValue(parseValues ? labeledValues[i] : parseValue(labeledValues[i]));

        return newLabeledValues;
    }

    private String m_value;
    private String m_label;
}
