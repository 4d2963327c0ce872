/*
 * Shows a two-column grid of products from a list handed in before the view is built, and opens a
 * detail screen for the tapped product. The owner must call setMyArrList_product_details before
 * onCreateView runs, because inIt reads the list once while inflating. An empty list shows a toast
 * and pops the activity's back stack instead. The inner adapter binds each ProductDetails to a
 * card, loading its picture with Picasso from ClassGlobal.IMAGE_URL plus "products/". A tap passes
 * that same object under the "productDetails" key to FragmentProductDetails.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentProduct extends Fragment  {
    View rootView;
    TextView tvHeaderText;
    ImageView ivFragmentHeader;
    Context context;
    RecyclerView rv_category;
    ProductAdapter productAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts empty so inIt can call size() when no list was ever set, which leads to the
     * no-product branch.
     */
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();

    /**
     * Must run before the view is created: the adapter takes the list reference in inIt, so a
     * later call changes only this field and not the grid.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details) {
        MyArrList_product_details = myArrList_product_details;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public FragmentProduct() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_category_crop, container, false);
        inIt();
        return rootView;
    }
    private void inIt() {
        getActivity().setTitle("PRODUCTS");
        rv_category = rootView.findViewById(R.id.rv_category);

        // Only a non-empty list builds the grid; otherwise the toast appears and the top
        // back-stack entry is popped right after inflating.
        if (MyArrList_product_details.size() > 0) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            productAdapter = new ProductAdapter(getActivity(), MyArrList_product_details);
            rv_category.setLayoutManager(layoutManager);
            rv_category.setItemAnimator(new DefaultItemAnimator());
            rv_category.setAdapter(productAdapter);
            productAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "No Product Found", Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Binds the list given at construction; getItemCount treats a null list as zero rows.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {
        ArrayList<ProductDetails> MyArrList_category_details;
        Context mContext;

        public ProductAdapter(Context mContext, ArrayList<ProductDetails> product_category_details) {
            MyArrList_category_details=product_category_details;
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xml_new_product_design, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String fld_product_name = MyArrList_category_details.get(position).getFld_product_name();
            String img_product_path = MyArrList_category_details.get(position).getFld_product_path();
            // A product without a picture has no path; it shows the placeholder like a blank one.
            if (img_product_path == null) img_product_path = "";


            // Spaces become %20 so the path is usable in a URL, e.g. "leaf spray.jpg" gives
            // "products/leaf%20spray.jpg"; no other characters are changed.
            String encoded_product_path = img_product_path.replaceAll(" ", "%20");
            // A path made only of spaces counts as missing and takes the placeholder branch below.
            if (img_product_path.trim().length() > 0) {
                img_product_path = ClassGlobal.IMAGE_URL + "products/" + encoded_product_path;


                try {
                    // Both views are reset on every bind because a recycled holder may still carry
                    // the state of an earlier row, such as a hidden spinner.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(img_product_path)
                            .into(holder.iv_product, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // On a failed load the spinner hides and the noimage resource
                                    // replaces whatever the view showed.
                                    holder.progressView.setVisibility(View.GONE);
                                    holder.iv_product.setImageResource(R.mipmap.noimage);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);

            }
            holder.tv_category_name.setText(fld_product_name);
            // The listener captures the bind-time position, so a tap sends that row's
            // ProductDetails as a Serializable under "productDetails", the key
            // FragmentProductDetails reads.
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Fragment fr;
                    fr = new FragmentProductDetails();
                    Bundle args = new Bundle();
                    args.putSerializable("productDetails", MyArrList_category_details.get(position));
                    ClassGlobal.addNextFragment(getActivity().getSupportFragmentManager(),
                            fr, args, true);
                }
            });


        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of throwing.
            return MyArrList_category_details!=null?MyArrList_category_details.size():0;
        }

        /**
         * Holds the four views of one card, found once per inflated card so each bind can reuse
         * them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_category_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            MyViewHolder(View view) {
                super(view);
                tv_category_name = view.findViewById(R.id.tv_category_name);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);

            }
        }
    }

}
