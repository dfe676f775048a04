/*
 * Job service whose onStartJob reports the job as still running and whose onStopJob asks for no
 * reschedule.
 */
package com.fenvavo.run.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

@TargetApi(21)
public class JobSchedulerService extends JobService {

  @Override public boolean onStartJob(JobParameters params) {
    return true;
  }

  @Override public boolean onStopJob(JobParameters params) {
    return false;
  }

}
