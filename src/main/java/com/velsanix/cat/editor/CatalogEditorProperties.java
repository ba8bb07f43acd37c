/*
 * Defines the client-property names that configure catalog editor components, their default
 * values, and preset maps for browse and basic styles. Static helpers read and write those values
 * as Swing client properties on a JComponent, falling back to the defaults in
 * DEFAULT_EDITOR_PROPERTIES when a component has nothing assigned. A value may be a plain object
 * or a UIProperty, which holds only a UIManager key and is looked up each time it is read. Because
 * of that lookup, font and colour entries follow the current look and feel rather than a value
 * captured when the class loads.
 */
package com.velsanix.cat.editor;

import com.velsanix.cat.shared.util.ArrayUtilities;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * <code>CatalogEditorProperties</code> defines how the catalog editor's
 * components ought to look and behave.  These properties are intended
 * to be set as client properties.
 */
public class CatalogEditorProperties
{
	/**
	 * Values for the ShowFixedFields property. Numerically, BOTH (3) equals UPPER | LOWER (1 | 2),
	 * and NONE is 0.
	 */
	public static final int SHOW_FIXED_FIELDS_NONE = 0;
	public static final int SHOW_FIXED_FIELDS_UPPER = 1;
	public static final int SHOW_FIXED_FIELDS_LOWER = 2;
	public static final int SHOW_FIXED_FIELDS_BOTH = 3;

	/**
	 * Holds only the UIManager key "Table.font", not a Font, so each read returns whatever the
	 * look and feel supplies at that moment.
	 */
	public static final FontUIProperty TABLE_FONT_UI_PROPERTY =
			new FontUIProperty("Table.font");
	/**
	 * Reuses the table font's key, so the bold variant tracks the same UIManager entry and differs
	 * only in the style applied by FontUIProperty.get().
	 */
	public static final FontUIProperty TABLE_FONT_BOLD_UI_PROPERTY =
			new FontUIProperty(TABLE_FONT_UI_PROPERTY.getName(),
					Font.BOLD);
	public static final FontUIProperty TABLE_FONT_BOLD_ITALIC_UI_PROPERTY =
			new FontUIProperty(TABLE_FONT_UI_PROPERTY.getName(),
					Font.BOLD | Font.ITALIC);

	public static final ColorUIProperty PANEL_BACKGROUND_COLOR_UI_PROPERTY =
			new ColorUIProperty("Panel.background");

	/**
	 * Each property below is a NAME/DEFAULT pair, where the name is the client-property key. A
	 * default given as a FontUIProperty or ColorUIProperty is resolved through UIManager when
	 * read.
	 */
	public static final String READONLY_PROPERTY_NAME =
			"ReadOnly";
	public static final Boolean READONLY_PROPERTY_DEFAULT =
			Boolean.FALSE;

	public static final String EXPANDABLE_ROWS_PROPERTY_NAME =
			"ExpandableRows";
	public static final Boolean EXPANDABLE_ROWS_PROPERTY_DEFAULT =
			Boolean.TRUE;

	public static final String SHOW_LABELS_PROPERTY_NAME =
			"ShowLabels";
	public static final Boolean SHOW_LABELS_PROPERTY_DEFAULT =
			Boolean.TRUE;

	public static final String DISABLE_SHORTCUTS_PROPERTY_NAME =
			"DisableShortcuts";
	public static final Boolean DISABLE_SHORTCUTS_PROPERTY_DEFAULT =
			Boolean.TRUE;

	public static final String SHOW_DESCRIPTIONS_PROPERTY_NAME =
			"ShowDescriptions";
	public static final Boolean SHOW_DESCRIPTIONS_PROPERTY_DEFAULT =
			Boolean.TRUE;

	public static final String SHOW_STATUS_BAR_PROPERTY_NAME =
			"ShowStatusBar";
	public static final Boolean SHOW_STATUS_BAR_PROPERTY_DEFAULT =
			Boolean.TRUE;

	public static final String SHOW_ROW_HEADER_PROPERTY_NAME =
			"ShowRowHeader";
	public static final Boolean SHOW_ROW_HEADER_PROPERTY_DEFAULT =
			Boolean.TRUE;

