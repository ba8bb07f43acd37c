/*
 * Builds the call number section of a cataloging form and keeps it in step with a
 * CallNumberDataModel. It shows the call number, classification scheme, call library, shelving key
 * and shadow flag as rows in a TablePanel. Which controls appear, whether they can be edited and
 * how they are placed depend on review mode, editability, the platform-helper flag, the
 * left-to-right preference and the multi-library setting. The constructor builds the controls,
 * then the listeners, then the table; setDataModel must run before any user edit, because every
 * listener and the suffix gadget write straight into the model and then fire an ActionEvent. The
 * m_bInitializing flag stops those listeners while the model's values are being loaded into the
 * controls.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.CatalogingTreeCallNumberElement;
import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.adapters.CallNumberDataModel;
import com.velsanix.hatwrapper.item.CallNumber;
import com.velsanix.hatwrapper.policies.LibraryInfo;
import com.velsanix.hatwrapper.policies.Policies;
import com.velsanix.platform.dataspace.StackSpace;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.FileLib;
import com.velsanix.platform.subroutine.Subroutine;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.verifylist.VerifyItem;
import com.velsanix.platform.verifylist.VerifyListCache;
import com.velsanix.uiextensions.controls.EditingListener;
import com.velsanix.uiextensions.controls.JCheckBoxEx;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.controls.JTextFieldEx;
import com.velsanix.uiextensions.controls.UpperCaseDocument;
import com.velsanix.uiextensions.panels.TablePanel;
import com.velsanix.util.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Each control is handed to init as a Control carrying its label key, mnemonic key, tooltip key,
 * editable flag, section (0 left, 1 right) and row index.
 */
public class CallNumberInfoPanel extends TablePanel {

	/**
	 * The two text fields are created eagerly because every mode uses the call number field. The
	 * combo boxes, checkbox and labels below are created only for the modes that show them.
	 */
	private JTextFieldEx m_tfCallNumber = new JTextFieldEx(40);
	private JTextFieldEx m_tfShelvingKey = new JTextFieldEx(80);
	/**
	 * For each setting, either the editable widget (combo box or checkbox) or its read-only JLabel
	 * exists, never both. Which one depends on m_bCallEditable, so the unused one stays null.
	 */
	private JComboBoxEx m_cboClassScheme;
	private JComboBoxEx m_cboCallLibrary;
	private JCheckBox m_chkShadowCallNumber;
	private JLabel m_lbShadowCallNumber;
	private JLabel m_lbClassScheme;
	private JLabel m_lbCallLibrary;
	private JButton m_btnCallNumberGadget;
	
	/**
	 * Chooses between input widgets and read-only labels, and whether listeners and validation
	 * apply.
	 */
	private boolean m_bCallEditable;
	/**
	 * True while setDataModel (or setReviewData) pushes values into the controls, so the listeners
	 * ignore the change events those setters raise.
	 */
	protected boolean m_bInitializing = false;
	private boolean m_bReviewRecord = false;
	private String m_author;

	/**
	 * <code>true</code> if we need to show the call number gadget button (Chinese locale)
	 */
	public static final boolean m_bShowCallNumberGadget;
	
	static {
		// Decided once, when the class loads, from the default locale. Only the language codes are
		// compared, so any Chinese regional variant turns the gadget on.
		Locale loc = Locale.getDefault();
		m_bShowCallNumberGadget = loc != null && loc.getLanguage().equals(Locale.CHINESE.getLanguage());
	}
	
	/**
	 *	algorithm passed to the call number suffix gadget
	 */
	private String m_strAlgorithm = "4C";
	
	/**
	 * When true, the call number is registered as non-editable and the call library is always
	 * shown as a label, even if the panel is otherwise editable.
	 */
	private boolean m_bPlatformHelper = false;

	/**
	 * Starts at -1 so the first pre-increment yields row 0. After initialize it holds the last row
	 * used, which subclasses read through getLastRow.
	 */
	private int m_nLastRow = -1;
	private boolean m_bShowShelvingKey = false;
	
