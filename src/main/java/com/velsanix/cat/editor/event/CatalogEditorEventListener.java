package com.velsanix.cat.editor.event;

import java.util.EventListener;

/**
 * The <code>CatalogEditorEventListener</code> interface defines methods that
 * are invoked to notify implementing classes of editing events from the cell
 * editing in the <code>CatalogEditor</code>.
 * 
 * @see     com.velsanix.cat.editor.event.CatalogEditorEvent
 * 
 */
public interface CatalogEditorEventListener
    extends EventListener
{
    /**
     * Notifies all listeners that have registered interest if an edit has been
     * started.
     * 
     * @param  event     the <code>CatalogEditorEvent</code> object
     */
    public void editingStarted(CatalogEditorEvent event);

    /**
     * Notifies all listeners that have registered interest for notification if
     * an edit has stopped.
     * 
     * @param  event     the <code>CatalogEditorEvent</code> object
     */
    public void editingStopped(CatalogEditorEvent event);

    /**
     * Notifies all listeners that have registered interest for notification if
     * an edit has been cancelled.
     * 
     * @param  event     the <code>CatalogEditorEvent</code> object
     */
    public void editingCanceled(CatalogEditorEvent event);

    /**
     * Notifies all listeners that have registered interest if an edit has
     * changed.
     * 
     * @param  event     the <code>CatalogEditorEvent</code> object
     */
    public void editingChange(CatalogEditorEvent event);

} // interface CatalogEditorEventListener
