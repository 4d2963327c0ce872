/*
 * Shows a three-tab gallery screen for images, videos and certificates inside a fragment, and
 * fills one RecyclerView from a remote service according to the selected tab. A tab tap sets
 * galleryTypeSelection, recolours the tabs and calls getGallerySelections. That method sends the
 * video and gallery tabs to the Retrofit call in getData. It sends certificates either to JSON
 * cached in shared preferences or to a Volley POST whose response ParseJSON_Gallery parses and
 * which is then cached. Results appear as a vertical list or a two-column grid, and a tapped
 * category or image opens another fragment stacked on top with a back-stack entry. A separate
 * audio path builds a dialog, prepares the static MediaPlayer in an AsyncTask, and drives a seek
 * bar and time label through a Handler that polls every 100 ms.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.adapter.GalleryCategoryAdapter;
import com.ralvero.gorurabiotech.adapter.GalleryImagesAdapter;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.Gallery;
import com.ralvero.gorurabiotech.model.ImageCategoryWise;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.RetrofitAPI;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements GalleryCategoryAdapter's click listener so the category grid built in getData and
 * getDataVideos reports taps back to onClick below.
 */
public class FragmentGallery extends Fragment implements GalleryCategoryAdapter.OnCropClickListener {
    /**
     * Static, so one player is shared by every instance of this fragment. inflateAlertDialog
     * releases any previous player before creating a new one, and UpdateSongTime and every dialog
     * listener read this field, so replacing it redirects them all to the new player.
     */
    public static MediaPlayer mediaplayer;
    TextView tvImages, tvVideo, tvCertificate, tv_time;
    View viewImages, viewVideo, viewCertificate;
    LinearLayout llTabview;
    /**
     * The selected tab. getGallerySelections, setGallerySelectionColors and the Volley response
     * handler all branch on it.
     */
    GalleryTypeSelection galleryTypeSelection = GalleryTypeSelection
            .GALLERY;
    /**
     * Backing list for GalleryAdapter, which reads it directly by position. ParseJSON_Gallery
     * clears and refills it.
     */
    ArrayList<Gallery> galleryArrayList = new ArrayList<Gallery>();
    /**
     * Holds the category list from the most recent successful getData or getDataVideos response.
     */
    ArrayList<ImageCategoryWise> categoryList;
    GalleryAdapter galleryArrayAdapter;
    private GalleryCategoryAdapter categoroyWiseImageAdapter;
    RecyclerView rvGallery;
    /**
     * Loaded from shared preferences. true, which is also the default when a key is absent, means
     * the tab must be fetched; getGallery writes false after a successful response.
     */
    Boolean isGetCertificates, isGetVideo, isGetGallery;
    /**
     * Raw JSON responses kept per tab. gallery_path is the relative file path that PlayAudioTask
     * appends to the image base URL.
     */
    String certificate, gallery, video, gallery_path;
    ClassConnectionDetector cd;
    SwipeRefreshLayout swipeRefreshLayout;
    /*imageview*/
    ImageView ivFragmentHeader, iv_pause, iv_play, iv_close;
    TextView tvHeaderText;
    ProgressDialog dialog;
    SeekBar seekBar_audio;
    View rootview;
    private RetrofitAPI retrofitAPI;
    /**
     * Current playback position and total length in milliseconds, shared by UpdateSongTime and
     * PlayAudioTask for the seek bar and the time label.
     */
    private int startTime;
    private int finalTime;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it.
     * UpdateSongTime reschedules itself through this handler.
     */
    private final Handler handler = new Handler();
    /**
     * The audio dialog. It stays null until inflateAlertDialog builds it.
     */
    AlertDialog alertDialog = null;


    /**
     * Opens GalleryImgVideoFragment for the tapped category, passed as a parcelable. It is added
     * rather than replaced over content_frame, so this fragment's view stays underneath, and the
     * back-stack entry lets the back key pop it and return here.
     */
    @Override
    public void onClick(ImageCategoryWise galleryCategory) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", galleryCategory);


