// Stand-in for the push SDK's entry point (ir.sls.android.slspush, not served). No push service is
// reached: init answers from the sid alone, and OpenedPush keeps the ids it was given, where a run
// can read them. Pushes reach the app as the broadcast ACTION_RECEIVE with extras RequestId, Message.
package ir.sls.android.slspush;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SLS {
    public static final String ACTION_RECEIVE = "ir.sls.android.slspush.RECEIVE";
    public static final List<Long> openedPushes = new ArrayList<>();

    public static void init(Context context, String sid, IFinishedInit callback) {
        callback.finishedInit(sid == null || sid.isEmpty() ? -1 : 1);
    }

    public static void OpenedPush(Context context, long requestId) {
        openedPushes.add(requestId);
    }
}
