package com.quadatec.supervod.rcserver;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.quadatec.mina.client.MinaClient;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.rcserver.define.MessageType;
import com.quadatec.supervod.rcserver.define.MsgHandler;
import com.quadatec.supervod.rcserver.define.PacketHeader;
import com.quadatec.supervod.rcserver.request.AdjustVolume;
import com.quadatec.supervod.rcserver.request.ApplyRcm;
import com.quadatec.supervod.rcserver.request.Content;
import com.quadatec.supervod.rcserver.request.ModifyGroup;
import com.quadatec.supervod.rcserver.request.ObtainGroup;
import com.quadatec.supervod.rcserver.request.PlayControl;
import com.quadatec.supervod.rcserver.request.PlayList;
import com.quadatec.supervod.rcserver.request.PlaySingle;
import com.quadatec.supervod.rcserver.request.PlayTVLive;
import com.quadatec.supervod.rcserver.request.StartService;
import com.quadatec.supervod.util.ArraysUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 遥控服务器(GS、RCM)的代理：一条连接，请求为包头+UTF-8 JSON包体，应答经MsgHandler交给监听的Handler
 */
public class RcProxy {

	private Context context;

	private MinaClient client = new MinaClient();

	private Gson gson = new Gson();

	public RcProxy(Context context) {
		this.context = context;
	}

	/**
	 * 应答与连接错误交给handler(MsgHandler)
	 */
	public void setListener(Handler handler) {
		client.setEventListener(new MsgHandler(handler, context));
	}

	/**
	 * 连接GS或RCM，阻塞到连上或失败
	 */
	public boolean connectRcServer(String ip, int port) {
		return client.connect(ip, port);
	}

	/**
	 * 断开连接，未连接时什么也不做
	 */
	public void disconnect() {
		client.close();
	}

	/**
	 * 向GS申请RCM
	 */
	public void applayRCMService(String user, String psd, String gsIp) {
		send(MessageType.APPLY_RCMIP, new ApplyRcm(user, psd, gsIp));
	}

	public void obtainGroup(String smartCardId, String psd) {
		send(MessageType.OBTAINGROUP, new ObtainGroup(smartCardId, psd));
	}

	public void modifyGroup(String smartCardId, String psd, int serviceGroup) {
		send(MessageType.MODIFYGROUP, new ModifyGroup(smartCardId, psd, serviceGroup));
	}

	/**
	 * 以GS发给的授权码启动RCM
	 */
	public void startService(byte[] authorizationCode) {
		send(MessageType.START_SERVICE, new StartService(authorizationCode));
	}

	public void playSingle(String contentID, String name, int validField, int nptBegin) {
		send(MessageType.PLAY_SINGLE, new PlaySingle(toContent(contentID, name), validField, nptBegin));
	}

	/**
	 * 把播放列表发给机顶盒
	 */
	public void backPlayList(String listID, int listType, int nptBegin, int nptEnd, int playingIndex,
			int validField, List<MediaAsset> contentList, int loopMode) {
		List<Content> contents = new ArrayList<Content>();
		for (MediaAsset asset : contentList) {
			contents.add(toContent(asset.getId(), asset.getName()));
		}
		send(MessageType.PLAY_LIST, new PlayList(listID, listType, nptBegin, nptEnd, playingIndex,
				validField, contents, loopMode));
	}

	/**
	 * npt(秒)只对Seek有效
	 */
	public void playControl(PlayControl.PlayControlType controlType, int npt) {
		send(MessageType.PLAY_CONTROL, new PlayControl(controlType, npt));
	}

	public void adjustVolume(int volume) {
		send(MessageType.ADJUST_VOLUME, new AdjustVolume(volume));
	}

	public void stopPlay() {
		send(MessageType.STOP_PLAY, new Object());
	}

	public void playTVLiveChannel(String channelId) {
		send(MessageType.PLAY_TVLIVE, new PlayTVLive(channelId));
	}

	private Content toContent(String contentID, String name) {
		Content content = new Content();
		content.contentID = contentID;
		content.name = name;
		return content;
	}

	private void send(MessageType type, Object request) {
		byte[] body = gson.toJson(request).getBytes(Charset.forName("UTF-8"));
		client.send(ArraysUtil.concat(new PacketHeader().getBytes(type.getMessageId(), body.length), body));
	}
}
