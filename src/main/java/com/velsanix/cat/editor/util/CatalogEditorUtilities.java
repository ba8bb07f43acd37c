/*
 * Shared helpers for the catalog record editor. They switch a record's event listeners off and
 * back on, find the editor or window that encloses a Swing component, show option dialogs titled
 * after that window, size table rows to a rendered component, check values against one-character
 * patterns, and build labels, descriptions and help lines for record fields from a record policy.
 * The listener helpers work as a pair: the first call returns the prior states, and the restoring
 * overload puts them back. The tag text helpers look up a tag's PolicyInfo, then pass its label or
 * description and its flags through the format methods, which append localized repeatable and
 * obsolete markers.
 */
package com.velsanix.cat.editor.util;

import com.velsanix.cat.editor.CatalogEditor;
import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy.PolicyInfo;
import com.velsanix.cat.shared.util.VelsanixUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordFieldContents;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventListener;
import com.velsanix.platform.graphics.BuiltinDialog;
import com.velsanix.platform.translation.Translation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Static helper class whose only fields are constants, so each method depends only on its
 * arguments and the Swing and policy objects passed in.
 */
public class CatalogEditorUtilities {
    /**
     * Translation keys for the fixed words of labels and help text; they reach the user only
     * through localize, either alone or wrapped in the bracketed forms below.
     */
    public static final String TAG = "$<cat_record_editor_tag>";
    public static final String CONTENTS = "$<cat_record_editor_contents>";
    public static final String OBSOLETE = "$<cat_record_editor_obsolete>";
    public static final String OBSOLETE_SHORT = "$<cat_record_editor_obsolete_short>";
    public static final String REPEATABLE = "$<cat_record_editor_repeatable>";
    public static final String REPEATABLE_SHORT = "$<cat_record_editor_repeatable_short>";
    public static final String UNDEFINED = "$<cat_record_editor_undefined>";
    
    /**
     * Aliases of JOptionPane option types, so callers of showMessage need not use JOptionPane
     * directly; the default is the single OK button.
     */
    public static final int SHOW_MESSAGE_OPTION_OK = JOptionPane.DEFAULT_OPTION;
    public static final int SHOW_MESSAGE_OPTION_YES_NO = JOptionPane.YES_NO_OPTION;
    public static final int SHOW_MESSAGE_OPTION_YES_NO_CANCEL = JOptionPane.YES_NO_CANCEL_OPTION;
    public static final int SHOW_MESSAGE_OPTION_OK_CANCEL = JOptionPane.OK_CANCEL_OPTION;
    public static final int SHOW_MESSAGE_OPTION_DEFAULT = SHOW_MESSAGE_OPTION_OK;
    
    /**
     * Aliases of JOptionPane message types, which choose the dialog icon; the default shows no
     * icon.
     */
    public static final int SHOW_MESSAGE_ICON_NONE = JOptionPane.PLAIN_MESSAGE;
    public static final int SHOW_MESSAGE_ICON_ERROR = JOptionPane.ERROR_MESSAGE;
    public static final int SHOW_MESSAGE_ICON_INFORMATION = JOptionPane.INFORMATION_MESSAGE;
    public static final int SHOW_MESSAGE_ICON_WARNING = JOptionPane.WARNING_MESSAGE;
    public static final int SHOW_MESSAGE_ICON_QUESTION = JOptionPane.QUESTION_MESSAGE;
    public static final int SHOW_MESSAGE_ICON_DEFAULT = SHOW_MESSAGE_ICON_NONE;
    
    /**
     * Codes to compare with showMessage results. OK and YES share JOptionPane.YES_OPTION, so an OK
     * click and a Yes click give the same number; CLOSED is also what a headless environment
     * yields.
     */
    public static final int SHOW_MESSAGE_RETURN_OK = JOptionPane.YES_OPTION;
    public static final int SHOW_MESSAGE_RETURN_CANCEL = JOptionPane.CANCEL_OPTION;
    public static final int SHOW_MESSAGE_RETURN_YES = JOptionPane.YES_OPTION;
    public static final int SHOW_MESSAGE_RETURN_NO = JOptionPane.NO_OPTION;
    public static final int SHOW_MESSAGE_RETURN_CLOSED = JOptionPane.CLOSED_OPTION;
    
