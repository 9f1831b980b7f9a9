/*
 * Callback with one method, doAction, which takes no arguments and returns nothing.
 */
package com.mivilor.noveljuntion.Reader;

/**
 * Action callback.
 */
public interface IAction {
    void doAction();
}
