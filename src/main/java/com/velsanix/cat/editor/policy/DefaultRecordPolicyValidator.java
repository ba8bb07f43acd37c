/*
 * Validates record edits against a DefaultRecordPolicy. When a field tag is set, the proposed
 * value must appear in the policy's list of valid field tags, or CatalogRecordInvalidTagException
 * is thrown. Events for contents, adding, moving and removing fields pass without any check. The
 * policy is supplied at construction and can be replaced later, but never with null.
 */
package com.velsanix.cat.editor.policy;

import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldContents;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.event.AbstractRecordValidator;
import com.velsanix.hatwrapper.record.event.CatalogRecordAddElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordMoveElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordRemoveElementEvent;
import com.velsanix.hatwrapper.record.except.CatalogRecordInvalidTagException;

public class DefaultRecordPolicyValidator extends AbstractRecordValidator
{
    // - Members -------------------------------------------------------------------

    private DefaultRecordPolicy m_policy;


    // - Initializers & Finalizers -------------------------------------------------

    public DefaultRecordPolicyValidator(final DefaultRecordPolicy policy)
    {
        // Goes through setPolicy so that the null check also applies at construction.
        setPolicy(policy);
    }


    // - Properties ----------------------------------------------------------------

    public DefaultRecordPolicy getPolicy()
    {
        return m_policy;
    }

    public void setPolicy(final DefaultRecordPolicy policy)
    {
        // Rejecting null keeps m_policy non-null, and isValidFieldTag relies on that without
        // checking it again.
        if (policy == null)
        {
            throw new IllegalArgumentException("policy is null");
        }

        m_policy = policy;
    }


    // - Methods -------------------------------------------------------------------

    // AbstractRecordValidator

    public void validateTag(
        final CatalogRecordEvent event,
        final CatalogRecordFieldTag tag,
        final String value)
    {
        // make sure the tag is valid
        if (!isValidFieldTag(value))
        {
             throw new CatalogRecordInvalidTagException(event, value);
        }
    }

    /**
     * Contents are never checked, so any value is accepted for a field.
     */
    public void validateContents(
        final CatalogRecordEvent event, 
        final CatalogRecordFieldContents contents,
        final String value)
    {
        // NO-OP
    }

    public void validateAddField(
        final CatalogRecordAddElementEvent event,
        final CatalogRecordField field, final int position)
    {
        // NO-OP
    }

    public void validateMoveField(
        final CatalogRecordMoveElementEvent event,
        final CatalogRecordField field, final int position)
    {
        // NO-OP
    }

    public void validateRemoveField(
        final CatalogRecordRemoveElementEvent event,
        final CatalogRecordField field)
    {
        // NO-OP
    }


    // - Helper Methods ------------------------------------------------------------

    protected boolean isValidFieldTag(String tagValue)
    {
        // The list is fetched from the policy on every check, so a policy swapped in through
        // setPolicy takes effect on the next tag change.
        return isValidValue(tagValue, m_policy.getValidFieldTags());
    }

    protected static boolean isValidValue(
        final String value, final String values[])
    {
        // A null tag, or a policy that returns no tag list, counts as invalid. In the second case
        // every tag is rejected.
        if (value == null || values == null)
            return false;

        for(int i = 0; i < values.length; i++)
        {
            // The comparison is exact and case-sensitive. With valid tags {"100", "245"}, "245"
            // passes, while " 245" fails because of the leading space.
            if(value.equals(values[i]))
                return true;
        }

        return false;
    }
}
