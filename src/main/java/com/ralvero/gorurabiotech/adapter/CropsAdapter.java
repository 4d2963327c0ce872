/*
 * Shows a list of crop schedules as rows, each with a name and a 120x120 image that Picasso
 * fetches from the server's crop_schedule folder. Each row's loading spinner is hidden once its
 * image loads or fails. The adapter keeps the list passed in by the caller and reads it on every
 * bind and count, so the caller owns any changes to it. A tap on a row reports only its adapter
 * position through OnCropClickListener, and the caller looks up the item.
 */
package com.ralvero.gorurabiotech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.CropSchedule;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CropsAdapter extends RecyclerView.Adapter<CropsAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CropSchedule> list;
    private OnCropClickListener listener;


    public CropsAdapter(Context context, ArrayList<CropSchedule> list, OnCropClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCrop;
        TextView txtCropName;
        ProgressBar progressView;
        LinearLayout mainItem;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgCrop = itemView.findViewById(R.id.ivImgCrop);
            txtCropName = itemView.findViewById(R.id.txtCropName);
            progressView = itemView.findViewById(R.id.progressView);

            mainItem = itemView.findViewById(R.id.mainItem);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the holder at tap time, so it follows moves.
                    // RecyclerView returns NO_POSITION (-1) if the row's item has been removed and
                    // the layout has not yet caught up.
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_crops, null);
        return new MyViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int pos) {
        CropSchedule item = list.get(pos);

        holder.txtCropName.setText(item.getFldCropName());

        // The URL is the global image base plus "crop_schedule/" plus the item's attachment name,
        // so an attachment "rice.jpg" gives IMAGE_URL + "crop_schedule/rice.jpg". If the load
        // fails, the no_image drawable is shown instead.
        Picasso.with(context).load(ClassGlobal.IMAGE_URL + "crop_schedule/" + item.getFldAttachment()).
                resize(120, 120).error(context.getResources().getDrawable(R.drawable.no_image)).into(holder.imgCrop, new Callback() {
            @Override
            public void onSuccess() {
                holder.progressView.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return list.size();
    }

    /**
     * The screen hosting the list implements this to react to a row tap.
     */
    public interface OnCropClickListener {
        void onClick(int pos);
    }

}
