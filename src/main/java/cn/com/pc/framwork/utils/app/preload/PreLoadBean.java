/*
 * Holds lists of ad image and video URLs, each nested under an "ad" list. This class has no
 * setters, and each getter returns null while its field is unset.
 */
package cn.com.pc.framwork.utils.app.preload;

import java.util.List;

/**
 * Wi-Fi 下预缓存的广告图片、视频地址
 */
public class PreLoadBean {

	private List<ImagesBean> images;

	private List<VideosBean> videos;

	public List<ImagesBean> getImages() {
		return images;
	}

	public List<VideosBean> getVideos() {
		return videos;
	}

	public static class ImagesBean {

		private List<String> ad;

		public List<String> getAd() {
			return ad;
		}
	}

	public static class VideosBean {

		private List<String> ad;

		public List<String> getAd() {
			return ad;
		}
	}
}
