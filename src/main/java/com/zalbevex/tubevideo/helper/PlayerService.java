package com.zalbevex.tubevideo.helper;

/**
 * The floating player used when the player type setting is 0; it plays exactly like
 * PlayerServiceSearchOnline, and the activities start and stop one of the two.
 */
public class PlayerService extends PlayerServiceSearchOnline {
}
