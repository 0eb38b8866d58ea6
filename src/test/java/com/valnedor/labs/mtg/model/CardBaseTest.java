package com.valnedor.labs.mtg.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valnedor.labs.AppTestSupport;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.sets.SetNames;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped card base: installed into SQLite, found by a name search, and its set data. */
@RunWith(RobolectricTestRunner.class)
public class CardBaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String indexPath = new File(context.getFilesDir(), "index").getPath();
    private final LuceneCardDatabase cards = new LuceneCardDatabase();

    @Before
    public void newProcess() {
        AppTestSupport.newProcess();
    }

    @Test
    public void importsCardBaseIntoSqlite() throws Exception {
        assertTrue(cards.downloadSets(context, "index", indexPath, true, null));
        DatabaseHelper helper = new DatabaseHelper(context);
        Dao<CardImpl, Integer> dao = helper.getDao(CardImpl.class);
        assertEquals(13, dao.countOf());
        assertEquals("Blitzschlag", dao.queryForId(191089).getNameDE());
        helper.close();
    }

    @Test
    public void fuzzySearchFindsMisspeltName() {
        assertTrue(cards.downloadSets(context, "index", indexPath, false, null));
        assertTrue(cards.loadFromAsset(context, indexPath));
        SearchHit hit = cards.search("Lightnig Bolt", "en", null, 5, SearchMode.FUZZY).get(0).hit;
        assertEquals("M10,M11", hit.getSetCodes());
        assertEquals("191089,208290", hit.getMultiverseIds());
        assertEquals("191392", cards.search("Forrêt", "fr", null, 5, SearchMode.FUZZY).get(0).hit.getMultiverseIds());
        assertEquals("Zendikar", cards.getSetLookup().getSetName("ZEN"));
        cards.close();
    }

    @Test
    public void prefixSearchIgnoresCase() {
        assertTrue(cards.downloadSets(context, "index", indexPath, false, null));
        assertTrue(cards.loadFromAsset(context, indexPath));
        assertEquals("191089,208290", cards.search("Lightning", "en", null, 5, SearchMode.CONTAINS).get(0).hit.getMultiverseIds());
        cards.close();
    }

    @Test
    public void searchAfterFailedLoadFindsNothing() {
        assertTrue(cards.downloadSets(context, "index", indexPath, false, null));
        assertTrue(new File(context.getFilesDir(), "whitelist.xml").delete());
        assertFalse(cards.loadFromAsset(context, indexPath));
        assertNull(cards.search("Lightning Bolt", "en", null, 5, SearchMode.FUZZY));
        cards.close();
    }

    @Test
    public void setNamesKeepEverySetAndTextAfterParentheses() {
        assertTrue(cards.downloadSets(context, "index", indexPath, false, null));
        assertTrue(cards.loadFromAsset(context, indexPath));
        // ABC and XYZ have no release date, so both get the default one; M10 given twice is kept once.
        assertArrayEquals(new String[]{"M11", "M10", "XYZ", "ABC"},
                SetNames.sortSetsByDate(new String[]{"M10", "ABC", "M11", "XYZ", "M10"}, cards.getSetLookup()));
        assertEquals("Bolt  foil", SetNames.normalizeLigatures("Bolt (M10) foil"));
        cards.close();
    }
}
