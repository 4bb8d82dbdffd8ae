package com.prilerex.zytzb.ui;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quasavik.base.BaseNoSlidingActivity;
import com.prilerex.zytzb.R;

/**
 * Plays an article's video: the "playUrl" extra, or the data of a VIEW intent for a video.
 */
public class PlayActivity extends BaseNoSlidingActivity {
	private VideoView videoView;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_play);
		videoView = (VideoView) findViewById(R.id.videoView);
	}

	@Override
	public void init() {
		String playUrl = getIntent().getStringExtra("playUrl");
		Uri uri = playUrl != null ? Uri.parse(playUrl) : getIntent().getData();
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(uri);
		videoView.start();
	}
}
