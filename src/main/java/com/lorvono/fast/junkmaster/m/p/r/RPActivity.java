/*
 * Shows a grid of photo items taken from the shared PhotoScanner and lets the user check them,
 * toggle all of them, then either delete the files or only drop their records. onCreate sets up
 * the toolbar, views, adapter and listeners in that order; the adapter must exist before
 * initListeners attaches its select listener. Each check mark lives on its PhotoItem, and helper
 * loops over items decide which icon, toast or dialog appears. After a confirmed action, checked
 * items leave the list, and the empty layout replaces the grid once count reaches zero.
 */
package com.lorvono.fast.junkmaster.m.p.r;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvono.fast.junkmaster.R;
import com.brivetix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.notify.DuplicateGridAdapter;
import app.notify.PhotoItem;
import app.notify.PhotoScanner;
import app.notify.SizeFormatter;

public class RPActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RelativeLayout listLayout;
    private RelativeLayout emptyLayout;
    private Button closeButton;
    private ImageView selectAllIcon;
    private GridView gridView;
    private Button cleanButton;
    private Button removeButton;
    private DuplicateGridAdapter adapter;
    private PhotoScanner scanner;
    private List<PhotoItem> items;
    /**
     * Starts as the adapter's item count and drops by one for each removed item; zero switches the
     * screen to the empty layout.
     */
    private int count = 0;
    /**
     * Flipped by the icon, and also set by the select listener when every item or no item is
     * checked. A mixed selection keeps the previous value.
     */
    private boolean selectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);

        initToolbar();
        initViews();
        initAdapter();
        initListeners();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.fi);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.k8));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        listLayout = findViewById(R.id.jk);
        emptyLayout = findViewById(R.id.yx);
        closeButton = findViewById(R.id.yy);
        selectAllIcon = findViewById(R.id.jl);
        gridView = findViewById(R.id.jm);
        cleanButton = findViewById(R.id.jn);
        removeButton = findViewById(R.id.jo);

        selectAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag before applying it. If the user has checked every item by hand,
                // the listener has already set this to true, so the next tap unchecks all.
                selectAll = !selectAll;
                setAllSelected(selectAll);
                if (selectAll) {
                    selectAllIcon.setImageResource(R.drawable.ph);
                } else {
                    selectAllIcon.setImageResource(R.drawable.rb);
                }
            }
        });
    }

    private void initAdapter() {
        scanner = PhotoScanner.getInstance(this);
        items = scanner.getItems();
        adapter = new DuplicateGridAdapter(this, items);
        gridView.setAdapter(adapter);

        // The empty layout is only shown here when the grid starts with no items.
        count = adapter.getCount();
        if (count == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        closeButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        adapter.setPhotoSelectListener(new DuplicateGridAdapter.PhotoSelectListener() {
            @Override
            public void onItemSelected(PhotoItem photoItem) {
                // Only the two extremes change the icon. With an empty list both helpers return
                // true, and allSelected is tested first, so the checked icon wins.
                if (allSelected()) {
                    selectAllIcon.setImageResource(R.drawable.ph);
                    selectAll = true;
                } else if (noneSelected()) {
                    selectAllIcon.setImageResource(R.drawable.rb);
                    selectAll = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yy:
                finish();
                break;

            case R.id.jn:
                // Both action buttons share this guard. The flag passed to the dialog picks file
                // deletion (true) or record removal only (false).
                if (!hasSelected()) {
                    Toast.makeText(this, getString(R.string.k5), Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteDialog(true);
                }
                break;

            case R.id.jo:
                if (!hasSelected()) {
                    Toast.makeText(this, getString(R.string.k5), Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteDialog(false);
                }
                break;
        }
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

    /**
     * Writes the flag onto every item, then notifies the adapter so the drawn check boxes match
     * the model.
     */
    private void setAllSelected(boolean select) {
        for (PhotoItem photo : items) {
            photo.setChecked(select);
        }
        adapter.notifyDataSetChanged();
    }

    public void showDeleteDialog(final boolean delete) {
        final Dialog dialog = new Dialog(RPActivity.this, R.style.f9);
        dialog.setContentView(R.layout.cf);
        //直觉显示给用户
        final TextView countText = dialog.findViewById(R.id.ey);
        Button cancelButton = dialog.findViewById(R.id.pn);
        Button deleteButton = dialog.findViewById(R.id.po);

        // Totals come from the items checked when the dialog opens. For example, two checked items
        // of 1000 and 3000 bytes give a count of 2 and a size of 4000 for the formatter.
        int deleteCount = 0;
        long deleteSize = 0;
        for (PhotoItem photoItem : items){
            if (photoItem.isChecked()){
                deleteCount++;
                deleteSize += photoItem.getSize();
            }
        }
        String sizeString = SizeFormatter.format(deleteSize);

        countText.setText(getString(R.string.jv, deleteCount, sizeString));
        // The same flag that picks this button's look is later handed to deleteSelected.
        if(delete){
            deleteButton.setBackgroundResource(R.drawable.fo);
            deleteButton.setText(getString(R.string.jr));
        }else{
            deleteButton.setBackgroundResource(R.drawable.fn);
            deleteButton.setText(getString(R.string.k3));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dismiss dialog
                dialog.dismiss();
                if(delete){
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then removes the items, so the grid refresh happens with the
                // dialog gone.
                dialog.dismiss();
                deleteSelected(delete, countText);
                if(delete){

                }
            }
        });

        dialog.show();
    }

    /**
     * there is no selected items if not any item is checked
     * @return true if any of the items has been selected, false else
     */
    private boolean hasSelected() {
        for (PhotoItem photo : items) {
            if (photo.isChecked()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true for an empty list, because no unchecked item is found.
     */
    private boolean allSelected() {
        for (PhotoItem photo : items) {
            if (!photo.isChecked()) {
                return false;
            }
        }
        return true;
    }

    private boolean noneSelected() {
        for (PhotoItem photo : items) {
            if (photo.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects checked items into a separate list instead of removing them inside the for-each,
     * which would throw a ConcurrentModificationException. Files are deleted one path at a time,
     * while records are removed in one batch call.
     */
    private void deleteSelected(boolean deleteFiles, TextView countText) {
        List<PhotoItem> deleteItems = new ArrayList<>();
        for (PhotoItem photo : items) {
            if (photo.isChecked()) {
                // For example, if count is 5 and three items are checked, count becomes 2 and the
                // grid stays visible.
                count--;
                deleteItems.add(photo);
                if (deleteFiles) {
                    scanner.deleteFile(photo.getPath());
                }
            }
        }
        if (!deleteFiles) {
            scanner.deleteRecords(deleteItems);
        }
        // Removes the collected items from items before the adapter gets the shortened list.
        items.removeAll(deleteItems);
        adapter.setItems(items);

        if (count == 0) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default back handling.
        super.onBackPressed();
    }
}
