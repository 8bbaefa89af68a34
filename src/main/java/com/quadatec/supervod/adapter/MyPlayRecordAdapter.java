/*
 * Lists play records and lets a tap on a row's resume label start playback again. getView picks
 * the label (replay, continue, play next or data error) from the record's position, total time and
 * episode numbers, and shows the terminal it was watched on. A tap stores the record statically,
 * chooses the asset through getPlayFlag and starts GetPlayType, which downloads that asset's
 * supported video types off the UI thread. Back on the UI thread the result is parsed and checked
 * by isPlay; if it passes, it is published through static fields and AuthChargeTask is started
 * with the shared Handler.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.play.ExternalPlay;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.RecordAsset;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.pay.AlertMessage;
import com.quadatec.supervod.pay.AuthChargeTask;
import com.quadatec.supervod.util.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlayRecordAdapter extends CommonAdapter {

	private List<RecordAsset> mListItem = new ArrayList<RecordAsset>();
    private Context mContext;
    private boolean mIsEdit = false;
    private MyPlayRecordListItemViewHolder holder;
    /**
     * These are static, so every instance shares them, and code elsewhere reads them through the
     * static getters after a play attempt; the latest attempt overwrites earlier ones.
     */
    private static MediaAsset.MediaType supportPlayType;
    private static ExternalPlay.PlayDevices playDevices;
    private static RecordAsset recordAsset;
    /**
     * Used only as the enclosing instance that onPostExecute needs to construct
     * MediaAsset.MediaType objects.
     */
    private MediaAsset mediaAsset = new MediaAsset();
    private SuperVodApplication application;
    /**
     * Passed to AuthChargeTask when playback is authorised.
     */
    private Handler handler;
    private static String playName="";
    private static String playAsset="";
    
    public  MyPlayRecordAdapter(Context context, SuperVodApplication application,Handler handler) {
        super(context);
        this.mContext = context;
        this.application = application;
        this.handler=handler;
    }
    
    public void setPlayRecordList(List<RecordAsset> mListItem) {
        this.mListItem = mListItem;
        notifyDataSetChanged();
    }
     
    /**
     * Redraws the list so every visible row shows or hides its edit marker at once.
     */
    public void setEditState(boolean isEdit){
		this.mIsEdit = isEdit;
		notifyDataSetChanged();
	}
	public boolean getEditState(){
		return mIsEdit;
	}
	
    @Override
    public int getCount() {
        // The list must not be null: setPlayRecordList accepts any list, and size is called on it
        // directly.
        return mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup container) {
    	final RecordAsset item = mListItem.get(position);
              
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myrecord, null);
            holder = new MyPlayRecordListItemViewHolder();
            holder.itemTitle = (TextView) convertView.findViewById(R.id.playrecordtitle);
            holder.itemPlayStatus = (TextView) convertView.findViewById(R.id.record_type);
        	holder.itemStateImge = (ImageView) convertView.findViewById(R.id.editImage);
        	holder.itemContinuePlay = (TextView) convertView.findViewById(R.id.playrecordState);
        	holder.itemPlayImge = (ImageView) convertView.findViewById(R.id.record_image);
        	holder.itemPlayTime = (TextView) convertView.findViewById(R.id.record_time);
        	convertView.setTag(holder);
        } else {
            holder = (MyPlayRecordListItemViewHolder) convertView.getTag();
        }
        
        if(position%2 == 0){
        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.supervod_list_background_black));
        }else{
        	convertView.setBackgroundColor(mContext.getResources().getColor(com.widget.shareplatform.R.color.supervod_list_background_gray));
        }        
        holder.itemTitle.setText(item.getName());
        //续播  剧集中的第一集  剧集中的最后一集
		if ((item.getRecordTime() == 0 || item.getRecordTime() == item.getTotalTime()) && item.getTotalVolume() == 1) {//重播
			holder.itemContinuePlay.setText(mContext.getResources().getString(R.string.user_center_replay));
			holder.itemPlayStatus.setText(outClientType(item.getTerminalType()));
		} else if (item.getRecordTime() > 0 && item.getTotalVolume() == 1) {//续播
			holder.itemContinuePlay.setText(mContext.getResources().getString(R.string.user_center_continue_play));
			holder.itemPlayStatus.setText(outClientType(item.getTerminalType()));
		} else if ((item.getRecordTime() == 0 || item.getRecordTime() == item.getTotalTime()) && item.getVolume() < item.getTotalVolume()) {//播放下一集
			holder.itemContinuePlay.setText(mContext.getResources().getString(R.string.user_center_play_next));
			holder.itemPlayStatus.setText(outClientType(item.getTerminalType()));
		} else if (item.getRecordTime() > 0 && item.getRecordTime() != item.getTotalTime() && item.getVolume() <= item.getTotalVolume()) {//续播
			holder.itemContinuePlay.setText(mContext.getResources().getString(R.string.user_center_continue_play));
			holder.itemPlayStatus.setText(outClientType(item.getTerminalType()));
		} else if ((item.getRecordTime() == 0 || item.getRecordTime() == item.getTotalTime()) && item.getVolume() == item.getTotalVolume()) {//重播
			holder.itemContinuePlay.setText(mContext.getResources().getString(R.string.user_center_replay));
			holder.itemPlayStatus.setText(outClientType(item.getTerminalType()));
		} else {
			holder.itemContinuePlay.setText(mContext.getResources().getString(R.string.data_exception));
			holder.itemPlayStatus.setText(outClientType(item.getTerminalType()));
		} 
		// 编辑按钮控制
		if (mIsEdit) {
			if (item.isSelected()) {
				holder.itemStateImge.setBackgroundResource(R.drawable.record_btn_delete_bg);
			} else {
				holder.itemStateImge.setBackgroundResource(R.drawable.record_btn_undelete_bg);
			}
			holder.itemStateImge.setVisibility(View.VISIBLE);
		} else {
			holder.itemStateImge.setVisibility(View.INVISIBLE);
		}
		displayImage(this.imgUrl + item.getPoster(), holder.itemPlayImge, this.options);
		holder.itemPlayTime.setText(item.getRecordTimeForString(mContext));
		// A new listener is made on every bind and captures this row's record, so a recycled row
		// starts the right playback.
		holder.itemContinuePlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String playAssetId="";
				String name="";
				// Set before any check, so getPlayRecordAsset already returns this record while
				// GetPlayType is running.
				recordAsset=item;
				// On platform levels below 13 a record watched on a phone gets the low-version
				// dialog, and no request is made.
				if(item.getTerminalType() ==2 && Build.VERSION.SDK_INT<13){
					Dialog.showLowVersionDialog(mContext);
				}else{
					int playFlag = getPlayFlag(item); 
					switch (playFlag) {
					case 1:
						playAssetId=item.getAssetId();
						name=item.getName();
						//续播：0 < recordTime < totalTime
						break;
					case 2:
						playAssetId=item.getAssetId();
						name=item.getName();
						//重播：(recordTime == 0 || recordTime == totalTime) && volume == totalvolume
						break;
					case 3:
						playAssetId=item.getNextAssetId();
						name=item.getNetxtTitle();
						//播放下一集：(recordTime == 0 || recordTime == totalTime) && volume != totalvolume
						break;
					default:
						playAssetId=item.getAssetId();
						name=item.getName();
					}
					// The arguments are the asset id and title chosen above, read back as
					// params[0] and params[1].
					new GetPlayType().execute(playAssetId,name);
				}
			}
		});
        return convertView;
    }
    

    
    
    private class MyPlayRecordListItemViewHolder{
    	public TextView itemTitle;  //标题
    	public TextView itemPlayStatus; //播放方式
    	public TextView itemContinuePlay; //续播
    	public ImageView itemPlayImge;//  剧集海报
    	public ImageView itemStateImge; //标记按钮
    	public TextView itemPlayTime;//播放时间
    }
    
    /**
     * Platform类型转换
     * @param type  
     * @return String
     */
    private String outClientType(int type) {
    	// Maps terminal codes 1, 2 and 3 to the TV, mobile and pad strings; any other code gives
    	// an empty label.
    	return type==1?mContext.getResources().getString(R.string.backtv):
    		   type==2?mContext.getResources().getString(R.string.backmobile):
        	   type==3?mContext.getResources().getString(R.string.backpad):"";
    }
    
	public static MediaAsset.MediaType getMediaType() {
		return supportPlayType;
	}
	
	public static ExternalPlay.PlayDevices getPlayDevices() {
		return playDevices;
	}

	public static String getPlayName(){
		return playName;
	}
	
	public static String getPlayAsset(){
		return playAsset;
	}
		
	public static RecordAsset getPlayRecordAsset(){
		return recordAsset;
	}
	/**
	 * Stays at 1 when nothing matches, so recordTime 1500 against totalTime 1200 still resumes the
	 * same asset. recordTime 0 at volume 4 of 10 gives 3 (next episode), and at volume 10 of 10
	 * gives 2 (replay).
	 */
	private int getPlayFlag(RecordAsset item){
		int playFlag=1;
		if (item.getRecordTime() > 0 && item.getRecordTime() < item.getTotalTime() ) {
			playFlag = 1;
		} else if ((item.getRecordTime() == 0 || item.getRecordTime() == item.getTotalTime()) && item.getVolume() == item.getTotalVolume()) {
			playFlag= 2;
		} else if ((item.getRecordTime() == 0 || item.getRecordTime() == item.getTotalTime()) && item.getVolume() != item.getTotalVolume()) {
			playFlag= 3;
		}
		return playFlag;
	}
	/**
	 * As a side effect it stores the target device in the static playDevices. Terminal types 2 and
	 * 3 both map to playPad; any other type returns false and leaves playDevices as it was.
	 */
	private boolean isPlay(RecordAsset item,	MediaAsset.MediaType mtType) {
		boolean isPlay = false;
		if (item.getTerminalType() == 1) {//电视播放
			playDevices=ExternalPlay.PlayDevices.playTv;
			isPlay=isPlayTV(mtType, SuperVodApplication.stbType);
		} else if (item.getTerminalType() == 2) {//手机播放
			playDevices=ExternalPlay.PlayDevices.playPad;
			isPlay = mtType.isSupportPhone() ? true : false;
		} else if (item.getTerminalType() == 3) {//平板播放
			playDevices=ExternalPlay.PlayDevices.playPad;
			isPlay = mtType.isSupportPad() ? true : false;
		}

		return isPlay;
	}
    
	/**
	 * An SD box needs SD content while an HD box accepts SD or HD; any other box type returns
	 * false. stbType must be non-null, since equals is called on it.
	 */
	private boolean isPlayTV(MediaAsset.MediaType mtType, String stbType) {
		if (stbType.equals("SD") && mtType.isSupportSD()) {
			return true;
		} else if (stbType.equals("HD")
				&& (mtType.isSupportSD() || mtType.isSupportHD())) {
			return true;
		} else {
			return false;
		}
	}
	private class GetPlayType extends AsyncTask<String, Void, Integer> {
		String resultType="";
		String errorString;
		String playAssetId;
		String name;
		RecordAsset record = recordAsset; // the record tapped when this task was built
		/**
		 * Runs off the UI thread and only sets fields here; a download failure becomes an error
		 * string and a result of 0 for onPostExecute.
		 */
		protected Integer doInBackground(String... params) {
			int flag = 1;
			playAssetId=params[0];
			name=params[1];
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("assetIds", playAssetId);  
			try {
				resultType = (String) application.downloadInstance.download(application.url_play_types, paramMap,
						HttpRequestType.Get, null);
			} catch (Exception e) {
				errorString = application.errorCodeInstance.getErrorString(e);
				flag = 0;
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread. A fresh MediaType replaces the static one before parsing, so
			// flags from an earlier attempt are not reused; an empty body returns with no check
			// and no alert.
			if (result == 1) {
				supportPlayType= mediaAsset.new MediaType();
				if(resultType==null||resultType.equals("")){
					return;
				}	
				try {
					
					JSONArray jsonArray = new JSONArray(resultType);
					if (jsonArray != null && jsonArray.length() > 0) {
						// Only the first array element is read, and optInt turns each missing key
						// into a flag of 0.
						JSONObject jsonObject = jsonArray.optJSONObject(0);
						JSONObject jsonVideo = jsonObject != null ? jsonObject.optJSONObject("videoTypes") : null;
						if (jsonVideo != null) {
							supportPlayType.setSD(jsonVideo.optInt("hasSD", 0));
							supportPlayType.setHD(jsonVideo.optInt("hasHD", 0));
							supportPlayType.setPhone(jsonVideo.optInt("hasPhone", 0));
							supportPlayType.setPad(jsonVideo.optInt("hasPad", 0));
						}
					}
				} catch (JSONException e) {
					// After a parse error the alert is shown, and execution still reaches the
					// isPlay check with whatever flags were set before the error.
					errorString = application.errorCodeInstance.getErrorString(e);
					AlertMessage alert = new AlertMessage(mContext, errorString);
					alert.show();
				}
				// Uses the record captured when the task was built rather than the static one,
				// because another tap may have replaced recordAsset in the meantime.
				if (!isPlay(record, supportPlayType)) {// 不能播放
					String msg = mContext.getResources().getString(R.string.user_center_playcontinue_error);
					AlertMessage alert = new AlertMessage(mContext, msg);
					alert.show();
				} else {
					// playAsset and playName are set only when the check passes, just before
					// AuthChargeTask starts, and recordAsset again to this task's record. Readers
					// therefore see the asset being authorised.
					playAsset=playAssetId;
					playName=name;
					recordAsset=record;
					new AuthChargeTask(mContext, handler,application)
					.execute(playAssetId);
				}
			} else {
				// When the download failed, the error string built in doInBackground is shown.
				AlertMessage alert = new AlertMessage(mContext,errorString);
				alert.show();
			}
		}
	}
}
