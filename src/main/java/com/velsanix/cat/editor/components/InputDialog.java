package com.velsanix.cat.editor.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * An input dialog is a modal dialog that can be used to gather input from the
 * user.
 */
public class InputDialog extends JDialog
{
    ///////////////////////////////  CONSTANTS  ///////////////////////////////

    /**
     * The dialog has not been closed with a choice yet.
     */
    public static final int NULL_OPTION = 0;

    /**
     * The dialog was confirmed with OK.
     */
    public static final int OK_OPTION = 1;

    /**
     * The dialog was cancelled.
     */
    public static final int CANCEL_OPTION = 2;


    ////////////////////////////  PRIVATE MEMBERS  ////////////////////////////

    /**
     * The OK button.
     */
    private JButton m_okButton;

    /**
     * The Cancel button.
     */
    private JButton m_cancelButton;

    /**
     * The dialog's input option.
     */
    private int m_option = NULL_OPTION;

    /**
     * The dialog component's delegate.
     */
    private ComponentDelegate m_delegate;


    ///////////////////////////  PRIVATE CONSTANTS  ///////////////////////////

    /**
     * The horizontal gap in the panel's border.
     */
    private static final int PANEL_X_GAP = 10;

    /**
     * The vertical gap in the panel's border.
     */
    private static final int PANEL_Y_GAP = 10;

    /**
     * The bindings to install for the escape key. There are two actions
     * required to simulate an escape button press. We need to set the button's
     * pressed state to true on escape press and clear it to false on escape
     * release. The bindings below are registered as keys to two escape
     * actions.
     */
    private static final Object[] EscapeBindings = new Object[] {
        "ESCAPE", "press.escape",
        "released ESCAPE", "released.escape"
    };


    ////////////////////////////  CONSTRUCTORS  ////////////////////////////

    /**
     * The following group of constructors creates an input dialog component
     * based on the specific arguments.
     *
     * <p>The parentless versions will create a dialog with no parent frame making
     * it possible for the dialog to get hidden behind the parent's window.
     *
     * <p>All constructors require at least one argument for a default button text
     * initial input value.
     */
    public InputDialog(String text)
    {
        this(null, null, createComponent(text));
    }

    public InputDialog(String title, String text)
    {
        this(null, title, createComponent(text));
    }

    public InputDialog(String title, String message, String text)
    {
        this(title, message, createComponent(text));
    }

    public InputDialog(Frame parent, String text)
    {
        this(parent, null, null, createComponent(text));
    }

    public InputDialog(Frame parent, String title, String text)
    {
        this(parent, null, title, createComponent(text));
    }

    public InputDialog(Frame parent, String title, String message, String text)
    {
        this(parent, title, message, createComponent(text));
    }

    public InputDialog(Dialog parent, String text)
    {
        this(parent, null, null, createComponent(text));
    }

    public InputDialog(Dialog parent, String title, String text)
    {
        this(parent, null, title, createComponent(text));
    }

    public InputDialog(Dialog parent, String title, String message, String text)
    {
        this(parent, title, message, createComponent(text));
    }

    public InputDialog(Object[] items, Object item, boolean editable)
    {
        this((Frame)null, null, null,
            createComponent(items, item, editable));
    }

    public InputDialog(String title, Object[] items, Object item,
        boolean editable)
    {
        this((Frame)null, null, title,
            createComponent(items, item, editable));
    }

    public InputDialog(String title, String message, Object[] items,
        Object item, boolean editable)
    {
        this((Frame)null, title, message,
            createComponent(items, item, editable));
    }

    public InputDialog(Frame parent, Object[] items, Object item,
        boolean editable)
    {
        this(parent, null, null,
            createComponent(items, item, editable));
    }

    public InputDialog(Frame parent, String title, Object[] items, Object item,
        boolean editable)
    {
        this(parent, null, title,
            createComponent(items, item, editable));
    }

    public InputDialog(Frame parent, String title, String message,
        Object[] items, Object item, boolean editable)
    {
        this(parent, title, message,
            createComponent(items, item, editable));
    }

    public InputDialog(Dialog parent, Object[] items, Object item,
        boolean editable)
    {
        this(parent, null, null,
            createComponent(items, item, editable));
    }

