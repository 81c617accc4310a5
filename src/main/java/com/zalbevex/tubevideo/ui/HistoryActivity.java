package com.zalbevex.tubevideo.ui;
public class HistoryActivity {}