	/**
	 * Null until setDataModel is called. setCallNumber, reset, isCallNumModified and all listeners
	 * dereference it.
	 */
	private CallNumberDataModel m_DataModel = null;
	
	private CallNumActionListener m_actionListener;
	private CallNumItemListener m_itemListener;
	private CallNumEditingListener m_editingListener;
	
	/**
	 * isCallNumber is overridable, so a subclass returning false skips building this section
	 * entirely.
	 */
	public CallNumberInfoPanel(TitleProperties properties, boolean bCallEditable, boolean bPlatformHelper) {
		m_bPlatformHelper = bPlatformHelper;
		m_bReviewRecord = properties.isWizard(TitleProperties.TITLEREVIEW);
		m_bCallEditable = bCallEditable;
		m_bShowShelvingKey = properties.getShowShelvingKey();
		
		if (isCallNumber()) {
			initialize();
		}
	}
	
	protected boolean isCallNumber() {
		return true;
	}
	
	private void initialize() {
		List lstControls = new ArrayList();
		initialize(lstControls);
		addListeners();
		
		// The whole panel forms a single titled group, and every Control created below belongs to
		// it.
		String [] astrSectionTitles = new String [] { "$<cattb_tm_call_num_info_grp_box>" };
		
		init(astrSectionTitles, lstControls);
	}
	
