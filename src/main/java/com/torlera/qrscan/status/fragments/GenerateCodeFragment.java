/*
 * Reads the typed text when the button is pressed, sizes a square from the display metrics and
 * shows the bitmap that QRGEncoder draws. Blank input clears the image and shows a toast instead.
 */
package com.torlera.qrscan.status.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.generatecode.QRGEncoder;

/**
 * Makes a QR code of the typed text and shows it.
 */
public class GenerateCodeFragment extends Fragment {

    EditText etContent;
    ImageView imgCode;

    public GenerateCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_generate_code, container, false);
        etContent = (EditText) view.findViewById(R.id.etContent);
        imgCode = (ImageView) view.findViewById(R.id.imgCode);
        view.findViewById(R.id.btnGenerate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etContent.getText().toString();
                // Text made only of spaces counts as empty. The old code is removed, so no stale
                // image stays under the warning.
                if (text.trim().length() == 0) {
                    imgCode.setImageDrawable(null);
                    Toast.makeText(getActivity(), R.string.empty_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Three quarters of the shorter screen side, as the detail screen saves codes.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // On a 1080 x 1920 screen: min is 1080, and 1080 * 3 / 4 = 810 pixels per side.
                // The multiplication comes before the division, so the integer result is not cut
                // short early.
                int dimension = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
                try {
                    // QRGEncoder does not use the null bundle or the type string. If encoding
                    // throws, the stack trace is printed and the previous image stays on screen.
                    imgCode.setImageBitmap(new QRGEncoder(text, null, "TEXT_TYPE", dimension).encodeAsBitmap());
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
