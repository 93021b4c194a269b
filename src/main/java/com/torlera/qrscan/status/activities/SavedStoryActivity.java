/*
 * Lists saved status files in a two-column grid, newest first. onCreate loads a banner ad and sets
 * up the action bar with an up arrow. It then reads the whatzweb folder under the app-named
 * external storage directory, sorts the files by modification time and hands their absolute paths
 * to SavedStoryAdapter. When no path is found, a no-data text replaces the grid.
 */
package com.torlera.qrscan.status.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.adapter.SavedStoryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SavedStoryActivity extends AppCompatActivity {
    RecyclerView rvData;
    /**
     * Folder listing that onCreate sorts and then turns into paths.
     */
    File[] recentStories;
    SavedStoryAdapter savedStoryAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_story);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        getSupportActionBar().setTitle("Saved Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rvData = findViewById(R.id.rvData);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        rvData.setLayoutManager(mLayoutManager);

        // The list starts empty, so a missing folder still gives a valid empty adapter and takes
        // the no-data branch below.
        paths = new ArrayList<>();

        File file = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/whatzweb");
        if (file.isDirectory()) {
            recentStories = file.listFiles();
            // listFiles gives null when the folder can't be read, for example without the storage
            // permission; that shows as an empty list.
            if (recentStories == null) recentStories = new File[0];
            // Newest first
            Arrays.sort(recentStories, new Comparator<File>()
            {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public int compare(File f1, File f2) {
                    // Descending order: if f1 was changed at 2000 ms and f2 at 1000 ms, this
                    // returns -1 and f1 comes first. Equal times return 0.
                    if (f1.lastModified() > f2.lastModified())
                        return -1;
                    else if (f1.lastModified() < f2.lastModified())
                        return 1;
                    return 0;
                }
            });
            for (File story : recentStories)
                paths.add(story.getAbsolutePath());
        }

        // Empty covers both a missing folder and a folder with no files.
        if (paths.size() == 0) {
            findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
            rvData.setVisibility(View.GONE);
        } else {
            findViewById(R.id.txtNoData).setVisibility(View.GONE);
            rvData.setVisibility(View.VISIBLE);
        }

        savedStoryAdapter = new SavedStoryAdapter(paths);
        rvData.setAdapter(savedStoryAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow acts as back, and the call then still falls through to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Absolute file paths in sorted order. SavedStoryAdapter keeps a reference to this same list,
     * not a copy.
     */
    ArrayList<String> paths;
}
