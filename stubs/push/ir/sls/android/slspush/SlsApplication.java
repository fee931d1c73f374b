// Stand-in for the push SDK's Application base class (ir.sls.android.slspush, not served):
// a plain Application, so that AppContext can extend it.
package ir.sls.android.slspush;

import android.app.Application;

public class SlsApplication extends Application {
}
