/*
 * Keeps the user's chosen currency index and a cache of downloaded rates, and persists both
 * through PreferenceStore. loadSettings must run before the rate and code getters, because it
 * fills the cached map, the selected index and the code array. updateRates and the static
 * refreshRates download rates through CurrencyRequest and store the map with a timestamp, which
 * isUpdateDue compares against a 12-hour window. Only updateRates also refreshes the in-memory
 * cache and notifies a listener. The index 33, which is also the default, counts as no selection.
 */
package com.valnedor.currency;

import android.content.Context;
import android.text.format.DateUtils;

import com.valnedor.labs.mtg.orm.R;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.DeviceInfo;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.labs.util.ResultCallback;

import java.util.Date;
import java.util.Map;

public class CurrencyManager {

	private Map<String, Double> cachedRates = null;
	private String[] currencyCodes;

	private int selectedIndex;

	@SuppressWarnings("unchecked")
	public void loadSettings(Context context){
		// When no index has been stored yet, the default 33 leaves hasSelectedCurrency false.
		selectedIndex = PreferenceStore.getInt(context, "SELECTED_CURRENCY", 33);
		cachedRates = PreferenceStore.getMap(context, "CURRENCY_CACHED_MAP");
		// The code array is read from resources only once, so later calls reuse it.
		if (currencyCodes == null) currencyCodes = context.getResources().getStringArray(R.array.currency_codes);
	}

	public boolean hasCachedRates(){
		return cachedRates != null && cachedRates.size() > 0;
	}

	public double getSelectedRate(Context context){
		double rate = 1.0;
		if (cachedRates != null && selectedIndex != 33){
			// Rates are keyed by "USD" plus the selected code; a code of EUR, for example, is
			// looked up as "USDEUR".
			String key = "USD" + currencyCodes[selectedIndex];
			Double rateObj = cachedRates.get(key);
			if (rateObj == null){
				// A missing rate resets only the stored preference to 33, while the in-memory
				// selectedIndex stays the same and the returned rate stays 1.0.
				PreferenceStore.putInt(context, "SELECTED_CURRENCY", 33);
			}else{
				rate = rateObj.doubleValue();
			}
		}
		return rate;
	}
	
	public String getCurrencyCode(int index){
		return currencyCodes != null && index >= 0 && index < currencyCodes.length ? currencyCodes[index] : "";
	}
	
	public String getSelectedCode(){
		return getCurrencyCode(selectedIndex);
	}

	public static boolean isUpdateDue(Context context){
		boolean result = false;
		int index = PreferenceStore.getInt(context, "SELECTED_CURRENCY", 33);
		if (index != 33){
			Date now = new Date();
			Date lastDate = PreferenceStore.getDate(context, "CURRENCY_LAST_UPDATE");
			// For example, a last update 13 hours ago exceeds the 12-hour window, so an update is
			// due.
			if (lastDate == null || now.getTime() - lastDate.getTime() > DateUtils.HOUR_IN_MILLIS * 12){
				result = true;
			}
		}
		return result;
	}
	
	public void updateRates(final Context context, final UpdateListener listener){
		// When the device is offline, nothing is fetched and the listener is never called.
		if (DeviceInfo.isOnline(context)){ 
			ResultCallback<Map<String, Double>> callback = new ResultCallback<Map<String, Double>>() {
				
				@Override
				public void onSuccess(Map<String, Double> response) {
					// A null or empty response is ignored, so the old cache and timestamp stay and
					// onUpdated is not called.
					if (response != null && response.size() > 0){
						PreferenceStore.putMap(context, "CURRENCY_CACHED_MAP", response);
						Date now = new Date();
						PreferenceStore.putDate(context, "CURRENCY_LAST_UPDATE", now);
						cachedRates = response;
						if (listener != null) listener.onUpdated();
					}
				}
				
				@Override
				public void onError(String error) {
					AppLog.logError("Error updating currencys: " + error);
					if (listener != null) listener.onError(error);
				}
			};
			
			CurrencyRequest.fetchRates(new CurrencyXmlParser(), callback);
		}
	}
	
	/**
	 * Writes only to preferences, so an instance sees the new rates after its next loadSettings.
	 */
	public static void refreshRates(final Context context){
		ResultCallback<Map<String, Double>> callback = new ResultCallback<Map<String, Double>>() {
			
			@Override
			public void onSuccess(Map<String, Double> response) {
				if (response != null && response.size() > 0){
					PreferenceStore.putMap(context, "CURRENCY_CACHED_MAP", response);
					Date now = new Date();
					PreferenceStore.putDate(context, "CURRENCY_LAST_UPDATE", now);
				}
			}
			
			@Override
			public void onError(String error) {
				AppLog.logError("Error updating currencys: " + error);
			}
		};
		
		CurrencyRequest.fetchRates(new CurrencyXmlParser(), callback);
	}
	
	public void setSelectedCurrency(Context context, int index){
		selectedIndex = index;
		PreferenceStore.putInt(context, "SELECTED_CURRENCY", selectedIndex);
	}
	
	public int getSelectedCurrency(){
		return selectedIndex;
	}
	
	public boolean hasSelectedCurrency(){
		return selectedIndex != 33;
	}
	
	/**
	 * No rate is applied here, so callers pass an already converted price.
	 */
	public String formatPrice(float price){
		String code = getSelectedCode();
		return String.format("%.2f ", price) + code;
	}
	
	public String formatPrice(double price){
		return formatPrice((float) price);
	}
}
