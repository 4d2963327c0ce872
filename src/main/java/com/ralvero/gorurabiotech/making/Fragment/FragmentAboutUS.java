/*
 * Shows the organization HTML saved in SharedPreferencesGlobal in a WebView with JavaScript on, or
 * a toast when nothing is saved. savedHtml picks which saved HTML is shown; a subclass overrides
 * only it and keeps the layout, web settings and empty-page toast.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.utils.SharedPreferencesGlobal;

/**
 * The organization's about-us HTML that ActHome.getOrganizationDetails saved, shown as ActHome
 * shows the home HTML.
 */
public class FragmentAboutUS extends Fragment {

    public FragmentAboutUS() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_web_page, container, false);
        WebView wvPage = rootView.findViewById(R.id.wvPage);
        WebSettings webSettings = wvPage.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // getDimension resolves the resource to pixels for this screen, and the cast drops any
        // fraction.
        webSettings.setDefaultFontSize((int) getResources().getDimension(R.dimen.webview_text_size));
        String data = savedHtml(SharedPreferencesGlobal.getInstance(getActivity().getApplicationContext()));
        // Both null and an empty string count as nothing saved. The HTML bytes come from the
        // platform default charset, which on Android is UTF-8, matching the declared charset.
        if (data != null && !data.isEmpty()) {
            // Base64 keeps characters such as '#' and '%' in the HTML from being read as URL
            // syntax.
            wvPage.loadData(Base64.encodeToString(data.getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        } else {
            Toast.makeText(getActivity(), R.string.msg_no_records_exclamation, Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    /**
     * Override point; FragmentContactUs returns the contact HTML here instead.
     */
    protected String savedHtml(SharedPreferencesGlobal preferences) {
        return preferences.getAboutUsData();
    }
}
