/*
 * Provides one shared settings object. It is built on the first getInstance call from the
 * resources of the context that AppContextHolder returns, and that moment is announced on the
 * default EventBus. Later calls return the same controller, so settings read through getConsts
 * stay fixed for the life of the process.
 */
package app.notify;

import android.content.res.Resources;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the app's settings, read once from the settings resource; ConfigEvent 1 is posted when
 * they are loaded.
 */
public class AppController {
    private static AppController instance;
    private final Consts consts;

    private AppController(Resources res) {
        consts = new Consts(res);
    }

    /**
     * Synchronized so that concurrent first calls create one controller and post the event once.
     */
    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController(AppContextHolder.getContext().getResources());
            // The post comes after the assignment, inside the lock. A subscriber that is delivered
            // to on this thread and calls getInstance again re-enters the lock and gets the new
            // instance instead of building a second one.
            EventBus.getDefault().post(new ConfigEvent(1));
        }
        return instance;
    }

    public Consts getConsts() {
        return consts;
    }

    public static class Consts {
        private final boolean showNotificationManagement;
        private final boolean showFloatingBall;
        private final boolean showFloatingBallFunction;
        private final boolean showOverlayDialog;
        private final boolean overlayDialogBackCancel;
        /**
         * The getter hands out this array itself, so every caller sees the same int values read
         * from the resource.
         */
        private final int[] overlayDialogShowByBoostTimes;

        /**
         * Each value is read once here, so later changes to the underlying resources are not seen
         * by this object.
         */
        Consts(Resources res) {
            showNotificationManagement = res.getBoolean(R.bool.show_notification_management);
            showFloatingBall = res.getBoolean(R.bool.show_floating_ball);
            showFloatingBallFunction = res.getBoolean(R.bool.show_floating_ball_function);
            showOverlayDialog = res.getBoolean(R.bool.show_overlay_dialog);
            overlayDialogBackCancel = res.getBoolean(R.bool.overlay_dialog_back_cancel);
            overlayDialogShowByBoostTimes = res.getIntArray(R.array.overlay_dialog_boost_times);
        }

        public boolean isShowNotificationManagement() {
            return showNotificationManagement;
        }

        public boolean isShowFloatingBall() {
            return showFloatingBall;
        }

        public boolean isShowFloatingBallFunction() {
            return showFloatingBallFunction;
        }

        public boolean isShowOverlayDialog() {
            return showOverlayDialog;
        }

        public boolean isOverlayDialogBackCancel() {
            return overlayDialogBackCancel;
        }

        public int[] getOverlayDialogShowByBoostTimes() {
            return overlayDialogShowByBoostTimes;
        }
    }

    public static class ConfigEvent {
        public final int code;

        public ConfigEvent(int code) {
            this.code = code;
        }
    }
}
