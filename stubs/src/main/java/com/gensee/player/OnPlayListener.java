// Stand-in for the live-class SDK (not served here): the live service's events to the app.
package com.gensee.player;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.MedalPraiseResult;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

/**
 * Every event method is abstract, so an implementer must define each one, even for events it
 * ignores.
 */
public interface OnPlayListener {
    void onJoin(int result);

    void onUserJoin(UserInfo info);

    void onUserLeave(UserInfo info);

    void onUserUpdate(UserInfo info);

    void onReconnecting();

    void onLeave(int reason);

    void onCaching(boolean isCaching);

    void onErr(int errCode);

    void onDocSwitch(int docType, String docName);

    void onVideoBegin();

    void onVideoEnd();

    void onPublish(boolean isPlaying);

    void onPageSize(int pos, int w, int h);

    void onPublicMsg(BroadCastMsg msg);

    void onLiveText(String language, String text);

    void onRollcall(int timeOut);

    void onLottery(int cmd, String info);

    void onInvite(int type, boolean isOpen);

    void onMicNotify(int notify);

    void onIdcList(List<PingEntity> list);

    void onAudioLevel(int level);

    void onRosterTotal(int total);

    void onVideoDataNotify();

    void onVideoSize(int width, int height, boolean isAs);

    void onSubject(String subject);

    void onFileShare(int fileId, String fileName, String fileUrl);

    void onFileShareDl(int fileId, String fileName, String fileUrl);

    void onCameraNotify(int notify);

    void onScreenStatus(boolean enabled);

    void onModuleFocus(int module);

    void onThirdVote(String url);

    void onRewordEnable(boolean enable, boolean reward);

    void onRedBagTip(RewardResult result);

    void onMedalPraise(MedalPraiseResult result);

    void onGotoPay(PayInfo info);

    void onGetUserInfo(UserInfo[] users);

    void onLiveInfo(LiveInfo info);

    void onHongbaoEnable(boolean enable);

    void onDoubleTeacherStatusChange(int status);
}