    public InputDialog(Dialog parent, String title, Object[] items, Object item,
        boolean editable)
    {
        this(parent, null, title,
            createComponent(items, item, editable));
    }

    public InputDialog(Dialog parent, String title, String message,
        Object[] items, Object item, boolean editable)
    {
        this(parent, title, message,
            createComponent(items, item, editable));
    }

    protected InputDialog(String title, String message, Component component)
    {
        this(title, message, createComponentDelegate(component));
    }

    protected InputDialog(Frame parent, String title, String message,
        Component component)
    {
        this(parent, title, message, createComponentDelegate(component));
    }

    protected InputDialog(Dialog parent, String title, String message,
        Component component)
    {
        this(parent, title, message, createComponentDelegate(component));
    }

    protected InputDialog(String title, String message, ComponentDelegate delegate)
    {
        super((Frame)null, true); // Modal, no parent
        initialize(title, message, delegate);
    }

    protected InputDialog(Frame parent, String title, String message,
        ComponentDelegate delegate)
    {
        super(parent, true); // Modal
        initialize(title, message, delegate);
    }

    protected InputDialog(Dialog parent, String title, String message,
        ComponentDelegate delegate)
    {
        super(parent, true); // Modal
        initialize(title, message, delegate);
    }


    ///////////////////////////////  METHODS  //////////////////////////////

    /**
     * Returns the current input option for the dialog. Initially the option
     * is NULL_OPTION. After the dialog is closed it should be either
     * OK_OPTION or CANCEL_OPTION.
     *
     * @return A constant indicating the dialog's success.
     */
    public int getOption()
    {
        return m_option;
    }

    /**
     * Returns the current input value from the dialog's component.
     *
     * @return The component's value as an object.
     */
    public Object getValue()
    {
        return getDelegate().getValue();
    }

    /**
     * Returns the initial component's value.
     *
     * @return The object of the initial value.
     */
    public Object getInitialValue()
    {
        return getDelegate().getInitialValue();
    }

    /**
     * The following group of show methods creates an input dialog and shows it
     * based on the specific arguments. The value of the input component is
     * returned. If the dialog wasn't successful a null is returned.
     *
     * <p>The parentless versions will create a dialog with no parent frame making
     * it possible for the dialog to get hidden behind the parent's window.
     *
     * <p>All constructors require at least one argument for a default button text
     * initial input value.
     */
    public static String show(String text)
    {
        return (String)show(null, null, null, createComponent(text));
    }

    public static String show(String title, String text)
    {
        return (String)show(null, null, title, createComponent(text));
    }

    public static String show(String title, String message, String text)
    {
        return (String)show(null, title, message, createComponent(text));
    }

    public static String show(Component component, String text)
    {
        return (String)show(component, null, null, createComponent(text));
    }

    public static String show(Component component, String title, String text)
    {
        return (String)show(component, null, title, createComponent(text));
    }

    public static String show(Component component, String title, String message,
        String text)
    {
        return (String)show(component, title, message, createComponent(text));
    }

    public static Object show(Object[] items, Object item, boolean editable)
    {
        return show(null, null, null, createComponent(items, item, editable));
    }

    public static Object show(String title, Object[] items, Object item,
        boolean editable)
    {
        return show(null, null, title, createComponent(items, item, editable));
    }

    public static Object show(String title, String message, Object[] items,
        Object item, boolean editable)
    {
        return show(null, title, message, createComponent(items, item, editable));
    }

    public static Object show(Component component, Object[] items, Object item,
        boolean editable)
    {
        return show(component, null, null,
            createComponent(items, item, editable));
    }

    public static Object show(Component component, String title, Object[] items,
        Object item, boolean editable)
    {
        return show(component, null, title,
            createComponent(items, item, editable));
    }

    public static Object show(Component component, String title, String message,
        Object[] items, Object item, boolean editable)
    {
        return show(component, title, message,
            createComponent(items, item, editable));
    }

    protected static Object show(Component component, String title, String message,
        Component inputComponent)
    {
        return show(component, title, message,
            createComponentDelegate(inputComponent));
    }

