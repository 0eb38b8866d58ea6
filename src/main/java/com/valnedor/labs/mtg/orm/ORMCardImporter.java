/*
 * Bulk-loads cards from a UTF-8, pipe-separated stream into the cards table inside one SQLite
 * transaction. The first line gives the expected card count for progress; each later line of 29
 * fields is inserted when its multiverseId is new, updated when the stored signature differs, and
 * otherwise left alone. getAllMultiverseIds supplies the stored id-to-signature map once up front,
 * and two precompiled statements are rebound for every line. It returns true only when the whole
 * stream was read and committed.
 */
package com.valnedor.labs.mtg.orm;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.j256.ormlite.dao.Dao;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.util.AppLog;
import com.valnedor.progress.ProgressListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ORMCardImporter {

	private DatabaseHelper dbHelper;
	protected Dao<Card, Integer> cardDao;

	public ORMCardImporter(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public boolean importCards(InputStream is, ProgressListener listener) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		boolean success = false;
		SQLiteStatement insertStatement = null;
		SQLiteStatement updateStatement = null;

		try {
			long start = new Date().getTime();
			String line = "";

			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			db.beginTransaction();


			// Read once and never updated in the loop, so only rows stored before this import can
			// take the update path.
			Map<Integer, Integer> multiverseIDSignatures = getAllMultiverseIds(db);
			insertStatement = db
					.compileStatement("INSERT INTO cards (multiverseId,nameEN,nameCN,nameFR,nameDE,nameIT,namePT,nameJP,nameRU,nameES,nameKR,cost,type,power,loyality,ruling,setCode,convertedCost,toughness,artist,flavor,rating,rarityCode,ability,number,color,generatedMana,variation,signature) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			updateStatement = db
					.compileStatement("UPDATE cards SET nameEN = ?, nameCN = ?, nameFR = ?, nameDE = ?, nameIT = ?, namePT = ?, nameJP = ?, nameRU = ?, nameES = ?, nameKR = ?, cost = ?, type = ?, power = ?, loyality = ?, ruling = ?, setCode = ?,convertedCost = ?, toughness = ?, artist = ?, flavor = ?, rating = ?, rarityCode = ?, ability = ?, number = ?, color = ?, generatedMana = ?, variation = ?, signature = ? WHERE multiverseId = ? ");

			line = in.readLine();

			int nrCards = 0;
			try {
				nrCards = Integer.parseInt(line);
			} catch (NumberFormatException e) {
				AppLog.logException("error getting total nr of cards from cards file", e);
				// A null or non-numeric header line falls back to 20000 assumed cards for progress
				// scaling.
				nrCards = 20000;
			}
			int currentCardNr = 0;

			do {
				line = in.readLine();
				if ((line != null) && (line.length() > 0)) {

					String[] card = line.split("\\|");
					// split keeps inner empty fields and the last field is the numeric signature,
					// so a valid line yields exactly 29 pieces; other lines are skipped and not
					// counted.
					if (card.length == 29) {
						// A non-numeric id or signature throws NumberFormatException, which no
						// catch here handles: the finally block rolls back and the exception
						// reaches the caller.
						int multiverseID = Integer.parseInt(card[0]);
						int signatureIndex = card.length - 1;
						int signature = Integer.parseInt(card[card.length - 1]);

						if (multiverseIDSignatures.containsKey(multiverseID)) {
							if (multiverseIDSignatures.get(multiverseID) != signature) {

								// UPDATE parameters 1..27 take card[1..27], ?28 is the signature
								// (signatureIndex) and ?29 the multiverseId in the WHERE clause.
								for (int i = 1; i < signatureIndex; i++) {
									String value = card[i];
									// Empty fields become NULL; each parameter is rebound on every
									// line, so no value carries over from the previous card.
									if ((value != null) && (value.length() > 0)) {
										updateStatement.bindString(i, value);
									}
									else {
										updateStatement.bindNull(i);
									}

								}
								updateStatement.bindLong(signatureIndex, signature);
								updateStatement.bindLong(card.length, multiverseID);

								if (updateStatement.executeUpdateDelete() != 1) {
									AppLog.logError("error updating " + card[0]);
								}
							}
						} else {
							// Positions shift by one since ?1 is the id: card[1] binds ?2,
							// card[27] binds ?28, and the signature binds ?29.
							insertStatement.bindLong(1, multiverseID);
							for (int i = 1; i < signatureIndex; i++) {
								String value = card[i];

								if ((value != null) && (value.length() > 0)) {
									insertStatement.bindString(i + 1, value);
								}
								else {
									insertStatement.bindNull(i + 1);
								}

							}
							insertStatement.bindLong(signatureIndex + 1, signature);

							String result = Long.toString(insertStatement.executeInsert());

							if (result.equals("-1")) {
								AppLog.logError("error inserting  " + card[0]);
							}
						}

						currentCardNr++;

						// Fires every 1000 counted cards: with the 20000 fallback, card 1000
						// reports 0.05; no report follows the last partial thousand.
						if ((listener != null) && (currentCardNr % 1000 == 0)) {
							listener.onProgressChanged((float) currentCardNr / (float) nrCards);
						}
					}
				}
			} while (line != null);

			long time = new Date().getTime() - start;
			db.setTransactionSuccessful();
			AppLog.logError("sql install time: " + time);
			success = true;

		} catch (IOException e) {
			e.printStackTrace();
			AppLog.logException("IOException when inserting cards in db.", e);
		} catch (android.database.SQLException sqlException) {
			sqlException.printStackTrace();
			AppLog.logException("SQLException when inserting cards in db.", sqlException);

		} finally {
			if (insertStatement != null) {
				insertStatement.close();
			}
			if (updateStatement != null) {
				updateStatement.close();
			}
			// Commits only if setTransactionSuccessful was reached; an earlier exception rolls
			// back every insert and update.
			db.endTransaction();
		}

		return success;


	}

	/**
	 * An empty table yields an empty map, which sends every valid line to the insert path.
	 */
	private Map<Integer, Integer> getAllMultiverseIds(SQLiteDatabase db) {
		Map<Integer, Integer> multiverseIDs = new HashMap<Integer, Integer>();

		Cursor cur = db.rawQuery("select multiverseId, signature from cards", null);

		if (cur.moveToFirst()) {
			do {
				multiverseIDs.put(cur.getInt(0), cur.getInt(1));
			} while (cur.moveToNext());

		}
		cur.close();
		return multiverseIDs;
	}


}