    /**
     * Bit masks tested against PolicyInfo flags; a value of 3 sets both, and the format methods
     * then append the repeatable marker before the obsolete one.
     */
    static final int FLAG_REPEATABLE = 0x01;
    static final int FLAG_OBSOLETE = 0x02;
    
    /**
     * Characters a pattern is compared with: '#' asks for digits and '*' for letters, digits or
     * spaces; the date character is recognised by isDateValuePattern, but matchesValuePattern has
     * no branch for it.
     */
    static final char NUMERIC_PATTERN_CHARACTER = '#';
    static final char ALPHANUMERIC_PATTERN_CHARACTER = '*';
    static final char DATE_PATTERN_CHARACTER = '\u00a5';
    static final char SPACE = ' ';
    static final char COMMA = ',';
    static final char SHORT_DASH = '-';
    static final char LONG_DASH = '-';
    static final char OPEN_SINGLE_QUOTE = '\'';
    static final char CLOSE_SINGLE_QUOTE = '\'';
    
    /**
     * Text separators built from the characters above: a single space, a comma followed by a
     * space, and a dash with a space on each side.
     */
    static final String SPACE_SEPARATOR = String.valueOf(SPACE);
    static final String COMMA_SEPARATOR = String.valueOf(COMMA) + SPACE_SEPARATOR;
    static final String DASH_SEPARATOR = String.valueOf(SPACE) + String.valueOf(LONG_DASH) + String.valueOf(SPACE);
    
    /**
     * Keys wrapped in square brackets, or angle brackets for the undefined marker, before they are
     * localized; the long forms are used when prefixed is true and the short forms otherwise.
     */
    static final String _OBSOLETE = "[" + OBSOLETE + "]";
    static final String _OBSOLETE_SHORT = "[" + OBSOLETE_SHORT + "]";
    static final String _REPEATABLE = "[" + REPEATABLE + "]";
    static final String _REPEATABLE_SHORT = "[" + REPEATABLE_SHORT + "]";
    static final String _UNDEFINED = "<" + UNDEFINED + ">";
    
    /**
     * Sets every listener of the record to the given state with no class filter; keep the returned
     * array to restore the listeners later.
     */
    public static ListenerState[] enableListeners(CatalogRecord record, boolean enabled) {
        return enableListeners(record, enabled, null);
    }

