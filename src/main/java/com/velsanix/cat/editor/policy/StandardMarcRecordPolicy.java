/*
 * Answers MARC editor policy queries (field, subfield, indicator and position details, plus lists
 * of valid entries) by asking one lazily loaded, class-wide MarcStandardPolicy about the record's
 * MARC format. Each returned Info or InfoIdPair array is converted into
 * CatalogRecordPolicy.PolicyInfo objects. Every instance lookup first fetches the shared policy
 * through getMarcStandardPolicy, passes getMarcFormat() with its own arguments, and hands the
 * result to a static converter. A missing policy, a thrown exception or a null Info all end as a
 * null result. Converted entries carry a label, a description, an optional id and a flag word from
 * makePolicyInfoFlags; position entries also carry a character range.
 */
package com.velsanix.cat.editor.policy;

import com.velsanix.hatwrapper.marcplcy.MarcStandardPolicy;
import com.velsanix.platform.subroutine.Subroutine;

public class StandardMarcRecordPolicy extends MarcRecordPolicy {
	// Static members...
	private static MarcStandardPolicy m_marcPolicy;

	/**
	 * The format goes to the superclass, and every lookup below reads it back through
	 * getMarcFormat().
	 */
	public StandardMarcRecordPolicy(int recordFormat) {
		super(recordFormat);
	}

