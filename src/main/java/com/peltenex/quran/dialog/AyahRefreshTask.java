/*
 * Posts the ayah screen refresh string on the default EventBus when run.
 */
package com.peltenex.quran.dialog;

import org.greenrobot.eventbus.EventBus;

class AyahRefreshTask implements Runnable
{
    AyahRefreshTask(RightDrawerFragment fragment) { }

    @Override
    public void run()
    {
        EventBus.getDefault().post(" ayah_screen_refresh");
    }
}
