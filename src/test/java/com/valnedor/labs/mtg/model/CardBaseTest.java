package com.valnedor.labs.mtg.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valnedor.labs.AppTestSupport;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.CardImpl;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped card base: installed into SQLite, and found by a fuzzy name search. */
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
}
