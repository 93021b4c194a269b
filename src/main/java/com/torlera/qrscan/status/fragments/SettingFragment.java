/*
 * Shows three checkboxes bound to boolean keys in QrCodeActivity.session. onCreateView first loads
 * the stored values into the boxes with setValues and only then attaches one shared listener,
 * which writes each change back under the key that matches the checkbox id. It also loads a banner
 * ad, sets the activity's drawer state and empties the options menu while this screen is shown.
 */
package com.torlera.qrscan.status.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.activities.QrCodeActivity;

public class SettingFragment extends Fragment {

    AppCompatCheckBox cbxAutoFocus,cbxBeep,cbxCopyClipBoard;
    View view;

    public SettingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Lets onCreateOptionsMenu below clear the menu on this screen.
        setHasOptionsMenu(true);
        AdView mAdView = (AdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ((QrCodeActivity)getActivity()).setDrawerState(true);
        // init must run before setValues and before the listeners are attached, because both of
        // those use the three checkbox fields it assigns.
        init();
        // Loading values before the listener is attached keeps the initial setChecked calls from
        // writing the same values back to the session.
        setValues();
        cbxAutoFocus.setOnCheckedChangeListener(onCheckedChange);
        cbxBeep.setOnCheckedChangeListener(onCheckedChange);
        cbxCopyClipBoard.setOnCheckedChangeListener(onCheckedChange);
        return view;
    }
    public void init() {
        cbxAutoFocus = (AppCompatCheckBox)view.findViewById(R.id.activity_setting_cb_use_auto_focus);
        cbxBeep = (AppCompatCheckBox)view.findViewById(R.id.activity_setting_cb_beep);
        cbxCopyClipBoard = (AppCompatCheckBox)view.findViewById(R.id.activity_setting_cb_copy_to_clipboard);

    }
    public void setValues()
    {
        cbxAutoFocus.setChecked(QrCodeActivity.session.GetKEY("isautofocus"));
        cbxBeep.setChecked(QrCodeActivity.session.GetKEY("isbeep"));
        cbxCopyClipBoard.setChecked(QrCodeActivity.session.GetKEY("isCopyclipboard"));
    }
    CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Dispatches by view id. The key strings must match the ones read in setValues
            // exactly, including their mixed case.
            switch (buttonView.getId()) {

                case R.id.activity_setting_cb_use_auto_focus:
                    QrCodeActivity.session.UpdateKey("isautofocus", isChecked);

                    break;
                case R.id.activity_setting_cb_copy_to_clipboard:
                    QrCodeActivity.session.UpdateKey("isCopyclipboard", isChecked);
                    break;
                case R.id.activity_setting_cb_beep:
                    QrCodeActivity.session.UpdateKey("isbeep", isChecked);
                    break;
            }
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs after the superclass call and removes every item already in the menu at that point.
        menu.clear();
    }
}
