package com.velsanix.cat.wizard.panes;

import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.adapters.BasicTitleInfoAdapter;
import com.velsanix.hatwrapper.adapters.DataSpaceAdapter;
import com.velsanix.hatwrapper.policies.Format;
import com.velsanix.hatwrapper.policies.Policies;
import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.item.GeneralDates;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.EditingListener;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.controls.JTextFieldEx;
import com.velsanix.uiextensions.panels.TablePanel;
import com.velsanix.uiextensions.utils.BasicWizardPanel;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * This Panel provides the display and fields for the Control portion of the
 * Wizard window
 * 
 */
public final class ControlPanel extends TablePanel implements WizardPane {
	private ActionListener actionListener;
	private TitleProperties m_titleProperties;

	// Record Format OMs
	private static final String UNIMARC_FORMATTYPE = "UNIMARC";

	/**
	 * This is an action command that can be used when this pane fires and
	 * ActionEvent.
	 */
	public static final String FORMAT_CHANGE = "FormatChange";

	/**
	 * Current title record format
	 */
	private String m_recordFormatOM;

	/**
	 * The BasicTitleInfoAdapter, which holds the data being used by this panel
	 */
	private BasicTitleInfoAdapter m_basicTitleInfoAdapter = null;

	/**
	 * policy that lists all available formats
	 */
	Policy m_formatPolicy;

	/**
	 * A flag for if this pane is used for review work. We need to know this so
	 * we can initialize the controls properly.
	 */
	private boolean m_reviewRecord = false;

	/**
	 * Flag set to true if the TitleProperties is editable; otherwise its
	 * non-editable
	 */
	private boolean m_bEditable;

	private JTextFieldEx m_titleControlNumber = new JTextFieldEx(14);
	private JComboBoxEx m_recordFormat;
	private JTextField m_numberOfVolumes = new JTextField();
	private JComboBoxEx m_createdBy;
	private JComboBoxEx m_dateCataloged;
	private JTextField m_dateCreated = new JTextField();
	// Record owned by: a read-only display
	private JTextField m_recordOwnedBy = new JTextField();
	private JComboBoxEx m_modifiedBy;
	private JTextFieldEx m_dateModified = new JTextFieldEx();
	private JTextField m_previouslyModifiedBy = new JTextField();
	private JTextField m_catalogKey;
	private JLabel m_lbRecordFormat;
	private JLabel m_lbCreatedBy;
	private JLabel m_lbDateCataloged;
	private JLabel m_lbModifiedBy;
	private JComboBoxEx m_reviewStatus;
	private JTextField m_catalogingLibrary = new JTextField();
	private JTextField m_reviewDateModified = new JTextField();
	private JTextField m_loadReport = new JTextField();
	// flag set to true when title record is saved
	private boolean m_bUpdateDynamicIndex = false;
	/**
	 * This setting is read once, when the class loads, and is shared by every panel.
	 */
	private static final boolean m_displayDescriptions = ConfigLib
			.isDisplayPolicyDescription();

	/**
	 * Standard Constructor
	 * 
	 * @param reviewRecord
	 *            true if this pane is being used for review work
	 */
	public ControlPanel(boolean reviewRecord, boolean bEditable,
			TitleProperties titleProperties) {
		super();
		this.m_reviewRecord = reviewRecord;
		this.m_titleProperties = titleProperties;
		initialize(bEditable);
	}

	/**
	 * A helper function called by the constructor to setup the panel
	 */
	private void initialize(boolean bEditable) {
		m_bEditable = bEditable;
		addControls();

		if (!m_reviewRecord) {
			if (m_bEditable) {
				m_dateCataloged.setEditable(true);
				m_dateCataloged
						.addItems(com.velsanix.hatwrapper.policies.item.GeneralDates
								.getAvailableValues());
				// Orientation follows the station preference and is applied only in the editable,
				// non-review layout.
				applyComponentOrientation(StationPreference
						.getLeftToRight() ? ComponentOrientation.LEFT_TO_RIGHT
						: ComponentOrientation.RIGHT_TO_LEFT);
			} else {
				// A read-only field loses its border and editing, so it reads as plain text.
				setReadonly(m_titleControlNumber);
				setReadonly(m_numberOfVolumes);
				setReadonly(m_dateCreated);
				setReadonly(m_recordOwnedBy);
				setReadonly(m_dateModified);
				setReadonly(m_previouslyModifiedBy);
				if (m_catalogKey != null) {
					setReadonly(m_catalogKey);
				}
			}
		}

	}

