// Stand-in for the YouTube Android Player API's YouTubePlayerFragment (not served here): shows a
// black box (at least 180dp high), and initialize() reports success on the main thread 500 ms
// later (as the real player service answers after binding; under Robolectric the clock must be
// advanced), with wasRestored false and a player that plays nothing but remembers the cued video
// and whether play() was called (its toString shows both, and each call is logged under the tag
// "YouTubePlayer"). After release() the player throws IllegalStateException.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public YouTubePlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setMinimumHeight((int) (180 * inflater.getContext().getResources().getDisplayMetrics().density));
        return view;
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new Player(), false);
            }
        }, 500);
    }

    private static class Player implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean released;

        @Override
        public void cueVideo(String videoId) {
            check();
            this.videoId = videoId;
            playing = false;
            Log.i("YouTubePlayer", "cueVideo " + videoId);
        }

        @Override
        public void play() {
            check();
            playing = videoId != null;
            Log.i("YouTubePlayer", "play " + videoId);
        }

        @Override
        public boolean isPlaying() {
            check();
            return playing;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
        }

        private void check() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        @Override
        public String toString() {
            return "{YouTubePlayer video:" + videoId + " playing:" + playing + " released:" + released + "}";
        }
    }
}
