package com.yy.framework.core.ui;

/**
 * Receives a window's lifecycle; the window's owner (its controller) implements it.
 */
public interface UICallBacks {
    void onWindowAttach(AbstractWindow window);

    void beforeWindowShow(AbstractWindow window);

    void onWindowShown(AbstractWindow window);

    void beforeWindowHide(AbstractWindow window);

    void onWindowHidden(AbstractWindow window);

    void onWindowDetach(AbstractWindow window);
}
