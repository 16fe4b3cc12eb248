/*
 * Sends a changeTheme local broadcast through the fragment's activity when run. The night mode
 * switch schedules it 250 ms after saving its flag.
 */
package com.peltenex.quran.dialog;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class ThemeChangeTask implements Runnable
{
    final RightDrawerFragment fragment;

    ThemeChangeTask(RightDrawerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(new Intent("changeTheme"));
    }
}
