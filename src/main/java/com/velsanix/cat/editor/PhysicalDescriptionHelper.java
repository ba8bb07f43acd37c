/*
 * Shows a modal dialog that lists the material categories of the 007 fixed field and, when OK is
 * pressed, builds a default 007 value for the chosen category. The constructors store the table
 * and field and then call Initialize to build the layout. The list contents come from
 * getCategories, which reads the table's record policy, so the table must be set before Initialize
 * runs. The OK handler reads the selected MaterialCategory, asks the MARC standard for that
 * category's field length, fills every position and stores the results. Callers read those results
 * afterwards through getCategorySelected and getDefaultMaterialFixedField.
 */
package com.velsanix.cat.editor;

import com.velsanix.cat.editor.components.MaterialCategory;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.JButtonEx;
import com.velsanix.uiextensions.utils.ButtonsPanel;

import java.awt.Dialog;
import java.awt.Frame;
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
 * Physical Description Helper is a helper dialog for the 007 field of the MARC record.
 * It guides the user to select a material category.
 * The dialog provides a listbox with material categories and returns the one selected by the user.
 * 
 */
public class PhysicalDescriptionHelper extends JDialog
  {
    /**
     * Supplies the record policy used both for the category list and for the MARC format when the
     * field is sized.
     */
    private CatalogRecordTable table = null;

    /**
     * Supplies the MarcRecord whose standard and record format decide the 007 length.
     */
    private CatalogRecordField field = null;

    /**
     * Set only in the OK handler, and only when a MaterialCategory is selected; null otherwise.
     */
    private String categorySelected = null;

    /**
     * Built together with categorySelected, so both are null or both are set.
     */
    private String defaultMaterialFixedField = null;

    /**
     * Holds the OK button, which is looked up by the BUTTON_OK id for the selection listener and
     * for the default button.
     */
    private ButtonsPanel okButton = null;

    /**
     * Id given to the OK button in the ButtonsPanel and matched by the action listener's switch.
     */
    private final static int BUTTON_OK = 1;

    private final static String FIXED_FIELD_007 = "007";

    private final static String MATERIAL_TYPE_BOOK = "a";

    private final static String MATERIAL_TYPE_MOVIE = "m";

    /**
     * Index 0 of the 007 value holds the category code itself; the descriptions of this position
     * also form the category list.
     */
    private final static int POSITION_CATEGORY = 0;

    private final static int POSITION_02_UNDEFINED = 2;

    /** Default "unknown" value */
    private final static char DATE_UNKNOWN_CHAR = '-';

    /** Code that means "We have not looked at this yet" */
    private final static char NO_ATTEMPT_TO_CODE_CHAR = '|';

    /** Code that means "Don't even try to code this" */
    private final static char IGNORED_POSITION_CHAR = '*';

    // Film inspection date positions
    private final static int POSITION_FILM_INSPECTION_DATE_BEGIN = 17;

    /**
     * Positions 17 through 22 inclusive, six characters, are filled with '-' when the category is
     * the movie code.
     */
    private final static int POSITION_FILM_INSPECTION_DATE_END = 22;

    /**
     * Creates a new physical description dialog. Parent of the dialog can be Frame or Dialog
     */

    public PhysicalDescriptionHelper(Dialog i_dialog, CatalogRecordTable i_table, CatalogRecordField i_field)
      {
        // The final argument makes the dialog modal, so a caller's setVisible(true) returns only
        // once the dialog closes, for example through dispose in the OK handler, and then the
        // getters can be read.
        super(i_dialog, Translation.translate("$<cattb_tm_modify_title:c>") + ": " + Translation.translate("$<physical_desc_helper:c>"), true);
        table = i_table;
        field = i_field;

        // Initialize must follow the field assignments because getCategories reads the table; pack
        // then sizes the window to the layout just built.
        Initialize();
        pack();
      }

    public PhysicalDescriptionHelper(Frame i_frame, CatalogRecordTable i_table, CatalogRecordField i_field)
      {
        super(i_frame, Translation.translate("$<cattb_tm_modify_title:c>") + ": " + Translation.translate("$<physical_desc_helper:c>"), true);
        table = i_table;
        field = i_field;

        Initialize();
        pack();
      }

    /**
     * Component Initialization - Each dialog knows how to construct and paint itself
     */
    private void Initialize()
      {
        try
          {
            // Final so the anonymous listeners can reach the list.
            final JList categories;
            setResizable(false);
            // Replaces the longer title passed to the superclass constructor.
            setTitle(Translation.translate("$<physical_desc_helper:c>"));

            // East
            JPanel eastPanel = new JPanel();
            eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.X_AXIS));

            // Middle of the east
            JPanel centerOfEast = new JPanel();
            centerOfEast.setLayout(new BoxLayout(centerOfEast, BoxLayout.Y_AXIS));

            // Create a msg area for Wrapped Text
            JTextArea msgArea = new JTextArea(Translation.translate("$<category_prompt>"), 3, 30);
            // Read-only, non-focusable and transparent, the three-row, thirty-column text area
            // serves as a wrapping label for the prompt.
            msgArea.setEditable(false);
            msgArea.setFocusable(false);
            msgArea.setOpaque(false);
            msgArea.setWrapStyleWord(true);
            msgArea.setLineWrap(true);

            // Select Material Category panel
            JPanel materialCategoryPanel = new JPanel();
            materialCategoryPanel.setLayout(new BoxLayout(materialCategoryPanel, BoxLayout.X_AXIS));
            JPanel labelPanel = new JPanel();
            labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
            JPanel materialCategoryVPanel = new JPanel();
            materialCategoryVPanel.setLayout(new BoxLayout(materialCategoryVPanel, BoxLayout.Y_AXIS));
            // label and list
            categories = new JList(getCategories());
            categories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            categories.setBorder(BorderFactory.createLoweredBevelBorder());
            // defaults to the first one
            categories.setSelectedIndex(0);
            // Preselecting the first entry makes OK usable from the start; the listener only
            // reacts to later changes, enabling OK while a row is selected and disabling it when
            // the selection is cleared.
            categories.addListSelectionListener(new ListSelectionListener()
              {
                public void valueChanged(ListSelectionEvent e)
                  {
                    // Enable OK depending on whether a category is selected
                    boolean isEnabled = !categories.isSelectionEmpty();
                    // Any selected row enables OK. Clearing the selection disables it.
                    okButton.findButton(BUTTON_OK).setEnabled(isEnabled);
                  }
              });

            JLabel label = new JLabel(Translation.translate("$<category_of_material>"));
            // Together with setLabelFor, the mnemonic moves focus to the list.
            label.setDisplayedMnemonic('C');
            label.setLabelFor(categories);
            labelPanel.add(label);
            labelPanel.add(Box.createHorizontalGlue());
            materialCategoryVPanel.add(labelPanel);
            materialCategoryVPanel.add(Box.createVerticalStrut(3));
            materialCategoryVPanel.add(categories);

            // panel
            materialCategoryPanel.add(Box.createHorizontalStrut(10));
            materialCategoryPanel.add(materialCategoryVPanel);
            materialCategoryPanel.add(Box.createHorizontalStrut(10));

            // OK panel
            JPanel buttonsPanel = new JPanel();
            buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));

            okButton = new ButtonsPanel();
            okButton.addButton(BUTTON_OK, "$<OK>", "$<shortcut_key_ok>", null);
            // Making OK the root pane's default button lets Enter trigger it.
            getRootPane().setDefaultButton((JButton)okButton.findButton(BUTTON_OK));
            buttonsPanel.add(Box.createHorizontalStrut(10));
            buttonsPanel.add(okButton);
            buttonsPanel.add(Box.createHorizontalStrut(10));

            // main east panel
            centerOfEast.add(Box.createVerticalStrut(10));
            centerOfEast.add(msgArea);
            centerOfEast.add(Box.createVerticalStrut(10));
            centerOfEast.add(materialCategoryPanel);
            centerOfEast.add(Box.createVerticalStrut(10));
            centerOfEast.add(buttonsPanel);
            centerOfEast.add(Box.createVerticalStrut(10));

            eastPanel.add(Box.createHorizontalStrut(10));
            eastPanel.add(centerOfEast);
            eastPanel.add(Box.createHorizontalStrut(10));

            getContentPane().add(eastPanel);

            // Listener of the buttons
            okButton.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                  {
                    Object source = e.getSource();
                    // The instanceof test already excludes null; only JButtonEx sources carry the
                    // id that the switch needs.
                    if (source != null && source instanceof JButtonEx)
                      {
                        int id = ((JButtonEx)source).getID();
                        switch (id)
                          {
                            case BUTTON_OK:
                              {
                                // get the selected category
                                Object categorySelectedObj = categories.getSelectedValue();
                                // If the selection is not a MaterialCategory, nothing is stored,
                                // but the dialog still closes and both results stay null.
                                if (categorySelectedObj instanceof MaterialCategory)
                                  {
                                    MaterialCategory materialCat = (MaterialCategory)categorySelectedObj;
                                    categorySelected = materialCat.getValue();
                                    MarcRecordPolicy policy = (MarcRecordPolicy)table.getRecordPolicy();
                                    MarcRecord record = (MarcRecord)field.getRecord();
                                    // create the default 007 fixed field with empty position space
                                    int fieldLength = MarcRecordUtilities.getMarcStandard(record).getFixedFieldLength(policy.getMarcFormat(),
                                            record.getRecordFormat(), FIXED_FIELD_007, categorySelected);

                                    char[] positions = new char[fieldLength];
                                    // Each position is chosen by precedence: index 0 gets the
                                    // first character of the category code, index 2 gets '*',
                                    // indexes 17 to 22 get '-' only for the movie code, and all
                                    // others get '|'. For example, a length of 23 for category m
                                    // yields 'm', '|', '*', then '|' through index 16 and six '-'
                                    // at the end; a shorter field never reaches the date range.
                                    for (int ix = 0; ix < fieldLength; ix++)
                                      {
                                        if (ix == POSITION_CATEGORY)
                                            positions[ix] = categorySelected.charAt(0);
                                        else if (ix == POSITION_02_UNDEFINED)
                                            positions[ix] = IGNORED_POSITION_CHAR;
                                        // Code date values with the default value '-' on a movie
                                        else if (categorySelected.equals(MATERIAL_TYPE_MOVIE) &&
                                                 ix >= POSITION_FILM_INSPECTION_DATE_BEGIN && ix <= POSITION_FILM_INSPECTION_DATE_END)
                                            positions[ix] = DATE_UNKNOWN_CHAR;
                                        // Fill all other positions with "haven't looked at this"
                                        else
                                            positions[ix] = NO_ATTEMPT_TO_CODE_CHAR;
                                      }

                                    defaultMaterialFixedField = new String(positions);

                                  }

                                break;
                              }

                          }
                        // close dialog
                        dispose();
                      }
                  }
              });
          }
        catch (Exception e)
          {
            // A failure while building is printed and swallowed, so the constructor still packs
            // and returns with whatever was added so far.
            e.printStackTrace();
          }

      }

    // loads the array with categories and their respective Material types
    public Object[] getCategories()
      {
        // Descriptions of 007 position 0 are fetched from the policy using the book material type,
        // and each is wrapped as a MaterialCategory for the list.
        MarcRecordPolicy policy = (MarcRecordPolicy)table.getRecordPolicy();
        // parses through the policy and gets the 007 position descriptions
        return MaterialCategory.createMaterialCatories(MarcEditorUtilities.getPositionDescriptions(policy, FIXED_FIELD_007, POSITION_CATEGORY,
                MATERIAL_TYPE_BOOK));
      }

    public String getCategorySelected()
      {
        // Null until OK has been pressed with a category selected.
        return categorySelected;
      }

    public String getDefaultMaterialFixedField()
      {
        return defaultMaterialFixedField;
      }

  }
