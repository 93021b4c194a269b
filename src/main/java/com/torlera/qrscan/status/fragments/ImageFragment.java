/*
 * Builds a two-column grid of the image files in the status folder on external storage, after
 * starting an ad request for the banner. The files are sorted by modification time and then
 * filtered by extension, so the list keeps that order. The paths list backs both the adapter and
 * the tap listener, so a tapped position indexes it directly.
 */
package com.torlera.qrscan.status.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.activities.ImageActivity;
import com.torlera.qrscan.status.adapter.ImageAdapter;
import com.torlera.qrscan.status.custome.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the .jpg files in the WhatsApp status folder on external storage in a two-column grid,
 * newest first. A tap opens ImageActivity.
 */
public class ImageFragment extends Fragment {

    ImageAdapter imageAdapter;
    ArrayList<String> paths;
    RecyclerView rvData;

    public ImageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The videos' layout serves for images too.
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // The ad loads on its own; the grid does not wait for it.
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        rvData = (RecyclerView) view.findViewById(R.id.rvData);
        rvData.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Created before the listener is attached and filled later in this method; the listener
        // reads it only when a tap happens.
        paths = new ArrayList<>();

        rvData.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The full path goes to ImageActivity in the "image" extra.
                startActivity(new Intent(getActivity(), ImageActivity.class).putExtra("image", paths.get(position)));
            }

            @Override
            public void onItemLongPress(View view, int position) {
                // Images offer no action on a long press.
            }
        }));

        File statusDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
        // If the folder is missing or not a directory, nothing is added and the grid shows empty.
        if (statusDir.isDirectory()) {
            File[] statusFiles = statusDir.listFiles();
            // null when the folder can't be read, for example without the storage permission
            if (statusFiles == null) statusFiles = new File[0];
            // Every entry is sorted, not only images. Example: files modified at 200 and at 100
            // compare as Long.compare(100, 200) = -1 with f1 at 200, so the newer file comes
            // first.
            Arrays.sort(statusFiles, new Comparator<File>() {
                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public int compare(File f1, File f2) {
                    // Newest modification time first
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (File file : statusFiles) {
                // The suffix check is case-sensitive, so ".JPG" files and video files are left
                // out.
                if (file.getName().endsWith(".jpg")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        imageAdapter = new ImageAdapter(paths);
        rvData.setAdapter(imageAdapter);
        return view;
    }
}
