/*
 * Shows saved status files as grid cells and opens each one in a viewer. Glide draws a
 * center-cropped preview of every path. A path ending in .jpg opens ImageActivity and hides the
 * video marker, while any other extension opens VideoActivity and shows the marker. Both intents
 * carry a "from" extra, which VideoActivity uses to hide its save and share buttons.
 */
package com.torlera.qrscan.status.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.activities.ImageActivity;
import com.torlera.qrscan.status.activities.VideoActivity;

import java.util.ArrayList;

public class SavedStoryAdapter extends RecyclerView.Adapter<SavedStoryAdapter.VIewHolder> {
    ArrayList<String> paths;
    Context context;

    public SavedStoryAdapter(ArrayList<String> paths) {
        this.paths = paths;
    }

    public class VIewHolder extends RecyclerView.ViewHolder {
        ImageView imgPhoto;
        ImageView imgVideo;

        public VIewHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.imageView);
            imgVideo = itemView.findViewById(R.id.imgVideo);
        }
    }

    @Override
    public VIewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here for Glide and for starting activities from the click
        // listeners.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video, parent, false);
        return new VIewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VIewHolder holder, final int position) {
        Glide.with(context).load(paths.get(position)).centerCrop().into(holder.imgPhoto);
        // The extension is the text from the last dot onward, compared case-sensitively. "a/b.jpg"
        // gives ".jpg", while "a/b.mp4" or "a/b.JPG" take the video branch.
        if (paths.get(position).substring(paths.get(position).lastIndexOf(".")).equals(".jpg")) {
            holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ImageActivity.class)
                            .putExtra("image", paths.get(position)).putExtra("from", "savedStory"));
                }
            });
            // Visibility is set in both branches because a recycled cell may have shown the other
            // kind of file.
            holder.imgVideo.setVisibility(View.GONE);
        } else {
            holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, VideoActivity.class)
                            .putExtra("video", paths.get(position)).putExtra("from", "savedStory"));
                }
            });
            holder.imgVideo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
