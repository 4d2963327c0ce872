/*
 * Shows the images of one crop schedule as a vertical list, each of which can be opened full
 * screen. The CropSchedule arrives as a Parcelable under "CROP" in the arguments, and init reads
 * it during onCreateView and hands its details list to the inner adapter. Each row builds an image
 * URL from ClassGlobal.IMAGE_URL plus "crop_schedule/" plus the detail's image name and loads it
 * with Picasso, showing a progress bar until the load succeeds or fails. Tapping an image adds
 * FragmentFullScreenViewImage on top of content_frame and puts it on the back stack.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.CropSchedule;
import com.ralvero.gorurabiotech.model.CropScheduleDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentCropSchedule extends Fragment{

    private CropSchedule cropSchedule;
    private View view;
    List<CropScheduleDetails> cropScheduleDetailsList = new ArrayList<>();

    public void setCropScheduleDetailsList(List<CropScheduleDetails> cropScheduleDetails) {
        cropScheduleDetailsList = cropScheduleDetails;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field because init looks up its widgets through it.
        view = inflater.inflate(R.layout.xml_crop_schedule, container, false);

        init();

        return view;
    }

    RecyclerView rvCropImages;
    TextView txtCropName;

    CropImagesAdapter cropImagesAdapter;

    private void init() {
        final ImageView ivFragmentHeader = view.findViewById(R.id.ivFragmentHeader);
        txtCropName = view.findViewById(R.id.txtCropName);
        TextView tvHeaderText = view.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("CROP SCHEDULE DETAILS");
        // The header text is set but not shown.
        tvHeaderText.setVisibility(View.INVISIBLE);
        cropScheduleDetailsList = new ArrayList<CropScheduleDetails>();
        Bundle bundle = getArguments();
        // Precondition: the arguments must carry "CROP", as FragmentCrops.onClick puts it there,
        // because the lines below use cropSchedule without a null check.
        if (bundle != null && bundle.containsKey("CROP")) {
            cropSchedule = bundle.getParcelable("CROP");
        }

        txtCropName.setText(cropSchedule.getFldCropName());

        // The crop name is filled in but hidden.
        txtCropName.setVisibility(View.GONE);

        rvCropImages = view.findViewById(R.id.rvCropImages);
        // The adapter receives the schedule's own details list, not a copy.
        cropScheduleDetailsList = cropSchedule.getDetails();
        cropImagesAdapter = new CropImagesAdapter(getActivity(), cropScheduleDetailsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvCropImages.setLayoutManager(layoutManager);
        rvCropImages.setAdapter(cropImagesAdapter);
        cropImagesAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is an inner (non-static) class so that its click handler can call the enclosing
     * fragment's getActivity.
     */
    private class CropImagesAdapter extends RecyclerView.Adapter<CropImagesAdapter.MyViewHolder> {
        Context mContext;
        List<CropScheduleDetails> cropScheduleDetailsList;

        public CropImagesAdapter(Context mContext, List<CropScheduleDetails> cropScheduleDetailsArrayList) {
            this.mContext = mContext;
            this.cropScheduleDetailsList = cropScheduleDetailsArrayList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //inflate your layout and pass it to view holder

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_crop_schedule_images, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Any exception while binding is printed, and the row keeps whatever it last showed.
            try {
                String imageName = cropScheduleDetailsList.get(position).getFldCropScheduleDetailImageName();
                // A null name is treated as empty, so it takes the no-image branch below.
                if (imageName == null) imageName = "";
                final ProgressBar progress = holder.progressView;
                // Only spaces are encoded for the URL, so "leaf spot.jpg" becomes
                // "leaf%20spot.jpg".
                String imagePath = imageName.replaceAll(" ", "%20");
                // A name of only spaces, such as "   ", counts as blank here, so no request is
                // made for it.
                if (imageName.trim().length() > 0) {
                    final String path = ClassGlobal.IMAGE_URL +"crop_schedule/"+ imagePath;
                    try {
                        progress.setVisibility(View.VISIBLE);
                        // The placeholder is set before loading because a recycled holder could
                        // still show the previous row's image.
                        holder.ivCropImage.setImageResource(R.mipmap.ic_launcher);
                        holder.ivCropImage.setVisibility(View.VISIBLE);
                        holder.ivCropImage.setAdjustViewBounds(true);

                        // The callback hides the progress bar in both outcomes, and on error it
                        // swaps in the noimage picture.
                        Picasso.with(mContext).load(path).into(holder.ivCropImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progress.setVisibility(View.GONE);
                                holder.ivCropImage.setImageResource(R.mipmap.noimage);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no image name there is nothing to load, so the spinner is hidden and
                    // the fallback picture is shown at once.
                    progress.setVisibility(View.GONE);
                    holder.ivCropImage.setImageResource(R.mipmap.noimage);
                }

                holder.ivCropImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The full-screen fragment receives the URL under "imagePath", and the row
                        // is read when the click happens using the captured position.
                        bundle.putString("imagePath",ClassGlobal.IMAGE_URL +"crop_schedule/"+ cropScheduleDetailsList.get(position).getFldCropScheduleDetailImageName());
                        FragmentFullScreenViewImage fragmentFullScreenViewImage = new FragmentFullScreenViewImage();
                        fragmentFullScreenViewImage.setArguments(bundle);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // The image fragment is added rather than replacing this one, so the
                        // schedule stays underneath and a back press removes only the image.
                        transaction.add(R.id.content_frame, fragmentFullScreenViewImage);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A schedule whose details list is null shows zero rows.
            return cropScheduleDetailsList != null ? cropScheduleDetailsList.size() : 0;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivCropImage;
            ProgressBar progressView;
            public MyViewHolder(View itemView) {
                super(itemView);
                ivCropImage = itemView.findViewById(R.id.ivImgCrop);
                progressView = itemView.findViewById(R.id.progressView);
            }
        }
    }

}
