/*
 * Drives one order form from four adapters. On creation it fetches dealers and the flattened
 * product list at the same time. Choosing a product clears the packing spinner and fetches that
 * product's rates, and addProduct merges the selected rate item into orderList with a quantity.
 * showOrder rebuilds the order ListView and the total from orderList after every add or removal.
 * placeOrder serializes orderList to JSON with the chosen dealer's outlet id, then leaves the
 * screen by popping the back stack once the server confirms.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.DealerName;
import com.ralvero.gorurabiotech.model.ProductCategory;
import com.ralvero.gorurabiotech.model.ProductDetails;
import com.ralvero.gorurabiotech.model.ProductMaster;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order form: pick a dealer (getTalukaWiseOutletForOrder), a product (getProducts) and one of its
 * packings with its rate (getProductDetailRates), add it with a quantity, and post the order
 * through placeOrder. Tapping an added line removes it.
 */
public class FragmentPlaceOrderAddProducts extends Fragment {

    private View rootView;
    private Spinner spDealer, spProduct, spRate;
    private EditText etQuantity;
    private TextView tvTotalAmount;
    private String userId;
    /**
     * Parallel to productAdapter: both are cleared and filled in the same loop, so a spinner
     * position indexes the matching ProductDetails here.
     */
    private final ArrayList<ProductDetails> productList = new ArrayList<>();
    /**
     * The order's lines. After showOrder, orderAdapter mirrors it with one string per line, so a
     * ListView position is also an index here.
     */
    private final ArrayList<ProductMaster> orderList = new ArrayList<>();
    /**
     * ArrayAdapter shows each DealerName through its toString, and getSelectedItem gives the
     * object back for placeOrder.
     */
    private ArrayAdapter<DealerName> dealerAdapter;
    private ArrayAdapter<String> productAdapter, orderAdapter;
    /**
     * Holds ProductMaster objects, so addProduct gets the chosen packing, with its detail id and
     * rate, straight from the spinner.
     */
    private ArrayAdapter<ProductMaster> rateAdapter;

