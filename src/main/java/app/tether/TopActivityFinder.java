/*
 * Returns the class name of the top activity in the most recent running task, as given by
 * ActivityManager.getRunningTasks(1).
 */
package app.tether;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class TopActivityFinder {
    protected Context context = null;

    public TopActivityFinder(Context context) {
        this.context = context;
    }

    public String getTopActivityName() {
        ActivityManager manager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List taskList = manager.getRunningTasks(1);
        // get(0) needs at least one task; an empty list throws IndexOutOfBoundsException.
        ActivityManager.RunningTaskInfo recentTask = (ActivityManager.RunningTaskInfo)taskList.get(0);
        ComponentName topActivity = recentTask.topActivity;

        return topActivity.getClassName();
    }
}
