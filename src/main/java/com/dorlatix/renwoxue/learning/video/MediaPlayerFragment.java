/*
 * Plays one video from a URL onto a SurfaceView with MediaPlayer and drives the on-screen controls
 * around it. The video comes in through the arguments bundle. onCreateView inflates the layout
 * once, and init then looks up the views, wires the listeners, creates the player and starts
 * asynchronous preparation; onActivityCreated later sets the title and builds the main-thread
 * Handler. Once play() runs, a Timer task polls the player every 10 ms into the shared time field
 * and the progress bar, then posts a message that the Handler turns into the elapsed-time label.
 * Play-button taps and player callbacks together steer isPrepared, isStartButton, isClickStop and
 * PLAY_BUTTON_STATUE, and onDestroy stops the timer before releasing the player under the
 * fragment's lock.
 */
package com.dorlatix.renwoxue.learning.video;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Video;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.ui.AutoAlignTextView;
import com.dorlatix.renwoxue.utils.DpiUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the touch listener for the press animation and as the prepared, buffering, error, seek
 * and completion listener of the one player it owns; button clicks go to the inner MyClickListener
 * instead.
 */
public class MediaPlayerFragment extends BaseFragment implements View.OnTouchListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {
    /**
     * Bundle key under which newInstance stores the Video and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "video";

    /**
     * Play-button states kept in PLAY_BUTTON_STATUE; the waiting-to-play state lets a Play tap
     * made before preparation finishes be honoured later in onPrepared.
     */
    private static final int STATUE_OF_DEFAULT = 0x00;
    private static final int STATUE_OF_WAITING_PREPARED_TO_PLAY = 0x01;
    private static final int STATUE_OF_WAITING_PREPARED_TO_PAUSE = 0x02;
    private static final int STATUE_OF_PLAY = 0x03;
    private static final int STATUE_OF_PAUSE = 0x04;
    /**
     * Seek step in milliseconds for rewind and fast-forward; it is static, so every instance
     * shares it, and each init overwrites it from preferences.
     */
    private static int PLAYER_VELOCITY = 5000;

    private Video mVideo;

    private View mRootView;
    private RelativeLayout mRelativeLayout;
    private LinearLayout mLinearLayout;
    private SurfaceView mSurfaceView;
    private TextView mStartTV, mStopTV, mFullScreenTV, mTitleTV;
    private AutoAlignTextView mContentTV;
    private TextView mCurrentTimeTV, mTotalTimeTV;
    private TextView mSpeedTV, mRewindTV;
    private SimpleDraweeView mSimpleDraweeView;

    private ProgressBar mProgressBarLoading, mPreProgressBar;
    private ProgressBar mProgressBar;
    private MediaPlayer mMediaPlayer;
    /**
     * True while the button shows the start icon, so the next tap means Play; false means the next
     * tap means Pause.
     */
    private boolean isStartButton = true;
    /**
     * Once Stop has rewound the player this stays true, and every later Play tap resumes by
     * seeking to the last polled position.
     */
    private boolean isClickStop = false;
    private boolean isFullScreen = false;
    /**
     * Set only in onPrepared; until then the click handlers record the request instead of calling
     * the player.
     */
    private boolean isPrepared = false;
    private Handler handler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Last polled playback position in milliseconds, written by the timer thread and read on the
     * main thread for the label and for seeking.
     */
    private int time;

    private int PLAY_BUTTON_STATUE = STATUE_OF_DEFAULT;

    public MediaPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * The Video is passed through the arguments bundle, so it survives the fragment being
     * recreated by the system.
     */
    public static MediaPlayerFragment newInstance(Video video) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mVideo stays null, and later steps read it without a check, so the
            // fragment must be built with newInstance.
            mVideo = (Video) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A repeat call on the same instance hands back the existing view, so init, and with it
        // the player and timer setup, runs only once per instance.
        if (mRootView != null) {
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.fragment_mediaplayer, container, false);
            init();
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Titles longer than seven characters are cut to seven plus "...", e.g. a ten-character
        // title shows its first seven and the dots.
        mActivity.setTitle(mVideo.getTitle().length() > 7
                ? mVideo.getTitle().substring(0, 7).concat("...") : mVideo.getTitle());

