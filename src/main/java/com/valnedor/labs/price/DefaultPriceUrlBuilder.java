package com.valnedor.labs.price;

import android.net.Uri;

import com.valnedor.labs.mtg.model.CardEntry;
import com.valnedor.labs.util.AppLog;

import java.util.List;

public class DefaultPriceUrlBuilder implements PriceUrlBuilder {

    @Override
    public String buildBatchUrl(List<CardEntry> someEntries) {
        StringBuffer url = new StringBuffer();
        url.append("http://store.tcgplayer.com/list/selectproductmagic.aspx?partner=");
        url.append("YOUR_PARTNER_KEY");
        url.append("&c=");
        // A null list yields the URL with an empty c parameter. Each entry is appended as "score
        // name||" with the name URL-encoded, e.g. "4 Shock||" or "4 Lightning%20Bolt||".
        if (someEntries != null) {
            for (CardEntry cardEntry : someEntries) {
                url.append(cardEntry.getScore());
                url.append(" ");
                url.append(Uri.encode(cardEntry.getCard().getNameEN()));
                url.append("||");
            }
        }
        return url.toString();
    }

    @Override
    public String buildUrl(String cardName, String setName) {
        String url = "http://partner.tcgplayer.com/x3/phl.asmx/p?pk=YOUR_PARTNER_KEY&s="
                + Uri.encode(setName) + "&p=" + Uri.encode(cardName);
        AppLog.logDebug("Price url: " + url);
        return url;
    }

}
