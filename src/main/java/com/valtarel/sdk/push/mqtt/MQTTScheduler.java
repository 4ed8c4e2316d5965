/*
 * Wraps JobScheduler for the MQTT job. setJobService queues MQTTJobService under the fixed
 * JOB_SCHEDULER_ID and stores the action in the job's extras. cancelAllJobs clears the scheduler,
 * and finishJobService cancels one pending job by id. The constructor is package-private, so only
 * classes in this package can create it.
 */
package com.valtarel.sdk.push.mqtt;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.CLog;

import java.util.List;

public class MQTTScheduler implements IAPMSConsts {
	private Context mContext = null;

	MQTTScheduler(Context context) {
		mContext = context;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setJobService(String action) {
		// Because the id is fixed, scheduling again replaces any pending MQTT job that has the
		// same id.
		JobInfo.Builder builder = new JobInfo.Builder(JOB_SCHEDULER_ID, new ComponentName(mContext.getApplicationContext(), MQTTJobService.class));
		builder.setRequiredNetworkType( JobInfo.NETWORK_TYPE_ANY);
		// The job runs at least 1000 ms after scheduling, on any kind of network.
		builder.setMinimumLatency(1000);
		PersistableBundle bundle = new PersistableBundle();
		bundle.putString(ACTION_MQTT_BUNDLE, action);
		builder.setExtras(bundle);

		JobScheduler scheduler = (JobScheduler)mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		CLog.d("setJobService schedule");
		scheduler.schedule(builder.build());
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void cancelAllJobs() {
		JobScheduler scheduler = (JobScheduler)mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// cancelAll removes every job this app has scheduled, not only the MQTT job.
		scheduler.cancelAll();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void finishJobService(int jobId) {
		JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();

		// The job is cancelled only if it is still pending, and an id that is not found is
		// ignored.
		if (pendingJobs.size() > 0) {
			for (JobInfo info : pendingJobs) {
				if (info.getId() == jobId) {
					jobScheduler.cancel(jobId);
				}
			}
		}
	}
}
