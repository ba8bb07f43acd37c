/*
 * Builds a modal-style input prompt around a MarcSubFieldComboBox whose entries come from the
 * subfield descriptions that a MarcRecordPolicy gives for one tag. Every public constructor and
 * public show overload first turns policy, tag, message and includeAll into that combo box through
 * createComponent. It then hands off to a protected form that takes only the finished combo box.
 * The caller's message ends up as the combo box's label, while the dialog's own prompt always
 * comes from getMessage(). The three-argument show picks the owner kind before building the dialog
 * and returns the chosen item as a LabeledValue.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.policy.MarcRecordPolicy;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class MarcSubFieldInputDialog
  extends InputDialog
{
  ////////////////////////////////////////////////////////////
  // Construction
  
  public MarcSubFieldInputDialog(MarcRecordPolicy policy,
                                 String           tag,
                                 String           message,
                                 boolean          includeAll)
  {
    // Ownerless dialog with a null title, so whatever InputDialog does with a missing title
    // applies here.
    this((String)null,
         createComponent(policy, tag, message, includeAll));
  }
  
  public MarcSubFieldInputDialog(String           title,
                                 MarcRecordPolicy policy,
                                 String           tag,
                                 String           message,
                                 boolean          includeAll)
  {
    this(title, createComponent(policy, tag, message, includeAll));
  }
  
  /**
   * A Frame owner goes to the protected Frame constructor, so the dialog is tied to that frame
   * rather than created ownerless.
   */
  public MarcSubFieldInputDialog(Frame            owner,
                                 MarcRecordPolicy policy,
                                 String           tag,
                                 String           message,
                                 boolean          includeAll)
  {
    this(owner,
         (String)null,
         createComponent(policy, tag, message, includeAll));
  }
  
  public MarcSubFieldInputDialog(Frame            owner,
                                 String           title,
                                 MarcRecordPolicy policy,
                                 String           tag,
                                 String           message,
                                 boolean          includeAll)
  {
    this(owner, title, createComponent(policy, tag, message, includeAll));
  }
  
  /**
   * A Dialog owner follows the same path as the Frame variant, allowing the prompt to open over
   * another dialog.
   */
  public MarcSubFieldInputDialog(Dialog           owner,
                                 MarcRecordPolicy policy,
                                 String           tag,
                                 String           message,
                                 boolean          includeAll)
  {
    this(owner,
         (String)null,
         createComponent(policy, tag, message, includeAll));
  }
  
  public MarcSubFieldInputDialog(Dialog           owner,
                                 String           title,
                                 MarcRecordPolicy policy,
                                 String           tag,
                                 String           message,
                                 boolean          includeAll)
  {
    this(owner, title, createComponent(policy, tag, message, includeAll));
  }

  /**
   * Each protected constructor passes getMessage() as the InputDialog prompt, so the message given
   * to a public constructor never replaces it; it only labels the combo box.
   */
  protected MarcSubFieldInputDialog(String              title,
                                    MarcSubFieldComboBox content)
  {
    super(title, getMessage(), content);
  }
  
  protected MarcSubFieldInputDialog(Frame               owner,
                                    String              title,
                                    MarcSubFieldComboBox content)
  {
    super(owner, title, getMessage(), content);
  }
  
  protected MarcSubFieldInputDialog(Dialog              owner,
                                    String              title,
                                    MarcSubFieldComboBox content)
  {
    super(owner, title, getMessage(), content);
  }


  ////////////////////////////////////////////////////////////
  // Utilities

  public static LabeledValue show(MarcRecordPolicy policy,
                                  String           tag,
                                  String           message,
                                  boolean          includeAll)
  {
    // With a null parent and title, the owner is whatever getOwnerWindow returns for null; the
    // owner is never chosen here.
    return show((Component)null,
                (String)null,
                createComponent(policy, tag, message, includeAll));
  }
  
  public static LabeledValue show(String           title,
                                  MarcRecordPolicy policy,
                                  String           tag,
                                  String           message,
                                  boolean          includeAll)
  {
    return show((Component)null, title, createComponent(policy, tag, message, includeAll));
  }
  
  public static LabeledValue show(Component        parent,
                                  MarcRecordPolicy policy,
                                  String           tag,
                                  String           message,
                                  boolean          includeAll)
  {
    return show(parent,
                (String)null,
                createComponent(policy, tag, message, includeAll));
  }
  
  public static LabeledValue show(Component        parent,
                                  String           title,
                                  MarcRecordPolicy policy,
                                  String           tag,
                                  String           message,
                                  boolean          includeAll)
  {
    return show(parent, title, createComponent(policy, tag, message, includeAll));
  }
  

  ////////////////////////////////////////////////////////////
  // Internal utilities
  
  protected static LabeledValue show(Component            parent,
                                     String               title,
                                     MarcSubFieldComboBox content)
  {
    MarcSubFieldInputDialog dlg    = null;
    // The owner is resolved from the parent component before the constructor is chosen, because
    // the Frame and Dialog constructors need the concrete owner type.
    Window               owner  = getOwnerWindow(parent);
    
    // Frame and Dialog are separate Window subclasses, so at most one branch matches; any other
    // Window kind, or a null owner, falls to the ownerless constructor.
    if (owner instanceof Frame) {
      //
      // There is an owner FRAME
      //
      dlg = new MarcSubFieldInputDialog((Frame)owner, title, content);
    }
    else if (owner instanceof Dialog) {
      //
      // There is an owner DIALOG
      //
      dlg = new MarcSubFieldInputDialog((Dialog)owner, title, content);
    }
    else {
      //
      // There is no owner
      //
      dlg = new MarcSubFieldInputDialog(title, content);
    }
    
    // The inherited show runs the dialog, and its result is cast to LabeledValue, the item type
    // the combo box model holds.
    return (LabeledValue)show(dlg, parent);
  }

  protected static MarcSubFieldComboBox createComponent(MarcRecordPolicy policy,
                                                        String           tag,
                                                        String           label,
                                                        boolean          includeAll)
  {
    // The four-argument MarcSubFieldComboBox constructor fixes the subfield identifier length at 4
    // and puts the label text in the editor's label component, so no value is selected at first.
    return new MarcSubFieldComboBox(policy, tag, label, includeAll);
  }

  protected static String getMessage()
  {
    return "Please select a subfield:";
  }

}
