/*
 * Stores per-card media asset records in a local SQLite table and offers insert, lookup, delete
 * and update calls on it. One shared Database instance wraps an SQLiteOpenHelper that creates the
 * table on first open. Each insert, query and delete call opens a readable or writable handle and
 * keeps it in sqLiteDatabase. The update, execSql and closeDb methods reuse that handle, so one of
 * the other calls must run before them. Rows are always filtered by CardID, and some calls narrow
 * the match by assetId or by _id.
 */
package com.quadatec.supervod.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class Database {

	/**
	 * Shared instance, created lazily by getNewInstance; later calls return it and ignore their
	 * Context argument.
	 */
	private static Database db;
	private Context context;
	private final String TABLE_NAME = "wp";
	/**
	 * Column name constants matching the CREATE TABLE statement below; _ID comes from BaseColumns.
	 */
	public class Collect implements BaseColumns {
		
		public static final String CARDID = "CardID";
		public static final String TITLE = "title";
	    public static final String POSTER = "poster";
	    public static final String INFO = "info";
		public static final String RECOMMENDRANK = "recommendRank";
		public static final String DESCRIP = "descrip";
		public static final String VOLUMES = "volumes";
		public static final String ASSETID = "assetId";
		public static final String HASHD = "hasHD";
		public static final String HASSD = "hasSD";
		public static final String HASPHONE = "hasPhone";
		public static final String HASPAD = "hasPad";
		public static final String RUNTIME = "runtime";
		public static final String PLAYSTATE = "playstate";
		
	}
	private DatabaseHelp dbhelp;
	
	/**
	 * Last handle obtained from dbhelp; the update, execSql and closeDb methods use it without
	 * opening one themselves.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private Database(Context context){

		this.context = context;
		dbhelp = new DatabaseHelp(context);
	}
	
	public static Database getNewInstance(Context context){
		if (db == null) {
			db = new Database(context);
		}
		return db;
	}
	
	private class DatabaseHelp extends SQLiteOpenHelper{

	    private static final String DATABASE_NAME = "super.db";
        private static final int VERSION = 1;

		public  DatabaseHelp(Context context){
			super(context,DATABASE_NAME, null,VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql="CREATE TABLE wp(_id INTEGER PRIMARY KEY,CardID TEXT,title TEXT,poster TEXT,info TEXT,recommendRank FLOAT,descrip TEXT,volumes INTEGER,assetId TEXT,hasHD INTEGER,hasSD INTEGER,hasPhone INTEGER,hasPad INTEGER,runtime LONG,playstate INTEGER);";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, so stored rows are lost
			// rather than migrated.
			String sql="DROP TABLE IF EXISTS wp";
	        db.execSQL(sql);
	        this.onCreate(db);
		}
		
	}
	
	public long insert(ContentValues valuse){
		sqLiteDatabase = dbhelp.getWritableDatabase();
		// Returns the new row id, or -1 if SQLite rejects the insert.
		long num = sqLiteDatabase.insert(TABLE_NAME, null, valuse);
		return num;
	}
	
	public Cursor query(String cardId){
		sqLiteDatabase = dbhelp.getReadableDatabase();
		Cursor cursor = null;
		if (sqLiteDatabase!=null) {
			// A null column list selects every column; the caller owns the returned cursor and
			// should close it.
			cursor = sqLiteDatabase.query(TABLE_NAME, null,"CardID" + "=?",new String[]{cardId} , null, null, null); 
		}
		
		return cursor;
	}
	
	public Cursor queryByAssertid(String cardId,String assertId){
		sqLiteDatabase = dbhelp.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null,"CardID" + "=? and "+ Collect.ASSETID + "=? ",new String[]{cardId,assertId} , null, null, null);
		return cursor;
		
	}
	public int delete(String cardId,String assertid){
		sqLiteDatabase = dbhelp.getWritableDatabase();
		int num = sqLiteDatabase.delete(TABLE_NAME, "CardID" + "=? and "+ Collect.ASSETID + "=?",new String[]{ cardId,assertid});
		return num;
		
	}
	
	public int delete(String cardId,int _id){
		sqLiteDatabase = dbhelp.getWritableDatabase();
		int num = sqLiteDatabase.delete(TABLE_NAME, "CardID" + "=? and "+ Collect._ID + " = ?",new String[]{ cardId,String.valueOf(_id)});
		return num;
	}
	
	public int delete(String cardId){
		sqLiteDatabase = dbhelp.getWritableDatabase();
		int num = sqLiteDatabase.delete(TABLE_NAME, "CardID" + "=?",new String[]{ cardId});
		return num;
	}
	
	public boolean update(String cardID,ContentValues fromvalues,int fromposition,ContentValues tovalues,int toposition){
		
		// Writes fromvalues into the row whose _id equals toposition, and tovalues into the row
		// whose _id equals fromposition; with positions 3 and 5 and both rows present under this
		// card, both counts are 1 and the method returns true.
		int num1 = sqLiteDatabase.update(TABLE_NAME, fromvalues, "CardID" + "=? and "+ Collect._ID + " = ?", new String[] { cardID,String.valueOf(toposition) }); 
		int num2 = sqLiteDatabase.update(TABLE_NAME, tovalues, "CardID" + "=? and "+ Collect._ID + " = ?", new String[] { cardID,String.valueOf(fromposition) });
		if (num1>0 && num2 >0) {
			return true;
		}
		return false;
	}
	
	public void update(String cardID,int state,String assertid){

		// SQLite column names are case-insensitive, so PLAYSTATE and ASSETID match the lower-case
		// columns; the bind array lists assertid before cardID to follow the placeholder order.
		String sql1="update  "+TABLE_NAME + " set PLAYSTATE = "+state+"  where ASSETID = ? and CardID = ? ;";
		sqLiteDatabase.execSQL(sql1, new Object[]{ assertid, cardID });
	}
	
	public void execSql(String sql){
		sqLiteDatabase.execSQL(sql);
	}
	
	public void closeDb(){
		sqLiteDatabase.close();
	}
}