	public static final String SHOW_COLUMN_HEADER_PROPERTY_NAME =
			"ShowColumnHeader";
	public static final Boolean SHOW_COLUMN_HEADER_PROPERTY_DEFAULT =
			Boolean.TRUE;

	public static final String SHOW_FIXED_FIELDS_PROPERTY_NAME =
			"ShowFixedFields";
	/**
	 * By default only the upper fixed fields are shown; the presets below switch this to LOWER.
	 */
	public static final Integer SHOW_FIXED_FIELDS_PROPERTY_DEFAULT =
			new Integer(SHOW_FIXED_FIELDS_UPPER);

	public static final String FIXED_FIELD_COLUMNS_PROPERTY_NAME =
			"FixedFieldColumns";
	public static final Integer FIXED_FIELD_COLUMNS_PROPERTY_DEFAULT =
			new Integer(4);

	public static final String FIXED_FIELD_INITIAL_ROWS_VISIBLE_PROPERTY_NAME =
			"FixedFieldInitialRowsVisible";
	public static final Integer FIXED_FIELD_INITIAL_ROWS_VISIBLE_PROPERTY_DEFAULT =
			new Integer(6);

	public static final String LABEL_FOREGROUND_COLOR_PROPERTY_NAME =
			"LabelForegroundColor";
	public static final Color LABEL_FOREGROUND_COLOR_PROPERTY_DEFAULT =
			Color.black;

	public static final String LABEL_BACKGROUND_COLOR_PROPERTY_NAME =
			"LabelBackgroundColor";
	public static final Color LABEL_BACKGROUND_COLOR_PROPERTY_DEFAULT =
			Color.lightGray;

	public static final String LABEL_FONT_PROPERTY_NAME=
			"LabelFont";
	public static final FontUIProperty LABEL_FONT_PROPERTY_DEFAULT =
			TABLE_FONT_UI_PROPERTY;

	public static final String DESCRIPTION_FOREGROUND_COLOR_PROPERTY_NAME =
			"DescriptionForegroundColor";
	public static final Color DESCRIPTION_FOREGROUND_COLOR_PROPERTY_DEFAULT =
			Color.black;

	public static final String DESCRIPTION_BACKGROUND_COLOR_PROPERTY_NAME =
			"DescriptionBackgroundColor";
	public static final Color DESCRIPTION_BACKGROUND_COLOR_PROPERTY_DEFAULT =
			Color.lightGray;

	public static final String DESCRIPTION_FONT_PROPERTY_NAME =
			"DescriptionFont";
	public static final FontUIProperty DESCRIPTION_FONT_PROPERTY_DEFAULT =
			TABLE_FONT_UI_PROPERTY;

	public static final String READWRITE_TEXT_FOREGROUND_COLOR_PROPERTY_NAME =
			"ReadWriteTextForegroundColor";
	public static final Color READWRITE_TEXT_FOREGROUND_COLOR_PROPERTY_DEFAULT =
			Color.black;

	public static final String READWRITE_TEXT_BACKGROUND_COLOR_PROPERTY_NAME =
			"ReadWriteTextBackgroundColor";
	public static final Color READWRITE_TEXT_BACKGROUND_COLOR_PROPERTY_DEFAULT =
			Color.white;

	public static final String READWRITE_TEXT_FONT_PROPERTY_NAME =
			"ReadWriteTextFont";
	public static final FontUIProperty READWRITE_TEXT_FONT_PROPERTY_DEFAULT =
			TABLE_FONT_UI_PROPERTY;

	public static final String READONLY_TEXT_FOREGROUND_COLOR_PROPERTY_NAME =
			"ReadOnlyTextForegroundColor";
	public static final Color READONLY_TEXT_FOREGROUND_COLOR_PROPERTY_DEFAULT =
			Color.gray;

	public static final String READONLY_TEXT_BACKGROUND_COLOR_PROPERTY_NAME =
			"ReadOnlyTextBackgroundColor";
	public static final Color READONLY_TEXT_BACKGROUND_COLOR_PROPERTY_DEFAULT =
			Color.white;

	public static final String READONLY_TEXT_FONT_PROPERTY_NAME =
			"ReadOnlyTextFont";
	public static final FontUIProperty READONLY_TEXT_FONT_PROPERTY_DEFAULT =
			TABLE_FONT_UI_PROPERTY;

