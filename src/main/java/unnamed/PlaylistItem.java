/*
 * Carries one More tab row. PlaylistRepository fills the id, remote id, image and count through
 * the constructor and then sets the name. The menu entries use the empty constructor plus setName
 * and setType.
 */
package unnamed;

/**
 * One row of the More tab: an own playlist (PlaylistTable) or a fixed menu entry (type 5000
 * History, 5001 Favorite).
 */
public class PlaylistItem {

    private int playlistId;
    /**
     * The strings start empty, so an image that was never set goes straight to the placeholder.
     */
    private String name = "";
    private String remoteId = "";
    private String image = "";
    private int count;
    /**
     * This stays zero for rows from PlaylistTable, because only setType changes it.
     */
    private int type;

    public PlaylistItem() {
    }

    public PlaylistItem(int playlistId, String remoteId, String image, int count) {
        this.playlistId = playlistId;
        this.remoteId = remoteId;
        this.image = image;
        this.count = count;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
