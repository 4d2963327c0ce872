/*
 * Shows the products for one crop in a two-column grid and opens a product's details when one is
 * tapped. onViewCreated reads the crop id from the arguments, and init then builds the adapter
 * around productList and requests the products only if a connection is detected. The Retrofit
 * callback refills productList in place and notifies the adapter. An empty list or a false status
 * shows a warning whose button pops the back stack, an HTTP error shows an error dialog, and a
 * network failure goes to ClassGlobal.showResponseError. onItemClick copies the tapped product
 * into a ProductDetails and moves to FragmentProductDetails.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.adapter.ProductsAdapter;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.CatalogProduct;
import com.ralvero.gorurabiotech.model.ProductDetails;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCropList extends Fragment implements ProductsAdapter.ItemClickListener{

    RecyclerView rvProducts;
    /**
     * This is the same instance handed to ProductsAdapter in init, so getProducts clears and
     * refills it rather than reassigning it, and onItemClick indexes it by adapter position.
     */
    List<CatalogProduct> productList;

    ProductsAdapter productsAdapter;
    ClassConnectionDetector cd;

    /**
     * This is the crop whose products are requested; it stays 0 when the fragment was created
     * without arguments.
     */
    int cropId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xml_crop_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null)
            cropId = getArguments().getInt("cropId");

        // The arguments are read first because init immediately requests products for cropId.
        init(view);
    }

    @Override
    public void onResume() {
        // This runs on every resume, not only on first creation, so the title is set again
        // whenever the fragment resumes.
        if (getActivity() != null)
            getActivity().setTitle("PRODUCTS");
        super.onResume();
    }

    public void init(View view) {
        rvProducts = view.findViewById(R.id.rvCrops);
        productList = new ArrayList<>();
        productsAdapter = new ProductsAdapter(productList, this);
        rvProducts.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvProducts.setAdapter(productsAdapter);
        cd = new ClassConnectionDetector(getActivity());
        // Without a connection no request is made, and the grid stays empty with no message shown.
        if (cd.isConnectingToInternet())
            getProducts(cropId);
    }

    private void getProducts(int cropId) {
        // The dialog is a local that the callback captures, and it is dismissed first in both
        // onResponse and onFailure.
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getContext(), getString(R.string.msg_loading_please_wait));
        Map<String, String> map = new HashMap<>();
        // The id is sent as a string value, so crop 7 goes out as "7".
        map.put("cropId", String.valueOf(cropId));

        Call<BaseRetroResponse<List<CatalogProduct>>> listCall = RetrofitClient.getRetrofitAPI().getProductsByCrop(map);
        listCall.enqueue(new Callback<BaseRetroResponse<List<CatalogProduct>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseRetroResponse<List<CatalogProduct>>> call, @NonNull Response<BaseRetroResponse<List<CatalogProduct>>> response) {
                progressDialog.dismiss();
                // The dialog is closed even if the fragment has been detached, but nothing else
                // runs then, because getString and getContext below need an attached host.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // A false status or a null result is treated the same as an empty list. Both
                    // cases show the no-records warning, whose button returns to the previous
                    // screen.
                    if (response.body() != null && response.body().getResult() != null && response.body().getStatus()) {
                        if (!response.body().getResult().isEmpty()) {
                            productList.clear();
                            productList.addAll(response.body().getResult());
                            productsAdapter.notifyDataSetChanged();

                        } else
                            ClassGlobal.showWarningDialog(getContext(), getString(R.string.msg_no_records_exclamation), view -> getActivity().getSupportFragmentManager().popBackStack());
                    } else
                        ClassGlobal.showWarningDialog(getContext(), getString(R.string.msg_no_records_exclamation), view -> getActivity().getSupportFragmentManager().popBackStack());
                } else
                    ClassGlobal.showErrorDialog(getContext(),
                            getString(R.string.error_message), null);
            }

            // This handles failures where no HTTP response was parsed, such as a lost connection
            // or a conversion error.
            @Override
            public void onFailure(@NonNull Call<BaseRetroResponse<List<CatalogProduct>>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the adapter, so it matches productList as long as the list has
        // not changed since the last notifyDataSetChanged.
        CatalogProduct product = productList.get(position);
        FragmentProductDetails fragmentProductDetails = new FragmentProductDetails();

        Bundle bundle = new Bundle();
        // Only the id, name, contents and path are carried over. They are serialized under
        // "productDetails" for FragmentProductDetails to read.
        ProductDetails productDetails = new ProductDetails(product.getProductId(), product.getProductName());
        productDetails.setFld_product_contents(product.getProductContents());
        productDetails.setFld_product_path(product.getProductPath());
        bundle.putSerializable("productDetails", productDetails);
        ClassGlobal.goToNextFragment(getActivity().getSupportFragmentManager(), fragmentProductDetails, bundle, true);
    }
}
