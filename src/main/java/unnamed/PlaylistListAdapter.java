package unnamed;
public class PlaylistListAdapter {}
