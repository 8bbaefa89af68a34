/*
 * Checks that a prepared asset can play on the chosen device, then asks for charge authorisation
 * and, if the result is free, passes the returned HLS address to ExternalPlay. showPreparePlay
 * stores prepareData, and the handler and play read it again when the reply arrives, so one
 * instance serves one request at a time. Control runs from isPlay to pay, where AuthChargeTask
 * posts to the handler, and handleMessage then either shows an alert or calls play.
 */
package com.quadatec.supervod.activity.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.play.ExternalPlay;
import com.quadatec.supervod.activity.play.ExternalPlay.PlayDevices;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.bean.PrepareData;
import com.quadatec.supervod.pay.AlertMessage;
import com.quadatec.supervod.pay.AuthChargeTask;

import java.util.List;

/**
 * 播放预操作,用于处理播放操作前的逻辑处理, 比如播放校验,计费校验及异常处理,
 * 校验通过后将播放地址连同资源对象和播放平台参数传递给ExternalPlay进行播放处理
 */

public class PreparePlay {

	/**
	 * 应用全局Context
	 */
	private SuperVodApplication application;
	private Context context;

	/**
	 * Set by showPreparePlay and read again when the authorisation result reaches the handler.
	 */
	private PrepareData prepareData;

	public PreparePlay(SuperVodApplication application, Context context) {
		this.application = application;
		this.context = context;
	}

	public void showPreparePlay(PrepareData prepareData) {
		this.prepareData = prepareData;
		showPrepare();
	}

	private void showPrepare() {

		if (isPlay()) {
			pay();
		} else {
			showMessage(context.getResources().getString(
					R.string.detail_nodevice));
		}

	}

	/**
	 * 判断播放平台player类型,进入不同的逻辑验证分支。
	 * 
	 * @return
	 */
	private boolean isPlay() {
		// Any device other than playTv or playPad is refused and gets the no-device message.
		if (prepareData.getPlayDevices() == PlayDevices.playTv)
			return isPlayTv();
		else if (prepareData.getPlayDevices() == PlayDevices.playPad)
			return isPlayPad();
		return false;
	}

	/**
	 * 验证是否支持从电视平台进入播放。 包括验证HD,SD支持
	 * 
	 * @return
	 */
	private boolean isPlayTv() {
		String mediaTypeString = SuperVodApplication.stbType;
		// An HD box accepts HD or SD content, while an SD box needs SD. Any other stbType is
		// refused.
		if (mediaTypeString.equalsIgnoreCase("HD")) {
			return ((prepareData.getSupportPlayType().getHD() == 1) || (prepareData
					.getSupportPlayType().getSD() == 1)) ? true : false;
		} else if (mediaTypeString.equalsIgnoreCase("SD")) {
			return (prepareData.getSupportPlayType().getSD() == 1) ? true
					: false;
		}
		return false;
	}

	/**
	 * 验证是否支持从PAD平台进入播放。
	 * 
	 * @return
	 */
	private boolean isPlayPad() {
		String mediaTypeString = SuperVodApplication.stbType;
		// Pad playback depends only on the phone flag being 1.
		if (prepareData.getSupportPlayType().getPhone() == 1)
			return true;
		else
			return false;
	}

	/**
	 * 验证成功,执行下一步操作:计费验证及后续
	 */
	private void pay() {
		// The task reports its result to the handler below, so the outcome is handled there rather
		// than here.
		AuthChargeTask authTask = new AuthChargeTask(context, handler,
				application);

		authTask.execute(prepareData.getAssertId());

	}


	/**
	 * 消息异步处理句柄 用于处理UI改变等操作
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 0 carries an error string; showMessage shows nothing when that string is null
			// or empty.
			case 0:
				String errCode = (String) msg.obj;
				showMessage(errCode);

				break;
			case 1:
				@SuppressWarnings("unchecked")
				List<AuthCharge> chargeList = (List<AuthCharge>) msg.obj;
				// Only the first entry is used, and a null or empty list does nothing.
				if (chargeList != null && chargeList.size() > 0) {
					AuthCharge authCharge = chargeList.get(0);
					// && binds tighter than ||, so an alert appears when the state code is
					// non-empty or the price is non-zero. For example, an empty code with price 5
					// shows an alert, while an empty code with price 0 plays.
					if (authCharge.getStateCode() != null
							&& !authCharge.getStateCode().equals("")
							|| authCharge.getPrice() != 0) {
						AlertMessage alertMessage = new AlertMessage(context,
								authCharge.getStateMsg());
						alertMessage.show();
					} else {
						String hls = authCharge.getHls();
						prepareData.setHls(hls);

						play();
					}
				}
				break;
			// For a pay result only a non-empty state code blocks playback; the price is not
			// checked.
			case 3:
				@SuppressWarnings("unchecked")
				List<PayCharge> payList = (List<PayCharge>) msg.obj;
				if (payList != null && payList.size() > 0) {
					PayCharge payCharge = payList.get(0);
					if (payCharge.getStateCode() != null
							&& !payCharge.getStateCode().equals("")) {
						AlertMessage alertMessage = new AlertMessage(context,
								payCharge.getStateMsg());
						alertMessage.show();
					} else {
						String hls = payCharge.getHls();
						prepareData.setHls(hls);

						play();
					}
				}
			}
		}
	};

	/**
	 * 消息显示
	 * 
	 * @param str
	 *            显示的消息
	 */
	private void showMessage(String str) {
		if (str != null && !str.equals(""))
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 调用外部播放器播放当前媒资
	 */
	private void play() {
		// Launches the external player with the stored id, name, HLS address, media types and
		// device.
		ExternalPlay externalPlay = ExternalPlay.getNewInstance();
		externalPlay.playSingleVideo(prepareData.getAssertId(),
				prepareData.getName(), prepareData.getHls(),
				prepareData.getSupportPlayType(), 0,
				prepareData.getPlayDevices(), context);
	}

}
