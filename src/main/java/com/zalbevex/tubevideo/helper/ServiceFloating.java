package com.zalbevex.tubevideo.helper;
public class ServiceFloating {}
