/* Stand-in for the maker's lookup components: the accountability view of a title. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.DisplayPolicy;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.SimpleData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * Shows the accountability fields of a display-item reply: its fields whose codes start with
 * "g" (gE and the ones after it), in reply order.
 */
public class AccountabilityPanel
		extends RecordViewPanel
{
	public AccountabilityPanel(DataSpace ds)
	{
		List<String> codes = new ArrayList<String>();
		for (Object node : ds.getNodes())
		{
			if (node instanceof SimpleData && ((SimpleData)node).getCode().startsWith("g") && !codes.contains(((SimpleData)node).getCode()))
				codes.add(((SimpleData)node).getCode());
		}
		setDisplayPolicy(DisplayPolicy.createDisplayPolicy(codes.toArray(new String[codes.size()])));
		update(ds);
	}

	/**
	 * @return a scroll pane holding this panel
	 */
	public JScrollPane addToScrollPane()
	{
		JScrollPane scrollPane = new JScrollPane(this);
		scrollPane.setBorder(null);
		return scrollPane;
	}
}
