/*
 * Lists gallery categories as rows, each with a name and a 120x120 thumbnail, and hands the tapped
 * category to the listener after stamping it with the adapter's type string. The thumbnail comes
 * from YouTube's image host when the item's gallery path is a youtube.com link, and from the
 * server's gallery folder otherwise. extractYoutubeId pulls the video id out of the link's query
 * string. The list belongs to the caller and is read on each bind and count.
 */
package com.ralvero.gorurabiotech.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.ImageCategoryWise;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GalleryCategoryAdapter extends RecyclerView.Adapter<GalleryCategoryAdapter.MyViewHolder> {

    public static String TAG = "GalleryCategoryAdapter";
    private Context context;
    private ArrayList<ImageCategoryWise> list;
    private OnCropClickListener listener;
    /**
     * This is copied onto each tapped item so the receiver knows which kind of gallery the item
     * came from.
     */
    private String type;


    public GalleryCategoryAdapter(Context context, ArrayList<ImageCategoryWise> list, OnCropClickListener listener, String type) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.type = type;
    }

    /**
     * Views are looked up by id from list_item_gallery_category, but binding uses only
     * txtCropName, imgCrop and progressView.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCrop, iv_play, ivGalleryImage, img_thumnail, iv_play_video;
        TextView txtCropName, tvTitle, tvDescription, tvAudio, tvAudioTitle, tvVideoTitle;
        ProgressBar progressView;
        LinearLayout mainItem, ll_gallery, ll_certificate, ll_video, ll_audio;
        View border;
        TableRow tr_description, tr_audio;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgCrop = itemView.findViewById(R.id.ivImgCrop);
            txtCropName = itemView.findViewById(R.id.txtCropName);
            progressView = itemView.findViewById(R.id.progressView);

            mainItem = itemView.findViewById(R.id.mainItem);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvAudio = itemView.findViewById(R.id.tvAudio);
            tvVideoTitle = itemView.findViewById(R.id.tvVideoTitle);

            ivGalleryImage = itemView.findViewById(R.id.ivGalleryImage);
            iv_play = itemView.findViewById(R.id.iv_play);
            img_thumnail = itemView.findViewById(R.id.ivVideoThumb);
            iv_play_video = itemView.findViewById(R.id.iv_play_video);
            progressView = itemView.findViewById(R.id.progressView);

            ll_gallery = itemView.findViewById(R.id.ll_gallery);
            progressView = itemView.findViewById(R.id.progressView);

            ll_certificate = itemView.findViewById(R.id.ll_certificate);

            ll_video = itemView.findViewById(R.id.ll_video);

            tr_audio = itemView.findViewById(R.id.tr_audio);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery_category, null);
        return new MyViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int pos) {
        final ImageCategoryWise item = list.get(pos);

        holder.txtCropName.setText(item.getFldCropName());

        String imgPath = "";

        try {


            if (item.getFldgallerypath().contains("youtube.com")) {

                imgPath = "http://img.youtube.com/vi/" + extractYoutubeId(item.getFldgallerypath()) + "/0.jpg";

            } else {

                // A plain name goes under the server's gallery folder, so "farm.jpg" becomes
                // IMAGE_URL + "gallery/farm.jpg".
                imgPath = ClassGlobal.IMAGE_URL + "gallery/" + item.getFldgallerypath();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onBindViewHolder: ",e );

        }

        // The thumbnail is 120x120. The spinner is hidden on both outcomes; load failures show
        // no_image, and so does an item with no path to load.
        if (imgPath.isEmpty()) {
            holder.progressView.setVisibility(View.GONE);
            holder.imgCrop.setImageResource(R.drawable.no_image);
        } else {
            Picasso.with(context).load(imgPath).resize(120, 120).error(context.getResources().getDrawable(R.drawable.no_image)).into(holder.imgCrop, new Callback() {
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

        holder.itemView.setOnClickListener(view -> {
            // The item object in the list is changed in place before it is passed on.
            item.setType(type);
            listener.onClick(item);
        });

    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return list.size();
    }

    public interface OnCropClickListener {
        void onClick(ImageCategoryWise item);
    }

    /**
     * Splits the query on "&" and each pair on "=", keeping the value of the last "v" key. With no
     * "v" key it returns null, which string concatenation turns into the text "null" in the
     * thumbnail URL. A URL that cannot be parsed, a URL with no query (getQuery gives null) or a
     * bare "v" with no "=" throws inside, and the method returns "".
     */
    public String extractYoutubeId(String url) throws MalformedURLException {
        String query;
        try {
            query = new URL(url).getQuery();
            String[] param = query.split("&");
            String id = null;
            for (String row : param) {
                String[] param1 = row.split("=");
                if (param1[0].equals("v")) {
                    id = param1[1];
                }
            }
            return id;
        } catch (Exception e) {
            return "";
        }
    }

}
