/*
 * Keeps a local SQLite database, shipped as an asset through SQLiteAssetHelper, in step with JSON
 * data parsed by RootParser, and serves cursors and maps read from it. initDatabase opens one
 * writable connection and, inside a single transaction, applies deletions, then help messages,
 * then families. Each createOrUpdate method then descends one level: family to indicators,
 * indicator to values and referentials, referential to links, link to referential values, plus
 * scales. Most rows are matched before writing: families, indicators and messages by _ID,
 * referentials by indicator and type, links by referential and name, and dated values by a
 * two-hour window around their timestamp. A SharedPreferences file records the database version
 * and the date string handed to RootParser, and getWritableDatabase resets that date whenever the
 * version rises. Read methods mostly take the caller's SQLiteDatabase and return open cursors that
 * the caller must close.
 */
package com.melnenix.android.cnr.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnenix.android.cnr.BuildConfig;
import com.melnenix.android.cnr.json.model.Deleted;
import com.melnenix.android.cnr.json.model.DeletedId;
import com.melnenix.android.cnr.json.model.DeletedIndicatorId;
import com.melnenix.android.cnr.json.model.Family;
import com.melnenix.android.cnr.json.model.Help;
import com.melnenix.android.cnr.json.model.Indicator;
import com.melnenix.android.cnr.json.model.IndicatorValue;
import com.melnenix.android.cnr.json.model.Link;
import com.melnenix.android.cnr.json.model.Message;
import com.melnenix.android.cnr.json.model.ROOT;
import com.melnenix.android.cnr.json.model.Referential;
import com.melnenix.android.cnr.json.model.ReferentialValue;
import com.melnenix.android.cnr.json.model.Scale;
import com.melnenix.android.cnr.parser.RootParser;
import com.melnenix.android.cnr.util.DateUtils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Opening, schema and asset copying come from SQLiteAssetHelper; everything this class adds reads
 * or writes tables by name with hard-coded column lists and positions.
 */
public class CNRDatabase extends SQLiteAssetHelper{
	private static final String DATABASE_NAME = "CNRAndroid_db";
	/**
	 * With the forced upgrade set in the constructor, raising this number makes SQLiteAssetHelper
	 * replace an older on-device database with the packaged asset copy. getWritableDatabase
	 * compares it with the stored version code.
	 */
	private static final int DATABASE_VERSION = 7;
	/**
	 * Key in the UPDATE_PREFERENCE file for the last database version seen. getWritableDatabase
	 * compares it with db.getVersion() to decide when to reset the stored update date.
	 */
	public static final String LAST_VERSION_CODE = "LAST_VERSION_CODE";
	private static final String LOG_TAG = "CNRDataBase";
    /**
     * 2*60*60*1000 = 7,200,000 ms, two hours. It is the half-width of the BETWEEN windows used to
     * match dated rows, so a value at time t matches stored rows from t-2h to t+2h inclusive.
     */
    private final int TIMESTAMP_DELTA = 2*60*60*1000;

	/**
	 * Holds LAST_UPDATE_DATE_STR, which initDatabase passes to RootParser, and LAST_VERSION_CODE.
	 */
	private final SharedPreferences pref;

    private static final boolean isLogged = false;

