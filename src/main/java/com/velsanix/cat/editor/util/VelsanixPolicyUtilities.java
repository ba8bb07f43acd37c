package com.velsanix.cat.editor.util;

import com.velsanix.cat.shared.util.VelsanixUtilities;
import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.policies.Coded;
import com.velsanix.hatwrapper.policies.Display;
import com.velsanix.hatwrapper.policies.Entry;
import com.velsanix.hatwrapper.policies.Fixed;
import com.velsanix.hatwrapper.policies.Format;
import com.velsanix.hatwrapper.policies.Layout;
import com.velsanix.hatwrapper.policies.LayoutCommInfo;
import com.velsanix.hatwrapper.policies.PhysicalDescription007;
import com.velsanix.hatwrapper.policies.PhysicalDescription007ForCommInfo;
import com.velsanix.hatwrapper.policies.Policies;
import com.velsanix.hatwrapper.policies.Policy;

/**
 * Static facade over the HatWrapper Policies object. The lookup wrappers catch any exception and
 * return null, so null means either "no such policy" or "the lookup failed".
 */
public class VelsanixPolicyUtilities
{
	/**
	 * Filled in lazily by getPolicies(). A null result is not kept, so the next call asks
	 * HatWrapper again.
	 */
	private static Policies m_policies;

	// '|' is the filler character for positions; the 007 templates use '?'.
	private static final char STANDARD_MARC_POSITION_FILLER = '|';
	private static final char PHYS_DESC_007_TEMPLATE_POSITION_FILLER = '?';

	// Get the policies
	public static Policies getPolicies()
	{
		if (m_policies == null)
			m_policies = HatWrapper.getPolicies(null);

		return m_policies;
	}

	// Get a Format Policy for the specified Format code
	public static Format getFormatPolicy(String formatCode)
	{
		try
		{
			return getPolicies().getFormat(formatCode);
		}
		catch (Exception e) {}
		return null;
	}

	// Get the specified list policy for a Format
	// formatCode: The Format code, for example, "u"
	// listCode: The code of the list policy, for example, "uk" for the Fixed Field List
	public static Policy getFormatPolicyList(String formatCode, String listCode)
	{
		try
		{
			return getPolicies().getFormatList(formatCode, listCode);
		}
		catch (Exception e) {}
		return null;
	}

	// Get the Fixed List policy for a Format code
	public static Policy getFixedFormatPolicyList(String formatCode)
	{
		// "uk" is the Fixed Field List code.
		return getFormatPolicyList(formatCode, "uk");
	}

	// Get the Entry List policy for a Format code
	public static Policy getEntryFormatPolicyList(String formatCode)
	{
		// "ul" is the Entry List code.
		return getFormatPolicyList(formatCode, "ul");
	}

	// Get the Display List policy for a Format code
	public static Policy getDisplayFormatPolicyList(String formatCode)
	{
		// "un" is the Display List code.
		return getFormatPolicyList(formatCode, "un");
	}

	// Get a Fixed Format policy
	// formatCode: PolicyUtilities.FORMAT_CODE_BIB, PolicyUtilities.FORMAT_CODE_AUTHORITY, or PolicyUtilities.FORMAT_CODE_HOLDING
	// fixedCode: When the fixed field has subfields, PolicyUtilities.FIXED_CODE_VARIABLE_ENHANCED (a code identifiying
	// what the type of subfields) is needed in order to find the correct Fixed 008 policy.
	// subfield: The specific subfield for the above type, for example "Material Kind/Book Format/Format of Music".
	// positionId: For single-valued fields, this is the position (starting at 0)
	public static Fixed getFixedFormatPolicy(String formatCode, String fixedCode, String subfield, String positionId)
	{
		try
		{
			return getPolicies().getFixedFormat(formatCode, fixedCode, subfield, positionId);
		}
		catch (Exception e) {}
		return null;
	}

