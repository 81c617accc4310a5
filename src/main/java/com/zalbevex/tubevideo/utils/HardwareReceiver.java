package com.zalbevex.tubevideo.utils;
public class HardwareReceiver { public interface HardwareListener { void onHardwareIdle(); void exitFullScreenMode(); } }
