/*
 * Adds a prepared programme to the current user's channel list in the local MyChannel store after
 * a series of checks, then calls MyChannelUtil.deliverPlayList. The constructor copies play-state
 * fields from the application. addChannelData(PrepareChannel) then checks, in order, that the
 * set-top box can play the asset, that the stored list has room, and whether the playlist is
 * currently playing. When it is playing, an AuthChargeTask result comes back through the handler,
 * which inserts the row only if the charge check passes. Otherwise the row is inserted at once.
 */
package com.quadatec.supervod.activity.detail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.channel.MyChannel;
import com.quadatec.supervod.activity.channel.MyChannelUtil;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.bean.PrepareChannel;
import com.quadatec.supervod.pay.AlertMessage;
import com.quadatec.supervod.pay.AuthChargeTask;
import com.quadatec.supervod.rcserver.request.PlayList;

import java.util.List;

public class AddChannel {
	
	private Context context;
	private SuperVodApplication application;
	private PrepareChannel prepareChannel;
	/**
	 * Play-state copies taken from the application. totalchanneltimeAndNum compares them against
	 * stored rows to find curPosition, and isPlayList reads them again before comparing.
	 */
	private String curContentId="";
	private String curListId;
	private int curlistType;
	private boolean playStatus;
	private String listId;
	private int listType;
	/**
	 * Index of the stored row whose assetId matches the content playing in this playlist. It keeps
	 * its previous value (0 at first) when no row matches.
	 */
	private int curPosition;

	/**
	 * Receives charge-check results. A Handler built without a Looper argument uses the Looper of
	 * the thread that constructs AddChannel, so that thread must have one.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				
				// what 0 carries an error string, which is shown as a toast unless it is null or
				// empty.
				case 0:
	
					String errMessage = (String)msg.obj;
					
					showMessage(errMessage);
					
					break;
					
				// what 3 carries a PayCharge list. Only the first entry counts, and a null or
				// empty list does nothing.
				case 3:
					
					List<PayCharge> list2 = (List<PayCharge>)msg.obj;
					
					if(null != list2 && list2.size()>0)
					{
						PayCharge payCharge = list2.get(0);
					
						// A non-empty state code shows the server's message in an alert, and
						// nothing is stored.
						if ((payCharge.getStateCode() != null && !payCharge
								.getStateCode().equals(""))) {
		
							AlertMessage message = new AlertMessage(context,
									payCharge.getStateMsg());
							message.show();
							
						} else {
							
							addChannelData();
							MyChannelUtil myChannelUtil = new MyChannelUtil(context,application);
							myChannelUtil.deliverPlayList();

						}
					}
	
					break;
					
				case 1:
					
					List<AuthCharge> list1 = (List<AuthCharge>)msg.obj;
			
					if(null != list1 && list1.size()>0)
					{
						AuthCharge authCharge = list1.get(0);
						
						// Unlike case 3, a non-zero price also blocks the insert. For example, an
						// empty state code with price 5 still shows the alert instead of adding
						// the row.
						if ((authCharge.getStateCode() != null && !authCharge
								.getStateCode().equals("")) || authCharge.getPrice() != 0) {
		
							AlertMessage message = new AlertMessage(context,
									authCharge.getStateMsg());
							message.show();
							
						} else {
							
							addChannelData();
							MyChannelUtil myChannelUtil = new MyChannelUtil(context,application);
							myChannelUtil.deliverPlayList();

						}
					}
	
					break;
			}
	
		}
	};



	public AddChannel(Context context,SuperVodApplication application) {
		this.context = context;
		this.application = application;
		
		// The copy is taken once here. totalchanneltimeAndNum relies on these values, while
		// isPlayList re-reads them from the application.
		initplaystateinfo();
	}


	/**
	 * Stores the asset, which the later insert reads, then runs the checks. It must be called
	 * before the handler gets a result, because both insert paths read prepareChannel.
	 */
	public void addChannelData(PrepareChannel prepareChannel)
	{

		this.prepareChannel = prepareChannel;

		showPrepareChannelData();
	}


	private void initplaystateinfo() {
		curListId = application.curListId;
		curContentId = application.curContentId;
		curlistType = application.listType;
		playStatus = application.playStatus;
		listId = application.listId;
		// listType is always the PlayList type, so later comparisons ask whether the playing list
		// is of that type.
		listType = PlayList.PlayListType.PlayList.getType();
	}

	private void showPrepareChannelData() {
		// The first failed check shows a toast and stops: playable on this box, then capacity,
		// then the playlist check that picks the charged or direct path.
		if (isPlayTv()) {

			if (totalchanneltimeAndNum()) {
				if (isPlayList()) {

					// The insert is deferred to the handler, which receives this task's result.
					new AuthChargeTask(context, handler, application)
							.execute(prepareChannel.getAssetId());
				} else
				{
					// When the playlist is not playing, no charge check is made, and the asset is
					// stored and delivered immediately.
					addChannelData();
					MyChannelUtil myChannelUtil = new MyChannelUtil(context,application);
					myChannelUtil.deliverPlayList();
				}
			} else {
				showMessage(context.getResources()
						.getString(R.string.progress_overload));
			}

		} else {

			showMessage(context.getResources().getString(
					R.string.detail_noplaytv));
		}
	}

