package com.weldavel.graphics;

/**
 * A texture that can be bound for drawing once it has loaded.
 */
public interface Bindable {

    void bind();

    boolean isLoaded();
}
