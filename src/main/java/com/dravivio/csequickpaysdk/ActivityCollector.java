/*
 * Keeps a static list of live activities and reports through the default EventBus when they are
 * gone. It posts an IntHolder(3) when the last one is removed on its own, or an IntHolder(1) after
 * finishAll closes them. The finishAll flag tells these two cases apart until the next addActivity
 * clears it.
 */
package com.dravivio.csequickpaysdk;

import android.app.Activity;
import android.util.Log;

import com.pelnora.mobile.holder.IntHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 活动管理器
 */
public class ActivityCollector {
    private final static String TAG = "ActivityCollector";

    public static List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Set by finishAll so that removals during the mass finish post no extra 3 event.
     */
    private static boolean finishAll = false;

    //添加Activity
    public static void addActivity(Activity activity) {
        activityList.add(activity);
        finishAll = false;
    }

    //移除Activity
    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
        int size = activityList.size();
        Log.d(TAG, "removeActivity() called with: activity = [" + activity + "]," + "activity size = [" + size + "]");
        if (size == 0&&!finishAll) {
            IntHolder holder = new IntHolder(3);
            EventBus.getDefault().post(holder);
        }
    }

    /**
     * 完成所有
     */
    public static void finishAll() {
        finishAll = true;
        Log.d(TAG, "finishAll() called with: activity size = [" + activityList.size() + "]");
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        IntHolder holder = new IntHolder(1);
        EventBus.getDefault().post(holder);
    }

}
