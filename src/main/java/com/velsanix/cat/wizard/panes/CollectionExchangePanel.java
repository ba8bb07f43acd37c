/*
 * A Swing wizard pane that edits a title's collection-exchange data: material type, collection
 * category, end-of-new-material date, exemption and non-return periods, and minimum and maximum
 * performance over a period. setAdapter takes the adapter's creation date and bib info, then fills
 * the fields while loadingData is set, so the listeners ignore those programmatic changes. Later
 * user edits flow through the combo listeners, the date field's focus listener and the document
 * listeners into m_ceBibInfo. Each such edit marks the pane modified and fires CE_BIB_INFO_CHANGE
 * events. Picking a type reloads the category list from the policies, and picking a category
 * copies that category's defaults into the fields. sendModificationsToServer hands the edited data
 * to the adapter.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.adapters.CollectionExchangeTitleInfoAdapter;
import com.velsanix.hatwrapper.adapters.DataSpaceAdapter;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.hatwrapper.policies.CollectionCategory;
import com.velsanix.hatwrapper.policies.CollectionCategoryBase;
import com.velsanix.hatwrapper.policies.CollectionMaterialCategory;
import com.velsanix.hatwrapper.policies.CollectionMaterialCategoryPolicy;
import com.velsanix.hatwrapper.policies.CollectionMaterialType;
import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.platform.graphics.LabelField;
import com.velsanix.platform.graphics.WholeNumberField;
import com.velsanix.platform.multimedia.font.FontPropertyFile;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.uiextensions.utils.JPanelEx;
import com.velsanix.util.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import mseries.Calendar.MDefaultPullDownConstraints;
import mseries.Calendar.MFieldListener;
import mseries.ui.MDateEntryField;
import mseries.ui.MSimpleDateFormat;

public final class CollectionExchangePanel extends JPanelEx implements
		WizardPane, DocumentListener
{
	/**
	 * Action command of the events fired after any listener has run, which lets receivers tell
	 * them apart from the empty-command event that makeModified fires.
	 */
	public static final String CE_BIB_INFO_CHANGE = "CE_BIB_INFO_CHANGE";

	private static final int WHOLE_NUM_COLS = 5;

	/**
	 * Stays null until setAdapter runs, so setAdapter must be called before
	 * sendModificationsToServer or getCEAdapter are used.
	 */
	private CollectionExchangeTitleInfoAdapter m_ceAdapter = null;

	/**
	 * Every listener writes user edits into this object; after setAdapter it is the object
	 * returned by the adapter's getBibInfo.
	 */
	private EditItemPartB.CollectionExchangeBibInfo m_ceBibInfo = new EditItemPartB.CollectionExchangeBibInfo();

	/**
	 * Passed to a category's getNewMaterialEndDate to compute the default end-of-new-material
	 * date.
	 */
	private String m_dateCreated = null;

	/**
	 * True while fields are being filled by code; every listener returns at once when it is set,
	 * so loading neither records edits nor marks the pane modified.
	 */
	private boolean loadingData = false;

	private JComboBox m_exchangeType = new JComboBox();

	private JComboBox m_exchangeCategory = new JComboBox();

	private MDateEntryField m_endOfNewMaterialDate = new MDateEntryField(10);

	private WholeNumberField m_nonReturnPeriod = new WholeNumberField(0,
			WHOLE_NUM_COLS);

	private JComboBox m_nonReturnPeriodUnit = new JComboBox(
			CollectionCategoryBase.PERIODS);

	private WholeNumberField m_exemptionPeriod = new WholeNumberField(0,
			WHOLE_NUM_COLS);

	private JComboBox m_exemptionPeriodUnit = new JComboBox(
			CollectionCategoryBase.PERIODS);

	private WholeNumberField m_minPerformance = new WholeNumberField(0,
			WHOLE_NUM_COLS);

	private WholeNumberField m_maxPerformance = new WholeNumberField(0,
			WHOLE_NUM_COLS);

	private WholeNumberField m_performancePeriod = new WholeNumberField(0,
			WHOLE_NUM_COLS);

	private JComboBox m_performancePeriodUnit = new JComboBox(
			CollectionCategoryBase.PERIODS);

	/**
	 * These three labels belong to the performance rows and are enabled and disabled together with
	 * their fields.
	 */
	private LabelField m_lbMin = new LabelField("$<min>");

	private LabelField m_lbMax = new LabelField("$<max>");

	private LabelField m_lbOver = new LabelField("$<over>");

	public CollectionExchangePanel()
	{
		// create end of new material date field
		m_endOfNewMaterialDate
				.setDateFormatter(new MSimpleDateFormat(ConfigLib
						.getConfigDatePattern()));
		MDefaultPullDownConstraints constraints = new MDefaultPullDownConstraints();
		constraints.firstDay = Calendar.SUNDAY;
		constraints.changerStyle = 3;
		m_endOfNewMaterialDate.setConstraints(constraints);

		m_exchangeType.setFont(FontPropertyFile.getVerifyfieldFont());
		m_exchangeCategory.setFont(FontPropertyFile.getVerifyfieldFont());
		m_nonReturnPeriodUnit.setFont(FontPropertyFile.getVerifyfieldFont());
		m_exemptionPeriodUnit.setFont(FontPropertyFile.getVerifyfieldFont());
		m_performancePeriodUnit.setFont(FontPropertyFile.getVerifyfieldFont());
		m_endOfNewMaterialDate.setFont(FontPropertyFile.getWritefieldFont());

		// main panel
		setLayout(new GridBagLayout());
		// Grid layout: labels sit in column 0 and inputs start at column 2. Type, category and
		// date span three columns; each period value is in column 2 with its unit in column 4; the
		// performance fields use columns 1 to 4, with the "over" row below.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets.top = 11;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;

		// --- material_type
		c.insets.left = 11;
		add(new LabelField("$<material_type:1>"), c);
		c.insets.left = 5;
		c.gridx++;
		c.gridx++;
		c.gridwidth = 3;
		add(m_exchangeType, c);

		// --- collection_category
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy++;
		c.insets.left = 11;
		add(new LabelField("$<collection_category:1>"), c);
		c.insets.left = 5;
		c.gridx++;
		c.gridx++;
		c.gridwidth = 3;
		add(m_exchangeCategory, c);

		// --- new_material_date
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy++;
		c.insets.left = 11;
		add(new LabelField("$<new_material_date:1>"), c);
		c.insets.left = 5;
		c.gridx++;
		c.gridx++;
		c.gridwidth = 3;
		add(m_endOfNewMaterialDate, c);

		// --- exempt_period
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy++;
		c.insets.left = 11;
		add(new LabelField("$<exempt_period:1>"), c);
		c.insets.left = 5;
		c.gridx++;
		c.gridx++;
		add(m_exemptionPeriod, c);
		c.gridx++;
		c.gridx++;
		add(m_exemptionPeriodUnit, c);

		// --- non_return_period
		c.gridx = 0;
		c.gridy++;
		c.insets.left = 11;
		add(new LabelField("$<non_return_period:1>"), c);
		c.insets.left = 5;
		c.gridx++;
		c.gridx++;
		add(m_nonReturnPeriod, c);
		c.gridx++;
		c.gridx++;
		add(m_nonReturnPeriodUnit, c);

		// --- performance
		c.gridx = 0;
		c.gridy++;
		c.insets.left = 11;
		add(new LabelField("$<performance:u1>"), c);
		c.insets.left = 5;
		c.gridx++;
		add(m_lbMin, c);
		c.gridx++;
		add(m_minPerformance, c);
		c.gridx++;
		add(m_lbMax, c);
		c.gridx++;
		add(m_maxPerformance, c);

		// ---
		c.gridx = 1;
		c.gridy++;
		add(m_lbOver, c);
		c.gridx++;
		add(m_performancePeriod, c);
		c.gridx++;
		c.gridx++;
		add(m_performancePeriodUnit, c);

		// consume empty space
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy += 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 6;
		add(new LabelField(""), c);

		// Types are added before addListeners runs, so no handler sees the combo being filled.
		fillExchangeType();
		addListeners();
	}

	//
	// WizardPane interface methods
	//

	public String sendModificationsToServer()
	{
		String errorMessage = m_ceAdapter.sendModificationsToServer();
		// An empty message means success. Only then is the modified flag cleared, so after a
		// failure the changes remain marked as pending.
		if (errorMessage.length() == 0)
			setModified(false);

		return errorMessage;
	}

	public DataSpaceAdapter getAdapter()
	{
		return m_ceAdapter;
	}

	public CollectionExchangeTitleInfoAdapter getCEAdapter()
	{
		return m_ceAdapter;
	}

	public void setAdapter(DataSpaceAdapter adapter)
	{
		// Any adapter that is not a CollectionExchangeTitleInfoAdapter is rejected before any
		// state is touched.
		if (adapter == null || !(adapter instanceof CollectionExchangeTitleInfoAdapter))
			throw new IllegalArgumentException();

		m_ceAdapter = (CollectionExchangeTitleInfoAdapter)adapter;
		// Creation date and bib info are taken before loading because the loader and
		// getCEInfoType/getCEInfoCategory read them.
		m_dateCreated = m_ceAdapter.getDateCreated();
		m_ceBibInfo = m_ceAdapter.getBibInfo();

		loadDataFromCollectionExchangeTitleInfoAdapter();
	}

	public boolean isDataValid()
	{
		// Always reports valid; this pane does no checks of its own.
		return true;
	}

	public boolean reloadFromTheServer()
	{
		// Always false.
		return false;
	}

	//
	// Public methods
	//
	
	public void makeModified()
	{
		// Only the first edit after an unmodified state sets the flag and fires the empty-command
		// event, so it fires once per change from unmodified to modified, and never during
		// loading.
		if(!isModified() && !loadingData)
		{
			setModified(true);
			fireActionEvent(new ActionEvent(this, 0, ""));
		}
	}
	
	//
	// Helper methods
	//

	private void loadDataFromCollectionExchangeTitleInfoAdapter()
	{
		loadingData = true;
		m_exchangeType.setSelectedItem(getCEInfoType());
		// The category list must be refilled for the stored type before the stored category can be
		// selected from it.
		fillExchangeCategory(getCEInfoType());

		// category loader select first element (if it exist)
		m_exchangeCategory.setSelectedItem(getCEInfoCategory());
		// The stored date is parsed with the configured pattern. If parsing fails, the date falls
		// back to the stored category's default computed from the creation date, or is cleared
		// when there is no category. A null stored date leaves the field as it was.
		SimpleDateFormat dateFormat = new SimpleDateFormat(ConfigLib
				.getConfigDatePattern());
		try
		{
			String endOfNewMaterialDate = m_ceBibInfo.getEndOfNewMaterialDate();
			if(endOfNewMaterialDate != null)
			{
				m_endOfNewMaterialDate.setValue(dateFormat
						.parse(endOfNewMaterialDate));
			}
		}
		catch (ParseException e)
		{
			if (getCEInfoCategory() != null)
				m_endOfNewMaterialDate.setValue(getCEInfoCategory()
						.getNewMaterialEndDate(m_dateCreated));
			else
				m_endOfNewMaterialDate.setValue(null);
		}

		setNonReturnPeriod(m_ceBibInfo.getNonReturnPeriod(), m_ceBibInfo
				.getNonReturnPeriodUnit());

		setExemptionPeriod(m_ceBibInfo.getExemptPeriod(), m_ceBibInfo
				.getExemptPeriodUnit());

		// -1 marks an unset value and is shown as an empty field.
		int val = m_ceBibInfo.getMinPerformance();
		if (val != -1)
			m_minPerformance.setValue(val);
		else
			m_minPerformance.setValue("");

		val = m_ceBibInfo.getMaxPerformance();
		if (val != -1)
			m_maxPerformance.setValue(val);
		else
			m_maxPerformance.setValue("");

		setPerformancePeriod(m_ceBibInfo.getPerformancePeriod(), m_ceBibInfo
				.getPerformancePeriodUnit());

		// The dependent fields are enabled only when the stored type code resolves to a known
		// policy type.
		setComponentEnabling(getCEInfoType() != null);

		loadingData = false;
	}

	/**
	 * Fills the type combo with a leading null entry for "none", followed by only those types that
	 * have categories. On a policy error the exception is printed and the combo keeps whatever was
	 * added.
	 */
	private void fillExchangeType()
	{
		try
		{
			Policy policy = HatWrapper.getPolicies(null)
					.getCollectionMaterialTypeList(true);
			// add null value to indicate that user selected none value
			m_exchangeType.addItem(null);

			// remove material types which have no categories
			ArrayList typesPolicy = removeInvalidTypes(policy);
			for (Iterator iterator = typesPolicy.iterator(); iterator.hasNext();)
			{
				m_exchangeType.addItem(iterator.next());
			}
		}
		catch (HatWrapperException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only types whose category policy is non-empty. For example, with types A and B where
	 * only A has categories, the result is [A]. If fetching the category list fails, an empty list
	 * is returned.
	 */
	private ArrayList removeInvalidTypes(Policy pTypes)
	{
		ArrayList ret = new ArrayList();

		try
		{
			CollectionMaterialCategoryPolicy  categories = HatWrapper.getPolicies(null).getCollectionMaterialCategoryList(true);
		    
		    for (Iterator iterator = pTypes.iterator(); iterator.hasNext();)
		    {
	            CollectionMaterialType type = (CollectionMaterialType) iterator.next();
	            
 	            Policy catPolicy = categories.getMaterialCategories(type);

	            if (catPolicy.isEmpty() == false)
	            {
	                ret.add(type);
	            }
	        }
	    }
        catch (HatWrapperException e)
        {
            e.printStackTrace();
        }
		
		return ret;
	}
	
	/**
	 * Rebuilds the category list for a type and tries to keep the earlier selection. loadingData
	 * is forced true while items are removed and added, so the category listener ignores those
	 * changes. It is put back to the caller's value just before each deliberate selection, so
	 * during a user's type change the category listener runs and applies that category's defaults,
	 * while during loading it stays silent.
	 */
	private void fillExchangeCategory(CollectionMaterialType type)
	{
		CollectionMaterialCategory selectedCategory = (CollectionMaterialCategory) m_exchangeCategory.getSelectedItem();
		boolean dataLoading = loadingData;
		loadingData = true;

		m_exchangeCategory.removeAllItems();
		if (type != null)
		{
			try
			{
				Policy policy = HatWrapper.getPolicies(null)
						.getCollectionMaterialCategoryList(type.getCode(), true);

				boolean keptCategory = false;
				for (Iterator iter = policy.iterator(); iter.hasNext();)
				{
					CollectionMaterialCategory category = (CollectionMaterialCategory) iter.next();
					m_exchangeCategory.addItem(category);
					// Matching is by collection category rather than by object, because each type
					// has its own material-category objects. For example, moving from type A to
					// type B keeps category X if B also offers X.
					if (selectedCategory != null && Utils.equals(category.getCollectionCategory(), selectedCategory.getCollectionCategory()))
					{
					   keptCategory = true;
					   loadingData = dataLoading;
					   m_exchangeCategory.setSelectedItem(category);
					}
				}
				
				// With no earlier selection, the first category is chosen. If the earlier category
				// is missing under the new type, the first category is chosen as well.
				if(!keptCategory && m_exchangeCategory.getModel().getSize() > 0 )
				{
				    loadingData = dataLoading;
				    m_exchangeCategory.setSelectedIndex(0);
				}	
			}
			catch (HatWrapperException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
            // With no type the list stays empty and the selection is reset under the caller's
            // flag.
            loadingData = dataLoading;
            m_exchangeCategory.setSelectedIndex(-1);
		}
		
		// Restores the caller's flag on every path, including after a policy error.
		loadingData = dataLoading;
	}

	private void setExemptionPeriod(int period, int unit)
	{
		// -1 means unset and gives an empty field; the unit is applied separately.
		if (period != -1)
			m_exemptionPeriod.setValue(period);
		else
			m_exemptionPeriod.setValue("");

		setUnit(m_exemptionPeriodUnit, unit);
	}

	private void setNonReturnPeriod(int period, int unit)
	{
		if (period != -1)
			m_nonReturnPeriod.setValue(period);
		else
			m_nonReturnPeriod.setValue("");

		setUnit(m_nonReturnPeriodUnit, unit);
	}

	private void setPerformancePeriod(int period, int unit)
	{
		if (period != -1)
			m_performancePeriod.setValue(period);
		else
			m_performancePeriod.setValue("");

		setUnit(m_performancePeriodUnit, unit);
	}

	private void setUnit(JComboBox cmb, int unit)
	{
		// An out-of-range unit such as -1 leaves the combo's current selection unchanged.
		if (unit >= 0 && unit < CollectionCategoryBase.PERIODS.length)
			cmb.setSelectedIndex(unit);
	}

	private void addListeners()
	{
		m_exchangeType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (loadingData)
					return;
				
				CollectionMaterialType type = (CollectionMaterialType) m_exchangeType
						.getSelectedItem();

				// Reselecting the type already stored does nothing and fires no event.
				if (Utils.equals(getCEInfoType(), type))
                    return;

				// Categories are refilled before the new type code is stored. So when the category
				// listener fires during the refill, getCEInfoType still returns the old type, the
				// mismatch test passes, and the new category code and its defaults are stored.
				fillExchangeCategory(type);
				m_ceBibInfo.setExchangeType(type != null ? type.getCode() : "");

				setComponentEnabling(type != null);
				
				makeModified();

                fireActionEvent(new ActionEvent(CollectionExchangePanel.this, 0, 
                        CollectionExchangePanel.CE_BIB_INFO_CHANGE));
			}
		});

		m_exchangeCategory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (loadingData)
					return;

				CollectionMaterialType type = (CollectionMaterialType) m_exchangeType
						.getSelectedItem();
				CollectionMaterialCategory category = (CollectionMaterialCategory) m_exchangeCategory
						.getSelectedItem();

			    // Stored data changes only when the type or the category differs from what is
			    // stored; the change event below fires either way.
			    if (!Utils.equals(getCEInfoType(), type) || !Utils.equals(getCEInfoCategory(), category))
			    {
					m_ceBibInfo
							.setExchangeCategory(category != null ? category
									.getCollectionCategory().getCode() : "");
					
					makeModified();
					
					if (category != null)
					{
						// The computed date's field text is stored, so the bib info holds the date
						// in the field's format.
						m_endOfNewMaterialDate.setValue(category
								.getNewMaterialEndDate(m_dateCreated));
						m_ceBibInfo.setEndOfNewMaterialDate(m_endOfNewMaterialDate
								.getText());

						// These setters run with loadingData false, so the document and unit
						// listeners copy each changed value into m_ceBibInfo.
						setExemptionPeriod(category.getExemptPeriod(), category
								.getExemptPeriodUnit());

						setNonReturnPeriod(category.getNonReturnPeriod(), category
								.getNonReturnPeriodUnit());

						m_minPerformance.setValue(category.getMinPerformance());
						m_maxPerformance.setValue(category.getMaxPerformance());
						setPerformancePeriod(category.getPerformancePeriod(),
								category.getPerformancePeriodUnit());
					}
					else
					{
						m_endOfNewMaterialDate.setValue(null);
						m_ceBibInfo.setEndOfNewMaterialDate("");

						m_exemptionPeriod.setValue("");
						// Clearing a unit fires the unit listener, which stores the selected index
						// -1.
						m_exemptionPeriodUnit.setSelectedItem(null);

						m_nonReturnPeriod.setValue("");
						m_nonReturnPeriodUnit.setSelectedItem(null);

						m_minPerformance.setValue("");
						m_maxPerformance.setValue("");
						m_performancePeriod.setValue("");
						m_performancePeriodUnit.setSelectedItem(null);
					}
			    }
				
                fireActionEvent(new ActionEvent(CollectionExchangePanel.this, 0, 
                        CollectionExchangePanel.CE_BIB_INFO_CHANGE));
			}
		});

		m_endOfNewMaterialDate.addMFieldListener(new MFieldListener()
		{
			private String oldText = "";

			public void fieldEntered(FocusEvent e)
			{
				if (loadingData)
					return;

				// The text is captured when focus arrives and compared when it leaves, so typing
				// in the date field records nothing until focus moves away.
				oldText = m_endOfNewMaterialDate.getText();
			}

			public void fieldExited(FocusEvent e)
			{
				if (loadingData)
					return;
				
				String newText = m_endOfNewMaterialDate.getText();
				if (!Clib.strEqual(oldText, newText))
				{
					// The raw field text is stored unparsed.
					m_ceBibInfo.setEndOfNewMaterialDate(newText);
					makeModified();
                    fireActionEvent(new ActionEvent(CollectionExchangePanel.this, 0, 
                            CollectionExchangePanel.CE_BIB_INFO_CHANGE));
				}
			}
		});

		// Number fields report through document events handled by updateTextFieldData; unit combos
		// report through actionPerformed.
		m_nonReturnPeriod.getDocument().addDocumentListener(this);
		m_exemptionPeriod.getDocument().addDocumentListener(this);

		m_minPerformance.getDocument().addDocumentListener(this);
		m_maxPerformance.getDocument().addDocumentListener(this);
		m_performancePeriod.getDocument().addDocumentListener(this);

		m_nonReturnPeriodUnit.addActionListener(this);
		m_exemptionPeriodUnit.addActionListener(this);
		m_performancePeriodUnit.addActionListener(this);
	}

	/**
	 * Handles the three unit combos by their source and stores the selected index as the unit
	 * code, which is -1 when the selection is cleared. The change event fires even when the source
	 * matches none of them.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (loadingData)
			return;
				
		Object source = evt.getSource();
        if(source == m_exemptionPeriodUnit)
        {
            m_ceBibInfo.setExemptPeriodUnit(m_exemptionPeriodUnit.getSelectedIndex());
            makeModified();
        }
        else if (source == m_nonReturnPeriodUnit)
        {
            m_ceBibInfo.setNonReturnPeriodUnit(m_nonReturnPeriodUnit.getSelectedIndex());
            makeModified();
        }
        else if (source == m_performancePeriodUnit)
        {
            m_ceBibInfo.setPerformancePeriodUnit(m_performancePeriodUnit.getSelectedIndex());
            makeModified();
        }    
		
        fireActionEvent(new ActionEvent(this, 0, 
                CollectionExchangePanel.CE_BIB_INFO_CHANGE));
	}

	/**
	 * All three document callbacks route to one handler, so insertions, removals and attribute
	 * changes are all treated as edits.
	 */
	public void changedUpdate(DocumentEvent e)
	{
		updateTextFieldData(e);
	}

	public void insertUpdate(DocumentEvent e)
	{
		updateTextFieldData(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		updateTextFieldData(e);
	}

	/**
	 * Finds which number field owns the changed document and stores its value, or -1 when the
	 * field is empty, mirroring how the loader shows -1 as blank.
	 */
	private void updateTextFieldData(DocumentEvent e)
	{
		if (loadingData)
			return;
		
		Document document = e.getDocument();
		
		if (document == m_exemptionPeriod.getDocument())
		{
			m_ceBibInfo.setExemptPeriod(m_exemptionPeriod.hasValue() ? 
					(int) m_exemptionPeriod.getValue() : -1);
			makeModified();
		}
		else if (document == m_nonReturnPeriod.getDocument())
		{
			m_ceBibInfo.setNonReturnPeriod(m_nonReturnPeriod.hasValue() ? 
					(int) m_nonReturnPeriod.getValue() : -1);
			makeModified();
		}
		else if (document == m_maxPerformance.getDocument())
		{
			m_ceBibInfo.setMaxPerformance(m_maxPerformance.hasValue() ? 
					(int) m_maxPerformance.getValue() : -1);
			makeModified();
		}
		else if (document == m_minPerformance.getDocument())
		{
			m_ceBibInfo.setMinPerformance(m_minPerformance.hasValue() ? 
					(int) m_minPerformance.getValue() : -1);
			makeModified();
		}
		else if (document == m_performancePeriod.getDocument())
		{
			m_ceBibInfo.setPerformancePeriod(m_performancePeriod.hasValue() ? 
					(int) m_performancePeriod.getValue() : -1);
			makeModified();
		}
		
        fireActionEvent(new ActionEvent(this, 0, 
                CollectionExchangePanel.CE_BIB_INFO_CHANGE));
	}

	/**
	 * The type combo is not included, so it stays enabled and the user can always pick a type
	 * again.
	 */
	private void setComponentEnabling(boolean enabled)
	{
		m_exchangeCategory.setEnabled(enabled);

		m_endOfNewMaterialDate.setEnabled(enabled);
		m_endOfNewMaterialDate.setEditable(enabled);

		m_exemptionPeriod.setEnabled(enabled);
		m_exemptionPeriod.setEditable(enabled);
		m_exemptionPeriodUnit.setEnabled(enabled);

		m_nonReturnPeriod.setEnabled(enabled);
		m_nonReturnPeriod.setEditable(enabled);
		m_nonReturnPeriodUnit.setEnabled(enabled);

		m_minPerformance.setEnabled(enabled);
		m_minPerformance.setEditable(enabled);
		m_maxPerformance.setEnabled(enabled);
		m_maxPerformance.setEditable(enabled);
		m_performancePeriod.setEnabled(enabled);
		m_performancePeriod.setEditable(enabled);
		m_performancePeriodUnit.setEnabled(enabled);

		m_lbMin.setEnabled(enabled);
		m_lbMax.setEnabled(enabled);
		m_lbOver.setEnabled(enabled);
	}

	/**
	 * Resolves the stored type code against the type policy on each call, returning null when the
	 * code is not found or the policy lookup fails.
	 */
	private CollectionMaterialType getCEInfoType()
	{
		CollectionMaterialType ret = null;
		try
		{
			Policy policy = HatWrapper.getPolicies(null)
					.getCollectionMaterialTypeList(true);

			ret = (CollectionMaterialType) policy.find(m_ceBibInfo
					.getExchangeType());
		}
		catch (HatWrapperException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Looks up the collection category for the stored category code, then its material-category
	 * entry under the stored type. On a policy error it returns null.
	 */
	private CollectionMaterialCategory getCEInfoCategory()
	{
		CollectionMaterialCategory ret = null;
		try
		{
			CollectionCategory cc = (CollectionCategory) HatWrapper
					.getPolicies(null).getCollectionCategoryList(true).find(
							m_ceBibInfo.getExchangeCategory());

			ret = HatWrapper.getPolicies(null)
					.getCollectionMaterialCategoryList(true)
					.getCollectionMaterialCategory(getCEInfoType(), cc);
		}
		catch (HatWrapperException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
}
