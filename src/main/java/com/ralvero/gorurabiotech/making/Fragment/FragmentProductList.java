/*
 * Lists the products of one crop in a two-column grid and opens a product's detail screen on tap.
 * onViewCreated reads "cropId" from the arguments (0 when absent), then init builds the adapter
 * over an empty list and fetches the crop's products when cd.isConnectingToInternet() is true. The
 * reply refills that same list object and notifies the adapter, so productList is shared by the
 * network callback, the adapter and onItemClick. A tapped CatalogProduct is turned into a
 * ProductDetails carrying id, name, contents and path, the form FragmentProductDetails expects
 * under "productDetails".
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

public class FragmentProductList extends Fragment implements ProductsAdapter.ItemClickListener {

    RecyclerView rvProducts;
    ClassConnectionDetector cd;
    List<CatalogProduct> productList;
    ProductsAdapter productsAdapter;
    /**
     * Stays 0 when no arguments were passed and is then sent as "0".
     */
    int cropId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xml_products_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            cropId = getArguments().getInt("cropId");
        }
        init(view);
    }

    @Override
    public void onResume() {
        // Set on each resume rather than once, so the title is restored whenever this fragment
        // resumes after a screen that changed it.
        if (getActivity() != null) {
            getActivity().setTitle("PRODUCTS");
        }
        super.onResume();
    }

    public void init(View view) {
        rvProducts = view.findViewById(R.id.rvProducts);
        // The response handler clears and refills this same instance rather than replacing it,
        // then notifies the adapter.
        productList = new ArrayList<>();
        productsAdapter = new ProductsAdapter(productList, this);
        rvProducts.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvProducts.setAdapter(productsAdapter);
        cd = new ClassConnectionDetector(getActivity());
        if (cd.isConnectingToInternet()) {
            getProducts(cropId);
        }
    }

    /**
     * Posts {"cropId": "<id>"} through getProductsByCrop; for example cropId 7 is sent as the
     * string "7".
     */
    private void getProducts(int cropId) {
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getContext(), getString(R.string.msg_loading_please_wait));
        Map<String, String> map = new HashMap<>();
        map.put("cropId", String.valueOf(cropId));
        Call<BaseRetroResponse<List<CatalogProduct>>> call = RetrofitClient.getRetrofitAPI().getProductsByCrop(map);
        call.enqueue(new Callback<BaseRetroResponse<List<CatalogProduct>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseRetroResponse<List<CatalogProduct>>> call, @NonNull Response<BaseRetroResponse<List<CatalogProduct>>> response) {
                progressDialog.dismiss();
                // A detached fragment ignores the reply, since getContext() and getString need a
                // host; the dialog is dismissed before this check in every case.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // A missing body, null result or false status is treated like an empty list: a
                    // warning whose confirm action pops the back stack.
                    if (response.body() != null && response.body().getResult() != null && response.body().getStatus()) {
                        if (!response.body().getResult().isEmpty()) {
                            productList.clear();
                            productList.addAll(response.body().getResult());
                            productsAdapter.notifyDataSetChanged();
                        } else {
                            ClassGlobal.showWarningDialog(getContext(), getString(R.string.msg_no_records_exclamation), view -> getActivity().getSupportFragmentManager().popBackStack());
                        }
                    } else {
                        ClassGlobal.showWarningDialog(getContext(), getString(R.string.msg_no_records_exclamation), view -> getActivity().getSupportFragmentManager().popBackStack());
                    }
                } else {
                    // A non-2xx HTTP code shows the generic error and leaves the screen open with
                    // whatever the grid held.
                    ClassGlobal.showErrorDialog(getContext(), getString(R.string.error_message), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseRetroResponse<List<CatalogProduct>>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                // Network or parsing failures pass the Throwable to ClassGlobal.showResponseError.
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }


    @Override
    public void onItemClick(int position) {
        // Only id, name, contents and path are copied; the detail screen fetches the language
        // descriptions itself by that id.
        CatalogProduct product = productList.get(position);
        FragmentProductDetails frag = new FragmentProductDetails();
        Bundle args = new Bundle();
        ProductDetails productDetails = new ProductDetails(product.getProductId(), product.getProductName());
        productDetails.setFld_product_contents(product.getProductContents());
        productDetails.setFld_product_path(product.getProductPath());
        args.putSerializable("productDetails", productDetails);
        ClassGlobal.goToNextFragment(getActivity().getSupportFragmentManager(), frag, args, true);
    }
}