        // Created on the main thread, so the timer thread's messages are handled where views may
        // be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mCurrentTimeTV.setText(intToHourMinute(time / 1000));

                    // The spinner is shown on every Play/Pause tap; since the timer keeps polling
                    // while paused, this check hides it, together with the cover image, on the
                    // next tick where the position is above zero.
                    if (time > 0 && mProgressBarLoading.getVisibility() == View.VISIBLE) {
                        mSimpleDraweeView.setVisibility(View.INVISIBLE);
                        mProgressBarLoading.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        // In full screen, Back only leaves full screen and consumes the event; passing the current
        // flag makes switchScreen restore portrait.
        if (isFullScreen) {
            switchScreen(isFullScreen);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press shrinks the view to 92% and back over 200 ms as visual feedback.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;
        }
        return false;  //最好设false，要不会无法响应其他事件（如滑动、点击）
    }

    private void init() {
        // findView must run first, because the listener setup reads the views and the video into
        // them.
        findView();
        setOnClickListener();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
        // Falls back to 5000 ms when no "velocity" value has been saved.
        PLAYER_VELOCITY = sp.getInt("velocity", 5000);

        mTimer = new Timer();
        // The task is only created here; play() schedules it every 10 ms.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The player is released and cleared under the same lock in onDestroy, so a run
                // that was under way then finishes first, and a later one sees no player.
                synchronized (MediaPlayerFragment.this) {
                    if (mMediaPlayer == null) {
                        return;
                    }
                    // The bar counts seconds to match the maximum set in onPrepared, while time
                    // keeps milliseconds.
                    mProgressBar.setProgress(mMediaPlayer.getCurrentPosition() / 1000);
                    time = mMediaPlayer.getCurrentPosition();
                }
                Message msg = new Message();
                // What value 1 is the only message the Handler acts on.
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }

