package com.valnedor.labs.price;

import com.valnedor.labs.mtg.orm.data.CardPrice;
import com.valnedor.labs.mtg.orm.data.CardPriceImpl;
import com.valnedor.labs.mtg.sets.SetNames;
import com.valnedor.labs.util.ResultCallback;
import com.valnedor.labs.util.XmlDownloadTask;

import java.util.List;

/**
 * Fetches prices over the network as XML and parses them with PriceXmlParser. Only the first
 * parsed price is used.
 */
public class NetworkCardPriceProvider implements CardPriceProvider {

    private PriceUrlBuilder urlBuilder;

    public NetworkCardPriceProvider(PriceUrlBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
    }

    /**
     * private method that kicks off a network request for the price of someCard in someSet,
     * onResult is called with a List of CardPrices on success.
     *
     * @param someCard
     * @param someSet
     * @param onResult, to be called on success.
     */
    private void fetchPrices(String someCard, String someSet,
            ResultCallback<List<CardPrice>> onResult) {

        XmlDownloadTask<List<CardPrice>> task = new XmlDownloadTask<List<CardPrice>>(onResult, new PriceXmlParser());

        // A null set becomes an empty string, so the URL builder never receives a null set name.
        // DefaultPriceUrlBuilder would otherwise put "null" in the query.
        String editedSet = "";
        if (someSet != null) {
            // Noise is stripped before normalizing; the order of these two calls is kept as
            // written.
            editedSet = SetNames.normalizeSetName(SetNames.stripNoise(someSet));
        }
        String editedCard = SetNames.normalizeLigatures(someCard);
        task.execute(this.urlBuilder.buildUrl(editedCard, editedSet));
    }

    @Override
    public void requestPrice(final int id, final String name, final String setName,
            final PriceCallback callback) {

        this.fetchPrices(name, setName, new ResultCallback<List<CardPrice>>() {

            @Override
            public void onSuccess(List<CardPrice> prices) {
                if (prices != null && prices.size() > 0) {
                    // The parsed id is the store's product id. It is replaced with the requested
                    // id so that CachedCardPriceProvider caches the price under the key it looks
                    // up.
                    CardPrice source = prices.get(0);
                    // override the card id with the requested id
                    CardPriceImpl price = new CardPriceImpl(source.getStoreID(), id,
                            source.getLowPrice(), source.getAvgPrice(), source.getHiPrice(),
                            source.getFoilAvgPrice(), source.getBuyLink(), source.getCreationTime());
                    callback.onSuccess(price);
                } else {
                    callback.onFailure("ResultNotFound");
                }
            }

            @Override
            public void onError(String errorMessage) {
                callback.onFailure(errorMessage);
            }
        });
    }

}