    protected static Object show(Component component, String title, String message,
        ComponentDelegate delegate)
    {
        // The owner is the component's nearest Frame or Dialog ancestor, or null. The constructor
        // is chosen by the owner's type so the dialog belongs to that window.
        Window owner = getOwnerWindow(component);
        InputDialog dialog;

        if (owner instanceof Frame)
        {
            dialog = new InputDialog((Frame)owner, title, message, delegate);
        }
        else if (owner instanceof Dialog)
        {
            dialog = new InputDialog((Dialog)owner, title, message, delegate);
        }
        else
        {
            // When there is no component, or no Frame or Dialog above it, the dialog is created
            // parentless.
            dialog = new InputDialog(title, message, delegate);
        }

        return show(dialog, component);
    }

    /**
     * Returns the selected value or null if the dialog failed to complete
     * (i.e the dialog was cancelled). This method should not, generally, be
     * invoked directly. It's intended to be invoked indirectly from one of
     * the other show methods.
     *
     * @param dialog The input dialog, possibly null.
     * @param component The window component owner, possibly null.
     * @return The dialog's component value, or null if input failed.
     */
    protected static Object show(InputDialog dialog, Component component)
    {
        if (dialog == null)
        {
            return null;
        }
        if (component != null)
        {
            // The dialog is only positioned here. With a null component it keeps its default
            // location.
            dialog.setLocationRelativeTo(component);
        }

        // Modal...waits until closed
        dialog.setVisible(true);

        // This runs after the modal call returns. Any option other than OK gives null, including
        // NULL_OPTION when the window was disposed without passing through the OK, Cancel or close
        // handlers. The value is read from the delegate's component after dispose.
        return (dialog.getOption() == OK_OPTION ? dialog.getValue() : null);
    }

    /**
     * Returns the owning window for an optional component, or null if an owner
     * is invalid (i.e. the top parent isn't a frame or a dialog).
     *
     * @param component The component, possibly null.
     * @return The owning window.
     */
    protected static Window getOwnerWindow(Component component)
    {
        if (component == null)
        {
            return null;
        }
        else if ((component instanceof Frame) || (component instanceof Dialog))
        {
            return (Window)component;
        }
        // Each call moves up one getParent level. Reaching a null parent ends the walk with no
        // owner.
        return getOwnerWindow(component.getParent());
    }

    /**
     * Sets the dialog's option.
     *
     * @param option The dialog's option (OK_OPTION or CANCEL_OPTION).
     */
    protected void setOption(int option)
    {
        m_option = option;
    }

    /**
     * Sets the dialog's component's value.
     *
     * @param value The component's value.
     */
    protected void setValue(Object value)
    {
        getDelegate().setValue(value);
    }

    /**
     * Returns the dialog component's delegate.
     *
     * @return The delegate.
     */
    protected ComponentDelegate getDelegate()
    {
        return m_delegate;
    }

