/*
 * Holds one channel's id, title, user, avatar image, banner URL, subscriber count and video count,
 * and moves them between components as a Parcelable. Each text setter passes its value through
 * text(), which turns null into an empty string. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.zalbevex.tubevideo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel of a search, handed to DetailChannelActivity.
 */
public class ChannelObject implements Parcelable {

    private String id = "";
    private String title = "";
    private String user = "";
    private String image = "";
    private String bannerUrl = "";
    private long subscriberCount;
    private int videoCount;

    public ChannelObject() {
    }

    /**
     * Parcel values are read by position, so this order must match writeToParcel field for field;
     * a field added to one method has to go at the same place in the other.
     */
    protected ChannelObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        user = in.readString();
        image = in.readString();
        bannerUrl = in.readString();
        subscriberCount = in.readLong();
        videoCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(user);
        dest.writeString(image);
        dest.writeString(bannerUrl);
        dest.writeLong(subscriberCount);
        dest.writeInt(videoCount);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<ChannelObject> CREATOR = new Creator<ChannelObject>() {
        @Override
        public ChannelObject createFromParcel(Parcel in) {
            return new ChannelObject(in);
        }

        @Override
        public ChannelObject[] newArray(int size) {
            return new ChannelObject[size];
        }
    };

    /**
     * Turns null into an empty string, so the text getters return non-null for any value that came
     * through a setter.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getChannelId() {
        return id;
    }

    public void setId(String id) {
        this.id = text(id);
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = text(title);
    }

    public String getUserName() {
        return user;
    }

    public void setUser(String user) {
        this.user = text(user);
    }

    public String getAvatarUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = text(image);
    }

    /**
     * There is no setter, so this stays empty unless the object was rebuilt from a parcel that
     * carried a banner URL.
     */
    public String getBannerUrl() {
        return bannerUrl;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public void setSubscriberCount(long subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
