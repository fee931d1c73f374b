// Stand-in for the push SDK's init callback (ir.sls.android.slspush, not served).
package ir.sls.android.slspush;

public interface IFinishedInit {
    /** 1 when the init went through, -1 when it failed. */
    void finishedInit(int result);
}