	// Get a Fixed Format policy
	// formatCode: The Format code, for example, "u"
	// fixedCode: The Fixed Format code, for example, "uk"
	// position: For single-valued fields, this is the position starting at 0
	// value: The code for the value
	public static Fixed getFixedFormatPolicy(String formatCode, String fixedCode, int position, String value)
	{
		// HatWrapper fixed field policies are based on Velsanix leader positions.
		// When the entry is the leader (entry number 0), the position
		// must be converted to a Velsanix leader position.
		boolean convertToVelsanixPosition = false;

		// This check reads policies through the no-argument HatWrapper.getPolicies(), not through
		// the cached instance that the lookup below uses.
		Policies policies = HatWrapper.getPolicies();
		if (formatCode != null && policies != null)
		{
			try
			{
				// convert the position, if necessary, from MARC21 to Velsanix leader position
				Entry policy = policies.getEntryFormat(formatCode, fixedCode);
				// Entry number 0 marks the leader. Only then is the standard position remapped.
				if (policy != null && policy.getEntryNumber() == 0)
					convertToVelsanixPosition = true;
			}
			catch (HatWrapperException e) {}
		}

		Fixed fixedPolicy = null;

		// Only standard positions 5, 6, 7, 8, 17 and 18 have Velsanix equivalents. Any other leader
		// position becomes -1 and is passed on to the lookup as -1.
		if (convertToVelsanixPosition)
			position = getVelsanixLeaderPositionFromStandard(position);

		try
		{
			fixedPolicy = getPolicies().getFixedFormat(formatCode, fixedCode, position, value);
		}
		catch (Exception e) {}
		return fixedPolicy;
	}

	// Get a Coded Format policy
	// formatCode: PolicyUtilities.FORMAT_CODE_BIB, PolicyUtilities.FORMAT_CODE_AUTHORITY, or PolicyUtilities.FORMAT_CODE_HOLDING
	// fixedCode: When the fixed field has subfields, PolicyUtilities.FIXED_CODE_VARIABLE_ENHANCED (a code identifiying
	// what the type of subfields) is needed in order to find the correct Coded 006 policy.
	// value: The code value from the field that is being validated. For example decides which types are valid for the position
	// being validated.
	// position: For single-valued fields, this is the first position starting at 0
	public static Coded getCodedFormatPolicy(String formatCode, String fixedCode, String value, int position)
	{
		try
		{
			return getPolicies().getCodedFormat(formatCode, fixedCode, value, position);
		}
		catch (Exception e) {}
		return null;
	}

	// Get an Entry Format policy
	// formatCode: PolicyUtilities.FORMAT_CODE_BIB, PolicyUtilities.FORMAT_CODE_AUTHORITY, or PolicyUtilities.FORMAT_CODE_HOLDING
	// entryCode: The field identifier - the tag + sequence. For example: "005"
	public static Entry getEntryFormatPolicy(String formatCode, String entryCode)
	{
		try
		{
			return getPolicies().getEntryFormat(formatCode, entryCode);
		}
		catch (Exception e) {}
		return null;
	}

	// Get a Display Format style list
	// formatCode: PolicyUtilities.FORMAT_CODE_BIB, PolicyUtilities.FORMAT_CODE_AUTHORITY, or PolicyUtilities.FORMAT_CODE_HOLDING
	// displayCode: The tag
	public static Display[] getDisplayFormatPolicy(String formatCode, String displayCode)
	{
		try
		{
			return getPolicies().getDisplayFormat(formatCode, displayCode);
		}
		catch (Exception e) {}
		return null;
	}

	// 007 Policies
	public static Policy getPhysicalDescription007PolicyList()
	{
		try
		{
			return getPolicies().getPhysicalDescription007List();
		}
		catch (Exception e) {}
		return null;
	}

	// For retrieving 007 currently associated with Velsanix material ids.
	// Argument is the Velsanix material id
	public static PhysicalDescription007 getPhysicalDescription007Policy(String materialId)
	{
		try
		{
			return getPolicies().getPhysicalDescription007(materialId);
		}
		catch (Exception e) {}
		return null;
	}

	// Use this to retrieve 007 currently associated with Velsanix material codes
	// Argument is the Velsanix material code
	public static PhysicalDescription007 getPhysicalDescription007Policy(char materialCode)
	{
		// The code-to-id conversion runs outside any try block, so a failure there reaches the
		// caller instead of becoming null.
		return getPhysicalDescription007Policy(getPhysicalDescription007MaterialIdFromCode(materialCode));
	}

	// 007 Policy Layouts
	public static Policy getLayoutPolicyList(String materialCode)
	{
		try
		{
			return getPolicies().getLayoutList(materialCode);
		}
		catch (Exception e) {}
		return null;
	}