	/**
	 * Writes one row for the current user with the asset's fields and playstate 0.
	 * totalchanneltimeAndNum reads back the same column names.
	 */
	private void addChannelData() {

		MyChannel myChannel = MyChannel.getNewInstance(context);
		ContentValues values = new ContentValues();
		values.put("CardID",
				application.curuser.user);
		values.put("title",
				prepareChannel.getTitle());
		values.put("info",
				prepareChannel.getInfo());
		values.put("poster",
				prepareChannel.getPoster());
		values.put("recommendRank",
				prepareChannel.getRecommendRank());
		values.put("descrip",
				prepareChannel.getDescrip());
		values.put("volumes",
				prepareChannel.getVolumes());
		values.put("assetId",
				prepareChannel.getAssetId());
		values.put("hasHD",
				prepareChannel.getSupportPlayType().getHD());
		values.put("hasSD",
				prepareChannel.getSupportPlayType().getSD());
		values.put("hasPhone",
				prepareChannel.getSupportPlayType().getPhone());
		values.put("hasPad",
				prepareChannel.getSupportPlayType().getPad());
		values.put("runtime",
				prepareChannel.getRuntime());
		values.put("playstate", 0);

		myChannel.addMyChannel(application.curuser.user, values, application);
	}

	private boolean isPlayList() {
		curListId = application.curListId;
		curlistType = application.listType;
		playStatus = application.playStatus;
		listId = application.listId;
		listType = PlayList.PlayListType.PlayList.getType();
		// True only when playback is on, the playing list id equals the stored list id ignoring
		// case, and the playing list type is the PlayList type.
		return playStatus && curListId.equalsIgnoreCase(listId)
				&& curlistType == listType;
	}

	private boolean totalchanneltimeAndNum() {

		MyChannel myChannel = MyChannel.getNewInstance(context);
		Cursor cursor = myChannel.queryMyChannel(application.curuser.user);

		// The row count is taken before iterating. An empty cursor skips the loop, so the method
		// returns true.
		int num = cursor.getCount();

		cursor.moveToFirst();
		long runtime = 0;
		for (int i = 0; i < cursor.getCount(); i++) {
			runtime = runtime
					+ cursor.getLong(cursor
							.getColumnIndex("runtime"));
			MediaAsset mediaAsset = new MediaAsset();
			mediaAsset.setName(cursor.getString(cursor
					.getColumnIndex("title")));
			mediaAsset.setPoster(cursor.getString(cursor
					.getColumnIndex("poster")));
			mediaAsset
					.setGrade(cursor.getFloat(cursor
							.getColumnIndex("recommendRank")));
			mediaAsset.setDescrip(cursor.getString(cursor
					.getColumnIndex("descrip")));
			mediaAsset.setVolumes(cursor.getInt(cursor
					.getColumnIndex("volumes")));
			mediaAsset.setAssetId(cursor.getString(cursor
					.getColumnIndex("assetId")));
			MediaAsset.MediaType mediaType = (new MediaAsset()).new MediaType();
			mediaType.setHD(cursor.getInt(cursor
					.getColumnIndex("hasHD")));
			mediaType.setSD(cursor.getInt(cursor
					.getColumnIndex("hasSD")));
			mediaType.setPhone(cursor.getInt(cursor
					.getColumnIndex("hasPhone")));
			mediaType.setPad(cursor.getInt(cursor
					.getColumnIndex("hasPad")));
			mediaAsset.setMediaType(mediaType);
			mediaAsset.setRunTime(cursor.getLong(cursor
					.getColumnIndex("runtime")));

			// Marks the row of the content currently playing in this same playlist. If several
			// rows match, the last index wins.
			if (null != listId
					&& null != curContentId
					&& playStatus
					&& listId.equalsIgnoreCase(curListId)
					&& listType == curlistType
					&& curContentId
							.equalsIgnoreCase(cursor.getString(cursor
									.getColumnIndex("assetId")))) {

				curPosition = i;
			}

			cursor.moveToNext();
		}
		cursor.close();

		// Requires fewer than 10 rows and total runtime below 10*60*60 = 36000. For example, 9
		// rows totalling 35999 pass, but 10 rows, or a total of 36000, fail.
		return num < 10 && runtime < 10 * 60 * 60;
	}

	private boolean isPlayTv() {

		String stbType = SuperVodApplication.stbType;

		// An HD box accepts assets flagged HD or SD, and an SD box only SD. Any other stbType
		// accepts none, and the type comparisons ignore case.
		if (stbType.equalsIgnoreCase("HD"))
			return prepareChannel.getSupportPlayType().getHD() == 1
					|| prepareChannel.getSupportPlayType().getSD() == 1;
		else if (stbType.equalsIgnoreCase("SD"))
			return prepareChannel.getSupportPlayType().getSD() == 1;
		return false;
	}

	private void showMessage(String message) {
		if (null != message && !message.equals(""))
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}


}