    /**
     * Walks the record's listeners by index. For each non-null one that is an instance of
     * listenerClass, or any listener when listenerClass is null, it saves the current enabled flag
     * and then sets the new one. Saving before setting is what lets enableListeners(record,
     * states) undo the change. A null record gives null, and an empty array means nothing matched.
     */
    public static ListenerState[] enableListeners(CatalogRecord record, boolean enabled, Class listenerClass) {
        if (record == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        int eventListenerCount = record.getEventListenerCount();
        for (int i = 0; i < eventListenerCount; i++) {
            CatalogRecordEventListener listener = record.getEventListener(i);
            if (listener != null) {
                if (listenerClass == null || listenerClass.isInstance(listener)) {
                    list.add(new ListenerState(listener, listener.isEnabled()));
                    listener.setEnabled(enabled);
                }
            }
        }
        return (ListenerState[])list.toArray(new ListenerState[list.size()]);
    }
    
    /**
     * Restores the flags saved by an earlier call. A saved listener that is no longer registered
     * on the record is skipped and left as it is. The returned array holds each restored
     * listener's flag as it was just before this call, so passing it back in reverses the restore.
     * A null record or null states gives null.
     */
    public static ListenerState[] enableListeners(CatalogRecord record, ListenerState[] states) {
        if (record == null || states == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < states.length; i++) {
            ListenerState state = states[i];
            if (state != null && state.m_listener != null) {
                if (record.isEventListener(state.m_listener)) {
                    list.add(new ListenerState(state.m_listener, state.m_listener.isEnabled()));
                    state.m_listener.setEnabled(state.m_enabled);
                }
            }
        }
        return (ListenerState[])list.toArray(new ListenerState[list.size()]);
    }

    /**
     * Climbs the AWT parent chain starting at the component itself, so a CatalogEditor passed
     * directly is returned; gives null when no ancestor is an editor or the component is null.
     */
    public static CatalogEditor getEditor(Component component) {
        Component current;
        
        for (current = component; current != null; current = current.getParent()) {
            if (current instanceof CatalogEditor) {
                return (CatalogEditor)current;
            }
        }
        return null;
    }
    
    /**
     * Returns the nearest Window or JInternalFrame that holds the component, whichever comes first
     * walking up. An internal frame is therefore found before the outer window around it, and
     * showMessage uses the internal frame's own title.
     */
    public static Component getWindowComponent(Component component) {
        Component current;
        
        for (current = component; current != null; current = current.getParent()) {
            if (current instanceof Window) {
                return (Window)current;
            } else if (current instanceof JInternalFrame) {
                return (JInternalFrame)current;
            }
        }
        return null;
    }
    
    /**
     * Only Frame, Dialog and JInternalFrame give a title here; any other component, including a
     * Window that is neither, and null give null.
     */
    public static String getWindowTitle(Component component) {
        if (component instanceof Frame) {
            return ((Frame)component).getTitle();
        } else if (component instanceof Dialog) {
            return ((Dialog)component).getTitle();
        } else if (component instanceof JInternalFrame) {
            return ((JInternalFrame)component).getTitle();
        }
        return null;
    }

    /**
     * Plain dialog with an OK button and no icon, shown now or deferred according to later.
     */
    public static int showMessage(Component component, String message, boolean beep, boolean later) {
        return showMessage(component, message, SHOW_MESSAGE_OPTION_DEFAULT, SHOW_MESSAGE_ICON_DEFAULT, beep, later);
    }

    public static int showMessage(Component component, String message, int option, boolean beep, boolean later) {
        return showMessage(component, message, option, SHOW_MESSAGE_ICON_DEFAULT, beep, later);
    }

    /**
     * When later is true, the dialog is queued on the event dispatch thread and this method
     * returns SHOW_MESSAGE_RETURN_OK at once, before the user has answered, so a deferred call
     * cannot tell which button was pressed. Otherwise the dialog is shown now and the pressed
     * button is returned.
     */
    public static int showMessage(final Component component, final String message, final int option, final int icon, boolean beep, boolean later) {
        if (later) {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        showMessage(component, message, option, icon, beep);
                    }
                }
            );
            return SHOW_MESSAGE_RETURN_OK;
        }
        return showMessage(component, message, option, icon, beep);
    }
    
    public static int showMessage(Component component, String message) {
        return showMessage(component, message, SHOW_MESSAGE_OPTION_DEFAULT, SHOW_MESSAGE_ICON_DEFAULT, false);
    }

    public static int showMessage(Component component, String message, boolean beep) {
        return showMessage(component, message, SHOW_MESSAGE_OPTION_DEFAULT, SHOW_MESSAGE_ICON_DEFAULT, beep);
    }

    public static int showMessage(Component component, String message, int option, boolean beep) {
        return showMessage(component, message, option, SHOW_MESSAGE_ICON_DEFAULT, beep);
    }

    /**
     * Core dialog routine that every other showMessage overload reaches. The title comes from the
     * component's enclosing window, and both the message and the title go through
     * Translation.translate before the option pane is built. The beep sounds before the dialog is
     * displayed.
     */
    public static int showMessage(Component component, String message, int option, int icon, boolean beep) {
        String title = getWindowTitle(getWindowComponent(component));
        if (beep) {
            Toolkit.getDefaultToolkit().beep();
        }
        try {
            // When the component's parent is a JViewport, as with the view of a scroll pane, the
            // viewport becomes the dialog parent; otherwise the component itself is the parent.
            Container parent = (component != null) ? component.getParent() : null;
            String text = Translation.translate(message);
            String titleText = Translation.translate(title);
            JOptionPane pane = BuiltinDialog.createOptionDialog(text, icon, option);
            BuiltinDialog.displayOptionDialog((parent instanceof JViewport) ? parent : (Container)component, pane, titleText, (String)null);
            return BuiltinDialog.getOptionSelectedButton(pane);
        } catch (HeadlessException e) {
            return SHOW_MESSAGE_RETURN_CLOSED;
        }
    }
    
    /**
     * Error dialogs always use a single OK button and the error icon; the shorter overloads set
     * beep and later to false.
     */
    public static int showErrorMessage(Component component, String message) {
        return showErrorMessage(component, message, false, false);
    }

    public static int showErrorMessage(Component component, String message, boolean beep) {
        return showErrorMessage(component, message, beep, false);
    }

    public static int showErrorMessage(Component component, String message, boolean beep, boolean later) {
        return showMessage(component, message, SHOW_MESSAGE_OPTION_OK, SHOW_MESSAGE_ICON_ERROR, beep, later);
    }

    /**
     * Information dialogs use a single OK button and the information icon, with the same defaults
     * for beep and later.
     */
    public static int showInformationMessage(Component component, String message) {
        return showInformationMessage(component, message, false, false);
    }

    public static int showInformationMessage(Component component, String message, boolean beep) {
        return showInformationMessage(component, message, beep, false);
    }

    public static int showInformationMessage(Component component, String message, boolean beep, boolean later) {
        return showMessage(component, message, SHOW_MESSAGE_OPTION_OK, SHOW_MESSAGE_ICON_INFORMATION, beep, later);
    }

    /**
     * Warning dialogs use a single OK button and the warning icon.
     */
    public static int showWarningMessage(Component component, String message) {
        return showWarningMessage(component, message, false, false);
    }

    public static int showWarningMessage(Component component, String message, boolean beep) {
        return showWarningMessage(component, message, beep, false);
    }

    public static int showWarningMessage(Component component, String message, boolean beep, boolean later) {
        return showMessage(component, message, SHOW_MESSAGE_OPTION_OK, SHOW_MESSAGE_ICON_WARNING, beep, later);
    }

    public static int showQuestionMessage(Component component, String message) {
        return showQuestionMessage(component, message, false, false);
    }

    public static int showQuestionMessage(Component component, String message, boolean beep) {
        return showQuestionMessage(component, message, beep, false);
    }

    /**
     * Asks a yes/no question shown with the warning icon; compare the result with
     * SHOW_MESSAGE_RETURN_YES or SHOW_MESSAGE_RETURN_NO.
     */
    public static int showQuestionMessage(Component component, String message, boolean beep, boolean later) {
        return showMessage(component, message, SHOW_MESSAGE_OPTION_YES_NO, SHOW_MESSAGE_ICON_WARNING, beep, later);
    }

    public static void adjustRowHeight(final JTable table, Component component, final int row) {
        adjustRowHeight(table, component, row, false);
    }

    /**
     * Sets the row to the component's preferred height, plus 2 pixels when the table is a
     * CatalogEditorTable, so a preferred height of 18 gives a row of 20. A row that already has
     * that height is left unchanged. With later true, the change is queued on the event dispatch
     * thread. A null table or null component does nothing.
     */
    public static void adjustRowHeight(final JTable table, Component component, final int row, boolean later) {
        if (table != null && component != null) {
            int height = component.getPreferredSize().height;
            
            if (table instanceof CatalogEditorTable) {
                height += 2;
            }
            
            if (table.getRowHeight(row) != height) {
                // Copied into a final local so the anonymous Runnable can capture it.
                final int height1 = height;
                
                if (later) {
                    SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                table.setRowHeight(row, height1);
                            }
                        }
                    );
                } else {
                    table.setRowHeight(row, height);
                }
            }
        }
    }
    
    /**
     * The pattern's length, not its characters, sets how many digits the value must have. A
     * pattern of length 1 builds the regex [0-9]{1}, so "7" matches while "12" and "a" do not. A
     * null value makes the matcher throw, which is caught and gives false.
     */
    public static boolean isNumericValue(String value, String pattern) {
        if (pattern == null) {
            return false;
        }
        
        try {
            return java.util.regex.Pattern.matches("[0-9]{" + pattern.length() + "}", value);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same length rule as isNumericValue, but letters, digits and spaces are accepted: with a
     * pattern of length 3, "A 1" matches while "A-1" does not.
     */
    public static boolean isAlphaNumericValue(String value, String pattern) {
        if (pattern == null) {
            return false;
        }
        
        try {
            return java.util.regex.Pattern.matches("[ a-zA-Z0-9]{" + pattern.length() + "}", value);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isValuePattern(String pattern) {
        return isNumericValuePattern(pattern) || isAlphaNumericValuePattern(pattern);
    }

    public static boolean isNumericValuePattern(String pattern) {
        return StringUtilities.equals(pattern, NUMERIC_PATTERN_CHARACTER);
    }

    public static boolean isAlphaNumericValuePattern(String pattern) {
        return StringUtilities.equals(pattern, ALPHANUMERIC_PATTERN_CHARACTER);
    }
    
    public static boolean isDateValuePattern(String pattern) {
    	return StringUtilities.equals(pattern, DATE_PATTERN_CHARACTER);
    }
    
    /**
     * Picks the check from the pattern, trying numeric first and then alphanumeric; a date pattern
     * or any other pattern gives false.
     */
    public static boolean matchesValuePattern(String value, String pattern) {
        if (isNumericValuePattern(pattern)) {
            return isNumericValue(value, pattern);
        } else if (isAlphaNumericValuePattern(pattern)) {
            return isAlphaNumericValue(value, pattern);
        }
        return false;
    }
    
    public static String localize(String value) {
        return VelsanixUtilities.getLocalizedString(value);
    }
    
    public static String[] localize(String[] values) {
        return VelsanixUtilities.getLocalizedStrings(values);
    }
    
    /**
     * Dispatches on the element's runtime type to the tag or contents variant; any other element
     * type, or null, gives an empty string rather than null.
     */
    public static String getElementLabel(CatalogRecordPolicy policy, CatalogRecordElement element) {
        if (element instanceof CatalogRecordFieldTag) {
            return getTagLabel(policy, (CatalogRecordFieldTag)element);
        } else if (element instanceof CatalogRecordFieldContents) {
            return getContentsLabel(policy, (CatalogRecordFieldContents)element);
        }
        return "";
    }
    
    public static String getElementDescription(CatalogRecordPolicy policy, CatalogRecordElement element, int offset) {
        if (element instanceof CatalogRecordFieldTag) {
            return getTagDescription(policy, (CatalogRecordFieldTag)element);
        } else if (element instanceof CatalogRecordFieldContents) {
            return getContentsDescription(policy, (CatalogRecordFieldContents)element);
        }
        return "";
    }
    
    /**
     * Same dispatch as getElementLabel, but it produces the help form, with the tag in front and
     * the long markers.
     */
    public static String getElementHelp(CatalogRecordPolicy policy, CatalogRecordElement element, int offset) {
        if (element instanceof CatalogRecordFieldTag) {
            return getTagHelp(policy, (CatalogRecordFieldTag)element);
        } else if (element instanceof CatalogRecordFieldContents) {
            return getContentsHelp(policy, (CatalogRecordFieldContents)element);
        }
        return "";
    }
    
    /**
     * A null tag element gives null here, while getElementLabel gives an empty string for a null
     * element.
     */
    public static String getTagLabel(CatalogRecordPolicy policy, CatalogRecordFieldTag tag) {
        if (tag == null) {
            return null;
        }
        return getTagLabel(policy, tag.getValue());
    }
    
    /**
     * Looks the tag up in the policy. When the policy is null or returns no info, the label
     * becomes the localized undefined marker with flags 0, so no markers follow.
     */
    public static String getTagLabel(CatalogRecordPolicy policy, String tag) {
        PolicyInfo tagPolicyInfo = getTagPolicyInfo(policy, tag);
        return formatTagLabel(getPolicyInfoLabel(tagPolicyInfo), getPolicyInfoFlags(tagPolicyInfo), false);
    }
    
    public static String getContentsLabel(CatalogRecordPolicy policy, CatalogRecordFieldContents contents) {
        if (contents == null) {
            return null;
        }
        // Uses the tag of the field that holds these contents. The element must belong to a field
        // that has a tag, because this chain of calls checks nothing for null.
        return getContentsLabel(policy, contents.getField().getTag().getValue(), contents.getValue());
    }

    public static String getContentsLabel(CatalogRecordPolicy policy, String tag, String contents) {
        PolicyInfo tagPolicyInfo = getTagPolicyInfo(policy, tag);
        return formatContentsLabel(getPolicyInfoLabel(tagPolicyInfo), getPolicyInfoFlags(tagPolicyInfo), false);
    }

    public static String getTagDescription(CatalogRecordPolicy policy, CatalogRecordFieldTag tag) {
        if (tag == null) {
            return null;
        }
        return getTagDescription(policy, tag.getValue());
    }
    
    /**
     * Short description form: prefixed is false, so any markers use the short repeatable and
     * obsolete keys.
     */
    public static String getTagDescription(CatalogRecordPolicy policy, String tag) {
        PolicyInfo tagPolicyInfo = getTagPolicyInfo(policy, tag);
        return formatTagDescription(getPolicyInfoDescription(tagPolicyInfo), getPolicyInfoFlags(tagPolicyInfo), false);
    }
    
    public static String getContentsDescription(CatalogRecordPolicy policy, CatalogRecordFieldContents contents) {
        if (contents == null) {
            return null;
        }
        return getContentsDescription(policy, contents.getField().getTag().getValue(), contents.getValue());
    }

    public static String getContentsDescription(CatalogRecordPolicy policy, String tag, String contents) {
        PolicyInfo tagPolicyInfo = getTagPolicyInfo(policy, tag);
        return formatContentsDescription(getPolicyInfoDescription(tagPolicyInfo), getPolicyInfoFlags(tagPolicyInfo), false);
    }
    
    public static String getTagHelp(CatalogRecordPolicy policy, CatalogRecordFieldTag tag) {
        if (tag == null) {
            return null;
        }
        return getTagHelp(policy, tag.getValue());
    }
    
    /**
     * Help is the localized TAG word, a space, the tag, a spaced dash and the description with
     * long markers. For tag "100" with flags 1, it reads as the TAG word, " 100 - ", the
     * description, then a space and the long repeatable marker.
     */
    public static String getTagHelp(CatalogRecordPolicy policy, String tag) {
        PolicyInfo tagPolicyInfo = getTagPolicyInfo(policy, tag);
        return formatTagHelp(tag, formatTagDescription(getPolicyInfoDescription(tagPolicyInfo), getPolicyInfoFlags(tagPolicyInfo), true));
    }

    public static String getContentsHelp(CatalogRecordPolicy policy, CatalogRecordFieldContents contents) {
        if (contents == null) {
            return null;
        }
        return getContentsHelp(policy, contents.getField().getTag().getValue(), contents.getValue());
    }

    public static String getContentsHelp(CatalogRecordPolicy policy, String tag, String contents) {
        PolicyInfo tagPolicyInfo = getTagPolicyInfo(policy, tag);
        // Contents help uses the owning tag's description, with no flag markers, in the same
        // tag-prefixed layout.
        return formatContentsHelp(tag, contents, formatContentsDescription(getPolicyInfoDescription(tagPolicyInfo), getPolicyInfoFlags(tagPolicyInfo), true));
    }

    public static String[] getTagDescriptions(CatalogRecordPolicy policy) {
        return getTagDescriptions(policy, true);
    }
    
    /**
     * Each entry is the policy value, a tab, then its description with short markers; a null
     * policy gives null.
     */
    public static String[] getTagDescriptions(CatalogRecordPolicy policy, boolean includeHidden) {
        return formatPolicyInfos(getTagPolicyInfos(policy), new TagDescriptionPolicyInfoFormatter(false), includeHidden);
    }

    public static String[] getValidTagLabels(CatalogRecordPolicy policy) {
        return getValidTagLabels(policy, true);
    }
    
    /**
     * Each entry is the policy value, a tab, then its label with short markers; a null policy
     * gives null.
     */
    public static String[] getValidTagLabels(CatalogRecordPolicy policy, boolean includeHidden) {
        return formatPolicyInfos(getTagPolicyInfos(policy), new TagLabelPolicyInfoFormatter(false), includeHidden);
    }
    
    /**
     * A null policy gives null, which the label and description getters then show as the undefined
     * marker.
     */
    public static PolicyInfo getTagPolicyInfo(CatalogRecordPolicy policy, String tag) {
        if (policy == null) {
            return null;
        }
        return policy.getFieldPolicyInfo(tag);
    }
    
    public static PolicyInfo[] getTagPolicyInfos(CatalogRecordPolicy policy) {
        if (policy == null) {
            return null;
        }
        return policy.getValidFieldsPolicyInfo();
    }
    
    /**
     * Null info falls back to the localized undefined marker; when the info exists but its label
     * is null, the null is passed on and formatTagLabel replaces it.
     */
    static String getPolicyInfoLabel(PolicyInfo info) {
        return (info != null) ? info.getLabel() : localize(_UNDEFINED);
    }
    
    /**
     * Same fallback as getPolicyInfoLabel, but for the description.
     */
    static String getPolicyInfoDescription(PolicyInfo info) {
        return (info != null) ? info.getDescription() : localize(_UNDEFINED);
    }
    
    /**
     * Missing info means no flags, so no markers are appended.
     */
    static int getPolicyInfoFlags(PolicyInfo info) {
        return (info != null) ? info.getFlags() : 0;
    }

    /**
     * Appends a space and the localized repeatable marker, the long form when prefixed is true;
     * null text stays null.
     */
    static String appendRepeatable(String text, boolean prefixed) {
        if (text == null) {
            return null;
        }
        return text + SPACE_SEPARATOR + localize(prefixed ? _REPEATABLE : _REPEATABLE_SHORT);
    }

    /**
     * Appends a space and the localized obsolete marker in the same way.
     */
    static String appendObsolete(String text, boolean prefixed) {
        if (text == null) {
            return null;
        }
        return text + SPACE_SEPARATOR + localize(prefixed ? _OBSOLETE : _OBSOLETE_SHORT);
    }
    
    /**
     * Puts the undefined marker in place of a null label, then appends markers in a fixed order,
     * repeatable before obsolete. With flags 3 and prefixed false, a label L becomes L, a space,
     * the short repeatable marker, a space and the short obsolete marker.
     */
    static String formatTagLabel(String label, int flags, boolean prefixed) {
        if (label == null) {
            label = localize(_UNDEFINED);
        }
        if ((flags & FLAG_REPEATABLE) != 0) {
            label = appendRepeatable(label, prefixed);
        }
        if ((flags & FLAG_OBSOLETE) != 0) {
            label = appendObsolete(label, prefixed);
        }
        return label;
    }
    
    /**
     * Always the localized CONTENTS word, whatever the arguments.
     */
    static String formatContentsLabel(String label, int flags, boolean prefixed) {
        return localize(CONTENTS);
    }

    /**
     * Same null fallback and marker order as formatTagLabel, applied to the description.
     */
    static String formatTagDescription(String description, int flags, boolean prefixed) {
        if (description == null) {
            description = localize(_UNDEFINED);
        }
        if ((flags & FLAG_REPEATABLE) != 0) {
            description = appendRepeatable(description, prefixed);
        }
        if ((flags & FLAG_OBSOLETE) != 0) {
            description = appendObsolete(description, prefixed);
        }
        return description;
    }
    
    /**
     * Only puts the undefined marker in place of null; contents descriptions get no flag markers.
     */
    static String formatContentsDescription(String description, int flags, boolean prefixed) {
        if (description == null) {
            description = localize(_UNDEFINED);
        }
        return description;
    }

    /**
     * A null tag gives an empty string instead of a help line; otherwise the layout is TAG word,
     * space, tag, spaced dash, description.
     */
    static String formatTagHelp(String tag, String description) {
        if (tag == null) {
            return "";
        }
        StringBuffer retval = new StringBuffer();
        retval.append(localize(TAG));
        retval.append(SPACE_SEPARATOR);
        retval.append(tag);
        retval.append(DASH_SEPARATOR);
        retval.append(description);
        return retval.toString();
    }

    /**
     * Builds the same layout as formatTagHelp, keyed by the tag.
     */
    static String formatContentsHelp(String tag, String contents, String description) {
        if (tag == null) {
            return "";
        }
        StringBuffer retval = new StringBuffer();
        retval.append(localize(TAG));
        retval.append(SPACE_SEPARATOR);
        retval.append(tag);
        retval.append(DASH_SEPARATOR);
        retval.append(description);
        return retval.toString();
    }
    
    static String[] formatPolicyInfos(PolicyInfo infos[], PolicyInfoFormatter formatter) {
        return formatPolicyInfos(infos, formatter, true);
    }
    
    /**
     * Builds one "value, tab, text" line for each usable PolicyInfo in array order, skipping null
     * entries and entries whose value is null. The tab lets a reader split the key from the
     * display text. A null array or formatter gives null, and an empty array gives an empty
     * result.
     */
    static String[] formatPolicyInfos(PolicyInfo infos[], PolicyInfoFormatter formatter, boolean includeHidden) {
        if (infos == null || formatter == null) {
            return null;
        }
        
        ArrayList list = new ArrayList();
        for (int i = 0; i < infos.length; i++) {
            PolicyInfo info = infos[i];
            if (info != null) {
                // entries carrying flag 0x40 are only listed when requested
                if (includeHidden || (info.getFlags() & PolicyInfo.FLAG_HIDDEN) == 0) {
                    String value = info.getValue();
                    if (value != null) {
                        list.add(value + '\t' + formatter.format(info));
                    }
                }
            }
        }
        return (String[])list.toArray(new String[list.size()]);
    }
    
    /**
     * Immutable pair of a listener and the enabled flag it should get back; the no-argument form
     * holds no listener, so the restoring enableListeners skips it.
     */
    public static class ListenerState {
        public final CatalogRecordEventListener m_listener;
        public final boolean m_enabled;

        public ListenerState() {
            this(null, false);
        }
        
        public ListenerState(CatalogRecordEventListener listener, boolean enabled) {
            super();
            m_listener = listener;
            m_enabled = enabled;
        }
    }
    
    /**
     * Turns one PolicyInfo into the display text that formatPolicyInfos puts after the tab.
     */
    interface PolicyInfoFormatter {
        public String format(PolicyInfo info);
    }
    
    /**
     * Stores the prefixed choice for subclasses: full set to true selects the long repeatable and
     * obsolete markers.
     */
    abstract static class AbstractPolicyInfoFormatter implements PolicyInfoFormatter {
        private final boolean m_full;
        
        public AbstractPolicyInfoFormatter(boolean full) {
            super();
            m_full = full;
        }
        
        public boolean full() {
            return m_full;
        }
        
        public abstract String format(PolicyInfo info);
    }
    
    /**
     * Formats the description with markers; getTagDescriptions passes false, so its markers are
     * the short ones.
     */
    static class TagDescriptionPolicyInfoFormatter extends AbstractPolicyInfoFormatter {
        public TagDescriptionPolicyInfoFormatter(boolean full) {
            super(full);
        }
        
        public String format(PolicyInfo info) {
            return formatTagDescription(getPolicyInfoDescription(info), getPolicyInfoFlags(info), full());
        }
    }
    
    /**
     * Formats the label with markers; getValidTagLabels passes false, so its markers are the short
     * ones.
     */
    static class TagLabelPolicyInfoFormatter extends AbstractPolicyInfoFormatter {
        public TagLabelPolicyInfoFormatter(boolean full) {
            super(full);
        }
        
        public String format(PolicyInfo info) {
            return formatTagLabel(getPolicyInfoLabel(info), getPolicyInfoFlags(info), full());
        }
    }
}
