/*
 * Shows image files in a RecyclerView, one inflated cell per path. Glide loads each path,
 * center-cropped, into the cell's image view. The path list is held by reference, not copied.
 */
package com.torlera.qrscan.status.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torlera.qrscan.status.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.VIewHolder> {
    ArrayList<String> paths;
    Context context;

    public ImageAdapter(ArrayList<String> paths) {
        this.paths = paths;
    }

    public class VIewHolder extends RecyclerView.ViewHolder {
        ImageView imgPhoto;

        public VIewHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.imgPhoto);
        }
    }

    @Override
    public VIewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept for Glide in onBindViewHolder, which only runs once a
        // holder has been created.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image, parent, false);
        return new VIewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VIewHolder holder, final int position) {
        Glide.with(context).load(paths.get(position)).centerCrop().into(holder.imgPhoto);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
