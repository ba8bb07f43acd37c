/*
 * Supplies field policy information for one record format: each tag is looked up through
 * VelsanixPolicyUtilities against the current format, and the entry's description, default value
 * and required or editable settings become FieldPolicyInfo objects. AbstractRecordPolicy calls the
 * create methods for a single tag or for all valid tags, and uses the make-key methods to build
 * keys that combine the format and the tag. setRecordFormat calls clearCache on a change, because
 * both the keys and the lookups depend on the format.
 */
package com.velsanix.cat.editor.policy;

import com.velsanix.cat.editor.util.VelsanixPolicyUtilities;
import com.velsanix.cat.shared.util.VelsanixUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.hatwrapper.policies.Display;
import com.velsanix.hatwrapper.policies.Entry;
import com.velsanix.hatwrapper.policies.Policy;

/**
 * Field policies are looked up by record format and tag through VelsanixPolicyUtilities, so every
 * answer depends on the current record format.
 */
public class DefaultRecordPolicy extends AbstractRecordPolicy
{
    // - Constants -----------------------------------------------------------------

    protected static final char KEY_TAG_DELIMITER = '~';

    /** Wildcard used in the key for the list of all valid field tags */
    protected static final String KEY_ALL_VALUES = "*";


    // - Members -------------------------------------------------------------------

    private String m_recordFormat;


    // - Initialiazers & Finalizers ------------------------------------------------

    public DefaultRecordPolicy(final String recordFormat)
    {
        m_recordFormat = recordFormat;
    }


    // - Properties ----------------------------------------------------------------

    public String getRecordFormat()
    {
        return m_recordFormat;
    }

    public void setRecordFormat(final String recordFormat)
    {
        // Setting the same format again returns early, so clearCache runs only when the format
        // really changes.
        if (StringUtilities.equals(recordFormat, m_recordFormat))
            return;

        m_recordFormat = recordFormat;
        clearCache();
    }


    // - Methods -------------------------------------------------------------------

    // AbstractRecordPolicy

    protected CatalogRecordPolicy.PolicyInfo createFieldPolicyInfo(final String tag)
    {
        // Returns null when the current format has no entry for this tag, so callers must treat
        // null as an unknown field.
        final Entry entryFormatPolicy =
            getEntryFormatPolicy(tag);
        if (entryFormatPolicy == null)
            return null;

        // The localized description is used as both the first and the second name argument of the
        // FieldPolicyInfo built below.
        final String name = localize(entryFormatPolicy.getDescription());
        final String value = entryFormatPolicy.getDefaultValue();

        // 0x4 = required, 0x30 = editable, 0x8 = not editable
        int flags = 0;
        // Required is set independently of editability. Editable entries get both creatable and
        // deletable, and all others get read-only, so each result carries exactly one of those two
        // groups.
        if (entryFormatPolicy.getRequired())
            flags |= CatalogRecordPolicy.PolicyInfo.FLAG_REQUIRED;
        if (entryFormatPolicy.getEditable())
            flags |= CatalogRecordPolicy.PolicyInfo.FLAG_CREATABLE | CatalogRecordPolicy.PolicyInfo.FLAG_DELETABLE;
        else
            flags |= CatalogRecordPolicy.PolicyInfo.FLAG_READONLY;

        return new CatalogRecordPolicy.FieldPolicyInfo(name, name, tag, value, flags);
    }

    protected CatalogRecordPolicy.PolicyInfo[] createValidFieldsPolicyInfo()
    {
        // Returns null rather than an empty array when the format has no policy list; an empty
        // list gives an empty array.
        final Policy entryFormatPolicyList =
            getEntryFormatPolicyList();
        if (entryFormatPolicyList == null)
            return null;

        final int fieldCount = entryFormatPolicyList.size();
        final CatalogRecordPolicy.FieldPolicyInfo[] validFields =
            new CatalogRecordPolicy.FieldPolicyInfo[fieldCount];
        for (int i = 0; i < fieldCount; i++)
        {
            // Each list element is cast to Entry, so an element of any other type would throw
            // ClassCastException.
            final Entry entryFormatPolicy =
                (Entry)entryFormatPolicyList.get(i);

            // Unlike createFieldPolicyInfo, the tag is read from the entry itself. The flags
            // follow the same rules, so both paths give the same flags for a given tag.
            final String tag = entryFormatPolicy.getEntryId();
            final String name = localize(entryFormatPolicy.getDescription());
            final String value = entryFormatPolicy.getDefaultValue();

            int flags = 0;
            if (entryFormatPolicy.getRequired())
                flags |= CatalogRecordPolicy.PolicyInfo.FLAG_REQUIRED;

            if (entryFormatPolicy.getEditable())
                flags |= CatalogRecordPolicy.PolicyInfo.FLAG_CREATABLE | CatalogRecordPolicy.PolicyInfo.FLAG_DELETABLE;
            else
                flags |= CatalogRecordPolicy.PolicyInfo.FLAG_READONLY;

            validFields[i] =
                new CatalogRecordPolicy.FieldPolicyInfo(name, name, tag, value, flags);
        }

        return validFields;
    }

    protected String makeFieldKey(final String tag)
    {
        // The record format is the first key part and the tag the second, with '~' as the
        // delimiter, so the same tag under two formats gives two different keys.
        return makeKey(
                new String[] { getRecordFormat(), tag },
                new char[] { KEY_TAG_DELIMITER }
        );
    }

    protected String makeValidFieldTagsKey()
    {
        // Reuses the field key scheme with "*" in place of a tag, so the list of all valid tags
        // for a format is keyed the same way as that format's single fields.
        return makeFieldKey(KEY_ALL_VALUES);
    }


    // - Helpers -------------------------------------------------------------------

    protected Policy getEntryFormatPolicyList()
    {
        return VelsanixPolicyUtilities.getEntryFormatPolicyList(
            getRecordFormat());
    }

    protected Entry getEntryFormatPolicy(final String tag)
    {
        return VelsanixPolicyUtilities.getEntryFormatPolicy(
            getRecordFormat(), tag);
    }

    protected Display[] getDisplayFormatPolicy(final String tag)
    {
        return VelsanixPolicyUtilities.getDisplayFormatPolicy(
            getRecordFormat(), tag);
    }

    /**
     * Policy descriptions go through VelsanixUtilities.getLocalizedString before they are used as
     * field names.
     */
    protected String localize(String value)
    {
        return VelsanixUtilities.getLocalizedString(value);
    }
}
