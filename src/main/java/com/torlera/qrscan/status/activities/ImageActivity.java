/*
 * Shows one image, whose path comes in the "image" extra, scaled to fit by Glide, and loads a
 * banner ad when the screen is created. Two floating buttons act on whatever bitmap imgView holds
 * at the time of the tap. Save writes it as a new JPEG file under the app's folder in external
 * storage. Share writes it to one fixed temporary file and offers that file to other apps through
 * a chooser. Both buttons depend on the Glide load having finished.
 */
package com.torlera.qrscan.status.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.custome.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Full-screen viewer for one image whose path comes in the "image" extra. Save and share both
 * re-encode the bitmap now shown in the view as JPEG rather than copying the source file.
 */
public class ImageActivity extends AppCompatActivity {

    ImageView imgView;
    FloatingActionButton action_save, action_share;

    /**
     * Stays null when the intent has no "image" extra; it is read only once, in onCreate, to start
     * the Glide load.
     */
    String path;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imgView = (ImageView) findViewById(R.id.imgView);

        // Only the presence of "from" matters, not its value; when it is there, the
        // multiple_actions view is hidden for the whole life of the screen.
        if (getIntent().hasExtra("from")) {
            findViewById(R.id.multiple_actions).setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("image")) path = getIntent().getStringExtra("image");


        // The load runs asynchronously, so the buttons below can be tapped before a bitmap is in
        // place, and their instanceof checks cover that window.
        Glide.with(this)
                .load(path)
                .fitCenter()
                .into(imgView);


        action_save = (FloatingActionButton) findViewById(R.id.action_save);
        action_share = (FloatingActionButton) findViewById(R.id.action_share);


        action_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bitmap is read back from the view, so what gets written is the decoded,
                // displayed image, not the file at path. Until a still image is shown there is
                // nothing to save.
                if (!(imgView.getDrawable() instanceof GlideBitmapDrawable)) return;
                GlideBitmapDrawable drawable = (GlideBitmapDrawable) imgView.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                OutputStream out = null;

                // Saves go to the app-name folder's whatzweb subfolder. mkdirs creates any missing
                // parents, and its result is not checked, so a folder that cannot be made shows up
                // later as the IOException from the stream.
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/whatzweb");
                if (!dir.exists()) dir.mkdirs();

                try {

                    try {
                        // Naming each file after the current time in milliseconds gives every save
                        // its own file, so saving the same image twice adds a second file instead
                        // of overwriting the first.
                        out = new FileOutputStream(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                        // Quality 100 is the highest JPEG setting; the output is always JPEG,
                        // whatever format the source file had.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        // Closing in finally releases the file even when compress or flush throws;
                        // an IOException from close itself also lands in the catch below.
                        if (out != null) out.close();
                    }
                    // The success toast appears only when no IOException was thrown.
                    Toast.makeText(ImageActivity.this, "Save Image Successfully.", Toast.LENGTH_SHORT).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ImageActivity.this, "Save Image Failed.", Toast.LENGTH_SHORT).show();
                }


            }
        });

        action_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!(imgView.getDrawable() instanceof GlideBitmapDrawable)) return;
                GlideBitmapDrawable drawable = (GlideBitmapDrawable) imgView.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                OutputStream out = null;

                File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/share");

                if (!dir.exists()) dir.mkdirs();

                try {
                    // One fixed hidden file name is reused, so each share overwrites the previous
                    // temporary image. file and the stream below point at the same path.
                    File file = new File(dir.getAbsolutePath() + "/" + ".temp_share.jpg");
                    try {
                        out = new FileOutputStream(dir.getAbsolutePath() + "/" + ".temp_share.jpg");
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        if (out != null) out.close();
                    }
                    // The chooser starts only after the stream is closed, so the receiving app
                    // gets the complete JPEG, passed as a file Uri in EXTRA_STREAM.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(Intent.createChooser(intent, "Share image using"));

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ImageActivity.this, "Share Image Failed.", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }
}
