/*
 * Holds one playlist's id, title, user, image and video count, and moves them between components
 * as a Parcelable. Each text setter turns null into an empty string through text(). The parcel
 * constructor reads the fields in the same order writeToParcel writes them.
 */
package com.zalbevex.tubevideo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One remote playlist of a search or a channel.
 */
public class PlaylistObject implements Parcelable {

    private String id = "";
    private String title = "";
    private String user = "";
    private String image = "";
    private int videoCount;

    public PlaylistObject() {
    }

    /**
     * Read by position, so the order must stay the same as in writeToParcel: four strings, then
     * the count.
     */
    protected PlaylistObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        user = in.readString();
        image = in.readString();
        videoCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(user);
        dest.writeString(image);
        dest.writeInt(videoCount);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<PlaylistObject> CREATOR = new Creator<PlaylistObject>() {
        @Override
        public PlaylistObject createFromParcel(Parcel in) {
            return new PlaylistObject(in);
        }

        @Override
        public PlaylistObject[] newArray(int size) {
            return new PlaylistObject[size];
        }
    };

    /**
     * Maps null to an empty string so the text getters do not return null after a setter call.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getId() {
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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = text(user);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = text(image);
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
