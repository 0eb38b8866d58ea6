package com.valnedor.labs.price;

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
        // name||", e.g. "4 Shock||".
        if (someEntries != null) {
            for (CardEntry cardEntry : someEntries) {
                url.append(cardEntry.getScore());
                url.append(" ");
                url.append(cardEntry.getCard().getNameEN());
                url.append("||");
            }
        }
        return url.toString();
    }

    @Override
    public String buildUrl(String cardName, String setName) {
        String url = "http://partner.tcgplayer.com/x3/phl.asmx/p?pk=YOUR_PARTNER_KEY&s="
                + setName.replace(" ", "%20") + "&p=" + cardName.replace(" ", "%20");
        AppLog.logDebug("Price url: " + url);
        return url;
    }

}