	// Get the list of Layout policies for the specified materialCode
	// materialCode: A single-character code (for instance 'b' for Braille print)
	public static Policy getLayoutPolicyList(char materialCode)
	{
		try
		{
			return getPolicies().getLayoutList(materialCode);
		}
		catch (Exception e) {}
		return null;
	}

	// Get a 007 Layout policy
	// fieldName: The layout field name
	public static Layout getLayoutPolicy(String materialCode, String fieldName)
	{
		try
		{
			return getPolicies().getLayout(materialCode, fieldName);
		}
		catch (Exception e) {}
		return null;
	}

	// Returns a Layout policy for a create/modify 007 field
	public static Layout getLayoutPolicy(String materialCode, int position)
	{
		try
		{
			return getPolicies().getLayout(materialCode, position);
		}
		catch (Exception e) {}
		return null;
	}

	// Get a 007 Layout policy
	// materialCode: A single-character code (for instance 'b' for Braille print)
	// fieldName: The layout field name
	public static Layout getLayoutPolicy(char materialCode, String fieldName)
	{
		try
		{
			return getPolicies().getLayout(materialCode, fieldName);
		}
		catch (Exception e) {}
		return null;
	}

	// Get the Layout policy given the 007's material code and the position
	// materialCode: A single-character code (for instance 'b' for Braille print)
	// position: The layout field position
	public static Layout getLayoutPolicy(char materialCode, int position)
	{
		try
		{
			return getPolicies().getLayout(materialCode, position);
		}
		catch (Exception e) {}
		return null;
	}

	// Returns the position partition contents of the default 007 value that matches the Layout
	// param policy.
	// param materialCode: Bibliographic record leader character position 6 for which to get the default 007.
	public static String getLayoutDefault(Layout layoutPolicy, char materialCode)
	{
		if (layoutPolicy == null)
			return null;

		PhysicalDescription007 fieldPolicy = getPhysicalDescription007Policy(materialCode);

		if (fieldPolicy == null)
			return null;

		int layoutStartPosition = layoutPolicy.getStart();
		int layoutLength = layoutPolicy.getLength();

		int policyTemplateLength = fieldPolicy.getFieldLength();
		String policyTemplate = fieldPolicy.getFieldTemplate();

		// The slice must lie inside the template, and the template must match its declared length.
		// For example, start 3 and length 2 need a length of at least 5 and take characters 3 and
		// 4. A bad range returns null rather than throwing from substring.
		if (layoutStartPosition < 0 || layoutLength <= 0 || layoutStartPosition + layoutLength - 1 >= policyTemplateLength
				|| policyTemplate == null || policyTemplate.length() != policyTemplateLength)
			return null;

		// get the default value specified by the policy.
		String defaultValue = policyTemplate.substring(layoutStartPosition, layoutStartPosition + layoutLength);

		// The 007 templates mark unset positions with '?', and the editor shows '|' instead. For
		// example, "?a" becomes "|a".
		defaultValue = defaultValue.replace(PHYS_DESC_007_TEMPLATE_POSITION_FILLER, STANDARD_MARC_POSITION_FILLER);

		return defaultValue;
	}

	// Returns the character that represents the material code for the requested 007 field.
	// Material ID used for retrieving 007 Layouts and currently associated with Velsanix material codes.
	// This is an inverse function of getPhysicalDescription007MaterialIdFromCode(char c).
	public static char getPhysicalDescription007MaterialCodeFromId(String materialId)
	{
		// No exception is caught here, unlike the lookups above. If getPolicies() returns null
		// this throws NullPointerException, and any failure of the call itself reaches the caller.
		return getPolicies().getPhysicalDescription007MaterialCodeFromId(materialId);
	}

	// Returns the material ID used for retrieving 007 Layouts and currently associated with Velsanix material codes.
	// This is an inverse function of getPhysicalDescription007MaterialCodeFromId(String s).
	public static String getPhysicalDescription007MaterialIdFromCode(char c)
	{
		return getPolicies().getPhysicalDescription007MaterialIdFromCode(c);
	}

	// Returns the 007 name for the material code
	public static String getPhysicalDescription007NameFromCode(char c)
	{
		return getPolicies().getPhysicalDescription007NameFromCode(c);
	}

	// Returns the 006 name for the material code
	public static String getPhysicalDescription007ForCommInfoNameFromCode(char c)
	{
		return getPolicies().getPhysicalDescription007ForCommInfoNameFromCode(c);
	}

