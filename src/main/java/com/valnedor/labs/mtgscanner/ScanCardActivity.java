/*
 * Drives a card-scanning screen. After the inherited scanner recognizes a card, it fetches the
 * card's price through a cache built from a network provider and a database provider. The card is
 * then either added straight to one of two scanned-card lists or shown in a preview dialog with
 * price, currency and multiplier spinners. The shared fields currentPrice, priceView and
 * addToTotalPending carry one card from onCardFound through the price callbacks to addCardToList,
 * and selectedTab picks which list every list operation uses. When auto-save is on, the lists are
 * kept in preferences, and the running total is recomputed after each change.
 */
package com.valnedor.labs.mtgscanner;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnedor.currency.CurrencyFormatter;
import com.valnedor.currency.CurrencyManager;
import com.valnedor.currency.UpdateListener;
import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.camerasearch.CardActionDialog;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.mtg.camerasearch.ScanConstants;
import com.valnedor.labs.mtg.sets.SetNames;
import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.mtg.model.SearchHit;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardPrice;
import com.valnedor.labs.mtg.orm.data.CardPriceImpl;
import com.valnedor.labs.mtgscanner.cardlist.CardListAdapter;
import com.valnedor.labs.mtgscanner.deck.DeckListActivity;
import com.valnedor.labs.mtgscanner.library.InventoryViewActivity;
import com.valnedor.labs.mtgscanner.library.WishlistViewActivity;
import com.valnedor.labs.price.CachedCardPriceProvider;
import com.valnedor.labs.price.DatabaseCardPriceProvider;
import com.valnedor.labs.price.DefaultPriceUrlBuilder;
import com.valnedor.labs.price.NetworkCardPriceProvider;
import com.valnedor.labs.price.PriceCallback;
import com.valnedor.labs.price.PriceUrlBuilder;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.DeviceInfo;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.labs.util.ShareHelper;
import com.valnedor.labs.util.TextStats;
import com.valnedor.labs.util.widget.adapter.SelectableArrayAdapter;
import com.valnedor.progress.DialogBuilder;
import com.valnedor.progress.DialogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ScanCardActivity extends CardActionDialog
		implements View.OnTouchListener, SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener,
		PriceCallback, ScanConstants {

	/**
	 * Single entry point for price requests, built in initPriceCache from the network provider and
	 * the database provider, which is passed in twice.
	 */
	private CachedCardPriceProvider priceFetcher;

	/**
	 * Also passed into priceFetcher; onSuccess saves every price it receives through this object.
	 */
	private DatabaseCardPriceProvider databasePriceProvider;
	private NetworkCardPriceProvider networkPriceProvider;
	/**
	 * Price of the card now being handled. onCardFound sets it to null for each new card,
	 * onSuccess sets it, and the spinner code, addCardToList and openBuyLink read it; a null here
	 * makes getPriceForKey return 0.
	 */
	private CardPrice currentPrice;
	/**
	 * Price panel inside the open card dialog, or null when no dialog is open. Every spinner
	 * helper checks it, so without a dialog getMultiplier returns 1 and getSelectedPriceKey falls
	 * back to selectedPriceIndex.
	 */
	private View priceView;
	/**
	 * Four rows in the fixed order hi, avg, low, foil; that order must match the indices used in
	 * getPriceTypeIndex and getSelectedPriceKey.
	 */
	private KeyValuePair priceRows[];

	/**
	 * Read from the SEARCH_PRICES preference; when false, no price request is made and
	 * configureBuilder leaves out the buy button.
	 */
	private boolean searchPrices = true;
	private PriceUrlBuilder priceUrlBuilder = new DefaultPriceUrlBuilder();

	/**
	 * initShareLayout assigns the share layout here first and initScannedCardsView then replaces
	 * it, so updateTotalPrice later looks up the total text in the scanned-cards view.
	 */
	private View scannedCardsView;
	private ListView scannedCardsListView;
	/**
	 * Rebuilt by every refreshScannedList; clear and buy actions read the current selection from
	 * it.
	 */
	private CardListAdapter scannedCardsAdapter;
	private SlidingDrawer scannedCardsDrawer;
	private ImageButton drawerHandleImage;

	private boolean playSoundOnScan = false;
	/**
	 * Running sum of all multipliers added since the last clear, passed as the first value of each
	 * new CardEntry; clearScannedCards resets it to 0.
	 */
	private int cardCounter = 0;
	/**
	 * Zero makes resumeScanning restart at once; a positive value makes scheduleRestart restart
	 * scanning after each card that needs no dialog, delayed by this many seconds.
	 */
	private int restartDelaySeconds = 0;
	/**
	 * Set when a card is found while showDialog is true. onSuccess then fills the open dialog
	 * with the price instead of adding the card. Every dialog button handler clears it.
	 */
	private boolean addToTotalPending = false;

	/**
	 * Gates both savePreferences and restorePreferences; when false the lists live only in memory.
	 */
	private boolean autoSaveList = true;

	/**
	 * Set to now by onScanStarted and reset to 0 by onResume.
	 */
	private long lastInteractionTime;

	private ActionBar.Tab leftTab;
	private ActionBar.Tab rightTab;

	/**
	 * Index of the action bar tab; 0 selects the left list and any other value the right one. It
	 * is persisted under keySelectedTab.
	 */
	private int selectedTab = 0;
	/**
	 * Newest entries sit at index 0. restorePreferences may replace either list with a
	 * deserialized ArrayList.
	 */
	private List<CardEntry> leftScannedCards = new LinkedList<CardEntry>();
	private List<CardEntry> rightScannedCards = new LinkedList<CardEntry>();
	/**
	 * Parses the JSON search hit that onNewIntent receives.
	 */
	private Gson gson = new Gson();
	/**
	 * Holds the selected currency and its rate; stored card prices are multiplied by that rate
	 * only when shown or totalled.
	 */
	private CurrencyManager currencyRates = new CurrencyManager();

	/**
	 * Price selection behavior
	 */
	private int selectedPriceIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Currency settings are loaded before the list and total are first drawn, because both
		// read the selected rate.
		currencyRates.loadSettings(this);
		initPriceCache();
		initShareLayout();
		// Must run before refreshScannedList, which sets the adapter on the list view created
		// here.
		initScannedCardsView();
		refreshScannedList();
		updateTotalPrice();
		setupActionBarTabs();
		restorePreferences();
		maybeShowRateDialog();
	}

	private void initPriceCache() {
		databasePriceProvider = new DatabaseCardPriceProvider(getHelper());
		networkPriceProvider = new NetworkCardPriceProvider(priceUrlBuilder);
		// Cached prices expire after this many hours, 24 unless the preference says otherwise.
		int cacheExpireTimeHours = PreferenceStore.getInt(this, "KEY_CARD_PRICE_EXPIRE_TIME", 24);
		priceFetcher = new CachedCardPriceProvider(cacheExpireTimeHours, networkPriceProvider, databasePriceProvider,
				databasePriceProvider);
	}

	/**
	 * Supports Api level 11 and above
	 */
	@SuppressLint("NewApi") private void setupActionBarTabs() {
		/**
		 * Skip for Api level under 11
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.TabListener tabListener = new ActionBar.TabListener() {

				@Override
				public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}

				@Override
				public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
					// The listener reads the action bar's selected index rather than comparing
					// tabs, so tab order decides the lists: the first tab added shows
					// leftScannedCards.
					selectedTab = actionBar.getSelectedNavigationIndex();
					refreshLists();
				}

				@Override
				public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}
			};
			leftTab = createTab(actionBar, R.string.leftTab, tabListener);
			rightTab = createTab(actionBar, R.string.rightTab, tabListener);
		}
	}

	/**
	 * Supports Api level 11 and above
	 */
	private ActionBar.Tab createTab(ActionBar actionBar, int titleId, ActionBar.TabListener tabListener) {
		ActionBar.Tab tab;
		tab = actionBar.newTab();
		// A custom title view is used so the app font can be applied to it.
		TextView titleTextView = (TextView) getLayoutInflater().inflate(R.layout.actionbar_tab_layout, null);
		titleTextView.setText(titleId);
		FontManager.applyFont(titleTextView);
		tab.setCustomView(titleTextView);
		tab.setTabListener(tabListener);
		actionBar.addTab(tab);
		return tab;
	}

	/**
	 * Called on tab change so the list and the total show the newly active list.
	 */
	private void refreshLists() {
		refreshScannedList();
		updateTotalPrice();
	}

	@Override
	protected void loadPreferences() {
		super.loadPreferences();
		selectedPriceIndex = PreferenceStore.getInt(this, "KEY_DEFAULT_SELECTED_PRICE", 0);
		searchPrices = PreferenceStore.getBoolean(this, "SEARCH_PRICES", true);
		autoSaveList = PreferenceStore.getBoolean(this, "AUTO_SAVE_LIST", true);
		playSoundOnScan = PreferenceStore.getBoolean(this, "USE_CONFIRMATION_SOUND", false);
		restartDelaySeconds = PreferenceStore.getInt(this, "KEY_RESTART_SCANNER_DELAY", 0);
	}

	/**
	 * The share layout is added only when both the container and the inflated view exist.
	 */
	private void initShareLayout() {
		LinearLayout linearLayout = findViewById(R.id.upper_linear_layout);
		scannedCardsView = getLayoutInflater().inflate(R.layout.share_layout, null);
		if (linearLayout != null && scannedCardsView != null) {
			FontManager.applyFont(scannedCardsView);
			linearLayout.addView(scannedCardsView);
		}
	}

	/**
	 * Builds the bottom panel holding the scanned-cards list inside a sliding drawer.
	 */
	private void initScannedCardsView() {
		LinearLayout linearLayout = findViewById(R.id.lower_linear_layout);
		scannedCardsView = getLayoutInflater().inflate(R.layout.scanned_cards_view, null);
		scannedCardsListView = scannedCardsView.findViewById(R.id.scannedCardsListView);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int heightPixels = metrics.heightPixels;
		int widthPixels = metrics.widthPixels;
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (heightPixels * 0.4f));
		scannedCardsView.setLayoutParams(linearLayoutParams);
		scannedCardsDrawer = scannedCardsView.findViewById(R.id.scannedCardsDrawer);
		drawerHandleImage = scannedCardsView.findViewById(R.id.scannedCardsDrawerHandlerImg);
		scannedCardsDrawer.setOnDrawerCloseListener(this);
		scannedCardsDrawer.setOnDrawerOpenListener(this);
		// Restores the drawer open state that onPause saves.
		if (PreferenceStore.getBoolean(this, "KEY_SCANNED_CARDS_DRAWER_STATE")) {
			scannedCardsDrawer.open();
		} else {
			scannedCardsDrawer.close();
		}
		FontManager.applyFont(scannedCardsView);
		linearLayout.addView(scannedCardsView);
	}

	@Override
	public void returnToMain() {
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Appends the price panel to the dialog built by the superclass and keeps it in priceView, so
	 * that later price and currency callbacks can fill its spinners.
	 */
	@Override
	protected View createCardView(Card card, SearchHit hit) {
		View dialogView = super.createCardView(card, hit);
		LayoutInflater inflater = getLayoutInflater();
		if (inflater != null && dialogView != null) {
			priceView = inflater.inflate(R.layout.card_price_view, null);
			if (priceView != null) {
				LinearLayout linearLayout = dialogView.findViewById(R.id.confirm_dialog_custom_view);
				if (linearLayout != null) {
					linearLayout.addView(priceView);
				}
			}
		}
		return dialogView;
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
		priceView = null;
	}

	@Override
	public void onSuccess(CardPrice price) {
		databasePriceProvider.save((CardPriceImpl) price);
		setPriceProgressVisibility(View.INVISIBLE);
		if (addToTotalPending) {
			currentPrice = price;
			setupCurrencySpinner();
			updatePriceSpinner();
			setPricesVisibility(View.VISIBLE);
		} else {
			if (!showDialog) {
				currentPrice = price;
				addCardToList();
				Resources r = getResources();
				Toast.makeText(this, r.getString(R.string.addedCardToastMsg) + " "
						+ getCard().getName(getLanguage()), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFailure(String reason) {
		setPriceProgressVisibility(View.GONE);
		setPricesVisibility(View.GONE);
		Resources r = getResources();
		Toast.makeText(
				this,
				reason.equals("ConnectionError") ? r.getString(R.string.noInternetMsg) : reason
						.equals("ResultNotFound") ? r.getString(R.string.pricesNotFound) : r
						.getString(R.string.errorOccuredSearchingForPrices), Toast.LENGTH_SHORT).show();
		// Without a dialog the card is still added, but currentPrice was cleared in onCardFound,
		// so the entry gets price 0.
		if (!showDialog) {
			addCardToList();
			Toast.makeText(this, r.getString(R.string.addedCardToastMsg) + " "
					+ getCard().getName(getLanguage()), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing when no dialog is open.
	 */
	private void setPriceProgressVisibility(int visibility) {
		if (priceView != null) {
			View priceProgressLayout = priceView.findViewById(R.id.cardPriceViewProgressLayout);
			if (priceProgressLayout != null) {
				priceProgressLayout.setVisibility(visibility);
			}
		}
	}

	/**
	 * Does nothing when no dialog is open.
	 */
	private void setPricesVisibility(int visibility) {
		if (priceView != null) {
			View pricesLayout = priceView.findViewById(R.id.cardPriceViewPricesLayout);
			if (pricesLayout != null) {
				pricesLayout.setVisibility(visibility);
			}
		}
	}

	/**
	 * Initialize price rows Strings
	 */
	private void initPriceRows() {
		if (priceRows == null) {
			priceRows = new KeyValuePair[4];
			Resources resources = getResources();
			KeyValuePair hiPrice = new KeyValuePair();
			hiPrice.key = resources.getString(R.string.priceHi);
			priceRows[0] = hiPrice;
			KeyValuePair avgPrice = new KeyValuePair();
			avgPrice.key = resources.getString(R.string.priceAvg);
			priceRows[1] = avgPrice;
			KeyValuePair lowPrice = new KeyValuePair();
			lowPrice.key = resources.getString(R.string.priceLow);
			priceRows[2] = lowPrice;
			KeyValuePair foilPrice = new KeyValuePair();
			foilPrice.key = resources.getString(R.string.priceFoil);
			priceRows[3] = foilPrice;
		}
	}

	/**
	 * Fills the price spinner with the four prices converted to the selected currency, then
	 * selects the row chosen by getPriceTypeIndex.
	 */
	private void updatePriceSpinner() {
		if (priceView != null) {
			Double currencyRate = currencyRates.getSelectedRate(this);
			initPriceRows();
			// Each price times the rate is cast to float and rounded to two decimals; for example,
			// avg 2.50 at rate 0.9 gives "2.25".
			priceRows[0].value = String.valueOf(TextStats
					.roundTo2Decimals((float) (currentPrice.getHiPrice() * currencyRate)));
			priceRows[1].value = String.valueOf(TextStats
					.roundTo2Decimals((float) (currentPrice.getAvgPrice() * currencyRate)));
			priceRows[2].value = String.valueOf(TextStats
					.roundTo2Decimals((float) (currentPrice.getLowPrice() * currencyRate)));
			priceRows[3].value = String.valueOf(TextStats
					.roundTo2Decimals((float) (currentPrice.getFoilAvgPrice() * currencyRate)));
			PriceSpinnerAdapter priceSpinnerAdapter = new PriceSpinnerAdapter(this, R.layout.price_spinner_layout,
					priceRows);
			Spinner priceSpinner = priceView.findViewById(R.id.card_prices_spinner);
			priceSpinner.setAdapter(priceSpinnerAdapter);
			priceSpinner.setSelection(getPriceTypeIndex(currentPrice));
		}
	}

	/**
	 * Keeps the preferred price type when its price is positive; otherwise it picks the first
	 * positive price in the order hi, foil, avg, low. For example, preferred avg with avg 0, hi 0
	 * and foil 4.5 returns 3. If all prices are zero, the preferred index is returned.
	 */
	private int getPriceTypeIndex(CardPrice cardPrice) {
		final float zeroPrice = 0f;
		float price = zeroPrice;
		switch (selectedPriceIndex) {
		case 0:
			price = cardPrice.getHiPrice();
			break;
		case 1:
			price = cardPrice.getAvgPrice();
			break;
		case 2:
			price = cardPrice.getLowPrice();
			break;
		case 3:
			price = cardPrice.getFoilAvgPrice();
			break;
		default:
			break;
		}
		if (price > zeroPrice) {
			return selectedPriceIndex;
		} else if (cardPrice.getHiPrice() > zeroPrice) {
			return 0;
		} else if (cardPrice.getFoilAvgPrice() > zeroPrice) {
			return 3;
		} else if (cardPrice.getAvgPrice() > zeroPrice) {
			return 1;
		} else if (cardPrice.getLowPrice() > zeroPrice) {
			return 2;
		}
		return selectedPriceIndex;
	}

	/**
	 * Has effect only when priceView exists. getMultiplier later reads the selected position plus
	 * 1 as the count.
	 */
	private void setupMultiplierSpinner() {
		if (priceView != null) {
			Spinner cardMultiplierSpinner = priceView.findViewById(R.id.cardMultiplierSpinner);
			if (cardMultiplierSpinner != null) {
				String[] multiplierValues = getResources().getStringArray(R.array.multiplierValues);
				@SuppressWarnings("rawtypes") SelectableArrayAdapter multiplierSpinnerAdapter = new SelectableArrayAdapter(
						this, R.layout.spinner_layout, multiplierValues);
				multiplierSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				cardMultiplierSpinner.setAdapter(multiplierSpinnerAdapter);
				multiplierSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
		}
	}

	/**
	 * Hides the prices and shows progress while rates download. On success the spinner is refilled
	 * with new rates; on error the old values are shown again with a message.
	 */
	private void downloadCurrencies() {
		setPricesVisibility(View.INVISIBLE);
		setPriceProgressVisibility(View.VISIBLE);
		UpdateListener updateListener = new UpdateListener() {

			@Override
			public void onUpdated() {
				setPriceProgressVisibility(View.INVISIBLE);
				updatePriceSpinner();
				setPricesVisibility(View.VISIBLE);
			}

			@Override
			public void onError(String errorMessage) {
				setPricesVisibility(View.VISIBLE);
				setPriceProgressVisibility(View.INVISIBLE);
				Toast.makeText(ScanCardActivity.this, R.string.errorDownloadingCurrencys, Toast.LENGTH_LONG).show();
			}
		};
		currencyRates.updateRates(this, updateListener);
	}

	/**
	 * Fills the currency spinner and attaches the listener that saves the choice and refreshes or
	 * downloads rates.
	 */
	private void setupCurrencySpinner() {
		if (priceView != null) {
			Spinner currencySpinner = priceView.findViewById(R.id.card_currency_spinner);
			String[] supportedCurrencyCodes = getResources().getStringArray(R.array.currency_codes);
			@SuppressWarnings("rawtypes") SelectableArrayAdapter currencySpinnerAdapter = new SelectableArrayAdapter(
					this, R.layout.spinner_layout, supportedCurrencyCodes);
			currencySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			currencySpinner.setAdapter(currencySpinnerAdapter);
			currencySpinner.setOnItemSelectedListener(currencySelectionListener);
			// Uses the saved currency position when rates are cached.
			if (currencyRates.hasCachedRates()) {
				currencySpinner.setSelection(currencyRates.getSelectedCurrency());
			} else {
				// default currency position when no rates are cached yet
				currencySpinner.setSelection(33);
			}
		}
	}

	/**
	 * Prices are searched only when enabled in settings, the card is not a basic land and the
	 * device is online.
	 */
	private boolean shouldSearchPrices(Card card) {
		return searchPrices && !SetNames.isBasicLand(card) && DeviceInfo.isOnline(this);
	}

	@Override
	public void onCardFound(Card card, SearchHit hit) {
		try {
			if (card != null && card.getNameEN() != null && hit != null) {
				// A card without a price of its own must not keep the previous card's price.
				currentPrice = null;
				super.onCardFound(card, hit);
				setupMultiplierSpinner();
				// With a preview, adding waits for the dialog's positive button. Set before the
				// request, because cached prices answer synchronously.
				if (showDialog) {
					addToTotalPending = true;
				}
				// With a price search, the card is added later in onSuccess or onFailure. Without
				// a dialog the scanner restart is scheduled right after the request.
				if (shouldSearchPrices(card)) {
					String cardName = card.getNameEN();
					String setCode = card.getSetCode();
					String setName = fuzzySearcher.getSetLookup().getSetName(setCode);
					setPriceProgressVisibility(View.VISIBLE);
					priceFetcher.requestPrice(card.getMultiverseID(), cardName, setName, this);
					if (!showDialog) {
						scheduleRestart();
					}
				} else {
					// Without a price search, a dialog just hides its price panels. With no dialog
					// the card is added at once with price 0, because currentPrice was cleared
					// above.
					if (showDialog) {
						setPriceProgressVisibility(View.GONE);
						setPricesVisibility(View.GONE);
					} else {
						scheduleRestart();
						addCardToList();
						Resources r = getResources();
						Toast.makeText(this, r.getString(R.string.addedCardToastMsg) + " " + card.getName(getLanguage()),
								Toast.LENGTH_SHORT).show();
					}
				}
				if (playSoundOnScan) {
					playNotificationSound();
				}
			}
		} catch (Exception e) {
			AppLog.logException("onCardFoundException", e);
		}
	}

	/**
	 * Restarts only when a delay is set; stopScanning followed by resumeScanning then leads to
	 * scheduleDelayedRestart. With a delay of 0 nothing happens here.
	 */
	private void scheduleRestart() {
		if (restartDelaySeconds > 0) {
			stopScanning(true);
			resumeScanning();
		}
	}

	/**
	 * Plays the default notification sound; any failure is only logged.
	 */
	private void playNotificationSound() {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
			ringtone.play();
		} catch (Exception e) {
			AppLog.logException("Error playing notification ringtone", e);
		}
	}

	/**
	 * Find any card associated with the dialog and search for its Price.
	 */
	@Override
	protected void onEditionSelected() {
		Card card = findCard(getSearchResult());
		if (card != null) {
			this.card = card;
		}
		// The price is fetched again only while the dialog awaits its positive button, because
		// onSuccess fills the dialog only in that state.
		if (card != null && addToTotalPending && shouldSearchPrices(card)) {
			setPriceProgressVisibility(View.VISIBLE);
			setPricesVisibility(View.INVISIBLE);
			String cardTitle = getCard().getNameEN();
			String setCode = card.getSetCode();
			String setName = fuzzySearcher.getSetLookup().getSetName(setCode);
			priceFetcher.requestPrice(card.getMultiverseID(), cardTitle, setName, this);
		}
	}

	@Override
	protected void onEditionCleared() {
	}

	/**
	 * Removes the selected entries if any are selected, otherwise the whole active list. The
	 * counter is reset in both cases, and the result is saved and redrawn.
	 */
	private void clearScannedCards() {
		cardCounter = 0;
		if (scannedCardsAdapter != null) {
			List<CardEntry> selectedItems = scannedCardsAdapter.getSelectedItems();
			if (selectedItems != null && selectedItems.size() > 0) {
				getActiveList().removeAll(selectedItems);
			} else {
				getActiveList().clear();
			}
		} else {
			getActiveList().clear();
		}
		savePreferences();
		refreshScannedList();
		updateTotalPrice();
		lastCardName = null;
	}

	/**
	 * The title tells whether only the selected rows or the whole list will be cleared, matching
	 * the choice clearScannedCards makes.
	 */
	private void showClearDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setCancelable(true);
		if (scannedCardsAdapter != null) {
			List<CardEntry> selectedItems = scannedCardsAdapter.getSelectedItems();
			if (selectedItems != null && selectedItems.size() > 0) {
				builder.setTitle(R.string.ClearSelectedConfirmationDialog);
			} else {
				builder.setTitle(R.string.ClearConfirmationDialog);
			}
		} else {
			builder.setTitle(R.string.ClearConfirmationDialog);
		}
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearScannedCards();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void onClick(View view) {
		// Each id is checked in its own if, and any one id matches at most one branch.
		int viewId = view.getId();
		if (viewId == R.id.scannedCardsClearButton) {
			showClearDialog();
		}
		if (viewId == R.id.scannedCardsListView) {
			takePicture(view);
		}
		if (viewId == R.id.shareButton) {
			ShareHelper.shareText(this, getResources().getString(R.string.shareTitle),
					"http://play.google.com/store/apps/details?id=com.valnedor.labs.mtgscanner");
		}
		if (viewId == R.id.followFBButton) {
			ShareHelper.openFacebookPage(this, "YOUR_FACEBOOK_PAGE_ID");
		}
		if (viewId == R.id.setFilterButton) {
			openSetSelector();
		}
		if (viewId == R.id.settingsButton) {
			openSettings();
		}
		if (viewId == R.id.helpButton) {
			DialogHelper.showCustomViewDialog(this, DialogHelper.defaultConfig, R.layout.dialog_scan_info, R.string.scanUsageInfoTitle, null);
		}
		if (viewId == R.id.scannedCardsExportButton) {
			exportCards();
		}
		// The checkbox's new state is applied to every entry in the active list.
		if (viewId == R.id.selectAllCheckbox && view instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) view;
			selectAll(checkBox.isChecked());
		}
		if (viewId == R.id.scannedCardsBuyButton) {
			openCardsBuyLink();
		}
	}

	/**
	 * Exports the selected entries, or the whole active list when none is selected.
	 */
	private void exportCards() {
		List<CardEntry> cardWithPriceList = getActiveList();
		List<CardEntry> selectedItems = new ArrayList<CardEntry>(cardWithPriceList.size());
		for (CardEntry entry : cardWithPriceList) {
			if (entry.isSelected()) {
				selectedItems.add(entry);
			}
		}
		if (selectedItems.size() > 0) {
			cardWithPriceList = selectedItems;
		}
		Intent intent = new Intent(this, ExportActivity.class);
		// The list is copied and passed through the MTGAppCore store under
		// KEY_CARD_WITH_PRICE_LIST rather than as an intent extra.
		ArrayList<CardEntry> exportCardList = new ArrayList<CardEntry>(cardWithPriceList);
		MTGAppCore.getInstance().put("KEY_CARD_WITH_PRICE_LIST", exportCardList);
		startActivity(intent);
	}

	private void openSetSelector() {
		// Scanning stops before the set selector opens.
		stopScanning(true);
		startActivity(new Intent(this, SetSelectorActivity.class));
	}

	private void openSettings() {
		Intent openSettingsIntent = new Intent(this, SettingsActivity.class);
		// This screen finishes after starting settings, so the lists are saved first.
		savePreferences();
		startActivity(openSettingsIntent);
		finish();
	}

	/**
	 * Selection is stored on the entries themselves, so the redraw shows the new state.
	 */
	private void selectAll(boolean selected) {
		List<CardEntry> cardList = getActiveList();
		for (CardEntry entry : cardList) {
			entry.setSelected(selected);
		}
		refreshScannedList();
	}

	/**
	 * A new adapter is built each time so the rows use the currently selected currency code and
	 * rate.
	 */
	private void refreshScannedList() {
		Double selectedRate = currencyRates.getSelectedRate(this);
		CurrencyFormatter currencyFormatter = new CurrencyFormatter(currencyRates.getSelectedCode(), selectedRate);
		scannedCardsAdapter = new CardListAdapter(this, R.layout.card_with_price_row, getActiveList(),
				currencyFormatter);
		scannedCardsListView.setAdapter(scannedCardsAdapter);
	}

	/**
	 * Converts the active list's total to the selected currency. For example, entries of 2 × 1.50
	 * and 1 × 3.00 give 6.00, and at rate 0.9 the display shows 5.40.
	 */
	private void updateTotalPrice() {
		Double selectedRate = currencyRates.getSelectedRate(this);
		double totalPrice = computeTotal();
		float newTotal = TextStats.roundTo2Decimals((float) (selectedRate * totalPrice));
		TextView totalPriceText = scannedCardsView.findViewById(R.id.scannedCardsTotalPrice);
		totalPriceText.setText(currencyRates.formatPrice(newTotal));
	}

	/**
	 * Sums count times unit price for each entry in the active list, before any currency
	 * conversion.
	 */
	private float computeTotal() {
		float priceSum = 0f;
		List<CardEntry> cardList = getActiveList();
		Iterator<CardEntry> iterator = cardList.iterator();
		while (iterator.hasNext()) {
			CardEntry entry = iterator.next();
			priceSum += entry.getScore() * entry.getPrice();
		}
		return priceSum;
	}

	private String getSelectedPriceKey() {
		/**
		 * Price row identifier in the prices list, the individual prices are
		 * identified by the Strings: low, avg, hi, foil
		 */
		String priceKey = null;
		// With a dialog open the spinner's position wins; otherwise the preferred index is used.
		// An index outside 0 to 3 gives a null key, and getPriceForKey turns that into price 0.
		int selectedPriceTypeIndex = selectedPriceIndex;
		if (priceView != null) {
			Spinner priceSpinner = priceView.findViewById(R.id.card_prices_spinner);
			if (priceSpinner != null) {
				selectedPriceTypeIndex = priceSpinner.getSelectedItemPosition();
			}
		}
		switch (selectedPriceTypeIndex) {
		case 0:
			priceKey = "hi";
			break;
		case 1:
			priceKey = "avg";
			break;
		case 2:
			priceKey = "low";
			break;
		case 3:
			priceKey = "foil";
			break;
		}
		return priceKey;
	}

	/**
	 * Returns 0 when the key is null or unknown, or when no price is held.
	 */
	private float getPriceForKey(String priceKey) {
		float priceValue = 0f;
		if (priceKey != null && currentPrice != null) {
			if ("low".equals(priceKey)) {
				priceValue = currentPrice.getLowPrice();
			} else if ("avg".equals(priceKey)) {
				priceValue = currentPrice.getAvgPrice();
			} else if ("hi".equals(priceKey)) {
				priceValue = currentPrice.getHiPrice();
			} else if ("foil".equals(priceKey)) {
				priceValue = currentPrice.getFoilAvgPrice();
			}
		}
		return priceValue;
	}

	/**
	 * Does nothing when no price or buy link is held.
	 */
	protected void openBuyLink() {
		if (currentPrice != null && currentPrice.getBuyLink() != null) {
			Uri webpage = Uri.parse(currentPrice.getBuyLink());
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(webIntent);
		}
	}

	/**
	 * Open the buy link for all scanned cards or the selected card rows
	 */
	protected void openCardsBuyLink() {
		// An empty selection means the whole active list; the batch link is built from those
		// entries.
		if (scannedCardsAdapter != null) {
			List<CardEntry> selectedItems = scannedCardsAdapter.getSelectedItems();
			if (selectedItems != null && selectedItems.size() == 0) {
				selectedItems = getActiveList();
			}
			String buyLink = priceUrlBuilder.buildBatchUrl(selectedItems);
			Uri webpage = Uri.parse(buyLink);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(webIntent);
		}
	}

	@Override
	public void onScanStarted() {
		lastInteractionTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPreferences();
		// Resuming clears the interaction time, and the logging switch is re-read from
		// preferences.
		lastInteractionTime = 0l;
		AppLog.enabled = PreferenceStore.getBoolean(this, AppLog.enabledPrefKey, AppLog.enabledByDefault);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved here and read back by initScannedCardsView.
		PreferenceStore.putBoolean(this, "KEY_SCANNED_CARDS_DRAWER_STATE", scannedCardsDrawer.isOpened());
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		this.takePicture(view);
		return true;
	}

	/**
	 * Writes the tab index and both lists under fixed keys; nothing is written when auto-save is
	 * off.
	 */
	private void savePreferences() {
		if (autoSaveList) {
			PreferenceStore.putInt(this, "keySelectedTab", selectedTab);
			PreferenceStore.putList(this, "leftScannedCardsList", leftScannedCards);
			PreferenceStore.putList(this, "rightScannedCardsList", rightScannedCards);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		savePreferences();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restorePreferences();
	}

	/**
	 * A list missing from preferences leaves the current one in place. The TypeToken supplies the
	 * generic list type that Gson needs to rebuild CardEntry objects.
	 */
	@SuppressLint("NewApi") private void restorePreferences() {
		if (autoSaveList) {
			Type type = new TypeToken<ArrayList<CardEntry>>() {}.getType();
			List<CardEntry> leftList = PreferenceStore.getList(this, "leftScannedCardsList", type);
			if (leftList != null) {
				leftScannedCards = leftList;
			}
			List<CardEntry> rightList = PreferenceStore.getList(this, "rightScannedCardsList", type);
			if (rightList != null) {
				rightScannedCards = rightList;
			}
			selectedTab = PreferenceStore.getInt(this, "keySelectedTab", 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The action bar tab follows the restored index on API 11 and above.
				getActionBar().setSelectedNavigationItem(selectedTab);
			}
			refreshScannedList();
			updateTotalPrice();
		}
	}

	@Override
	public void onDrawerClosed() {
		drawerHandleImage.setImageResource(R.drawable.arrow_up);
	}

	@Override
	public void onDrawerOpened() {
		drawerHandleImage.setImageResource(R.drawable.arrow_down);
	}

	/**
	 * Each onCreate counts as one launch; the new count is stored and returned.
	 */
	private long incrementAppCounter() {
		long counter = getAppCounter() + 1;
		PreferenceStore.putLong(this, "KEY_APP_COUNTER", counter);
		return counter;
	}

	private long getAppCounter() {
		return PreferenceStore.getLong(this, "KEY_APP_COUNTER");
	}

	/**
	 * With the default trigger of 15, the dialog appears on the 15th launch. "Not now" triples the
	 * trigger to 45, then 135, then 405, which fails the under-200 check, so it never shows again.
	 * The rate button sets KEY_RATED_APP, which also stops it.
	 */
	private void maybeShowRateDialog() {
		long appCounter = incrementAppCounter();
		final long rateTriggerValue = PreferenceStore.getLong(this, "KEY_RATE_APP_TRIGGER", 15l);
		boolean doesNotLikeTheApp = PreferenceStore.getBoolean(this, "KEY_RATED_APP");
		if (!doesNotLikeTheApp && rateTriggerValue < 200 && appCounter == rateTriggerValue) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessage(R.string.rateAppMessage);
			builder.setPositiveButton(R.string.rateButton, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PreferenceStore.putBoolean(ScanCardActivity.this, "KEY_RATED_APP", true);
					ShareHelper.showToast(ScanCardActivity.this, R.string.thankYou);
					ShareHelper.openPlayStore(ScanCardActivity.this, "com.valnedor.labs.mtgscanner");
					dialog.dismiss();
				}
			});
			builder.setNeutralButton(R.string.sendFeedback, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShareHelper.sendEmail(ScanCardActivity.this, reportArgs, "Feedback", "", null);
				}
			});
			builder.setNegativeButton(R.string.notNowButton, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PreferenceStore.putLong(ScanCardActivity.this, "KEY_RATE_APP_TRIGGER", 3l * rateTriggerValue);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public String getPositiveText() {
		return getResources().getString(R.string.addToTotalButton);
	}

	@Override
	public void onPositive(DialogInterface dialog, int which, Card card, String setCode) {
		// The card must be added before dismissDialog clears priceView, because
		// addCardToList reads the multiplier and price spinners from it.
		addCardToList();
		dismissDialog();
		// Cleared last, so a price that arrives afterwards is only saved by onSuccess.
		addToTotalPending = false;
	}

	/**
	 * Builds an entry from the dialog's multiplier and price type; the foil flag is true only when
	 * the foil price was chosen.
	 */
	private void addCardToList() {
		int multiplier = getMultiplier();
		String language = getLanguage();
		CardImpl card = (CardImpl) getCard();
		cardCounter += multiplier;
		String selectedPriceKey = getSelectedPriceKey();
		boolean foil = "foil".equals(selectedPriceKey);
		float cardPrice = getPriceForKey(selectedPriceKey);
		CardEntry next = new CardEntry(cardCounter, card, cardPrice, multiplier, foil, language);
		// A matching entry has its count raised and moves to the top instead of a new row being
		// added. For example, count 2 plus multiplier 3 gives 5. cardCounter still grows by the
		// multiplier.
		CardEntry existingEntry = findMatchingEntry(next);
		if (existingEntry != null) {
			int currentScore = existingEntry.getScore();
			existingEntry.setCount(currentScore + multiplier);
			getActiveList().remove(existingEntry);
			next = existingEntry;
		}
		getActiveList().add(0, next);
		savePreferences();
		refreshScannedList();
		updateTotalPrice();
	}

	/**
	 * Returns the first entry in the active list whose matches accepts the new entry, or null.
	 */
	private CardEntry findMatchingEntry(CardEntry next) {
		List<CardEntry> cardList = getActiveList();
		Iterator<CardEntry> iterator = cardList.iterator();
		CardEntry existingEntry = null;
		while (iterator.hasNext()) {
			CardEntry existingEntryCandidate = iterator.next();
			if (existingEntryCandidate.matches(next)) {
				existingEntry = existingEntryCandidate;
				break;
			}
		}
		return existingEntry;
	}

	/**
	 * Spinner position 0 means one copy. Position -1, meaning nothing selected, and the no-dialog
	 * case both give 1.
	 */
	private int getMultiplier() {
		int multiplier = 1;
		if (priceView != null) {
			Spinner multiplierSpinner = priceView.findViewById(R.id.cardMultiplierSpinner);
			int selectedMultiplier = multiplierSpinner.getSelectedItemPosition();
			if (selectedMultiplier != -1) {
				multiplier = selectedMultiplier + 1;
			}
		}
		return multiplier;
	}

	@Override
	public String getNegativeText() {
		return getResources().getString(R.string.closeCardDialog);
	}

	@Override
	public void onNegative(DialogInterface dialog, int which, Card card, String setCode) {
		dismissDialog();
		startAutoScanRequest();
		addToTotalPending = false;
	}

	@Override
	public String getNeutralText() {
		return getResources().getString(R.string.buyCardButton);
	}

	@Override
	public void onNeutral(DialogInterface dialog, int which, Card card, String setCode) {
		dismissDialog();
		addToTotalPending = false;
		openBuyLink();
	}

	@Override
	public void onCardNotFound() {
		super.onCardNotFound();
	}

	@Override
	protected void configureBuilder(DialogBuilder builder) {
		builder.setPositiveButton(getPositiveText(), positiveListener());
		builder.setNegativeButton(getNegativeText(), negativeListener());
		if (searchPrices) {
			builder.setNeutralButton(getNeutralText(), neutralListener());
		}
	}

	/**
	 * Every list operation goes through here, so the selected tab decides which list is changed.
	 */
	private List<CardEntry> getActiveList() {
		return (selectedTab == 0) ? leftScannedCards : rightScannedCards;
	}

	@Override
	@SuppressLint("NewApi") public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// On API 11 and above, the menu's search view is wired to this activity's searchable
		// configuration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			openSettings();
			return true;
		case R.id.search:
			onSearchRequested();
			return true;
		case R.id.inventory:
			startActivity(new Intent(this, InventoryViewActivity.class));
			return true;
		case R.id.wishlist:
			startActivity(new Intent(this, WishlistViewActivity.class));
			return true;
		case R.id.decks:
			startActivity(new Intent(this, DeckListActivity.class));
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onNewIntent(Intent data) {
		AppLog.logDebug("onNewIntent");
		stopScanning(true);
		lastCardName = null;
		hintsEnabled = false;
		if (Intent.ACTION_SEARCH.equals(data.getAction())) {
			autoStartScan = false;
			String queryString = data.getStringExtra(SearchManager.QUERY);
			onTextRecognized(queryString);
		}
		if (Intent.ACTION_VIEW.equals(data.getAction())) {
			Bundle extraData = data.getExtras();
			if (extraData != null) {
				String hitJson = extraData.getString(SearchManager.EXTRA_DATA_KEY);
				SearchHit hit = gson.fromJson(hitJson, SearchHit.class);
				if (hit != null) {
					autoStartScan = false;
					handleMatch(hit);
				}
			}
		}
	}

	@Override
	public void onCancel() {
		// Hints are turned back on before the superclass handles the cancel.
		hintsEnabled = true;
		super.onCancel();
	}

	@Override
	public void onDismiss() {
		// Scanning resumes, at once or after the set delay, whenever the dialog is dismissed.
		resumeScanning();
		super.onDismiss();
	}

	/**
	 * With no delay, hints and scanning restart at once; otherwise a delayed restart is requested.
	 */
	private void resumeScanning() {
		if (restartDelaySeconds == 0) {
			hintsEnabled = true;
			startScanning(true);
		} else {
			scheduleDelayedRestart(restartDelaySeconds);
		}
	}

	/**
	 * At most one restart is scheduled per delay window. With a 3-second delay and a last restart
	 * at 10,000 ms, a call at 12,000 ms is skipped (2,000 is not more than 3,000), while one at
	 * 13,500 ms schedules a restart. Nothing is scheduled once destroyed is set.
	 */
	private void scheduleDelayedRestart(int seconds) {
		int delayMillis = seconds * 1000;
		if (!destroyed) {
			long nowMillis = System.currentTimeMillis();
			boolean schedule = lastRestartTime <= 0l || nowMillis - lastRestartTime > delayMillis;
			if (schedule) {
				lastRestartTime = nowMillis;
				Runnable delayAutoStartTask = new Runnable() {

					@Override
					public void run() {
						hintsEnabled = true;
						AppLog.logDebug("restartScanner scheduled action");
						startScanning(true);
					}
				};
				uiHandler.postDelayed(delayAutoStartTask, delayMillis);
				AppLog.logDebug("schedule delayAutoStartTask");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.logDebug("ScanCardActivity destroyed!!!");
	}

	/**
	 * Saves the chosen position, then refreshes prices when a currency or cached rates are
	 * available and downloads rates otherwise.
	 */
	AdapterView.OnItemSelectedListener currencySelectionListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
			currencyRates.setSelectedCurrency(ScanCardActivity.this, pos);
			if (currencyRates.hasSelectedCurrency() || currencyRates.hasCachedRates()) {
				updatePriceSpinner();
			} else {
				downloadCurrencies();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {}
	};
	/**
	 * Time of the last scheduled restart; 0 means none has been scheduled yet.
	 */
	private long lastRestartTime = 0l;
}