	public static final String ERROR_TEXT_COLOR_PROPERTY_NAME =
			"ErrorTextColor";
	public static final Color ERROR_TEXT_COLOR_PROPERTY_DEFAULT =
			Color.red;

	/**
	 * Registry of every defined property. isProperty(), getPropertyDefault(), getPropertyNames()
	 * and getProperties() all consult it, so a new property must be added here to be recognised.
	 * Every value listed is non-null, which isProperty() relies on.
	 */
	public static final Map DEFAULT_EDITOR_PROPERTIES =
			ArrayUtilities.asMap(new Object[][] {
					{ READONLY_PROPERTY_NAME, READONLY_PROPERTY_DEFAULT },
					{ EXPANDABLE_ROWS_PROPERTY_NAME, EXPANDABLE_ROWS_PROPERTY_DEFAULT },
					{ SHOW_LABELS_PROPERTY_NAME, SHOW_LABELS_PROPERTY_DEFAULT },
					{ SHOW_DESCRIPTIONS_PROPERTY_NAME, SHOW_DESCRIPTIONS_PROPERTY_DEFAULT },
					{ SHOW_STATUS_BAR_PROPERTY_NAME, SHOW_STATUS_BAR_PROPERTY_DEFAULT },
					{ SHOW_ROW_HEADER_PROPERTY_NAME, SHOW_ROW_HEADER_PROPERTY_DEFAULT },
					{ SHOW_COLUMN_HEADER_PROPERTY_NAME, SHOW_COLUMN_HEADER_PROPERTY_DEFAULT },
					{ SHOW_FIXED_FIELDS_PROPERTY_NAME, SHOW_FIXED_FIELDS_PROPERTY_DEFAULT },
					{ FIXED_FIELD_COLUMNS_PROPERTY_NAME, FIXED_FIELD_COLUMNS_PROPERTY_DEFAULT },
					{ FIXED_FIELD_INITIAL_ROWS_VISIBLE_PROPERTY_NAME,
							FIXED_FIELD_INITIAL_ROWS_VISIBLE_PROPERTY_DEFAULT },
					{ LABEL_FOREGROUND_COLOR_PROPERTY_NAME, LABEL_FOREGROUND_COLOR_PROPERTY_DEFAULT },
					{ LABEL_BACKGROUND_COLOR_PROPERTY_NAME, LABEL_BACKGROUND_COLOR_PROPERTY_DEFAULT },
					{ LABEL_FONT_PROPERTY_NAME, LABEL_FONT_PROPERTY_DEFAULT },
					{ DESCRIPTION_FOREGROUND_COLOR_PROPERTY_NAME,
							DESCRIPTION_FOREGROUND_COLOR_PROPERTY_DEFAULT },
					{ DESCRIPTION_BACKGROUND_COLOR_PROPERTY_NAME,
							DESCRIPTION_BACKGROUND_COLOR_PROPERTY_DEFAULT },
					{ DESCRIPTION_FONT_PROPERTY_NAME, DESCRIPTION_FONT_PROPERTY_DEFAULT },
					{ DISABLE_SHORTCUTS_PROPERTY_NAME, DISABLE_SHORTCUTS_PROPERTY_DEFAULT },
					{ READWRITE_TEXT_FOREGROUND_COLOR_PROPERTY_NAME,
							READWRITE_TEXT_FOREGROUND_COLOR_PROPERTY_DEFAULT },
					{ READWRITE_TEXT_BACKGROUND_COLOR_PROPERTY_NAME,
							READWRITE_TEXT_BACKGROUND_COLOR_PROPERTY_DEFAULT },
					{ READWRITE_TEXT_FONT_PROPERTY_NAME, READWRITE_TEXT_FONT_PROPERTY_DEFAULT },
					{ READONLY_TEXT_FOREGROUND_COLOR_PROPERTY_NAME,
							READONLY_TEXT_FOREGROUND_COLOR_PROPERTY_DEFAULT },
					{ READONLY_TEXT_BACKGROUND_COLOR_PROPERTY_NAME,
							READONLY_TEXT_BACKGROUND_COLOR_PROPERTY_DEFAULT },
					{ READONLY_TEXT_FONT_PROPERTY_NAME, READONLY_TEXT_FONT_PROPERTY_DEFAULT },
					{ ERROR_TEXT_COLOR_PROPERTY_NAME, ERROR_TEXT_COLOR_PROPERTY_DEFAULT }
			}, true);

