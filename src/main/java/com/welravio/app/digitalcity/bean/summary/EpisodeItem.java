package com.welravio.app.digitalcity.bean.summary;

/**
 * One episode of a video detail: its subtitle and the video to play.
 */
public class EpisodeItem {
	private String subtitle;
	private String videoUrl;

	public String getSubtitle() {
		return subtitle;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
