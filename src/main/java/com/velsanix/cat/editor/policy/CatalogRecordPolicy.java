package com.velsanix.cat.editor.policy;

import com.velsanix.cat.editor.util.VelsanixPolicyUtilities.DisplayVariation;
import com.velsanix.cat.shared.util.StringUtilities;

/**
 * A CatalogRecordPolicy object provides methods for obtaining information
 * about fields in a record.
 *
 */
public interface CatalogRecordPolicy
{
    /**
     * Clears the cached information associated with the catalog record policy.
     */
    public void clearCache();

    /**
     * Gets the label associated with the specified catalog field tag.
     *
     * @param fieldTag    tag of catalog field to be looked up
     */
    public String getFieldLabel(String fieldTag);

    /**
     * Gets the description associated with the specified catalog field tag.
     *
     * @param fieldTag    tag of catalog field for which to retrieve description
     */
    public String getFieldDescription(String fieldTag);

    /**
     * Gets the default value associated with the specified catalog field tag.
     *
     * @param fieldTag    tag of catalog field for which to retrieve default value
     */
    public String getDefaultFieldValue(String fieldTag);

    /**
     * Returns a set of Strings containing the valid field tags.
     */
    public String[] getValidFieldTags();

    /**
     * Gets policy information associated with the specified catalog field tag.
     * If the specified field is not a known field then <code>null</code> will
     * be returned.
     *
     * @param fieldTag    tag of catalog field for which to retrieve policy information
     */
    public PolicyInfo getFieldPolicyInfo(String fieldTag);


    /**
     * Returns a set of policy information associated with the valid fields.
     */
    public PolicyInfo[] getValidFieldsPolicyInfo();

    /**
     * The <code>PolicyInfo</code> class is used to provide information
     * associated with construction policy.
     *
     */
    public static class PolicyInfo
    {
        //
        // Constants
        //

        /** Flag: Field is repeatable */
        public static final int FLAG_REPEATABLE = 0x0001;

        /** Flag: Field is obsolete 
         * To indicate definitions that are not necessary  
         * or are out of date.
         */
        public static final int FLAG_OBSOLETE = 0x0002;

        /** Flag: Field is required */
        public static final int FLAG_REQUIRED = 0x0004;

        /** Flag: Field is read only 
         * 
         */
        public static final int FLAG_READONLY = 0x0008;
        /** Flag: Field is creatable */
        public static final int FLAG_CREATABLE = 0x0010;

        /** Flag: Field is deletable */
        public static final int FLAG_DELETABLE = 0x0020;
        
        /** Flag: Field is hidden */
        public static final int FLAG_HIDDEN = 0x0040;

        //
        // Fields
        //

        /** Label */
        private String m_label;

        /** Description */
        private String m_description;

        /** Value */
        private String m_value;

        /** Default Value */
        private String m_defValue;

        /** Flags */
        private int m_flags;

        /** Entry type */
        private String m_entryType;


        //
        // Public methods
        //

        /** Returns the field's human readable label. */
        public String getLabel()
        {
            return m_label;
        }

        /** Returns the field's description. */
        public String getDescription()
        {
            return m_description;
        }

        /** Returns the field's value. */
        public String getValue()
        {
            return m_value;
        }

        /** Returns the field's default value. */
        public String getDefaultValue()
        {
            return m_defValue;
        }

        /** Returns the flags. */
        public int getFlags()
        {
            return m_flags;
        }

        /** Returns the field's entry type. */
        public String getEntryType()
        {
            return m_entryType;
        }

        // flags

        /** Returns true if the field is obsolete. */
        public boolean isObsolete()
        {
            // Flags are bits combined with OR. For example, FLAG_REQUIRED | FLAG_REPEATABLE =
            // 0x0005 makes both isRequired and isRepeatable true.
            return (getFlags() & FLAG_OBSOLETE) != 0;
        } // isObsolete():boolean

        /** Returns true if the field is repeatable. */
        public boolean isRepeatable()
        {
            return (getFlags() & FLAG_REPEATABLE) != 0;
        } // isRepeatable():boolean

        /** Returns true if the field is required. */
        public boolean isRequired()
        {
            return (getFlags() & FLAG_REQUIRED) != 0;
        } // isRequired():boolean

        /** Returns true if the field is readonly. */
        public boolean isReadOnly()
        {
            return (getFlags() & FLAG_READONLY) != 0;
        } // isReadOnly():boolean