    /**
     * Initializes the input dialog.
     *
     * @param title The dialog title.
     * @param message The message.
     * @param delegate The component's delegate.
     */
    protected void initialize(String title, String message,
        ComponentDelegate delegate)
    {
        // A null title falls back to getDefaultTitle.
        setTitle(title != null ? title : getDefaultTitle());
        setResizable(false);

        // Initialize component and buttons
        m_delegate = delegate;
        // Button labels come from the look and feel's option pane texts, so they match its
        // standard dialogs.
        m_okButton = new JButton(UIManager.get(
            "OptionPane.okButtonText").toString());
        m_okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                onOkAction(event);
            }
        });
        // As the root pane's default button, OK is pressed by Enter from any child that does not
        // consume the key.
        setDefaultButton(m_okButton);
        m_cancelButton = new JButton(UIManager.get(
            "OptionPane.cancelButtonText").toString());
        m_cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                onCancelAction(event);
            }
        });
        setEscapeButton(m_cancelButton);
        // Closing from the window frame must go through onWindowClosing so the option becomes
        // CANCEL_OPTION before disposal. The default hide-on-close would bypass that handler.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent event)
            {
                onWindowOpened(event);
            }
            public void windowClosing(WindowEvent event)
            {
                onWindowClosing(event);
            }
            public void windowClosed(WindowEvent event)
            {
                onWindowClosed(event);
            }
        });

        // Layout comes last because layoutComponent needs m_delegate and layoutButtons adds the
        // buttons created above.
        layout(message);
    }

    /**
     * Layout the dialog's display components.
     *
     * @param message The message.
     */
    protected void layout(String message)
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(
            PANEL_X_GAP, PANEL_Y_GAP, PANEL_X_GAP, PANEL_Y_GAP));
        // This panel must stay the content pane's first child, because getDialogPanel fetches it
        // by index 0.
        getContentPane().add(panel);

        layoutMessage(message);
        layoutComponent();
        layoutButtons();

        // pack must follow all the adds so the dialog is sized to the preferred sizes of the
        // message, component and buttons. The user cannot resize it afterwards.
        pack();
    }

    /**
     * Creates the component's message label and adds it.
     *
     * @param message The message.
     */
    protected void layoutMessage(String message)
    {
        if (message == null)
        {
            return;
        }
        getDialogPanel().add(new JLabel(message), BorderLayout.NORTH);
    }

    /**
     * Lays out the display component.
     */
    protected void layoutComponent()
    {
        getDialogPanel().add(getDelegate().getComponent(), BorderLayout.CENTER);
    }

    /**
     * Lays out the buttons.
     */
    protected void layoutButtons()
    {
        JPanel panel = new JPanel();
        // The top gap separates the buttons from the input component.
        panel.setBorder(BorderFactory.createEmptyBorder(PANEL_Y_GAP, 0, 0, 0));
        panel.add(m_okButton);
        panel.add(m_cancelButton);
        getDialogPanel().add(panel, BorderLayout.SOUTH);
    }

    /**
     * Returns the content's top panel (containing the dialogs components).
     *
     * @return The dialog panel.
     */
    protected JPanel getDialogPanel()
    {
        // This cast fails with ClassCastException if anything other than a JPanel sits at index 0
        // of the content pane.
        return (JPanel)getContentPane().getComponent(0);
    }

    /**
     * Returns the default button for the dialog.
     *
     * @return The default button or null.
     */
    protected JButton getDefaultButton()
    {
        return getRootPane().getDefaultButton();
    }

    /**
     * Sets the dialog's default button. The default button is managed
     * internally.
     *
     * @param button The button.
     */
    protected void setDefaultButton(JButton button)
    {
        getRootPane().setDefaultButton(button);
    }

    /**
     * Returns the dialog's escape button. The escape button is managed
     * internally.
     *
     * @return The button or null if one isn't installed.
     */
    protected JButton getEscapeButton()
    {
        ActionMap actionMap = getRootPane().getActionMap();
        if (actionMap == null)
        {
            return null;
        }
        // EscapeBindings alternates key stroke text with an action key, so index 1 is the press
        // action key and index 3 the release action key. Any other action stored under this key
        // makes the result null.
        Action action = actionMap.get(EscapeBindings[1]);
        return (action instanceof EscapeAction ?
            ((EscapeAction)action).getButton() : null);
    }

    /**
     * Sets the dialog's escape button.  The escape button is managed
     * internally.
     *
     * @param button The button.
     */
    protected void setEscapeButton(JButton button)
    {
        JRootPane rootPane = getRootPane();
        ActionMap actionMap = rootPane.getActionMap();
        InputMap inputMap = rootPane.getInputMap(
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Without both maps no escape binding is installed, and getEscapeButton then returns null.
        if ((actionMap == null) || (inputMap == null))
        {
            return;
        }

        // Initialize action

        actionMap.put(EscapeBindings[1], new EscapeAction(button, true));
        // Both actions share the one button. The input bindings loaded next come from the same
        // array, so the action keys used here must match its odd-numbered entries.
        actionMap.put(EscapeBindings[3], new EscapeAction(button, false));
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus. This map is
        // consulted only after the focused component and its ancestors, so any of them that binds
        // Escape to an enabled action gets the key first.
        LookAndFeel.loadKeyBindings(inputMap, EscapeBindings);
    }

    /**
     * Invoked for ok actions.
     *
     * @param event The triggering event.
     */
    protected void onOkAction(ActionEvent event)
    {
        setOption(OK_OPTION);
        // The option must be set before dispose, because dispose ends the modal setVisible call in
        // show, which then reads the option.
        dispose();
    }

    /**
     * Invoked for cancel actions.
     *
     * @param event The triggering event.
     */
    protected void onCancelAction(ActionEvent event)
    {
        setOption(CANCEL_OPTION);
        dispose();
    }

    /**
     * Invoked when the window is opened.
     *
     * @param event The triggering event.
     */
    protected void onWindowOpened(WindowEvent event)
    {
    }

    /**
     * Invoked when the window is closing.
     *
     * @param event The triggering event.
     */
    protected void onWindowClosing(WindowEvent event)
    {
        // Closing the window counts as cancelling, so show returns null.
        setOption(CANCEL_OPTION);
        dispose();
    }

    /**
     * Invoked when the window is closed.
     *
     * @param event The triggering event.
     */
    protected void onWindowClosed(WindowEvent event)
    {
    }

    /**
     * Creates a default input component for the dialog. 
     *
     * @param text The initial text value.
     * @return A text field component.
     */
    protected static JTextField createComponent(String text)
    {
        // A null text becomes an empty field, so the initial value recorded by TextFieldDelegate
        // is never null.
        return new JTextField(text != null ? text : "");
    }

    /**
     * Creates a default input component for the dialog.
     *
     * @param items An array of items to select, may be null.
     * @param item The initial selected item, may be null.
     * @param editable True if the text field is editable.
     * @return A combo box component for choosing an item.
     */
    protected static JComboBox createComponent(Object[] items, Object item,
        boolean editable)
    {
        JComboBox comboBox = new JComboBox(items);
        if (!editable)
        {
            // For a non-editable box, an item that is not in the list leaves the selection as the
            // model already had it.
            comboBox.setSelectedItem(item);
        }
        else
        {
            // For an editable box the editor starts with the item, so it need not be one of the
            // list entries.
            comboBox.setEditable(true);
            comboBox.getEditor().setItem(item);
        }
        comboBox.setEditable(editable);
        return comboBox;
    }

    /**
     * Creates the default delegate for a component.
     *
     * @param component The component.
     * @return The component's delegate.
     * @exception IllegalArgumentException for illegal components.
     */
    protected static ComponentDelegate createComponentDelegate(Component component)
    {
        if (component instanceof JTextField)
        {
            return new TextFieldDelegate((JTextField)component);
        }
        else if (component instanceof JComboBox)
        {
            return new ComboBoxDelegate((JComboBox)component);
        }
        // Only a JTextField or JComboBox, or a subclass of either, gets a delegate. This runs
        // inside the constructor arguments, so anything else is rejected before the dialog itself
        // is built.
        throw new IllegalArgumentException("illegal component type");
    }

    /**
     * Returns the default title.
     *
     * @return The default title.
     */
    protected static String getDefaultTitle()
    {
        return "Input";
    }


    ///////////////////////////  INNER CLASSES  ///////////////////////////

    /**
     * A component delegate provides some modifiable fields to a component.
     */
    protected interface ComponentDelegate
    {
        public Object getValue();
        public void setValue(Object value);
        public Object getInitialValue();
        public JComponent getComponent();
    }


    /**
     * An abstract implementation of an input component delegate.
     */
    protected static abstract class AbstractComponentDelegate
        implements ComponentDelegate
    {
        /** The initial value. */
        protected Object m_initialValue;

        /** The component. */
        protected JComponent m_component;

        /**
         * Creates a component.
         *
         * @param component The component.
         */
        public AbstractComponentDelegate(JComponent component)
        {
            m_component = component;
        }

        /**
         * Returns the initial value.
         *
         * @return The initial value for the component.
         */
        public Object getInitialValue()
        {
            return m_initialValue;
        }

        /**
         * Returns the delegate's component.
         *
         * @return The component.
         */
        public JComponent getComponent()
        {
            return m_component;
        }
    }


    /**
     * A component delegate for a text field.
     */
    protected static class TextFieldDelegate extends AbstractComponentDelegate
    {
        /**
         * Creates a delegate for a text field.
         *
         * @param component The component.
         */
        public TextFieldDelegate(JTextField component)
        {
            super(component);
            // The initial value is the field's text when the delegate is created, before the
            // dialog is shown.
            m_initialValue = component.getText();
        }

        /**
         * Returns the current value for the text field as a string.
         *
         * @return The field's text.
         */
        public Object getValue()
        {
            return ((JTextField)m_component).getText();
        }

        /**
         * Sets the field's value. If the value is null, the text for the
         * field is cleared.
         *
         * @param value The new value.
         */
        public void setValue(Object value)
        {
            ((JTextField)m_component).setText(value != null ? value.toString() : "");
        }
    } // End of TextFieldDelegate inner class


    /**
     * A component delegate for a combo box.
     */
    protected static class ComboBoxDelegate extends AbstractComponentDelegate
    {
        /**
         * Creates a delegate for a combo box.
         *
         * @param component The component.
         */
        public ComboBoxDelegate(JComboBox component)
        {
            super(component);
            // The initial value is captured once, before any user edits. getValue depends on
            // editability, so an editable box records the editor item set by createComponent.
            m_initialValue = getValue();
            // Installation is queued on the event-dispatch thread rather than done here, so it
            // never runs inside this constructor. The maps and child components it inspects are
            // the ones present when it runs.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    installKeyHandling();
                }
            });
        }

        /**
         * Returns the current selected value as an object.
         *
         * @return The current selected value.
         */
        public Object getValue()
        {
            if (!((JComboBox)m_component).isEditable())
            {
                return ((JComboBox)m_component).getSelectedItem();
            }
            // For an editable box the value is whatever the editor holds, which may be typed text
            // rather than a list element.
            return ((JComboBox)m_component).getEditor().getItem();
        }

        /**
         * Selects a value.
         *
         * @param value The selected value.
         */
        public void setValue(Object value)
        {
            if (!((JComboBox)m_component).isEditable())
            {
                // Select the item in the combo box
                ((JComboBox)m_component).setSelectedItem(value);
            }
            else
            {
                // Set the contents of the editable field
                ((JComboBox)m_component).getEditor().setItem(value);
            }
        }

        /**
         * Installs custom key handlers for the combo box.
         *
         * <p>Special processing is only necessary when the combo box is open.
         * During this state, the user must be able to select an element from
         * the combo box's menu.
         */
        protected void installKeyHandling()
        {
            KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

            // Locate the input and action keys for the ENTER and ESC
            // keys.
            Action enterAction = getAction(enterKey);
            Action escapeAction = getAction(escapeKey);
            // If neither key has a binding there is nothing to gate, and no listener is added. If
            // only one has a binding, the other delegate is null and KeyHandler skips that key.
            if ((enterAction == null) && (escapeAction == null))
            {
                return;
            }

            // Replace each action with an action delegate
            Action enterActionDelegate = replaceAction(enterAction, enterKey);
            Action escapeActionDelegate = replaceAction(escapeAction, escapeKey);

            KeyHandler keyHandler = new KeyHandler(enterActionDelegate,
                escapeActionDelegate);

            // Attach key handler to the combo box
            m_component.addKeyListener(keyHandler);

            // Attach handler to the combo box's first button child
            int count = m_component.getComponentCount();
            for (int i = 0; i < count; i++)
            {
                Component comp = m_component.getComponent(i);
                if (comp instanceof JButton)
                {
                    // Key events go to whichever of the combo box or this button holds focus, so
                    // both get the same handler. Only the first JButton child found receives it.
                    comp.addKeyListener(keyHandler);
                    break;
                }
            }
        }

        /**
         * Returns the action key binding for the specified key stroke.
         *
         * @param key The key stroke.
         * @return The binding, or null if there isn't one specified.
         */
        protected Object getBinding(KeyStroke key)
        {
            if (key == null)
            {
                return null;
            }

            int[] inputKeys = {
                JComponent.WHEN_FOCUSED,
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
            };

            InputMap inputMap;
            Object actionKey;
            for (int i = 0; i < inputKeys.length; i++)
            {
                inputMap = m_component.getInputMap(inputKeys[i]);
                if (inputMap != null)
                {
                    actionKey = inputMap.get(key);
                    if (actionKey != null)
                    {
                        // WHEN_FOCUSED is searched before WHEN_ANCESTOR_OF_FOCUSED_COMPONENT and
                        // the first hit wins. This keeps getAction and putAction resolving the
                        // same action key for a stroke.
                        return actionKey;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the action for the specified key stroke.
         *
         * @param key The key stroke.
         * @return The action, or null if there is none.
         */
        protected Action getAction(KeyStroke key)
        {
            Object actionKey = getBinding(key);
            if (actionKey == null)
            {
                return null;
            }

            ActionMap actionMap = m_component.getActionMap();
            // ActionMap lookups also search parent maps, so the action found may come from a
            // parent map rather than the component's own.
            return (actionMap == null ? null : actionMap.get(actionKey));
        }

        /**
         * Puts an action into the expected locations for a key stroke.
         *
         * @param action The action.
         * @param key The key stroke.
         */
        protected void putAction(Action action, KeyStroke key)
        {
            if (action == null)
            {
                return;
            }

            // Locate the action key for the key's key stroke
            Object actionKey = getBinding(key);
            if (actionKey == null)
            {
                return;
            }

            // Put the action into the action map using the key
            ActionMap actionMap = m_component.getActionMap();
            if (actionMap == null)
            {
                return;
            }
            // This writes into the component's own action map. The delegate therefore shadows any
            // entry inherited from a parent map without altering that parent.
            actionMap.put(actionKey, action);
        }

        /**
         * Replaces an action with a delegate action and installs the
         * delegate in the expected location of the action map.
         * 
         * @param action The action to delegate.
         * @param key The key stroke for the action's binding.
         */
        protected Action replaceAction(Action action, KeyStroke key)
        {
            if (action == null)
            {
                return null;
            }

            ActionDelegate actionDelegate = new ActionDelegate(action);
            // The delegate goes under the same action key the original was found under, so the
            // input map needs no change. If putAction finds no key or no map, the delegate is
            // still returned but is not installed. Toggling it then has no effect on key handling.
            putAction(actionDelegate, key);

            return actionDelegate;
        }


        /**
         * An action delegate can delegate to another action, but also set
         * its own enable state.
         */
        protected static class ActionDelegate implements Action
        {
            /** The delegate's action. */
            protected Action m_action;

            /** The enabled status for the action. */
            protected boolean m_enabled;

            /**
             * Creates a delegate action for the specified action.
             *
             * @param action The action.
             */
            public ActionDelegate(Action action)
            {
                m_action = action;
                // The action must not be null, and replaceAction checks that before constructing.
                // Starting from the wrapped action's state means the delegate is enabled only if
                // the original already was.
                m_enabled = action.isEnabled();
            }

            /**
             * Invoked when the action occurs.
             *
             * @param event The action event.
             */
            public void actionPerformed(ActionEvent event)
            {
                // m_enabled is not checked here. Gating happens through isEnabled, which key
                // binding dispatch consults before calling this.
                m_action.actionPerformed(event);
            }

            /**
             * Returns the value for the specified action key. This methods
             * basically delegates to the delegation action's method.
             */
            public Object getValue(String key)
            {
                return m_action.getValue(key);
            }

            /**
             * Sets the value for the specified actin key. This methods
             * basically delegates to the delegation action's method.
             */
            public void putValue(String key, Object value)
            {
                m_action.putValue(key, value);
            }

            /**
             * Sets the enable state for the action.
             *
             * @param enabled The enabled state.
             */
            public void setEnabled(boolean enabled)
            {
                // No property change event is fired. Listeners added through this delegate sit on
                // the wrapped action and never hear of this flag.
                m_enabled = enabled;
            }

            /**
             * Returns true if the action is enabled.
             *
             * @return True if the action is enabled.
             */
            public boolean isEnabled()
            {
                // The action is enabled only when both this flag and the wrapped action allow it.
                // setEnabled never touches the wrapped action, so other users of the original are
                // unaffected.
                return m_enabled && m_action.isEnabled();
            }

            /**
             * Adds a property change listener to the delegation action.
             *
             * @param listener The listener.
             */
            public void addPropertyChangeListener(PropertyChangeListener listener)
            {
                m_action.addPropertyChangeListener(listener);
            }

            /**
             * Removes a property change listener from the delegation action.
             *
             * @param listener The listener.
             */
            public void removePropertyChangeListener(PropertyChangeListener listener)
            {
                m_action.removePropertyChangeListener(listener);
            }

            /**
             * Returns the delegated action.
             *
             * @return The action.
             */
            public Action getAction()
            {
                return m_action;
            }
        }


        /**
         * A key handler passes actions between the delegating and delegate
         * action.
         */
        protected class KeyHandler extends KeyAdapter
        {
            /** The enter action. */
            private Action m_enterAction;

            /** The escape action, possibly null. */
            private Action m_escapeAction;

            /**
             * Creates a new key action handler.
             *
             * @param enterAction The delegate enter action.
             * @param escapeAction The delegate escape action, possibly null.
             */
            public KeyHandler(Action enterAction, Action escapeAction)
            {
                // Either action may be null, and keyPressed checks each one before use.
                m_enterAction = enterAction;
                m_escapeAction = escapeAction;
            }

            /**
             * Invoked when a key is pressed. If either of the ENTER or ESC
             * specific keys are pressed, the delegate action is enabled only
             * while the combo box's popup is visible.
             *
             * @param event The key event.
             */
            public void keyPressed(KeyEvent event)
            {
                // Only key presses are examined. Releases and all other keys leave both enable
                // flags as they are.
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.VK_ENTER)
                {
                    if (m_enterAction != null)
                    {
                        // Key listeners run before Swing looks up the combo box's key bindings, so
                        // this flag is already set when the combo box's Enter action is consulted.
                        // Example: with the popup open, Enter is enabled, and the combo box takes
                        // the key and closes the popup. A second Enter finds the popup closed, so
                        // the delegate is disabled. The key then falls through to the root pane,
                        // where the default OK button picks it up.
                        m_enterAction.setEnabled(
                            ((JComboBox)m_component).isPopupVisible());
                    }
                }
                else if (keyCode == KeyEvent.VK_ESCAPE)
                {
                    if (m_escapeAction != null)
                    {
                        // Escape follows the same rule. An open popup is closed by the combo box.
                        // With the popup closed, the key goes on to the dialog's window-wide
                        // escape binding, which presses Cancel.
                        m_escapeAction.setEnabled(
                            ((JComboBox)m_component).isPopupVisible()); 
                    }
                }
            }

            /**
             * Returns the delegate's ENTER action.
             *
             * @return The action.
             */
            public Action getEnterAction()
            {
                return m_enterAction;
            }

            /**
             * Returns the delegate's ESCAPE action.
             *
             * @return The action, may be null.
             */
            public Action getEscapeAction()
            {
                return m_escapeAction;
            }
        }
    } // End of ComboBoxDelegate inner class


    /**
     * The escape action is used to simulate a press of the escape key.
     */
    protected static class EscapeAction extends AbstractAction
    {
        /** The button whose state we're manipulating. */
        protected JButton m_button;

        /** True for the press action, false for the release action. */
        protected boolean m_pressAction;

        /**
         * Creates an escape action.
         *
         * @param button The button.
         * @param pressAction True if on a press action. False if on a release
         * action.
         */
        public EscapeAction(JButton button, boolean pressAction)
        {
            m_button = button;
            m_pressAction = pressAction;
        }

        /**
         * Changes the button's state in such a way that it appears that the
         * button is being pressed. When the button is released an action is
         * automatically fired.
         *
         * @param event The triggering event.
         */
        public void actionPerformed(ActionEvent event)
        {
            ButtonModel model = m_button.getModel();
            if (m_pressAction)
            {
                // Arming comes first because the button model fires its action only when a pressed
                // and armed button is released. A pressed but unarmed button releases without
                // firing.
                model.setArmed(true);
                model.setPressed(true);
            }
            else
            {
                // Releasing the armed button fires its action, which runs onCancelAction. If the
                // press was taken by another component, such as an open combo box popup, the
                // button was never pressed and this release alone fires nothing.
                model.setPressed(false);
            }
        }

        /**
         * Returns true if the action is enabled. The action isn't explicitly
         * turned off, but follows the state of the escape button.
         */
        public boolean isEnabled()
        {
            // Disabling the cancel button also disables both escape bindings. Swing skips a
            // disabled action, so the key goes on unhandled.
            return m_button.getModel().isEnabled();
        }

        /**
         * Returns the escape action's button.
         *
         * @return The button.
         */
        public JButton getButton()
        {
            return m_button;
        }

        /**
         * Returns true if the action is a press action.
         *
         * @return True if the action is a press action.
         */
        public boolean isPressAction()
        {
            return m_pressAction;
        }
    } // End of EscapeAction inner class
}
