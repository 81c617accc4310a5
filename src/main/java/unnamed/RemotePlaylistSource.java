package unnamed;
public class RemotePlaylistSource {}
