/*
 * Lists the .mp4 files of a fixed statuses folder on external storage in a two-column grid, newest
 * first. onCreateView scans the folder, sorts its files by modification time and keeps the paths
 * of .mp4 files in paths, which backs VideoAdapter. A tap opens VideoActivity with the tapped path
 * under the "video" extra. A long press asks for confirmation and deletes the file; when the
 * delete succeeds, the folder is scanned again the same way and a new adapter is set. Click
 * positions index paths directly, so paths must match the adapter's list.
 */
package com.torlera.qrscan.status.fragments;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.activities.VideoActivity;
import com.torlera.qrscan.status.adapter.VideoAdapter;
import com.torlera.qrscan.status.custome.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoFragment extends Fragment {

    VideoAdapter videoAdapter;
    /**
     * Filled in place: a rescan clears and refills this same list before a new adapter wraps it.
     */
    ArrayList<String> paths;
    /**
     * Holds every file in the folder, not just videos; only the filtered paths reach the adapter.
     */
    File[] recentStories;
    RecyclerView rvData;

    public VideoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        AdView mAdView = (AdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        rvData=(RecyclerView)view.findViewById(R.id.rvData);
        // Two columns; rows follow the order of paths.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
        rvData.setLayoutManager(gridLayoutManager);
        paths = new ArrayList<>();

        rvData.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(getActivity(), VideoActivity.class).putExtra("video",paths.get(position)));
            }
            @Override
            public void onItemLongPress(View view, int position) {

                // The File is captured before the dialog opens, so the confirmed delete targets
                // the path that was long-pressed.
                final File delFile=new File(paths.get(position));
                AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
                alertbox.setTitle("Delete");
                alertbox.setMessage("Are you sure you want to delete this?");
                alertbox.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is rebuilt only when the delete succeeds; if it fails,
                                // the dialog closes and the grid keeps its items.
                                if(delFile.delete())
                                {
                                    paths.clear();
                                    File pdfDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
                                    if (pdfDir.isDirectory())
                                    {
                                        File[] statusfiles = pdfDir.listFiles();
                                        recentStories = statusfiles;
                                        // Uses the same newest-first order as the first scan in
                                        // onCreateView.
                                        Arrays.sort(recentStories, new Comparator<File>() {
                                            @Override
                                            @TargetApi(Build.VERSION_CODES.KITKAT)
                                            public int compare(File f1, File f2) {
                                                // Order in which the file with the latest modification date comes first
                                                if (f1.lastModified() > f2.lastModified()) return -1;
                                                // Equal times return 0, and Arrays.sort on objects
                                                // is stable, so such files keep their listFiles
                                                // order.
                                                if (f1.lastModified() < f2.lastModified()) return 1;
                                                else return 0;
                                            }
                                        });

                                        for (File file : recentStories)
                                        {
                                            String absolutePath = file.getAbsolutePath();
                                            // The extension is taken from the last dot of the full
                                            // path, so "a.b.mp4" gives ".mp4". The equals check is
                                            // case-sensitive, so ".MP4" files are left out.
                                            String extension = absolutePath.substring(absolutePath.lastIndexOf("."));

                                            if (extension.equals(".mp4")) {

                                                paths.add(file.getAbsolutePath());
                                            }
                                        }
                                    }
                                    // A new adapter is set instead of the old one being notified.
                                    videoAdapter = new VideoAdapter(paths);
                                    rvData.setAdapter(videoAdapter);
                                }
                            }
                        });


                alertbox.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                alertbox.show();

            }
        }));

        // When the folder is missing or is not a directory, paths stays empty and the grid shows
        // nothing.
        File pdfDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
        if (pdfDir.isDirectory()) {
            File[] statusfiles = pdfDir.listFiles();
            recentStories = statusfiles;
            // null when the folder can't be read, for example without the storage permission
            if (recentStories == null) recentStories = new File[0];


            Arrays.sort(recentStories, new Comparator<File>() {
                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public int compare(File f1, File f2) {
                    // Order in which the file with the latest modification date comes first
                    if (f1.lastModified() > f2.lastModified()) return -1;
                    // Example: files changed at times 200 and 100 come out as 200 first, then 100.
                    if (f1.lastModified() < f2.lastModified()) return 1;
                    else return 0;
                }
            });
            // Only files whose extension is exactly ".mp4" are added, in sorted order, so
            // positions in paths follow newest-first order.
            for (File file : recentStories) {
                String absolutePath = file.getAbsolutePath();
                String extension = absolutePath.substring(absolutePath.lastIndexOf("."));

                if (extension.equals(".mp4")) {

                    paths.add(file.getAbsolutePath());
                }
            }
        }
        // The adapter is set even when paths is empty, so the grid always has an adapter after
        // this method.
        videoAdapter=new VideoAdapter(paths);
        rvData.setAdapter(videoAdapter);
        return view;
    }
}
