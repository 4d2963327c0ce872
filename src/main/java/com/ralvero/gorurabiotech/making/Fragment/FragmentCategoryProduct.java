/*
 * Opens with a choice between the network and the cached JSON in prefs "products", and both routes
 * end in showCategories. A successful non-empty fetch rewrites that cache and clears
 * "isGetProduct" in one commit before showing; an empty, failed or refused fetch leaves the cache
 * and flag as they were, so the next open fetches again. showCategories either opens the only
 * category at once or fills the list with CategoryAdapter, whose rows call openCategory with their
 * own category.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.ProductCategory;
import com.ralvero.gorurabiotech.utils.ClassConnectionDetector;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the product categories; tapping one opens FragmentProduct with its products. A single
 * category opens straight away, and ClassGlobal.isOneCategory tells ActHome.onBack to go home.
 * The categories are kept in prefs "products" and fetched again only when ActHome's
 * getUpdatedDate has raised "isGetProduct".
 */
public class FragmentCategoryProduct extends Fragment {
    /**
     * Package-private fields set in inIt; the reply callback reads com_prefs and, through
     * showCategories, rv_category.
     */
    View rootView;
    RecyclerView rv_category;
    ClassConnectionDetector cd;
    SharedPreferences com_prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_category_crop, container, false);
        inIt();
        return rootView;
    }

    private void inIt() {
        getActivity().setTitle("PRODUCTS CATEGORY");
        rv_category = rootView.findViewById(R.id.rv_category);
        rv_category.setLayoutManager(new LinearLayoutManager(getActivity()));
        cd = new ClassConnectionDetector(getActivity());
        // The same "gorura_biotech" preferences file FragmentExpenseMaster reads the user id from.
        com_prefs = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE);

        String products = com_prefs.getString("products", "");
        // Online with the flag set or an empty cache fetches; online with a cache and no flag, or
        // offline with a cache, shows the cache; offline with no cache only toasts.
        if (cd.isConnectingToInternet() && (com_prefs.getBoolean("isGetProduct", false) || products.isEmpty())) {
            getProductCategories();
        } else if (!products.isEmpty()) {
            // The TypeToken keeps the generic type, so Gson builds ProductCategory objects rather
            // than lists of maps.
            showCategories(new Gson().fromJson(products, new TypeToken<ArrayList<ProductCategory>>() {
            }.getType()));
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void getProductCategories() {
        // Dismissed in both callbacks, whatever the outcome.
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        // The request carries no parameters; an empty map is still passed.
        HashMap<String, String> map = new HashMap<>();
        // The request is queued; its callbacks run on the main thread, so they can touch views and
        // prefs directly.
        RetrofitClient.getRetrofitAPI().getProductsForOrder(map).enqueue(new Callback<BaseRetroResponse<ArrayList<ProductCategory>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Response<BaseRetroResponse<ArrayList<ProductCategory>>> response) {
                // The dialog is closed before the detach check, so it does not stay up when the
                // screen has gone.
                dialog.dismiss();
                // With the fragment detached nothing is shown and nothing is cached, leaving the
                // flag set for the next open.
                if (getActivity() == null) return;
                if (response.code() == 200 && response.body() != null) {
                    BaseRetroResponse<ArrayList<ProductCategory>> baseResponse = response.body();
                    // status false is a refusal from the server; its message is shown and the
                    // cache is left alone.
                    if (baseResponse.getStatus()) {
                        ArrayList<ProductCategory> categoryList = baseResponse.getResult();
                        if (categoryList != null && categoryList.size() > 0) {
                            // commit writes synchronously, so the flag is cleared on disk before
                            // the list is shown.
                            com_prefs.edit().putString("products", new Gson().toJson(categoryList))
                                    .putBoolean("isGetProduct", false).commit();
                            showCategories(categoryList);
                        } else {
                            // An empty result keeps any older cache and the flag, so the next open
                            // asks again.
                            Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.i("ERROR:", "" + baseResponse.getMessage());
                    }
                } else {
                    // Any code other than 200, or a 200 with no body, shows the HTTP message.
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                    Log.i("ERROR:", response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Throwable t) {
                dialog.dismiss();
                // Network and parsing failures go through the shared error handler.
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    private void showCategories(ArrayList<ProductCategory> categoryList) {
        // Exactly one category skips the list; with zero the adapter gets an empty list, though
        // the fetch path never passes one.
        if (categoryList.size() == 1) {
            // Set to true here; nothing in this class resets it to false.
            ClassGlobal.isOneCategory = true;
            openCategory(categoryList.get(0));
        } else {
            rv_category.setAdapter(new CategoryAdapter(categoryList));
        }
    }

    /**
     * Adds FragmentProduct over this screen, so Back returns here.
     */
    private void openCategory(ProductCategory category) {
        FragmentProduct fragmentProduct = new FragmentProduct();
        // A missing product list becomes an empty one, so FragmentProduct always gets a list.
        fragmentProduct.setMyArrList_product_details(category.getProduct_details() != null
                ? category.getProduct_details() : new ArrayList<>());
        ClassGlobal.addNextFragment(getActivity().getSupportFragmentManager(), fragmentProduct, null, true);
    }

    /**
     * Inner, not static, so a tapped row can call this fragment's openCategory.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        ArrayList<ProductCategory> categoryList;

        CategoryAdapter(ArrayList<ProductCategory> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_category, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            ProductCategory category = categoryList.get(position);
            holder.tvCategoryName.setText(category.getFld_product_category_name());
            // The listener captures the category object, not the position, so a recycled row opens
            // what it currently shows.
            holder.llCategory.setOnClickListener(v -> openCategory(category));
        }

        @Override
        public int getItemCount() {
            // Counts every category handed in; the single-category case never builds an adapter.
            return categoryList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvCategoryName;
            LinearLayout llCategory;

            MyViewHolder(View view) {
                super(view);
                tvCategoryName = view.findViewById(R.id.tvCategoryName);
                llCategory = view.findViewById(R.id.llCategory);
            }
        }
    }
}
