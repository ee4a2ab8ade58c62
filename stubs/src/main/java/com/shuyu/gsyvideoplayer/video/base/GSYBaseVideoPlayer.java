// Stand-in for the GSYVideoPlayer library (not served here): a player view that decodes through
// android.media.MediaPlayer (held by GSYVideoManager) and draws into a TextureView. It inflates the
// subclass's layout, which holds the ids read in init. Window fullscreen moves this same view over
// the activity's content and back.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.lib.R;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Moves one shared MediaPlayer through the states NORMAL, PREPARING, PLAYING, PAUSE, COMPLETE and
 * ERROR. startPlayLogic first releases the previous owner's player, and mp() gives null for any
 * view that no longer owns it. While playing, a one-second tick updates the seek bar on a 0 to 100
 * scale; for example, 30000 ms of 120000 shows 25.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements View.OnTouchListener {
    private static final int NORMAL = 0, PREPARING = 1, PLAYING = 2, PAUSE = 3, COMPLETE = 4, ERROR = 5;
    protected boolean mChangePosition;
    protected boolean mAd;
    private int state;
    private String url;
    private Map<String, String> headers;
    private long seekOnStart;
    private boolean touchWiget, lockLand, rotateViewAuto, showFullAnimation, needLockFull;
    private GSYSampleCallBack callBack;
    private float downX;
    private int downPosition, seekPosition;
    private Surface surface;
    private ViewGroup oldParent;
    private int oldIndex;
    private ViewGroup.LayoutParams oldParams;
    private View start, top, bottom;
    private ImageView back, fullscreen;
    private SeekBar progress;
    private TextView current, total, title;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!mChangePosition && !progress.isPressed()) {
                int pos = getCurrentPositionWhenPlaying(), dur = getDuration();
                progress.setProgress(dur > 0 ? (int) (pos * 100L / dur) : 0);
                current.setText(time(pos));
                total.setText(time(dur));
            }
            if (state == PLAYING) handler.postDelayed(this, 1000);
        }
    };

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected abstract int getLayoutId();

    protected void init(Context context) {
        inflate(context, getLayoutId(), this);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                if (mp() != null) mp().setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (mp() != null) mp().setSurface(null);
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        ViewGroup container = findViewById(R.id.surface_container);
        container.addView(texture);
        container.setOnTouchListener(this);
        start = findViewById(R.id.start);
        start.setOnClickListener(v -> clickStartIcon());
        top = findViewById(R.id.layout_top);
        bottom = findViewById(R.id.layout_bottom);
        back = findViewById(R.id.back);
        fullscreen = findViewById(R.id.fullscreen);
        current = findViewById(R.id.current);
        total = findViewById(R.id.total);
        title = findViewById(R.id.title);
        progress = findViewById(R.id.progress);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int dur = getDuration();
                if (dur > 0) seekTo((int) (seekBar.getProgress() * (long) dur / 100));
            }
        });
    }

    private MediaPlayer mp() {
        GSYVideoManager m = GSYVideoManager.instance();
        return m.owner == this ? m.player : null;
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }

    private void setState(int s) {
        state = s;
        start.setSelected(s == PLAYING);
        handler.removeCallbacks(tick);
        tick.run();
    }

    private void releaseMedia() {
        GSYVideoManager m = GSYVideoManager.instance();
        if (m.player == null) return;
        m.player.release();
        m.player = null;
        m.owner.setState(NORMAL);
    }

    private void seekTo(int ms) {
        mp().seekTo(ms);
        showDragProgressTextOnSeekBar(true, (int) (ms * 100L / getDuration()));
    }

    /**
     * cacheWithPlay and cachePath are ignored, so nothing is cached, unlike the library, which can
     * cache while it plays.
     */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        this.url = url;
        headers = mapHeadData;
        this.title.setText(title);
    }

    public void startPlayLogic() {
        releaseMedia();
        GSYVideoManager m = GSYVideoManager.instance();
        MediaPlayer mp = new MediaPlayer();
        m.player = mp;
        m.owner = this;
        mp.setOnPreparedListener(p -> {
            if (seekOnStart > 0) p.seekTo((int) seekOnStart);
            seekOnStart = 0;
            p.start();
            setState(PLAYING);
            if (callBack != null) callBack.onPrepared(url);
        });
        mp.setOnCompletionListener(p -> onAutoCompletion());
        mp.setOnErrorListener((p, what, extra) -> {
            onError(what, extra);
            return true;
        });
        for (View v : new View[]{top, bottom, start}) v.setVisibility(VISIBLE);
        progress.setEnabled(!mAd);
        setState(PREPARING);
        try {
            if (surface != null) mp.setSurface(surface);
            mp.setDataSource(getContext(), Uri.parse(url), headers);
            mp.prepareAsync();
        } catch (Exception e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void onError(int what, int extra) {
        if (mp() != null) releaseMedia();
        setState(ERROR);
        if (callBack != null) callBack.onPlayError(url);
    }

    public void onAutoCompletion() {
        setState(COMPLETE);
        if (callBack != null) callBack.onAutoComplete(url);
    }

    protected void clickStartIcon() {
        if (state == PLAYING) onVideoPause();
        else if (state == PAUSE) onVideoResume();
        else if (state != PREPARING) startPlayLogic();
    }

    public void onVideoPause() {
        if (state != PLAYING) return;
        mp().pause();
        setState(PAUSE);
    }

    public void onVideoResume() {
        if (state != PAUSE) return;
        mp().start();
        setState(PLAYING);
    }

    public void release() {
        if (mp() != null) releaseMedia();
    }

    protected void hideAllWidget() {
        for (View v : new View[]{top, bottom, start}) v.setVisibility(INVISIBLE);
    }

    protected void showDragProgressTextOnSeekBar(boolean fromUser, int progress) {
        if (fromUser) current.setText(time((int) (progress * (long) getDuration() / 100)));
    }

    /**
     * Only horizontal drags seek here, unlike the library, which also changes brightness and
     * volume with vertical drags.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int dur = getDuration();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = getCurrentPositionWhenPlaying();
                mChangePosition = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (touchWiget && !mAd && dur > 0 && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mChangePosition = true;
                }
                if (mChangePosition) {
                    seekPosition = Math.max(0, Math.min(dur, downPosition + (int) (dx * dur / v.getWidth())));
                    progress.setProgress((int) (seekPosition * 100L / dur));
                    current.setText(time(seekPosition));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mChangePosition) seekTo(seekPosition);
                mChangePosition = false;
                break;
        }
        return true;
    }

    /**
     * actionBar is ignored here, while the library hides the action bar when it is true.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (oldParent != null) return this;
        Activity a = activity(context);
        oldParent = (ViewGroup) getParent();
        oldIndex = oldParent.indexOfChild(this);
        oldParams = getLayoutParams();
        oldParent.removeView(this);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (statusBar) a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GSYVideoManager.instance().full = this;
        return this;
    }

    public boolean quitWindowFullscreen(Context context) {
        Activity a = activity(context);
        if (oldParent == null || activity(getContext()) != a) return false;
        ((ViewGroup) getParent()).removeView(this);
        oldParent.addView(this, oldIndex, oldParams);
        oldParent = null;
        a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (callBack != null) callBack.onQuitFullscreen(url);
        return true;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils, boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else {
            GSYVideoManager.backFromWindowFull(activity);
        }
    }

    public int getDuration() {
        return state >= PLAYING && state <= COMPLETE ? mp().getDuration() : 0;
    }

    public int getCurrentPositionWhenPlaying() {
        return state >= PLAYING && state <= COMPLETE ? mp().getCurrentPosition() : 0;
    }

    public boolean isInPlayingState() {
        return state == PLAYING;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    public ImageView getBackButton() {
        return back;
    }

    public ImageView getFullscreenButton() {
        return fullscreen;
    }

    public void setIsTouchWiget(boolean touchWiget) {
        this.touchWiget = touchWiget;
    }

    // The stand-in has no pause cover and no Wi-Fi prompt.
    public void setShowPauseCover(boolean showPauseCover) {
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    /**
     * lockLand, rotateViewAuto, showFullAnimation and needLockFull are only stored and nothing
     * here reads them, while the library uses them when entering and leaving fullscreen.
     */
    public boolean isLockLand() {
        return lockLand;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public boolean isRotateViewAuto() {
        return rotateViewAuto;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    public boolean isShowFullAnimation() {
        return showFullAnimation;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public boolean isNeedLockFull() {
        return needLockFull;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }
}
