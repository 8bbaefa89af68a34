/*
 * Runs as a background Android service that keeps the app's shared play state in step with a
 * remote control server. On create it registers its handler as the application proxy's listener,
 * so each reply from that server reaches handleMessage. There each reply is cast by its message
 * type and used to update fields on the shared application object, such as play status, current
 * content, list and name. It may then show or cancel one ongoing notification, and finally
 * rebroadcasts the reply under a permission. An apply reply carries a new server address and
 * authorization code, so the service reconnects on a background task and sends the start request.
 */
package com.quadatec.supervod.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.play.PlayTV;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.rcserver.define.MessageCode;
import com.quadatec.supervod.rcserver.request.Content;
import com.quadatec.supervod.rcserver.request.PlayList;
import com.quadatec.supervod.rcserver.response.ApplyRcm;
import com.quadatec.supervod.rcserver.response.ObtainGroup;
import com.quadatec.supervod.rcserver.response.PlayControl;
import com.quadatec.supervod.rcserver.response.PlaySingle;
import com.quadatec.supervod.rcserver.response.StartService;
import com.quadatec.supervod.rcserver.response.SuperModel;
import com.quadatec.supervod.rcserver.response.SystemMsg;
import com.quadatec.supervod.util.HDKeyMenu;

import java.util.List;

public class VideoService extends Service {
    
    /**
     * Value of the "type" extra that makes onStart show the now-playing notification for the name
     * in the extras.
     */
    public static final int BACK = 0x00;

    private SuperVodApplication application;

    private NotificationManager notificationMrg;

    /**
     * Set from a successful apply reply just before ConnetRcServerTask runs, and read by that task
     * when it sends the start request.
     */
    private byte[] authorizationCode;

