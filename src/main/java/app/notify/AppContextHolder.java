/*
 * Gives code that has no context of its own the app's global context, the MyApp instance.
 */
package app.notify;

import android.content.Context;

import com.brivetix.app.MyApp;

public class AppContextHolder {

    public static Context getContext() {
        return MyApp.getInstance();
    }
}
