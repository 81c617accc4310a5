package unnamed;
public class PlaylistAdapter {}
