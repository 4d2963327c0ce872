/*
 * Shows one gallery category as a vertical list. The category comes from the fragment arguments,
 * its name goes into the header, and its items and type go to GalleryImagesAdapter.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.adapter.GalleryImagesAdapter;
import com.ralvero.gorurabiotech.model.ImageCategoryWise;

/**
 * Lists the images or videos of the gallery category passed as the Parcelable "category", whose
 * type ("gallery" or "video") was set by the category grid.
 */
public class GalleryImgVideoFragment extends Fragment {
    View rootview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);
        // The arguments holding "category" must be set before the view is created. Without
        // arguments this line throws, and without the key category is null and the header step
        // throws.
        ImageCategoryWise category = getArguments().getParcelable("category");

        TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText(category.getFldCropName());

        RecyclerView rvGallery = rootview.findViewById(R.id.rv_category);
        rvGallery.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the list rebuilt from the Parcel JSON, which is null when that JSON had
        // no gallary_details.
        rvGallery.setAdapter(new GalleryImagesAdapter(getActivity(), category.getGallary_details(), category.getType()));
        return rootview;
    }
}
