package app.notify;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.lorvono.fast.junkmaster.data.model.JunkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The junk-notification store: the notifications that JunkNotificationListener took away, for
 * the app that is running.
 */
public class InstanceHolder {
    private static InstanceHolder instance;
    private final Context app;
    private final List<JunkItem> items = new CopyOnWriteArrayList<>();

    private InstanceHolder(Context app) {
        this.app = app;
    }

    public static synchronized InstanceHolder getInstance() {
        if (instance == null || instance.app != AppContextHolder.getContext()) {
            instance = new InstanceHolder(AppContextHolder.getContext());
        }
        return instance;
    }

    public List<JunkItem> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * True when the user has given this app notification-listener access.
     */
    public boolean hasPermission(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public void addItem(Context context, JunkItem item) {
        items.add(item);
        AppCleanNotifier.InstanceHolder.getInstance().refreshIfEnabled(context);
    }

    /**
     * Drops the items of these packages and refreshes the notification.
     */
    public void ignorePackages(Context context, List<String> packages) {
        for (JunkItem item : items) {
            if (packages.contains(item.getPackageName())) {
                items.remove(item);
            }
        }
        AppCleanNotifier.InstanceHolder.getInstance().refreshIfEnabled(context);
    }
}
