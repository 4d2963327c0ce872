/*
 * Shows one product: its name as the activity title, its picture, and an HTML description that the
 * user can switch by language. The product arrives in the arguments under "productDetails";
 * without it inIt returns early and the view stays unfilled. When cd.isConnectingToInternet() is
 * true, getProductDetailsByProductId posts the product id, fills a horizontal language row from
 * the reply and shows the first entry's description in the WebView. onClick, called by
 * LanguageAdapter, loads another entry's description from the same listProductLanguage. Tapping
 * the picture opens it full screen, and the enquiry label opens FragmentEnquiry with the same
 * product.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.adapter.LanguageAdapter;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.ProductDetails;
import com.ralvero.gorurabiotech.model.ProductLanguage;
import com.ralvero.gorurabiotech.model.ProductSpeciality;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.RetrofitClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentProductDetails extends Fragment implements LanguageAdapter.onLanguageClickListener {

    LanguageAdapter languageAdapter;
    ProductDetails productDetails;
    View rootView;
    WebView webProductDescription;
    ImageView ivFragmentHeader;
    TextView ivEnquiry;
    TextView tvProductName;
    ImageView imgProduct;
    TextView tvHeaderText;
    Context context;
    String imgPath;
    ProgressBar progressBar;
    /**
     * Set only by a successful reply; onClick reads from it at the position LanguageAdapter
     * reports.
     */
    private ArrayList<ProductLanguage> listProductLanguage;

    RecyclerView rvLanguage;
    ClassConnectionDetector cd;
    ArrayList<ProductSpeciality> productSpecialityArrayList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_new_products, container, false);
        inIt();
        return rootView;
    }

    private void inIt() {
        // This spinner stays visible until a description loads or the request ends in an error.
        progressBar = rootView.findViewById(R.id.progressBarForWebview);

        cd = new ClassConnectionDetector(getActivity());
        Bundle args = getArguments();
        // Without arguments or a product there is nothing to show; the views below are then never
        // looked up and no click handlers are set.
        if (args == null) {
            return;
        }
        productDetails = (ProductDetails) args.getSerializable("productDetails");


        if (productDetails == null) {
            return;
        }
        if (getActivity() != null) {
            getActivity().setTitle(productDetails.getFld_product_name());
        }
        imgPath = productDetails.getFld_product_path();

        ivEnquiry = rootView.findViewById(R.id.ivEnquiry);

        imgProduct = rootView.findViewById(R.id.ivProducts);
        webProductDescription = rootView.findViewById(R.id.webProductDescription);

        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        rvLanguage = rootView.findViewById(R.id.rvLanguage);

        // The request is started before the picture code, but Retrofit delivers its callback later
        // on the main thread, after inIt has found every view the callback uses.
        if (cd.isConnectingToInternet()) {
            getProductDetailsByProductId();

        }
        // A null or empty path skips both the picture load and its click handler, so the layout's
        // own image stays.
        if (imgPath != null && !imgPath.isEmpty()) {
            imgPath = ClassGlobal.IMAGE_URL + "products/" + imgPath;
            try {
                Picasso.with(getActivity()).load(imgPath)
                        .into(imgProduct, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                imgProduct.setImageResource(R.mipmap.noimage);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                imgProduct.setImageResource(R.mipmap.noimage);

            }


            // The handler adds "imagePath" to the fragment's own argument Bundle, passes it to the
            // viewer, and adds the viewer over content_frame with a back-stack entry so Back
            // closes it.
            imgProduct.setOnClickListener(view -> {
                args.putString("imagePath", "" + imgPath);
                FragmentFullScreenViewImage frag = new FragmentFullScreenViewImage();
                frag.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content_frame, frag);
                transaction.addToBackStack(null);
                transaction.commit();
            });
        }

        // Sends the whole product object on, under the same "productDetails" key this screen
        // reads.
        ivEnquiry.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("productDetails", productDetails);
            ClassGlobal.goToNextFragment(getActivity().getSupportFragmentManager(), new FragmentEnquiry(), bundle, true);

        });


    }

    /**
     * Posts {"productId": id} and handles four outcomes: items fill the language row; an empty
     * list or false status pops the back stack with a toast; a non-200 code shows the HTTP message
     * and stays; a network failure shows R.string.error_message.
     */
    private void getProductDetailsByProductId() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        // Not cancelable, so the user waits until a callback or the catch block below dismisses
        // it.
        pd.setCancelable(false);
        pd.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("productId", productDetails.getFld_product_id());

        try {
            RetrofitClient.getRetrofitAPI().getProductDetailsByProductId(map)
                    .enqueue(new retrofit2.Callback<BaseRetroResponse<ArrayList<ProductLanguage>>>() {
                        @Override
                        public void onResponse(Call<BaseRetroResponse<ArrayList<ProductLanguage>>> call, Response<BaseRetroResponse<ArrayList<ProductLanguage>>> response) {
                            pd.dismiss();
                            // The dialog is dismissed in every case first; if the fragment was
                            // removed while the call was in flight, getActivity() can be null, so
                            // nothing else is touched.
                            if (!isAdded()) return;
                            if (response.code() == 200) {
                                BaseRetroResponse<ArrayList<ProductLanguage>> webResponse = response.body();
                                if (webResponse.getStatus()) {
                                    listProductLanguage = webResponse.getResult();

                                    if (listProductLanguage != null && listProductLanguage.size() > 0) {
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                                        rvLanguage.setLayoutManager(layoutManager);
                                        languageAdapter = new LanguageAdapter(getActivity(), listProductLanguage, FragmentProductDetails.this);
                                        rvLanguage.setAdapter(languageAdapter);
                                        languageAdapter.notifyDataSetChanged();
                                        // Position 0 is shown by default; an empty description
                                        // leaves the spinner visible and the WebView blank.
                                        String productDescription = listProductLanguage.get(0).getProductDescription();
                                        if (productDescription != null && !productDescription.isEmpty()) {
                                            progressBar.setVisibility(View.GONE);
                                            // The HTML is Base64-encoded and loaded with the
                                            // "base64" encoding so characters such as '#' or '%'
                                            // in the markup are not read as URL syntax by
                                            // loadData.
                                            byte[] data = productDescription.getBytes();
                                            String base64 = Base64.encodeToString(data, Base64.NO_PADDING);
                                            webProductDescription.loadData(base64, "text/html; charset=utf-8", "base64");
                                        }
                                    } else {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                                    }


                                } else {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    Toast.makeText(getActivity(), webResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    Log.i("ERROR:", webResponse.getMessage());

                                }

                            } else {
                                // Unlike a false status, an HTTP error keeps this screen open and
                                // only hides the spinner.
                                Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                Log.i("ERROR:", response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseRetroResponse<ArrayList<ProductLanguage>>> call, Throwable t) {
                            pd.dismiss();
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    });


        } catch (Exception e) {
            // Reached when building or enqueuing the call throws; no callback will run then, so
            // the dialog must be dismissed here.
            pd.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called by LanguageAdapter with the tapped position; an empty or null description leaves the
     * current page shown.
     */
    @Override
    public void onClick(int position) {
        String productDescription = listProductLanguage.get(position).getProductDescription();
        if (productDescription != null && !productDescription.isEmpty()) {
            byte[] data = productDescription.getBytes();
            String base64 = Base64.encodeToString(data, Base64.NO_PADDING);
            webProductDescription.loadData(base64, "text/html; charset=utf-8", "base64");
        }
    }
}
