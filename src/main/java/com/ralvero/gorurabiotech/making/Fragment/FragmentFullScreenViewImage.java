/*
 * Inflates the full-screen layout, reads the image URL from the fragment arguments and hands it to
 * Picasso, which loads it asynchronously into the ImageView. The progress bar stays up until
 * Picasso reports success or error, and a missing, blank or failed image shows the noimage
 * placeholder instead.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvero.gorurabiotech.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at the URL passed as the "imagePath" argument over the whole screen. Callers
 * pass the path unencoded, so spaces are encoded here.
 */
public class FragmentFullScreenViewImage extends Fragment {
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_full_screen_image, container, false);
        final ImageView ivFullScreenImage = rootView.findViewById(R.id.ivFullScreenImage);
        final ProgressBar progressView = rootView.findViewById(R.id.progressView);

        // A missing arguments bundle or key gives an empty path, which takes the placeholder
        // branch below instead of calling Picasso.
        String imagePath = getArguments() != null ? getArguments().getString("imagePath", "") : "";
        if (imagePath.trim().length() > 0) {
            // Only spaces are encoded, e.g. "a b.jpg" becomes "a%20b.jpg"; every other character
            // reaches Picasso unchanged.
            Picasso.with(getActivity()).load(imagePath.replaceAll(" ", "%20"))
                    .into(ivFullScreenImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressView.setVisibility(View.GONE);
                            ivFullScreenImage.setImageResource(R.mipmap.noimage);
                        }
                    });
        } else {
            progressView.setVisibility(View.GONE);
            ivFullScreenImage.setImageResource(R.mipmap.noimage);
        }
        return rootView;
    }
}
