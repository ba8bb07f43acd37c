/* Stand-in for the maker's record model library (hatwrapper record): control field contents. */
package com.velsanix.hatwrapper.record;

/**
 * The contents of a control field (001-009).
 */
public class MarcRecordControlFieldContents
	extends FieldContents
{
}
