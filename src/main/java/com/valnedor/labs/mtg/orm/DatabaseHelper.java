/*
 * Opens the mtg SQLite database through ORMLite, reading table definitions from the generated raw
 * config. A fresh install gets six tables; an upgrade from any version below 4 adds only the price
 * table. DAOs are cached in a static map keyed by simple class name, filled lazily by getDao and
 * emptied by close.
 */
package com.valnedor.labs.mtg.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.orm.data.CardLibrary;
import com.valnedor.labs.mtg.orm.data.CardLibraryLink;
import com.valnedor.labs.mtg.orm.data.CardPriceImpl;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.util.AppLog;

import java.sql.SQLException;
import java.util.HashMap;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "mtg.db";

	private static final int DATABASE_VERSION = 4;

	/**
	 * Static, so every helper instance shares it; two entity classes with the same simple name
	 * would share one entry.
	 */
	private static final HashMap<String, Dao> daoCache = new HashMap<String, Dao>();

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			AppLog.logInfo("onCreate");
			com.j256.ormlite.table.TableUtils.createTable(connectionSource, CardImpl.class);
			com.j256.ormlite.table.TableUtils.createTable(connectionSource, Deck.class);
			com.j256.ormlite.table.TableUtils.createTable(connectionSource, DeckCardLink.class);
			com.j256.ormlite.table.TableUtils.createTable(connectionSource, CardLibrary.class);
			com.j256.ormlite.table.TableUtils.createTable(connectionSource, CardLibraryLink.class);
			com.j256.ormlite.table.TableUtils.createTable(connectionSource, CardPriceImpl.class);

		} catch (SQLException e) {
			AppLog.logException("Can't create database", e);
			// Rethrown unchecked since the override can't declare SQLException, so database
			// creation fails for the caller.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Fresh installs already get the price table in onCreate, so only databases from before
		// version 4 need it created here.
		if (oldVersion < 4) {
			try {
				AppLog.logInfo("onUpdate database old: " + oldVersion + " new: " + newVersion);
				com.j256.ormlite.table.TableUtils.createTable(connectionSource, CardPriceImpl.class);
			} catch (SQLException e) {
				AppLog.logException("Can't create database", e);
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public synchronized Dao getDao(Class clazz) throws SQLException {
		String className = clazz.getSimpleName();
		Dao dao = daoCache.get(className);
		// The first request per class asks ORMLite; later ones reuse the cached DAO until close
		// clears the map.
		if (dao == null) {
			dao = super.getDao(clazz);
			daoCache.put(className, dao);
		}
		return dao;
	}

	@SuppressWarnings("rawtypes")
	public Dao getSimpleDao(Class clazz) {
		Dao dao = null;
		try {
			dao = getDao(clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when getDao threw, so callers must check before use.
		return dao;
	}

	@Override
	public void close() {
		super.close();
		daoCache.clear();
	}
}
