package com.ralvero.gorurabiotech.making.Fragment;

import com.ralvero.gorurabiotech.utils.SharedPreferencesGlobal;

/**
 * The organization's contact HTML that ActHome.getOrganizationDetails saved, shown as the about-us
 * page is.
 */
public class FragmentContactUs extends FragmentAboutUS {

    @Override
    protected String savedHtml(SharedPreferencesGlobal preferences) {
        return preferences.getContactUsData();
    }
}
