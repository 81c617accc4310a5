/*
 * Carries one video as eleven strings, four ints and four longs, and moves them between components
 * as a Parcelable. Each string setter runs its value through text(), so null becomes an empty
 * string. Several getter and setter pairs use different names for the same field. The parcel
 * constructor and writeToParcel must list the fields in the same order.
 */
package com.zalbevex.tubevideo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video as the lists, the player and the database hand it on. Text fields start empty, so
 * callers compare and search them without null checks.
 */
public class VideoObject implements Parcelable {

    private String id = "";
    private String title = "";
    private String author = "";
    private String image = "";
    private String date = "";
    private String description = "";
    private String liveStatus = "";
    private String category = "";
    private String channelThumbnailUrl = "";
    private String channelId = "";
    private int duration;
    /**
     * Both are stored and parcelled exactly as given; nothing in this class gives a meaning to
     * particular values.
     */
    private int favorite;
    private int history;
    /**
     * Set only through setJoinId and carried through the parcel; this class has no getter for it.
     */
    private int joinId;
    private long viewCount;
    private long likeCount;
    private long dislikeCount;
    private long subscriberCount;
    private String rating = "";

    public VideoObject() {
    }

    /**
     * The order is ten strings, four ints, four longs and then rating. It must match
     * writeToParcel, because a parcel is read by position and a mismatch shifts every later field.
     */
    protected VideoObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        image = in.readString();
        date = in.readString();
        description = in.readString();
        liveStatus = in.readString();
        category = in.readString();
        channelThumbnailUrl = in.readString();
        channelId = in.readString();
        duration = in.readInt();
        favorite = in.readInt();
        history = in.readInt();
        joinId = in.readInt();
        viewCount = in.readLong();
        likeCount = in.readLong();
        dislikeCount = in.readLong();
        subscriberCount = in.readLong();
        // Rating comes last here and in writeToParcel, after the longs.
        rating = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(image);
        dest.writeString(date);
        dest.writeString(description);
        dest.writeString(liveStatus);
        dest.writeString(category);
        dest.writeString(channelThumbnailUrl);
        dest.writeString(channelId);
        dest.writeInt(duration);
        dest.writeInt(favorite);
        dest.writeInt(history);
        dest.writeInt(joinId);
        dest.writeLong(viewCount);
        dest.writeLong(likeCount);
        dest.writeLong(dislikeCount);
        dest.writeLong(subscriberCount);
        dest.writeString(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            return new VideoObject(in);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    /**
     * Maps null to an empty string, which keeps the "start empty" rule for values passed in from
     * outside.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns the field that setId writes.
     */
    public String getVideoId() {
        return id;
    }

    public void setId(String id) {
        this.id = text(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = text(title);
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Writes the field that getAuthor returns.
     */
    public void setUser(String author) {
        this.author = text(author);
    }

    public String getThumbnailUrl() {
        return image;
    }

    /**
     * Writes the field that getThumbnailUrl returns.
     */
    public void setImage(String image) {
        this.image = text(image);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = text(date);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = text(description);
    }

    /** "live" for a live stream, else empty. */
    public String getLiveStatus() {
        return liveStatus;
    }

    /**
     * Writes the field that getLiveStatus returns; a null status is stored as an empty string.
     */
    public void setStatus(String status) {
        this.liveStatus = text(status);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = text(category);
    }

    public String getChannelThumbnailUrl() {
        return channelThumbnailUrl;
    }

    public void setChannelThumbnailUrl(String channelThumbnailUrl) {
        this.channelThumbnailUrl = text(channelThumbnailUrl);
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = text(channelId);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The numeric setters store whatever they are given, with no range check.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public void setJoinId(int joinId) {
        this.joinId = joinId;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(long dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public void setSubscriberCount(long subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = text(rating);
    }
}
