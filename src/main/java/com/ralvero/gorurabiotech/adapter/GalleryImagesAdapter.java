/*
 * Shows the items of one gallery as thumbnails with titles. The type given at construction decides
 * for the whole list whether items are YouTube videos or server images. Video rows load YouTube's
 * thumbnail and show a play icon once it loads, while image rows load from the server's gallery
 * folder. Tapping a video opens it in the YouTube app, or failing that in any handler for its
 * youtu.be link. Tapping an image opens FragmentFullScreenViewImage through ClassGlobal, with the
 * image URL in a bundle. Any exception while binding is printed, and the row is left as far as
 * binding got.
 */
package com.ralvero.gorurabiotech.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.making.Fragment.FragmentFullScreenViewImage;
import com.ralvero.gorurabiotech.model.ImageDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class GalleryImagesAdapter extends RecyclerView.Adapter<GalleryImagesAdapter.MyViewHolder> {

    /**
     * This is the caller's list, read on each bind; a null list shows no rows.
     */
    List<ImageDetails> imageDetailsList;
    FragmentActivity mContext;
    private static final String TAG = "GalleryImagesAdapter";
    /**
     * Compared case-insensitively with "video"; any other value makes every item an image.
     */
    private String type;

    public GalleryImagesAdapter(FragmentActivity context, List<ImageDetails> list, String type) {
        mContext = context;
        imageDetailsList = list;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_gallery_detail, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            ImageDetails imageDetails = imageDetailsList.get(position);

            holder.tvVideoTitle.setText(imageDetails.getFld_gallery_title());
            String path = imageDetails.getFld_gallery_path();
            final boolean isVideo = type.equalsIgnoreCase("video");


            String mythumbpath = "";
            // A blank or whitespace-only path skips loading and shows noimage at once. A null path
            // throws here and is caught by the outer handler.
            if (path.trim().length() > 0) {

                if (isVideo) {

                    mythumbpath = "http://img.youtube.com/vi/" + extractYoutubeId(path) + "/0.jpg";

                } else {

                    // Spaces are escaped for the URL, so "my farm.jpg" becomes IMAGE_URL +
                    // "gallery/my%20farm.jpg".
                    String filepath = path.replaceAll(" ", "%20");
                    mythumbpath = ClassGlobal.IMAGE_URL + "gallery/" + filepath;

                }

                try {

                    // The launcher icon stands in while Picasso loads. Setting it first also
                    // replaces whatever a recycled holder last showed.
                    holder.img_thumnail.setImageResource(R.mipmap.ic_launcher);
                    holder.img_thumnail.setVisibility(View.VISIBLE);
                    holder.img_thumnail.setAdjustViewBounds(true);
                    Picasso.with(mContext)
                            .load(mythumbpath)
                            .into(holder.img_thumnail, new Callback() {
                                @Override
                                public void onSuccess() {

                                    // The play icon appears only after a video thumbnail loads,
                                    // and is hidden after a successful image load.
                                    holder.iv_play_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                                    holder.progressView.setVisibility(View.GONE);

                                }

                                @Override
                                public void onError() {

                                    holder.progressView.setVisibility(View.GONE);

                                    // On a failed load, noimage replaces the placeholder and the
                                    // play icon is left as it was.
                                    holder.img_thumnail.setImageResource(R.mipmap.noimage);
                                }
                            });

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

            } else {

                holder.progressView.setVisibility(View.GONE);

                holder.img_thumnail.setImageResource(R.mipmap.noimage);

            }

            holder.img_thumnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isVideo) {

                        try {

                            // The path is read again from the list, using the position captured at
                            // bind time.
                            String filepath = imageDetailsList.get(position).getFld_gallery_path();
                            String videoId = extractYoutubeId(filepath);


                            // The YouTube app is asked to take the link as plain text. If no
                            // activity in that package handles it, the ActivityNotFoundException
                            // falls back to a view intent on the same youtu.be URL. Any other
                            // failure, including the fallback finding no handler, shows a short
                            // toast.
                            Intent appIntent = new Intent(Intent.ACTION_VIEW);
                            appIntent.setType("text/plain");
                            appIntent.setPackage("com.youtube.android");
                            appIntent.putExtra(Intent.EXTRA_TEXT, "https://youtu.be/" + videoId);
                            try {
                                mContext.startActivity(appIntent);
                            } catch (ActivityNotFoundException ex) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/" + videoId)));
                            }

                        } catch (Exception e) {
                            Toast.makeText(mContext.getApplicationContext(), " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        Bundle bundle = new Bundle();

                        // The full-screen view gets the raw path under "imagePath", without the
                        // space escaping applied to the thumbnail URL.
                        bundle.putString("imagePath", ClassGlobal.IMAGE_URL + "gallery/" + imageDetailsList.get(position).getFld_gallery_path());
                        FragmentFullScreenViewImage fragmentFullScreenViewImage = new FragmentFullScreenViewImage();

                        ClassGlobal.goToNextFragment(mContext.getSupportFragmentManager(), fragmentFullScreenViewImage, bundle, true);

                    }
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return imageDetailsList != null ? imageDetailsList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvImageDetailName, tvTitle, tvDescription, tvAudio, tvAudioTitle;
        ImageView ivGalleryDetailThumb, ivGalleryImage, iv_play;

        LinearLayout ll_gallery, ll_certificate, ll_video, ll_audio;

        TableRow tr_description, tr_audio;

        TextView tvVideoTitle;

        ProgressBar progressView;

        ImageView img_thumnail;
        ImageView iv_play_video;

        LinearLayout mainItem;
        View border;

        /**
         * Only the progress bar, title, thumbnail and play icon are looked up, and these are all
         * the views that binding uses.
         */
        public MyViewHolder(View view) {
            super(view);

            progressView = itemView.findViewById(R.id.progressView);

            tvVideoTitle = itemView.findViewById(R.id.tvVideoTitle);
            img_thumnail = itemView.findViewById(R.id.ivVideoThumb);
            iv_play_video = itemView.findViewById(R.id.iv_play_video);
        }
    }

    /**
     * Returns the value of the last "v" query parameter, or null if there is none;
     * ".../watch?v=abc" gives "abc". It returns "" when the URL cannot be parsed, has no query, or
     * has a "v" with no "=".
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
