package unnamed;
public class PlaylistRepository {}
