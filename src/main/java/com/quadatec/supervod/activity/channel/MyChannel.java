/*
 * Singleton wrapper around Database that stores a card's saved channels, keyed by card ID and
 * asset ID. It adds entries, deletes them, updates their play-state flags and runs queries. Adding
 * an entry and each single delete report their result with a Toast. Both single-delete methods
 * close the database afterwards; the other methods leave it open. Query methods return cursors
 * that the caller must close.
 */
package com.quadatec.supervod.activity.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.channel.MyChannelUtil.ChannelState;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.MediaAsset.MediaType;
import com.quadatec.supervod.database.Database;

import java.util.List;

public class MyChannel
{

	private Context context;
	private Database db;
	/**
	 * Holds the one shared instance; it is created on the first getNewInstance call.
	 */
	public static MyChannel mychannel;

	private MyChannel(Context context)
	{
		this.context = context;
		db = Database.getNewInstance(context);
	}

	/**
	 * Only the first call's Context is used; later calls ignore their argument and return the same
	 * instance.
	 */
	public static MyChannel getNewInstance(Context context)
	{
		if (mychannel == null)
		{
			mychannel = new MyChannel(context);
		}
		return mychannel;

	}

	public void addMyChannel(String cardID, ContentValues value, SuperVodApplication application)
	{
		// Checks for an existing row with this card and assetId so the same asset is not saved
		// twice. A positive insert result counts as success, and the cursor is closed on every
		// path.
		Cursor cursor = db.queryByAssertid(cardID, value.getAsString("assetId"));
		if (cursor.getCount() <= 0)
		{
			if (db.insert(value) > 0)
			{
				Toast.makeText(context, context.getResources().getString(R.string.mychannel_success), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(context, context.getResources().getString(R.string.mychannel_failture), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(context, context.getResources().getString(R.string.mychannel_repeat), Toast.LENGTH_LONG).show();
		}
		cursor.close();
	}

	public void delMyChannel(String cardID, String _id)
	{
		// Checks for the row by card and asset id, then deletes by _id alone.
		Cursor cursor = db.queryByAssertid(cardID, _id);
		if (cursor.getCount() > 0)
		{
			if (db.delete(_id) > 0)
			{
				Toast.makeText(context, context.getResources().getString(R.string.mychannel_del_success), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(context, context.getResources().getString(R.string.mychannel_del_failture), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(context, context.getResources().getString(R.string.mychannel_del_repeat), Toast.LENGTH_LONG).show();
		}
		cursor.close();
		db.closeDb();

	}

	/**
	 * Deletes directly by card and numeric row id without checking first, and reports success only
	 * when the result is positive.
	 */
	public void delMyChannel(String cardID, int _id)
	{

		if (db.delete(cardID, _id) > 0)
		{
			Toast.makeText(context, context.getResources().getString(R.string.mychannel_del_success), Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(context, context.getResources().getString(R.string.mychannel_del_failture), Toast.LENGTH_LONG).show();
		}
		db.closeDb();

	}

	public void delAllChannel(String cardID)
	{
		db.delete(cardID);
	}

	/**
	 * listflag is read in parallel with assetList, so it must have at least as many entries; each
	 * state is stored as its ordinal.
	 */
	public void update(String cardID, List<MediaAsset> assetList, List<ChannelState> listflag)
	{
		for (int i = 0; i < assetList.size(); i++)
		{
			db.update(cardID, listflag.get(i).ordinal(), assetList.get(i).getId());
		}
	}

	public void update(String cardID, int flag, String assetid)
	{
		db.update(cardID, flag, assetid);
	}

	/**
	 * Inserts one row per item with no duplicate check, unlike addMyChannel.
	 */
	public void insert(String cardID, List<ChannelData> list)
	{
		for (int i = 0; i < list.size(); i++)
		{

			ContentValues value = new ContentValues();
			value.put("CardID", cardID);
			value.put("title", list.get(i).getName());
			value.put("poster", list.get(i).getPosterUrl());
			// Scales the grade by ten, so a grade of 4.5 is stored as 45.0.
			value.put("recommendRank", list.get(i).getGrade() * 10.0F);
			value.put("descrip", list.get(i).getDescrip());
			value.put("volumes", list.get(i).getVolumes());
			value.put("assetId", list.get(i).getId());
			MediaType mediaType = list.get(i).getMediaType();
			value.put("hasHD", mediaType.getHD());
			value.put("hasSD", mediaType.getSD());
			value.put("hasPhone", mediaType.getPhone());
			value.put("hasPad", mediaType.getPad());
			value.put("info", list.get(i).getInfo());
			value.put("runtime", list.get(i).getRuntime());
			value.put("playstate", list.get(i).getPlaystate());
			db.insert(value);
		}
	}

	/**
	 * The returned cursor stays open; the caller must close it.
	 */
	public Cursor queryMyChannel(String cardID)
	{
		Cursor cursor = db.query(cardID);
		return cursor;

	}

	public Cursor queryByAssertid(String cardID, String _id)
	{
		Cursor cursor = db.queryByAssertid(cardID, _id);
		return cursor;

	}

	public void closeDb()
	{
		db.closeDb();
	}
}
