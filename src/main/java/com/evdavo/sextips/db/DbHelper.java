/*
 * Reads tip rows from the "sextips" SQLite database at version 1 through SQLiteAssetHelper.
 * getFactsList turns a screen category number into a WHERE clause on the Category column, opens a
 * readable database on first use and keeps it in db, then copies each row into a Fact.
 * closeDbConnection closes and clears that handle, so the next query reopens it.
 */
package com.evdavo.sextips.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evdavo.sextips.ui.SexTipsActivity;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class DbHelper extends SQLiteAssetHelper implements TruthOrDareContract {

	// Constants //////////////////////////////////////////////////////

	private static final String TAG = "DbHelper";
	private static final String DB_NAME = "sextips";
	private static final int VERSION = 1;

	
	/// Fields ////////////////////////////////////////////////////////
	
	private SQLiteDatabase db;

	// Constructors ///////////////////////////////////////////////////
	public DbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		Log.d(TAG, "DbHelper constructor");

	}

	// Other methods ///////////////////////////////////////////////////

	public ArrayList<Fact> getFactsList(int cattegory) {
		String selection = null;
		ArrayList<Fact> factList = null;
		// Maps the activity's numbers to stored strings, e.g. CATEGORY_THREESOMES (4) becomes
		// Category = 'Threes'; CATEGORY_MORE_TIPS leaves selection null, so every row of the table
		// is returned.
		switch (cattegory) {
		case SexTipsActivity.CATEGORY_SEX_FOR_HIM:
			selection = "Category = '" + CATEGORY_SEX_FOR_HIM + "'";
			break;
		case SexTipsActivity.CATEGORY_LAST_LONGER:
			selection = "Category = '" + CATEGORY_LAST_LONGER + "'";
			break;
		case SexTipsActivity.CATEGORY_SEX_FOR_HER:
			selection = "Category = '" + CATEGORY_SEX_FOR_HER + "'";
			break;
		case SexTipsActivity.CATEGORY_THREESOMES:
			selection = "Category = '" + CATEGORY_THREESOMES + "'";
			break;
		case SexTipsActivity.CATEGORY_KINKY_FUN:
			selection = "Category = '" + CATEGORY_KINKY_FUN + "'";
			break;
		case SexTipsActivity.CATEGORY_MORE_TIPS:
			selection = null;
			break;
		default:
			// unknown category: no list
			return factList;
		}

		// A recognized category always gets a list, empty when no rows match; only unknown numbers
		// give null.
		factList = new ArrayList<Fact>();
		if (db == null) {
			db = getReadableDatabase();
		}
		Cursor factsCursor = db.query(TABLE_TIPS, null, selection, null, null,
				null, null);
		while (factsCursor.moveToNext()) {
			String fact = factsCursor.getString(factsCursor
					.getColumnIndex(C_TEXT));
			String cat = factsCursor.getString(factsCursor
					.getColumnIndex(C_CATEGORY));
			Fact myFact = new Fact(fact, cat);

			factList.add(myFact);
		}
		// The cursor is closed here, but db stays open until closeDbConnection is called.
		factsCursor.close();
		return factList;
	}

	public void closeDbConnection() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}

}
