/*
 * Leanback presenter that turns ChannelElement items into focusable image cards showing the
 * channel logo, name and current program. Colors are read into static fields at each view-holder
 * creation and shared by every card. Selection changes recolor both the card and its info area.
 * Binding loads the logo through Picasso, and unbinding clears the images.
 */
package com.symevio.classes;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ViewGroup;

import com.symevio.R;
import com.symevio.base.classes.Tools;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.utils.AnimUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ChannelPresenter extends Presenter {

    private static final String TAG = "ChannelPresenter";

    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;
    /**
     * Static, so they hold whatever the latest onCreateViewHolder read; updateCardBackgroundColor
     * relies on them being set first.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.accent);

        // Overriding setSelected lets Leanback's selection state drive the background color
        // without a separate listener.
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        // The info field is colored too, so the title area always matches the card background.
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be ChannelElement; any other type throws ClassCastException here.
        final ChannelElement channel = (ChannelElement) item;
        final ImageCardView cardView = (ImageCardView) viewHolder.view;

        Picasso.with(viewHolder.view.getContext())
                .load(Tools.getURL(channel))
                .transform(new RoundedCornersTransformation(5, 10))
                .into(cardView.getMainImageView(), new Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        AnimUtils.fadeIn(cardView.getMainImageView());
                    }
                });

        cardView.setTitleText(channel.getName());
        cardView.setContentText(channel.getProgramName());
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Clearing both images on unbind keeps a recycled card from showing a stale logo.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