	/**
	 * Adds controls to the pane
	 */
	private void addControls() {
		// With groups starting at 1, this gives groupBasic 0, groupCreation 1 and
		// groupModification 2, matching the order of groupTitles.
		int groups = 1;
		int groupBasic = groups - 1;
		int groupCreation = groups++;
		int groupModification = groups++;

		int colSpan = 1;

		// setup group titles
		String[] groupTitles = { // basic title info group box title
				"$<cattb_tm_basic_title_info_grp_box>",
				// title creation group box title
				"$<cattb_tm_title_creation_grp_box>",
				// title modification group box title
				"$<cattb_tm_cattb_tm_title_modification_grp_box>"

		};
		// 13 is only an initial capacity; the list grows if more controls are added.
		ArrayList list = new ArrayList(13);
		// row position;
		int row = 0;
		// In review mode the record format and date cataloged fields are labels, while creator,
		// modifier and review status are combos. m_recordFormat, m_dateCataloged, m_lbCreatedBy
		// and m_lbModifiedBy stay null.
		if (m_reviewRecord) {
			m_lbRecordFormat = new JLabel();
			m_lbDateCataloged = new JLabel();
			m_createdBy = new JComboBoxEx();
			m_modifiedBy = new JComboBoxEx();
			m_reviewStatus = new JComboBoxEx();

			list.add(new TablePanel.Control(m_titleControlNumber,
					// control label
					"$<cattb_tm_title_control_number>",
					// control mnemonic
					"$<cattb_tm_mnm_title_control_number>",
					// tooltip
					"$<cattb_tm_tt_control_number>", false, 0, row++,
					groupBasic, colSpan));

			list.add(new TablePanel.Control(m_lbRecordFormat,
					"$<cattb_tm_record_format>", "",
					"$<cattb_tm_tt_record_format>", false, 0, row++,
					groupBasic, colSpan));

			list.add(new TablePanel.Control(m_numberOfVolumes,
					"$<cattb_tm_number_of_volumes>", "",
					"$<cattb_tm_tt_number_of_volumes>", false, 0, row++,
					groupBasic, colSpan));

			list.add(new TablePanel.Control(m_reviewStatus,
					"$<cattb_tr_review_status>",
					"$<cattb_tr_mnm_review_status>",
					"$<cattb_tr_tt_review_status>", true, 0, row++, groupBasic,
					colSpan));

			list.add(new TablePanel.Control(m_catalogingLibrary,
					"$<cattb_tr_cataloging_library>", "",
					"$<cattb_tr_tt_cataloging_library>", false, 0, row++,
					groupBasic, colSpan));

			list.add(new TablePanel.Control(m_createdBy,
					// control label
					"$<cattb_tm_created_by>", "$<cattb_tm_mnm_created_by>",
					"$<cattb_tm_tt_created_by>", true, 0, row++, groupCreation,
					colSpan));

			list.add(new TablePanel.Control(m_lbDateCataloged,
					"$<cattb_tm_date_cataloged>", "",
					"$<cattb_tm_tt_date_cataloged>", false, 0, row++,
					groupCreation, colSpan));

			list.add(new TablePanel.Control(m_dateCreated,
					"$<cattb_tm_date_created>", "",
					"$<cattb_tm_tt_date_created>", false, 0, row++,
					groupCreation, colSpan));

			list.add(new TablePanel.Control(m_loadReport,
					"$<cattb_tr_load_report>", "",
					"$<cattb_tr_tt_load_report>", false, 0, row++,
					groupCreation, colSpan));

			if (m_titleProperties.displayLastEditedBy) {
				list.add(new TablePanel.Control(m_modifiedBy,
						// control label
						"$<cattb_tm_modified_by>", "$<cattb_tm_mnm_modified_by>",
						"$<cattb_tm_tt_modified_by>", true, 0, row,
						groupModification, colSpan));
			}
			// the modified by row stays reserved even when it is hidden
			row++;

			list.add(new TablePanel.Control(m_dateModified,
					// control label
					"$<cattb_tm_date_modified>",
					// mnemonic
					"",
					// tooltip
					"$<cattb_tm_tt_date_modified>",
					false,
					0,
					// row
					row++,
					// group
					groupModification,
					// colspan
					colSpan));

			list.add(new TablePanel.Control(
					m_reviewDateModified,
					// control label
					"$<cattb_tr_review_date_modified>",
					// mnemonic
					"",
					// tooltip
					"$<cattb_tr_tt_review_date_modified>",
					false,
					0,
					// row
					row++,
					// group
					groupModification,
					// colspan
					colSpan));

			list.add(new TablePanel.Control(
					m_previouslyModifiedBy,
					// control label
					"$<cattb_tm_previously_modified_by>",
					// mnemonic
					"",
					// tooltip
					"$<cattb_tm_tt_previously_modified_by>",
					false,
					0,
					// row
					row++,
					// group
					groupModification,
					// colspan
					colSpan));

			init(groupTitles, list);
		} else {
			// The catalog key field exists only when the system setting equals "Y". Every later
			// use checks it for null.
			if (Clib.strEqual(ConfigLib.getSystem("dspcatalogkey_global"), "Y")) {
				m_catalogKey = new JTextField();
			}

			// In this mode either the combos or the labels are created, never both. Every later
			// access must branch on m_bEditable the same way.
			if (m_bEditable) {
				m_recordFormat = new JComboBoxEx(false);
				m_createdBy = new JComboBoxEx();
				m_dateCataloged = new JComboBoxEx();
				m_modifiedBy = new JComboBoxEx();
			} else {
				m_lbRecordFormat = new JLabel();
				m_lbCreatedBy = new JLabel();
				m_lbDateCataloged = new JLabel();
				m_lbModifiedBy = new JLabel();
			}

			list.add(new TablePanel.Control(m_titleControlNumber,
					// control label
					"$<cattb_tm_title_control_number>",
					// control mnemonic
					"$<cattb_tm_mnm_title_control_number>",
					// tooltip
					"$<cattb_tm_tt_control_number>", true, 0, row++, groupBasic,
					colSpan));
			if (m_catalogKey != null) {
				list.add(new TablePanel.Control(m_catalogKey,
						// control label
						"$<catkey:3u>", "", "$<cattb_tm_tt_catalog_key>", false, 0,
						row++, groupBasic, colSpan));
			}

			list.add(new TablePanel.Control(m_bEditable ? m_recordFormat
					: m_lbRecordFormat,
					// control label
					"$<cattb_tm_record_format>",
					// mnemonic
					"",
					// tooltip
					"$<cattb_tm_tt_record_format>",
					false,
					0,
					// row
					row++,
					// group
					groupBasic,
					// colspan
					colSpan));
			list.add(new TablePanel.Control(m_numberOfVolumes,
					// control label
					"$<cattb_tm_number_of_volumes>",
					// mnemonic
					"",
					// tooltip
					"$<cattb_tm_tt_number_of_volumes>",
					false,
					0,
					// row
					row++,
					// group
					groupBasic,
					// colspan
					colSpan));

			list.add(new TablePanel.Control(m_bEditable ? m_createdBy
					: m_lbCreatedBy,
					// control label
					"$<cattb_tm_created_by>",
					// mnemonic
					"$<cattb_tm_mnm_created_by>",
					// tooltip
					"$<cattb_tm_tt_created_by>",
					true,
					0,
					// row
					row++,
					// group
					groupCreation,
					// colspan
					colSpan));
			list.add(new TablePanel.Control(m_bEditable ? m_dateCataloged
					: m_lbDateCataloged,
					// control label
					"$<cattb_tm_date_cataloged>",
					// mnemonic
					"",
					// tooltip
					"$<cattb_tm_tt_date_cataloged>",
					true,
					0,
					// row
					row++,
					// group
					groupCreation,
					// colspan
					colSpan));

			list.add(new TablePanel.Control(m_dateCreated,
					// control label
					"$<cattb_tm_date_created>",
					// mnemonic
					"",
					// tooltip
					"$<cattb_tm_tt_date_created>",
					false,
					0,
					// row
					row++,
					// group
					groupCreation,
					// colspan
					colSpan));

			// A new title has no modification history, so its modification rows are left out.
			if (!m_titleProperties.isNewTitleFlag()) {
				if (m_titleProperties.displayLastEditedBy) {
					list.add(new TablePanel.Control(m_bEditable ? m_modifiedBy
							: m_lbModifiedBy,
							// control label
							"$<cattb_tm_modified_by>",
							// mnemonic
							"$<cattb_tm_mnm_modified_by>",
							// tooltip
							"$<cattb_tm_tt_modified_by>",
							true,
							0,
							// row
							row++,
							// group
							groupModification,
							// colspan
							colSpan));
				}

				list.add(new TablePanel.Control(m_dateModified,
						// control label
						"$<cattb_tm_date_modified>",
						// mnemonic
						"",
						// tooltip
						"$<cattb_tm_tt_date_modified>",
						false,
						0,
						// row
						row++,
						// group
						groupModification,
						// colspan
						colSpan));

				list.add(new TablePanel.Control(m_previouslyModifiedBy,
						// control label
						"$<cattb_tm_previously_modified_by>",
						// mnemonic
						"",
						// tooltip
						"$<cattb_tm_tt_previously_modified_by>",
						false,
						0,
						// row
						row++,
						// group
						groupModification,
						// colspan
						colSpan));
			}

			init(groupTitles, list);
		}
	}

