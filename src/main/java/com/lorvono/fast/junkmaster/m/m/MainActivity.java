/*
 * Runs the home screen: a junk card, tool buttons that open other screens (most behind
 * PermissionGuard checks), a side drawer, a floating-ball overlay prompt and double-back exit.
 * onResume calls refreshJunkState, which picks a card state from JunkStateChecker, the cached scan
 * age and the saved junk total, then posts a numeric code to MessageHandler, which calls the
 * matching method on the main thread. A scan fills junkGroups through JunkScanCallback, adds up
 * junkSize and posts codes 4 and 5. EventBus events can also change scanState and junkSize.
 * junkSize is persisted under LAST_JUNK_SIZE so the card can show it again after a restart.
 */
package com.lorvono.fast.junkmaster.m.m;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.data.model.AppInfo;
import com.lorvono.fast.junkmaster.e.AppEvents;
import com.lorvono.fast.junkmaster.j.JunkScanListener;
import com.lorvono.fast.junkmaster.j.ltService;
import com.lorvono.fast.junkmaster.j.da.JunkItem;
import com.lorvono.fast.junkmaster.j.da.JunkType;
import com.lorvono.fast.junkmaster.m.p.PBActivity2;
import com.lorvono.fast.junkmaster.m.p.a.BSActivity;
import com.lorvono.fast.junkmaster.m.s.JCActivity;
import com.lorvono.fast.junkmaster.m.t.TAPActivity;
import com.lorvono.fast.junkmaster.ma.JunkStateChecker;
import com.lorvono.fast.junkmaster.ma.PermissionGuard;
import com.lorvono.fast.junkmaster.mo.asu.ChannelReporter;
import com.lorvono.fast.junkmaster.receiver.PIReceiver;
import com.brivetix.app.modules.main.NavigationFragment;
import com.brivetix.app.modules.main.view.RoundBottomView;
import com.brivetix.app.modules.powerOptimize.fragment.BatteryScanFragment;
import com.brivetix.app.view.MainCleanNewView;
import com.brivetix.common.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.notify.AppCleanNotifier;
import app.notify.AppController;
import app.notify.AppScanner;
import app.notify.Analytics;
import app.notify.BackPressHelper;
import app.notify.BaseAsyncTask;
import app.notify.CountryUtil;
import app.notify.DebugLog;
import app.notify.DisplayUtils;
import app.notify.ExitHelper;
import app.notify.GuideDialog;
import app.notify.GuideHelper;
import app.notify.ItemState;
import app.notify.PermissionCallback;
import app.notify.PermissionManager;
import app.notify.PermissionResult;
import app.notify.Prefs;
import app.notify.ScreenUtil;
import app.notify.StatusBarUtil;
import app.notify.ToolLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements NavigationFragment.DrawerCallback, BackPressHelper.Callback {
    private LinearLayout topLayout;
    private TextView cleanButton;
    private TextView boostButton;
    private TextView batteryButton;
    private DrawerLayout drawerLayout;
    private HomeDrawerCallback drawerCallback;
    private BackPressHelper backPressHelper;
    private boolean fromBack;
    private Fragment navigationFragment;
    private RoundBottomView roundBottomView;
    private Toolbar toolbar;
    private HashSet<String> startActions = new HashSet<>();
    private boolean analysed = false;
    private MessageHandler handler = null;
    /**
     * Rebuilt by startScan and written by the scan callbacks. Copy-on-write, so the loop in
     * updateTotalSize iterates a snapshot even if startScan clears and refills the list at the
     * same time.
     */
    private volatile List<JCActivity.JunkGroup> junkGroups = new CopyOnWriteArrayList<>();
    private PIReceiver packageReceiver;
    /**
     * 99 is both the starting value and the value set for the best state; CodeEvents 100 to 103
     * overwrite it with their own code.
     */
    private int scanState=99;
    private volatile boolean isScanning= false;
    private volatile boolean isAnimating= false;
    private boolean isChecking= false;
    /**
     * Holds the running total of the group sizes while a scan runs; otherwise the value loaded
     * from LAST_JUNK_SIZE or delivered by a 102/103 event.
     */
    private long junkSize= 0;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the exit
     * toast.
     */
    private long lastBackPressTime;
    private float progress=0;
    private boolean showingBest= false;
    private boolean foreground= true;
    private boolean isBestState;
    /**
     * Maps JunkType ordinals to whether the scan should cover that type; startScan fills it on
     * every scan.
     */
    private SparseBooleanArray scanTypes = new SparseBooleanArray(5);
    /**
     * Set only when the user exits during a scan; from then on onScanFinished ignores the finish
     * callback.
     */
    private boolean scanStopped= false;
    /**
     * Set together with pendingSource by SourceEvent code 8; the report waits until the next
     * onResume where the activity is alive.
     */
    private boolean pendingReport= false;
    private String pendingSource;
    private boolean userEnter= false;
    private long createTime= System.currentTimeMillis();
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, the age createTime must exceed before checkRealActive
     * logs.
     */
    private long activeInterval= 12* 60* 60* 1000L;
    private Dialog overlayDialog;
    private MainCleanNewView cleanView;
    private int boostRequestType=0;
    private Toast permissionToast;
    private GuideDialog guideDialog= null;
    /**
     * Scheduled by analyseJunk 3000 ms ahead. Clears the scanning flags and posts code 7 so the
     * card moves to AnalyseFinish. onScanFinished removes it and onDestroy clears it through the
     * handler.
     */
    private Runnable analyseTimeout = new Runnable() {
        @Override
        public void run() {
            MainActivity.this.isScanning = false;
            if(MainActivity.this.isAnimating) {
                MainActivity.this.isAnimating = false;
            }
            MainActivity.this.showingBest =false;
            MainActivity.this.handler.sendEmptyMessage(7);
        }
    };
    private ItemState[] itemStates= null;
    /**
     * Set by the card's scan and clean taps so refreshJunkState skips its work on later resumes
     * and leaves the card alone. Only a granted clean tap clears it.
     */
    private boolean cleanClicked=false;
    private boolean drawerPending= false;
    private boolean drawerClosed=true;
    private ImageView menuButton;
    private List<AppInfo> appList;

    public MainActivity() {
        startActions.add("START_ACTIVITY_ACTION_MONITOR");
        startActions.add("START_ACTIVITY_ACTION_EXIT");
        startActions.add("START_ACTIVITY_ACTION_CLEAN");
    }

    /**
     * Called from BackPressHelper with a settings intent. Shows a confirm dialog only while the
     * activity is alive. Confirm opens the intent; cancel just closes the dialog.
     */
    @Override
    public void onRequestPermission(Intent settingsIntent) {
        if(!isAlive()){
            return;
        }
         new AlertDialog.Builder(this).setIcon(R.drawable.xk).setTitle(R.string.ui).setMessage(R.string.cf)
                .setPositiveButton(R.string.is, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            MainActivity.this.startActivity(settingsIntent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent("android.settings.SETTINGS");
                                MainActivity.this.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Runs after the start attempt so BackPressHelper is told settings were
                        // opened whether or not a screen actually started.
                        MainActivity.this.backPressHelper.onSettingsOpened();
                    }
                }).setNegativeButton(R.string.et, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * The order matters here. handleIntent must run before BackPressHelper is built, because the
     * constructor receives fromBack, which handleIntent reads from the intent's back extra. The
     * EventBus registration comes after the handler exists, because 102/103 events post message 6
     * to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        // Loaded before the first onResume so refreshJunkState can choose between showing the
        // saved total and running a new analysis.
        junkSize = Prefs.getLong("LAST_JUNK_SIZE", 0L);
        initViews();
        initToolbar();
        initData();
        initDrawer();
        setDrawerMargin();
        handleIntent(getIntent());
        backPressHelper = new BackPressHelper(this, fromBack, this);
        handler = new MessageHandler(this);
        EventBus.getDefault().register(this);
        setStatusBarColor(getResources().getColor(R.color.h9));
        Analytics.logHomeView("HomeViewShow");
        if(0 != TAPActivity.firstShowTime){
            Analytics.logHomeView("HomeFirstShow");
        }
        initNotification();
        registerPackageReceiver();
    }

    /**
     * Listens for app installs and removals. Registration failures are printed and do not stop the
     * screen. onDestroy unregisters the receiver and clears the field.
     */
    public void registerPackageReceiver() {
        packageReceiver = new PIReceiver();
        IntentFilter filter = new IntentFilter();
        // Package added and removed broadcasts carry a package: data URI, and a filter with no
        // data scheme would not match them.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        try {
            registerReceiver(packageReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the clean notification only if it is enabled, then asks ltService to update the
     * notification bar.
     */
    private void initNotification() {
        AppCleanNotifier.InstanceHolder.getInstance().refreshIfEnabled(this);
        ltService.startWithAction("ACTION_UPDATE_NOTIFICATION_BAR");
    }

    /**
     * Runs on every return to the screen. It handles the first-launch reward, the junk card state,
     * the real-active log, a pending channel report, the overlay prompt and the floating ball, in
     * that order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume ever, the FirstBoost flag is true: it is written false and the
        // reward screen opens. Later resumes do nothing here.
        checkFirstBoost();
        Analytics.logEvent("Enter_App",null,null);
        // Returns at once while cleanClicked is set, so a scan started from the card is not
        // replaced when the user comes back from another screen.
        refreshJunkState();
        checkRealActive();
        // If pendingSource is empty, the flag stays set and the report is tried again on the next
        // resume.
        if(pendingReport && isAlive() && !TextUtils.isEmpty(pendingSource)) {
            String country = null;
            try {
                country = CountryUtil.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty result or the literal "Unknow" (any case) from CountryUtil falls back to
            // the device locale's country code.
            if(TextUtils.isEmpty(country)||"Unknow".equalsIgnoreCase(country)) {
                country = Locale.getDefault().getCountry();
            }
            ChannelReporter.getInstance().report(this,pendingSource,country);
            pendingReport = false;
        }
        // Shows the overlay prompt at most once. Right after showing it, is_overlay_showed is
        // written false, and shouldShowOverlayDialog then always returns false.
        if (shouldShowOverlayDialog()) {
            showOverlayDialog();
            Prefs.putBoolean("is_overlay_showed", false);
            Analytics.logFloatBall("FloatWinPermissionDialogShow", "1");
        }
        // The ball opens only with overlay permission, when the ball is not asleep and when it is
        // enabled. The enabled pref defaults to the remote config value until it is first written
        // here.
        boolean showBall = Prefs.getBoolean("floating_ball_sleep_state", false);
        boolean enabled = Prefs.getBoolean("floating_ball_enabled", AppController.getInstance().getConsts().isShowFloatingBall());
        if (hasOverlayPermission() && !showBall && enabled) {
            Prefs.putBoolean("floating_ball_enabled", true);
            openFloatingBall();
        }
        refreshEntrance();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Tears down in the reverse direction of onCreate. It unregisters from EventBus so no event
     * reaches a destroyed screen, releases the helpers and unregisters the package receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handler != null) {
            // Passing null removes every pending message and runnable, including analyseTimeout
            // and the delayed CheckFinish update.
            handler.removeCallbacksAndMessages(null);
        }
        PermissionGuard.PermissionGuardHolder.getInstance().release();
        navigationFragment = null;
        if(ChannelReporter.getInstance()!=null){
            ChannelReporter.getInstance().release();
        }
        if(backPressHelper!= null){
            backPressHelper.release();
        }
        if(packageReceiver != null){
            try {
                unregisterReceiver(packageReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
            packageReceiver = null;
        }
        if(cleanView != null) {
            cleanView.release();
        }
    }


    /**
     * Consumes the toolbar home item without doing anything; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Binds the home views and wires their clicks. The card taps and the clean and boost buttons
     * run their action only after PermissionGuard reports a grant. The battery button opens
     * BSActivity directly.
     */
    private void initViews() {
        topLayout = findViewById(R.id.i1);
        float heightHome = (ScreenUtil.getScreenHeight(this) * 0.32f);
        cleanButton = findViewById(R.id.i2);
        boostButton = findViewById(R.id.i3);
        batteryButton = findViewById(R.id.i4);
        roundBottomView = findViewById(R.id.i5);
        cleanView = findViewById(R.id.i6);
        navigationFragment = getSupportFragmentManager().findFragmentById(R.id.ia);
        navigationFragment.setUserVisibleHint(true);
        roundBottomView.setOnColorChangeListener(new RoundBottomView.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {

            }
        });
        menuButton = findViewById(R.id.i8);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        // Three card actions: scan starts a new scan through message 0, while clean and detail
        // open JCActivity.
        cleanView.setCleanClickListener(new MainCleanNewView.CleanClickListener() {
            @Override
            public void onScanClick() {
                // Set before the guard so a resume caused by a permission screen does not reset
                // the card.
                cleanClicked = true;
                PermissionGuard.PermissionGuardHolder.getInstance().guard(MainActivity.this, 1, new PermissionGuard.PermissionGuardCallback() {
                    @Override
                    public void onGranted() {
                        // Clearing analysed makes a later refreshJunkState run a new analysis
                        // instead of jumping straight to AnalyseFinish once the cache expires.
                        analysed = false;
                        handler.sendEmptyMessage(0);
                    }
                });
            }

            @Override
            public void onCleanClick() {
                // Unlike scan, a granted clean clears cleanClicked, so the next resume recomputes
                // the card state.
                cleanClicked = true;
                PermissionGuard.PermissionGuardHolder.getInstance().guard(MainActivity.this, 1, new PermissionGuard.PermissionGuardCallback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent(MainActivity.this, JCActivity.class));
                        // The clean-card click is logged only when the card was in the best state
                        // at the last refresh.
                        cleanClicked = false;
                    }
                });
                if(isBestState) {
                    Analytics.logCleanCard("HomeCleanCardCli", "1");
                }
            }

            @Override
            public void onDetailClick() {
                PermissionGuard.PermissionGuardHolder.getInstance().guard(MainActivity.this, 1, new PermissionGuard.PermissionGuardCallback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent(MainActivity.this, JCActivity.class));
                    }
                });
            }
        });
        ImageView turntableIcon = findViewById(R.id.i9);
        ImageView signIcon = findViewById(R.id.i_);
        turntableIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logReward("HomeTurnCli");
                ToolLauncher.openTurntable("MainActivity");
            }
        });
        signIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logReward("HomeGoldCli");
                ToolLauncher.openSignIn("MainActivity");
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionGuard.PermissionGuardHolder.getInstance().guard(MainActivity.this, 3, new PermissionGuard.PermissionGuardCallback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent().setClass(MainActivity.this, JCActivity.class).putExtra("source", "Main"));
                        Analytics.logToolClick("HomeCleanToolCli");
                        EventBus.getDefault().post(new AppEvents.CodeEvent<>(104, null));
                    }
                });
            }
        });
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through guardBoost rather than guard. After a grant it logs whether
                // notification permission is held at that moment.
                PermissionGuard.PermissionGuardHolder.getInstance().guardBoost(MainActivity.this, new PermissionGuard.PermissionGuardCallback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent(MainActivity.this, PBActivity2.class).putExtra("source", "Main"));
                        Analytics.logToolClick("HomeBoostToolCli");
                        EventBus.getDefault().post(new AppEvents.CodeEvent<>(105, null));
                        if(PermissionGuard.PermissionGuardHolder.getInstance().hasNotificationPermission(MainActivity.this)) {
                            Analytics.logNoticePermission("NoticePerInBoostIsPer", "true");
                        } else {
                            Analytics.logNoticePermission("NoticePerInBoostIsPer", "false");
                        }
                    }
                });
            }
        });
        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BSActivity.class).putExtra("source", "Main"));
                Analytics.logToolClick("HomeBatteryToolCli");
            }
        });
    }

    private void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, 0);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.fi);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);

    }

    private void initData() {
        updateConfigViews();
    }

    private void updateConfigViews() {

    }

    /**
     * Every startActivity in this class passes through here. A failure to start (for example, no
     * matching activity) is printed instead of crashing, and the same animation is used for both
     * enter and exit.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
            overridePendingTransition(R.anim.y, R.anim.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notified by the drawer listener when the side drawer finishes opening or closing, if an
     * instance is held in drawerCallback.
     */
    public interface HomeDrawerCallback {
        void onDrawerOpened();

        void onDrawerClosed();
    }

    /**
     * Must run before setDrawerMargin and before any menu tap, since both use drawerLayout.
     */
    private void initDrawer() {
        drawerLayout = findViewById(R.id.i0);
        drawerLayout.setFocusableInTouchMode(false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                Analytics.logSideMenu("HomeSideOpen", "1");
                if (drawerCallback != null) {
                    drawerCallback.onDrawerOpened();
                }
                setStatusBarColor(getResources().getColor(R.color.h9));
                // These flags follow the drawer's finished state: opening clears both, and closing
                // sets drawerClosed.
                drawerClosed = false;
                drawerPending = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Analytics.logSideMenu("HomeSideClose", "0");
                setStatusBarColor(roundBottomView.getColor());
                if (drawerCallback != null) {
                    drawerCallback.onDrawerClosed();
                }
                drawerClosed = true;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void setDrawerMargin() {
        try {
            // Reads the private minimum-margin field by reflection so the open drawer stops 60dp
            // from the far edge. If the field is missing or not writable, the exception is printed
            // and DrawerLayout keeps its own margin.
            Field minMarginField = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            //保证内部字段可访问
            minMarginField.setAccessible(true);
            //修改抽屉的最小边距
            minMarginField.setInt(drawerLayout, DisplayUtils.dpToPx(this, 60));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses exactly one card message each time it runs past the cleanClicked check. With the
     * best state it posts 2. Otherwise, as long as the cache check gives the same answer on each
     * call, the remaining three branches between them cover every case.
     */
    private void refreshJunkState() {
        // A scan or clean started from the card owns the display until the clean tap completes.
        if(cleanClicked){
            return;
        }
        isBestState = JunkStateChecker.isBestState();
        if(isBestState){
            showingBest = true;
            scanState = 99;
            handler.sendEmptyMessage(2);
        }else {
            showingBest =false;
            DebugLog.log("MainActivity isJunkOutOfCacheTime="+ltService.isJunkOutOfCacheTime());
            DebugLog.log("MainActivity junkSize="+junkSize);
            // The cache has expired and an analysis has already run during this activity's life,
            // so it skips the 3 s animation and shows AnalyseFinish at once.
            if(ltService.isJunkOutOfCacheTime()&& analysed){
                handler.sendEmptyMessage(7);
            }else if(junkSize> 0&& !ltService.isJunkOutOfCacheTime()){
                handler.sendEmptyMessage(5);
            }else if(ltService.isJunkOutOfCacheTime()|| junkSize<= 0){
                analysed =true;
                handler.sendEmptyMessage(3);
            }
        }
    }

    private void startAnalyse() {
        cleanView.setCleanState(MainCleanNewView.CleanState.Analysing);
        cleanView.startAnimation();
    }

    /**
     * Resets the total and flags, rebuilds junkGroups and starts the service scan with a new
     * callback. Runs on the main thread through message 0.
     */
    private void startScan() {
        junkSize=0;
        isChecking=true;
        isScanning=true;
        isAnimating = true;
        cleanView.setCleanState(MainCleanNewView.CleanState.Checking);
        cleanView.startAnimation();
        // Requests every JunkType ordinal from 0 up to and including MEMORYJUNK's. The memory
        // entry may be turned off below.
        for(int i=0;i<JunkType.MEMORYJUNK.ordinal()+1;i++){
            scanTypes.put(i, true);
        }
        // The order of these adds fixes the group indices. The scan callbacks write system junk to
        // 0, thumbnails to 1, cache to 2, APKs to 3 and memory to 4. Reordering these lines sends
        // results to the wrong group. A scan again starts from new groups.
        junkGroups.clear();
        junkGroups.add(new JCActivity.JunkGroup(getString(R.string.cc)));
        junkGroups.add(new JCActivity.JunkGroup(getString(R.string.b7)));
        junkGroups.add(new JCActivity.JunkGroup(getString(R.string.cb)));
        junkGroups.add(new JCActivity.JunkGroup(getString(R.string.kp)));
        // The memory group exists only below Android O and when JCActivity reports memory cleaning
        // as supported. Otherwise the list keeps four groups.
        boolean memoryAvailable = false;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
            if(JCActivity.isMemoryCleanSupported()) {
                memoryAvailable = true;
                junkGroups.add(new JCActivity.JunkGroup(getString(R.string.i9)));
            }
        }
        // Without a memory group, the scan is told to skip memory, and onMemoryScanned also checks
        // the list size.
        if(!memoryAvailable){
            scanTypes.put(JunkType.MEMORYJUNK.ordinal(), false);
        }
        // A new JunkScanCallback each time, so its writes go to the groups built just above.
        ltService.startScan(scanTypes, new JunkScanCallback());
    }

    /**
     * Waits the card's FINISH_DELAY before saving and switching state. The value saved is junkSize
     * at that later moment, not at the time of the call.
     */
    private void showCheckFinish() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Prefs.putLong("LAST_JUNK_SIZE", junkSize);
                cleanView.setCleanState(MainCleanNewView.CleanState.CheckFinish);
            }
        }, MainCleanNewView.FINISH_DELAY);
    }

    /**
     * Receives per-type scan progress from ltService and maps each type to its fixed index in
     * junkGroups. Every result recomputes the total and posts message 4, so the card updates
     * through the handler rather than from the callback.
     */
    public class JunkScanCallback extends JunkScanListener {
        @Override
        protected void onMessage(String message) {

        }

        @Override
        protected void onSystemJunkScanned(int progress, List<JunkItem> junkItems) {
            storeGroupResult(0, progress, junkItems);
            updateTotalSize();
        }

        @Override
        protected void onThumbnailScanned(int progress, List<JunkItem> junkItems) {
            storeGroupResult(1, progress, junkItems);
            updateTotalSize();
        }

        @Override
        protected void onCacheScanned(int progress, List<JunkItem> junkItems) {
            storeGroupResult(2, progress, junkItems);
            updateTotalSize();
        }

        @Override
        protected void onApkScanned(int progress, List<JunkItem> junkItems) {
            storeGroupResult(3, progress, junkItems);
            updateTotalSize();
        }

        @Override
        protected void onMemoryScanned(int progress, List<JunkItem> junkItems) {
            // A memory group exists only when startScan added a fifth entry, so index 4 is written
            // only then.
            if (junkGroups.size() > 4) {
                storeGroupResult(4, progress, junkItems);
                updateTotalSize();
            }
        }

        /**
         * Ignored once the scan is no longer marked as running or was stopped on exit. This way, a
         * late finish does not switch the card after analyseTimeout or an exit.
         */
        @Override
        protected void onScanFinished() {
            if(isScanning && !scanStopped){
                handler.removeCallbacks(analyseTimeout);
                isScanning = false;
                handler.sendEmptyMessage(5);
            }
        }

        /**
         * Replaces the group's items and size with this call's list instead of adding to them. The
         * group is marked finished only once the reported progress reaches 100.
         */
        private void storeGroupResult(int groupIndex, int progress, List<JunkItem> junkItems) {
            junkGroups.get(groupIndex).items = junkItems;
            junkGroups.get(groupIndex).size = sumSize(junkItems);
            if (progress >= 100) {
                junkGroups.get(groupIndex).finished = true;
            }
        }

        /**
         * Adds up every group, e.g. 30,000,000 + 0 + 12,000,000 + 0 gives 42,000,000, then posts 4
         * so the card animates to the new total.
         */
        private void updateTotalSize() {
            long totalSize = 0;
            for (JCActivity.JunkGroup group : junkGroups) {
                totalSize += group.size;
            }
            junkSize = totalSize;
            handler.sendEmptyMessage(4);
        }
    }

    @Subscribe
    public void onEventMainThread(AppEvents.CodeEvent event) {
        switch (event.code) {
            case 100:
            case 101:
                // During a scan, 100 and 101 only clear isChecking and leave scanState as it is.
                if (isScanning) {
                    isChecking = false;
                } else {
                    setScanState(event.code);
                }
                break;
            case 102:
            case 103:
                scanState = event.code;
                // The event data must be a non-null Long for codes 102 and 103; the new total is
                // saved before the card is refreshed.
                junkSize = (Long) event.getData();
                Prefs.putLong("LAST_JUNK_SIZE", junkSize);
                handler.sendEmptyMessage(6);
                break;
            default:
                break;
        }
    }

    /**
     * initial is true for totals from a running scan and false for totals from CodeEvents. Errors
     * from the card are printed and dropped.
     */
    private void updateJunkSize(boolean initial) {
        try {
            cleanView.setJunkSize(junkSize, initial);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showAnalyseFinish() {
        cleanView.setCleanState(MainCleanNewView.CleanState.AnalyseFinish);
    }

    private void setScanState(int state) {
        scanState = state;
        isChecking = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground= false;
    }

    /**
     * Loads the app list off the main thread for the battery screen. The result goes both to the
     * appList field and to BatteryScanFragment's shared list. An empty result leaves the
     * fragment's list as it was.
     */
    class LoadAppsTask extends BaseAsyncTask<Void, Void, List<AppInfo>> {
        private LoadAppsTask() {
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        @Override
        protected List<AppInfo> runInBackground(Void... voids) {
            // From Android O onward the list comes from scanApps with argument 0; older versions
            // use the running-apps list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appList = AppScanner.getInstance().scanApps(MainActivity.this, 0);
            } else {
                appList = AppScanner.getInstance().getRunningApps();
            }
            return appList;
        }

        @Override
        protected void onResult(List<AppInfo> list) {
            super.onResult(list);
            if(list.size() != 0){
                BatteryScanFragment.Companion.setAppList(list);
            }
        }
    }

    /**
     * Uses the FirstBoost pref, default true, as a one-time flag. It is cleared before the reward
     * screen opens, so the reward cannot show twice even if opening fails.
     */
    private void checkFirstBoost() {
        if(Prefs.getBoolean("FirstBoost",true)){
            Prefs.putBoolean("FirstBoost",false);
            Analytics.logReward("HomeMillionShow");
            ToolLauncher.openMillionReward(this);
        }
    }

    private void refreshEntrance() {
    }

    /**
     * Only code 8 matters here: it records the source for the channel report that onResume sends
     * later. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvents.SourceEvent event) {
        if(event == null){
            return;
        }
        switch (event.code) {
            case 8:
                pendingReport = true;
                pendingSource = event.source;
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(AppController.ConfigEvent event) {
        switch (event.code) {
            case 1: {
                // The subscriber may be called off the main thread, so the view refresh is moved
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateConfigViews();
                        refreshEntrance();
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Logs when the activity was opened with userEnter and was created more than 12 hours ago. For
     * example, 46,800,000 ms (13 h) logs, while 39,600,000 ms (11 h) does not.
     */
    private void checkRealActive() {
        if(userEnter&&(System.currentTimeMillis()-createTime)>activeInterval){
            Analytics.logActive("real_active",null,null,null);
        }
    }

    /**
     * Handles the return from the notification permission screen. The boost screen opens whether
     * or not permission was granted. Only a grant adds the toast, the success logs and the
     * notification_switch_state write.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PermissionGuard.REQUEST_NOTIFICATION) {
            boolean hasPermission = PermissionGuard.PermissionGuardHolder.getInstance().hasNotificationPermission(MainActivity.this);

            if(hasPermission) {
                // With type 1, the boost screen opens without a source and the type is reset to 0.
                // Any other type opens it with source Main and logs the tool click.
                if (1 == boostRequestType) {
                    startActivity(new Intent(this, PBActivity2.class));
                    boostRequestType = 0;
                } else {
                    startActivity(new Intent(this, PBActivity2.class).putExtra("source", "Main"));
                    Analytics.logToolClick("HomeBoostToolCli");
                    EventBus.getDefault().post(new AppEvents.CodeEvent<>(105, null));
                }
                // The toast is built once and reused, and it is shown only while the activity is
                // neither destroyed nor finishing.
                if (null == permissionToast) {
                    permissionToast = Toast.makeText(this, R.string.os, Toast.LENGTH_SHORT);
                }
                if (!isDestroyed() && !isFinishing()) {
                    permissionToast.show();
                }
                Analytics.logNoticeDialog("NoticePerDialogReqSuc");
                Prefs.putBoolean("notification_switch_state", false);
                Analytics.logNoticePermission("NoticePerInBoostIsPer", "true");
            } else {
                if (1 == boostRequestType) {
                    startActivity(new Intent(this, PBActivity2.class));
                    boostRequestType = 0;
                } else {
                    startActivity(new Intent(this, PBActivity2.class).putExtra("source", "Main"));
                    Analytics.logToolClick("HomeBoostToolCli");
                    EventBus.getDefault().post(new AppEvents.CodeEvent<>(105, null));
                }
                Analytics.logNoticePermission("NoticePerInBoostIsPer", "false");
            }
        }
    }

    /**
     * Does not call super, so the bundle stays empty and no view or fragment state is kept for
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Two presses within 2000 ms exit. An open drawer, a showing guide dialog or a showing
     * BackPressHelper absorbs a press before that. For example, press at 0 ms shows the toast,
     * press at 1500 ms exits, and press at 2500 ms shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // While the guide dialog is up, back does nothing, so the dialog has to be closed
            // through its own controls.
            if(null!=guideDialog && guideDialog.isShowing()){
                return;
            }
            // When the guide dialog opens here, lastBackPressTime is not updated, so the next
            // press is judged again against the old time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                if (backPressHelper.isShowing()) {
                    backPressHelper.dismiss();
                } else if(showGuideDialog()) {

                }else {
                    Toast.makeText(this, R.string.ma, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
            } else {
                super.onBackPressed();
                if(0 != TAPActivity.firstShowTime){
                    // Time in whole seconds since the first show. For example, 95,400 ms is logged
                    // as "95".
                    Analytics.logStayTime("FirstStayTime",""+((System.currentTimeMillis() - TAPActivity.firstShowTime)/1000));
                }
                Analytics.logHomeView("HomeViewClose");
                // Stops a running scan on exit and sets scanStopped so its finish callback is
                // ignored.
                if(isScanning) {
                    scanStopped = true;
                    ltService.stopScan();
                }
                ExitHelper.onExit(this);
            }
        }
    }

    /**
     * Shows the guide only when GuideHelper allows it, reusing one dialog instance after the
     * first. Returns true whenever GuideHelper allows it, even if the activity was no longer alive
     * and nothing was shown.
     */
    private boolean showGuideDialog(){
        boolean isShow = false;
        if(GuideHelper.shouldShow()){
            if(null != guideDialog){
                GuideHelper.update(this,guideDialog);
            }else{
                guideDialog = GuideHelper.create(this);
            }
            if(isAlive()){
                guideDialog.show();
            }
            isShow = true;
            Analytics.logGuide("Guide_Show");
        }
        return isShow;
    }

    /**
     * An intent with the language extra restarts the screen by starting that intent and finishing
     * this instance. Any other intent replaces getIntent() and is handled like the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent == null){
            return;
        }
        if (intent.getBooleanExtra("language", false)) {
            startActivity(intent);
            finish();
        } else {
            setIntent(intent);
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        String notificationBar = intent.getStringExtra("NotificationBar");
        if ("home".equals(notificationBar)) {
            Analytics.logActive("real_active",null,null,null);
            Analytics.logNotification("LongNoticeHomeCli");
            // A tap from the home notification only logs and returns, so the action, back,
            // userEnter and floatBall extras are not read.
            return;
        }
        int action = intent.getIntExtra("action", 0);
        // Action 4097 opens JCActivity after the guard grants, and it leaves fromBack and
        // userEnter unchanged.
        if (4097 == action) {
            PermissionGuard.PermissionGuardHolder.getInstance().guard(this, 0, new PermissionGuard.PermissionGuardCallback() {
                @Override
                public void onGranted() {
                    startActivity(new Intent(MainActivity.this, JCActivity.class));
                }
            });
        }else {
            // These values are read on every non-notification, non-4097 intent. A missing extra
            // resets them to false.
            fromBack =intent.getBooleanExtra("back",false);
            userEnter= intent.getBooleanExtra("userEnter",false);
            if(intent.getBooleanExtra("floatBall",false)) {
                Analytics.logActive("real_active",null,null,null);
                startActivity(new Intent(MainActivity.this, PBActivity2.class));
            }
        }
    }

    @Override
    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Shows the analysing animation and relies on analyseTimeout, 3000 ms later, to post message 7
     * and show AnalyseFinish.
     */
    private void analyseJunk() {
        isChecking=true;
        isScanning=true;
        isAnimating = true;
        handler.postDelayed(analyseTimeout, 3000);
        startAnalyse();
    }

    /**
     * Marks the card as showing the best state, then refreshes the status bar from the bottom
     * view's current color.
     */
    private void showBestState() {
        showingBest = true;
        cleanView.setCleanState(MainCleanNewView.CleanState.BestState);
        setStatusBarColor(roundBottomView.getColor());
    }

    /**
     * Static with a weak reference, so queued messages do not keep a closed activity alive.
     * Messages that arrive after the activity is collected are dropped. Codes: 0 scan, 2 best
     * state, 3 analyse, 4 and 6 total update, 5 check finish, 7 analyse finish. Any other code,
     * such as 1, is ignored.
     */
    static class MessageHandler extends Handler {
        private WeakReference<Activity> activityRef = null;

        MessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created in onCreate, so it is bound to the main thread's looper and
            // every case runs there.
            if (activityRef.get() != null) {
                MainActivity mainActivity = (MainActivity) activityRef.get();
                switch (msg.what) {
                    case 0:
                        mainActivity.startScan();
                        break;
                    case 2:
                        mainActivity.showBestState();
                        break;
                    case 3:
                        mainActivity.analyseJunk();
                        break;
                    case 4:
                        mainActivity.updateJunkSize(true);
                        break;
                    case 5:
                        mainActivity.showCheckFinish();
                        break;
                    case 6:
                        mainActivity.updateJunkSize(false);
                        break;
                    case 7:
                        mainActivity.showAnalyseFinish();
                        break;
                }
            }
        }
    }

    /**
     * Starts a new app-list load each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new LoadAppsTask().start();
    }

    /**
     * True only when overlay permission is missing, the prompt was never shown, and the config
     * enables the prompt, the ball and the ball function. The recorded boost count must also equal
     * one of the configured counts.
     */
    private boolean shouldShowOverlayDialog() {
        boolean shouldShow = false;
        if (!hasOverlayPermission() &&
                Prefs.getBoolean("is_overlay_showed", true)) {
            boolean floatBall = AppController.getInstance().getConsts().isShowFloatingBall();
            boolean floatBallFunction = AppController.getInstance().getConsts().isShowFloatingBallFunction();
            if (AppController.getInstance() == null ||
                    !AppController.getInstance().getConsts().isShowOverlayDialog() || !floatBall || !floatBallFunction) {
                return false;
            }
            // Boost count as recorded under result_phone_boost_times, 0 if never written.
            int boostTimes = Prefs.getInt("result_phone_boost_times", 0);
            int[] dialogShowTimes = AppController.getInstance().getConsts().getOverlayDialogShowByBoostTimes();
            if (dialogShowTimes.length == 0) {
                return false;
            }
            String timePer = "";
            // Builds the logged list up to the match. With config [1, 3, 5] and 3 boosts, "1,3,"
            // is logged and true is returned; with 2 boosts, nothing matches and false is
            // returned.
            for (int time : dialogShowTimes) {
                timePer = timePer + time + ",";
                if (time == boostTimes) {
                    Analytics.logFloatBall("GetFloatBallServerFloatPerTiming", timePer);
                    Analytics.logFloatBall("GetFloatBallServerFloatPerIsCancel", AppController.getInstance().getConsts()
                            .isOverlayDialogBackCancel() + "");
                    return true;
                }
            }
        }
        return shouldShow;
    }

    private boolean isBackCancelable() {
        return AppController.getInstance() != null && AppController.getInstance().getConsts().isOverlayDialogBackCancel();
    }

    /**
     * Any dialog already showing is dismissed first, so at most one prompt is on screen. Whether
     * back can cancel it follows the config. A tap outside never cancels it.
     */
    private void showOverlayDialog() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.d9);
        builder.setCancelable(isBackCancelable());
        View dialogView = LayoutInflater.from(this).inflate(R.layout.ca, null);
        TextView content = dialogView.findViewById(R.id.pr);
        Button confirm = dialogView.findViewById(R.id.pt);
        Button cancel = dialogView.findViewById(R.id.ps);
        content.setText(getString(R.string.p7,
                getResources().getString(R.string.ui)));
        //设置对话框布局
        overlayDialog = builder.create();
        overlayDialog.show();
        overlayDialog.setCanceledOnTouchOutside(false);
        // This call comes after show(), because AlertDialog installs its own layout when first
        // shown and would replace a view set earlier.
        overlayDialog.getWindow().setContentView(dialogView);
        //点击确认按钮
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayDialog.dismiss();
                requestOverlayPermission();
                Analytics.logFloatBall("FloatWinPerDialogConCli", "1");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayDialog.dismiss();
                Analytics.logFloatBall("FloatWinPerDialogCancelCli", "1");
            }
        });
    }

    /**
     * Checks the config flags and the enabled pref again before asking ltService to open the ball.
     * Callers that just wrote the pref true therefore still depend on the config.
     */
    private void openFloatingBall() {
        boolean show = AppController.getInstance().getConsts().isShowFloatingBall();
        boolean result = AppController.getInstance().getConsts().isShowFloatingBallFunction() && show &&
                Prefs.getBoolean("floating_ball_enabled", show);
        if (result) {
            ltService.startWithAction("ACTION_OPEN_FLOATING_BALL");
        }
    }

    /**
     * Asks PermissionManager for overlay permission. On success, it enables the ball pref and
     * opens the ball.
     */
    private void requestOverlayPermission() {
        PermissionManager.getInstance().requestOverlayPermission(this, new PermissionCallback() {

            @Override
            public void onResult(final PermissionResult[] results) {
                // Handled only when exactly one result comes back. Any other count ignores the
                // callback.
                boolean getAllPermission = 1 == results.length;
                if (getAllPermission) {
                    // Waits 300 ms, then also rechecks the live permission, so a grant that is not
                    // reflected in the result still counts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (results[0].isGranted() || hasOverlayPermission()) {
                                Prefs.putBoolean("floating_ball_enabled", true);
                                openFloatingBall();
                                Analytics.logFloatBall("FloatWinPermissionDialogSuc", "1");
                            }
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Any exception from the permission check counts as not granted. Android versions up to KitKat
     * are always treated as granted.
     */
    private boolean hasOverlayPermission() {
        boolean hasPermission = false;
        try {
            PermissionResult result = PermissionManager.getInstance()
                    .getPermission(getApplicationContext(), Manifest.permission.SYSTEM_ALERT_WINDOW);
            hasPermission = result.verify(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            hasPermission = true;
        }
        return hasPermission;
    }
}
