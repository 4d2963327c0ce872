package com.ralvero.gorurabiotech.making.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvero.gorurabiotech.R;

/**
 * Notifications. The app has no source of notifications, so the screen says there are none.
 */
public class FragmentNotifications extends Fragment {

    public FragmentNotifications() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xml_notifications, container, false);
    }
}
