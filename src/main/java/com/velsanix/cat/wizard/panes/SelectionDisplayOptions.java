/*
 * Adds a selection-status combo box to the base lookup display options, plus the inherited library
 * combo when _CFG_MULTI is configured to one. initialize builds the combos, mapControls and
 * selectValues bind them to the TYPE and LIBRARY property keys, and addToRequest copies the
 * current choices into a Display2Item. Without the multi-library setting, the request uses the
 * station's library. Events from the status combo are passed on only when the selection actually
 * changes; other events go to the base class.
 */
package com.velsanix.cat.wizard.panes;

import com.velsanix.components.lookup.BasicDisplayOptions;
import com.velsanix.components.lookup.DefaultPropertiesPanel;
import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.hatwrapper.policies.LibraryInfo;
import com.velsanix.hatwrapper.policies.item.SelectionStatus;
import com.velsanix.platform.dataspace.StackSpace;
import com.velsanix.platform.property.DefaultProperties;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.subroutine.Subroutine;
import com.velsanix.platform.verifylist.VerifyItem;
import com.velsanix.platform.verifylist.VerifyListCache;
import com.velsanix.uiextensions.controls.JComboBoxEx;
import com.velsanix.uiextensions.panels.TablePanel;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Additional display options for Selections
 *
 */
public class SelectionDisplayOptions extends BasicDisplayOptions
{
    /**
     * Property keys that mapControls and selectValues use to persist and restore the two combo
     * selections.
     */
    public static final String TYPE = "PROP_ITEMDISPLAY_SELECTIONS_D";
    public static final String LIBRARY = "PROP_ITEMDISPLAY_SELECTIONS_LIBR_D";

    private JComboBoxEx m_cboSelection;
    /**
     * Last seen status. actionPerformed compares against it to suppress events that repeat the
     * same selection.
     */
    private SelectionStatus m_SelectionStatus;

    /**
     * Adds required information to request 
     */
    public void addToRequest(Display2Item request)
    {
        m_SelectionStatus = (SelectionStatus)m_cboSelection.getSelectedItem();
        request.setSelectionStatus(m_SelectionStatus);
        
        String library = null;
        if (ConfigLib.isConfiguredToOne("_CFG_MULTI")) {
            // The selected item is read as an ICodeValuePair, matching the LibraryInfo entries
            // that initialize adds.
            library = ((ICodeValuePair)m_cboLocation.getSelectedItem()).getCode();
        } else {
            library = StationPreference.getStationLibrary();
        }

        request.setAcquisitionsLibrary(library);
    }
    
    /**
     * adds components to table
     * 
     * @param controls
     * @param row
     * @param col
     * @param span
     * @param spans
     */
    public void addControls(List controls, int row, int col, int span, boolean spans)
	{
        // With spans true, controls go across one row (col increases). Otherwise they stack down
        // one column (row increases). For example, with row 2, col 0, spans false and
        // multi-library, the library sits at column 0 row 2 and the status at column 0 row 3. With
        // spans true, they sit at columns 0 and 1 of row 2.
        int cellCol = col;
        int cellRow = row;
        if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
            controls.add(new TablePanel.Control(m_cboLocation, "$<library_cs:1>", "", "", 
                                                true, spans ? col++ : cellCol, spans ? cellRow : row++, span, 1));
        }
        controls.add(new TablePanel.Control(m_cboSelection, "$<Status:1>", "", "", 
                                            true, spans ? col++ : cellCol, spans ? cellRow : row++, span, 1));
    }
    
    public void requestFocus()
    {
        // Under multi-library the library combo comes first in the layout, so it gets focus.
        // Otherwise the status combo does.
        if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
			if (m_cboLocation != null)
			{
				m_cboLocation.requestFocus();
			}
		}
		else if (m_cboSelection != null)
        {
            m_cboSelection.requestFocus();
        }
	}
    
    /**
     * constructs components 
     */
    protected void initialize() throws Exception
    {
        ICodeValuePair defLib = null;
        // Created even without multi-library, where it stays empty but non-null.
        m_cboLocation = new JComboBoxEx();

        if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
        {
            // Each verify-list entry becomes a LibraryInfo built from its display text and value.
            Object[] objLibs = VerifyListCache.get(new StackSpace(Subroutine.getBaseStackSpace()), "+$<LIBG_desc_all_libs>;ALL||*LIBR").toArray();
            for (int i = 0; i < objLibs.length; i++)
            {
                m_cboLocation.addItem(new LibraryInfo(((VerifyItem)objLibs[i]).getDisplay(),
                        ((VerifyItem)objLibs[i]).getValue()));
            }
            m_cboLocation.addActionListener(this);
            // Whatever item the combo selected after filling becomes the initial library.
            defLib = (ICodeValuePair)m_cboLocation.getSelectedItem();
            m_Library = defLib;
        }
        
        List values = SelectionStatus.getAvailableValues();
        m_cboSelection = new JComboBoxEx();
        m_cboSelection.addItems(values, true);
        m_cboSelection.addActionListener(this);
        // Records the initial selection as the baseline for change detection in actionPerformed.
        m_SelectionStatus = (SelectionStatus)m_cboSelection.getSelectedItem();
    }
    
    /**
     * Action listener
     */
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == m_cboSelection)
        {
            SelectionStatus s = (SelectionStatus)m_cboSelection.getSelectedItem();
            // Compared by reference, so only picking a different status object re-fires the event.
            if (s != m_SelectionStatus)
            {
                m_SelectionStatus = s;
                // notify listeners
                fireActionEvent(ae);
            }
        }
        else
        {
            // Call base method
            super.actionPerformed(ae);
        }
    }
    
    /*
     *  Sets whether the component is enabled or not
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // The status combo is enabled here alongside whatever the base class enables.
        m_cboSelection.setEnabled(enabled); 
    }

    /**
     * Maps controls from handler. Override if required.
     * 
     * @param handler
     */
    public void mapControls(DefaultPropertiesPanel handler)
    {
        handler.mapControl(TYPE, m_cboSelection);
        if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
		{
            handler.mapControl(LIBRARY, m_cboLocation);
            // updateLibrary runs after the library combo is mapped, so it sees that combo's state.
            updateLibrary();
        }
    }
	
    /**
     * Select values on the combo box.
     * 
     * @param props
     */
    public void selectValues(DefaultProperties props)
    {
        selectValue(m_cboSelection, props, TYPE);
        if (ConfigLib.isConfiguredToOne("_CFG_MULTI"))
        {
            selectValue(m_cboLocation, props, LIBRARY);
            // Called after the stored library is selected, so it runs with the restored choice.
            updateLibrary();
        }
    }   
}
