/*
 * Shows cards as images in a cover-flow carousel whose child size is derived from the carousel's
 * measured height. Subclasses supply the layout, the carousel id, the cards and the two ratios.
 * resizeCarousel runs on window focus changes and binds the adapter the first time, building image
 * URLs through DriveImageUrlResolver with imageKey.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.os.Bundle;

import com.appl.library.CoverFlowCarousel;
import com.valnedor.labs.ImageLoader;
import com.valnedor.labs.ImageLoaderProvider;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.deck.adapter.CardLinkAdapter;
import com.valnedor.labs.mtgscanner.deck.adapter.DriveImageUrlResolver;

import java.util.List;

abstract public class ImageCardsViewActivity extends DeckActivityBase {

    protected CoverFlowCarousel carousel;

    protected CardLinkAdapter cardAdapter;

    /**
     * Passed to DriveImageUrlResolver, which uses it for every image URL.
     */
    protected String imageKey = "0BweZbGFyymNBfjJabkdSMnBkdDFTVlVWUWw5UFozckttdndMTDMwV25NTDl0WHF5UVN5WkE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        carousel = findViewById(getCarouselId());
    }

    protected abstract int getCarouselId();

    protected abstract int getLayoutId();

    protected abstract List<CardLink> getCards();

    /**
     * An empty or null card list leaves the carousel without an adapter while cardAdapter is
     * already set, so later resizes do not try to bind again. When cards exist, the carousel
     * starts at the first card.
     */
    protected void bindCardAdapter() {
        final ImageLoader imageLoader =  new ImageLoaderProvider(this).getImageLoader();
        final DriveImageUrlResolver urlFactory = new DriveImageUrlResolver(imageKey);

        cardAdapter = new CardLinkAdapter(this, R.layout.card_image_view_item, imageLoader, urlFactory);
        final List<CardLink> cards = getCards();
        if (cards != null && cards.size() > 0) {
            cardAdapter.setCardLinks(getCards());
            carousel.setAdapter(cardAdapter);
            carousel.setSelection(0);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // getHeight is 0 before layout, so sizing waits for window focus. Only the first focus
        // change binds the adapter, so later ones keep the carousel's position.
        resizeCarousel();
    }


    protected void resizeCarousel() {
        // Height is a fraction of the carousel height and width a fraction of that height, both
        // truncated to int: a 1000 px carousel with ratios 0.8 and 0.7 gives children of 800 by
        // 560.
        int imageHeight = (int) (carousel.getHeight() * getHeightRatio());
        int imageWidth = (int) (imageHeight * getWidthRatio());
        carousel.setChildHeight(imageHeight);
        carousel.setChildWidth(imageWidth);
        if (cardAdapter == null) {
            bindCardAdapter();
        }
    }

    protected abstract float getWidthRatio();

    protected abstract float getHeightRatio();
}