	// 006 Policy Layouts

	// Get the list of Layout policies for the specified materialCode
	// materialCode: The two-character string code not associated with a single-character code
	public static Policy getCommInfoLayoutPolicyList(String materialCode)
	{
		try
		{
			return getPolicies().getCommInfoLayoutList(materialCode);
		}
		catch (Exception e) {}
		return null;
	}

	// Get the list of Layout policies for the specified materialCode
	// materialCode: A single-character code (for instance 'b' for Braille print)
	public static Policy getCommInfoLayoutPolicyList(char materialCode)
	{
		try
		{
			return getPolicies().getCommInfoLayoutList(materialCode);
		}
		catch (Exception e) {}
		return null;
	}

	// Get a Layout policy
	// fieldName: The layout field name
	public static LayoutCommInfo getCommInfoLayoutPolicy(String materialCode, String fieldName)
	{
		try
		{
			return getPolicies().getCommInfoLayout(materialCode, fieldName);
		}
		catch (Exception e) {}
		return null;
	}

	public static LayoutCommInfo getCommInfoLayoutPolicy(String materialCode, int position)
	{
		try
		{
			return getPolicies().getCommInfoLayout(materialCode, position);
		}
		catch (Exception e) {}
		return null;
	}

	// Get a Layout policy
	// materialCode: A single-character code (for instance 'b' for Braille print)
	// fieldName: The layout field name
	public static LayoutCommInfo getCommInfoLayoutPolicy(char materialCode, String fieldName)
	{
		try
		{
			return getPolicies().getCommInfoLayout(materialCode, fieldName);
		}
		catch (Exception e) {}
		return null;
	}

	public static LayoutCommInfo getCommInfoLayoutPolicy(char materialCode, int position)
	{
		try
		{
			return getPolicies().getCommInfoLayout(materialCode, position);
		}
		catch (Exception e) {}
		return null;
	}

	// 006 Definition Policies
	public static Policy getPhysicalDescription007ForCommInfoPolicyList()
	{
		try
		{
			return getPolicies().getPhysicalDescription007ForCommInfoList();
		}
		catch (Exception e) {}
		return null;
	}

	// Use this to retrieve the 006 from materialIds
	// Argument is a non-Velsanix material id that more accurately reflects the material type of the 006
	public static PhysicalDescription007ForCommInfo getPhysicalDescription007ForCommInfoPolicy(String materialId)
	{
		try
		{
			return getPolicies().getPhysicalDescription007ForCommInfo(materialId);
		}
		catch (Exception e) {}
		return null;
	}

	// Use this to retrieve the 006 from material codes
	// Argument is a non-Velsanix material code that more accurately reflects the material type of the 006
	// The more generic material id is retrieved using getPhysicalDescription007ForCommInfoMaterialIdFromCode(char c)
	public static PhysicalDescription007ForCommInfo getPhysicalDescription007ForCommInfoPolicy(char materialCode)
	{
		// The code-to-id conversion runs outside any try block, so a failure there reaches the
		// caller instead of becoming null.
		return getPhysicalDescription007ForCommInfoPolicy(getPhysicalDescription007ForCommInfoMaterialIdFromCode(materialCode));
	}

	// Returns the 006 material code name (character) for the materialId 006 name (String)
	public static char getPhysicalDescription007ForCommInfoMaterialCodeFromId(String materialId)
	{
		return getPolicies().getPhysicalDescription007ForCommInfoMaterialCodeFromId(materialId);
	}

	// Returns actual more generic name (String) for the non-Velsanix material code name (character)
	public static String getPhysicalDescription007ForCommInfoMaterialIdFromCode(char c)
	{
		return getPolicies().getPhysicalDescription007ForCommInfoMaterialIdFromCode(c);
	}

