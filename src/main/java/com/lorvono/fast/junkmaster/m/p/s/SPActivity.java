/*
 * Shows groups of similar photos produced by a shared PhotoScanTask, updating a list header live
 * while the scan runs and letting the user clean the checked photos once it ends. onCreate fetches
 * the scanner, builds the views, loads groups already found, then registers a listener so later
 * groups and the finish event flow into addGroup, updateHeaderText and updateSelection. Check
 * marks live on each PhotoItem; selectedItems and selectedSize are rebuilt from them, and
 * totalSize sums group sizes until the finished header shows it and resets it. A confirm dialog
 * does the deletion, and its callback reloads groups, drops records and refreshes the header,
 * selection and adapter.
 */
package com.lorvono.fast.junkmaster.m.p.s;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.m.p.r.RPActivity;
import com.brivetix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.notify.AppContextHolder;
import app.notify.Analytics;
import app.notify.DebugLog;
import app.notify.DeleteConfirmDialog;
import app.notify.FontUtil;
import app.notify.PhotoCleanManager;
import app.notify.PhotoItem;
import app.notify.PhotoScanTask;
import app.notify.Prefs;
import lib.SimilarGroup;
import app.notify.SimilarGroupAdapter;
import app.notify.SizeFormatter;

/**
 * A screen show similar photos
 */
