package unnamed;
public class PlaybackHelper {}
