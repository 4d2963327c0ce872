/*
 * Shows product languages as a row of rounded tabs and highlights the one at
 * selectedLanguagePosition. That index starts at 0, so the first tab is selected before any tap. A
 * tap records the new selection and its language name, tells the listener the tapped row's
 * position, and redraws all rows so only the new tab keeps the selected background.
 */
package com.ralvero.gorurabiotech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.model.ProductLanguage;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageRecyclerViewHolder> {

    private final ArrayList<ProductLanguage> list;
    Context context;
    /**
     * Index of the highlighted tab. Binding compares each row with it, so a change shows only
     * after the rows rebind.
     */
    int selectedLanguagePosition = 0;
    /**
     * Name of the last tapped language, set only by the click handler.
     */
    String strLanguageName = "";
    onLanguageClickListener languageClickListener;

    public LanguageAdapter(Context context, ArrayList<ProductLanguage> list, onLanguageClickListener languageClickListener) {
        this.list = list;
        this.context = context;
        this.languageClickListener = languageClickListener;
    }


    @Override
    public LanguageRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_addproducts_language, parent, false);

        return new LanguageRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LanguageRecyclerViewHolder holder, final int position) {

        ViewGroup.LayoutParams layoutParams = holder.tvProductLanguageName.getLayoutParams();
        // The width is forced to WRAP_CONTENT so each tab sizes to fit its uppercased name.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.tvProductLanguageName.setLayoutParams(layoutParams);
        holder.tvProductLanguageName.setText(list.get(position).getProductLanguage().toUpperCase());

        if (position == selectedLanguagePosition) {
            holder.llProductLanguage.setBackgroundResource(R.drawable.selected_rounded_tab);
        } else {
            holder.llProductLanguage.setBackgroundResource(R.drawable.deselected_rounded_tab);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection follows the holder's current adapter position, while the listener
                // is given the position captured at bind time.
                selectedLanguagePosition = holder.getAdapterPosition();
                strLanguageName = String.valueOf(list.get(selectedLanguagePosition).getProductLanguage());
                languageClickListener.onClick(position);
                // When the two positions agree, the tapped tab is highlighted and every row
                // rebinds. So after tapping tab 2 while tab 0 was selected, tab 0 turns back to
                // the deselected background.
                if (position == selectedLanguagePosition) {
                    holder.llProductLanguage.setBackgroundResource(R.drawable.selected_rounded_tab);
                    notifyDataSetChanged();
                } else {
                    holder.llProductLanguage.setBackgroundResource(R.drawable.deselected_rounded_tab);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter.
        return list != null ? list.size() : 0;
    }


    public class LanguageRecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tvProductLanguageName;
        LinearLayout llProductLanguage;
        View view;

        public LanguageRecyclerViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            tvProductLanguageName = itemView.findViewById(R.id.tvLanguageName);
            llProductLanguage = itemView.findViewById(R.id.llProductLanguage);
        }
    }

    public interface onLanguageClickListener {
        void onClick(int pos);
    }

}
