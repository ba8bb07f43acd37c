/* Stand-in for the maker's lookup components: the viewer shown below the volume/copy tree. */
package com.velsanix.components.lookup;

/**
 * Shows details of the node selected in a VolumeCopiesCorePanel. For each selection the panel
 * asks the viewer for an adapter (createAdapter) and hands it back to the matching display method.
 */
public interface TitleVolumeCopiesViewer
{
	public Object createAdapter(CatalogingTreeTitleElement titleElement);

	public Object createAdapter(CatalogingTreeCallNumberElement callNumberElement);

	public Object createAdapter(CatalogingTreeItemElement itemElement);

	public void displayTitleInfo(Object adapter);

	public void displayCallNumberInfo(Object adapter);

	public void displayItemInfo(Object adapter);

	/**
	 * @return true if the panel should put the viewer in a scroll pane
	 */
	public boolean isScrollable();

	public void removeListeners();
}