        /** Returns true if the field is creatable. */
        public boolean isCreatable()
        {
            return (getFlags() & FLAG_CREATABLE) != 0;
        } // isCreatable():boolean

        /** Returns true if the field is deletable. */
        public boolean isDeletable()
        {
            return (getFlags() & FLAG_DELETABLE) != 0;
        } // isDeletable():boolean

        /** Returns true if the field is hidden. */
        public boolean isHidden()
        {
            return (getFlags() & FLAG_HIDDEN) != 0;
        } // isHidden():boolean

        //
        // Package methods
        //

        /** Sets the field's human readable label for package access. */
        void setLabel(String label)
        {
            m_label = label;
        }

        /** Sets the field's description for package access. */
        void setDescription(String description)
        {
            m_description = description;
        }

        /** Sets the field's value for package access. */
        void setValue(String value)
        {
            // For a FieldPolicyInfo this is also the tag, and valid field lists are sorted by it.
            m_value = value;
        }

        /** Sets the field's default value for package access. */
        void setDefaultValue(String defValue)
        {
            m_defValue = defValue;
        }

        /** Sets the flags for package access. */
        void setFlags(int flags)
        {
            // Replaces all flags at once. To add one flag, OR it with getFlags().
            m_flags = flags;
        }

        /** Sets the entry type for package access. */
        void setEntryType(String value)
        {
            m_entryType = value;
        }

        //
        // Constructors
        //

        /**
         * Constructs a policy field info structure.
         *
         */
        PolicyInfo()
        {
            // All strings are null and the flags are 0, so every is* test is false.
            // EMPTY_POLICY_INFO is built this way.
            this(null, null, null, null, 0);
        } // <init>()

        /**
         * Constructs a policy field info structure.
         *
         * @param label
         * @param description
         * @param flags
         */
        PolicyInfo(String label, String description, int flags)
        {
            this(label, description, null, null, flags);
        } // <init>(String,String,int)

        /**
         * Constructs a policy field info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param value                     Field value
         * @param flags                     Field flags
         */
        PolicyInfo(String label, String description, String value, int flags)
        {
            this(label, description, value, null, flags);
        } // <init>(String,String,String,int)

        /**
         * Constructs a policy field info structure.
         *
         * @param label
         * @param description
         * @param value
         * @param defaultValue
         * @param flags
         */
        PolicyInfo(String label, String description, String value, String defaultValue, int flags)
        {
            // The (String)null cast selects the six-argument constructor.
            this(label, description, value, defaultValue, (String)null, flags);

        } // <init>(String,String,String,String,int)

        /**
         * Constructs a policy field info structure.
         *
         * @param label
         * @param description
         * @param value
         * @param defaultValue
         * @param entryType
         * @param flags
         */
        PolicyInfo(String label, String description, String value, String defaultValue, String entryType, int flags)
        {
            setLabel(label);
            setDescription(description);
            setValue(value);
            setDefaultValue(defaultValue);
            setFlags(flags);
            setEntryType(entryType);

        } // <init>(String,String,String,String,String,int)


    } // class PolicyInfo