    private void findView() {
        mRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_mediaplayer);
        mLinearLayout = (LinearLayout) mRootView.findViewById(R.id.ll_mediaplayer_control);
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.mediaplayer_surfaceview);
        mStartTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_play);
        mStopTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_stop);
        mFullScreenTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_full);
        mTitleTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_title);
        mContentTV = (AutoAlignTextView) mRootView.findViewById(R.id.tv_mediaplayer_content);
        mSimpleDraweeView = (SimpleDraweeView) mRootView.findViewById(R.id.sv_mediaplayer_pre_show);

        mProgressBarLoading = (ProgressBar) mRootView.findViewById(R.id.mediaplayer_progress_loading);
        mPreProgressBar = (ProgressBar) mRootView.findViewById(R.id.mediaplayer_pre_parogressBar);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.mediaplayer_parogressBar);

        mCurrentTimeTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_current_time);
        mTotalTimeTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_total_time);
        mSpeedTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_speed);
        mRewindTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_rewind);
    }

    private void setOnClickListener() {
        // All click listeners are MyClickListener instances that dispatch on the view id.
        mStartTV.setOnClickListener(new MyClickListener());
        mStopTV.setOnClickListener(new MyClickListener());
        mSpeedTV.setOnClickListener(new MyClickListener());
        mRewindTV.setOnClickListener(new MyClickListener());
        mFullScreenTV.setOnClickListener(new MyClickListener());
        mSurfaceView.setOnClickListener(new MyClickListener());

        mStartTV.setOnTouchListener(this);
        mStopTV.setOnTouchListener(this);
        mSpeedTV.setOnTouchListener(this);
        mRewindTV.setOnTouchListener(this);
        mFullScreenTV.setOnTouchListener(this);


        mTitleTV.setText(mVideo.getTitle());
        mContentTV.setText(mVideo.getContent());
        if (mVideo.getImageUrl() != null)
            mSimpleDraweeView.setImageURI(Uri.parse(mVideo.getImageUrl()));

        // The listeners are set before prepareAsync, so the prepared and error callbacks cannot be
        // missed.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mLog.e("视频地址：["+mVideo.getVideoUrl()+"]");

        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        try {
            mMediaPlayer.setDataSource(mVideo.getVideoUrl());
            // Preparation runs asynchronously, and the play button checks isPrepared before
            // touching the player. An IOException is reported like a player error, and the
            // player then stays unprepared.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // Called directly only to show the error toast and hide the buffer bar; the what value
            // is MEDIA_ERROR_UNKNOWN and the extra is 0.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mLog.e("onPrepared");
        isPrepared = true;
        // Durations are in milliseconds, so 125400 ms gives a bar maximum of 125 and a total label
        // of "/02:05".
        mProgressBar.setMax(mp.getDuration() / 1000);
        mTotalTimeTV.setText("/" + intToHourMinute(mp.getDuration() / 1000));

        // A Play tap made before preparation completed starts playback now.
        if (PLAY_BUTTON_STATUE == STATUE_OF_WAITING_PREPARED_TO_PLAY) {
            play();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mLog.e("onBufferingUpdate");
        // Percent of the stream buffered; fast-forward uses this value to limit how far it may
        // jump.
        mPreProgressBar.setProgress(percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mLog.e("onError--[what,extra]-->" + what + "," + extra);
        showLongToast("网络异常或视频不支持播放！");

        if (mPreProgressBar.getVisibility() == View.VISIBLE) {
            mPreProgressBar.setVisibility(View.INVISIBLE);
        }
        // Returning false tells MediaPlayer the error was not handled, which makes it go on to
        // call onCompletion.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mLog.e("onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mLog.e("onCompletion");
        // After a real playback end the state becomes paused, so the next Play tap restarts the
        // player without calling play() again; if it was never prepared, such as after an error,
        // the button resets to its idle state.
        if (isPrepared) {
            mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_start));
            isStartButton = true;
            mSimpleDraweeView.setVisibility(View.VISIBLE);
            time = 0;
            PLAY_BUTTON_STATUE = STATUE_OF_PAUSE;
        } else {
            mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_start));
            isStartButton = true;
            mSimpleDraweeView.setVisibility(View.VISIBLE);
            if (mProgressBarLoading.getVisibility() == View.VISIBLE) {
                mProgressBarLoading.setVisibility(View.INVISIBLE);
            }
            PLAY_BUTTON_STATUE = STATUE_OF_DEFAULT;
        }
    }

    /**
     * 切换屏幕
     */
    private void switchScreen(boolean isFullScr)
    {
        // The flag is the current state: true means full screen is showing and must be undone,
        // restoring the action bar, the status bar, portrait orientation and a 180 dp player
        // height.
        if (isFullScr) {
            mActivity.getSupportActionBar().show();

            WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().setAttributes(attrs);

            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DpiUtils.dipTopx(180)));
            isFullScreen = false;
        } else {
            // Entering full screen hides the action bar and status bar, forces landscape and lets
            // the player fill its parent.
            mActivity.getSupportActionBar().hide();

            WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mActivity.getWindow().setAttributes(attrs);

            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            isFullScreen = true;
        }
    }

    /**
     * 播放器开始播放
     */
    private void play() {
        // The surface is attached only here, just before start, and the polling timer begins at
        // once with no delay.
        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        mMediaPlayer.start();
        mTimer.schedule(mTimerTask, 0, 10);
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mediaplayer_surfaceview:
                    // Tapping the video shows or hides the control bar.
                    if (mLinearLayout.getVisibility() == View.VISIBLE) {
                        mLinearLayout.setVisibility(View.INVISIBLE);
                    } else {
                        mLinearLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tv_mediaplayer_play:
                    mProgressBarLoading.setVisibility(View.VISIBLE);
                    // Play goes one of three ways: after a Stop it seeks to the last position and
                    // starts, from a pause it simply resumes, and the first time it runs play();
                    // before preparation it only records the request.
                    if (isStartButton) {    //播放
                        if (isPrepared) {
                            if (isClickStop) {
                                mMediaPlayer.seekTo(time);
                                mMediaPlayer.start();
                                mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_pause));
                            } else if (PLAY_BUTTON_STATUE == STATUE_OF_PAUSE){
                                mMediaPlayer.start();
                                PLAY_BUTTON_STATUE = STATUE_OF_PLAY;
                            } else {
                                play();
                                PLAY_BUTTON_STATUE = STATUE_OF_PLAY;
                            }
                        } else {
                            PLAY_BUTTON_STATUE = STATUE_OF_WAITING_PREPARED_TO_PLAY;
                        }
                        mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_pause));
                        isStartButton = false;
                    } else {    //暂停
                        if (isPrepared) {
                            // Pause acts only while the player is actually playing, so a tap in
                            // any other prepared state leaves the button and state as they are.
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                                mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_start));
                                isStartButton = true;
                                PLAY_BUTTON_STATUE = STATUE_OF_PAUSE;
                            }
                        } else {
                            // Tapping Pause before preparation cancels a waiting Play, so
                            // onPrepared will not start playback.
                            PLAY_BUTTON_STATUE = STATUE_OF_DEFAULT;
                            mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_start));
                            isStartButton = true;
                        }
                    }
                    break;
                case R.id.tv_mediaplayer_stop:  //停止
                    mSimpleDraweeView.setVisibility(View.VISIBLE);
                    // Stop pauses and rewinds instead of calling stop(), so the player stays
                    // prepared and can start again without a new prepareAsync(). Before playback
                    // has started there is nothing to pause: Stop only drops a waiting Play.
                    if (!isPrepared || PLAY_BUTTON_STATUE == STATUE_OF_DEFAULT) {
                        PLAY_BUTTON_STATUE = STATUE_OF_DEFAULT;
                    } else {
                        mMediaPlayer.pause();
                        mMediaPlayer.seekTo(0);
                        isClickStop = true;
                    }
                    mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_start));
                    isStartButton = true;
                    break;
                case R.id.tv_mediaplayer_rewind:    //后退
                    // Rewind and fast-forward only act while playing; start after seeking keeps
                    // playback going.
                    if (mMediaPlayer.isPlaying()) {
                        // The step is in milliseconds: with the default 5000, a position of 3000
                        // becomes -2000 and is then clamped to 0. A local copy, as the position
                        // timer rewrites the field every 10 ms from its own thread.
                        int time = MediaPlayerFragment.this.time - PLAYER_VELOCITY;
                        if (time < 0) time = 0;
                        mMediaPlayer.seekTo(time);
                        mMediaPlayer.start();
                    }
                    break;
                case R.id.tv_mediaplayer_speed: //快进
                    if (mMediaPlayer.isPlaying()) {
                        int time = MediaPlayerFragment.this.time + PLAYER_VELOCITY;   // a local copy, as in 后退
                        // Caps the forward seek using the bar's maximum in seconds and the
                        // buffered percentage (seconds * 1000 / 100 = * 10 ms), so the jump stays
                        // inside the part already downloaded.
                        if (time > mProgressBar.getMax() * 10 * mPreProgressBar.getProgress()) {
                            time = mProgressBar.getMax() * 10 * mPreProgressBar.getProgress();
                        } else if (time > mProgressBar.getMax() * 1000) {
                            time = mProgressBar.getMax() * 1000;
                        }
                        mMediaPlayer.seekTo(time);
                        mMediaPlayer.start();
                    }
                    break;
                case R.id.tv_mediaplayer_full:  //全屏
                    // Passing the current flag makes switchScreen toggle to the other mode.
                    switchScreen(isFullScreen);
                    break;
            }
        }
    }

    /**
     * 把秒转换成分钟
     */
    public String intToHourMinute(int time) {  //单位:秒
        // For example 125 seconds gives minute 2 and second 5, shown as "02:05"; from 100 minutes
        // up, the minutes simply take more digits, as in "100:00".
        int minute = time / 60;
        int second = time % 60;
        String minuteStr = minute + "";
        String secondStr = second + "";
        if (minute < 10) minuteStr = "0" + minute;
        if (second < 10) secondStr = "0" + second;
        return minuteStr + ":" + secondStr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped before the player is released, and the release waits for a
        // polling run under way, so the polling task does not read from a released player.
        mTimerTask.cancel();
        mTimer.cancel();
        // Clears the bar so it does not keep the last polled position.
        mProgressBar.setProgress(0);
        synchronized (this) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

}