	/**
	 * Returns silently on a null list. Otherwise it creates the controls for the current mode and
	 * appends them to the list in layout order.
	 */
	protected void initialize(List lstControls) {
		if (lstControls == null) {
			return;
		}
		
		final int RIGHTSECTION = 1;
		final int LEFTSECTION	 = 0;
		
		// turn on upper case
		if (!Utils.equals(ConfigLib.getSystem("useuppercase_new_item_num"), "N")) {
			// The upper-case document is installed unless the system setting
			// useuppercase_new_item_num is "N".
			m_tfCallNumber.setDocument(new UpperCaseDocument());
		}

		if (!m_bReviewRecord) {

			// The suffix gadget is offered only in a Chinese locale and only when the call number
			// can be edited.
			if (m_bShowCallNumberGadget && m_bCallEditable) {
				m_btnCallNumberGadget = 
					new JButton(new ImageIcon(FileLib.makeInstalledPath("Images",
					"gadget.gif")));
				m_btnCallNumberGadget.setMargin(new Insets(0, 0, 0, 0));
				m_btnCallNumberGadget.setBorder(new EmptyBorder(2, 2, 2, 2));
				m_btnCallNumberGadget.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent event) {
						{
							// The result is read right after setVisible returns, so this flow
							// relies on the dialog blocking until it is closed. A null result
							// leaves the field and the model unchanged.
							CallNumberSuffixGadget cng = new CallNumberSuffixGadget(Subroutine.getApplicationFrame().getApplicationFrame(), m_author, m_tfCallNumber.getText(), m_strAlgorithm);
							cng.setLocationRelativeTo(CallNumberInfoPanel.this.getParent());
							cng.setVisible(true);
							String strCallNumber = null;
							if ((strCallNumber = cng.getCallNumber()) != null) {
								m_tfCallNumber.setText(strCallNumber);
								m_DataModel.getCallNumber().setNewCallNumber(m_tfCallNumber.getText());
								// Inside the anonymous class, this is the listener object, so the
								// listener, not the panel, is the event's source.
								fireActionEvent(new ActionEvent(this, 0, ""));
							}
						}
						
				    }
				});
				
			}
			
			// call number editable
			if (m_bCallEditable) {
				m_cboClassScheme = new JComboBoxEx();
				m_chkShadowCallNumber = new JCheckBoxEx();
				
				// If creating the library combo or loading the scheme list throws, the stack trace
				// is printed and initialize returns before any Control is added, leaving the panel
				// with no rows.
				Policies pol = HatWrapper.getPolicies(null);
				try	{
					if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
						m_cboCallLibrary = new JComboBoxEx();
						initializeCallLibrary();
					}
					// Replaces the empty combo created above with one filled from the policies'
					// shelving scheme list.
					m_cboClassScheme = new JComboBoxEx(pol.getShelvingSchemeList());
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
			} else {
	
				// wizard / app, non-editable
				m_lbClassScheme = new JLabel();
				if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
					m_lbCallLibrary = new JLabel();

				// Removing the borders makes the read-only text fields look like plain labels.
				m_tfShelvingKey.setBorder(null);
				m_tfCallNumber.setBorder(null);
				
				m_lbShadowCallNumber = new JLabel();
			}
			
		} else {
			// review
			if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
				m_lbCallLibrary = new JLabel();
			m_tfCallNumber.setBorder(null);
		}
		
		boolean bLeftToRight = StationPreference.getLeftToRight();
		
		if (!m_bReviewRecord) {

			if (bLeftToRight) {
				// if this is a left to right locale
				// then we will do the normal layout which is
				// call number			class scheme
				// call library			shelving key
				// shadow call number
				// (without multiple libraries: shadow call number and shelving key share the second row)
				JPanel panelCallNumber = null;
				// Inside the GridBag panel, the call number field stretches horizontally (weightx
				// 1) while the gadget button keeps its natural width (weightx 0).
				if (m_bShowCallNumberGadget && m_bCallEditable) {

					panelCallNumber = new JPanel(new GridBagLayout());
					GridBagConstraints gbc = new GridBagConstraints();
					gbc.weightx = 1;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					m_tfCallNumber.setToolTipText(Translation.translate("$<cattb_tm_tt_call_number>"));
					panelCallNumber.add(m_tfCallNumber, gbc);
					gbc.weightx = 0;
					panelCallNumber.add(m_btnCallNumberGadget, gbc);
				}

				// The first row becomes 0. The class scheme below reuses this same row in the
				// right section.
				++m_nLastRow;
				// In platform-helper mode the call number is never editable, whatever
				// m_bCallEditable says.
				lstControls.add(new Control(((panelCallNumber != null) ? panelCallNumber :
						m_tfCallNumber), 
						"$<cattb_tm_call_number>", 
						"$<cattb_tm_mnm_call_number>",
						"$<cattb_tm_tt_call_number>",
						((m_bPlatformHelper) ? false : m_bCallEditable),
						LEFTSECTION, m_nLastRow, 0, 1));
				
				lstControls.add(new Control(((m_bCallEditable) ? m_cboClassScheme : m_lbClassScheme),
						"$<cattb_tm_class_scheme>",
						"",
						"$<cattb_tm_tt_class_scheme>",
						m_bCallEditable,		
						RIGHTSECTION, m_nLastRow, 0, 1));

				// With multiple libraries, row 1 holds the call library on the left and the
				// shelving key on the right, and row 2 holds the shadow flag. Without them, row 1
				// holds the shadow flag and the shelving key.
				if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
					if (!m_bPlatformHelper) {
						lstControls.add(new Control(((m_bCallEditable) ? m_cboCallLibrary : m_lbCallLibrary),
								"$<cattb_tm_call_library>",
								"",
								"$<cattb_tm_tt_call_library>",
								m_bCallEditable,	
								LEFTSECTION, ++m_nLastRow, 0, 1));
					} else {
						// A fresh label is created here because, in platform-helper mode, the
						// library is always read-only, even when the panel is otherwise editable.
						m_lbCallLibrary = new JLabel();
						lstControls.add(new Control(m_lbCallLibrary,
							"$<cattb_tm_call_library>",
							"",
							"$<cattb_tm_tt_call_library>",
							false,	
							LEFTSECTION, ++m_nLastRow, 0, 1));
					}
				
					if ( m_bShowShelvingKey ) {
						lstControls.add(new Control(m_tfShelvingKey, 
							"$<cattb_tm_shelving_key>", 
							"",
							"$<cattb_tm_tt_shelving_key>",
							m_bCallEditable,			
							RIGHTSECTION, m_nLastRow, 0, 1));
					}
					
					lstControls.add(new Control(((m_bCallEditable) ? m_chkShadowCallNumber : m_lbShadowCallNumber),
							"$<cattb_tm_shadow_call_number>",
							"",
							"$<cattb_tm_tt_shadow_call_number>",
							m_bCallEditable,		
							LEFTSECTION, ++m_nLastRow, 0, 1));
				} else {
					lstControls.add(new Control(((m_bCallEditable) ? m_chkShadowCallNumber : m_lbShadowCallNumber),
							"$<cattb_tm_shadow_call_number>",
							"",
							"$<cattb_tm_tt_shadow_call_number>",
							m_bCallEditable,		
							LEFTSECTION, ++m_nLastRow, 0, 1));

					if ( m_bShowShelvingKey ) {
						lstControls.add(new Control(m_tfShelvingKey, 
							"$<cattb_tm_shelving_key>", 
							"",
							"$<cattb_tm_tt_shelving_key>",
							m_bCallEditable,			
							RIGHTSECTION, m_nLastRow, 0, 1));
					}
					
				}

			} else {
				
				// this is a right to left locale
				// row 1: class scheme			call number
				// row 2: shelving key			call library (without multiple libraries: shadow call number)
				// row 3: 						shadow call number (multiple libraries only)
				
 				lstControls.add(new Control(((m_bCallEditable) ? m_cboClassScheme : m_lbClassScheme),
						"$<cattb_tm_class_scheme>",
						"", 
						"$<cattb_tm_tt_class_scheme>",
						m_bCallEditable,				
						LEFTSECTION, ++m_nLastRow, 0, 1));
				
				// call number
				lstControls.add(new Control(m_tfCallNumber, 
						"$<cattb_tm_call_number>", 
						"$<cattb_tm_mnm_call_number>", 
						"$<cattb_tm_tt_call_number>",
						(m_bPlatformHelper) ? false : m_bCallEditable,	
						RIGHTSECTION, m_nLastRow++, 0, 1));
				// m_nLastRow is 1 at this point. The class scheme used ++ to reach row 0, and the
				// call number used the post-increment to share row 0, so the controls below start
				// on row 1 without incrementing again.
				if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
					
					if (!m_bPlatformHelper) {
						if ( m_bShowShelvingKey ) {
							lstControls.add(new Control(m_tfShelvingKey, 
								"$<cattb_tm_shelving_key>", 
								"",
								"$<cattb_tm_tt_shelving_key>",
								m_bCallEditable,			
								LEFTSECTION, m_nLastRow, 0, 1));
						}
						
						lstControls.add(new Control(((m_bCallEditable) ? m_cboCallLibrary : m_lbCallLibrary),
								"$<cattb_tm_call_library>",
								"",
								"$<cattb_tm_tt_call_library>",
								m_bCallEditable,	
								RIGHTSECTION, m_nLastRow, 0, 1));
					} else {
						if ( m_bShowShelvingKey ) {
							lstControls.add(new Control(m_tfShelvingKey, 
								"$<cattb_tm_shelving_key>", 
								"",
								"$<cattb_tm_tt_shelving_key>",
								m_bCallEditable,			
								LEFTSECTION, m_nLastRow, 0, 1));
						}
						m_lbCallLibrary = new JLabel();
						lstControls.add(new Control(m_lbCallLibrary,
							"$<cattb_tm_call_library>",
							"",
							"$<cattb_tm_tt_call_library>",
							false,	
							RIGHTSECTION, m_nLastRow, 0, 1));
					}
					
					// Only the multi-library layout needs a third row, so this is the one place in
					// the right-to-left branch that increments again (1 to 2).
					lstControls.add(new Control(((m_bCallEditable) ? m_chkShadowCallNumber : m_lbShadowCallNumber),
							"$<cattb_tm_shadow_call_number>",
							"",
							"$<cattb_tm_tt_shadow_call_number>",
							m_bCallEditable,		
							RIGHTSECTION, ++m_nLastRow, 0, 1));
				} else {
					// shelving key
					if ( m_bShowShelvingKey ) {
						lstControls.add(new Control(m_tfShelvingKey, 
							"$<cattb_tm_shelving_key>", 
							"",
							"$<cattb_tm_tt_shelving_key>",
							m_bCallEditable,			
							LEFTSECTION, m_nLastRow, 0, 1));
					}

					lstControls.add(new Control(((m_bCallEditable) ? m_chkShadowCallNumber : m_lbShadowCallNumber),
							"$<cattb_tm_shadow_call_number>",
							"",
							"$<cattb_tm_tt_shadow_call_number>",
							m_bCallEditable,		
							RIGHTSECTION, m_nLastRow, 0, 1));
				}
					
			}
		} else {
			// review uses a reduced, read-only layout
			if (bLeftToRight) {
				// call number
				lstControls.add(new Control(m_tfCallNumber, 
						"$<cattb_tm_call_number>", 
						"$<cattb_tm_mnm_call_number>", 
						"$<cattb_tm_tt_call_number>",
						false,	
						LEFTSECTION, ++m_nLastRow, 0, 1));
				// In left-to-right review the call number takes row 0 and the library row 1. The
				// right-to-left branch below reverses that order.
				if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
					lstControls.add(new Control(((m_bCallEditable) ? m_cboCallLibrary : m_lbCallLibrary),
							"$<cattb_tm_call_library>",
							"",
							"$<cattb_tm_tt_call_library>",
							false,	
							LEFTSECTION, ++m_nLastRow, 0, 1));
				}
			} else {
				if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
					lstControls.add(new Control(((m_bCallEditable) ? m_cboCallLibrary : m_lbCallLibrary),
						"$<cattb_tm_call_library>",
						"",
						"$<cattb_tm_tt_call_library>",
						false,	
						LEFTSECTION, ++m_nLastRow, 0, 1));
				}
				lstControls.add(new Control(m_tfCallNumber, 
					"$<cattb_tm_call_number>", 
					"$<cattb_tm_mnm_call_number>", 
					"$<cattb_tm_tt_call_number>",
					false,	
					LEFTSECTION, ++m_nLastRow, 0, 1));
			}
			
		}
			
	}
	
	/**
	 * Non-editable panels have no input controls, so no listeners are created or registered.
	 */
	protected void addListeners() {
		if (!m_bCallEditable) {
			return;
		}
		
		m_actionListener = new CallNumActionListener();
		m_itemListener = new CallNumItemListener();
		m_editingListener = new CallNumEditingListener();

		// The call library combo exists only in multi-library configurations, hence the extra
		// guard.
		if (ConfigLib.isConfiguredToOne("_CFG_MULTI") && m_cboCallLibrary != null) 
			m_cboCallLibrary.addActionListener(m_actionListener);
		m_cboClassScheme.addActionListener(m_actionListener);
		m_chkShadowCallNumber.addItemListener(m_itemListener);
		m_tfCallNumber.addEditingListener(m_editingListener);
		m_tfShelvingKey.addEditingListener(m_editingListener);
		
	}

	/**
	 * Lets subclasses place additional rows after the last one used here.
	 */
	protected int getLastRow() {
		return m_nLastRow;
	}
	
	public boolean sameLine() {
		return false;
	}
	
	/**
	 * Fills the library combo from the LookupLibraryCallModify verify list, read through a new
	 * StackSpace built from the base stack space. Each item's display text and value become one
	 * LibraryInfo entry.
	 */
	private void initializeCallLibrary() {
		if (!ConfigLib.isConfiguredToOne("_CFG_MULTI") || m_cboCallLibrary == null) {
			return;
		}
		StackSpace ssBase = new StackSpace(Subroutine.getBaseStackSpace());
		Object [] items = null;
		items = VerifyListCache.get(ssBase, "FLOW:Wizards.shared.LookupLibraryCallModify").toArray();
		for (int i = 0; i < items.length; ++i) {
			m_cboCallLibrary.addItem(new LibraryInfo(((VerifyItem) items[i]).getDisplay(), ((VerifyItem) items[i]).getValue()));
		}
	}
	
	public void setAuthor(String strAuthor) {
		m_author = strAuthor;
	}

	public void setAlgorithm(String strAlgorithm) {
		m_strAlgorithm = strAlgorithm;
	}
	
	/**
	 * A null call number is stored as the empty string. Both the field and the model are updated,
	 * then the modified state is recomputed.
	 */
	public void setCallNumber(String strCallNumber) {
		if(strCallNumber == null)
			strCallNumber = "";
			
		m_tfCallNumber.setText(strCallNumber);
		m_DataModel.getCallNumber().setNewCallNumber(strCallNumber);
		updateModified();
	}
	
	/**
	 * Loads every value from the model into the controls. The widgets are set only when editable,
	 * the labels only when read-only, and the labels for scheme and shadow only outside review.
	 */
	public void setDataModel(CallNumberDataModel dataModel) {
		m_bInitializing = true;

		m_DataModel = dataModel;
		
		CallNumber call = m_DataModel.getCallNumber();

		m_tfCallNumber.setText(call.getNewCallNumber());
		
		m_tfShelvingKey.setText(call.getCallNumberShelvingKey());
		Flag shad = call.getCallNumberShadow();
		String library = m_DataModel.getLibrary().getValue();
		String classificationScheme = call.getCallNumberClassification();
		
		if (m_bCallEditable) {
				
			if(ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
				if (!m_bPlatformHelper) {
					if (m_cboCallLibrary != null) {
						m_cboCallLibrary.selectValue(library);
					}
				} else {
					m_lbCallLibrary.setText(library);
				}
			}
			
			if (m_cboClassScheme != null)	 {
				m_cboClassScheme.selectValue(classificationScheme);				
			}
			
			// Only Flag.YES checks the box. Any other flag value leaves it unchecked.
			m_chkShadowCallNumber.setSelected(shad == Flag.YES);		
			
		} else {
			if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
				m_lbCallLibrary.setText(library);
			if (!m_bReviewRecord) {
				m_lbClassScheme.setText(classificationScheme);
				// The read-only shadow label shows the flag's toString text.
				m_lbShadowCallNumber.setText(shad.toString());
			}
		}
		
		m_bInitializing = false;
		if (isCallNumber()) {
			// After loading, one ActionEvent tells listeners the section now reflects the new
			// model.
			fireActionEvent(new ActionEvent(this, 0, ""));
		}
		
	}

	/**
	 * Review mode fills the call number and library label directly from a tree element, without
	 * involving the data model.
	 */
	public void setReviewData(CatalogingTreeCallNumberElement callnumber) {
		m_bInitializing = true;
		m_tfCallNumber.setText(callnumber.getCallNumber());
		m_lbCallLibrary.setText(callnumber.getLibrary());
	}
	
	
	/**
	 * Does nothing in review mode or before a model is set. Otherwise it asks the model to
	 * recompute, then mirrors the result into the panel's modified flag only when isCallNumber
	 * holds.
	 */
	public void updateModified() {
		if (!m_bReviewRecord && m_DataModel != null) {
			m_DataModel.updateModified();
			if (isCallNumber()) {
				setModified(m_DataModel.isModified());
			}
		}
	}
	
	protected boolean isCallNumModified() {
		return m_DataModel.isModified();
	}
	
	protected boolean isCallNumLibraryModified() {
		return m_DataModel.isLibraryModified();
	}
	
	 public void reset() {
		if (!m_bReviewRecord) {
			m_DataModel.reset();
		}
	}
	
	 /**
	  * Only editable, non-review panels are checked, and only for an empty call number. The
	  * message and focus request run later on the event thread, so the method returns false at
	  * once. For example, "" returns false and queues the enter_call_number message.
	  */
	 public boolean isDataValid() {
	 	 boolean fValid = true;
	     if (!m_bReviewRecord && m_bCallEditable) {
	     	String strError = null;
	     	JTextFieldEx tfProblem = null;
	     	String strCallNumber = m_tfCallNumber.getText();
	     	if (strCallNumber == null || strCallNumber.length() == 0) {
		     	strError = Translation.translate("$<enter_call_number>");
		     	tfProblem = m_tfCallNumber;
		     }
		     if (strError != null) {
		     	final String message = strError;
		     	final JTextFieldEx tf = tfProblem;
		     	SwingUtilities.invokeLater(new Runnable() { public void run() {
		     		BuiltinDialog.displayMessage(CallNumberInfoPanel.this.getRootPane(), "$<Message>", message);
					tf.requestFocus();		     	
		     	}});
		     	fValid = false;
		     }
		 
	     }
	     return fValid;
	 }
	
	/**
	 * The base version returns false, so a library change is always accepted. Subclasses override
	 * it to forbid editing both the call library and the item library.
	 */
	protected boolean isItemLibraryModified() {
		return false;
	}
	
	public void requestInitialFocus() {
		if (m_bCallEditable) {
			m_tfCallNumber.requestFocus();
		}
	}

	protected boolean isCallNumberEditable() {
		return m_bCallEditable;
	}

	
	/**
	 * Detaches exactly the listeners addListeners attached, under the same editability and
	 * multi-library conditions, after the inherited removeListeners.
	 */
	public void cleanup() {
		removeListeners();
		if (m_bCallEditable) {
			if (ConfigLib.isConfiguredToOne("_CFG_MULTI") && m_cboCallLibrary != null) 
				m_cboCallLibrary.removeActionListener(m_actionListener);
			m_cboClassScheme.removeActionListener(m_actionListener);
			m_chkShadowCallNumber.removeItemListener(m_itemListener);
			m_tfCallNumber.removeEditingListener(m_editingListener);
			m_tfShelvingKey.removeEditingListener(m_editingListener);
			
			m_actionListener = null;
			m_itemListener = null;
			m_editingListener = null;
		}
	}
	
	/**
	 * Writes combo choices into the model and then notifies listeners. Events arriving during
	 * loading or in review mode are dropped.
	 */
	class CallNumActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (m_bInitializing || m_bReviewRecord)
				return;
			
			Object src = event.getSource();
			
			if (src == m_cboCallLibrary) {
					ICodeValuePair pair = (ICodeValuePair) m_cboCallLibrary.getSelectedItem();
					String value = pair.getCode();
					
					// if we are allowed to edit one and not the other, give the error
					if (isItemLibraryModified() && !Clib.strEqual(m_DataModel.getLibrary().getValue(), value)) {
						BuiltinDialog.displayErrorMessage(CallNumberInfoPanel.this.getRootPane(), "$<error:u>",
								"$<the_callnum_or_item_library_may_be_edited>");
						m_cboCallLibrary.selectValue(m_DataModel.getLibrary().getValue());
					} else {
						m_DataModel.getLibrary().setValue(value);
					}
			}
			
			if (src == m_cboClassScheme) {
				// Only the code of the selected pair is stored as the classification.
				m_DataModel.getCallNumber().setCallNumberClassification(((ICodeValuePair) m_cboClassScheme.getSelectedItem()).getCode());
			}
				
			// Fired for every handled event, whichever control raised it.
			fireActionEvent(new ActionEvent(this, 0, ""));
		}
	}
	
	/**
	 * Maps the checkbox state to Flag.YES or Flag.NO in the model.
	 */
	class CallNumItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (m_bInitializing || m_bReviewRecord)
				return;
			
			Object src = e.getSource();
			if (src == m_chkShadowCallNumber) {
				m_DataModel.getCallNumber().setCallNumberShadow(
					m_chkShadowCallNumber.isSelected() ? Flag.YES : Flag.NO);
			}
				
			fireActionEvent(new ActionEvent(this, 0, ""));
		}
	}
	
	/**
	 * Only valueChanged acts; focus loss and Enter are ignored. Text from each field goes to its
	 * matching model property.
	 */
	class CallNumEditingListener implements EditingListener {
		public void focusLost(EventObject event) {
		}
	
		public void enterPressed(EventObject event) {
		}
	
		public void valueChanged(EventObject event) {
			if (m_bInitializing || m_bReviewRecord)
				return;
				
			Object src = event.getSource();
			
			if (src == m_tfCallNumber) {
				m_DataModel.getCallNumber().setNewCallNumber(m_tfCallNumber.getText());
			} else if (src == m_tfShelvingKey) {
				m_DataModel.getCallNumber().setCallNumberShelvingKey(m_tfShelvingKey.getText());
			}
			
			fireActionEvent(new ActionEvent(this, 0, ""));
		}
	}
	
}
