/*
 * Holds one video's details as string fields, each read and written through a plain getter and
 * setter pair with no checks or conversion. Numeric values such as duration, rating and view count
 * stay as text, so a caller must parse them.
 */
package ixvalin.tmphone;

public class YTubeList {
	/**
	 * Every field starts as an empty string, so a getter called before its setter returns ""
	 * rather than null; a setter passed null stores null.
	 */
	private String Title = "";
	private String Content = "";
	private String ThumbnailUrl = "";
	private String UserId = "";
	private String VideoUrl = "";
	private String Description = "";
	private String Duration = "";
	private String Rating = "";
	private String ViewCount = "";
	private String Days = "";

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getTitle() {
		return this.Title;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getContent() {
		return this.Content;
	}

	public void setThumbnailUrl(String ThumbnailUrl) {
		this.ThumbnailUrl = ThumbnailUrl;
	}

	public String getThumbnailUrl() {
		return this.ThumbnailUrl;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public String getUserId() {
		return this.UserId;
	}

	public void setVideoUrl(String VideoUrl) {
		this.VideoUrl = VideoUrl;
	}

	public String getVideoUrl() {
		return this.VideoUrl;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public String getDescription() {
		return this.Description;
	}

	public void setDuration(String Duration) {
		this.Duration = Duration;
	}

	public String getDuration() {
		return this.Duration;
	}
	
	public void setRating(String Rating) {
		this.Rating = Rating;
	}

	public String getRating() {
		return this.Rating;
	}
	
	public void setViewCount(String ViewCount) {
		this.ViewCount = ViewCount;
	}

	public String getViewCount() {
		return this.ViewCount;
	}
	
	public void setDays(String Days) {
		this.Days = Days;
	}

	public String getDays() {
		return this.Days;
	}

}
