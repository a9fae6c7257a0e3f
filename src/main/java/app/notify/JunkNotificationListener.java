package app.notify;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lorvono.fast.junkmaster.data.model.AppInfo;
import com.lorvono.fast.junkmaster.data.model.JunkItem;

import java.util.List;

/**
 * Takes away the clearable notifications of the apps whose stored state is "on" and keeps each
 * as a junk item.
 */
public class JunkNotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!sbn.isClearable()) {
            return;
        }
        List<AppInfo> apps = AppRepository.getInstance().getDao().findByPackage(sbn.getPackageName());
        if (apps.isEmpty() || !"on".equals(apps.get(0).getState())) {
            return;
        }
        cancelNotification(sbn.getKey());
        InstanceHolder.getInstance().addItem(this, new JunkItem(sbn.getPackageName(), 0));
    }
}
