package com.zalbevex.tubevideo.helper;
public class PlayerService extends PlayerServiceSearchOnline {}
