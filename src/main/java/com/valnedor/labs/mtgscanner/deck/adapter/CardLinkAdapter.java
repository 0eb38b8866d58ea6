/*
 * Feeds a list view with card rows whose images ImageLoader loads asynchronously, with a progress
 * view while loading and a placeholder plus card name on failure. Each row's holder records the
 * URL it currently expects, and the load callbacks compare against it so late results for a
 * recycled row are dropped. setCardLinks replaces the adapter's own list and refreshes.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnedor.labs.ImageLoader;
import com.valnedor.labs.ImageLoadingListener;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtgscanner.R;

import java.util.ArrayList;
import java.util.List;

public class CardLinkAdapter extends BaseAdapter {

    /**
     * Elements are added into this list, so later additions or removals on the caller's list do
     * not show.
     */
    private final List<CardLink> cardLinks = new ArrayList<CardLink>();
    private LayoutInflater inflater;
    private int layoutId;

    private Drawable notFoundDrawable;

    private ImageLoader imageLoader;

    private ImageUrlResolver imageUrlResolver;

    private Context context;

    /**
     * imageUrl is rewritten on each bind and is the only check that a finished load still belongs
     * to this row.
     */
    private class CardViewHolder {

        public String imageUrl;
        public ImageView cardImage;
        public TextView cardName;
        public View progress;
    }

    public CardLinkAdapter(Context context, int layoutId, ImageLoader imageLoader, ImageUrlResolver imageUrlResolver) {

        this.context = context;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);

        this.imageLoader = imageLoader;
        this.imageUrlResolver = imageUrlResolver;
    }

    public void setCardLinks(List<CardLink> cardLinks) {

        this.cardLinks.clear();
        this.cardLinks.addAll(cardLinks);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return cardLinks.size();
    }

    @Override
    public Object getItem(int position) {

        return cardLinks.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as id, so ids change when setCardLinks reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CardLink link = (CardLink) getItem(position);

        // Holders are built only for new views; a recycled view already carries its holder as a
        // tag.
        if (convertView == null) {
            convertView = createView(parent);
        }

        bindView(convertView, link);

        return convertView;
    }

    private void bindView(View convertView, CardLink link) {
        CardViewHolder vh = (CardViewHolder) convertView.getTag();

        vh.imageUrl = getImageUrl(link);
        vh.cardName.setText(link.getCard().getName(link.getLanguage()));

        // Image and name stay hidden until a load callback picks the final state.
        showLoading(vh);

        loadImage(vh, vh.imageUrl);
    }

    private View createView(ViewGroup parent) {

        View v = inflater.inflate(layoutId, parent, false);
        CardViewHolder vh = new CardViewHolder();

        vh.cardImage = v.findViewById(R.id.card_image_view_image);
        vh.cardName = v.findViewById(R.id.card_image_view_card_name);
        vh.progress = v.findViewById(R.id.card_image_view_progress);

        // Tagged on the image view as well, so callbacks that receive that view can reach the
        // holder.
        vh.cardImage.setTag(vh);
        v.setTag(vh);

        return v;
    }

    private void loadImage(CardViewHolder vh, final String imageUrl) {

        imageLoader.displayImage(imageUrl, vh.cardImage, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, Throwable failReason) {

                // For example, a row bound to URL A and then rebound to B ignores A's late
                // failure.
                final CardViewHolder cvh = (CardViewHolder) view.getTag();

                // ignore results for views that were recycled meanwhile
                if (cvh.imageUrl.equals(imageUri)) {
                    showNotFound(cvh);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                final CardViewHolder cvh = (CardViewHolder) view.getTag();

                // Same guard for success: only the last bound URL reaches the image view.
                if (cvh.imageUrl.equals(imageUri)) {
                    cvh.cardImage.setImageBitmap(loadedImage);
                    showLoadedImage(cvh);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void showLoading(CardViewHolder vh) {

        vh.cardName.setVisibility(View.INVISIBLE);
        vh.cardImage.setVisibility(View.INVISIBLE);

        vh.progress.setVisibility(View.VISIBLE);
    }

    private void showNotFound(CardViewHolder vh) {

        // The name stays visible on failure so the row can still be identified.
        vh.cardImage.setImageDrawable(getNotFoundDrawable());
        vh.cardImage.setVisibility(View.VISIBLE);

        vh.cardName.setVisibility(View.VISIBLE);

        vh.progress.setVisibility(View.GONE);
    }

    private void showLoadedImage(CardViewHolder vh) {

        vh.cardImage.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the row's layout size steady.
        vh.cardName.setVisibility(View.INVISIBLE);

        vh.progress.setVisibility(View.GONE);
    }

    private String getImageUrl(CardLink link) {
        return imageUrlResolver.getImageUrl(link);
    }

    private Drawable getNotFoundDrawable() {

        // Loaded on the first failure and reused for every later row.
        if (notFoundDrawable == null) {
            notFoundDrawable = context.getResources().getDrawable(R.drawable.card_image_not_found);
        }

        return notFoundDrawable;
    }
}