    /**
     * The <code>FieldPolicyInfo</code> class is used to provide
     * information associated with construction field policy.
     *
     */
    public static class FieldPolicyInfo
        extends PolicyInfo
    {
        //
        // Constants
        //

        /** Value type: None */
        public static final int VALUE_TYPE_NONE             = 0;

        /** Value type: Alphabetic */
        public static final int VALUE_TYPE_ALPHABETIC       = 1;

        /** Value type: Numeric */
        public static final int VALUE_TYPE_NUMERIC          = 2;

        /** Value type: Alphanumeric */
        public static final int VALUE_TYPE_ALPHANUMERIC     = 3;

        /** Value type: Any */
        public static final int VALUE_TYPE_ANY              = 4;

        /** Value type: Printable */
        public static final int VALUE_TYPE_PRINTABLE        = 5;


        //
        // Fields
        //

        /** Minimum length */
        private int m_minLength;

        /** Maximum field length */
        private int m_maxLength;

        /** Value type */
        private int m_valueType;

        /** Display variations */
        private DisplayVariation[] m_displayVariations;


        //
        // Public methods
        //

        /** Returns the field's tag (which is the same as the value). */
        public String getTag()
        {
            // Tag and value share one field, so setting either changes both.
            return getValue();

        } // getTag():String

        // lengths

        /** Returns the field's minimum length. */
        public int getMinimumLength()
        {
            // Stored as given; -1 when built by a constructor that takes no lengths.
            return m_minLength;

        } // getMinimumLength():int

        /** Returns the field's maximum length. */
        public int getMaximumLength()
        {
            return m_maxLength;

        } // getMaximumLength():int

        // type

        /** Returns the field's value type. */
        public int getValueType()
        {
            // Meant to be one of the VALUE_TYPE_ constants, but any int is stored as given.
            return m_valueType;

        } // getValueType():int

        // display variations

        /** Returns the field's display variations. */
        public DisplayVariation[] getDisplayVariations()
        {
            // Returns a new array, so callers cannot reorder or replace the stored entries. The
            // DisplayVariation objects themselves are shared.
            if (m_displayVariations == null)
            {
                return null;
            }
            DisplayVariation[] displayVariations = new DisplayVariation[m_displayVariations.length];
            System.arraycopy(m_displayVariations, 0, displayVariations, 0, m_displayVariations.length);
            return displayVariations;

        } // getDisplayVariations():DisplayVariation[]

        /** Returns the display variation label for the specified value. */
        public String getDisplayVariationLabel(String value)
        {
            // no variations?
            if (m_displayVariations == null)
            {
                // With no variations there is no fallback either.
                return null;
            }

            // look for match
            int length = 0;
            // A null value counts as length 0. Variations with empty indicators are skipped, so
            // the same-length branch is never taken and value.charAt is never reached for null.
            if (value != null)
            {
                length = value.length();
            }

            // find best match; an all-wildcard variation is the fallback
            DisplayVariation bestVariation = null;
            for (int i = 0; i < m_displayVariations.length; i++)
            {
                DisplayVariation variation = m_displayVariations[i];
                // Variations with null or empty indicators are skipped.
                if (variation == null ||
                    variation.getIndicators() == null ||
                    variation.getIndicators().length() == 0)
                {
                    continue;
                }
                String indicators = variation.getIndicators();
                int ilength = indicators.length();
                // An all-wildcard pattern such as "**" becomes the fallback whatever the value's
                // length. If several exist, the last one wins.
                if (indicators.equals(StringUtilities.valueOf('*', ilength)))
                {
                    bestVariation = variation;
                }
                else if (ilength == length)
                {
                    // Same length: characters match by position, and '*' matches any character.
                    // "1*" matches "10" and "1b" but not "01" or "1".
                    boolean found = true;
                    for (int j = 0; j < length; j++)
                    {
                        char v1 = indicators.charAt(j);
                        char v2 = value.charAt(j);
                        if (v1 != v2 && v1 != '*')
                        {
                            found = false;
                            break;
                        }
                    }
                    if (found)
                    {
                        // The first full match is returned at once, even if a fallback appears
                        // later in the array.
                        return variation.getLabel();
                    }
                }

            } // for

            // return found variation or null
            return bestVariation != null? bestVariation.getLabel(): null;
        }

        //
        // Package methods
        //

        /** Sets the field's tag (which is the same as the value). */
        void setTag(String tag)
        {
            // Overwrites the value, because tag and value are the same field.
            setValue(tag);

        } // setTag(String)

        // lengths

        /** Sets the field's minimum length. */
        void setMinimumLength(int minLength)
        {
            m_minLength = minLength;

        } // setMinimumLength(int)

        /** Sets the field's maximum length. */
        void setMaximumLength(int maxLength)
        {
            m_maxLength = maxLength;

        } // setMaximumLength(int)

        // type

        /** Sets the field's value type. */
        void setValueType(int valueType)
        {
            m_valueType = valueType;

        } // setValueType(int)

        // display variations

        /** Sets the field's display variations. */
        void setDisplayVariations(DisplayVariation[] displayVariations)
        {
            // Stored by reference, so later changes to the caller's array are seen here. The
            // getter, by contrast, returns a copy.
            m_displayVariations = displayVariations;

        } // setDisplayVariations(DisplayVariation[])

        //
        // Constructors
        //

        /**
         * Constructs a field catalog info structure.
         */
        FieldPolicyInfo()
        {
            // Lengths default to -1 and the value type to VALUE_TYPE_NONE.
            this(null, null, null, null, -1, -1, VALUE_TYPE_NONE, 0, null);

        } // <init>()

        /**
         * Constructs a field catalog info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param value                     Field value
         * @param flags                     Field flags
         */
        FieldPolicyInfo(String label, String description, String value, int flags)
        {
            // The third argument lands in the value, which is also the tag.
            this(label, description, value, null, -1, -1, VALUE_TYPE_NONE, flags, null);

        } // <init>(String,String,String,int)

        /**
         * Constructs a field catalog info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param value                     Field value
         * @param flags                     Field flags
         * @param displayVariations         Field display variations
         */
        FieldPolicyInfo(String label, String description, String value, int flags,
                DisplayVariation[] displayVariations)
        {
            this(label, description, value, null, -1, -1, VALUE_TYPE_NONE, flags, displayVariations);

        } // <init>(String,String,String,int,DisplayVariation[])

        /**
         * Constructs a field catalog info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param tag                       Field tag
         * @param defaultValue              Field default value
         * @param flags                     Field flags
         */
        FieldPolicyInfo(String label, String description, String tag, String defaultValue, int flags)
        {
            // The tag goes into the same field as the value.
            this(label, description, tag, defaultValue, -1, -1, VALUE_TYPE_NONE, flags, null);

        } // <init>(String,String,String,String,int)

        /**
         * Constructs a field catalog info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param tag                       Field tag
         * @param defaultValue              Field default value
         * @param flags                     Field flags
         * @param displayVariations         Field display variations
         */
        FieldPolicyInfo(String label, String description, String tag, String defaultValue, int flags, DisplayVariation[] displayVariations)
        {
            this(label, description, tag, defaultValue, -1, -1, VALUE_TYPE_NONE, flags, displayVariations);

        } // <init>(String,String,String,String,int,DisplayVariation[])

        /**
         * Constructs a field catalog info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param tag                       Field tag
         * @param defaultValue              Field default value
         * @param minLength                 Minimum field length
         * @param maxLength                 Maximum field length
         * @param ftype                     Field type
         * @param flags                     Field flags
         */
        FieldPolicyInfo(String label, String description, String tag, String defaultValue,
                int minLength, int maxLength, int ftype, int flags)
        {
            this(label, description, tag, defaultValue, minLength, maxLength, ftype, flags, null);

        } // <init>(String,String,String,String,int,int,int,int)

        /**
         * Constructs a field catalog info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param tag                       Field tag
         * @param defaultValue              Field default value
         * @param minLength                 Minimum field length
         * @param maxLength                 Maximum field length
         * @param ftype                     Field type
         * @param flags                     Field flags
         * @param displayVariations         Field display variations
         */
        FieldPolicyInfo(String label, String description, String tag, String defaultValue,
                int minLength, int maxLength, int ftype, int flags,
                DisplayVariation[] displayVariations)
        {
            // The (String)null cast selects the ten-argument constructor, leaving the entry type
            // null.
            this(label, description, tag, defaultValue, (String)null, minLength, maxLength, ftype, flags, displayVariations);

        } // <init>(String,String,String,String,int,int,int,int,DisplayVariation[])

        /**
         * Constructs a field catalog info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param value                     Field value
         * @param defaultValue              Field default value
         * @param entryType                 Subfield entry type
         * @param minLength                 Minimum field length
         * @param maxLength                 Maximum field length
         * @param ftype                     Field type
         * @param flags                     Field flags
         */
        FieldPolicyInfo(String label, String description, String value, String defaultValue, String entryType,
                int minLength, int maxLength, int ftype, int flags)
        {
            this(label, description, value, defaultValue, entryType, minLength,
                 maxLength, ftype, flags, null);

        } // <init>(String,String,String,String,String,int,int,int,int)

        /**
         * Constructs a field catalog info structure.
         *
         * @param label                     Field label
         * @param description               Field description
         * @param value                     Field value
         * @param defaultValue
         * @param entryType                 Subfield entry type
         * @param minLength                 Minimum field length
         * @param maxLength                 Maximum field length
         * @param ftype                     Field type
         * @param flags                     Field flags
         * @param displayVariations         Field display variations
         */
        FieldPolicyInfo(String label, String description, String value,
                String defaultValue, String entryType, int minLength,
                int maxLength, int ftype, int flags,
                DisplayVariation[] displayVariations)
        {
            // The superclass stores the label, description, value, default value, entry type and
            // flags. Only the length, type and variation fields are set here.
            super(label, description, value, defaultValue, entryType, flags);
            setMinimumLength(minLength);
            setMaximumLength(maxLength);
            setValueType(ftype);
            setDisplayVariations(displayVariations);

        } // <init>(String,String,String,String,String,int,int,int,int,DisplayVariation[])

    } // class FieldPolicyInfo


} // interface CatalogRecordPolicy
