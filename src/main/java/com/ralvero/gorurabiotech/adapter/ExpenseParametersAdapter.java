/*
 * Shows editable expense rows, one per expense parameter, each with a name, an amount field and an
 * attached photo. Every amount edit is written back into the caller's list, so getList returns the
 * edited values, and the listener is told which row changed. Image picking is handed to
 * FragmentExpenseMaster along with the row position. Removing a photo clears the stored file path
 * after a confirm dialog and rebinds the row. The traveling amount given at construction is shown
 * read-only in the row whose expense id is "1".
 */
package com.ralvero.gorurabiotech.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.making.Fragment.FragmentExpenseMaster;
import com.ralvero.gorurabiotech.model.ExpenseParameters;

import java.util.ArrayList;

public class ExpenseParametersAdapter extends RecyclerView.Adapter<ExpenseParametersAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<ExpenseParameters> list;
    private OnExpenseEventListener listener;
    /**
     * This is shown in the amount field of the row with expense id "1". It is set only in the
     * constructor, so it stays fixed for the adapter's life.
     */
    private double travelingAmt = 0.0;


    public ExpenseParametersAdapter(Context context, ArrayList<ExpenseParameters> list, OnExpenseEventListener listener, double travelingAmt) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.travelingAmt = travelingAmt;

    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvExpenseName;
        private final EditText etExpenseAmount;
        private final ImageView ivImage;
        private final ImageView ivRemoveImg;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvExpenseName = itemView.findViewById(R.id.tvExpenseName);
            etExpenseAmount = itemView.findViewById(R.id.etExpenseValue);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivRemoveImg = itemView.findViewById(R.id.iv_remove_img);
        }
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView then reuses a holder
     * only for the same position, so the position captured by a recycled holder still matches its
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_expense_parameters_syn, parent, false);
        return new MyViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        final ExpenseParameters expenseParameters = list.get(position);

        if (expenseParameters != null) {

            holder.tvExpenseName.setText(expenseParameters.getFldExpName());
            // A zero amount shows as an empty field rather than "0.0", while 12.5 shows as "12.5".
            holder.etExpenseAmount.setText(String.valueOf(expenseParameters.getAmount()).equals("0.0") ? "" : String.valueOf(expenseParameters.getAmount()));

            boolean isExpenseName = expenseParameters.getFldExpName() != null;
            boolean isImage = expenseParameters.getFldImageName() != null && !expenseParameters.getFldImageName().isEmpty();

            // Expense id "2" gets no photo button. An item with a null name skips both id checks,
            // so getFldExpId is read only when the name is set.
            if (isExpenseName && expenseParameters.getFldExpId().equals("2")) {
                holder.ivImage.setVisibility(View.GONE);
            }

            if (isImage) {
                // The image name holds a local file path, which is decoded at full size into a
                // bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(list.get(position).getFldImageName());
                holder.ivImage.setImageBitmap(bitmap);
            } else {
                holder.ivImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_add_image));
            }
            // The remove button is shown only when a photo path is stored.
            holder.ivRemoveImg.setVisibility(isImage ? View.VISIBLE : View.GONE);
            // set traveling expense amount
            if (isExpenseName && (expenseParameters.getFldExpId().equals("1"))) {
                // Id "1" is the traveling row. Its field cannot take focus and shows travelingAmt,
                // which replaces the stored amount written above.
                holder.etExpenseAmount.setFocusable(false);
                holder.etExpenseAmount.setCursorVisible(false);
                holder.etExpenseAmount.setText(String.valueOf(travelingAmt));
            }

            holder.ivImage.setOnClickListener(view -> {
                // The picker opens only once permissions are granted. The row position is passed
                // so the chosen media can be matched back to this row.
                if (ClassGlobal.checkPermissions(context))
                    FragmentExpenseMaster.addMedia(FragmentExpenseMaster.REQUEST_CODE_MEDIA, (Activity) context, position);
            });
        }
        // A rebound row drops the watcher of its earlier bind, so each edit is counted once.
        if (holder.etExpenseAmount.getTag() instanceof TextWatcher) {
            holder.etExpenseAmount.removeTextChangedListener((TextWatcher) holder.etExpenseAmount.getTag());
        }
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, or one that is not yet a number such as "." or "-", stores 0.0;
                // otherwise the trimmed text is parsed. The listener is told the row position after
                // the item is updated.
                double val = 0.0;
                try {
                    val = s.toString().length() > 0 ? Double.parseDouble(holder.etExpenseAmount.getText().toString().trim()) : 0.0;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // This uses the position captured at bind time, which still holds because each
                // position has its own view type.
                list.get(position).setAmount(val);
                listener.onExpTextChange(position);
            }
        };
        holder.etExpenseAmount.addTextChangedListener(amountWatcher);
        // The watcher is kept in the view's tag so the next bind can find it and remove it.
        holder.etExpenseAmount.setTag(amountWatcher);

        holder.ivRemoveImg.setOnClickListener(v -> {
            ClassGlobal.showWarningDialog(context, "Do you really want to remove Image?", v1 -> {
                // Clearing the path and rebinding makes the row show the add-image icon and hide
                // the remove button.
                list.get(position).setFldImageName(null);
                notifyItemChanged(position);
            }, true);
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter.
        return list != null ? list.size() : 0;
    }

    public interface OnExpenseEventListener {
        void onExpTextChange(int positionUpdate);
    }


    /**
     * This returns the same list object the watchers write into.
     */
    public ArrayList<ExpenseParameters> getList() {
        return list;
    }
}
