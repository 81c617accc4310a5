package unnamed;
public class PlaylistDialog {}
