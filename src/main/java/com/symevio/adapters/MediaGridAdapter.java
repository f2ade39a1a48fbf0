/*
 * Shows channels as a grid of thumbnail cards in a RecyclerView laid out by a GridLayoutManager.
 * Card size is worked out once in the constructor from screen width and column count. Each bind
 * then sets per-card margins so the outer columns and the first row get a doubled gap, and fills
 * in the channel name, the programme name and an image cropped by Picasso. Taps on a card's
 * selector view go to the registered OnItemClickListener together with the channel and its adapter
 * position.
 */
package com.symevio.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.Tools;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.utils.PixelUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropTransformation;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChannelElement> mItems = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private int mItemWidth;
    private int mItemHeight;
    private int mMargin = 0;
    /**
     * A value of zero or below leaves the layout's own text sizes untouched in onBindViewHolder.
     */
    private float fontSize;
    private int mColumns;

    /**
     * Worked example: a 1080 px wide screen with 3 columns gives mItemWidth 360 and mItemHeight
     * (int)(360 / 1.906) = 188. Columns must not be zero, since it divides the width here and the
     * position in onBindViewHolder.
     */
    public MediaGridAdapter(Context context, Integer columns) {
        mColumns = columns;
        int screenWidth = PixelUtils.getScreenWidth(context);
        mItemWidth = screenWidth / columns;
        mItemHeight = (int) (mItemWidth / 1.906);
        mMargin = PixelUtils.getPixelsFromDp(context, 2);
        fontSize = new Settings(context).getCustomTextSize();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_mini, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final int doubleMargin = mMargin * 2;
        final int topMargin = (position < mColumns) ? doubleMargin : mMargin;
        int side;

        // The cast only works while the RecyclerView uses a GridLayoutManager, whose LayoutParams
        // type this is.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

        // Outer columns get a double margin on the screen edge side
        if (position % mColumns == 0) {
            layoutParams.setMargins(doubleMargin, topMargin, mMargin, mMargin);
            side = doubleMargin + mMargin;
        } else if (position % mColumns == mColumns - 1) {
            layoutParams.setMargins(mMargin, topMargin, doubleMargin, mMargin);
            side = mMargin + doubleMargin;
        } else {
            layoutParams.setMargins(mMargin, topMargin, mMargin, mMargin);
            side = mMargin + mMargin;
        }

        layoutParams.height = mItemHeight;
        // The horizontal margins are subtracted so that card plus margins fill exactly one column.
        // With mMargin 4 and a 360 px column, a first-column card is 360 - (8 + 4) = 348 wide and
        // a middle card is 360 - 8 = 352.
        layoutParams.width = mItemWidth - side;

        viewHolder.itemView.setLayoutParams(layoutParams);


        final ViewHolder videoViewHolder = (ViewHolder) viewHolder;

        ChannelElement item = getItem(position);

        videoViewHolder.tvTitle.setText(item.getName());
        videoViewHolder.tvProgramTitle.setText(item.getProgramName());

        // When a custom size is set, the channel name is drawn two sp larger than the programme
        // line.
        if (0.0f < fontSize) {
            videoViewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
            videoViewHolder.tvProgramTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }

        Picasso.with(videoViewHolder.ivThumb.getContext())
                .load(Tools.getURL(item))
                .transform(new CropTransformation(225, 118))
                .into(videoViewHolder.ivThumb, new Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    /**
     * Linear search by channel id. It returns 0 both for a match on the first card and when no id
     * matches, so callers cannot tell those two cases apart.
     */
    public int getPositionByChannelIndex(int channel) {
        if (getItemCount() > 0)
            for (int i = 0; i < getItemCount(); i++) {
                if (channel == getItem(i).getId()) {
                    return i;
                }
            }
        return 0;
    }

    /**
     * Out-of-range positions give null instead of throwing, including the -1 that
     * getAdapterPosition returns for a card that has no position.
     */
    public ChannelElement getItem(int position) {
        return (position >= 0 && mItems.size() > position) ? mItems.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Stores the list as passed and does not notify the adapter, so the grid shows it only after a
     * notify call made elsewhere.
     */
    public void setItems(List<ChannelElement> items) {
        mItems = items;
    }

    public List<ChannelElement> getItems() {
        return mItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivThumb;
        TextView tvTitle;
        TextView tvProgramTitle;
        View selector;

        public ViewHolder(View itemView) {
            super(itemView);

            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvProgramTitle = (TextView) itemView.findViewById(R.id.tvProgramTitle);
            selector = itemView.findViewById(R.id.selector);
            // Keeps the image view at least as tall as the computed card height even while it
            // holds no image.
            ivThumb.setMinimumHeight(mItemHeight);
            selector.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks arrive from the selector view, not the whole card. A null item, such as one
            // at position -1, is dropped without calling the listener.
            if (mItemClickListener != null) {
                int position = getAdapterPosition();
                ChannelElement item = getItem(position);
                if (item != null) {
                    mItemClickListener.onItemClick(view, item, position);
                }
            }
        }

    }


    public interface OnItemClickListener {
        void onItemClick(View view, ChannelElement channel, int position);
    }
}