	// Returns the matching 006 position partition content for the LayoutCommInfo param policy
	public static String getCommInfoLayoutDefault(LayoutCommInfo layoutPolicy, char materialCode)
	{
		if (layoutPolicy == null)
			return null;

		PhysicalDescription007ForCommInfo fieldPolicy = getPhysicalDescription007ForCommInfoPolicy(materialCode);

		if (fieldPolicy == null)
			return null;

		int layoutStartPosition = layoutPolicy.getStart();
		int layoutLength = layoutPolicy.getLength();

		int policyTemplateLength = fieldPolicy.getFieldLength();
		String policyTemplate = fieldPolicy.getFieldTemplate();

		// The same range check as the 007 default: start 3 and length 2 need a template of at
		// least 5 characters whose length equals getFieldLength().
		if (layoutStartPosition < 0 || layoutLength <= 0 || layoutStartPosition + layoutLength - 1 >= policyTemplateLength
				|| policyTemplate == null || policyTemplate.length() != policyTemplateLength)
			return null;

		// get the default value specified by the policy.
		String defaultValue = policyTemplate.substring(layoutStartPosition, layoutStartPosition + layoutLength);

		// The 006 templates come from the same 007 template set, so '?' is turned into '|' here as
		// well.
		defaultValue = defaultValue.replace(PHYS_DESC_007_TEMPLATE_POSITION_FILLER, STANDARD_MARC_POSITION_FILLER);

		return defaultValue;
	}

	// Get the Display List as DisplayVariation objects for a Format code
	// formatCode: The Format code
	// displayCode: The tag
	public static DisplayVariation[] getDisplayVariations(String formatCode, String displayCode)
	{
		Display[] displays = getDisplayFormatPolicy(formatCode, displayCode);

		return getDisplayVariations(displays);
	}

	public static DisplayVariation[] getDisplayVariations(Display[] displays)
	{
		// A null input, including a failed policy lookup, gives null, not an empty array.
		if (displays == null)
			return null;

		// The result always has the same length as displays. A slot stays null when its Display is
		// null or either indicator is empty, so callers must skip null entries.
		DisplayVariation[] ret = new DisplayVariation[displays.length];

		for (int i = 0; i < displays.length; i++)
		{
			Display d = displays[i];
			if (d == null)
				continue;

			String ind1 = d.getIndicator1();
			String ind2 = d.getIndicator2();

			if (ind1 == null || ind1.length() == 0 || ind2 == null || ind2.length() == 0)
				continue;

			// Only the first character of each indicator is used. For example, indicators "1" and
			// "0" give "10".
			String indicators = new String(new char[] {ind1.charAt(0), ind2.charAt(0)});

			// The label is localized here, so DisplayVariation always holds display text rather
			// than a key.
			String localizedLabel = localize(d.getLabel());

			ret[i] = new DisplayVariation(localizedLabel, indicators);
		}

		return ret;
	}

	// The leader positions in hatwrapper are using the editor's older leader position scheme.
	// Here we translate between the 2.
	public static int getVelsanixLeaderPositionFromStandard(int position)
	{
		int newPosition = -1;

		// Standard positions map to Velsanix positions as 5→5, 6→0, 7→1, 8→6, 17→2 and 18→3. Every
		// other position gives -1, so callers must check for -1.
		switch (position)
		{
		case 5:
			newPosition = 5;
			break;
		case 6:
			newPosition = 0;
			break;
		case 7:
			newPosition = 1;
			break;
		case 8:
			newPosition = 6;
			break;
		case 17:
			newPosition = 2;
			break;
		case 18:
			newPosition = 3;
			break;
		}

		return newPosition;
	}

	/**
	 * Maps the Velsanix leader positions listed below to standard positions. Any other input gives
	 * -1.
	 */
	public static int getStandardLeaderPositionFromVelsanix(int position)
	{
		int newPosition = -1;

		switch (position)
		{
		case 5:
			newPosition = 5;
			break;
		case 0:
			newPosition = 6;
			break;
		case 1:
			newPosition = 7;
			break;
		case 2:
			newPosition = 17;
			break;
		case 3:
			newPosition = 18;
			break;
		case 6:
			newPosition = 8;
			break;
		}

		return newPosition;
	}

	// Don't allow this class to be instantiated
	private VelsanixPolicyUtilities()
	{}

	private static String localize(String s)
	{
		return VelsanixUtilities.getLocalizedString(s);
	}

	// Class used by getDisplayVariations()
	public static class DisplayVariation
	{
		private final String m_label;
		private final String m_indicators;

		public static final char ANY_INDICATOR = '*';

		/**
		 * Both the label and the indicators are null.
		 */
		public DisplayVariation()
		{
			this(null, null);
		}

		public DisplayVariation(String label, String indicators)
		{
			m_label = label;
			m_indicators = indicators;
		}

		public String getLabel()
		{
			return m_label;
		}

		public String getIndicators()
		{
			return m_indicators;
		}
	}
}