	/**
	 * Resolves to the static createFieldPolicyInfo(Info, String), so the result is a
	 * FieldPolicyInfo whose id is the tag itself.
	 */
	protected CatalogRecordPolicy.PolicyInfo createFieldPolicyInfo(String tag) {
		CatalogRecordPolicy.FieldPolicyInfo pi = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			// Any exception from the lookup is swallowed, so callers see null for a failed lookup
			// just as for an unknown tag.
			try {
				pi = createFieldPolicyInfo(policy.getTagInfo(getMarcFormat(),
						tag), tag);
			} catch (Exception ex) {
			}
		}
		return pi;
	}

	protected CatalogRecordPolicy.PolicyInfo createSubFieldPolicyInfo(
			String tag, String subField) {
		CatalogRecordPolicy.PolicyInfo pi = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			// The subfield code becomes the id of the result.
			try {
				pi = createPolicyInfo(policy.getSubFieldInfo(getMarcFormat(),
						tag, subField), subField);
			} catch (Exception ex) {
			}
		}
		return pi;
	}

	protected CatalogRecordPolicy.PolicyInfo createIndicatorPolicyInfo(
			String tag, int indicator) {
		CatalogRecordPolicy.PolicyInfo pi = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			// The one-argument converter is used, so indicator info carries a null id.
			try {
				pi = createPolicyInfo(policy.getIndicatorInfo(getMarcFormat(),
						tag, indicator));
			} catch (Exception ex) {
			}
		}
		return pi;
	}

	protected CatalogRecordPolicy.PolicyInfo createIndicatorValuePolicyInfo(
			String tag, int indicator, String value) {
		CatalogRecordPolicy.PolicyInfo pi = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			try {
				pi = createPolicyInfo(policy.getIndicatorValueInfo(
						getMarcFormat(), tag, indicator, value), value);
			} catch (Exception ex) {
			}
		}
		return pi;
	}

	protected CatalogRecordPolicy.PolicyInfo createPositionPolicyInfo(
			String tag, String subField, int position, String code) {
		CatalogRecordPolicy.PolicyInfo pi = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			// Uses the one-argument overload, so the result has a null id, whereas
			// createPositionValuePolicyInfo passes the code as id.
			try {
				pi = createPositionPolicyInfo(policy.getPositionInfo(
						getMarcFormat(), tag, subField, position, code));
			} catch (Exception ex) {
			}
		}
		return pi;
	}

	/**
	 * Coded-position queries always answer null here, whatever the arguments.
	 */
	protected CatalogRecordPolicy.PolicyInfo createCodedPositionPolicyInfo(
			String tag, String subField, int position) {
		return null;
	}

	protected CatalogRecordPolicy.PolicyInfo createCodedPositionValuePolicyInfo(
			String tag, String subField, int position, String code) {
		return null;
	}

	protected CatalogRecordPolicy.PolicyInfo createPositionValuePolicyInfo(
			String tag, String subField, int position, String code, String value) {
		CatalogRecordPolicy.PolicyInfo pi = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			try {
				pi = createPositionPolicyInfo(policy.getPositionValueInfo(
						getMarcFormat(), tag, subField, position, code, value),
						code);
			} catch (Exception ex) {
			}
		}
		return pi;
	}

	protected CatalogRecordPolicy.PolicyInfo[] createValidFieldsPolicyInfo() {
		CatalogRecordPolicy.PolicyInfo[] pis = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			// Yields one FieldPolicyInfo per tag the policy lists for this format, each with the
			// pair's id as its tag.
			try {
				pis = createFieldPolicyInfos(policy.getTags(getMarcFormat()));
			} catch (Exception ex) {
			}
		}
		return pis;
	}

	protected CatalogRecordPolicy.PolicyInfo[] createValidSubFieldCodesPolicyInfo(
			String tag) {
		CatalogRecordPolicy.PolicyInfo[] pis = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			try {
				pis = createPolicyInfos(policy.getSubFields(getMarcFormat(),
						tag));
			} catch (Exception ex) {
			}
		}
		return pis;
	}

	protected CatalogRecordPolicy.PolicyInfo[] createValidIndicatorValuesPolicyInfo(
			String tag, int indicator) {
		CatalogRecordPolicy.PolicyInfo[] pis = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			try {
				pis = createPolicyInfos(policy.getIndicatorValues(
						getMarcFormat(), tag, indicator));
			} catch (Exception ex) {
			}
		}
		return pis;
	}

	protected CatalogRecordPolicy.PolicyInfo[] createValidPositionsPolicyInfo(
			String tag, String subField, String code) {
		CatalogRecordPolicy.PolicyInfo[] pis = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			try {
				pis = createPositionPolicyInfos(policy.getPositions(
						getMarcFormat(), tag, subField, code));
			} catch (Exception ex) {
			}
		}
		return pis;
	}

	protected CatalogRecordPolicy.PolicyInfo[] createValidPositionValuesPolicyInfo(
			String tag, String subField, int position, String code) {
		CatalogRecordPolicy.PolicyInfo[] pis = null;
		MarcStandardPolicy policy = getMarcStandardPolicy();
		if (policy != null) {
			try {
				// Position values keep their ids, unlike createPositionPolicyInfos, which drops
				// them.
				pis = createPositionValuePolicyInfos(policy.getPositionValues(
						getMarcFormat(), tag, subField, position, code));
			} catch (Exception ex) {
			}
		}
		return pis;
	}

	protected CatalogRecordPolicy.PolicyInfo[] createValidCodedPositionValuesPolicyInfo(
			String tag, String subField, int position) {
		return null;
	}

	// Static helper methods...
	protected static CatalogRecordPolicy.PolicyInfo createPolicyInfo(
			MarcStandardPolicy.Info policyInfo) {
		return createPolicyInfo(policyInfo, null);
	}

	protected static CatalogRecordPolicy.PolicyInfo createPolicyInfo(
			MarcStandardPolicy.Info policyInfo, String id) {
		// A null Info maps to null so that callers can pass lookup results straight through.
		if (policyInfo == null) {
			return null;
		}
		return new CatalogRecordPolicy.PolicyInfo(policyInfo.getLabel(),
				policyInfo.getDescription(), id, makePolicyInfoFlags(policyInfo));
	}

	/**
	 * Builds the same content as createPolicyInfo but typed as FieldPolicyInfo, with the tag as
	 * its id.
	 */
	protected static CatalogRecordPolicy.FieldPolicyInfo createFieldPolicyInfo(
			MarcStandardPolicy.Info policyInfo, String tag) {
		if (policyInfo == null) {
			return null;
		}
		return new CatalogRecordPolicy.FieldPolicyInfo(policyInfo.getLabel(),
				policyInfo.getDescription(), tag, makePolicyInfoFlags(policyInfo));
	}

	protected static CatalogRecordPolicy.PolicyInfo createPositionPolicyInfo(
			MarcStandardPolicy.Info policyInfo) {
		return createPositionPolicyInfo(policyInfo, null);
	}

	protected static CatalogRecordPolicy.PolicyInfo createPositionPolicyInfo(
			MarcStandardPolicy.Info policyInfo, String id) {
		if (policyInfo == null) {
			return null;
		}
		int rangeStart = policyInfo.getRangeStart();
		// The range is inclusive, so start 5 and end 7 give length 3; a negative start means no
		// range and gives length -1 without reading the end.
		int rangeLength = (rangeStart >= 0) ? (policyInfo.getRangeEnd()
				- rangeStart + 1) : -1;
		return new MarcRecordPolicy.PositionPolicyInfo(
				policyInfo.getLabel(), policyInfo.getDescription(), id,
				rangeStart, rangeLength, makePolicyInfoFlags(policyInfo));
	}

	protected static CatalogRecordPolicy.PolicyInfo[] createPolicyInfos(
			MarcStandardPolicy.InfoIdPair[] pairs) {
		if (pairs == null) {
			return null;
		}
		// The output keeps the input length and order; a null pair leaves a null slot, so callers
		// must expect null elements.
		CatalogRecordPolicy.PolicyInfo[] policyInfos = new CatalogRecordPolicy.PolicyInfo[pairs.length];
		for (int i = 0; i < pairs.length; ++i) {
			MarcStandardPolicy.InfoIdPair pair = pairs[i];
			if (pair != null) {
				Object id = pair.getId();
				// Ids may be any object and are stored as their toString() text; a null id stays
				// null.
				String idStr = (id != null) ? id.toString() : null;
				policyInfos[i] = createPolicyInfo(pair.getInfo(), idStr);
			}
		}
		return policyInfos;
	}

	protected static CatalogRecordPolicy.PolicyInfo[] createFieldPolicyInfos(
			MarcStandardPolicy.InfoIdPair[] pairs) {
		if (pairs == null) {
			return null;
		}
		// The array is created as FieldPolicyInfo[], which matches the only type
		// createFieldPolicyInfo returns.
		CatalogRecordPolicy.FieldPolicyInfo[] policyInfos = new CatalogRecordPolicy.FieldPolicyInfo[pairs.length];
		for (int i = 0; i < pairs.length; ++i) {
			MarcStandardPolicy.InfoIdPair pair = pairs[i];
			if (pair != null) {
				Object id = pair.getId();
				String idStr = (id != null) ? id.toString() : null;
				policyInfos[i] = createFieldPolicyInfo(pair.getInfo(), idStr);
			}
		}
		return policyInfos;
	}

	protected static CatalogRecordPolicy.PolicyInfo[] createPositionPolicyInfos(
			MarcStandardPolicy.InfoIdPair[] pairs) {
		if (pairs == null) {
			return null;
		}
		// The array's runtime type is PositionPolicyInfo[], which fits because
		// createPositionPolicyInfo only returns that type or null.
		CatalogRecordPolicy.PolicyInfo[] policyInfos = new MarcRecordPolicy.PositionPolicyInfo[pairs.length];
		for (int i = 0; i < pairs.length; ++i) {
			MarcStandardPolicy.InfoIdPair pair = pairs[i];
			if (pair != null) {
				// The pair's id is ignored here, so every position entry carries a null id.
				policyInfos[i] = createPositionPolicyInfo(pair
						.getInfo(), null);
			}
		}
		return policyInfos;
	}

	protected static CatalogRecordPolicy.PolicyInfo[] createPositionValuePolicyInfos(
			MarcStandardPolicy.InfoIdPair[] pairs) {
		if (pairs == null) {
			return null;
		}
		CatalogRecordPolicy.PolicyInfo[] policyInfos = new MarcRecordPolicy.PositionPolicyInfo[pairs.length];
		for (int i = 0; i < pairs.length; ++i) {
			MarcStandardPolicy.InfoIdPair pair = pairs[i];
			if (pair != null) {
				Object id = pair.getId();
				String idStr = (id != null) ? id.toString() : null;
				policyInfos[i] = createPositionPolicyInfo(pair.getInfo(), idStr);
			}
		}
		return policyInfos;
	}
	
	// Flags: 1 = repeatable, 2 = obsolete, 8 = read-only
	protected static int makePolicyInfoFlags(MarcStandardPolicy.Info policyInfo) {
		// A null Info yields 0, meaning no flags set.
		int flags = 0;
		if (policyInfo != null) {
			if (policyInfo.isRepeatable()) {
				// Each property sets its own bit independently, so an entry that is both
				// repeatable and read-only gets FLAG_REPEATABLE | FLAG_READONLY.
				flags |= CatalogRecordPolicy.PolicyInfo.FLAG_REPEATABLE;
			}
			if (policyInfo.isObsolete()) {
				flags |= CatalogRecordPolicy.PolicyInfo.FLAG_OBSOLETE;
			}
			if (policyInfo.isReadOnly()) {
				flags |= CatalogRecordPolicy.PolicyInfo.FLAG_READONLY;
			}
		}
		return flags;
	}

	protected static MarcStandardPolicy getMarcStandardPolicy() {
		// Loading is attempted only while the field is null; after a success the same instance is
		// reused by every caller.
		if (m_marcPolicy == null) {
			try {
				// The policy is loaded from the installation directory reported by Subroutine.
				m_marcPolicy = MarcStandardPolicy
						.getInstance(Subroutine.installedDirectory());
			} catch (Exception ex) {
			}
		}
		return m_marcPolicy;
	}
}
