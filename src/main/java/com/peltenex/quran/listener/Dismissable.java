/*
 * Declares a single dismiss call for something that can be closed.
 */
package com.peltenex.quran.listener;

public interface Dismissable{
    public void dismiss();
}
