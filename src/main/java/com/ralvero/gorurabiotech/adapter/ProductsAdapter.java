/*
 * Binds catalog products to rows of xml_new_product_design, filling in each product's name and
 * loading its image through Picasso from IMAGE_URL plus products/. A spinner shows until the load
 * ends, and noimage replaces the image on failure or when there is no path. A tap on a row's
 * container passes the adapter position to ItemClickListener.
 */
package com.ralvero.gorurabiotech.adapter;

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
import com.ralvero.gorurabiotech.model.CatalogProduct;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each catalog product as a name and an image. Taps report only the row position, so the
 * listener looks the product up in its own list.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {

    /**
     * The list is kept as passed, not copied, so changes to it appear only after the adapter is
     * notified.
     */
    private List<CatalogProduct> list;
    private ItemClickListener listener;

    public ProductsAdapter(List<CatalogProduct> list, ItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName;
        ImageView ivProduct;
        ProgressBar progressView;
        LinearLayout llProduct;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvProductName = itemView.findViewById(R.id.tv_category_name);
            ivProduct = itemView.findViewById(R.id.iv_product);
            progressView = itemView.findViewById(R.id.progressView);
            llProduct = itemView.findViewById(R.id.llCategory);

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and the listener receives it unchanged.
            llProduct.setOnClickListener(view -> listener.onItemClick(getAdapterPosition()));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xml_new_product_design, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        CatalogProduct product = list.get(position);
        holder.tvProductName.setText(product.getProductName());

        String path = product.getProductPath();
        // A null, empty or whitespace-only path skips the request and shows noimage at once.
        if (path != null && path.trim().length() > 0) {
            holder.progressView.setVisibility(View.VISIBLE);
            Picasso.with(holder.itemView.getContext())
                    .load(ClassGlobal.IMAGE_URL + "products/" + path.replaceAll(" ", "%20"))
                    .into(holder.ivProduct, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.progressView.setVisibility(View.GONE);
                            holder.ivProduct.setImageResource(R.mipmap.noimage);
                        }
                    });
        } else {
            holder.progressView.setVisibility(View.GONE);
            holder.ivProduct.setImageResource(R.mipmap.noimage);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list != null ? list.size() : 0;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
