/*
 * Plays one video file and lets the user save a copy or share it. onCreate loads a banner ad,
 * installs the toolbar, takes the file path from the "video" extra and starts playback with a
 * standard media controller. The save button copies the file under a timestamp name into the
 * whatzweb folder that SavedStoryActivity lists. The share button passes the file to a chooser.
 * When a "from" extra is present, as SavedStoryAdapter sends for files already saved, both buttons
 * are hidden.
 */
package com.torlera.qrscan.status.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.custome.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class VideoActivity extends AppCompatActivity {

    /**
     * Path of the video being shown. It is set from the intent in onCreate and read again by both
     * button listeners.
     */
    String path;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        videoView = findViewById(R.id.vdView);
        // Only the presence of the extra matters here, not its value.
        if (getIntent().hasExtra("from")) {
            findViewById(R.id.multiple_actions).setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("video")) {
            path = getIntent().getStringExtra("video");
        }

        Uri uri = Uri.parse(path);

        MediaController mediacontroller = new MediaController(this);
        videoView.setMediaController(mediacontroller);
        videoView.setVideoURI(uri);
        videoView.start();

        FloatingActionButton fabSave = findViewById(R.id.action_save);
        FloatingActionButton fabShare = findViewById(R.id.action_share);

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing folders are created first so the output stream below can open a file
                // inside them.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/whatzweb");
                if (!file.exists())
                    file.mkdirs();
                // Declared outside the inner try so the finally block can close whichever channels
                // were opened.
                FileChannel src = null, dst = null;
                try {
                    try {
                        src = new FileInputStream(path).getChannel();
                        // Naming the copy by the current time in milliseconds keeps repeated saves
                        // of the same video from overwriting each other, unless two land in the
                        // same millisecond.
                        dst = new FileOutputStream(file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp4").getChannel();
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        if (src != null) src.close();
                        if (dst != null) dst.close();
                    }
                    // The success toast runs only after both channels are closed. An IOException
                    // from opening, copying or closing skips it, and the error is logged with a
                    // failure toast instead.
                    Toast.makeText(VideoActivity.this, "Save Video Successfully.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Log.e("VideoActivity", "IOException occurred.", e);
                    Toast.makeText(VideoActivity.this, "Save Video Failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the file as a file Uri in EXTRA_STREAM with a wildcard video type. The
                // chooser lets the user pick the target app.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(share, "Share video using"));
            }
        });

    }
}
