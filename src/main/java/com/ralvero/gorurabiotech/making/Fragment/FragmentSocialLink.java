package com.ralvero.gorurabiotech.making.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvero.gorurabiotech.R;

/**
 * Social links. ActHome hides its drawer row for every user, so the screen stays empty.
 */
public class FragmentSocialLink extends Fragment {

    public FragmentSocialLink() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xml_social_link, container, false);
    }
}
