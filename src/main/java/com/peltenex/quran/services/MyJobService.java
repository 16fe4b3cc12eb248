/*
 * The job shows a short toast and then starts a runnable on a main-thread Handler. The runnable
 * reposts itself every second and adds 1000 to its counter each time.
 */
package com.peltenex.quran.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.widget.Toast;

public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        Toast.makeText(this, "test", Toast.LENGTH_SHORT).show();

        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            private long elapsed = 0;

            public void run() {
                elapsed += 1000;
                handler.postDelayed(this, 1000);
            }
        };

        handler.postDelayed(runnable, 1000);
        // Returning true reports the job as still running. onStopJob returns false, so the system
        // does not reschedule the job when it stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