        Fragment fragment = new GalleryImgVideoFragment();
        fragment.setArguments(bundle);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Polls the player every 100 ms to update the label and seek bar. It re-posts itself only
     * while playing, so a pause or the end of the track ends the loop and the play button must
     * post it again. The label is minutes:seconds without padding: 65000 ms gives toMinutes 1 and
     * toSeconds 65 − 60 = 5, so it shows "1:5".
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            if (mediaplayer.isPlaying()) {
                startTime = mediaplayer.getCurrentPosition();

                String FinalTime = String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(finalTime),
                        TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));

                String StartTime = String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(startTime),
                        TimeUnit.MILLISECONDS.toSeconds(startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));

                tv_time.setText(StartTime + " / " + FinalTime);
                seekBar_audio.setProgress(startTime);
                handler.postDelayed(this, 100);
            }

        }

    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootview must be assigned before init runs, because every findViewById there goes
        // through it.
        rootview = inflater.inflate(R.layout.xml_gallery, container, false);
        init();

        return rootview;
    }

    /**
     * Looks up the tab views, sets the starting selection to GALLERY and loads it at once, then
     * wires the three tab labels.
     */
    public void init() {
        retrofitAPI = RetrofitClient.getRetrofitAPI();

        galleryArrayList = new ArrayList<>();
        tvImages = rootview.findViewById(R.id.tvImages);
        tvVideo = rootview.findViewById(R.id.tvVideo);
        tvCertificate = rootview.findViewById(R.id.tvCertificate);
        viewImages = rootview.findViewById(R.id.viewImages);
        viewVideo = rootview.findViewById(R.id.viewVideo);
        viewCertificate = rootview.findViewById(R.id.viewCertificate);
        llTabview = rootview.findViewById(R.id.llTabview);
        rvGallery = rootview.findViewById(R.id.rvGallery);
        cd = new ClassConnectionDetector(getActivity());
        galleryTypeSelection = GalleryTypeSelection
                .GALLERY;
        getGallerySelections();


        // Each tab tap keeps the same order: set the selection, recolour, then load.
        // getGallerySelections reads the selection field, so it must be set first.
        tvCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryTypeSelection = GalleryTypeSelection
                        .CERTIFICATE;
                setGallerySelectionColors();
                getGallerySelections();
            }
        });

        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryTypeSelection = GalleryTypeSelection
                        .VIDEO;
                setGallerySelectionColors();
                getGallerySelections();

            }
        });
        tvImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryTypeSelection = GalleryTypeSelection
                        .GALLERY;
                setGallerySelectionColors();
                getGallerySelections();
            }
        });
    }

    /**
     * Only the certificate tab uses the preference cache. Video and gallery always go to getData
     * and the network.
     */
    private void getGallerySelections() {

        // Same preferences file and keys that getGallery writes after a successful fetch.
        SharedPreferences preferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
        isGetCertificates = preferences.getBoolean("isGetCertificates", true);
        isGetVideo = preferences.getBoolean("isGetVideo", true);
        isGetGallery = preferences.getBoolean("isGetGallery", true);
        if (galleryTypeSelection == GalleryTypeSelection
                .CERTIFICATE) {
            certificate = preferences.getString("certificate", "");

            // Example: after the first successful certificate fetch, getGallery stores the
            // response and sets isGetCertificates to false, so the next tap parses the stored text
            // with no network call. A stored "[]" still forces a new fetch.
            if (certificate != null && !certificate.equals("[]") && isGetCertificates == false)
                ParseJSON_Gallery(certificate);
            else
                getGallery("certificate");
        } else if (galleryTypeSelection == GalleryTypeSelection
                .VIDEO) {
            getData("video");
        } else if (galleryTypeSelection == GalleryTypeSelection
                .GALLERY) {
            getData("gallery");
        }
    }

    /**
     * The selected tab gets white text and a white underline view. The other two get tabTextColor
     * text and a tabColor underline. Each case sets all six views, so no colours from an earlier
     * selection remain.
     */
    private void setGallerySelectionColors() {
        int colorWhite = ContextCompat.getColor(getActivity(), R.color.white);
        int colorBlack = ContextCompat.getColor(getActivity(), R.color.tabTextColor);
        int color = ContextCompat.getColor(getActivity(), R.color.tabColor);
        switch (this.galleryTypeSelection) {
            case GALLERY:
                tvImages.setTextColor(colorWhite);
                tvVideo.setTextColor(colorBlack);
                tvCertificate.setTextColor(colorBlack);
                viewImages.setBackgroundColor(colorWhite);
                viewVideo.setBackgroundColor(color);
                viewCertificate.setBackgroundColor(color);
                break;
            case VIDEO:
                tvImages.setTextColor(colorBlack);
                tvVideo.setTextColor(colorWhite);
                tvCertificate.setTextColor(colorBlack);
                viewImages.setBackgroundColor(color);
                viewVideo.setBackgroundColor(colorWhite);
                viewCertificate.setBackgroundColor(color);
                break;
            case CERTIFICATE:
                tvImages.setTextColor(colorBlack);
                tvVideo.setTextColor(colorBlack);
                tvCertificate.setTextColor(colorWhite);
                viewImages.setBackgroundColor(color);
                viewVideo.setBackgroundColor(color);
                viewCertificate.setBackgroundColor(colorWhite);
                break;
        }
    }

    /**
     * POSTs the type as a form parameter to Base_Url + "getGalleryDetails". A non-cancellable
     * progress dialog stays up until the response or error arrives.
     */
    private void getGallery(final String type) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest strRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getGalleryDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String strResponse) {

                // The dialog is dismissed before the isAdded check, so it closes even if the
                // fragment has been detached. In that case the handler then returns without
                // touching any views.
                dialog.dismiss();
                if (!isAdded()) return;

                ParseJSON_Gallery(strResponse);

                // The cache key is chosen by galleryTypeSelection at the time of the response, not
                // by the type argument. commit writes synchronously before the callback returns.
                SharedPreferences preferences = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                if (galleryTypeSelection == GalleryTypeSelection
                        .CERTIFICATE) {
                    certificate = strResponse;
                    editor.putString("certificate", strResponse);
                    editor.putBoolean("isGetCertificates", false);
                } else if (galleryTypeSelection == GalleryTypeSelection
                        .VIDEO) {
                    video = strResponse;
                    editor.putString("video", strResponse);
                    editor.putBoolean("isGetVideo", false);
                } else if (galleryTypeSelection == GalleryTypeSelection
                        .GALLERY) {
                    gallery = strResponse;
                    editor.putString("gallery", strResponse);
                    editor.putBoolean("isGetGallery", false);
                }
                editor.commit();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                if (!isAdded()) return;

                // Errors are handed to ClassGlobal.showResponseError; nothing is cached, so the
                // flag stays true and the next tap fetches again.
                ClassGlobal.showResponseError(getActivity(), error, null);
            }
        }) {
            // Supplies the form body that Volley encodes for the POST.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                return params;
            }
        };
        // Sets a 25-second initial timeout per attempt, with Volley's default retry count and
        // backoff multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one shared request queue carries the call.
        RequestQueue rQueue = ClassGlobal.getRequestQueue(getActivity());
        rQueue.add(strRequest);
    }

    /**
     * Expects an object with a boolean "status" and a "result" array whose items each carry five
     * string fields. It builds one Gallery per item, then shows either a fresh GalleryAdapter list
     * or the no-records label plus a warning dialog.
     */
    private void ParseJSON_Gallery(String strResponse) {
        TextView tvNoRecordsFound = rootview.findViewById(R.id.tvNoRecordsFound);

        // Cleared before parsing, so text that does not parse shows no entries rather than the
        // previous ones.
        galleryArrayList.clear();
        try {
            JSONObject jobj = new JSONObject(strResponse);
            // A missing "status" or "result" key throws here, before any item is read, so the
            // screen falls through to the no-records branch.
            boolean status = jobj.getBoolean("status");
            JSONArray jarrResult = jobj.getJSONArray("result");
            if (jarrResult.length() > 0) {

                // getString on a missing key throws, and the catch below ends the loop, but items
                // added before the throw stay. Example: with five items where the third lacks
                // fld_gallery_type, two entries are shown.
                for (int i = 0; i < jarrResult.length(); i++) {
                    JSONObject jobjGallery = jarrResult.getJSONObject(i);
                    Gallery gallery = new Gallery();
                    String fld_gallery_id = jobjGallery.getString("fld_gallery_id");
                    String fld_gallery_path = jobjGallery.getString("fld_gallery_path");
                    String fld_gallery_title = jobjGallery.getString("fld_gallery_title");
                    String fld_gallery_description = jobjGallery.getString("fld_gallery_description");
                    String fld_gallery_type = jobjGallery.getString("fld_gallery_type");

                    gallery.setFld_gallery_id(fld_gallery_id);
                    gallery.setFld_gallery_path(fld_gallery_path);
                    gallery.setFld_gallery_title(fld_gallery_title);
                    gallery.setFld_gallery_description(fld_gallery_description);
                    gallery.setFld_gallery_type(fld_gallery_type);
                    galleryArrayList.add(gallery);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A new adapter is built on each parse. It reads galleryArrayList itself, so no copy is
        // handed over.
        if (galleryArrayList.size() > 0) {
            tvNoRecordsFound.setVisibility(View.GONE);
            rvGallery.setVisibility(View.VISIBLE);
            rvGallery.setHasFixedSize(true);
            RecyclerView.LayoutManager pmLayoutManager = new LinearLayoutManager(getActivity());
            galleryArrayAdapter = new GalleryAdapter(getActivity());
            rvGallery.setLayoutManager(pmLayoutManager);
            rvGallery.setAdapter(galleryArrayAdapter);
            galleryArrayAdapter.notifyDataSetChanged();
        } else {
            tvNoRecordsFound.setVisibility(View.VISIBLE);
            rvGallery.setVisibility(View.GONE);

            // The empty case both shows the inline label and pops a warning dialog.
            ClassGlobal.showWarningDialog(getActivity(), "No Match Record Found", null);
        }
    }

    /**
     * Enqueues the Retrofit gallery request asynchronously, and the callbacks run on the main
     * thread. It displays a result only when the HTTP code is 200, a body exists, status is true
     * and the list is non-empty. Otherwise it shows a toast, with a fixed message, the server
     * message or the HTTP message depending on where the check failed.
     */
    private void getData(String type) {
        TextView tvNoRecordsFound = rootview.findViewById(R.id.tvNoRecordsFound);
        try {
            HashMap<String, String> value = new HashMap<>();
            value.put("type", type);
            retrofitAPI.getGalleryDetails(value).enqueue(new Callback<BaseRetroResponse<ArrayList<ImageCategoryWise>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ImageCategoryWise>>> call, retrofit2.Response<BaseRetroResponse<ArrayList<ImageCategoryWise>>> response) {
                    // Guards every view access against a response that arrives after the fragment
                    // was removed.
                    if (!isAdded()) return;
                    // The code must be exactly 200, so other success codes such as 204 take the
                    // HTTP-message branch.
                    if (response.code() == 200 && response.body() != null) {
                        BaseRetroResponse baseResponse = response.body();

                        categoryList = response.body().result;

                        if (baseResponse.getStatus()) {
                            if (categoryList != null && !categoryList.isEmpty()) {

                                if (type.equals("gallery")) {

                                    tvNoRecordsFound.setVisibility(View.GONE);
                                    rvGallery.setVisibility(View.VISIBLE);
                                    rvGallery.setHasFixedSize(true);
                                    // One category shows its details directly as a vertical list
                                    // through GalleryImagesAdapter. More than one shows a
                                    // two-column grid of categories whose taps reach onClick.
                                    // Example: three categories make two grid rows, with two cells
                                    // then one.
                                    if (categoryList.size() == 1) {
                                        rvGallery.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        GalleryImagesAdapter galleryImagesAdapter = new GalleryImagesAdapter(getActivity(), categoryList.get(0).getGallary_details(), type);
                                        rvGallery.setAdapter(galleryImagesAdapter);
                                    } else {
                                        rvGallery.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                                        categoroyWiseImageAdapter = new GalleryCategoryAdapter(getActivity(), categoryList, FragmentGallery.this, type);
                                        rvGallery.setAdapter(categoroyWiseImageAdapter);
                                        categoroyWiseImageAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Non-gallery types make the same list-or-grid choice, but
                                    // without setHasFixedSize.
                                    tvNoRecordsFound.setVisibility(View.GONE);
                                    rvGallery.setVisibility(View.VISIBLE);
                                    if (categoryList.size() == 1) {
                                        rvGallery.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        GalleryImagesAdapter galleryImagesAdapter = new GalleryImagesAdapter(getActivity(), categoryList.get(0).getGallary_details(), type);
                                        rvGallery.setAdapter(galleryImagesAdapter);

                                    } else {
                                        rvGallery.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                                        categoroyWiseImageAdapter = new GalleryCategoryAdapter(getActivity(), categoryList, FragmentGallery.this, type);
                                        rvGallery.setAdapter(categoroyWiseImageAdapter);
                                        categoroyWiseImageAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // On an empty list only a toast appears, and whatever rvGallery
                                // showed before stays on screen.
                                Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.i("ERROR:", baseResponse.getMessage());
                        }
                    } else {
                        Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        Log.i("ERROR:", response.message());
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ImageCategoryWise>>> call, Throwable t) {
                    // On a network or parse failure the fragment shows a generic toast and logs
                    // the throwable's message.
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), "Internal Server Error, Please Try Again", Toast.LENGTH_SHORT).show();
                    Log.i("ERROR:", String.valueOf(t.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as getData, but always shows the two-column category grid, even when
     * there is only one category.
     */
    private void getDataVideos(String type) {
        TextView tvNoRecordsFound = rootview.findViewById(R.id.tvNoRecordsFound);
        try {
            HashMap<String, String> value = new HashMap<>();
            value.put("type", type);
            retrofitAPI.getGalleryDetails(value).enqueue(new Callback<BaseRetroResponse<ArrayList<ImageCategoryWise>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ImageCategoryWise>>> call, retrofit2.Response<BaseRetroResponse<ArrayList<ImageCategoryWise>>> response) {
                    if (!isAdded()) return;
                    if (response.code() == 200 && response.body() != null) {
                        BaseRetroResponse baseResponse = response.body();

                        categoryList = response.body().result;

                        if (baseResponse.getStatus()) {
                            if (categoryList != null && !categoryList.isEmpty()) {

                                tvNoRecordsFound.setVisibility(View.GONE);
                                rvGallery.setVisibility(View.VISIBLE);
                                rvGallery.setHasFixedSize(true);
                                rvGallery.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                                categoroyWiseImageAdapter = new GalleryCategoryAdapter(getActivity(), categoryList, FragmentGallery.this, type);
                                rvGallery.setAdapter(categoroyWiseImageAdapter);
                                categoroyWiseImageAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.i("ERROR:", baseResponse.getMessage());
                        }
                    } else {
                        Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        Log.i("ERROR:", response.message());
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ImageCategoryWise>>> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), "Internal Server Error, Please Try Again", Toast.LENGTH_SHORT).show();
                    Log.i("ERROR:", String.valueOf(t.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the URL query on "&" and then "=", and the value of the last "v" key wins. It returns
     * null if no "v" key exists. Any exception yields "", for example a URL with no query
     * (getQuery returns null) or a bare "v" with no value (index out of range). Example: the query
     * "v=abc&t=10" gives "abc". The catch absorbs MalformedURLException too, so callers never
     * receive the declared exception.
     */
    public String extractYoutubeId(String url) throws MalformedURLException {
        try {
            URL urlnew = new URL(url);
            String id = null;
            String[] param = urlnew.getQuery().split("&");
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

    /**
     * Binds galleryArrayList entries to list_item_gallery rows. mContext is the context Picasso
     * loads with.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
        Context mContext;

        public GalleryAdapter(Context context) {
            mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_gallery, parent, false);
            return new MyViewHolder(itemView);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String path_new, cert_Title, certType;

            path_new = galleryArrayList.get(position).getFld_gallery_path();
            cert_Title = galleryArrayList.get(position).getFld_gallery_title();
            certType = galleryArrayList.get(position).getFld_gallery_type();

            final ProgressBar progress = holder.progressView;
            // Only spaces are percent-encoded, and this encoded path is used for the thumbnail
            // URL.
            String encodedPath = path_new.replaceAll(" ", "%20");

            // Only a non-blank path whose type is exactly CERTIFICATES or GALLERY loads a remote
            // image from IMAGE_URL + "gallery/" + path. Any other type or a blank path shows
            // noimage at once.
            if (path_new.trim().length() > 0 && (certType.equals("CERTIFICATES") || certType.equals("GALLERY"))) {
                String url = ClassGlobal.IMAGE_URL + "gallery"+"/"+ encodedPath;
                try {
                    progress.setVisibility(View.VISIBLE);
                    // A placeholder is set before loading so a recycled row does not show the
                    // previous row's picture while Picasso fetches. Both Picasso callbacks hide
                    // the spinner, and the error callback also swaps in noimage.
                    holder.ivGalleryImage.setImageResource(R.mipmap.ic_launcher_foreground);
                    holder.ivGalleryImage.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(url).into(holder.ivGalleryImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progress.setVisibility(View.GONE);
                            holder.ivGalleryImage.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progress.setVisibility(View.GONE);
                holder.ivGalleryImage.setImageResource(R.mipmap.noimage);
            }

            // Opens the full-screen viewer with the image URL, stacked over content_frame with a
            // back-stack entry. position is captured when the row is bound.
            holder.ivGalleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imagePath", ClassGlobal.IMAGE_URL + "gallery" +"/"+ galleryArrayList.get(position).getFld_gallery_path());

                    Fragment fragment = new FragmentFullScreenViewImage();
                    fragment.setArguments(bundle);
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            holder.tvTitle.setText(cert_Title);

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Returns 0 instead of throwing if the list field is null.
            return galleryArrayList != null ? galleryArrayList.size() : 0;
        }

        /**
         * Only tvTitle, ivGalleryImage and progressView are looked up, so the other fields stay
         * null in every holder.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            CardView llCategory;
            ImageView ivGalleryImage, img_thumnail, iv_play, iv_play_video;
            ProgressBar progressView;
            LinearLayout ll_audio;
            View ll_gallery, ll_video, border;
            TextView tvTitle, tvAudioTitle, tvVideoTitle, tvDescription, tvAudio;
            TableRow tr_audio, tr_description;


            public MyViewHolder(View view) {
                super(view);
                tvTitle = view.findViewById(R.id.tvTitle);
                ivGalleryImage = view.findViewById(R.id.ivThumb);
                progressView = view.findViewById(R.id.progressView);

            }
        }
    }

    /**
     * Prepares the static player off the main thread, because prepare() blocks until the stream is
     * ready. A progress dialog shows meanwhile, and onPostExecute starts playback and wires the
     * dialog's controls.
     */
    public class PlayAudioTask extends AsyncTask<String, Void, String> {
        Activity mContext;
        ProgressDialog downloadDialog;
        private Exception exception;

        public PlayAudioTask(Activity context) {
            this.mContext = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            downloadDialog = new ProgressDialog(mContext);
            downloadDialog.setIndeterminate(false);
            downloadDialog.setCancelable(false);
            downloadDialog.setMessage("Preparing Audio...");
            downloadDialog.show();
        }

        /**
         * The arguments are ignored. It returns "success", or the exception's text after storing
         * the exception, and onPostExecute checks both.
         */
        protected String doInBackground(String... args) {
            String downloadStatus = "fail";
            try {

                mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Spaces become %20 and the result is written back to gallery_path, so later runs
                // see the already-encoded path.
                if (gallery_path.contains(" ")) {
                    gallery_path = gallery_path.replaceAll(" ", "%20");
                }

                final String url = ClassGlobal.IMAGE_URL + "gallery" + "/" + gallery_path;
                // setDataSource must come before prepare under MediaPlayer's state rules. It
                // expects the fresh, idle player that inflateAlertDialog creates.
                mediaplayer.setDataSource(url);

                mediaplayer.prepare();
                downloadStatus = "success";
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
                downloadStatus = e.toString();
            }
            return downloadStatus;
        }

        protected void onPostExecute(String downloadStatus) {

            try {
                // The progress dialog is dismissed first, whatever the outcome.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }

                // On failure nothing else happens, and the play, pause and seek controls stay
                // unwired.
                if (exception == null && downloadStatus.equals("success")) {

                    try {
                        // The seek bar's maximum equals the duration in milliseconds, so progress
                        // values are positions that seekTo accepts directly.
                        seekBar_audio.setMax(mediaplayer.getDuration());

                        finalTime = mediaplayer.getDuration();
                        startTime = mediaplayer.getCurrentPosition();

                        // The first UpdateSongTime runs only after this method returns on the main
                        // thread, by which time start() below has been called, so its isPlaying
                        // check passes and the loop continues.
                        handler.postDelayed(UpdateSongTime, 100);

                        String FinalTime = String.format("%d:%d",
                                TimeUnit.MILLISECONDS.toMinutes(finalTime),
                                TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));

                        String StartTime = String.format("%d:%d",
                                TimeUnit.MILLISECONDS.toMinutes(startTime),
                                TimeUnit.MILLISECONDS.toSeconds(startTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));

                        tv_time.setText(StartTime + " / " + FinalTime);

                        mediaplayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The play button re-posts the update loop, because UpdateSongTime stops
                    // rescheduling once playback is paused.
                    iv_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mediaplayer.start();
                            handler.postDelayed(UpdateSongTime,
                                    100);
                            iv_pause.setVisibility(View.VISIBLE);
                            iv_play.setVisibility(View.GONE);

                        }
                    });
                    iv_pause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mediaplayer.pause();
                            iv_pause.setVisibility(View.GONE);
                            iv_play.setVisibility(View.VISIBLE);
                        }
                    });
                    // Only a user drag during playback seeks. UpdateSongTime's own setProgress
                    // calls pass false for the touch flag, so they never seek the player back.
                    seekBar_audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean isusertouch) {
                            if (mediaplayer.isPlaying() && isusertouch) {
                                iv_pause.setVisibility(View.VISIBLE);
                                iv_play.setVisibility(View.GONE);
                                mediaplayer.seekTo(progress);

                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // The completion listener is installed only when a drag ends. It
                            // resets the seek bar, swaps the buttons and sets the label to "0:0 /
                            // total".
                            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    seekBar_audio.setProgress(0);
                                    iv_play.setVisibility(View.VISIBLE);
                                    iv_pause.setVisibility(View.GONE);
                                    String FinalTime = String.format("%d:%d",
                                            TimeUnit.MILLISECONDS.toMinutes(finalTime),
                                            TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));

                                    tv_time.setText("0:0" + " / " + FinalTime);
                                }
                            });
                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the audio dialog and creates a new MediaPlayer, releasing and replacing the static
     * one. The dialog is shown before preparation begins, and the task fills in its controls later.
     */
    public void inflateAlertDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.xml_dailogue, null);
        tv_time = v.findViewById(R.id.tv_time);
        seekBar_audio = v.findViewById(R.id.seekBar_audio);
        iv_play = v.findViewById(R.id.iv_play);
        iv_pause = v.findViewById(R.id.iv_pause);
        iv_close = v.findViewById(R.id.iv_close);
        // The old player is released before the field is reassigned, because once reassigned its
        // reference is lost.
        if (mediaplayer != null) mediaplayer.release();
        mediaplayer = new MediaPlayer();


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.show();
        // Calling this after show still blocks back-key and outside-touch dismissal, which leaves
        // the back key to the key listener below.
        alertDialog.setCancelable(false);
        try {

            // A freshly created player is not playing, so this branch starts the task here. The
            // early return would also skip installing the key and close listeners.
            if (mediaplayer.isPlaying()) {
                return;
            } else {
                new PlayAudioTask(FragmentGallery.this.getActivity()).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The back key stops playback and dismisses the dialog. Returning false leaves the event
        // unconsumed.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mediaplayer.stop();
                    alertDialog.dismiss();
                }
                return false;
            }
        });
        // Stops playback and closes the dialog. The player is not released here; that happens the
        // next time inflateAlertDialog runs.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaplayer != null) {
                    if (mediaplayer.isPlaying()) {
                        mediaplayer.stop();
                        mediaplayer.reset();
                    }
                }
                mediaplayer.stop();
                alertDialog.dismiss();
            }
        });

    }

    /**
     * One value per tab, set by the tab listeners in init and read when loading, recolouring and
     * caching.
     */
    enum GalleryTypeSelection {
        GALLERY,
        VIDEO,
        CERTIFICATE

    }
}