	/**
	 * Partial map of overrides for a read-only browse style. Its keys are a subset of the
	 * registry, so writing it with putProperties() changes only these entries and leaves the rest
	 * at whatever the component already holds.
	 */
	public static final Map BROWSE_STYLE_EDITOR_PROPERTIES =
			ArrayUtilities.asMap(new Object[][] {
					{ READONLY_PROPERTY_NAME, Boolean.TRUE },
					{ LABEL_FONT_PROPERTY_NAME, TABLE_FONT_BOLD_UI_PROPERTY },
					{ LABEL_BACKGROUND_COLOR_PROPERTY_NAME, PANEL_BACKGROUND_COLOR_UI_PROPERTY },
					{ DESCRIPTION_FONT_PROPERTY_NAME, TABLE_FONT_BOLD_UI_PROPERTY },
					{ DESCRIPTION_BACKGROUND_COLOR_PROPERTY_NAME, PANEL_BACKGROUND_COLOR_UI_PROPERTY },
					{ READONLY_TEXT_FOREGROUND_COLOR_PROPERTY_NAME, Color.black },
					{ READONLY_TEXT_BACKGROUND_COLOR_PROPERTY_NAME, PANEL_BACKGROUND_COLOR_UI_PROPERTY },
					{ SHOW_FIXED_FIELDS_PROPERTY_NAME, new Integer(SHOW_FIXED_FIELDS_LOWER) }
			}, true);

	/**
	 * Partial map that hides labels, descriptions, the status bar and the row header, disables row
	 * expansion, and shows the lower fixed fields.
	 */
	public static final Map BASIC_STYLE_EDITOR_PROPERTIES =
			ArrayUtilities.asMap(new Object[][] {
					{ EXPANDABLE_ROWS_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_LABELS_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_DESCRIPTIONS_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_STATUS_BAR_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_ROW_HEADER_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_FIXED_FIELDS_PROPERTY_NAME, new Integer(SHOW_FIXED_FIELDS_LOWER) }
			}, true);

	/**
	 * Union of the browse and basic presets, with the same value for every shared key
	 * (ShowFixedFields is LOWER in both).
	 */
	public static final Map BASIC_BROWSE_STYLE_EDITOR_PROPERTIES =
			ArrayUtilities.asMap(new Object[][] {
					{ READONLY_PROPERTY_NAME, Boolean.TRUE },
					{ EXPANDABLE_ROWS_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_LABELS_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_DESCRIPTIONS_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_STATUS_BAR_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_ROW_HEADER_PROPERTY_NAME, Boolean.FALSE },
					{ SHOW_FIXED_FIELDS_PROPERTY_NAME, new Integer(SHOW_FIXED_FIELDS_LOWER) },
					{ LABEL_FONT_PROPERTY_NAME, TABLE_FONT_BOLD_UI_PROPERTY },
					{ LABEL_BACKGROUND_COLOR_PROPERTY_NAME, PANEL_BACKGROUND_COLOR_UI_PROPERTY },
					{ DESCRIPTION_FONT_PROPERTY_NAME, TABLE_FONT_BOLD_UI_PROPERTY },
					{ DESCRIPTION_BACKGROUND_COLOR_PROPERTY_NAME, PANEL_BACKGROUND_COLOR_UI_PROPERTY },
					{ READONLY_TEXT_FOREGROUND_COLOR_PROPERTY_NAME, Color.black },
					{ READONLY_TEXT_BACKGROUND_COLOR_PROPERTY_NAME, PANEL_BACKGROUND_COLOR_UI_PROPERTY }
			}, true);

	/**
	 * Private sentinel, compared by identity, that lets getProperty() tell "use the registered
	 * default" apart from a caller who explicitly passes null as the default.
	 */
	private static final Object USE_PROPERTY_DEFAULT = new Object();

	/**
	 * Works only because every registry value is non-null. A name missing from the registry gives
	 * get() == null, so the method returns false.
	 */
	public static boolean isProperty(Object propertyName)
	{

		/*
			isProperty() returns true if propertyName represents a defined property.
		*/

		return propertyName != null &&
				DEFAULT_EDITOR_PROPERTIES.get(propertyName) != null;
	}

