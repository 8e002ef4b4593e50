// Stand-in for the datatransport library's JobService (an AAR class): a plain service that lets a
// job be finished; `a` is an R8-named static that its callers read.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    public static int a;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Unlike the library, this starts no upload and returns false.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
