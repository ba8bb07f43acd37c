/*
 * Prompts the user to pick one tag from a TagComboBox inside an InputDialog with a fixed message.
 * Each public constructor and show overload first builds the combo box from the policy, initial
 * value and key-search flag, then passes it to a protected constructor. The protected show picks
 * the owner window of the given parent component and builds the dialog against a Frame owner, a
 * Dialog owner, or neither. It then returns the chosen item as a LabeledValue.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.policy.CatalogRecordPolicy;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class TagInputDialog extends InputDialog
{
    /**
     * With no parent and no title, the dialog gets only the fixed message and the combo box.
     */
    public TagInputDialog(CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        this(null, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    public TagInputDialog(String title, CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        this(title, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    public TagInputDialog(Frame parent, CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        this(parent, null, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    public TagInputDialog(Frame parent, String title, CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        this(parent, title, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    public TagInputDialog(Dialog parent, CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        this(parent, null, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    public TagInputDialog(Dialog parent, String title, CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        this(parent, title, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    /**
     * Every dialog shown by this class uses the message from getMessage; only the title and the
     * owner vary.
     */
    protected TagInputDialog(String title, TagComboBox component)
    {
        super(title, getMessage(), component);
    }

    protected TagInputDialog(Frame parent, String title, TagComboBox component)
    {
        super(parent, title, getMessage(), component);
    }

    protected TagInputDialog(Dialog parent, String title, TagComboBox component)
    {
        super(parent, title, getMessage(), component);
    }

    /**
     * The casts on the nulls select the protected overload that takes a ready-made TagComboBox.
     */
    public static LabeledValue show(CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        return show((Component) null, (String) null, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    public static LabeledValue show(String title, CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        return show((Component) null, title, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    public static LabeledValue show(Component parentComponent, CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        return show(parentComponent, (String) null, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    public static LabeledValue show(Component parentComponent, String title, CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        return show(parentComponent, title, createComponent(recordPolicy, initialValue, enableKeySearch));
    }

    protected static LabeledValue show(Component parentComponent, String title, TagComboBox component)
    {
        InputDialog dialog;
        // The owner is derived from the parent component, which may be null; a null or non-window
        // result falls through to the ownerless constructor.
        Window window = getOwnerWindow(parentComponent);
        // InputDialog has separate constructors for Frame and Dialog owners, so the owner's
        // concrete type decides which one runs.
        if (window instanceof Frame)
            dialog = new TagInputDialog((Frame) window, title, component);
        else
        if (window instanceof Dialog)
            dialog = new TagInputDialog((Dialog) window, title, component);
        else
            dialog = new TagInputDialog(title, component);
        // InputDialog.show returns a plain Object; the cast holds because the only input component
        // is a TagComboBox, whose items are LabeledValues.
        return (LabeledValue) show(dialog, parentComponent);
    }

    /**
     * The three-argument constructor always includes the blank first item and a width of 4, and it
     * uses enableKeySearch as the editable flag.
     */
    protected static TagComboBox createComponent(CatalogRecordPolicy recordPolicy, String initialValue, boolean enableKeySearch)
    {
        return new TagComboBox(recordPolicy, initialValue, enableKeySearch);
    }

    /**
     * The prompt is a fixed literal shared by every dialog of this class.
     */
    protected static String getMessage()
    {
        return "Please select a tag:";
    }
}
