package com.velsanix.cat.editor.builder;

import com.velsanix.cat.editor.CatalogEditor;
import com.velsanix.cat.editor.CatalogRecordTable;
import com.velsanix.cat.editor.policy.VelsanixMarcRecordPolicy;
import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.policies.Fixed;
import com.velsanix.hatwrapper.policies.Policies;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.wizard.StateObject;
import com.velsanix.uiextensions.controls.JButtonEx;
import com.velsanix.uiextensions.utils.ButtonsPanel;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog that display all possible Material Characteristics.
 */
public class MaterialCharacteristicsHelper extends JDialog  {

    /**
     * Used to identify the OK button
     */
    private static final int BUTTON_OK = 1;

    /**
     * Fixed field code
     */
    public static final String FIXED_FIELD_006 = "006";

    /**
     * Used for the OK button
     */
    private ButtonsPanel okButton = null;

    /**
     * Position of the 006 type code in the field
     */
    public static final int POSITION_TYPE_CODE = 0x0000;

    /**
     * Separator character between the <code>Value</code> and <code>Label</code> of the <code>MaterialCharacteristicsHelper</code>.
     */
    public static final char SEPARATOR_CHAR = '\t';

    /**
     * String used when formatting data for display. This string is inserted between the type <code>Value</code> and the <code>Label</code> of the<code> MaterialCharacteristicsHelper</code>.
     */
    public static final String  DISP_SEPARATOR_STR = " - ";

    /**
     * Filler character for positions whose policy has no default value
     */
    private static final char   NO_ATTEMPT_TO_CODE_CHAR = '|';

    /**
     * Default character choice for undefined position values
     */
    public static final char UNDEFINED_CHAR = '*';

    /**
     * Table that launched the helper
     */
    private CatalogRecordTable table = null;

    /**
     * 006 field of this table,
     */
    private CatalogRecordField field = null;
    
    /**
     * The category selected
     */
    private String categorySelected = null;
    
    private String defaultMaterialFixedField = null;

    /**
     * Constructs a new <code>MaterialCharacteristicsHelper</code> dialog from the that given table.
     * 
     * @param parent parent dialog
     * @param table Table that launched the helper
     * @param field 006 field of this table,
     * @throws HeadlessException
     */
    public MaterialCharacteristicsHelper( Dialog parent, CatalogRecordTable table, CatalogRecordField field ) throws HeadlessException {

        // Call the super constructor
        super(parent, Translation.translate("$<cattb_tm_modify_title:c>") + ": " + Translation.translate("$<material_char_helper:c>"), true);
        
        // Initialize does not read these fields. The OK handler reads them when the button is
        // pressed.
        this.table = table;
        this.field = field;

        // Initialize UI components
        Initialize();

        // Packing happens after Initialize, so the size fits the added components. The dialog is
        // modal because true is passed to the super constructor.
        pack();
    }

    /**
     * Constructs a new <code>MaterialCharacteristicsHelper</code> dialog from the that given table.
     * 
     * @param parent parent frame
     * @param table Table that launched the helper
     * @param field 006 field of this table,
     * @throws HeadlessException
     */
    public MaterialCharacteristicsHelper( Frame parent, CatalogRecordTable table, CatalogRecordField field) throws HeadlessException {

        // Call the super constructor
        super(parent, Translation.translate("$<cattb_tm_modify_title:c>") + ": " + Translation.translate("$<material_char_helper:c>"), true);
        
        this.table = table;
        this.field = field;

        // Initialize UI components
        Initialize();

        pack();
    }


