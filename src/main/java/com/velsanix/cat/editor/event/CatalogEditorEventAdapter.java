package com.velsanix.cat.editor.event;

/**
 * The class <code>CatalogEditorEventAdapter</code> provides the default
 * implementation for the interface <code>CatalogEditorEventListener</code>.
 *
 * @see     com.velsanix.cat.editor.event.CatalogEditorEventListener
 *
 */
public class CatalogEditorEventAdapter
    implements CatalogEditorEventListener
{
    //
    // CatalogEditorEventListener interface methods
    //

    /**
     * Notifies all listeners that have registered interest for notification if
     * an editing has been started.
     *
     * @param  event     the <code>CatalogEditorEvent</code> object
     */
    public void editingStarted(CatalogEditorEvent event) {}

    /**
     * Notifies all listeners that have registered interest if an edit has
     * stopped.
     *
     * @param  event     the <code>CatalogEditorEvent</code> object
     */
    public void editingStopped(CatalogEditorEvent event) {}

    /**
     * Notifies all listeners that have registered interest if an edit has been
     * cancelled.
     *
     * @param  event     the <code>CatalogEditorEvent</code> object
     */
    public void editingCanceled(CatalogEditorEvent event) {}

    /**
     * Notifies all listeners that have registered interest if an edit has
     * changed.
     *
     * @param  event     the <code>CatalogEditorEvent</code> object
     */
    public void editingChange(CatalogEditorEvent event) {}

} // class CatalogEditorEventAdapter
