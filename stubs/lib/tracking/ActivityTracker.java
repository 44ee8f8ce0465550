// Stand-in for the analytics activity tracker (renamed tracking.ActivityTracker): no analytics service here, so it records nothing.
package tracking;

import android.app.Activity;
import android.content.Context;

public class ActivityTracker {
    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) instance = new ActivityTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
