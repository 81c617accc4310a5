package com.zalbevex.tubevideo.ui;
public class ThemeActivity {}
