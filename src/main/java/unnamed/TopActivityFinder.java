/*
 * Returns the component of the top activity in the most recent running task, or null when the
 * context, ActivityManager or task list is missing or the lookup throws.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class TopActivityFinder {
	
	public static ComponentName getTopActivity(Context aContext)
	{
		if(aContext != null) {
		    ActivityManager am = (ActivityManager)aContext.getSystemService(Context.ACTIVITY_SERVICE);
		    if(am != null) {
		    	List<ActivityManager.RunningTaskInfo> task_info = null;
		    	try {
		    		// Only one task is requested, the most recent.
		    		task_info = am.getRunningTasks(1);
				    if(task_info != null && task_info.size() > 0) {
				    	ComponentName topActivity = task_info.get(0).topActivity;
	        			return topActivity;
				    }
		    		
		    	}catch(Exception e) {
                        e.printStackTrace();
                }
		    }

		}
		return null;	
	}
}
