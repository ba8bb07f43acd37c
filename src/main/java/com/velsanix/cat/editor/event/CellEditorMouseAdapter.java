/*
 * A mouse adapter whose catalog-editor setter and mouse-release handler both have empty bodies, so
 * attaching it changes no behavior.
 */
package com.velsanix.cat.editor.event;

import com.velsanix.cat.editor.CatalogEditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class CellEditorMouseAdapter extends MouseAdapter
{
    public void setCatalogEditor(CatalogEditor catalogEditor)
    {
    }

    // java.awt.event.MouseListener methods

    public void mouseReleased(MouseEvent event)
    {
    }

}