	public CNRDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		//force update DB after install
		setForcedUpgrade();
		pref = context.getSharedPreferences("UPDATE_PREFERENCE", Context.MODE_PRIVATE);
	}

	/**
	 * Opens the database as the library does, then resets the stored update date to
	 * BuildConfig.LAST_UPDATE_DATE when the stored version code is lower than the database
	 * version. On first run the default -1 is below 7, so the date and 7 are written. Later opens
	 * compare 7 with 7 and leave the stored date alone until DATABASE_VERSION rises.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		int lastCodeVersion = pref.getInt(LAST_VERSION_CODE, -1);
		if(lastCodeVersion<db.getVersion())
			pref.edit().putString("LAST_UPDATE_DATE_STR", BuildConfig.LAST_UPDATE_DATE).putInt(LAST_VERSION_CODE, db.getVersion()).commit();
		return db;
	}

	/**
	 * Runs one full sync. The database is opened and the update date read before parsing. All
	 * writes then happen in one transaction, so an exception from any createOrUpdate call rolls
	 * back every change from this run. The connection is closed on exit, so callers need a new one
	 * afterwards.
	 */
	public void initDatabase() throws IOException, JSONException{
		SQLiteDatabase db = getWritableDatabase();

        String LAST_UPDATE_DATE_STR = pref.getString(
                "LAST_UPDATE_DATE_STR", BuildConfig.LAST_UPDATE_DATE);

		//parsing json en objet et enregistrement dans BD
		RootParser rootParser = new RootParser(LAST_UPDATE_DATE_STR);
		// Parsing happens before beginTransaction, so a parse failure writes nothing.
		ROOT.DATA data = rootParser.init();
		db.beginTransaction();
		try
		{
			// Deletions run before inserts, so a family or indicator that is both deleted and
			// resent in the same payload ends up re-created.
			Deleted deleted = data.getDeleted();
			if(deleted!=null)
			{
				if(deleted.getFamilies()!=null&&deleted.getFamilies().getFs()!=null)
					for(DeletedId family : deleted.getFamilies().getFs())
						deleteFamily(family.getId(),db);
				if(deleted.getIndicators()!=null&&deleted.getIndicators().getIs()!=null)
					for(DeletedIndicatorId indicator : deleted.getIndicators().getIs())
						deleteIndicator(indicator.getId(),db);
			}
			Help help = data.getHelp();
			if(help!=null&&help.getListmessages()!=null)
				for(Message message : help.getListmessages())
					createOrUpdateMessage(message, db);
			ArrayList<Family>listFamilies = data.getFamilies();
			if(listFamilies!=null)
			{
				Iterator<Family> familyIt=listFamilies.iterator();
				// The index only counts iterations; familyIt supplies each element, in list order.
				for(int i=0;i<listFamilies.size();i++)
					createOrUpdateFamily(familyIt.next(), db);
			}
			// Without this call endTransaction rolls back, so it must stay the last step inside
			// the try.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Removes the family row and every INDICATOR_FAMILY link to it. The indicators themselves stay
	 * in INDICATOR.
	 */
	private void deleteFamily(int id, SQLiteDatabase db) {
		String whereClause = "_ID=?";
		String whereClause1 = "FAMILYID=?";
		String[] whereArgs = new String[]{String.valueOf(id)};
		db.delete("FAMILY", whereClause, whereArgs);
		db.delete("INDICATOR_FAMILY", whereClause1, whereArgs);

	}

	/**
	 * Removes the indicator row and its INDICATOR_FAMILY links. Rows in INDICATORVALUE,
	 * REFERENTIAL and SCALE keyed by INDID are not touched here.
	 */
	private void deleteIndicator(int id, SQLiteDatabase db) {
		String whereClause = "_ID=?";
		String whereClause1 = "INDID=?";
		String [] whereArgs = new String[]{String.valueOf(id)};
		db.delete("INDICATOR", whereClause, whereArgs);
		db.delete("INDICATOR_FAMILY", whereClause1, whereArgs);
	}

	/**
	 * Upserts the family by _ID, then always processes its indicators, whether the family was new
	 * or not.
	 */
	private void createOrUpdateFamily(Family family, SQLiteDatabase db) {
		if(getFamilyById(family.get_id(), db)==null)
		{
			insertFamily(family, db);
		}
		else
		{
			updateFamily(family, db);
		}
		createOrUpdateIndicator(family, db);
	}
	private void createOrUpdateMessage(Message message, SQLiteDatabase db) {
		if(!isMessageExist(message.get_id(), db))
		{
			insertMessage(message, db);
		}
		else
		{
			updateMessage(message, db);
		}
		
	}

	private long insertMessage(Message message, SQLiteDatabase db) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("_ID", message.get_id());
		initialValues.put("CONTENT", message.getContent());		
		return db.insert("MESSAGE", null, initialValues);
	}

	private void updateMessage(Message message, SQLiteDatabase db) {
		ContentValues initialValues = new ContentValues();
		String whereClause = "_ID=?";
		String[] whereArgs = new String[]{message.get_id()};
		initialValues.put("CONTENT", message.getContent());
		db.update("MESSAGE", initialValues, whereClause, whereArgs);
		
	}

	
	/**
	 * Existence is decided by the row count for the string _ID. The cursor is closed even though
	 * the method returns from inside the try.
	 */
	private boolean isMessageExist(String _id, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT * FROM MESSAGE WHERE _ID = ?", new String[]{_id});
		try{
            return cursor.getCount() != 0;
        }finally{
            cursor.close();
        }
	}

	/**
	 * Builds a Family from the first matching row, reading columns by position (0 _ID, 1 NAME, 2
	 * DISPLAYED, 3 PRIORITY), so it depends on the FAMILY table's column order. It returns null
	 * when no row matches, and createOrUpdateFamily uses that null to choose insert.
	 */
	private Family getFamilyById (int id, SQLiteDatabase db)
	{
		Family family = null;
		Cursor cursor = db.rawQuery("SELECT * FROM FAMILY WHERE _ID =" + id, null);
		if(cursor.getCount()==0)
		{
			cursor.close();
			return null;
		}
		else
		{
			cursor.moveToFirst();
			family = new Family();
			family.set_id(cursor.getInt(0));
			family.setName(cursor.getString(1));
			family.setDisplayed(cursor.getInt(2));
			family.setPriority(cursor.getInt(3));
			cursor.close();
		}
		return family;
	}
	/**
	 * Public overload with the same column mapping. Its ORDER BY PRIORITY has no effect on a
	 * lookup by one _ID.
	 */
	public Family getFamilyById (Integer id, SQLiteDatabase db)
	{
		Family family = null;
		Cursor cursor = db.rawQuery("SELECT * FROM FAMILY WHERE _ID =" + id + " ORDER BY PRIORITY", null);
		if(cursor.getCount()==0)
		{
			cursor.close();
			return null;
		}
		else
		{
			cursor.moveToFirst();
			family = new Family();
			family.set_id(cursor.getInt(0));
			family.setName(cursor.getString(1));
			family.setDisplayed(cursor.getInt(2));
			family.setPriority(cursor.getInt(3));
			cursor.close();
		}
		return family;
	}
	private long insertFamily (Family family, SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("_ID", family.get_id());
		initialValues.put("NAME", family.getName());
		initialValues.put("DISPLAYED", family.getDisplayed());
		initialValues.put("PRIORITY", family.getPriority());
		return db.insert("FAMILY", null, initialValues);
	}
	private void updateFamily (Family family,SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		String whereClause = "_ID=?";
		String whereArgs[] = new String[]{String.valueOf(family.get_id())};
		initialValues.put("NAME", family.getName());
		initialValues.put("DISPLAYED", family.getDisplayed());
		initialValues.put("PRIORITY", family.getPriority());
		db.update("FAMILY", initialValues, whereClause, whereArgs);
	}

	/**
	 * For each indicator of the family: a new indicator is inserted with its referentials and
	 * values and linked to this family. An existing one is updated, along with its referentials
	 * and values when present. The INDICATOR_FAMILY link is written only for a new indicator, so
	 * an indicator already stored under one family gains no link to another one here.
	 */
	private void createOrUpdateIndicator (Family family,SQLiteDatabase db){
        if(family.getListIndicator()!=null){
            Iterator<Indicator> indicatorsIt = family.getListIndicator().iterator();
            for(int i=0;i<family.getListIndicator().size();i++)
            {
                Indicator indicator = indicatorsIt.next();
                if(getIndicatorById(indicator.get_id(), db)== null)
                {
                    insertIndicator(indicator, db);
                    if(indicator.getReferential()!=null)
                        createOrUpdateReferential(indicator, db);
                    createOrUpdateIndicatorValue(indicator, db);
                    insertIndicatorFamily(indicator, family, db);
                }
                else
                {
                    updateIndicator(indicator, db);
                    if(indicator.getReferential()!=null)
                        createOrUpdateReferential(indicator, db);
                    if(indicator.getIndicator_value()!=null)
                        createOrUpdateIndicatorValue(indicator, db);
                }
                //scales are only taken from the first indicator of the family
                if(i==0){
                    createOrUpdateScale(indicator.getScale(), indicator, db);
                }

            }
        }

	}
	/**
	 * Maps columns 0 to 9 by position to the Indicator setters, in the same order insertIndicator
	 * names them (_ID, INDTYPE, INDEXATIONGAZOLE, NBDECIMAL, PRIORITY, SELECTED, DESC, NAME,
	 * SHORTNAME, UNIT). This only holds if the table's column order matches. Returns null when no
	 * row has this id.
	 */
	public Indicator getIndicatorById(int id, SQLiteDatabase db){
		Indicator indicator = null;
        Cursor indicatorCursor = db.rawQuery("SELECT * FROM INDICATOR WHERE _ID =" + id, null);
		if(indicatorCursor.getCount()==0){
			indicatorCursor.close();
			return null;}
		else{
            indicatorCursor.moveToFirst();
			indicator = new Indicator();
			indicator.set_id(indicatorCursor.getInt(0));
			indicator.setType(indicatorCursor.getInt(1));
			indicator.setIndexationgazole(indicatorCursor.getInt(2));
			indicator.setDecimales(indicatorCursor.getInt(3));
			indicator.setPriority(indicatorCursor.getInt(4));
			indicator.setSelected(indicatorCursor.getInt(5));
			indicator.setDesc(indicatorCursor.getString(6));
			indicator.setName(indicatorCursor.getString(7));
			indicator.setShortdesc(indicatorCursor.getString(8));
			indicator.setUnit(indicatorCursor.getString(9));
			indicatorCursor.close();}
		
		return indicator;
	}
	private long insertIndicator (Indicator indicator, SQLiteDatabase db)
	{

		ContentValues initialValues = new ContentValues();
		initialValues.put("_ID", indicator.get_id());
		initialValues.put("INDTYPE", indicator.getType());
		initialValues.put("INDEXATIONGAZOLE", indicator.getIndexationgazole());
		initialValues.put("NBDECIMAL", indicator.getDecimales());
		initialValues.put("PRIORITY", indicator.getPriority());
		initialValues.put("SELECTED", indicator.getSelected());
		initialValues.put("DESC", indicator.getDesc());
		initialValues.put("NAME", indicator.getName());
		initialValues.put("SHORTNAME", indicator.getShortdesc());
		initialValues.put("UNIT", indicator.getUnit());
		return db.insert("INDICATOR", null, initialValues);
	}
	/**
	 * Rewrites every column except _ID, which stays the match key.
	 */
	private void updateIndicator (Indicator indicator,SQLiteDatabase db)
	{

		ContentValues initialValues = new ContentValues();
		initialValues.put("INDTYPE", indicator.getType());
		initialValues.put("INDEXATIONGAZOLE", indicator.getIndexationgazole());
		initialValues.put("NBDECIMAL", indicator.getDecimales());
		initialValues.put("PRIORITY", indicator.getPriority());
		initialValues.put("SELECTED", indicator.getSelected());
		initialValues.put("DESC", indicator.getDesc());
		initialValues.put("NAME", indicator.getName());
		initialValues.put("SHORTNAME", indicator.getShortdesc());
		initialValues.put("UNIT", indicator.getUnit());
		String whereClause = "_ID=?";
		String whereArgs[] = new String[]{String.valueOf(indicator.get_id())};
		db.update("INDICATOR", initialValues, whereClause, whereArgs);
	}
	private long insertIndicatorFamily(Indicator indicator,Family family, SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("FAMILYID", family.get_id());
		initialValues.put("INDID", indicator.get_id());
		return db.insert("INDICATOR_FAMILY", null, initialValues);
	}

	/**
	 * For each value, looks for a stored row of this indicator dated within two hours. If there is
	 * none, a new row is inserted; otherwise the first match has its VALUE replaced. Example: a
	 * value at midnight matches a stored row at 23:00 the evening before, so it updates that row
	 * instead of adding a near-duplicate.
	 */
	private void createOrUpdateIndicatorValue (Indicator indicator,SQLiteDatabase db)
	{
		Iterator<IndicatorValue> indicatorValueIt = indicator.getIndicator_value().iterator();
		for(int j=0;j<indicator.getIndicator_value().size();j++)
		{
			IndicatorValue indicator_value = indicatorValueIt.next();
			Cursor cursorIndValue = getIndValueByIndId(indicator.get_id(), indicator_value, db);
            try {
                if(cursorIndValue.getCount()==0)
                    insertIndicatorValue(indicator_value, indicator, db);
                else
                {
                    cursorIndValue.moveToFirst();
                    updateIndValue(cursorIndValue, indicator_value, db);
                }
            } finally {
                cursorIndValue.close();
            }
		}
	}
	/**
	 * Expects the cursor from getIndValueByIndId already on a row: column 0 is _id, 1 is INDID, 2
	 * is DATE. INDID and DATE are written back unchanged, so only VALUE takes the incoming number
	 * and the stored timestamp is kept.
	 */
	private void updateIndValue (Cursor cursorIndValue, IndicatorValue indicator_value,SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		String whereClause = "_ID=?";
		String whereArgs []= new String[]{String.valueOf(cursorIndValue.getInt(0))};
		initialValues.put("INDID", cursorIndValue.getInt(1));
		initialValues.put("DATE", cursorIndValue.getLong(2));
		initialValues.put("VALUE", indicator_value.getValue());
		db.update("INDICATORVALUE", initialValues, whereClause, whereArgs);

	}
	/**
	 * The Calendar round trip gives the date's epoch milliseconds. The bounds are passed as
	 * strings and BETWEEN includes both ends, so the window is [t-7,200,000, t+7,200,000].
	 */
	private Cursor getIndValueByIndId (int indId,IndicatorValue indicator_value,SQLiteDatabase db)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(indicator_value.getDate());
		long indMilis = cal.getTimeInMillis();

		return db.rawQuery("SELECT _ID AS _id, INDID, DATE, VALUE from INDICATORVALUE WHERE INDID = ? AND DATE BETWEEN ? AND ?", new String[]{String.valueOf(indId),String.valueOf(indMilis-TIMESTAMP_DELTA),String.valueOf(indMilis+TIMESTAMP_DELTA)});
	}
	/**
	 * Referentials of an indicator are matched by (INDID, TYPE). A new one is inserted and its
	 * links are attached to it. An existing one gets its COMMENT rewritten and its links upserted
	 * under its stored _id.
	 */
	private void createOrUpdateReferential (Indicator indicator,SQLiteDatabase db)
	{
		Iterator<Referential> referentialIt= indicator.getReferential().iterator();
		for(int m=0;m<indicator.getReferential().size();m++)
		{
			Referential referential = referentialIt.next();
			Cursor cursorReferential = getReferentielByIndId(indicator.get_id(), referential, db);
            try {
                if(cursorReferential.getCount()==0)
                {
                    insertReferential(referential, indicator, db);
                    if(referential.getLinks()!=null)
                    {
                        // The id of the just-inserted referential is taken as the highest _ID in
                        // REFERENTIAL, so this relies on the new row getting the largest id. The
                        // return value of insertReferential is not used.
                        Cursor IDRefCursor = db.rawQuery("SELECT MAX(_ID) from REFERENTIAL",null);
                        try {
                            IDRefCursor.moveToFirst();
                            createOrUpdateLink(IDRefCursor.getInt(0), referential, db);
                        } finally {
                            IDRefCursor.close();
                        }
                    }
                }
                else
                {
                    cursorReferential.moveToFirst();
					updateReferential(cursorReferential, referential, db);
                    if(referential.getLinks()!=null){
						createOrUpdateLink(cursorReferential.getInt(0),referential,db);
                    }
                }
            } finally {
                cursorReferential.close();
            }
		}
	}

	/**
	 * Keeps the row's _id and INDID from the cursor. TYPE is rewritten with the same value it was
	 * matched on, so COMMENT is the field that changes.
	 */
	private void updateReferential (Cursor cursorReferential, Referential referential,SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		String whereClause = "_ID=?";
		String whereArgs []= new String[]{String.valueOf(cursorReferential.getInt(0))};
		initialValues.put("INDID", cursorReferential.getInt(1));
		initialValues.put("COMMENT", referential.getComment());
		initialValues.put("TYPE", referential.getType());
		db.update("REFERENTIAL", initialValues, whereClause, whereArgs);
			
		
	}

	/**
	 * The row was found by this referential and this name, so REFERENTIAL and NAME are written
	 * back with the values they already hold.
	 */
	private void updateLink (Cursor cursorLink, Link link,SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		String whereClause = "_ID=?";
		String whereArgs []= new String[]{String.valueOf(cursorLink.getInt(0))};
		initialValues.put("REFERENTIAL", cursorLink.getInt(1));
		initialValues.put("NAME", link.getName());
		db.update("LINK", initialValues, whereClause, whereArgs);
			
		
	}
	
	private Cursor getReferentielByIndId (int indId,Referential referential,SQLiteDatabase db)
	{
		
		return db.rawQuery("SELECT _ID AS _id, INDID, COMMENT, TYPE from REFERENTIAL WHERE INDID = ? AND TYPE = ?", new String[]{String.valueOf(indId),referential.getType()});
	}

	private long insertReferential (Referential referential,Indicator indicator,SQLiteDatabase db)
	{
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("INDID", indicator.get_id());
		initialValues.put("COMMENT", referential.getComment());
		initialValues.put("TYPE", referential.getType());
		return db.insert("REFERENTIAL", null, initialValues);
		
	}

	/**
	 * Links are matched by (REFERENTIAL, NAME) under refId. A new link is inserted and its
	 * referential values are attached using the highest LINK _ID. An existing link passes its
	 * stored _id on for the values.
	 */
	private void createOrUpdateLink (int refId,Referential referential,SQLiteDatabase db)
	{
		Iterator<Link> linkIt = referential.getLinks().iterator();
		for(int n=0;n<referential.getLinks().size();n++)
		{
			Link link = linkIt.next();
			Cursor linkCursor = getLinkByRefId(refId, link, db);
            try {
                if(linkCursor.getCount()==0)
                {
                    insertLink(refId, link, db);
                    if(link.getReferentialValues()!=null)
                    {
                        Cursor IDLinkCursor = db.rawQuery("SELECT MAX(_ID) from LINK",null);
                        try {
                            IDLinkCursor.moveToFirst();
                            createOrUpdateRefValue(IDLinkCursor.getInt(0), link, db);
                        } finally {
                            IDLinkCursor.close();
                        }
                    }
                }
                else
                {
					linkCursor.moveToFirst();
					updateLink(linkCursor, link, db);
					if(link.getReferentialValues()!=null && linkCursor.getCount()!=0)
                    {
                        createOrUpdateRefValue(linkCursor.getInt(0),link,db);
                    }
                }
            } finally {
                linkCursor.close();
            }
		}
	}



	private Cursor getLinkByRefId (int refId,Link link,SQLiteDatabase db)
	{
		
		return db.rawQuery("SELECT _ID AS _id, REFERENTIAL, NAME from LINK WHERE REFERENTIAL = ? AND NAME = ?", new String[]{String.valueOf(refId),link.getName()});
	}
	/**
	 * Same insert-or-update pattern as the indicator values, keyed by linkId and a two-hour window
	 * around each value's date.
	 */
	private void createOrUpdateRefValue (int linkId,Link link,SQLiteDatabase db)
	{
		Iterator<ReferentialValue> refValueIt = link.getReferentialValues().iterator();
		for(int l=0;l<link.getReferentialValues().size();l++)
		{
			ReferentialValue refValue = refValueIt.next();
			Cursor refValueCursor = getRefValueByLinkId(linkId, refValue, db);
            try {
                if(refValueCursor.getCount()==0)
                    insertRefValue(linkId, refValue, db);
                else
                {
                    refValueCursor.moveToFirst();
                    updateRefValue(refValueCursor, refValue, db);
                }
            } finally {
                refValueCursor.close();
            }
		}
	}
	/**
	 * The caller has already moved to the first row, and moving there again is harmless. Unlike
	 * updateIndValue, this writes the incoming timestamp into DATE, so a matched row takes the new
	 * date and value.
	 */
	private void updateRefValue (Cursor cursorRefValue,ReferentialValue refValue, SQLiteDatabase db)
	{
		cursorRefValue.moveToFirst();
		ContentValues initialValues = new ContentValues();
		Calendar cal = Calendar.getInstance();
		cal.setTime(refValue.getDate());
		long indMilis = cal.getTimeInMillis();
		String whereClause = "_ID=?";
		String whereArgs []= new String[]{String.valueOf(cursorRefValue.getInt(0))};
		initialValues.put("LINKID", cursorRefValue.getInt(1));
		initialValues.put("DATE", indMilis);
		initialValues.put("VAL", refValue.getValeur());
		db.update("REFERENTIALVALUE", initialValues, whereClause, whereArgs);
	}
	private Cursor getRefValueByLinkId (int linkId,ReferentialValue refValue,SQLiteDatabase db)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(refValue.getDate());
		long indMilis = cal.getTimeInMillis();
		
		return db.rawQuery("SELECT _ID AS _id, LINKID, DATE, VAL from REFERENTIALVALUE WHERE LINKID = ? AND DATE BETWEEN ? AND ?", new String[]{String.valueOf(linkId),String.valueOf(indMilis-TIMESTAMP_DELTA),String.valueOf(indMilis+TIMESTAMP_DELTA)});
	}
	private long insertRefValue (int linkId,ReferentialValue refValue, SQLiteDatabase db)
	{
		ContentValues initialValues =new ContentValues();
		initialValues.put("LINKID", linkId);

		Date indDate = refValue.getDate();  
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(indDate);
		Long indMilis = cal.getTimeInMillis(); 
		
		initialValues.put("DATE",indMilis);			
		initialValues.put("VAL", refValue.getValeur());
		return db.insert("REFERENTIALVALUE", null, initialValues);
	}

	private long insertLink (int refId, Link link, SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("REFERENTIAL", refId);
		initialValues.put("NAME", link.getName());
		return db.insert("LINK", null, initialValues);
	}
	/**
	 * Every new value row starts with VALID set to 0. No method here changes it.
	 */
	private long insertIndicatorValue(IndicatorValue indicator_value,Indicator indicator,SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("VALID", 0);
		initialValues.put("INDID", indicator.get_id());
		
		Date indDate = indicator_value.getDate();  
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(indDate);
		Long indMilis = cal.getTimeInMillis(); 
		
		initialValues.put("DATE",indMilis);			
		initialValues.put("VALUE", indicator_value.getValue());
		return db.insert("INDICATORVALUE", null, initialValues);
	}

	/**
	 * Inserts every scale under this indicator's id, but only when SCALE has no rows at all.
	 * Otherwise it does nothing, so existing scales are never updated or extended.
	 */
	private void createOrUpdateScale(ArrayList<Scale> scales,Indicator indicator,SQLiteDatabase db)
	{
		Iterator<Scale> scaleIt = scales.iterator();
		if(!isScaleExist(db))
		{
			for(int j=0;j<scales.size();j++)
			{
				Scale scale = scaleIt.next();
				insertScale(scale, indicator, db);
			}
		}
			
	}
	private boolean isScaleExist (SQLiteDatabase db)
	{
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM SCALE", null);
		cursor.moveToFirst();
		if(cursor.getInt(0)==0)
		{
			cursor.close();
			return false;
		}
		else
		{
			cursor.close();
			return true;
		}
	}
	private long insertScale(Scale scale, Indicator indicator,SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("NBMONTHS", scale.getNbMonths());
		initialValues.put("INDID", indicator.get_id());
		initialValues.put("NAME", scale.getName());
		return db.insert("SCALE", null, initialValues);
	}
	/**
	 * _ID is aliased to _id, the column name Android's CursorAdapter requires. The caller owns and
	 * must close the returned cursor.
	 */
	public Cursor fetchFamilyIndicator(SQLiteDatabase db)
	{
		return db.rawQuery("SELECT _ID AS _id, FAMILYID, INDID from INDICATOR_FAMILY order by FAMILYID", null);
		
	}
	
	/**
	 * Opens its own readable database. The ORDER BY has no effect because every row shares the
	 * filtered FAMILYID.
	 */
	public Cursor fetchFamilyIndicatorById(int id)
	{
        SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _ID AS _id, FAMILYID, INDID from INDICATOR_FAMILY WHERE FAMILYID = ? order by FAMILYID",new String[]{String.valueOf(id)});

		
		return cursor;
	}
	/**
	 * Groups an indicator's values by month. Columns are read by position (2 INDID, 3 DATE in ms,
	 * 4 VALUE), and each date is reduced to the first of its month at 00:00 local time. Rows
	 * arrive newest first, so when a month holds several values the later puts win and the oldest
	 * value of that month is kept. The result has one key, the indicator id, mapped to a TreeMap
	 * in ascending date order. No rows gives an empty outer map.
	 */
	public TreeMap<Integer, TreeMap<Date, Float>> getIndicatorValues(SQLiteDatabase db,final int id)
	{
		Cursor indicatorValueCursor = db.rawQuery("SELECT * FROM INDICATORVALUE WHERE INDID = ? ORDER BY DATE DESC", new String[]{String.valueOf(id)});

        TreeMap<Integer, TreeMap<Date, Float>> mapTimeStampValue;
        try {
            mapTimeStampValue = new TreeMap<>();
            // One inner map is shared by every row. All rows have INDID equal to id, so re-putting
            // it under the same key leaves a single entry.
            TreeMap<Date, Float> dateValues = new TreeMap<Date, Float>();
			if(indicatorValueCursor.moveToFirst()){
				do{
					int indId = indicatorValueCursor.getInt(2);
					// getInstance starts from the current time, so every field below is
					// overwritten to keep that time from leaking into the key.
					Calendar cal = Calendar.getInstance();

					String timestampStr = indicatorValueCursor.getString(3);
					Long dateMiliseconde = Long.parseLong(timestampStr);

					int month = DateUtils.getMonth(dateMiliseconde);
					int year = DateUtils.getYear(dateMiliseconde);
                    cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, month);

					cal.set(Calendar.DATE, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					Date date = cal.getTime();

					Float value = indicatorValueCursor.getFloat(4);
					dateValues.put(date, value);
					mapTimeStampValue.put(indId, dateValues);
				}while(indicatorValueCursor.moveToNext());
				
			}
        } finally {
            indicatorValueCursor.close();
        }
		return mapTimeStampValue;
	}
	
	/**
	 * This returns the current time with its day set to the 1st and its month and year replaced
	 * by those of the latest INDICATORVALUE.DATE. On an empty table MAX gives NULL, getInt reads 0,
	 * and the current time is returned unchanged.
	 */
	public Calendar maxDateChecked()
	{
        SQLiteDatabase db = getReadableDatabase();
        Cursor maxDateCursor = db.rawQuery("SELECT MAX(DATE) FROM INDICATORVALUE", null);
        Calendar cal;
        try {
            maxDateCursor.moveToFirst();
            cal = Calendar.getInstance();
			if(maxDateCursor.getInt(0)!=0) {
				String timestampStr = maxDateCursor.getString(0);
				Long dateMiliseconde = Long.parseLong(timestampStr);


				int month = DateUtils.getMonth(dateMiliseconde);
				int year = DateUtils.getYear(dateMiliseconde);
                // Setting the day to 1 keeps a current day such as the 31st from rolling into the
                // following month once a shorter month is set.
                cal.set(Calendar.DATE, 1);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.YEAR, year);
            }
        } finally {
            maxDateCursor.close();
        }
		return cal;
	}
	
	/**
	 * Lists indicators flagged INDEXATIONGAZOLE = 1 that belong to family 8672, in priority order,
	 * with _id and NAME for an adapter.
	 */
	public Cursor fetchIndicatorGazole(SQLiteDatabase db)
	{
		return db.rawQuery("SELECT INDICATOR._ID AS _id, INDICATOR.NAME FROM INDICATOR INNER JOIN INDICATOR_FAMILY ON INDICATOR._id=INDICATOR_FAMILY.INDID WHERE INDICATOR.INDEXATIONGAZOLE = 1 AND INDICATOR_FAMILY.FAMILYID = 8672 ORDER BY INDICATOR.PRIORITY",null);
	}
	
	public Cursor getIndicatorIdByName(SQLiteDatabase db, String name)
	{
		return db.rawQuery("SELECT INDICATOR._ID AS _id FROM INDICATOR WHERE INDICATOR.NAME = ?",new String[]{name});
	}
	
	/**
	 * Finds the referential values of one indicator for a target month whose REFERENTIAL.TYPE
	 * equals param. For "part" the target is December of the given year when month is DECEMBER;
	 * otherwise it is December of the year before. For example, MARCH of year y gives December of
	 * y-1. For "referentiel" it is the given year and month. Any other param keeps the current
	 * month and year.
	 */
	public Cursor getRefPart(SQLiteDatabase db, int indId, int year, int month, String param)
	{
		Calendar indCalendar=Calendar.getInstance();

		if("part".equals(param))
		{
			if(month==Calendar.DECEMBER)
			{
				indCalendar.set(Calendar.YEAR, year);
				indCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
			}
			else
			{
				indCalendar.set(Calendar.YEAR, (year-1));
				indCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
			}
		}
		else if("referentiel".equals(param))
		{
			indCalendar.set(Calendar.YEAR, year);
			indCalendar.set(Calendar.MONTH, month);
		}
		// The target moment is the 1st at 01:00:00.000. With the two-hour window, values stored
		// from 23:00 on the previous day up to 03:00 on the 1st match.
		indCalendar.set(Calendar.DATE, 1);
		indCalendar.set(Calendar.HOUR_OF_DAY, 1);
		indCalendar.set(Calendar.MINUTE, 0);
		indCalendar.set(Calendar.SECOND, 0);
		indCalendar.set(Calendar.MILLISECOND, 0);
		
		long indMilis = indCalendar.getTimeInMillis();
		return db.rawQuery("SELECT INDICATOR._ID AS _id, LINK.NAME, REFERENTIALVALUE.VAL FROM INDICATOR INNER JOIN REFERENTIAL ON REFERENTIAL.INDID = INDICATOR._ID  INNER JOIN LINK ON LINK.REFERENTIAL = REFERENTIAL._ID INNER JOIN REFERENTIALVALUE ON REFERENTIALVALUE.LINKID = LINK._ID WHERE INDICATOR._ID= ? AND (REFERENTIALVALUE.DATE BETWEEN ? AND ?) AND REFERENTIAL.TYPE = ?", new String[]{String.valueOf(indId),String.valueOf(indMilis-TIMESTAMP_DELTA),String.valueOf(TIMESTAMP_DELTA+indMilis),param});
	}
	/**
	 * Returns the comment rows for this indicator whose referential type is param.
	 */
	public Cursor getRefComment(SQLiteDatabase db,int indId,String param)
	{
		return db.rawQuery("SELECT REFERENTIAL._ID AS _id, COMMENT FROM REFERENTIAL WHERE REFERENTIAL.INDID= ? AND REFERENTIAL.TYPE = ?", new String[]{String.valueOf(indId),param});
	}
	/**
	 * Looks up a help message by its string _ID, with _ID aliased to _id.
	 */
	public Cursor getMessage(SQLiteDatabase db,String param)
	{
		return db.rawQuery("SELECT MESSAGE._ID AS _id, CONTENT FROM MESSAGE WHERE MESSAGE._ID= ?", new String[]{param});
	}

}
