/*
 * Shares one MTGSearchAPIImpl, created when this class initializes, which also loads its native
 * libraries.
 */
package com.valnedor.labs.mtg.search.lib;

public class MtgSearchApiHolder {
    private static final MtgSearchApi instance = new MTGSearchAPIImpl();
    
    public final static MtgSearchApi getInstance() {
        return MtgSearchApiHolder.instance;
    }
}
