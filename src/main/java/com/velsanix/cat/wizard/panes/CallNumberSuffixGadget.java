/*
 * Shows a modal dialog in which the user generates a suffix and appends it to a call number. The
 * constructor builds the input panel (author field, call number field and four algorithm radio
 * buttons) and a button bar, and a single listener dispatches on the pressed button's ID. Generate
 * fills a CallNumberSuffix transaction from the fields and the selected algorithm, sends it, and
 * appends any returned value to the call number field. OK stores the field text for getCallNumber
 * and closes the dialog, Restore puts the original back, and Cancel closes the dialog without
 * storing anything. enableButtons runs again after field edits and after Book Number is toggled,
 * so the button states follow the current input.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.Transaction;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.platform.dataspace.StackSpace;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.JButtonEx;
import com.velsanix.uiextensions.controls.JTextFieldEx;
import com.velsanix.uiextensions.controls.UpperCaseDocument;
import com.velsanix.uiextensions.utils.ButtonsPanel;
import com.velsanix.util.Utils;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CallNumberSuffixGadget extends JDialog {

	private JLabel lbAuthor = new JLabel(Translation
			.translate("$<author_cs:3>"));

	private JLabel lbCallNumber = new JLabel(Translation
			.translate("$<call_num_cs:3>"));

	private JTextFieldEx tfAuthor = new JTextFieldEx();

	private JTextFieldEx tfCallNumber = new JTextFieldEx(40);

	private JRadioButton rbFourCorner;
	private JRadioButton rbFiveStroke;
	private JRadioButton rbCutter;
	private JRadioButton rbBookNumber;
	private ButtonGroup buttonGroup;

	private ButtonsPanel buttons = new ButtonsPanel();

	/**
	 * Copied into the author field when the input panel is built.
	 */
	private String author;

	/**
	 * Used as the baseline for Restore and for the OK/Restore enable test.
	 */
	private String origCallNumber;

	/**
	 * Stays null unless OK is pressed.
	 */
	private String genCallNumber;

	/**
	 * IDs registered with addButton; the action listener switches on JButtonEx.getID to tell the
	 * buttons apart.
	 */
	private static final int GENERATE = 1;
	private static final int OK = 2;
	private static final int RESTORE = 3;
	private static final int CANCEL = 4;

	/**
	 * These codes are the radio buttons' action commands. The one selected is sent to the server
	 * as the "At" node, and the constructor's selectedAlgorithm is matched against them.
	 */
	public static final String FOUR_CORNER = "4C";
	public static final String FIVE_STROKE = "WB";
	public static final String CUTTER = "CU";
	public static final String BOOK_NUMBER = "BN";

	public CallNumberSuffixGadget(Frame frame, String author,
			String origCallNumber, String selectedAlgorithm) {
		super(frame, Translation.translate(
				"$<gadget:3> $<add_call_number_suffix_cs>"), true);
		this.author = author;
		this.origCallNumber = origCallNumber;

		// Create panel
		JPanel pnlFrontPane = new JPanel(new GridBagLayout());

		// Create and add buttons
		buttons
				.addButton(GENERATE, "$<generate_cs>",
						"$<shortcut_key_generate>", null);
		buttons.addButton(OK, "$<OK>", "$<shortcut_key_ok>", null);
		buttons.addButton(RESTORE, "$<restore_cs>", "$<shortcut_key_restore>",
				null);
		buttons.addButton(CANCEL, "$<cancel:u>", "$<shortcut_key_cancel>",
				null);

		// The InputPanel must be built after the four buttons are added. If selectedAlgorithm is
		// the Book Number code, selecting that radio inside the InputPanel constructor fires its
		// item listener, which calls enableButtons and looks up buttons by ID.
		pnlFrontPane
				.add(new InputPanel(selectedAlgorithm), new GridBagConstraints(
						0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(15, 15, 15,
								15), 0, 0));
		pnlFrontPane.add(buttons, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 25, 5, 25), 0, 0));

		// Set main content pane
		getContentPane().add(pnlFrontPane);

		// do NOT verifyInputWhenFocusTarget when pressing CANCEL.
		buttons.findButton(CANCEL).setVerifyInputWhenFocusTarget(false);

		// Add action listeners
		buttons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object oButton = e.getSource();
				if (oButton != null && oButton instanceof JButtonEx) {
					switch (((JButtonEx) oButton).getID()) {
					case GENERATE:
						CallNumberSuffix suffix = new CallNumberSuffix();
						suffix.setAuthor(tfAuthor.getText());
						suffix.setCallNumber(tfCallNumber.getText());
						// This is a fallback only. rbFourCorner is created selected before it is
						// added to the group, so the group starts with a selection.
						String algorithm = FOUR_CORNER;
						boolean found1 = false;
						Enumeration elements = buttonGroup.getElements();
						while (elements.hasMoreElements() && !found1) {
							JRadioButton button = (JRadioButton) elements
									.nextElement();
							// ButtonGroup keeps the selected ButtonModel rather than the button,
							// so each button's model is compared with it.
							if (button.getModel() == buttonGroup.getSelection()) {
								algorithm = button.getActionCommand();
								found1 = true;
							}
						}
						suffix.setAlgorithm(algorithm);
						try {
							DataSpace params = suffix.sendAndReceive();
							SimpleData newCallNumber;
							// A suffix is appended only when the reply holds a non-empty "tL"
							// value, separated by one space. For example, field "ABC" plus reply
							// "X1" gives "ABC X1". Pressing Generate again appends a second
							// suffix; Restore undoes both.
							if (params != null
									&& (newCallNumber = params
											.finddata("tL")) != null) {
								String strNewBase = newCallNumber.getData();
								if (strNewBase != null
										&& strNewBase.length() > 0) {
									StringBuffer sbNewBase = new StringBuffer(
											tfCallNumber.getText());
									sbNewBase.append(" ");
									sbNewBase.append(strNewBase);
									tfCallNumber.setText(sbNewBase.toString());
								}
							}
						} catch (HatWrapperException hwe) {
							// On failure the call number field is left unchanged and the exception
							// message is shown over the dialog.
							hwe.printStackTrace();
							BuiltinDialog.displayMessage(getContentPane(), hwe
									.getMessage());
						}
						break;
					case OK:
						// OK can only be pressed when the text differs from origCallNumber, so an
						// unchanged number is never stored.
						genCallNumber = tfCallNumber.getText();
						dispose();
						break;
					case RESTORE:
						// Setting the text fires the call number document listener. Once the text
						// equals the original again, enableButtons disables OK and Restore.
						tfCallNumber.setText(CallNumberSuffixGadget.this.origCallNumber);
						break;
					case CANCEL:
						// genCallNumber keeps its value, so a dialog cancelled before any OK
						// returns null from getCallNumber.
						dispose();
						break;
					}
				}
			}
		});

		enableButtons();

		// Pack
		pack();
	}

	/**
	 * Read this after the modal dialog returns; it is null unless the user confirmed with OK.
	 */
	public String getCallNumber() {
		return genCallNumber;
	}

	private void enableButtons() {
		String author = tfAuthor.getText();
		String callNumber = tfCallNumber.getText();
		// Generate's input rule mirrors addToRequest: Book Number sends the call number and the
		// other algorithms send the author. For example, with Book Number selected and an empty
		// call number field, Generate is disabled even if the author field is filled.
		boolean bGenerate = (rbBookNumber.isSelected() && callNumber.length() > 0)
				|| (!rbBookNumber.isSelected() && author.length() > 0);
		buttons.findButton(GENERATE).setEnabled(bGenerate);
		// For example, with original "ABC" and field "ABC X1", both OK and Restore are enabled;
		// after Restore, both are disabled.
		buttons.findButton(OK).setEnabled(!callNumber.equals(origCallNumber));
		buttons.findButton(RESTORE).setEnabled(
				!callNumber.equals(origCallNumber));
	}

	/**
	 * Panel for receiving input parameters
	 */
	class InputPanel extends JPanel {

		/**
		 * Constructor for InputPanel.
		 */
		public InputPanel(String selectedAlgorithm) {
			super();

			// Radio buttons for gen algorithms
			rbFourCorner = new JRadioButton(Translation
					.translate("$<four_corner_cs>"), true);
			rbFiveStroke = new JRadioButton(Translation
					.translate("$<five_stroke_cs>"));
			rbCutter = new JRadioButton(Translation.translate("$<cutter_cs>"));
			rbBookNumber = new JRadioButton(Translation
					.translate("$<book_number_cs>"));
			rbFourCorner.setActionCommand(FOUR_CORNER);
			rbFiveStroke.setActionCommand(FIVE_STROKE);
			rbCutter.setActionCommand(CUTTER);
			rbBookNumber.setActionCommand(BOOK_NUMBER);
			rbBookNumber.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The author field is disabled while Book Number is selected, because that
					// algorithm sends only the call number.
					tfAuthor.setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					enableButtons();
				}
			});
			buttonGroup = new ButtonGroup();

			// Set data in gadget
			tfAuthor.setText(author);
			// The upper-casing document is installed unless the system setting is "N", and before
			// setText, so the original number is put into the document that stays in use. The
			// document listener added later also attaches to this final document, because
			// getDocument is called after the swap.
			final String useUpperCase = ConfigLib.getSystem("useuppercase_new_item_num");
			if (!Utils.equals(useUpperCase, "N")) {
				tfCallNumber.setDocument(new UpperCaseDocument());
			}			
			tfCallNumber.setText(origCallNumber);
						
			// Build our panel

			this.setLayout(new GridBagLayout());

			// Group the radio buttons.

			buttonGroup.add(rbFourCorner);
			buttonGroup.add(rbFiveStroke);
			buttonGroup.add(rbCutter);
			buttonGroup.add(rbBookNumber);
			// The first radio whose action command equals selectedAlgorithm is selected. If none
			// matches, rbFourCorner keeps its initial selection.
			boolean found1 = false;
			Enumeration elements = buttonGroup.getElements();
			while (elements.hasMoreElements() && !found1) {
				JRadioButton button = (JRadioButton) elements.nextElement();
				if (selectedAlgorithm.equals(button.getActionCommand())) {
					button.setSelected(true);
					found1 = true;
				}
			}

			// Add radio buttons to panel

			JPanel pnlQueries = new JPanel(new GridBagLayout());
			pnlQueries.add(rbFourCorner, new GridBagConstraints(0, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pnlQueries.add(rbFiveStroke, new GridBagConstraints(1, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pnlQueries.add(rbCutter, new GridBagConstraints(2, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
			pnlQueries.add(rbBookNumber, new GridBagConstraints(3, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			this.add(lbAuthor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 5, 5), 0, 0));
			this.add(tfAuthor, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 5, 0), 0, 0));
			this.add(lbCallNumber, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 5, 5), 0, 0));
			this.add(tfCallNumber, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 15, 0), 0, 0));
			this.add(pnlQueries, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
			// Author edits only re-evaluate Generate, since OK and Restore depend on the call
			// number alone.
			tfAuthor.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
				}

				public void insertUpdate(DocumentEvent e) {
					enableButtons();
				}

				public void removeUpdate(DocumentEvent e) {
					enableButtons();
				}
			});
			// Every call number change re-runs enableButtons. The listener is added after the
			// initial setText, so filling in the original does not trigger it.
			tfCallNumber.getDocument()
					.addDocumentListener(new DocumentListener() {
						public void changedUpdate(DocumentEvent e) {
							enableButtons();
						}

						public void insertUpdate(DocumentEvent e) {
							enableButtons();
						}

						public void removeUpdate(DocumentEvent e) {
							enableButtons();
						}
					});
		}
	}

	/**
	 * Class for encapsulating wrapper function
	 */
	class CallNumberSuffix extends Transaction {

		private String author;
		private String algorithm;
		private String callNumber;

		/**
		 * Constructor
		 */
		public CallNumberSuffix() {
			// Author, algorithm and call number are filled through the setters by the Generate
			// handler before sendAndReceive.
			this(null, "CS");
			this.author = author;
			this.algorithm = algorithm;
		}

		/**
		 * Constructor
		 * 
		 * @param params
		 * @param headerCode
		 */
		public CallNumberSuffix(StackSpace params, String headerCode) {
			super(params, headerCode, "CS", 0);
		}

		/**
		 * Sets the author.
		 * 
		 * @param author
		 *            The author to set
		 */
		public void setAuthor(String author) {
			this.author = author;
		}

		/**
		 * Gets the author.
		 * 
		 * @return Returns a String
		 */
		public String getAuthor() {
			return author;
		}

		/**
		 * Sets the algorithm.
		 * 
		 * @param algorithm
		 *            The algorithm to set
		 */
		public void setAlgorithm(String algorithm) {
			this.algorithm = algorithm;
		}

		/**
		 * Gets the algorithm.
		 * 
		 * @return Returns a String
		 */
		public String getAlgorithm() {
			return algorithm;
		}

		/**
		 * Sets the callNumber.
		 * 
		 * @param callNumber
		 *            The callNumber to set
		 */
		public void setCallNumber(String callNumber) {
			this.callNumber = callNumber;
		}

		/**
		 * Gets the callNumber.
		 * 
		 * @return Returns a String
		 */
		public String getCallNumber() {
			return callNumber;
		}

		/**
		 * Add details of transaction's params to the request
		 * 
		 * @see com.velsanix.hatwrapper.Transaction#addToRequest(Request)
		 */
		protected void addToRequest(Request request) {
			// The request carries either the call number under "IQ" (Book Number) or the author
			// under "IA", followed in every case by the algorithm code under "At".
			if (Clib.strEqual(algorithm, BOOK_NUMBER)) {
				request.addNode("IQ", callNumber);
			} else {
				request.addNode("IA", author);
			}
			request.addNode("At", algorithm);
		}
		
		/**
		 * Empties the given data.
		 */
		public void reset() {
			// Only author and algorithm are cleared; callNumber keeps its value.
			author = null;
			algorithm = null;
		}

		/**
		 * Override of equals in Object
		 */
		public boolean equals(Object rhs) {
	        // Two suffixes are equal when they have the same class, the superclass equality holds,
	        // and author and algorithm are equal; callNumber is not compared.
	        if(rhs == null || rhs.getClass() != getClass())
	            return false;
	        else {
	        	CallNumberSuffix rhsSuffix = (CallNumberSuffix) rhs;
	            return super.equals(rhs)
						&& author.equals(rhsSuffix.author)
						&& algorithm.equals(rhsSuffix.algorithm);
	        }		
	    }

		/**
		 * Override of clone in Object
		 */
	    public Object clone() {
			// After the superclass clone, author and algorithm are copied across as references.
			CallNumberSuffix cloned = (CallNumberSuffix) super.clone();
			cloned.author = author;
			cloned.algorithm = algorithm;
			return cloned;
	    }
	}
}
