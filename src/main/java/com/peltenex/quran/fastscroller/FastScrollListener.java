/*
 * Lets a caller react when a fast scroll starts and when it ends.
 */
package com.peltenex.quran.fastscroller;

public interface FastScrollListener {

    void onScrollStart();

    void onScrollEnd();

}