public class SPActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private Toolbar toolbar;
    private ListView listView;
    private LinearLayout rpEntry;
    private RelativeLayout emptyLayout;
    private RelativeLayout bottomBar;
    private RelativeLayout tipLayout;
    private TextView tipText;
    private Button closeButton;
    private TextView cleanButton;
    private CheckBox bottomCheckBox;

    private View headerView;
    private TextView headerCountText;
    private TextView headerSizeText;
    private TextView headerSizeUnitText;
    private CheckBox headerCheckBox;
    private TextView headerHintText;

    private SimilarGroupAdapter groupAdapter;
    /**
     * Replaced by the scanner's group list when loading and after each deletion; selectAll and
     * resetSelection walk this list.
     */
    private List<SimilarGroup> mGroups = new ArrayList<>();
    /**
     * Rebuilt on every full recount, and copied into the confirm dialog.
     */
    private List<PhotoItem> selectedItems = new ArrayList<>();
    /**
     * Set after a deletion so that going back reports result code 10001 to the caller.
     */
    private boolean needRefresh = false;
    /**
     * Sum of group sizes shown in the header. It grows as groups arrive and is zeroed after the
     * finished header displays it.
     */
    private long totalSize;
    private int selectedCount;
    /**
     * Measured once by a layout listener. Until then it is 0, which makes the onScroll threshold
     * start at 0.
     */
    private int bottomBarHeight;
    private int headerHeight;
    private PhotoScanTask.ScanListener scanListener;
    private PhotoScanTask mScanner;
    /**
     * Once set, per-photo header updates from the scanner are ignored.
     */
    private boolean scanFinished = false;
    private long selectedSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay);
        mScanner = PhotoCleanManager.getInstance().getScanner();
        initToolbar();
        initHeaderViews();
        initAdapter();
        registerScanListener();
        initListeners();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.fi);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.js));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initHeaderViews() {
        // Inflated with attachToRoot false because addHeaderView attaches it to the list at the
        // end of this method.
        headerView = LayoutInflater.from(this).inflate(R.layout.f9, listView, false);
        headerSizeText = headerView.findViewById(R.id.g9);
        headerSizeUnitText = headerView.findViewById(R.id.g_);
        headerCountText = headerView.findViewById(R.id.gb);
        headerHintText = headerView.findViewById(R.id.ga);
        headerCheckBox = headerView.findViewById(R.id.xa);

        rpEntry = findViewById(R.id.yz);
        emptyLayout = findViewById(R.id.yx);
        tipLayout = findViewById(R.id.zb);
        ViewCompat.setElevation(tipLayout, 16);
        tipText = findViewById(R.id.zd);
        closeButton = findViewById(R.id.yy);
        listView = findViewById(R.id.ko);
        bottomBar = findViewById(R.id.kp);
        // Looked up on the activity before the header is added to the list, so this id resolves in
        // the activity layout rather than in the header.
        bottomCheckBox = findViewById(R.id.xa);
        cleanButton = findViewById(R.id.g7);


        headerSizeText.setTypeface(FontUtil.getBoldTypeface());
        headerCountText.setTypeface(FontUtil.getRegularTypeface());
        headerSizeUnitText.setTypeface(FontUtil.getRegularTypeface());
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        /**
         * 去掉对应显示
         */
        headerCheckBox.setVisibility(View.GONE);
        // Both check boxes stay hidden until updateHeaderText runs its finished branch, which
        // shows them again.
        bottomCheckBox.setVisibility(View.GONE);

        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first callback, so the height is read once after the first
                // layout.
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headerHeight = headerView.getHeight();
            }
        });

        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bottomBarHeight = bottomBar.getHeight();
            }
        });

        rpEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SPActivity.this, RPActivity.class));
            }
        });

        listView.addHeaderView(headerView);
        listView.setOnScrollListener(this);
        // Stays disabled until updateSelection is called with finished set to true.
        cleanButton.setEnabled(false);
    }

    private void initAdapter() {
        groupAdapter = new SimilarGroupAdapter(this);
        mGroups = mScanner.getGroups();
        groupAdapter.setGroups(mGroups);
        listView.setAdapter(groupAdapter);

        // Counts groups found before this screen opened. Later groups are added in addGroup.
        for (SimilarGroup group : mGroups) {
            totalSize += group.getSize();
        }
        // Puts preselected photos in the unchecked state and all others in the checked state
        // before any selection totals are computed.
        resetSelection();
        // When the scan has already ended, this takes the same path as onScanFinished.
        if (mScanner.isScanFinished()) {
            scanFinished = true;
            if (mScanner.getPhotoCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                updateHeaderText(null, true);
                updateSelection(null, true);
            }
        } else {
            updateHeaderText(null, false);
            updateSelection(null, false);
        }
    }


    private void initListeners() {
        cleanButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The two boxes mirror each other. setChecked on the other box fires its listener once,
        // which calls selectAll again, and CompoundButton does not notify when the state is
        // unchanged, so the echo stops there.
        headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll(isChecked);
                bottomCheckBox.setChecked(isChecked);
            }
        });

        bottomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll(isChecked);
                headerCheckBox.setChecked(isChecked);
            }
        });

        groupAdapter.setGroupItemListener(new SimilarGroupAdapter.GroupItemListener() {
            @Override
            public void onItemToggled(PhotoItem photoItem) {
                // Keeps selectedItems in step with the toggled photo. The call below then rebuilds
                // it from all groups and enables the clean button.
                if (selectedItems.contains(photoItem)) {
                    if (!photoItem.isChecked()) {
                        selectedItems.remove(photoItem);
                    }
                } else {
                    if (photoItem.isChecked()) {
                        selectedItems.add(photoItem);
                    }
                }
                updateSelection(null, true);
            }
        });
    }

    private void registerScanListener() {
        scanListener = new PhotoScanTask.ScanListener() {
            @Override
            public void onPhotoScanned(PhotoItem photo) {
                // Photos reported after the finish event must not overwrite the final header.
                if (!scanFinished) {
                    updateHeaderText(photo, false);
                }
            }

            @Override
            public void onGroupUpdated(SimilarGroup group) {
                DebugLog.log("onUpdateSimilarGroup===");
                addGroup(group);
            }

            @Override
            public void onScanFinished() {
                scanFinished = true;
                // No photos at all shows the empty layout. Otherwise the header switches to its
                // finished form and the selection is recounted.
                if (mScanner.getPhotoCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    updateHeaderText(null, true);
                    updateSelection(null, true);
                }
            }
        };
        mScanner.addScanListener(scanListener);
    }

    /**
     * A null group is ignored. Each photo updates the header with its path, is checked unless
     * preselected, and then only this group's checked photos are added to the running selection.
     */
    private void addGroup(SimilarGroup group) {
        if (group != null) {
            totalSize += group.getSize();
            for (PhotoItem photo : group.getItems()) {
                updateHeaderText(photo, false);
                if (photo.isPreselected()) {
                    photo.setChecked(false);
                } else {
                    photo.setChecked(true);
                }
            }
            updateSelection(group, false);
            groupAdapter.updateGroup(group);
        }
    }

    private void updateHeaderText(PhotoItem photo, boolean finished) {
        // The finished form shows the check boxes and clean button, takes the count from the
        // scanner and splits totalSize into number and unit parts, then zeroes totalSize so later
        // additions start fresh.
        if (finished && photo == null) {
            headerCheckBox.setVisibility(View.VISIBLE);
            bottomCheckBox.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.VISIBLE);
            selectedCount = mScanner.getPhotoCount();
            headerCountText.setText(getString(R.string.k6, selectedCount));

            String[] total = SizeFormatter.formatParts(totalSize);
            headerSizeText.setText(total[0]);
            headerSizeUnitText.setText(total[1]);
            headerHintText.setText(getString(R.string.k7));
            totalSize = 0;
        } else {
            String[] total = SizeFormatter.formatParts(totalSize);
            // During the scan the count text shows the current photo's path. A null photo leaves
            // the text unchanged.
            if(photo!=null){
                headerCountText.setText(AppContextHolder.getContext().getString(R.string.ky,photo.getPath()));
            }
            headerSizeText.setText(total[0]);
            headerSizeUnitText.setText(total[1]);
            headerHintText.setText(getString(R.string.k7));
        }
    }

    private void updateSelection(SimilarGroup group, boolean finished) {
        // Any call made during the scan disables cleaning.
        cleanButton.setEnabled(finished);
        // A full recount clears and rebuilds from the scanner's groups. A single group only adds
        // onto the current totals. For example, selectedSize 2000 plus a group with checked photos
        // of 500 and 700 gives 3200.
        if (group == null || finished) {
            selectedSize = 0;
            selectedItems.clear();
            List<SimilarGroup> groups = mScanner.getGroups();
            if (groups != null) {
                for (SimilarGroup similarGroup : groups) {
                    for (PhotoItem photo : similarGroup.getItems()) {
                        if (photo.isChecked()) {
                            selectedSize += photo.getSize();
                            selectedItems.add(photo);
                        }
                    }
                }
            }
        } else {
            for (PhotoItem photo : group.getItems()) {
                if (photo.isChecked()) {
                    selectedSize += photo.getSize();
                    selectedItems.add(photo);
                }
            }
        }

        String selectedSizeString = SizeFormatter.format(selectedSize);
        cleanButton.setText(getString(R.string.jo, selectedSizeString));
    }

    public int getScrollOffset() {
        // Estimates pixels scrolled as the first child's hidden top plus its height times its
        // position. For example, position 0 with top -120 gives 120; position 2, top -30, row
        // height 200 and list height 800 give 800 + 30 + 400 = 1230.
        View firstView = listView.getChildAt(0);
        if (firstView != null) {
            int scrolledHeight = 0;
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int firstViewTop = firstView.getTop();
            if (firstVisiblePosition >= 1) {
                // once past the first row, count the list's full height as well
                scrolledHeight += listView.getHeight();
            }
            scrolledHeight += -firstViewTop;
            return scrolledHeight + (firstVisiblePosition * firstView.getHeight());
        }
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom bar appears once the offset reaches header height minus bar height. For
        // example, a header of 600 and a bar of 150 show it from 450. Each branch only acts when
        // the visibility must actually change.
        if (getScrollOffset() >= (headerHeight - bottomBarHeight)) {
            if (bottomBar.getVisibility() == View.INVISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else if ((getScrollOffset() < (headerHeight - bottomBarHeight)) && (bottomBar.getVisibility() == View.VISIBLE)) {
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * select all the items in the view
     * @param selected true to check every item that is not preselected, false to uncheck all
     */
    private void selectAll(boolean selected) {
        // Preselected photos stay unchecked even when selecting all. The full recount and redraw
        // then follow.
        if (mGroups != null) {
            for (SimilarGroup group : mGroups) {
                for (PhotoItem photo : group.getItems()) {
                    if (selected) {
                        if (photo.isPreselected()) {
                            photo.setChecked(false);
                        } else {
                            photo.setChecked(true);
                        }
                    } else {
                        photo.setChecked(false);
                    }
                }
            }
        }
        updateSelection(null, true);
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Checks every photo except the preselected ones.
     */
    private void resetSelection() {
        // Called when loading and when going back, so the check flags return to their default
        // state.
        if (mGroups != null) {
            for (SimilarGroup group : mGroups) {
                for (PhotoItem photo : group.getItems()) {
                    if (photo.isPreselected()) {
                        photo.setChecked(false);
                    } else {
                        photo.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yy:
                onBackPressed();
                break;

            case R.id.g7:
                showDeleteDialog();

                // Logged on every press, even when the empty-selection toast is shown instead of
                // the dialog.
                Analytics.logEvent("PicCleanCopyDelCli");
                break;
        }
    }
    /**
     * display the dialog
     */
    private void showDeleteDialog() {
        // Shows a toast instead of the dialog when nothing is selected.
        if(selectedItems==null||selectedItems.size()<1){
            Toast.makeText(this, getString(R.string.k5), Toast.LENGTH_SHORT).show();
            return;
        }
        // Passes a copy, so later rebuilds of selectedItems do not change what the dialog works
        // on.
        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(this, R.style.f9, new ArrayList<>(selectedItems));
        deleteDialog.setDeleteListener(new DeleteConfirmDialog.DeleteListener() {
            @Override
            public void onDeleted(long deletedSize, boolean fromResult) {
                long duplicateSize = Prefs.getLong("duplicate_photo_size", 0L);
                // Subtracts only when the stored value covers the deleted amount. For example, a
                // stored 5000 with 6000 deleted is left unchanged, so it never goes negative.
                if (duplicateSize >= deletedSize) {
                    Prefs.putLong("duplicate_photo_size", duplicateSize - deletedSize);
                }

                // Records are dropped for selectedItems while it still holds the pre-deletion
                // selection, because the recount at the end of this callback rebuilds it.
                mGroups = mScanner.reloadGroups();
                PhotoCleanManager.getInstance().getRecordManager().deleteRecords(selectedItems);
                totalSize = 0;
                if (mGroups != null) {
                    for (SimilarGroup group : mGroups) {
                        totalSize += group.getSize();
                    }
                }

                // Once no group size remains, the empty layout shows. Unless the result came from
                // elsewhere, a tip with the freed size appears for 3 seconds.
                if (totalSize == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    if (!fromResult) {
                        tipLayout.setVisibility(View.VISIBLE);
                        tipText.setText(Html.fromHtml(getString(R.string.ju, SizeFormatter.format(deletedSize))));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipLayout.setVisibility(View.GONE);
                            }
                        }, 3000);
                    }
                }

                needRefresh = true;
                // The finished header shows the new totalSize and then zeroes it, the recount
                // picks up the reloaded groups, and the adapter is given the new list last.
                updateHeaderText(null, true);
                updateSelection(null, true);
                groupAdapter.setGroups(mGroups);
            }

            @Override
            public void onCancel() {

            }
        });
        deleteDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (needRefresh) {
            setResult(10001);
        }
        // Clears any manual choices before leaving, and stops scan events from reaching this
        // closing screen.
        resetSelection();
        mScanner.removeScanListener(scanListener);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A screen closed without back, or recreated, stops getting scan events too.
        mScanner.removeScanListener(scanListener);
        super.onDestroy();
    }
}
