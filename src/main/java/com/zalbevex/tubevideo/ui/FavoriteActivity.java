package com.zalbevex.tubevideo.ui;
public class FavoriteActivity {}