    /**
     * Holds the operation codes that each reply's operationCode is compared against.
     */
    private MessageCode msgCode;

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        application = (SuperVodApplication) getApplication();
        // Must run before any reply arrives, since the handler is the only path by which proxy
        // replies reach this service.
        application.proxy.setListener(handler);
        notificationMrg = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        msgCode = new MessageCode(this);
        context = VideoService.this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent == null)
            return;
        // A missing extra gives -1, which falls to the default branch and does nothing.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case BACK:
                Bundle bu = intent.getExtras();
                // For type BACK the extras are assumed present; the name is read under the key
                // HDKeyMenu.KeyEnum.name.
                String name = bu.getString(HDKeyMenu.KeyEnum.name.toString());
                displayNotificationMessage(name);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the ongoing notification, which the user cannot dismiss, and closes the server
        // connection so neither outlives the service.
        notificationMrg.cancel(R.id.app_notification_id);
        application.proxy.disconnect();
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported, so the service is used only through start intents.
        return null;
    }
    
    private void displayNotificationMessage(String name) {
        // For a name "News" the ticker becomes the live_now_play string, then ":", then "News".
        String tickerText = context.getResources().getString(R.string.live_now_play)+":"+name;
        // One notification id is reused, so a new title replaces the old one instead of stacking.
        notificationMrg.cancel(R.id.app_notification_id);
        Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
        // An ongoing event stays until cancel is called for this id in onDestroy, in the reset
        // paths or here.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.tickerText = tickerText;

        Intent notificationIntent = new Intent(this, PlayTV.class);
        notificationIntent.putExtra("notification", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps one pending intent for PlayTV and refreshes its extras;
        // CLEAR_TOP brings back an existing PlayTV instead of stacking another.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), tickerText, contentIntent);

        notificationMrg.notify(R.id.app_notification_id, notification);
    }
    
    /**
     * Runs on the thread whose looper created the service, so the shared application fields are
     * updated from that thread.
     */
    private Handler handler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {
            Log.i("wanglin","------------handler");
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // An "exception" key takes precedence; a bundle holding both keys is treated only
                // as a failure.
                if (bundle.containsKey("exception")) { // 连接失败
                    notificationMrg.cancel(R.id.app_notification_id);
                    setDefaultStatus();
                } else if (bundle.containsKey("data")) {
                    SuperModel response = (SuperModel) bundle.getSerializable("data");
                    Log.i("wanglin",response.msgType.toString()+"+++++++++");
                    
                    // Each case casts to the reply class for that type; a reply whose class does
                    // not match its type would throw ClassCastException here.
                    switch (response.msgType) {
                        case APPLY_RCMIP:
                            ApplyRcm applyRcm = (ApplyRcm) response;
                            VideoService.this.handleApplyRcm(applyRcm);
                            break;

                        case OBTAINGROUP:
                            ObtainGroup obtainGroup = (ObtainGroup) response;
                            VideoService.this.handleObtainGroupStatus(obtainGroup);
                            break;

                        case MODIFYGROUP:
                            VideoService.this.handleModifyGroupStatus(response);
                            break;

                        case START_SERVICE:
                            StartService start = (StartService) response;
                            // Volume support is copied only on success; any other code
                            // leaves the previous value in place.
                            if (start.operationCode == msgCode.SUCCESS) {
                                
                                application.supportVolume = start.volume;
                                
                            }
                            // The notification appears only when the start reply reports success
                            // and state 2, using the name just stored in curName.
                            boolean isSuccess = VideoService.this.handleStartServiceStatus(start);
                            if (isSuccess) {
                                displayNotificationMessage(application.curName);
                            }
                            break;
                            
                        case SYSTEM_MSG:
                            SystemMsg systemMsg = (SystemMsg)response;
                            VideoService.this.handleSystemMsgStatus(systemMsg);
                            break;
                            
                        case QUERY_STATUS:
                            // A status query runs the same state update as a start, but it neither
                            // copies volume nor refreshes the notification.
                            StartService query = (StartService) response;
                            VideoService.this.handleStartServiceStatus(query);
                            break;

                        case PLAY_SINGLE:
                            PlaySingle playSingle = (PlaySingle) response;
                            VideoService.this.handlePlaySingleStatus(playSingle);
                            break;

                        case PLAY_LIST:
                            PlaySingle playList = (PlaySingle) response;
                            VideoService.this.handlePlayListStatus(playList);
                            break;

                        case PLAY_CONTROL:
                            PlayControl playControl = (PlayControl) response;
                            VideoService.this.handlePlayControlStatus(playControl);
                            break;

                        case STOP_PLAY:
                            VideoService.this.handleStopPlayStatus(response);
                            break;

                        case PLAY_TVLIVE:
                            Log.i("wanglin",response.msgType.toString()+"----------333333");
                            VideoService.this.handlePlayTVLiveChannelStatus(response);
                            Log.i("wanglin",response.msgType.toString()+"----------444444");
                            break;
                        default:
                            break;
                    }
                }
                // Sent for every non-null bundle, after the state update, so receivers read the
                // new application fields; only receivers holding the permission get it.
                Intent intent = new Intent("com.quadatec.hd.broadcast.playreceiver");
                intent.putExtras(bundle);
                VideoService.this.sendBroadcast(intent, Constants.VIDEOSERVICE_PERMISSION);
            }
        };
    };

    protected void handleApplyRcm(ApplyRcm response) {
        // The current connection is always closed first; on success a new one is opened
        // to the returned address and port.
        application.proxy.disconnect();
        if (response.operationCode == msgCode.SUCCESS) {
            application.rcServerIp = response.rcmIP;
            application.rcServerPort = response.rcmPort;
            authorizationCode = response.authorizationCode;
            new ConnetRcServerTask().execute();
        } else {
            setDefaultStatus();
        }
    }

    private void handleSystemMsgStatus(SystemMsg response) {
        // A playing report records the content and list, and then refreshes the notification with
        // the content name.
        if (response.operationCode == msgCode.IK_MESSAGE_CODE_STATE_PLAYING) {
            application.curContentId = response.content.contentID;
            application.curName = response.content.name;
            application.curListId = response.listID;
            // State 1 clears playStatus and state 2 sets it; any other state keeps the previous
            // value.
            if (response.state == 1) {
                application.playStatus = false;
                
            } else if (response.state == 2) {
                application.playStatus = true;
            }
            displayNotificationMessage(response.content.name);
        } else if (response.operationCode == msgCode.IK_MESSAGE_CODE_STATE_PLAY_FINISH
            || response.operationCode == msgCode.IK_MESSAGE_CODE_SYSTEM_ERROR
            || response.operationCode == msgCode.IK_MESSAGE_CODE_RESOURCE_LACK
            || response.operationCode == msgCode.IK_MESSAGE_CODE_OTHERPLACE_LOGIN
            || response.operationCode == msgCode.IK_MESSAGE_CODE_OPERATION_TIMEOUT
            || response.operationCode == msgCode.IK_MESSAGE_CODE_APP_EXIT) {
            notificationMrg.cancel(R.id.app_notification_id);
            setDefaultStatus();
        } else if (response.operationCode == msgCode.IK_MESSAGE_CODE_LIST_ALL_PLAY_FINISH) {
            notificationMrg.cancel(R.id.app_notification_id);
            setDefaultStatus();
        }
    }

    protected void handlePlayControlStatus(PlayControl response) {
        // These errors reset the state and disconnect no matter what kind of list is playing.
        if (response.operationCode == msgCode.IK_SYSTEM_LEVEL_SYSTEM_ERROR
            || response.operationCode == msgCode.IK_SYSTEM_LEVEL_RESOURCE_LACK
            || response.operationCode == msgCode.IK_APP_LEVEL_SESSION_INVALID) {
            setDefaultStatus();
        } else if (response.operationCode == msgCode.IK_SYSTEM_LEVEL_SYSTEM_BUSY) {
            // A busy reply resets the state only outside list mode; in list mode the current state
            // is kept.
            if (application.listType == PlayList.PlayListType.NonList.getType()) {
                setDefaultStatus();
            }
        } else if (response.operationCode == msgCode.SUCCESS) {
            application.playStatus = true;
            application.curContentId = response.content.contentID;
            application.curName = response.content.name;
        }
    }

    /**
     * Every stop reply resets the state and closes the connection.
     */
    protected void handleStopPlayStatus(SuperModel response) {
        if (application.curListId.equalsIgnoreCase(application.listId)) {
            if (application.listType == PlayList.PlayListType.PlayList.getType()) {
                
            }
        }
        setDefaultStatus();
    }

    protected void handlePlaySingleStatus(PlaySingle response) {
        if (response.operationCode == msgCode.SUCCESS) {
            application.playStatus = true;
            application.curContentId = response.content.contentID;
            application.curName = response.content.name;
            Log.i("wanglin", "----"+response.content.name);
        } else {
            setDefaultStatus();
        }
    }

    /**
     * On resource-missing or terminal-type-invalid codes the state and connection are left as they
     * are; other failures reset and disconnect.
     */
    protected void handlePlayListStatus(PlaySingle response) {
        if (response.operationCode == msgCode.SUCCESS) {
            application.playStatus = true;
            application.curContentId = response.content.contentID;
            application.curName = response.content.name;
        } else if (response.operationCode == msgCode.IK_APP_LEVEL_RESOURCE_NOEXIST) {

        } else if (response.operationCode == msgCode.IK_APP_LEVEL_TERMINAL_TYPE_INVALID) {

        } else {
            setDefaultStatus();
        }
    }

    /**
     * 处理查询状态和START_SERVICE状态
     * 
     * @param response
     */
    protected boolean handleStartServiceStatus(StartService response) {
        boolean flag = false;
        // Both success and state 2 are required; success with any other state takes the reset
        // branch.
        if (response.operationCode == msgCode.SUCCESS && response.state == 2) {
            String contentID = "";
            String name = "";
            List<Content> contentList = response.contentList;
            // A null list stores empty id and name strings. Otherwise playingIndex must be a valid
            // index, for example 1 when the list has two items, or get throws.
            if (contentList != null) {
                contentID = contentList.get(response.playingIndex).contentID;
                name = contentList.get(response.playingIndex).name;
            }
            application.playStatus = true;
            application.curListId = response.listID;
            application.listType = response.listType;
            application.curContentId = contentID;
            application.curName = name;
            flag = true;
        } else {
            // Clears the state but keeps the connection open, unlike setDefaultStatus.
            setDefaultStatusDisconnect();
        }
        // True only for success together with state 2.
        return flag;
    }

    /**
     * Success only sets playStatus; the current content and name fields are not changed here.
     */
    protected void handlePlayTVLiveChannelStatus(SuperModel response) {
        if (response.operationCode == msgCode.SUCCESS) {
            application.playStatus = true;
        } else {
            setDefaultStatus();
        }
    }

    /**
     * Receiving this reply closes the connection; the reply itself still goes out in the
     * broadcast.
     */
    protected void handleObtainGroupStatus(ObtainGroup response) {
        application.proxy.disconnect();
    }

    protected void handleModifyGroupStatus(SuperModel response) {
        application.proxy.disconnect();
    }

    /**
     * Returns the shared state to idle: not playing, empty ids and name, non-list type, then
     * closes the proxy connection.
     */
    private void setDefaultStatus() {
        application.playStatus = false;
        application.curContentId = "";
        application.curListId = "";
        application.listType = PlayList.PlayListType.NonList.getType();
        application.curName = "";
        application.proxy.disconnect();
    }
    
    /**
     * Same reset as setDefaultStatus but without the disconnect, for replies after which the
     * session should stay connected.
     */
    private void setDefaultStatusDisconnect() {
        application.playStatus = false;
        application.curContentId = "";
        application.curListId = "";
        application.listType = PlayList.PlayListType.NonList.getType();
        application.curName = "";
    }

    /**
     * Runs the connect off the main thread. It depends on rcServerIp, rcServerPort and
     * authorizationCode having been set by handleApplyRcm before execute.
     */
    private class ConnetRcServerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The start request is sent only after a successful connect; if the connect fails,
            // nothing further happens here.
            if (application.proxy.connectRcServer(application.rcServerIp, application.rcServerPort)) {
                application.proxy.startService(authorizationCode);
                Log.i("wanglin", "startService");
            }
            return null;
        }
    }
}