	private void setReadonly(JTextField field) {
		field.setBorder(null);
		field.setEditable(false);
	}

	/**
	 * Initializes the combo/text boxes from the BasicTitleInfoAdapter
	 */
	private void initFromTitleInfoAdapter() {

		ICodeValuePair pair;
		// The layout was built from the constructor flag, so that flag also decides which fields
		// are filled and which listeners are added.

		if (!m_reviewRecord) {
			m_titleControlNumber.setText(m_basicTitleInfoAdapter
					.getTitleControlNumber());
			// The text is set before the listener is added, so the initial fill does not mark the
			// pane modified.
			m_titleControlNumber.addEditingListener(new EditingListener() {
				public void focusLost(EventObject e) {
				}

				public void enterPressed(EventObject e) {
				}

				public void valueChanged(EventObject e) {
					// The adapter is updated only when the text differs from its value, so edits
					// that restore the same number are not counted as changes.
					if (!Clib.strEqual(m_titleControlNumber.getText(),
							m_basicTitleInfoAdapter.getTitleControlNumber())) {
						m_basicTitleInfoAdapter.setTitleControlNumber(m_titleControlNumber
								.getText());
						setModified(true);
						fireActionEvent(new ActionEvent(this, 0, ""));
					}
				}
			});
		}

		Policies policies = HatWrapper.getPolicies(null);
		try {
			// Get the list of valid formats
			m_formatPolicy = policies.getFormatList("PURPOSE|CATALOG");
			Policy formatList = policies
					.getFormatList("PURPOSE|COMMUNITY_INFO");
			policies.addPolicy(m_formatPolicy, formatList);

			// if we got the record format as a code we need to get the
			// description
			String currRecordFormat = m_basicTitleInfoAdapter.getRecordFormat();
			// m_recordFormatOM always keeps the code. currRecordFormat may be swapped for its
			// description for display only.
			m_recordFormatOM = currRecordFormat;
			pair = m_formatPolicy.findCodeValuePair(currRecordFormat);
			if (pair != null) {
				String recFormatDesc = pair.getValue();
				// An empty description leaves the code as the displayed text.
				if (recFormatDesc.length() > 0) {
					currRecordFormat = recFormatDesc;
				}
			}

			if (m_bEditable && !m_reviewRecord) {
				m_recordFormat.addItems(m_formatPolicy, pair, true);
				// A format that is not in the policy is still shown as typed text, so the stored
				// value stays visible.
				if (pair == null && currRecordFormat.length() > 0) {
					m_recordFormat.setSelectedItem(currRecordFormat);
				}

				// the format the title had when the pane was loaded
				final ICodeValuePair formatPair = pair;
				m_recordFormat.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							Object obj = m_recordFormat.getSelectedObject();
							ICodeValuePair pair = null;
							if (obj instanceof ICodeValuePair) {
								pair = (ICodeValuePair) obj;
								// Codes are compared, not descriptions. Re-selecting the current
								// format, including the revert done below, finds equal codes and
								// does nothing, so reverting does not loop.
								if (m_recordFormatOM.compareTo(pair.getCode()) != 0) {
									// The root content pane is either the wizard panel itself or
									// holds it as its first child. If neither holds a
									// CatalogingTabbedPanel, ctp stays null and the new selection
									// is never written to the adapter.
									Container content = getRootPane()
											.getContentPane();
									BasicWizardPanel bwp = null;
									CatalogingTabbedPanel ctp = null;
									if (content instanceof BasicWizardPanel) {
										bwp = (BasicWizardPanel) content;
										if (bwp.getWizardPanel() instanceof CatalogingTabbedPanel) {
											ctp = (CatalogingTabbedPanel) bwp
													.getWizardPanel();
										}
									} else if (content.getComponentCount() > 0
											&& content.getComponent(0) instanceof BasicWizardPanel) {
										bwp = (BasicWizardPanel) content
												.getComponent(0);
										if (bwp.getWizardPanel() instanceof CatalogingTabbedPanel) {
											ctp = (CatalogingTabbedPanel) bwp
													.getWizardPanel();
										}
									}

									if (ctp != null) {
										Format oldFormat = (Format) formatPair;
										// A format change is accepted only on a pane with no
										// unsaved edits and, for a new title, with all required
										// fields supplied. Otherwise the user is asked to save and
										// the combo is set back to the stored format.
										if (ctp.isModified()
												|| (ctp.getNewTitle() && ctp
														.requiredFieldNotSuppliedNoMsg())) {
											BuiltinDialog
													.displayMessage(
															ControlPanel.this,
															"$<cattb_tm_modify_title>",
															"$<cattb_td_save_request>");

											ICodeValuePair storedFormat = m_formatPolicy
													.findCodeValuePair(m_recordFormatOM);
											m_recordFormat.setSelectedItem(storedFormat);
										} else {
											// When the UNIMARC setting is "Y", moving between a
											// UNIMARC and a non-UNIMARC record type is refused.
											// oldFormat is the pair found when the pane was
											// loaded. After the revert, pair holds the stored
											// format again, so the check below finds equal codes
											// and nothing is saved.
											if (Clib.strEqual(
													ConfigLib
															.getSystem("display_unimarc_format"),
													"Y")
													&& pair instanceof Format
													&& oldFormat != null
													&& (oldFormat
															.getRecordType()
															.equals(UNIMARC_FORMATTYPE) || ((Format) pair)
															.getRecordType()
															.equals(UNIMARC_FORMATTYPE))
													&& !oldFormat
															.getRecordType()
															.equals(((Format) pair)
																	.getRecordType())) {
												String msgPattern = Translation
														.translate(
																"$<cattb_td_unimarc_record_format_mismatch>")
														.replaceAll("\\\\n",
																"\n");
												MessageFormat formatter = new MessageFormat(
														msgPattern);

												// The format type name is passed as argument {0} of
												// the message pattern.
												Object[] messageArgs = { UNIMARC_FORMATTYPE };
												BuiltinDialog
														.displayMessage(
																ControlPanel.this,
																"$<cattb_tm_modify_title>",
																formatter
																		.format(messageArgs));
												pair = m_formatPolicy
														.findCodeValuePair(m_recordFormatOM);
												m_recordFormat
														.setSelectedItem(pair);
											}

											// The new format is stored only if the code really
											// differs. A successful change updates the adapter and
											// m_recordFormatOM, marks the pane modified and
											// notifies the wizard with FORMAT_CHANGE.
											if (m_recordFormatOM
													.compareTo(pair.getCode()) != 0) {
												m_basicTitleInfoAdapter
														.setRecordFormat(pair
																.getCode());
												m_recordFormatOM = pair
														.getCode();
												setModified(true);
												bwp.fireFormatChangeEvent(new ActionEvent(
														ControlPanel.this,
														0,
														FORMAT_CHANGE));
											}
										}
									}
								}
							}
						}

					}

				});

			} else if ((!m_bEditable) || m_reviewRecord) {
				if (pair != null) {
					m_lbRecordFormat.setText(pair.getValue());
				} else if (currRecordFormat.length() > 0) {
					m_lbRecordFormat.setText(currRecordFormat);
				}
			}

			// Take the OM and translate it to the value
			Policy userAccessList = policies.getUserAccessList();
			String omValue = m_basicTitleInfoAdapter.getCreatedBy();
			pair = userAccessList.findCodeValuePair(omValue);

			if (m_bEditable || m_reviewRecord) {
				m_createdBy.addItems(userAccessList, pair, true);
				// A creator not found among the user access entries is still shown as its raw
				// value.
				if (pair == null && omValue.length() > 0) {
					m_createdBy.setSelectedItem(omValue);
				}

				m_createdBy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Object obj = m_createdBy.getSelectedObject();
						// A typed entry is not a code/value pair, so the raw string is stored as
						// the creator.
						if (obj instanceof ICodeValuePair) {
							ICodeValuePair pair = (ICodeValuePair) obj;
							m_basicTitleInfoAdapter.setCreatedBy(pair
									.getCode());
						} else {
							m_basicTitleInfoAdapter
									.setCreatedBy((String) obj);
						}

						setModified(true);
						fireActionEvent(new ActionEvent(
								this,
								0,
								""));
					}
				});
			} else if (pair != null) {
				// The description is shown only when descriptions are configured and one is
				// present; otherwise the code is shown.
				if (m_displayDescriptions
						&& pair.getValue() != null
						&& pair.getValue().length() > 0) {
					m_lbCreatedBy.setText(pair.getValue());
				} else {
					m_lbCreatedBy.setText(pair.getCode());
				}
			} else if (omValue.length() > 0) {
				m_lbCreatedBy.setText(omValue);
			}

			omValue = m_basicTitleInfoAdapter.getModifiedBy();
			pair = userAccessList.findCodeValuePair(omValue);

			if (m_bEditable || m_reviewRecord) {
				m_modifiedBy.addItems(userAccessList, pair, true);
				// The listener is kept in a field so setModifiedBy can detach and reattach exactly
				// this instance.
				m_modifiedBy.addActionListener(actionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Object obj = m_modifiedBy.getSelectedObject();
						// Only a chosen list entry changes the modifier; free text is ignored.
						if (obj instanceof ICodeValuePair) {
							ICodeValuePair pair = (ICodeValuePair) obj;
							m_basicTitleInfoAdapter.setModifiedBy(pair
									.getCode());

							setModified(true);
							fireActionEvent(new ActionEvent(
											this,
											0,""));
						}
					}
				});
			} else if (pair != null) {
				String value = pair.getCode();
				if (m_displayDescriptions
						&& pair.getValue() != null
						&& pair.getValue().length() > 0) {

					value = pair.getValue();
				}

				m_lbModifiedBy.setText(value);
			}

			if (m_reviewRecord) {
				String sValue = m_basicTitleInfoAdapter.getReviewStatus();
				Policy policy = policies.getReviewStatusList();
				pair = policy.findCodeValuePair(sValue);
				m_reviewStatus.addItems(policy, pair, true);
				m_reviewStatus.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Object obj = m_reviewStatus.getSelectedObject();
						if (obj instanceof ICodeValuePair) {
							ICodeValuePair pair = (ICodeValuePair) obj;
							m_basicTitleInfoAdapter.setReviewStatus(pair
									.getCode());
							setModified(true);
							fireActionEvent(new ActionEvent(
											this,
											0,
											""));

						}
					}
				});
				// Get and display string for Title Control Number
				sValue = m_basicTitleInfoAdapter.getTitleControlNumber();
				m_titleControlNumber.setText(sValue);

				// Get and display string for	Review Date Modified
				sValue = m_basicTitleInfoAdapter.getReviewDateModified();
				// The adapter holds dates in internal form; they are converted for display here
				// and converted back when edited.
				sValue = com.velsanix.hatwrapper.policies.item.GeneralDates.convertDateFromInternal(sValue);
				m_reviewDateModified.setText(sValue);
				// Get and display string for Cataloging Library
				sValue = m_basicTitleInfoAdapter.getCatalogingLibrary();
				m_catalogingLibrary.setText(sValue);
				// Get and display string for Load Report
				sValue = m_basicTitleInfoAdapter.getLoadReport();
				m_loadReport.setText(sValue);

				// Get and display Date Cataloged
				sValue = com.velsanix.hatwrapper.policies.item.GeneralDates
						.convertDateFromInternal(m_basicTitleInfoAdapter.getDateCataloged());
				m_lbDateCataloged.setText(sValue);

				// Get and display short for Number of Volumes
				short value = m_basicTitleInfoAdapter.getNumberOfVolumes();
				sValue = Short.toString(value);
				m_numberOfVolumes.setText(sValue);
			}
			String sValue = m_basicTitleInfoAdapter.getPreviouslyModifiedBy();
			if (m_displayDescriptions) {
				pair = userAccessList.findCodeValuePair(sValue);
				if (pair != null && pair.getValue() != null
						&& pair.getValue().length() > 0) {
					sValue = pair.getValue();
				}
			}
			m_previouslyModifiedBy.setText(sValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!m_reviewRecord) {
			// Get and display short for Number of Volumes
			short value = m_basicTitleInfoAdapter.getNumberOfVolumes();
			String sValue = Short.toString(value);
			m_numberOfVolumes.setText(sValue);

			if (m_catalogKey != null) {
				m_catalogKey.setText(m_basicTitleInfoAdapter.getCatalogKey());
			}

			// Get and display Date Cataloged
			sValue = com.velsanix.hatwrapper.policies.item.GeneralDates
					.convertDateFromInternal(m_basicTitleInfoAdapter.getDateCataloged());
			if (m_bEditable) {
				// The item is selected before the document listener is attached, so loading does
				// not count as an edit.
				m_dateCataloged.setSelectedItem(sValue);
				Component editor = m_dateCataloged.getEditor()
						.getEditorComponent();
				if (editor instanceof JTextComponent) {
					((JTextComponent) editor).getDocument()
							.addDocumentListener(new DocumentListener() {
								public void insertUpdate(DocumentEvent e) {
									valueChanged(e);
								}

								public void removeUpdate(DocumentEvent e) {
									valueChanged(e);
								}

								public void changedUpdate(DocumentEvent e) {
									valueChanged(e);
								}

								// All three document events share this path. The comparison is
								// made in internal date form, so text that converts to the stored
								// date is not a change.
								private void valueChanged(DocumentEvent e) {
									Document doc = e.getDocument();
									String sValue = null;
									if (doc != null) {
										try {
											sValue = doc.getText(
												0,
												doc.getLength());
										} catch (BadLocationException ex) {
											// If the text cannot be read, nothing is written to
											// the adapter.
											sValue = null;
											ex.printStackTrace();
										}
										if (sValue != null) {
											String internalDate = com.velsanix.hatwrapper.policies.item.GeneralDates
												.convertDateToInternal(sValue);
											if (!Clib
												.strEqual(m_basicTitleInfoAdapter
													.getDateCataloged(),
													internalDate)) {
												m_basicTitleInfoAdapter
													.setDateCataloged(internalDate);
												setModified(true);
												fireActionEvent(new ActionEvent(
														this,
														0,""));
											}
										}
									}
								}
							});
				}
			} else {
				m_lbDateCataloged.setText(sValue);
			}
		}

		// Get and display Date Created
		String sValue = com.velsanix.hatwrapper.policies.item.GeneralDates
				.convertDateFromInternal(m_basicTitleInfoAdapter.getDateCreated());
		m_dateCreated.setText(sValue);

		// Get and display Date Modified
		sValue = com.velsanix.hatwrapper.policies.item.GeneralDates
				.convertDateFromInternal(m_basicTitleInfoAdapter.getDateModified());
		m_dateModified.setText(sValue);
	}

	/**
	 * Modifies the display of the date modified field in the panel to the
	 * provided string. Does nothing if the string is null.
	 * 
	 * @param dateModified
	 *            the string to set it to
	 */
	public void setDateModified(String dateModified) {
		if (dateModified != null) {
			m_dateModified.setText(dateModified);
		}
	}

	/**
	 * Modifies the display of the modified by field in the panel to the
	 * provided string. Does nothing if the string is null.
	 * 
	 * @param modifiedBy
	 *            the string to set it to
	 */
	public void setModifiedBy(String modifiedBy) {
		if (modifiedBy != null) {
			if (m_bEditable || m_reviewRecord) {
				if (m_modifiedBy != null) {
					// The listener is detached while the value is selected here, so this
					// programmatic change neither writes to the adapter nor marks the pane
					// modified. It only works because the field keeps the same listener instance
					// that was added during loading.
					m_modifiedBy.removeActionListener(actionListener);
					m_modifiedBy.selectValue(modifiedBy);
					m_modifiedBy.addActionListener(actionListener);
				}
			} else {
				if (m_lbModifiedBy != null) {
					m_lbModifiedBy.setText(modifiedBy);
				}
			}
		}
	}

	/**
	 * Returns true if the dynamic index needs to update an entry
	 */
	public boolean needUpdateDynamicIndex() {
		return m_bUpdateDynamicIndex;
	}

	/**
	 * Sends changes that the pane has made to the server
	 */
	public String sendModificationsToServer() {
		String error = m_basicTitleInfoAdapter.sendModificationsToServer();
		// An empty string means the save succeeded. Any other text is returned unchanged as the
		// error, and the modified state is kept.
		if (error.length() == 0) {
			// If the save succeeded, flag that the dynamic index needs
			// an update.
			m_bUpdateDynamicIndex = true;
			setModified(false);
			fireActionEvent(new ActionEvent(this, 0,""));
		}
		return error;
	}

	/**
	 * Boolean for allowing the Wizard to tell if the user has entered all non
	 * null values for required fields
	 * 
	 * @see WizardPane#isDataValid
	 */
	public boolean isDataValid() {
		return true;
	}

	/**
	 * Callback when one of the widgets is modified
	 */
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Sets the adapter for this wizard pane
	 * 
	 * @param aAdapter
	 *            the adapter for this pane
	 */
	public void setAdapter(DataSpaceAdapter aAdapter) {
		// Only a BasicTitleInfoAdapter is accepted; anything else, including null, throws. Loading
		// the fields happens on every call, which adds the listeners again.
		if (aAdapter != null && aAdapter instanceof BasicTitleInfoAdapter) {
			m_basicTitleInfoAdapter = (BasicTitleInfoAdapter) aAdapter;
			initFromTitleInfoAdapter();
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns the BasicTitleInfoAdapter associated with this wizard pane
	 */
	public DataSpaceAdapter getAdapter() {
		return m_basicTitleInfoAdapter;
	}

	/**
	 * Returns the currently set record format for this record
	 */
	public String getRecordFormat() {
		return m_recordFormatOM;
	}

	/**
	 * This pane does not reload from the server; always returns false.
	 */
	public boolean reloadFromTheServer() {
		return false;
	}
}
