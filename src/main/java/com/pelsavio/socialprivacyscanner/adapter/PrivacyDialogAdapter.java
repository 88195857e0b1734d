/*
 * Binds PrivacyItemData entries into item_privacy_dialog rows in one of two modes fixed by the
 * constructor's type. For types 0 and 2, each row shows its title and a coloured "current ->
 * property" line, and the check mark is hidden. For types 1 and 3, the rows form a single choice:
 * a row is checked when its title equals its current value, and a warning line appears for
 * not-recommended options. A tap in these types writes the tapped title into every entry's current
 * value and then redraws. The list is kept by reference, so those writes are visible to whoever
 * passed it in.
 */
package com.pelsavio.socialprivacyscanner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.data.PrivacyItemData;
import com.pelsavio.tmmspersonal.tm.R;

import java.util.List;

public class PrivacyDialogAdapter extends RecyclerView.Adapter<PrivacyDialogAdapter.MyViewHolder> {

    private Context mContext;
    private List<PrivacyItemData> mData;
    private LayoutInflater mInflater;
    /**
     * Mode selector: 0 and 2 show a value change, and 1 and 3 show selectable options.
     * onBindViewHolder leaves a row untouched for any other value.
     */
    private int mType;

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvPrivacyTitle;
        TextView tvPrivacyDesc;
        ImageView imgCheck;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPrivacyTitle = itemView.findViewById(R.id.tv_item_title);
            tvPrivacyDesc = itemView.findViewById(R.id.tv_item_desc);
            imgCheck = itemView.findViewById(R.id.img_check);
        }
    }

    public PrivacyDialogAdapter(Context context, List<PrivacyItemData> list, int type) {
        mContext = context;
        mData = list;
        mType = type;
    }

    /**
     * Returns originalStr and currentStr joined by " -> ", with the original part orange and the
     * current part green. Any null argument or a null context gives an empty string.
     */
    private SpannableString generateDesc(String originalStr, String currentStr) {
        SpannableString spannableString = null;
        if (originalStr != null && currentStr != null && mContext != null) {
            String desc = originalStr + " -> " + currentStr;
            int dividerIndex = originalStr.length();
            spannableString = new SpannableString(originalStr + " -> " + currentStr);
            ForegroundColorSpan originalSpan = new ForegroundColorSpan(Color.parseColor("#FF7F00"));
            ForegroundColorSpan currentSpan = new ForegroundColorSpan(Color.parseColor("#19A648"));
            spannableString.setSpan(originalSpan, 0, dividerIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The green span starts 4 characters past the original text to skip the " -> "
            // separator, which stays uncoloured. For "Public -> Friends", dividerIndex is 6, so
            // green runs from index 10 to the end.
            spannableString.setSpan(currentSpan, dividerIndex + 4, desc.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    /**
     * Returns the risk warning, all in orange, for a not-recommended option. Otherwise it returns
     * an empty string, so the description line is blank.
     */
    private SpannableString generateNotRecommended(boolean isNotRecommended) {
        SpannableString spannableString = null;
        if (mContext != null && isNotRecommended) {
            String riskMsg = mContext.getString(R.string.privacy_group_filter_risk_message);
            spannableString = new SpannableString(riskMsg);
            ForegroundColorSpan currentSpan = new ForegroundColorSpan(Color.parseColor("#FF7F00"));
            spannableString.setSpan(currentSpan, 0, riskMsg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * The tapped row's title becomes the current value of every entry, so after the full refresh
     * the check moves to the row whose title matches it. The entry is captured when the row is
     * bound.
     */
    private void setListener(View view, final int index) {
        // Only the selectable dialog types (1 and 3) react to item clicks
        if (mType == 3 || mType == 1) {
            if (mData != null && mData.size() > index) {
                final PrivacyItemData data = mData.get(index);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < mData.size(); i++) {
                            mData.get(i).setCurrentValue(data.getPrivacyTitle());
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            // Other types drop any listener, so their rows do not react to taps.
            view.setOnClickListener(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Binding is skipped without a context or when the position is past the end of the list.
        if (mContext == null || mData == null || mData.size() <= position) {
            return;
        }

        PrivacyItemData data = mData.get(position);
        if (mType == 0 || mType == 2) {
            holder.tvPrivacyTitle.setText(data.getPrivacyTitle());
            holder.tvPrivacyDesc.setText(generateDesc(data.getCurrentValue(), data.getPropertyValue()));
            holder.imgCheck.setVisibility(View.GONE);
        } else if (mType == 1 || mType == 3) {
            holder.tvPrivacyTitle.setText(data.getPrivacyTitle());
            holder.tvPrivacyDesc.setText(generateNotRecommended(data.isNotRecommended()));
            // The title must be non-null here; a match marks the option currently chosen.
            if (data.getPrivacyTitle().equals(data.getCurrentValue())) {
                holder.imgCheck.setVisibility(View.VISIBLE);
            } else {
                holder.imgCheck.setVisibility(View.GONE);
            }
            setListener(holder.itemView, position);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created on first use and reused for later rows.
        if (mInflater == null && mContext != null) {
            mInflater = LayoutInflater.from(mContext);
        }

        View view = mInflater.inflate(R.layout.item_privacy_dialog, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Only swaps the list reference; callers must notify the adapter themselves for rows to
     * redraw.
     */
    public void setData(List<PrivacyItemData> mData) {
        this.mData = mData;
    }

}
