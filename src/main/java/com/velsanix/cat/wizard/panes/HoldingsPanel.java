/*
 * Shows a title's holdings records in a selectable hitlist and, in a multi-library setup, a combo
 * box for choosing which library new holdings are added for. setAdapter supplies a
 * BasicTitleInfoAdapter, and initFromTitleInfoAdapter turns the entries of its Lz list into a
 * record set for the hitlist, rewriting each record's nT text for display. The listener, selection
 * and element methods all act on that one hitlist. deleteHoldings asks the user to confirm, sends
 * a server transaction for the selected record, and removes the row only after the server accepts
 * it. removeListeners drops the hitlist reference, and the deferred focus request checks for that.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.HitlistPanel;
import com.velsanix.hatwrapper.CachedMap;
import com.velsanix.hatwrapper.CompositeResultSet;
import com.velsanix.hatwrapper.DisplayPolicy;
import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.IRecordSetElement;
import com.velsanix.hatwrapper.adapters.BasicTitleInfoAdapter;
import com.velsanix.hatwrapper.adapters.DataSpaceAdapter;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.hatwrapper.policies.LibraryInfo;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.platform.dataspace.StackSpace;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.Subroutine;
import com.velsanix.platform.translation.Translation;
import com.velsanix.platform.verifylist.VerifyItem;
import com.velsanix.platform.verifylist.VerifyListCache;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.panels.TablePanel;
import com.velsanix.util.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public final class HoldingsPanel extends TablePanel implements WizardPane
{
	/**
	 * Set only through setAdapter, which rejects anything that is not a BasicTitleInfoAdapter.
	 */
	private BasicTitleInfoAdapter m_basicTitleInfoAdapter = null;
	HitlistPanel m_holdingsHitlistPanel = new HitlistPanel();
	/**
	 * Stays null unless the constructor is asked for library controls and multi-library is
	 * configured; the library getter and setter check for this.
	 */
	private JComboBoxEx m_holdingsLibraries;

    /**
     * Creates a new holdings panel
     */
    public HoldingsPanel(boolean includeAddHoldingLibraryControls)
    {
		// The -1.0 entries are the fill slots: the padding column and row 3, so the holdings list
		// in rows 3 to 5 takes the spare height.
		double[][] LtrLayout = new double[][]
		{
			// column layout: left margin, labels, middle margin, controls,
			// variable-width padding, right margin
			{12.0, 140.0, 12.0, 140.0, -1.0, 12.0},

			// row layout: margins and spacers around the holdings list
			// and the library list
			{12.0, 20.0, 5.0, -1.0, 5.0, 20.0, 5.0, 20.0, 12.0}
		};
		double[][] RtlLayout = new double[][]
		{
			// column layout for right-to-left display
			{12.0, -1.0, 140.0, 140.0, 12.0},

			// row layout: margins and spacers around the holdings list
			// and the library list
			{12.0, 20.0, 5.0, -1.0, 5.0, 20.0, 5.0, 20.0, 12.0}
		};
        
        init(StationPreference.getLeftToRight() ? LtrLayout : RtlLayout);
		setControlColumnWidth(3);
		
		// The label and hitlist constraints are mirrored by hand to match whichever layout table
		// init received.
		if(StationPreference.getLeftToRight())
		{
			addLabelControlPair(m_holdingsHitlistPanel,
				"$<cattb_tm_holdings_records>",
				"$<cattb_tm_mnm_holdings_records>",
				"$<cattb_tm_tt_holdings_records>",
				"1, 1, L, T", true, "1, 3, 5, 5");
		}
		else
		{
			addLabelControlPair(m_holdingsHitlistPanel,
				"$<cattb_tm_holdings_records>",
				"$<cattb_tm_mnm_holdings_records>",
				"$<cattb_tm_tt_holdings_records>",
				"3, 1, R, T", true, "1, 3, 4, 5");
		}

		// If this is multi-lib, then show the holdings library list,
		// otherwise omit this part.
		if(includeAddHoldingLibraryControls &&
			ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			// Must run before addLabelControlPair, because it creates the combo box that is passed
			// in.
			initializeMarcHoldingsLibrary();
			if(StationPreference.getLeftToRight())
			{
				addLabelControlPair(m_holdingsLibraries,
					"$<cattb_tm_add_holdings_for_library>",
					"$<cattb_tm_mnm_add_holdings_for_library>",
					"$<cattb_tm_tt_add_holdings_for_library>",
					"1, 7, L, T", true, "3, 7, F, F");
			}
			else
			{
				addLabelControlPair(m_holdingsLibraries,
					"$<cattb_tm_add_holdings_for_library>",
					"$<cattb_tm_mnm_add_holdings_for_library>",
					"$<cattb_tm_tt_add_holdings_for_library>",
					"3, 7, R, T", true, "2, 7, R, T");
			}
		}
    }
	
	private void initFromTitleInfoAdapter()
	{
		// create a CompositeResultSet for the entries of the Lz list.
		CompositeResultSet crs =	new CompositeResultSet(
			m_basicTitleInfoAdapter.getDataSpace())
			{
				// Lz holds a record in every slot except the first and last, so a list of size 5
				// yields records at indexes 1 to 3 and a cache of size 3; the cache is replaced
				// only when it is too small.
				protected int readDataSpace(DataSpace ds)
				{
					int result = 0;
					if (ds != null)
					{
						ListData lz = ds.findlist("Lz");
						if (lz != null)
						{
						    // the first and last elements of Lz are not
							// records
							if (cache.cacheSize() < lz.size() - 2)
							{
								// cache too small, build new cache just big
								// enough for lz
								cache = new CachedMap(
										 lz.size() - 2);
							}
							result = readListData(lz, 1, lz.size() - 2);
						}
					}
					return result;
				}
				
				// New entries are appended after the records already counted, starting at
				// getCount(); null slots are skipped without using a cache slot, so the count
				// returned can be less than to - from + 1.
				protected int readListData(ListData ld, int from, int to)
				{
					StringBuffer buf = new StringBuffer();
					int index = 0;
					int nextIndex = getCount();
					String brief = null;
					String nW = null;

					final int listSize = ld.size();
					for (int i = from; i <= to; i++)
					{
						// reset the buffer
						buf.setLength(0);

						String DL = "";

						DataList tl = (DataList)ld.get(i);
						if (tl != null)
						{
							final SimpleData dt =
									tl.finddata("nT");
							if (dt != null)
							{
								buf.append(Translation.translate(dt.getData()));
								final SimpleData data =
										tl.finddata("TT");
								if (null != data)
								{
									final String temp = data.getData();
									if ((null != temp) && (temp.length() > 0))
									{
										// For example, nT "X" with TT "123" becomes the translated
										// X followed by " [", the translated linked_to text, "
										// 123]"; an empty or missing TT leaves just the translated
										// nT.
										buf.append(Translation.translate(
												" [$<linked_to> "));
										buf.append(temp);
										buf.append("]");
									}
								}

								// replace nT with the translated, annotated
								// text
								tl.remove("nT");
								// The old nT is removed first so the record keeps a single nT
								// field, which the display policy below shows.
								tl.add(new SimpleData("nT", buf.toString()));
							}

							cache.put(nextIndex++, tl);
							++index;
						}
					}
					return index;
				}
			};
			
		boolean showHoldings = crs.getCount() > 0;
		if(showHoldings)
		{
			// Multi-library shows the DJ column before the nT text; single-library shows nT alone.
			if(ConfigLib.isConfiguredToOne("_CFG_MULTI"))
				crs.setDisplayPolicy(
					DisplayPolicy.createDisplayPolicy(
						new String[] {"DJ", "nT"}));
			else
				crs.setDisplayPolicy(
					DisplayPolicy.createDisplayPolicy(
						new String[] {"nT"}));
				
			m_holdingsHitlistPanel.setRecordSet(crs, crs.getLowerBound());
			m_holdingsHitlistPanel.setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
			m_holdingsHitlistPanel.setVisible(true);
		}
		else
		{
			// The record set is installed even when it is empty, so getHoldingsCount and the
			// element accessors read this adapter's set.
			m_holdingsHitlistPanel.setRecordSet(crs, crs.getLowerBound());
			m_holdingsHitlistPanel.setVisible(false);
		}
		
		validate();
		repaint();
				
		// Focus is requested after pending events so the hitlist is laid out first;
		// removeListeners may have cleared the field by then.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if(m_holdingsHitlistPanel != null)
				{
					m_holdingsHitlistPanel.requestFocus();
				}
			}
		});
	}
	
	// WizardPane methods [begin]
    @Override
    public boolean isModified()
    {
        // Deletions are sent to the server at once in deleteHoldings, so this pane never reports
        // pending edits.
        return false;
    }

	public DataSpaceAdapter getAdapter()
	{
		return m_basicTitleInfoAdapter;
	}

	public void setAdapter(DataSpaceAdapter ads)
	{
		// A null or foreign adapter throws; a valid one rebuilds the hitlist on every call.
		if(ads != null && ads instanceof BasicTitleInfoAdapter)
		{
			m_basicTitleInfoAdapter = (BasicTitleInfoAdapter)ads;
			initFromTitleInfoAdapter();
		}
		else
			throw new IllegalArgumentException();
	}

	public void actionPerformed(ActionEvent a)
	{
	}
	// WizardPane methods [end]

	/** Builds the multi-library list of LibraryInfo elements */
	private void initializeMarcHoldingsLibrary()
	{
		// only do this once, on first creation
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI") &&
			m_holdingsLibraries == null)
		{
			// The combo box is filled from the LookupLibraryMarcModify verify list, one
			// LibraryInfo per item; an empty list leaves the combo empty.
			StackSpace dataspace = new StackSpace(
				Subroutine.getBaseStackSpace());

			m_holdingsLibraries = new JComboBoxEx();
			Object[] verifyArray = VerifyListCache.get(dataspace,
				"FLOW:Wizards.shared.LookupLibraryMarcModify").toArray();
			ArrayList avelems = null;
			if(verifyArray.length != 0)
				avelems = new ArrayList(verifyArray.length);

			for(int i = 0; i < verifyArray.length; i++)
			{
			   LibraryInfo linf = new LibraryInfo(
					(((VerifyItem)verifyArray[i])).getDisplay(),
			        (((VerifyItem)verifyArray[i])).getValue());
			   m_holdingsLibraries.addItem(linf);
			}
		}		
	}

	/**
	 * Gets the selected holdings library
	 * @return the code of the selected library in a multi-library setup,
	 * the station library otherwise
	 */
	public String getHoldingsLibrary()
	{
		String result = "";
		// Without the combo, including multi-library panes built without library controls, the
		// station library is returned; with it and nothing selected, the result is "".
		if(ConfigLib.isConfiguredToOne("_CFG_MULTI") &&
			m_holdingsLibraries != null)
		{
			ICodeValuePair pair = (ICodeValuePair)
				m_holdingsLibraries.getSelectedObject();
			if(pair != null)
				result = pair.getCode();
		}
		else
		{
			result = StationPreference.getStationLibrary();
		}
		
		return result;
	}
	
	public void setHoldingsLibrary(String libCode)
	{
		// Nulls, empty codes and single-library setups leave the selection unchanged, as does a
		// code that matches no item.
		if(!ConfigLib.isConfiguredToOne("_CFG_MULTI") ||
			libCode == null || libCode.length() == 0 ||
			m_holdingsLibraries == null)
			return;
			
        final int count = m_holdingsLibraries.getItemCount();
        for(int i = 0; i < count; i++)
        {
            final Object element = m_holdingsLibraries.getItemAt(i);
            if(element instanceof ICodeValuePair &&
                Utils.equals(((ICodeValuePair)element).getCode(), libCode))
			{
                m_holdingsLibraries.setSelectedIndex(i);
				break;
			}
        }
	}
	
	public HitlistPanel getHoldingsHitlistPanel()
	{
		return m_holdingsHitlistPanel;
	}
	
	public int getHoldingsCount()
	{
		return m_holdingsHitlistPanel.getRecordSet().getCount();
	}
	
	public void addElementActivationListener(ActionListener listener)
	{
		m_holdingsHitlistPanel.addElementActivationListener(listener);
	}
	
	public void removeElementActivationListener(ActionListener listener)
	{
		m_holdingsHitlistPanel.removeElementActivationListener(listener);
	}
	
	public void addElementSelectionListener(ActionListener listener)
	{
		m_holdingsHitlistPanel.addElementSelectionListener(listener);
	}
	
	public void removeElementSelectionListener(ActionListener listener)
	{
		m_holdingsHitlistPanel.removeElementSelectionListener(listener);
	}
	
	public int getSelectedRecordIndex()
	{
		return m_holdingsHitlistPanel.getSelectedRow();
	}
	
	public IRecordSetElement getSelectedRecordElement()
	{
		return m_holdingsHitlistPanel.getSelectedElement();
	}
		
	public IRecordSetElement removeRecordSetElementAt(int index)
	{
		return m_holdingsHitlistPanel.removeAt(index);
	}
	
	public IRecordSetElement getRecordSetElementAt(int index)
	{
		return m_holdingsHitlistPanel.getAt(index);
	}
	
	// WizardPane Methods
	
	public String sendModificationsToServer()
	{
		return "";
	}
	
	public boolean isDataValid()
	{
		return true;
	}
	
	public boolean deleteHoldings(ItemIdentifier id)
	{
		boolean success = false;
		
		String result =
			BuiltinDialog.displayYesNoMessage(this,
				"$<cattb_tm_deletion_confirmation>",
				"$<cattb_tm_confirm_holdings_deletion>");

		// Only a Yes answer proceeds; any other answer returns false without contacting the
		// server.
		if(result.equals("$<yes:u>"))
		{
			HitlistPanel hlp = getHoldingsHitlistPanel();
			final int selectedRecIndex = getSelectedRecordIndex();
			
			try
			{
				final IRecordSetElement elem =
					getRecordSetElementAt(selectedRecIndex);
				// The record's nU field identifies the holdings record to the server; the row is
				// removed only if this call does not throw.
				sendDeleteHoldingsTransaction(elem.getField("nU"),
					id);
					
				hlp.removeAt(selectedRecIndex);
					
				success = true;
			}
			catch(HatWrapperException e)
			{
				// On failure the row stays in the list and the method returns false after showing
				// the server's message.
				BuiltinDialog.displayMessage(this,
					e.getMessage());
					
				e.printStackTrace();
			}
		}
			
		return success;
	}
	
	private void sendDeleteHoldingsTransaction(String recKey, ItemIdentifier id)
		throws HatWrapperException
	{
		// sendAndReceive throws HatWrapperException when the server rejects the request, which
		// deleteHoldings reports to the user.
		EditItemPartB doc = new EditItemPartB();

		doc.setItemIdentifier(id);
		doc.setRemoveHoldings(Flag.YES);
		doc.setHoldingsRecordID(recKey);
		doc.setCatModName(StationPreference.getUserAccess());

		doc.sendAndReceive();
	}
	
	@Override
	public void removeListeners()
	{
		if(m_holdingsHitlistPanel != null)
		{
			m_holdingsHitlistPanel.removeListeners();
			// Clearing the reference is why the deferred focus task checks for null.
			m_holdingsHitlistPanel = null;
		}
	}
	
	public boolean reloadFromTheServer()
	{
		return false;
	}
}
