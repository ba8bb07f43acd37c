/*
 * Answers field-policy questions by caching per-field and valid-field policy info in one HashMap,
 * keyed by strings that subclasses build with makeFieldKey and makeValidFieldTagsKey. On a cache
 * miss, a lookup calls the matching subclass factory and stores the result. A null result is
 * stored as an empty sentinel, so later lookups return null without calling the factory again. The
 * label, description, default-value and entry-type getters all go through getFieldPolicyInfo. The
 * valid-fields array is sorted once before caching and copied on each return. clearCache forces
 * the next lookups to rebuild.
 */
package com.velsanix.cat.editor.policy;

import com.velsanix.cat.shared.util.StringUtilities;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public abstract class AbstractRecordPolicy
    implements CatalogRecordPolicy
{
    //
    // Constants
    //

    protected static final PolicyInfo EMPTY_POLICY_INFO = new PolicyInfo();
    /**
     * Stored when the valid-fields factory returns null and tested by identity, so an empty array
     * from the factory is cached as itself and comes back as an empty copy, not null.
     */
    protected static final PolicyInfo[] EMPTY_POLICY_INFOS = new PolicyInfo[0];

    //
    // Fields
    //

    /** HashMap of cached PolicyInfo for quick access by key */
    private final HashMap m_cachePolicyInfo = new HashMap();

    //
    // Constructors
    //

    protected AbstractRecordPolicy()
    {
    } // <init>()

    public void clearCache()
    {
        // Every entry is dropped, including any a subclass put directly, so the next lookups call
        // the factories again.
        m_cachePolicyInfo.clear();

    } // clearCache()

    public String getFieldLabel(String fieldTag)
    {
        // Each of these getters returns null for an unknown field, because getFieldPolicyInfo maps
        // the cached sentinel to null.
        PolicyInfo policyInfo = getFieldPolicyInfo(fieldTag);
        return policyInfo != null? policyInfo.getLabel(): null;
    }

    public String getFieldDescription(String fieldTag)
    {
        PolicyInfo policyInfo = getFieldPolicyInfo(fieldTag);
        return policyInfo != null? policyInfo.getDescription(): null;
    }

    public String getDefaultFieldValue(String fieldTag)
    {
        PolicyInfo policyInfo = getFieldPolicyInfo(fieldTag);
        return policyInfo != null? policyInfo.getDefaultValue(): null;
    }

    public String getEntryType(String fieldTag)
    {
        PolicyInfo policyInfo = getFieldPolicyInfo(fieldTag);
        return policyInfo != null? policyInfo.getEntryType(): null;
    }

    public String[] getValidFieldTags()
    {
        // Tags come out in the sorted order of the cached array; if the factory returned null,
        // this returns null.
        return getPolicyInfoValues(getValidFieldsPolicyInfo());
    }

    //
    // Public methods
    //

    public PolicyInfo getFieldPolicyInfo(String fieldTag)
    {
        String key = makeFieldKey(fieldTag);
        PolicyInfo value = getPolicyInfo(key);
        if (value == null)
        {
            // A null answer is cached as EMPTY_POLICY_INFO, so later lookups for this tag skip the
            // factory and still return null.
            value = createFieldPolicyInfo(fieldTag);
            putPolicyInfo(key, value != null? value: EMPTY_POLICY_INFO);
        }
        else if (value == EMPTY_POLICY_INFO)
        {
            value = null;
        }
        else if (!(value instanceof FieldPolicyInfo))
        {
            // Every non-sentinel entry under a field key must be a FieldPolicyInfo, so a factory
            // that returns a plain PolicyInfo succeeds on the first call and throws on the next.
            throw new IllegalStateException("bad policy cache key");
        }
        return value;
    }

    /** Returns valid field policy info. */
    public PolicyInfo[] getValidFieldsPolicyInfo()
    {
        // check cache
        String key = makeValidFieldTagsKey();
        PolicyInfo[] value = getPolicyInfos(key);
        if (value == null)
        {
            value = createValidFieldsPolicyInfo();
            // The sort runs in place on the factory's array, and only once before caching, so
            // every later call sees the same order.
            value = sortPolicyInfos(value);
            putPolicyInfos(key, value != null? value: EMPTY_POLICY_INFOS);
        }
        else if (value == EMPTY_POLICY_INFOS)
        {
            value = null;
        }
        else if (!(value instanceof FieldPolicyInfo[]))
        {
            // This tests the array's runtime type, so the factory must build a FieldPolicyInfo[];
            // a PolicyInfo[] holding only FieldPolicyInfo elements still throws on the second
            // call.
            throw new IllegalStateException("bad policy cache key");
        }

        // return safe copy
        return copyPolicyInfos(value);
    }

    //
    // Protected methods
    //

    /**
     * Returns the policy information associated with the key or null if
     * it doesn't exist in the policy cache.
     *
     * @param key
     *
     * @return the policy information associated with the key or null
     */
    protected PolicyInfo getPolicyInfo(String key)
    {
        Object value = m_cachePolicyInfo.get(key);
        // An array stored under this key reads as a miss here, just as a single entry reads as a
        // miss in getPolicyInfos.
        return value instanceof PolicyInfo? (PolicyInfo)value: null;
    }

    /**
     * Puts the specified key, value pair in the policy cache.
     *
     * @param key
     * @param value
     */
    protected void putPolicyInfo(String key, PolicyInfo value)
    {
        m_cachePolicyInfo.put(key, value);
    }

    /**
     * Returns the policy information associated with the key or null if
     * it doesn't exist in the policy cache.
     *
     * @param key
     *
     * @return the policy information associated with the key or null
     */
    protected PolicyInfo[] getPolicyInfos(String key)
    {
        Object value = m_cachePolicyInfo.get(key);
        return value instanceof PolicyInfo[]? (PolicyInfo[])value: null;
    }

    /**
     * Puts the specified key, value pair in the policy cache.
     *
     * @param key
     * @param value
     */
    protected void putPolicyInfos(String key, PolicyInfo[] value)
    {
        m_cachePolicyInfo.put(key, value);
    }

    protected abstract PolicyInfo createFieldPolicyInfo(String fieldTag);

    protected abstract PolicyInfo[] createValidFieldsPolicyInfo();

    protected abstract String makeFieldKey(String fieldTag);

    protected abstract String makeValidFieldTagsKey();

    /**
     * Writes separators[i] right after values[i]. For example, {"245","a"} with {'|'} gives
     * "245|a", and {"245"} with {'|'} gives "245|". A null value adds no characters but still gets
     * its separator.
     */
    protected String makeKey(String[] values, char[] separators)
    {
        // get sizes
        int length = 0;
        int nvals = values != null? values.length: 0;
        int nsegs = separators != null? separators.length: 0;
        for (int i = 0; i < nvals; ++i)
        {
            String value = values[i];
            length += value != null? value.length(): 0;
        }
        // The size is exact: the summed value lengths plus one separator per value, up to the
        // shorter array. For {"245","a"} with {'|'} that is 4 + min(2,1) = 5.
        char[] cbuffer = new char[length + Math.min(nvals, nsegs)];

        // create key
        int cindex = 0;;
        for (int i = 0; i < nvals; ++i)
        {
            String value = values[i];
            if (value != null)
            {
                int vlen = value.length();
                value.getChars(0, vlen, cbuffer, cindex);
                cindex += vlen;
            }
            if (i < nsegs)
            {
                cbuffer[cindex++] = separators[i];
            }
        }

        // return new key
        return new String(cbuffer);

    } // makeKey(String[],char[]):String

    //
    // Protected static methods
    //

    protected static String[] getPolicyInfoValues(PolicyInfo[] policyInfos)
    {
        // Null in, null out; output slots line up with the input, and a null element leaves a null
        // tag.
        if (policyInfos == null) return null;
        String[] optionValues = new String[policyInfos.length];
        for (int i = 0; i < policyInfos.length; ++i)
        {
            PolicyInfo policyInfo = policyInfos[i];
            if (policyInfo != null)
            {
                optionValues[i] = policyInfo.getValue();
            }
        } // for
        return optionValues;
    }

    protected static PolicyInfo[] copyPolicyInfos(PolicyInfo[] set)
    {
        // A shallow copy: the array is new, but its PolicyInfo elements are shared with the cache.
        return set != null? copyPolicyInfos(set, new PolicyInfo[set.length]): null;
    }

    protected static PolicyInfo[] copyPolicyInfos(PolicyInfo[] set,
                                                  PolicyInfo[] copy)
    {
        if (set == null || copy == null) return null;
        // Only the overlapping length is copied; extra slots in a longer copy keep their contents.
        System.arraycopy(set, 0, copy, 0, Math.min(set.length, copy.length));
        return copy;
    }

    protected static PolicyInfo[] sortPolicyInfos(PolicyInfo[] policyInfos)
    {
        return sortPolicyInfos(policyInfos, null);
    }

    protected static PolicyInfo[] sortPolicyInfos(PolicyInfo[] policyInfos,
                                                  Comparator comparator)
    {
        if (policyInfos == null) return null;
        if (comparator == null)
        {
            // The default order is by getValue, which is the tag for a FieldPolicyInfo.
            comparator = new PolicyInfoValueComparator();
        }
        java.util.Arrays.sort(policyInfos, comparator);
        return policyInfos;
    }

    //
    // Classes
    //

    protected static class PolicyInfoValueComparator
        implements Comparator
    {
        // Comparator methods

        public int compare(Object object1, Object object2)
        {
            // A null or non-PolicyInfo element is compared as a null value, so its position is
            // decided by StringUtilities.compare.
            String value1 = object1 instanceof PolicyInfo
                ? ((PolicyInfo)object1).getValue() : null;
            String value2 = object2 instanceof PolicyInfo
                ? ((PolicyInfo)object2).getValue() : null;
            return StringUtilities.compare(value1, value2);
        }
    } // class PolicyInfoValueComparator
}