	public static Object getPropertyDefault(Object propertyName)
	{

		/*
			getPropertyDefault() returns the default value associated with propertyName,
			resolving UIProperty instances to their current value, or null if none is
			associated.
		*/

		if (propertyName == null)
		{
			return null;
		}
		// A name absent from the registry yields null here and is returned as null.
		Object valueOrUIProperty = DEFAULT_EDITOR_PROPERTIES.get(propertyName);
		// UIProperty defaults are resolved now. For example, LABEL_FONT returns UIManager's
		// current "Table.font", or null if that entry is not a Font.
		return valueOrUIProperty instanceof UIProperty ?
				((UIProperty)valueOrUIProperty).get() : valueOrUIProperty;
	}

	/**
	 * Only names from the registry are returned. The array holds toString() of each non-null key,
	 * in the registry's key iteration order.
	 */
	public static String[] getPropertyNames()
	{

		/*
			getPropertyNames() returns the property names.
		*/

		Iterator propertyNames = DEFAULT_EDITOR_PROPERTIES.keySet().iterator();
		if (propertyNames == null)
		{
			return null;
		}
		ArrayList propertyNameArray = new ArrayList();
		while (propertyNames.hasNext())
		{
			Object propertyName = propertyNames.next();
			if (propertyName == null)
			{
				continue;
			}
			propertyNameArray.add(propertyName.toString());
		}
		return (String[])propertyNameArray.toArray(new String[propertyNameArray.size()]);
	}

	/**
	 * Passes the sentinel so that a missing value falls back to the registry default, not to null.
	 */
	public static Object getProperty(JComponent component, Object propertyName)
	{

		/*
			getProperty() returns the value of propertyName assigned to component, or the
			property's default value if no value is assigned to component.  If propertyName
			or component is null, null is returned.
		*/

		return getProperty(component, propertyName, USE_PROPERTY_DEFAULT);
	}

	public static Object getProperty(JComponent component, Object propertyName,
			Object defaultValue)
	{

		/*
			getProperty() returns the value of propertyName assigned to component, or
			defaultValue if no value is assigned to component.  If propertyName or
			component is null, null is returned.
		*/

		if (component == null || propertyName == null)
		{
			return null;
		}
		Object value = component.getClientProperty(propertyName);
		// A stored UIProperty is resolved at read time. If UIManager has no suitable value it
		// resolves to null, and the fallback below then applies.
		if (value instanceof UIProperty)
		{
			value = ((UIProperty)value).get();
		}
		if (value == null)
		{
			// Identity check against the sentinel. An explicit null default therefore returns null
			// for an unset property instead of the registry default.
			if (defaultValue == USE_PROPERTY_DEFAULT)
			{
				value = getPropertyDefault(propertyName);
			}
			else
			{
				value = defaultValue;
			}
		}
		return value;
	}

	/**
	 * No check that propertyName is in the registry. An unknown name with a null value gets a null
	 * default.
	 */
	public static void putProperty(JComponent component, Object propertyName,
			Object value)
	{

		/*
			putProperty() assigns value to propertyName in component.  If value is null, the
			property for propertyName assigned to component will be set to the default value
			as defined by getPropertyDefault().
		*/

		if (component == null || propertyName == null)
		{
			return;
		}
		// The default is stored already resolved, so a UIProperty default is written as the Font
		// or Color UIManager holds now, not as the UIProperty. If it resolves to null, Swing's
		// putClientProperty removes the key instead.
		component.putClientProperty(propertyName,
				value != null ? value : getPropertyDefault(propertyName));
	}

	/**
	 * Unlike getProperty(), values are returned as stored, so UIProperty instances may appear
	 * unresolved. Unset properties and names outside the registry are left out. A component with
	 * nothing assigned gives an empty map, not null.
	 */
	public static Map getProperties(JComponent component)
	{

		/*
			getProperties() returns a map of the currently assigned properies and their
			values for properties assigned to component.
		*/

		if (component == null)
		{
			return null;
		}
		Iterator propertyNames = DEFAULT_EDITOR_PROPERTIES.keySet().iterator();
		if (propertyNames == null)
		{
			return null;
		}
		Map properties = new Hashtable();
		while (propertyNames.hasNext())
		{
			Object propertyName = propertyNames.next();
			if (propertyName == null)
			{
				continue;
			}
			// Hashtable rejects null values, so unset properties must be skipped before put().
			Object value = component.getClientProperty(propertyName);
			if (value == null)
			{
				continue;
			}
			properties.put(propertyName, value);
		}
		return properties;
	}

