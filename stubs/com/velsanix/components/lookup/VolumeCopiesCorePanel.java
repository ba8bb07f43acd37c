/* Stand-in for the maker's lookup components: the title / call number / item tree of the volume/copy tab. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.IRecordSetElement;
import com.velsanix.hatwrapper.item.DisplayItemOptions;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.display.Display1Item;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.uiextensions.utils.JPanelEx;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The volume/copy tree of a title: an invisible root, the title node, its call number nodes and
 * their item nodes. It is built from a display-item data space: the title fields IB, IA, IU and
 * the list "LN" with one entry per item (call number fields IQ, DX, Jk and item fields NQ, IS,
 * Jl, ...) or, with IZ "0" or no NQ, one entry for a call number without items. Entries with the
 * same call number and library make one call number node.
 * <p>
 * A selection the user makes is first vetoed by canSelect(); selections made through the methods
 * of this class are not. After each selection change the element selection listeners receive
 * "TreeSelection_valid" (exactly one node selected) or "TreeSelection_invalid".
 */
public class VolumeCopiesCorePanel
		extends JPanelEx
{
	private static final String SELECTION_VALID = "TreeSelection_valid";
	private static final String SELECTION_INVALID = "TreeSelection_invalid";

	private JTree m_tree;
	private DefaultTreeModel m_model;
	private CatalogingTreeNode m_root = new CatalogingTreeNode(null);
	private TitleVolumeCopiesViewer m_viewer;
	private Component m_viewerComponent;
	private List<ActionListener> m_selectionListeners = new ArrayList<ActionListener>();
	private DisplayItemOptions m_displayItemOptions;
	private ItemIdentifier m_lastIdentifier;
	private IRecordSetElement m_currentRecord;
	private boolean m_bTreeExpanded = true;
	private int m_nViewerDefaults;
	private boolean m_bProgrammatic;
	private int m_nGeneration;
	private int m_nLevels;

	/**
	 * @param dividerName not used
	 * @param viewer the viewer below the tree (a Component), or null
	 * @param bMultipleSelection whether several nodes may be selected
	 * @param nLevels the deepest level shown: 1 call numbers, 2 items
	 */
	public VolumeCopiesCorePanel(String dividerName, TitleVolumeCopiesViewer viewer, boolean bMultipleSelection, int nLevels)
	{
		m_viewer = viewer;
		m_nLevels = nLevels;
		m_model = new DefaultTreeModel(m_root);
		m_tree = new JTree(m_model);
		m_tree.setRootVisible(false);
		m_tree.setShowsRootHandles(true);
		VetoSelectionModel selModel = new VetoSelectionModel();
		selModel.setSelectionMode(bMultipleSelection ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.setSelectionModel(selModel);
		m_tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				selectionChanged();
			}
		});
		setLayout(new BorderLayout());
		JScrollPane treeScroll = new JScrollPane(m_tree);
		if (viewer instanceof Component)
		{
			m_viewerComponent = viewer.isScrollable() ? new JScrollPane((Component)viewer) : (Component)viewer;
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScroll, m_viewerComponent);
			split.setResizeWeight(0.6);
			add(split, BorderLayout.CENTER);
		}
		else
			add(treeScroll, BorderLayout.CENTER);
	}

	/**
	 * Called before a selection the user makes; false keeps the current selection.
	 */
	protected boolean canSelect()
	{
		return true;
	}

	public void addElementSelectionListener(ActionListener listener)
	{
		m_selectionListeners.add(listener);
	}

	public void removeListeners()
	{
		super.removeListeners();
		m_selectionListeners.clear();
		if (m_viewer != null)
			m_viewer.removeListeners();
	}

	/**
	 * @param nDefaults bit 0x01 shows the items' staff notes, 0x02 their public notes
	 */
	public void setViewerDefaults(int nDefaults)
	{
		m_nViewerDefaults = nDefaults;
	}

	/**
	 * Whether call number nodes are expanded when the tree is loaded.
	 */
	public void setTreeExpanded(boolean bExpanded)
	{
		m_bTreeExpanded = bExpanded;
	}

	/**
	 * Sets the options of the display-item request; with sendNow a loaded tree is reloaded.
	 */
	public void setDisplayItemOptions(DisplayItemOptions options, boolean sendNow)
	{
		m_displayItemOptions = options;
		if (sendNow && m_lastIdentifier != null)
			update(m_lastIdentifier, false, false, getSelectedItems().isEmpty() ? null : (ItemIdentifier)getSelectedItems().get(0));
	}

	public void showViewer(boolean bShow)
	{
		if (m_viewerComponent != null)
		{
			m_viewerComponent.setVisible(bShow);
			revalidate();
		}
	}

	public IRecordSetElement getCurrentRecord()
	{
		return m_currentRecord;
	}

	public void setCurrentRecord(IRecordSetElement record)
	{
		m_currentRecord = record;
	}

	public void setFocus()
	{
		m_tree.requestFocusInWindow();
	}

	// ---------------------------------------------------------------- loading

	/**
	 * Reloads the tree with a display-item request for the identifier; nothing is selected.
	 * The two flags (show range, range valid) are not used.
	 * @return false if the request failed
	 */
	public boolean update(ItemIdentifier itemIdentifier, boolean bShowRange, boolean bRangeIsValid)
	{
		Display1Item display1Item = new Display1Item();
		display1Item.setItemIdentifier(itemIdentifier);
		display1Item.setPartialCallNumberLookup(false);
		if (m_displayItemOptions != null)
			display1Item.setDisplayOptions(m_displayItemOptions);
		try
		{
			DataSpace ds = display1Item.sendAndReceive();
			m_lastIdentifier = itemIdentifier;
			build(ds);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reloads the tree and selects the given item, else the item of the identifier, else the
	 * first item.
	 */
	public boolean update(ItemIdentifier itemIdentifier, boolean bShowRange, boolean bRangeIsValid, ItemIdentifier selectedItemIdentifier)
	{
		boolean bLoaded = update(itemIdentifier, bShowRange, bRangeIsValid);
		if (bLoaded)
			selectAfterLoad(selectedItemIdentifier != null ? selectedItemIdentifier : itemIdentifier);
		return bLoaded;
	}

	/**
	 * Builds the tree from a display-item data space and selects the given item if any.
	 * The entitlement flag is not used.
	 */
	public boolean update(DataSpace ds, boolean bIncrementEntitlementCounter, ItemIdentifier selectedItemIdentifier)
	{
		if (ds == null)
			return false;
		build(ds);
		if (selectedItemIdentifier != null)
			selectAfterLoad(selectedItemIdentifier);
		return true;
	}

	private void selectAfterLoad(ItemIdentifier id)
	{
		if (id != null && id.getItemID() != null && findItem(id) != null)
			selectItem(id);
		else
			selectFirstItem();
	}

	private void build(DataSpace ds)
	{
		m_nGeneration++;
		m_root = new CatalogingTreeNode(null);
		CatalogingTreeTitleElement title = new CatalogingTreeTitleElement(ds);
		CatalogingTreeNode titleNode = new CatalogingTreeNode(title);
		m_root.add(titleNode);
		ListData ln = ds.findlist("LN");
		for (int i = 0; ln != null && i < ln.size(); i++)
		{
			DataList entry = ln.getEntry(i);
			CatalogingTreeNode callNode = findCallNumberNode(titleNode, entry.getString("IQ"), entry.getString("DX"));
			if (callNode == null)
			{
				DataList callData = new DataList(null);
				String[] callCodes = { "IQ", "DX", "WD", "Jk", "NQ" };
				for (int c = 0; c < callCodes.length; c++)
					if (entry.finddata(callCodes[c]) != null)
						callData.add(new SimpleData(callCodes[c], entry.getString(callCodes[c])));
				CatalogingTreeCallNumberElement callElement = new CatalogingTreeCallNumberElement(callData);
				title.addChild(callElement);
				callNode = new CatalogingTreeNode(callElement);
				titleNode.add(callNode);
			}
			String itemId = entry.getString("NQ");
			if (m_nLevels >= 2 && itemId != null && itemId.length() > 0 && !"0".equals(entry.getString("IZ")))
			{
				CatalogingTreeItemElement itemElement = new CatalogingTreeItemElement(entry);
				itemElement.setViewerDefaults(m_nViewerDefaults);
				((CatalogingTreeElement)callNode.getUserObject()).addChild(itemElement);
				callNode.add(new CatalogingTreeNode(itemElement));
			}
		}
		m_bProgrammatic = true;
		try
		{
			m_model.setRoot(m_root);
		}
		finally
		{
			m_bProgrammatic = false;
		}
		setExpanded(titleNode, true);
		expandCallNumberNodes(null);
	}

	private CatalogingTreeNode findCallNumberNode(CatalogingTreeNode titleNode, String callNumber, String library)
	{
		for (int i = 0; i < titleNode.getChildCount(); i++)
		{
			CatalogingTreeNode node = (CatalogingTreeNode)titleNode.getChildAt(i);
			CatalogingTreeCallNumberElement e = (CatalogingTreeCallNumberElement)node.getUserObject();
			if (same(e.getCallNumber(), callNumber) && same(e.getLibrary(), library))
				return node;
		}
		return null;
	}

	private static boolean same(String a, String b)
	{
		return CatalogingTreeElement.safe(a).equals(CatalogingTreeElement.safe(b));
	}

	// ---------------------------------------------------------------- nodes

	/**
	 * @return the title node with the index, or null
	 */
	public CatalogingTreeNode getTitleNode(int index)
	{
		return (index >= 0 && index < m_root.getChildCount()) ? (CatalogingTreeNode)m_root.getChildAt(index) : null;
	}

	private List<CatalogingTreeNode> getCallNumberNodes()
	{
		List<CatalogingTreeNode> list = new ArrayList<CatalogingTreeNode>();
		for (int t = 0; t < m_root.getChildCount(); t++)
		{
			CatalogingTreeNode titleNode = (CatalogingTreeNode)m_root.getChildAt(t);
			for (int i = 0; i < titleNode.getChildCount(); i++)
				list.add((CatalogingTreeNode)titleNode.getChildAt(i));
		}
		return list;
	}

	public CatalogingTreeNode getFirstCallNumberNode()
	{
		List<CatalogingTreeNode> nodes = getCallNumberNodes();
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	public int getCallNumbersCount()
	{
		return getCallNumberNodes().size();
	}

	/**
	 * @return the first call number node with the call number, or null
	 */
	public CatalogingTreeNode findCallNumber(String callNumber)
	{
		for (CatalogingTreeNode node : getCallNumberNodes())
			if (same(((CatalogingTreeCallNumberElement)node.getUserObject()).getCallNumber(), callNumber))
				return node;
		return null;
	}

	/**
	 * @return the node of the identifier's call number, preferring the one holding its item
	 */
	public CatalogingTreeNode findCallNumber(ItemIdentifier id)
	{
		if (id == null)
			return null;
		CatalogingTreeNode itemNode = findItem(id);
		if (itemNode != null)
			return (CatalogingTreeNode)itemNode.getParent();
		return findCallNumber(id.getCallNumber());
	}

	/**
	 * @return the node of the item with the identifier's item ID (and call number if it has one)
	 */
	public CatalogingTreeNode findItem(ItemIdentifier id)
	{
		if (id == null || id.getItemID() == null || id.getItemID().length() == 0)
			return null;
		CatalogingTreeNode found = null;
		for (CatalogingTreeNode callNode : getCallNumberNodes())
		{
			String callNumber = ((CatalogingTreeCallNumberElement)callNode.getUserObject()).getCallNumber();
			for (int i = 0; i < callNode.getChildCount(); i++)
			{
				CatalogingTreeNode node = (CatalogingTreeNode)callNode.getChildAt(i);
				if (id.getItemID().equals(((CatalogingTreeItemElement)node.getUserObject()).getItemID()))
				{
					if (id.getCallNumber() == null || same(id.getCallNumber(), callNumber))
						return node;
					if (found == null)
						found = node;
				}
			}
		}
		return found;
	}

	/**
	 * @return an item ID of the call number that identifies it to the server, or null if it has
	 *         no items
	 */
	public String getAvailableItemId(CatalogingTreeNode callNumberNode)
	{
		if (callNumberNode == null)
			return null;
		String id = ((CatalogingTreeCallNumberElement)callNumberNode.getUserObject()).getData("NQ");
		if ((id == null || id.length() == 0) && callNumberNode.getChildCount() > 0)
			id = ((CatalogingTreeItemElement)((CatalogingTreeNode)callNumberNode.getChildAt(0)).getUserObject()).getItemID();
		return (id == null || id.length() == 0) ? null : id;
	}

	/**
	 * @return the lowest copy number from 1 not used by an item of the call number
	 */
	public short getAvailableCopyNumber(CatalogingTreeNode callNumberNode)
	{
		short n = 1;
		boolean bUsed = true;
		while (bUsed && callNumberNode != null)
		{
			bUsed = false;
			for (int i = 0; i < callNumberNode.getChildCount() && !bUsed; i++)
			{
				String copy = ((CatalogingTreeItemElement)((CatalogingTreeNode)callNumberNode.getChildAt(i)).getUserObject()).getCopyNumber();
				bUsed = Short.toString(n).equals(copy == null ? null : copy.trim());
			}
			if (bUsed)
				n++;
		}
		return n;
	}

	/**
	 * Removes the node from the tree and its element from the parent element.
	 */
	public void removeNode(CatalogingTreeNode node)
	{
		CatalogingTreeNode parent = (CatalogingTreeNode)node.getParent();
		if (parent == null)
			return;
		if (parent.getUserObject() != null)
			((CatalogingTreeElement)parent.getUserObject()).removeChild((CatalogingTreeElement)node.getUserObject());
		m_bProgrammatic = true;
		try
		{
			m_model.removeNodeFromParent(node);
		}
		finally
		{
			m_bProgrammatic = false;
		}
	}

	public void nodeChanged(CatalogingTreeNode node)
	{
		m_model.nodeChanged(node);
	}

	public void expandNode(CatalogingTreeNode node)
	{
		setExpanded(node, true);
	}

	/**
	 * @return for each call number node, keyed by its identifier's toString(), whether it is expanded
	 */
	public HashMap getCallNumberNodesExpandedStatus()
	{
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		for (CatalogingTreeNode node : getCallNumberNodes())
		{
			String key = ((CatalogingTreeCallNumberElement)node.getUserObject()).createItemIdentifier().toString();
			map.put(key, Boolean.valueOf(m_tree.isExpanded(new TreePath(node.getPath()))));
		}
		return map;
	}

	/**
	 * Expands or collapses each call number node as the map says (see
	 * getCallNumberNodesExpandedStatus); nodes not in the map, or all with a null map, follow setTreeExpanded.
	 */
	public void expandCallNumberNodes(HashMap expanded)
	{
		for (CatalogingTreeNode node : getCallNumberNodes())
		{
			Object value = (expanded == null) ? null :
					expanded.get(((CatalogingTreeCallNumberElement)node.getUserObject()).createItemIdentifier().toString());
			boolean bExpand = (value instanceof Boolean) ? ((Boolean)value).booleanValue() : m_bTreeExpanded;
			setExpanded(node, bExpand);
		}
	}

	/**
	 * Expands or collapses a node; a selection moved by a collapse is not vetoed.
	 */
	private void setExpanded(CatalogingTreeNode node, boolean bExpand)
	{
		TreePath path = new TreePath(node.getPath());
		m_bProgrammatic = true;
		try
		{
			if (bExpand)
				m_tree.expandPath(path);
			else
				m_tree.collapsePath(path);
		}
		finally
		{
			m_bProgrammatic = false;
		}
	}

	// ---------------------------------------------------------------- selection

	/**
	 * @return the selected paths (TreePath), or null if nothing is selected
	 */
	public List getSelectionPaths()
	{
		TreePath[] paths = m_tree.getSelectionPaths();
		if (paths == null)
			return null;
		List<TreePath> list = new ArrayList<TreePath>();
		for (int i = 0; i < paths.length; i++)
			list.add(paths[i]);
		return list;
	}

	/**
	 * @return the identifiers (ItemIdentifier) of the selected items
	 */
	public List getSelectedItems()
	{
		List<ItemIdentifier> list = new ArrayList<ItemIdentifier>();
		TreePath[] paths = m_tree.getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++)
		{
			Object element = ((CatalogingTreeNode)paths[i].getLastPathComponent()).getUserObject();
			if (element instanceof CatalogingTreeItemElement)
				list.add(((CatalogingTreeItemElement)element).createItemIdentifier());
		}
		return list;
	}

	/**
	 * @return the selected call number, or the call number of the selected item, or null
	 */
	public CatalogingTreeCallNumberElement getSelectedCallNumber()
	{
		TreePath path = m_tree.getSelectionPath();
		if (path == null)
			return null;
		CatalogingTreeNode node = (CatalogingTreeNode)path.getLastPathComponent();
		if (node.getUserObject() instanceof CatalogingTreeItemElement)
			node = (CatalogingTreeNode)node.getParent();
		return (node.getUserObject() instanceof CatalogingTreeCallNumberElement) ?
				(CatalogingTreeCallNumberElement)node.getUserObject() : null;
	}

	public int getSelectedRow()
	{
		return m_tree.getMinSelectionRow();
	}

	/**
	 * Selects the row, or the last row if there are fewer rows.
	 */
	public void setSelectedRow(int row)
	{
		int n = Math.min(row, m_tree.getRowCount() - 1);
		if (n >= 0)
			select(m_tree.getPathForRow(n));
	}

	/**
	 * Selects the item, or its call number if the item is not in the tree.
	 */
	public void selectItem(ItemIdentifier id)
	{
		CatalogingTreeNode node = findItem(id);
		if (node == null)
			node = findCallNumber(id);
		if (node != null)
			select(new TreePath(node.getPath()));
	}

	public void selectCallNumber(ItemIdentifier id)
	{
		CatalogingTreeNode node = findCallNumber(id);
		if (node != null)
			select(new TreePath(node.getPath()));
	}

	/**
	 * Selects the first item, or the first call number if there is no item.
	 */
	public void selectFirstItem()
	{
		for (CatalogingTreeNode node : getCallNumberNodes())
		{
			if (node.getChildCount() > 0)
			{
				select(new TreePath(((CatalogingTreeNode)node.getChildAt(0)).getPath()));
				return;
			}
		}
		CatalogingTreeNode first = getFirstCallNumberNode();
		if (first != null)
			select(new TreePath(first.getPath()));
	}

	private void select(TreePath path)
	{
		m_bProgrammatic = true;
		try
		{
			m_tree.setSelectionPath(path);
			m_tree.scrollPathToVisible(path);
		}
		finally
		{
			m_bProgrammatic = false;
		}
	}

	private void selectionChanged()
	{
		TreePath[] paths = m_tree.getSelectionPaths();
		boolean bValid = (paths != null && paths.length == 1);
		if (bValid && m_viewer != null)
		{
			Object element = ((CatalogingTreeNode)paths[0].getLastPathComponent()).getUserObject();
			if (element instanceof CatalogingTreeItemElement)
				m_viewer.displayItemInfo(m_viewer.createAdapter((CatalogingTreeItemElement)element));
			else if (element instanceof CatalogingTreeCallNumberElement)
				m_viewer.displayCallNumberInfo(m_viewer.createAdapter((CatalogingTreeCallNumberElement)element));
			else if (element instanceof CatalogingTreeTitleElement)
				m_viewer.displayTitleInfo(m_viewer.createAdapter((CatalogingTreeTitleElement)element));
		}
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, bValid ? SELECTION_VALID : SELECTION_INVALID);
		for (ActionListener l : new ArrayList<ActionListener>(m_selectionListeners))
			l.actionPerformed(event);
	}

	/**
	 * The node of the current tree that stands for a node of the tree before a reload.
	 */
	private TreePath mapPath(TreePath path)
	{
		Object element = ((CatalogingTreeNode)path.getLastPathComponent()).getUserObject();
		CatalogingTreeNode node = null;
		if (element instanceof CatalogingTreeItemElement)
			node = findItem(((CatalogingTreeItemElement)element).createItemIdentifier());
		else if (element instanceof CatalogingTreeCallNumberElement)
			node = findCallNumber(((CatalogingTreeCallNumberElement)element).getCallNumber());
		else
			node = getTitleNode(0);
		return (node == null) ? null : new TreePath(node.getPath());
	}

	/**
	 * Asks canSelect() before a selection the user makes; if the tree was reloaded meanwhile (a
	 * save), the requested nodes are looked up again.
	 */
	private class VetoSelectionModel
			extends DefaultTreeSelectionModel
	{
		public void setSelectionPaths(TreePath[] paths)
		{
			TreePath[] mapped = allow(paths);
			if (mapped != null)
				super.setSelectionPaths(mapped);
		}

		public void addSelectionPaths(TreePath[] paths)
		{
			TreePath[] mapped = allow(paths);
			if (mapped != null)
				super.addSelectionPaths(mapped);
		}

		private TreePath[] allow(TreePath[] paths)
		{
			if (m_bProgrammatic || paths == null || paths.length == 0 || isSameSelection(paths))
				return paths;
			int nGeneration = m_nGeneration;
			if (!canSelect())
				return null;
			if (nGeneration == m_nGeneration)
				return paths;
			List<TreePath> list = new ArrayList<TreePath>();
			for (int i = 0; i < paths.length; i++)
			{
				TreePath p = mapPath(paths[i]);
				if (p != null)
					list.add(p);
			}
			return list.isEmpty() ? null : list.toArray(new TreePath[list.size()]);
		}

		private boolean isSameSelection(TreePath[] paths)
		{
			TreePath[] current = getSelectionPaths();
			return current != null && current.length == 1 && paths.length == 1 && current[0].equals(paths[0]);
		}
	}
}
