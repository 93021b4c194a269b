/*
 * Shows the privacy text layout and adds no behaviour. attachToRoot is false because the fragment
 * manager adds the returned view to the container itself.
 */
package com.torlera.qrscan.status.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlera.qrscan.status.R;

/**
 * Shows the app's privacy text.
 */
public class PrivacyFragment extends Fragment {

    public PrivacyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }
}
