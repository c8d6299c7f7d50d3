package com.weldavel.ads;

/**
 * Implemented by ad views whose behaviour depends on whether the screen holding them is active.
 */
public interface ParentActivatable {

    /**
     * Tells the view whether its parent is currently active.
     */
    void setParentActive(boolean active);
}
