package com.torlera.qrscan.status.adapter;

import java.util.ArrayList;

/**
 * Grid of status videos; ImageAdapter's thumbnails serve for videos too.
 */
public class VideoAdapter extends ImageAdapter {
    public VideoAdapter(ArrayList<String> paths) {
        super(paths);
    }
}
