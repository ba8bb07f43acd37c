package com.velsanix.cat.wizard.panes;

import com.velsanix.hatwrapper.adapters.DataSpaceAdapter;

/** Basic method to manage data access to the server. 
 */
public interface WizardPane {


	/** Use to determine if any changes were made to the data in the pane. 
	 */
	public boolean isModified();

	/** Use to send the changes to the server. 
	 */
	public String sendModificationsToServer();

	/* This will re-load the data to the client from the server.
	 */
	public boolean reloadFromTheServer();


	public DataSpaceAdapter getAdapter();
	public void setAdapter(DataSpaceAdapter adapter);
	/**
	 * Separate from isModified: this reports whether the pane's current data is valid, not whether
	 * it changed.
	 */
	public boolean isDataValid();

}
