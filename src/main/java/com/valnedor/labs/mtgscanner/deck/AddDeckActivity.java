/*
 * Shows a form for naming a deck; the add handler stores a new Deck carrying the typed name
 * through the helper's Deck DAO and closes the screen, while the cancel handler closes without
 * saving.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtgscanner.R;

import java.sql.SQLException;

public class AddDeckActivity extends com.j256.ormlite.android.apptools.OrmLiteBaseActivity<DatabaseHelper>
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.add_deck);
	}

	public void addDeck(View view)
	{
		EditText editText = findViewById(R.id.add_deck_name_input);
		String deckName = editText.getText().toString();
		Deck deck = new Deck();
		deck.name = deckName;
		try
		{
			com.j256.ormlite.dao.Dao<Deck, Integer> dao = getHelper().getDao(Deck.class);
			dao.create(deck);
			// This runs only after create returns, so a failed insert leaves the form open and the
			// exception is just printed.
			finish();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void cancel(View view)
	{
		finish();
	}

}
