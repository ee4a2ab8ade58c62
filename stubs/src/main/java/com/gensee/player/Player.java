// Stand-in for the live-class SDK's player (not served here). The live service is a plain stand-in
// with no media: join checks its InitParam and answers on the main thread (onErr -107 without
// parameters or room number, -100 without domain, -106 without service type; else onJoin 6),
// leave answers onLeave 1, and each request is logged and answered through its OnTaskRet
// (success while joined). No video, audio, documents or chat arrive, so the views and the
// receive switches have nothing to do.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;
import com.gensee.media.IVideoIndication;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSChatView;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSLocalVideoView;
import com.gensee.view.GSQaView;

public class Player {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;
    private boolean joined;

    public void join(Context context, InitParam param, OnPlayListener listener) {
        this.listener = listener;
        int err = param == null || TextUtils.isEmpty(param.getNumber()) ? -107
                : TextUtils.isEmpty(param.getDomain()) ? -100
                : param.getServiceType() == null ? -106 : 0;
        main.post(() -> {
            if (err != 0) {
                listener.onErr(err);
            } else {
                joined = true;
                listener.onJoin(6);
            }
        });
    }

    public void leave() {
        OnPlayListener l = listener;
        joined = false;
        if (l != null) main.post(() -> l.onLeave(1));
    }

    public void release(Context context) {
        joined = false;
        listener = null;
    }

    private void ack(String request, OnTaskRet ret) {
        boolean ok = joined;
        GenseeLog.d(request + (ok ? "" : " (not joined)"));
        if (ret != null) main.post(() -> ret.onTaskRet(ok, 0, null));
    }

    public void handUp(boolean up, OnTaskRet ret) {
        ack("handUp " + up, ret);
    }

    public void rollCallAck(boolean accept, OnTaskRet ret) {
        ack("rollCallAck " + accept, ret);
    }

    public void inviteAck(int type, boolean accept, OnTaskRet ret) {
        ack("inviteAck " + type + " " + accept, ret);
    }

    public void openMic(Context context, boolean open, OnTaskRet ret) {
        ack("openMic " + open, ret);
    }

    public void openCamera(Context context, boolean open, OnTaskRet ret) {
        ack("openCamera " + open, ret);
    }

    public void videoSet(boolean value) {
    }

    public void audioSet(boolean value) {
    }

    public void setGSDocViewGx(GSDocViewGx view) {
    }

    public void setGSVideoView(IVideoIndication view) {
    }

    public void setLocalVideoView(GSLocalVideoView view) {
    }

    public void setGSChatView(GSChatView view) {
    }

    public void setGSQaView(GSQaView view) {
    }
}
