package com.welravio.app.digitalcity.bean.summary;

import com.welravio.app.digitalcity.bean.content.Commodity;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;

/**
 * Reply of the summary (detail) request, and of the like, comment, vote and reply requests, whose
 * status and message tell whether the write went through.
 */
public class Summary {
	private String status;
	private String message;
	private Content content;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Content getContent() {
		return content;
	}

	/**
	 * The detail itself. Which fields are filled depends on the type: news, commodity, photo set,
	 * video, or the counters a write reply sends back.
	 */
	public static class Content {
		private String title;
		private String date;
		private String author;
		private String summary;
		private String type;
		private String videoUrl;
		private String[] imageUrls;
		private GalleryItems[] galleryItems;
		private FollowItem[] hotFollows;
		private int followCount;
		private int clickCount;
		private float star;
		private int likeCount;
		private User[] likeUser;
		private Vote vote;
		private Commodity commodity;
		private EpisodeItem[] episodes;

		public String getTitle() {
			return title;
		}

		public String getDate() {
			return date;
		}

		public String getAuthor() {
			return author;
		}

		public String getSummary() {
			return summary;
		}

		public String getType() {
			return type;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public String[] getImageUrls() {
			return imageUrls;
		}

		public GalleryItems[] getGalleryItems() {
			return galleryItems;
		}

		public FollowItem[] getHotFollows() {
			return hotFollows;
		}

		public int getFollowCount() {
			return followCount;
		}

		public int getClickCount() {
			return clickCount;
		}

		public float getStar() {
			return star;
		}

		public int getLikeCount() {
			return likeCount;
		}

		public User[] getLikeUser() {
			return likeUser;
		}

		public Vote getVote() {
			return vote;
		}

		public Commodity getCommodity() {
			return commodity;
		}

		public EpisodeItem[] getEpisodes() {
			return episodes;
		}
	}
}