    /**
     * Initializes the components
     */
    private void Initialize() {

        // A failure while building is printed, not rethrown, so the constructor still packs
        // whatever was added.
        try {
            // Do not let the user resize the dialog
            setResizable(false);

            // Set the title
            setTitle(Translation.translate("$<material_char_helper:c>"));

            // Create master panel
            JPanel pnlMaster = new JPanel();
            pnlMaster.setLayout(new BoxLayout(pnlMaster, BoxLayout.X_AXIS));

            // Create panel to host components
            JPanel pnlContents = new JPanel();
            pnlContents.setLayout(new BoxLayout(pnlContents, BoxLayout.Y_AXIS));

            // Add a prompt text to the dialog
            JTextArea txtPrompt = new JTextArea(Translation.translate("$<material_char_prompt>"), 3, 30);
            txtPrompt.setEditable(false);
            txtPrompt.setFocusable(false);
            txtPrompt.setOpaque(false);
            txtPrompt.setWrapStyleWord(true);
            txtPrompt.setLineWrap(true);

            // Create panel to host text and material categories
            JPanel pnlCategory = new JPanel();
            pnlCategory.setLayout(new BoxLayout(pnlCategory, BoxLayout.X_AXIS));

            // Panel which hosts the category label
            JPanel pnlCategoryLabel = new JPanel();
            pnlCategoryLabel.setLayout(new BoxLayout(pnlCategoryLabel, BoxLayout.X_AXIS));

            // Panel which hosts the category label and list
            JPanel pnlCategoryLeft = new JPanel();
            pnlCategoryLeft.setLayout(new BoxLayout(pnlCategoryLeft, BoxLayout.Y_AXIS));

            // Create material category list
            final JList categories = new JList(FormOfMaterial.createMaterialCatories(true));
            categories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            categories.setBorder(BorderFactory.createLoweredBevelBorder());
            // The first entry is preselected, so pressing OK without a change uses it.
            categories.setSelectedIndex(0);
            categories.addListSelectionListener(new ListSelectionListener(){

                public void valueChanged(ListSelectionEvent e) {

                    // Check to see if a new item has been selected
                    boolean isSelected = !categories.isSelectionEmpty();

                    // Enable OK button
                    okButton.findButton(BUTTON_OK).setEnabled(isSelected);
                }
            });     

            JLabel lblCategory = new JLabel(Translation.translate("$<material_char_label>"));
            lblCategory.setDisplayedMnemonic(localizeMnemonic("$<material_char_mnemonic>"));
            lblCategory.setLabelFor(categories);

            // Add the label to its panel
            pnlCategoryLabel.add(lblCategory);
            pnlCategoryLabel.add(Box.createHorizontalGlue());
            pnlCategoryLeft.add(pnlCategoryLabel);
            pnlCategoryLeft.add(Box.createVerticalStrut(3));
            pnlCategoryLeft.add(categories);
            pnlCategory.add(Box.createHorizontalStrut(10));
            pnlCategory.add(pnlCategoryLeft);                      
            pnlCategory.add(Box.createHorizontalStrut(10));     

            // Create panel to store buttons in
            JPanel pnlButtons = new JPanel();
            pnlButtons.setLayout(new BoxLayout(pnlButtons, BoxLayout.X_AXIS));


            // Default OK button
            okButton = new ButtonsPanel();
            okButton.addButton(BUTTON_OK, "$<OK>", "$<shortcut_key_ok>", null);
            // As the default button, OK is also triggered by Enter.
            getRootPane().setDefaultButton((JButton) okButton.findButton(BUTTON_OK));        

            pnlButtons.add(Box.createHorizontalStrut(10));
            pnlButtons.add(okButton);
            pnlButtons.add(Box.createHorizontalStrut(10));     

            // Add components to the panel
            pnlContents.add(Box.createVerticalStrut(10));
            pnlContents.add(txtPrompt);
            pnlContents.add(Box.createVerticalStrut(10));
            pnlContents.add(pnlCategory);
            pnlContents.add(Box.createVerticalStrut(10));
            pnlContents.add(pnlButtons);
            pnlContents.add(Box.createVerticalStrut(10));     
            pnlMaster.add(Box.createHorizontalStrut(10));
            pnlMaster.add(pnlContents);
            pnlMaster.add(Box.createHorizontalStrut(10));     

            // Set orientation for components
            if(StationPreference.getLeftToRight()) {
                StateObject.setOrientation(pnlMaster, ComponentOrientation.LEFT_TO_RIGHT);
            }
            else {
                StateObject.setOrientation(pnlMaster, ComponentOrientation.RIGHT_TO_LEFT);
            }

            // Add master panel to dialog
            getContentPane().add(pnlMaster);

            okButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    Object object = e.getSource();
                    // Only JButtonEx sources close the dialog; any other source leaves it open.
                    if(object != null && object instanceof JButtonEx) {

                        // If the object is the OK button, store the selected category and its defaults
                        if(((JButtonEx)object).getID() == BUTTON_OK) {
                            // With no selection, categorySelected and defaultMaterialFixedField
                            // both stay null.
                            Object selected = categories.getSelectedValue();
                            if (selected instanceof FormOfMaterial) {
                                categorySelected = ((FormOfMaterial)selected).getValue();
                                defaultMaterialFixedField = getPolicyDefaults(table,field,categorySelected);
                            }
                        }

                        // Dispose of the dialog
                        dispose();
                    }
                }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
        }    

    }

    /**
     * Builds the default 006 field contents for the category selected from the fixed field policies
     * 
     * @param table The Catalog Table
     * @param field The record field that contains the modified line
     * @param category The category selected
     * @return the default contents of the 006 field, or <code>null</code> if no catalog editor contains the table
     */
    private  String getPolicyDefaults(CatalogRecordTable table, CatalogRecordField field, String category) {

        // The code climbs the parent chain to the nearest CatalogEditor. That editor's record
        // policy, which must be a VelsanixMarcRecordPolicy, gives the record format.
        Container container = table.getParent();

        // Get the outer most catalog editor
        while(container != null && !(container instanceof CatalogEditor)) {
            container = container.getParent();
        }

        StringBuffer defaultFieldAll = null;
        if(container != null) {

            // Get policies
            Policies policies = HatWrapper.getPolicies();

            // Get the record format
            String recordFormat = ((VelsanixMarcRecordPolicy)((CatalogEditor)container).getRecordPolicy()).getRecordFormat();
            // The field must belong to a MarcRecord.
            MarcRecord record = (MarcRecord)field.getRecord();

            // Get the length of the field to look for based on the record standard.
            int fieldLength = MarcRecordUtilities.getMarcStandard(record).getFixedFieldLength(
                    record.getMarcFormat(), record.getRecordFormat(), field.getTag().getValue(), category);

            try {
                // The capacity is only a hint. Defaults longer than their policy length can make
                // the result longer than fieldLength.
                defaultFieldAll = new StringBuffer(fieldLength);

                // Start at the type code position
                int position = POSITION_TYPE_CODE;
                // The do-while always fills position 0, even when fieldLength is 0 or less.
                do {
                    // Retrieve the fixed format for this type at the given position
                    Fixed fixed = policies.getFixedFormat(recordFormat, FIXED_FIELD_006, position, category);
                    // A position without a policy writes one UNDEFINED_CHAR and advances by one. A
                    // position with a policy advances by that policy's length.
                    int defaultLength = 0x0001;
                    String defaultField = null;
                    if(fixed != null) {
                        defaultField = fixed.getFixedDefault();
                        defaultLength = fixed.getLength();

                        // Example: with fieldLength 6, position 0 has length 1 and default "a",
                        // position 1 has no policy, and position 2 has length 4 and an empty
                        // default. The result is "a*||||".
                        if(defaultField.length() > 0) {
                            defaultFieldAll.append(defaultField);
                        }
                        else {
                            // Insert some filler characters based on the length of the fixed field and these will 
                            // help highlite the fact that this is a problem area.
                            for(int i = 0; i < defaultLength; i++) {
                                defaultFieldAll.append(NO_ATTEMPT_TO_CODE_CHAR);
                            }
                        }
                    }
                    else {
                        defaultFieldAll.append(UNDEFINED_CHAR);
                    }

                    // Move to the next position
                    position += defaultLength;
                } while(position < fieldLength);
            }
            catch(HatWrapperException e) {
                // The text built before the exception is still returned.
                e.printStackTrace();
            }
        }

        // Returns null only when no CatalogEditor encloses the table.
        return defaultFieldAll != null ? defaultFieldAll.toString() : null;
    }

    /**
     * Return the Form of Material code selected
     * 
     * @return the Form of Material code selected
     */
    public String getCategorySelected() {
        // Stays null until OK is pressed with an entry selected.
        return categorySelected;
    }

    /**
     * Return the default 006 characteristics corresponding to the category selected
     * 
     * @return the default prefix of the 006 field
     */
    public String getDefaultMaterialFixedField() {
        // Stays null until OK is pressed with an entry selected. It can also be null when the
        // table has no enclosing CatalogEditor.
        return defaultMaterialFixedField;
    }

    /**
     * Loads the localized string and returns its first character
     * 
     * @param key the translation key to load
     * 
     * @return first character of the localized string
     */
    private char localizeMnemonic(String key) {

        String localizedString = Translation.translate(key);
        // Returns character 0 when the translation is null or empty.
        return localizedString != null && localizedString.length() > 0 ? localizedString.charAt(0) : 0;
    }

}
