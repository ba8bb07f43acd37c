/* Stand-in for the maker's server wrapper library: a policy code with its description. */
package com.velsanix.hatwrapper;

/**
 * A code (what the server stores) and its value (what the user reads).
 */
public interface ICodeValuePair
{
	public String getCode();

	public String getValue();
}