    public FragmentPlaceOrderAddProducts() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_place_order, container, false);
        userId = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).getString("user_id", "");

        spDealer = rootView.findViewById(R.id.spDealer);
        spProduct = rootView.findViewById(R.id.spProduct);
        spRate = rootView.findViewById(R.id.spRate);
        etQuantity = rootView.findViewById(R.id.etQuantity);
        tvTotalAmount = rootView.findViewById(R.id.tvTotalAmount);
        ListView lvOrderProducts = rootView.findViewById(R.id.lvOrderProducts);
        Button btnAddProduct = rootView.findViewById(R.id.btnAddProduct);
        Button btnPlaceOrder = rootView.findViewById(R.id.btnPlaceOrder);

        dealerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_list);
        spDealer.setAdapter(dealerAdapter);
        productAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_list);
        spProduct.setAdapter(productAdapter);
        rateAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_list);
        spRate.setAdapter(rateAdapter);
        orderAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_list);
        lvOrderProducts.setAdapter(orderAdapter);

        spProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection triggers a new rate request for the product at the same index in
                // productList.
                getProductDetailRates(productList.get(position).getFld_product_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnAddProduct.setOnClickListener(v -> addProduct());
        lvOrderProducts.setOnItemClickListener((parent, view, position, id) ->
                ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_remove_order_product), v -> {
                    // Removes by the clicked position, which is valid because showOrder keeps the
                    // list view in the order of orderList.
                    orderList.remove(position);
                    showOrder();
                }, true));
        btnPlaceOrder.setOnClickListener(v -> placeOrder());

        // Both requests run at once; only the products request shows a progress dialog.
        getDealers();
        getProducts();
        return rootView;
    }

    private HashMap<String, String> getParams() {
        // A fresh map on each call, so keys added for one request (productId, outletId) never
        // reach another.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        return params;
    }

    private void getDealers() {
        RetrofitClient.getRetrofitAPI().getTalukaWiseOutletForOrder(getParams()).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                // Dealers are replaced only on a true status. Otherwise the spinner keeps what it
                // had and an error dialog says there are none.
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    dealerAdapter.clear();
                    dealerAdapter.addAll(response.body().getResult());
                } else {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_no_dealers), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    /** All products of all categories in one list. */
    private void getProducts() {
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        RetrofitClient.getRetrofitAPI().getProductsForOrder(getParams()).enqueue(new Callback<BaseRetroResponse<ArrayList<ProductCategory>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Response<BaseRetroResponse<ArrayList<ProductCategory>>> response) {
                dialog.dismiss();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    productList.clear();
                    productAdapter.clear();
                    // Example: a category with two products and one with a single product give
                    // positions 0 and 1 from the first and 2 from the second. A category with null
                    // details adds nothing.
                    for (ProductCategory category : response.body().getResult()) {
                        if (category.getProduct_details() == null) continue;
                        for (ProductDetails product : category.getProduct_details()) {
                            productList.add(product);
                            productAdapter.add(product.getFld_product_name());
                        }
                    }
                } else {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Throwable t) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    private void getProductDetailRates(String productId) {
        // Cleared before the request so the previous product's packings can't be picked while the
        // new ones load. A failed request leaves it empty.
        rateAdapter.clear();
        HashMap<String, String> params = getParams();
        params.put("productId", productId);
        RetrofitClient.getRetrofitAPI().getProductDetailRates(params).enqueue(new Callback<BaseRetroResponse<ArrayList<ProductMaster>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<ProductMaster>>> call, Response<BaseRetroResponse<ArrayList<ProductMaster>>> response) {
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    rateAdapter.addAll(response.body().getResult());
                } else {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_no_rates), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<ProductMaster>>> call, Throwable t) {
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    /** Adds the chosen packing with the quantity; adding a packing already in the order adds to it. */
    private void addProduct() {
        ProductMaster productMaster = (ProductMaster) spRate.getSelectedItem();
        String strQuantity = etQuantity.getText().toString().trim();
        // An empty field becomes 0, which is rejected below with the quantity error.
        int quantity = strQuantity.isEmpty() ? 0 : Integer.parseInt(strQuantity);
        // The packing is checked before the quantity, so an empty rate spinner reports that first.
        if (productMaster == null) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_select_product_rate), null);
        } else if (quantity <= 0) {
            etQuantity.setError(getString(R.string.msg_enter_quantity));
            etQuantity.requestFocus();
        } else {
            ProductMaster line = null;
            // Lines are matched on product detail id with equals, so the same packing from a later
            // rate request still merges.
            for (ProductMaster product : orderList) {
                if (product.getFldProductDetailId().equals(productMaster.getFldProductDetailId())) line = product;
            }
            if (line != null) {
                // Example: adding a packing with quantity 3 and then again with 2 leaves one line
                // with quantity 5.
                line.setQuantity(line.getQuantity() + quantity);
            } else {
                // The spinner's own item becomes the order line, so its quantity is set on that
                // object.
                productMaster.setQuantity(quantity);
                orderList.add(productMaster);
            }
            etQuantity.setText("");
            showOrder();
        }
    }

    private void showOrder() {
        double total = 0;
        orderAdapter.clear();
        for (ProductMaster product : orderList) {
            // Example: quantity 4 at rate 125 gives 500.0, which is added to the running total and
            // shown through String.valueOf.
            double amount = product.getQuantity() * product.getFldRate();
            total += amount;
            orderAdapter.add(getString(R.string.label_order_line, product.getFldProductName(), product.getFldPacking(),
                    String.valueOf(product.getQuantity()), String.valueOf(product.getFldRate()), String.valueOf(amount)));
        }
        // Recomputed from scratch each time, so removals lower the total without tracking
        // differences.
        tvTotalAmount.setText(getString(R.string.label_total_amount, String.valueOf(total)));
    }

    private void placeOrder() {
        DealerName dealer = (DealerName) spDealer.getSelectedItem();
        // Checks run in order: dealer, then a non-empty order. Each failure returns before any
        // request is made.
        if (dealer == null) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_select_dealer), null);
            return;
        }
        if (orderList.isEmpty()) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_add_order_product), null);
            return;
        }
        // Each line becomes a map of three strings, so the posted value looks like
        // [{"fld_product_detail_id":"7","fld_quantity":"5","fld_rate":"125.0"}], with key order
        // depending on HashMap.
        List<Map<String, String>> products = new ArrayList<>();
        for (ProductMaster product : orderList) {
            Map<String, String> entry = new HashMap<>();
            entry.put("fld_product_detail_id", product.getFldProductDetailId());
            entry.put("fld_quantity", String.valueOf(product.getQuantity()));
            entry.put("fld_rate", String.valueOf(product.getFldRate()));
            products.add(entry);
        }
        HashMap<String, String> params = getParams();
        params.put("outletId", dealer.getFldOutletId());
        // The whole order goes as one JSON string field beside userId and outletId.
        params.put("strOrderProducts", new Gson().toJson(products));

        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        RetrofitClient.getRetrofitAPI().placeOrder(params).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                dialog.dismiss();
                // Only the status is checked here; the String result is not read.
                if (response.body() != null && response.body().getStatus()) {
                    // The callback passed to the success dialog pops the activity's fragment back
                    // stack.
                    ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_order_placed),
                            v -> getActivity().getSupportFragmentManager().popBackStack());
                } else {
                    String strError = getString(R.string.msg_something_wrong_exclamation);
                    // A server message, when present and non-empty, replaces the generic error
                    // text.
                    if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                        strError = response.body().getMessage();
                    }
                    ClassGlobal.showErrorDialog(getActivity(), strError, null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }
}
