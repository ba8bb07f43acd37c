package com.velsanix.cat.editor.builder;

import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.policies.AddedMaterialTypes006;
import com.velsanix.hatwrapper.policies.Policies;
import com.velsanix.hatwrapper.policies.Policy;

/**
 * Class which encapsulates the Additional Material Type object
 */
public class FormOfMaterial {
	
	/**
	 * Fixed field code
	 */
	public static final String FIXED_FIELD_006 = "006";
	
	/**
	 * Position of the Type code in the field
	 */
	public static final int POSITION_TYPE_CODE = 0x0000;

	/**
	 * Separator character between the <code>Value</code> and <code>Label</code> of the
	 * <code>AdditionalMaterialType</code>.
	 */
	public static final char SEPARATOR_CHAR = '\t';

	/**
	 * String used when formatting data for display. This string is inserted between the type <code>Value</code> and the <code>Label</code> of the
	 * <code>addedMaterialType</code>.
	 */
	public static final String DISP_SEPARATOR_STR = " - ";
	
    /**
     * Default character choice for undefined position values
     */
    public static final char UNDEFINED_CHAR = '*';
    
    /**
     * List of added material types created from policies
     */
    private static String[] materialCodes = null;

	/**
	 * Stores the type value.
	 */
	private String m_value;

	/**
	 * Stores the type label.
	 */
	private String m_label;

	/**
	 * Default constructor. Creates a new object with empty label and code.
	 */
	public FormOfMaterial() {

		super();
	}

	/**
	 * Constructs a new <code>FormOfMaterial</code> object from the tab delimited string form of the given object.
	 * 
	 * @param source the source object to construct this from.
	 */
	public FormOfMaterial(Object source) {

		// The source's toString() is parsed as "value<TAB>label". A null source leaves both parts
		// empty.
		this();
		if (source != null) {
			parse(source.toString());
		}
	}
	
	/**
	 * Constructs a new <code>FormOfMaterial</code> object from the given instance.
	 * 
	 * @param source the source <code>FormOfMaterial</code> to construct this from.
	 */
	public FormOfMaterial(FormOfMaterial source) {

		this();
		if (source != null) {
			setLabel(source.getLabel());
			setValue(source.getValue());
		}
	}

	/**
	 * Constructor which sets the value and label
	 * 
	 * @param value the value for the method
	 * @param label the label for the method
	 */
	public FormOfMaterial(String value, String label) {
		
		this();
		setLabel(label);
		setValue(value);
	}

	/**
	 * Returns the receiver's value.
	 * 
	 * @return the receiver's value.
	 */
	public String getValue() {

		// The getters never return null; an unset part reads as an empty string.
		return m_value != null ? m_value : "";
	}

	/**
	 * Sets the receiver's value.
	 * 
	 * @param value the receiver's value.
	 */
	public void setValue(String value) {

		m_value = value;
	}

	/**
	 * Returns the receiver's label.
	 * 
	 * @return the receiver's label.
	 */
	public String getLabel() {

		return m_label != null ? m_label : "";
	}

	/**
	 * Sets the receiver's label.
	 * 
	 * @param label the receiver's label.
	 */
	public void setLabel(String label) {

		m_label = label;
	}

	/**
	 * Clears the receiver.
	 */
	public void clear() {

		setValue(null);
		setLabel(null);
	}

	/**
	 * Returns the string representation of the receiver.
	 * 
	 * @return the string representation of the receiver.
	 */
	public String toString() {

		return format();
	}
	
	/**
	 * Returns the text before the first tab, or the whole string when it has no tab. For example,
	 * "x<TAB>y" gives "x".
	 */
	public static String parseValue(String source) {
		
		if (source == null) {
			return null;
		}
		
		// Find the position of the separator
		int separatorPos = source.indexOf(SEPARATOR_CHAR);
		return (separatorPos >= 0) ? source.substring(0, separatorPos) : source;
	}
	
	public static String parseLabel(String source) {
		
		if (source == null) {
			return null;
		}
		
		// Find the position of the separator
		int separatorPos = source.indexOf(SEPARATOR_CHAR);
		// Returns the text after the first tab, or "" when there is none. For example,
		// "x<TAB>y<TAB>z" gives "y<TAB>z".
		return (separatorPos >= 0) ? source.substring(separatorPos+1) : "";
	}

	/**
	 * The separator " - " is written only together with a non-empty label. So value "x" with label
	 * "y" gives "x - y", an empty value with label "y" gives " - y", and an empty label gives just
	 * "x".
	 */
	public static String formatLabeledValue(String value, String label) {
		
	    StringBuffer result = new StringBuffer();
	    
	    // Format value
	    if ((value != null) && (value.length() != 0)) {
	        result.append(value);
	    }
	    
	    // Format label
	    if ((label != null) && (label.length() != 0)) {
	        result.append(DISP_SEPARATOR_STR);
	        result.append(label);
	    }
	    
	    return result.toString();
	}
	
	/**
	 * Creates the codes
	 * 
	 * @return material codes including the coded value
	 */
	public static FormOfMaterial[] createMaterialCatories() {
	    
	    return createMaterialCatories(true);
	}
	
	/**
	 * Creates the codes with or withot the coded value
	 * 
	 * @param addCodedValue determines if coded value should be added
	 * @return material codes
	 */
    public static FormOfMaterial[] createMaterialCatories(boolean addCodedValue) {
        
        // The codes are loaded from policies on the first call and then shared by every later
        // call. Later policy changes are not seen.
        if (materialCodes == null) {
            initializeMaterialCodes();
        }
        if (materialCodes == null) {
            return new FormOfMaterial[0];
        }
        
        FormOfMaterial[] answer = new FormOfMaterial[materialCodes.length]; 
        for (int i = 0; i < materialCodes.length; i++) {
            
            String matCodedValue = materialCodes[i];
            // With the coded value kept, each entry parses into value = code and label =
            // description. Without it, only the description is passed. A description has no tab,
            // so it becomes the value and the label stays empty.
            String matDecodeValue = addCodedValue ? matCodedValue : parseLabel(matCodedValue);
            answer[i] = new FormOfMaterial(matDecodeValue);
        }
        
        return answer;
     }	
	
	/**
	 * Formats and returns the receiver's data.
	 * 
	 * @return the receiver's data.
	 */
	protected String format() {

		return formatLabeledValue(getValue(), getLabel());
	}
	
	/**
	 * Parses the specified data and assigns it to the receiver.
	 * 
	 * @param source the source data.
	 */
	protected void parse(String source) {

		// Clear the receiver
		this.clear();

		// Do nothing if the source data is null.
		if (source == null) {
			return;
		}

		// Handle the default case where the data is in tab delimited format.
		setLabel(parseLabel(source));
		setValue(parseValue(source));
	}
	
	/**
	 * Initializes list from policies
	 */
    private static void initializeMaterialCodes() {
        
        // Initialize material types from policies
        Policies policies = HatWrapper.getPolicies();
        if (policies != null) {
            
            try {
                Policy codes = policies.getAddedMaterialTypes006List();
                materialCodes = new String[codes.size()];
                
                AddedMaterialTypes006 material006 = null;
                for (int i = 0; i < codes.size(); i++) {
                    material006 = (AddedMaterialTypes006)codes.get(i);
                    // Entries use the "code<TAB>description" layout that parse() and parseLabel()
                    // read back.
                    materialCodes[i] = material006.getCodes() + SEPARATOR_CHAR + material006.getDescription();
                }
            } catch (HatWrapperException e) {
                // Leave the codes unset so a later call loads them again
                materialCodes = null;
            }
        }
     }	

}
