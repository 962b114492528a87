/*
 * Shows the remote party's video in a TRTC call by attaching the layout's video view to a shared
 * TrtcCallSession, which does the playing. stopPlay and release both close that session.
 */
package com.CyriNix.one.views;

import android.content.Context;
import android.view.ViewGroup;

import com.CyriNix.one.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class TrtcCallPlayViewHolder extends AbsChatLivePlayViewHolder {

    private final TrtcCallSession session;
    private boolean banned;
    /**
     * Remote video stays paused while either the holder is paused or the peer is banned.
     * resumePlay passes banned and setIsBan passes paused || isBan, so resuming during a ban keeps
     * the video paused.
     */
    private boolean paused;

    public TrtcCallPlayViewHolder(Context context, ViewGroup parentView, TrtcCallSession session) {
        super(context, parentView);
        this.session = session;
        session.attachRemote((TXCloudVideoView) findViewById(R.id.video_view));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_play_tx;
    }

    @Override
    public void startPlay(String pullUrl) {
    }

    @Override
    public void stopPlay() {
        session.close();
    }

    @Override
    public void pausePlay() {
        paused = true;
        session.pauseRemote(true);
    }

    @Override
    public void resumePlay() {
        paused = false;
        session.pauseRemote(banned);
    }

    @Override
    public void setIsBan(boolean isBan) {
        banned = isBan;
        session.pauseRemote(paused || isBan);
    }

    @Override
    public void release() {
        session.close();
        super.release();
    }
}