	/**
	 * Keys are written as given, without checking them against the registry, so presets and
	 * arbitrary maps apply alike.
	 */
	public static void putProperties(JComponent component, Map properties)
	{

		/*
			putProperties() assigns a map of properties and their values to component.
		*/

		if (component == null || properties == null)
		{
			return;
		}
		Iterator propertyNames = properties.keySet().iterator();
		if (propertyNames == null)
		{
			return;
		}
		while (propertyNames.hasNext())
		{
			Object propertyName = propertyNames.next();
			if (propertyName == null)
			{
				continue;
			}
			Object value = properties.get(propertyName);
			// Null values are skipped, so this method cannot clear a property; use putProperty()
			// with null to reset one to its default.
			if (value == null)
			{
				continue;
			}
			component.putClientProperty(propertyName, value);
		}
	}

	/**
	 * Only static members are used; no instances are created.
	 */
	private CatalogEditorProperties()
	{
	}

	/**
	 * Wraps a UIManager key so that the value is looked up on every get() call and is never
	 * cached.
	 */
	public static class UIProperty
	{

		/*
			UIProperty is a base class for defined UI properties.
		*/

		private final String m_name;

		public UIProperty(String name)
		{

			/*
				UIProperty() constructs a new UI property.
			*/

			m_name = name;
		}

		/**
		 * Returns null when UIManager has no entry for the name.
		 */
		public Object get()
		{

			/*
				get() returns the current value of the property.
			*/

			return UIManager.get(m_name);
		}

		public String getName()
		{

			/*
				getName() returns the name of the property.
			*/

			return m_name;
		}
	}

	/**
	 * Narrows the looked-up value to a Color.
	 */
	public static class ColorUIProperty
			extends UIProperty
	{

		/*
			ColorUIProperty represents a color UI property.
		*/

		public ColorUIProperty(String name)
		{

			/*
				ColorUIProperty() constructs a new color UI property.
			*/

			super(name);
		}

		public Object get()
		{

			/*
				get() returns the value of the property.
			*/

			Object value = super.get();
			// Any non-Color UIManager value, or a missing one, is reported as null, so
			// getProperty() falls back to a default.
			return value instanceof Color ? (Color)value : null;
		}

		/**
		 * The cast is valid because get() returns only a Color or null.
		 */
		public Color getColor()
		{

			/*
				getColor() returns the current value of the color property.
			*/

			return (Color)get();
		}
	}

	/**
	 * Narrows the looked-up value to a Font and optionally applies a style.
	 */
	public static class FontUIProperty
			extends UIProperty
	{

		/*
			FontUIProperty represents a font UI property.
		*/

		private final int m_style;

		public FontUIProperty(String name)
		{

			/*
				FontUIProperty() constructs a new font UI property.
			*/

			this(name, Font.PLAIN);
		}

		public FontUIProperty(String name, int style)
		{

			/*
				FontUIProperty() constructs a new font UI property.
			*/

			super(name);
			// Style is a java.awt.Font style mask: PLAIN (0), BOLD (1), ITALIC (2), or a
			// combination such as BOLD | ITALIC (3).
			m_style = style;
		}

		public Object get()
		{

			/*
				get() returns the value of the property.
			*/

			Object value = super.get();
			// For PLAIN the UIManager font is returned unchanged. Any other style makes a derived
			// copy: a 12-point plain "Table.font" with style BOLD becomes a 12-point bold font.
			// Non-Font values give null.
			return value instanceof Font ?
					m_style == Font.PLAIN ? (Font)value :
							((Font)value).deriveFont(m_style) : null;
		}

		/**
		 * Returns null when UIManager holds no Font for the name.
		 */
		public Font getFont()
		{

			/*
				getFont() returns the current value of the font property.
			*/

			return (Font)get();
		}
	}
}
