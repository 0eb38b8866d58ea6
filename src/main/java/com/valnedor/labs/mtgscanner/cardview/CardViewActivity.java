/*
 * Shows one card in detail, passed in the intent as a CardLink, together with its prices. onCreate
 * builds the price providers first, since they need the ORM helper, then inflates the layout,
 * binds the views and creates the set and currency services. showCard fills every view and ends
 * with loadPrice, so the PriceCallback methods find the views and currency settings ready. Ability
 * text goes through replaceSymbols and CardHtmlRenderer into a WebView, while flavor, artist and
 * rulings are shown as plain text.
 */
package com.valnedor.labs.mtgscanner.cardview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnedor.currency.CurrencyManager;
import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtg.model.CardSearcher;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.CardPrice;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.deck.adapter.ManaCostParser;
import com.valnedor.labs.mtgscanner.deck.adapter.ManaSymbolRenderer;
import com.valnedor.labs.mtgscanner.deck.adapter.HtmlManaCostRenderer;
import com.valnedor.labs.price.CachedCardPriceProvider;
import com.valnedor.labs.price.DatabaseCardPriceProvider;
import com.valnedor.labs.price.DefaultPriceUrlBuilder;
import com.valnedor.labs.price.NetworkCardPriceProvider;
import com.valnedor.labs.price.PriceCallback;
import com.valnedor.labs.price.PriceUrlBuilder;
import com.valnedor.labs.util.PreferenceStore;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardViewActivity extends com.j256.ormlite.android.apptools.OrmLiteBaseActivity<DatabaseHelper> implements PriceCallback {

    /**
     * card name text view.
     */
    private TextView cardNameView;
    /**
     * container for mana cost images.
     */
    private ViewGroup costContainer;
    /**
     * card type text view.
     */
    private TextView typeView;
    /**
     * card rarity text view.
     */
    private TextView rarityView;
    /**
     * card ability text view.
     */
    private WebView abilityView;
    /**
     * card flavor text view.
     */
    private TextView flavorView;
    /**
     * card power/toughness text view.
     */
    private TextView powerView;
    /**
     * card artist text view.
     */
    private TextView artistView;
    /**
     * card rulings text view.
     */
    private TextView rulingsView;
    /**
     * card set name text view.
     */
    private TextView setNameView;
    /**
     * set number text view.
     */
    private TextView setNumberView;
    /**
     * container for whole flavor info ( label + text ).
     */
    private View flavorLayout;
    /**
     * container for rulings text.
     */
    private View rulingsLayout;
    /**
     * container for whole price info ( low,avg, high ).
     */
    private View priceContainer;

    private TextView highPriceView;

    private TextView avgPriceView;

    private TextView lowPriceView;

    private TextView priceErrorView;
    private View priceLoadingView;
    /**
     * Service that looks up info about set.
     */
    private CardSearcher setInfoProvider;

    private CachedCardPriceProvider priceManager;

    private ManaCostParser manaCostParser = new ManaCostParser();

    private ManaSymbolRenderer costViewHelper = new ManaSymbolRenderer();

    private NetworkCardPriceProvider priceDataSource;

    private DatabaseCardPriceProvider priceRequester;

    private PriceUrlBuilder priceUrlBuilder = new DefaultPriceUrlBuilder();
    private HtmlManaCostRenderer symbolReplacer = new HtmlManaCostRenderer();

    /**
     * Matches a run of one or more adjacent braced symbols, so "{2}{G}" is one match rather than
     * two; only capital letters and digits are allowed inside the braces.
     */
    Pattern symbolPattern = Pattern.compile("(\\{[A-Z0-9]+\\})+");

    private CurrencyManager currencyHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPriceServices();
        initLayout();
        initViews();
        initServices();

        // Without a CardLink extra nothing is shown and no price is requested.
        Serializable extra = getIntent().getSerializableExtra("KEY_CARD_LINK");
        if (extra instanceof CardLink) {
            CardLink link = (CardLink) extra;
            showCard(link);
        }
    }

    private void initPriceServices() {
        priceRequester = new DatabaseCardPriceProvider(getHelper());
        priceDataSource = new NetworkCardPriceProvider(priceUrlBuilder);
        // Hours value read from preferences, 24 when unset, handed to the cache provider along
        // with the network source and the database provider, which fills two argument slots.
        int hours = PreferenceStore.getInt(this, "KEY_CARD_PRICE_EXPIRE_TIME", 24);
        priceManager = new CachedCardPriceProvider(hours, priceDataSource, priceRequester,
                priceRequester);
    }

    /**
     * creates needed services to replace c-tor initialization.
     */
    private void initServices() {
        setInfoProvider = MTGAppCore.getInstance().getLibsCore().getCardIndex();
        currencyHelper = new CurrencyManager();
        currencyHelper.loadSettings(this);
    }

    /**
     * initializes layout of current view.
     */
    private void initLayout() {
        // The whole inflated tree gets the current font before it becomes the content view.
        View root = getLayoutInflater().inflate(R.layout.card_view_layout, null);
        FontManager.applyFont(root);
        setContentView(root);
    }

    /**
     * initializes member views to avoid findInView calls.
     */
    private void initViews() {
        cardNameView = findViewById(R.id.cardViewCardName);
        costContainer = findViewById(R.id.cardViewCardCost);
        typeView = findViewById(R.id.cardViewCardType);
        rarityView = findViewById(R.id.cardViewCardRarity);
        abilityView = findViewById(R.id.cardViewCardAbility);
        flavorView = findViewById(R.id.cardViewCardFlavorText);
        powerView = findViewById(R.id.cardViewCardPower);
        artistView = findViewById(R.id.cardViewCardArtist);
        rulingsView = findViewById(R.id.cardViewCardRulings);
        setNameView = findViewById(R.id.cardViewCardSetName);
        setNumberView = findViewById(R.id.cardViewSetNumber);
        flavorLayout = findViewById(R.id.cardViewFlavorLayout);
        rulingsLayout = findViewById(R.id.cardViewRulingsLayout);
        priceContainer = findViewById(R.id.cardViewPriceContainer);
        highPriceView = findViewById(R.id.card_view_price_high);
        avgPriceView = findViewById(R.id.card_view_price_avg);
        lowPriceView = findViewById(R.id.card_view_price_low);
        priceErrorView = findViewById(R.id.card_view_price_error_msg);
        priceLoadingView = findViewById(R.id.card_view_price_loading);
    }

    /**
     * Shows card info with provided card link.
     * 
     * @param link
     *            card link
     */
    private void showCard(final CardLink link) {
        Card card = link.getCard();
        SetLookup setLookup = MTGAppCore.getInstance().getLibsCore().getCardIndex().getSetLookup();
        cardNameView.setText(card.getName(link.getLanguage()));
        setNameView.setText(setLookup.getSetName(card.getSetCode()));
        // The symbol renderer draws into costContainer, so the container is set before the cost is
        // parsed into it.
        costViewHelper.setContainer(costContainer);
        manaCostParser.parse(costViewHelper, card.getCost());
        typeView.setText(card.getType());
        String rarity = RarityFormatter.getRarityName(card.getRarityCode(), getResources());
        rarityView.setText(rarity);
        setNumberView.setText(card.getNumber());

        // Mana symbols in the ability are replaced with markup first, and the result becomes the
        // template body.
        String ability = CardHtmlRenderer.renderTemplate(
                replaceSymbols(card.getAbility()), this,
                R.raw.card_ability_template, FontManager.getCurrentFont());
        abilityView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The assets folder is the base URL, so relative URLs in the generated HTML resolve
        // against the app's assets.
        abilityView.loadDataWithBaseURL("file:///android_asset/", ability, "text/html", "UTF-8", "");
        // A transparent background lets the layout's own background show behind the text.
        abilityView.setBackgroundColor(Color.TRANSPARENT);
        String flavor = card.getFlavor();
        if (flavor != null && flavor.length() > 0) {
            flavorLayout.setVisibility(View.VISIBLE);
            flavor = CardHtmlRenderer.formatFlavorText(flavor);
            flavorView.setText(flavor);
        } else {
            flavorLayout.setVisibility(View.GONE);
        }
        // Loyalty takes precedence over power and toughness; otherwise both must be non-empty, so
        // power "2" and toughness "3" show "2/3", and a card with only one of them hides the view.
        if (card.getLoyality() != null) {
            powerView.setText(card.getLoyality());
            powerView.setVisibility(View.VISIBLE);
        } else if (card.getPower() != null && card.getPower().length() > 0 && card.getToughness() != null
                && card.getToughness().length() > 0) {

            String powerString = card.getPower() + "/" + card.getToughness();
            powerView.setText(powerString);
            powerView.setVisibility(View.VISIBLE);
        } else {
            powerView.setVisibility(View.GONE);
        }

        // The artist also goes through the flavor formatter, which turns a null artist into an
        // empty string.
        String artist = CardHtmlRenderer.formatFlavorText(card.getArtist());
        artistView.setText(artist);
        String rulings = card.getRuling();
        if (rulings != null && rulings.length() > 0) {
            rulingsLayout.setVisibility(View.VISIBLE);
            rulingsView.setText(CardHtmlRenderer.formatFlavorText(card.getRuling()));
        } else {
            rulingsLayout.setVisibility(View.GONE);
        }
        loadPrice(card);
    }

    private void loadPrice(Card card) {
        // The price request uses the English name and the full set name, not the localized name
        // shown on screen.
        String setName = setInfoProvider.getSetLookup().getSetName(card.getSetCode());
        priceManager.requestPrice(card.getMultiverseID(), card.getNameEN(),
                setName, this);

    }

    /**
     * Replaces groups of mana symbols such as {2}{G} in the text with their
     * markup; text without symbols is returned unchanged.
     */
    private String replaceSymbols(String input) {
        // For "{T}: Add {G}." the matches are "{T}" at 0 to 3 and "{G}" at 9 to 12; the buffer
        // gets the markup for {T}, then ": Add ", then the markup for {G}, and the tail "." is
        // appended after the loop.
        if (input != null) {
            Matcher matcher = symbolPattern.matcher(input);
            int lastEnd = 0;
            StringBuffer buffer = new StringBuffer();
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String symbol = input.substring(start, end);

                manaCostParser.parse(symbolReplacer, symbol);
                String replacement = symbolReplacer.takeHtml();
                buffer.append(input.substring(lastEnd, start));
                buffer.append(replacement);
                lastEnd = end;
            }
            // Every match ends past index 0, so lastEnd is positive only when at least one symbol
            // was found; otherwise the input is returned unchanged.
            if (lastEnd > 0) {
                buffer.append(input.substring(lastEnd, input.length()));
                return buffer.toString();
            }
        }
        return input;

    }

    @Override
    public void onSuccess(CardPrice data) {
        priceLoadingView.setVisibility(View.GONE);
        priceErrorView.setVisibility(View.GONE);
        priceContainer.setVisibility(View.VISIBLE);
        // format currency
        double rate = currencyHelper.getSelectedRate(this);

        // Prices are multiplied by the selected currency rate before formatting; a high price of
        // 2.00 at a rate of 0.9 is shown formatted as 1.80 after the label.
        double high = data.getHiPrice() * rate;
        double avg = data.getAvgPrice() * rate;
        double low = data.getLowPrice() * rate;
        highPriceView.setText(getString(R.string.price_high_label) + currencyHelper.formatPrice(high));
        avgPriceView.setText(getString(R.string.price_avg_label) + currencyHelper.formatPrice(avg));
        lowPriceView.setText(getString(R.string.price_low_label) + currencyHelper.formatPrice(low));

    }

    @Override
    public void onFailure(String errorCode) {
        priceLoadingView.setVisibility(View.GONE);
        priceContainer.setVisibility(View.GONE);
        priceErrorView.setVisibility(View.VISIBLE);
        // Each known code gets its own message; any other code leaves the error view with whatever
        // text it already had.
        if ("ConnectionError".equals(errorCode)) {
            priceErrorView.setText("Connection error");
        } else if (errorCode.equals("ResultNotFound")) {
            priceErrorView.setText("Price not found");
        } else if (errorCode.equals("XMLParseError")) {
            priceErrorView.setText("Invalid price data received.");
        }

    }

}
