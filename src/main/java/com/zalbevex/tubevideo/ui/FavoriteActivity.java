package com.zalbevex.tubevideo.ui;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

import unnamed.VideoManager;

/**
 * Lists the favorite videos, latest marked first; a tap plays the list from that video.
 */
public class FavoriteActivity extends HistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_favorite;
    }

    @Override
    protected ArrayList<VideoObject> loadVideos(VideoManager videoManager) {
        return videoManager.getFavorites();
    }
}
