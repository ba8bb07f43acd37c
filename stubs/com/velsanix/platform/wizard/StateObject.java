/* Stand-in for the maker's wizard state object: only the orientation helper is used. */
package com.velsanix.platform.wizard;

import java.awt.Component;
import java.awt.ComponentOrientation;

/**
 * Wizard-wide helpers.
 */
public class StateObject
{
	/** Applies the orientation to the component and everything it holds. */
	public static void setOrientation(Component component, ComponentOrientation orientation)
	{
		if (component != null)
			component.applyComponentOrientation(orientation);
	}
}
