package com.zalbevex.tubevideo.widget;
public class CircularSeekBar { public interface OnCircularSeekBarChangeListener{} }
