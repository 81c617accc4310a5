/*
 * Holds one video comment for CommentAdapter: the author name, the avatar url, the text and the
 * publish date string, which the adapter formats when it binds the row.
 */
package unnamed;

/**
 * One comment of a video: author name and avatar, text and publish date.
 */
public class Comment {

    /**
     * Each field starts as an empty string, so a comment whose avatar was never set shows the
     * default image without a download.
     */
    private String author = "";
    private String authorImage = "";
    private String text = "";
    private String publishedAt = "";

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorImage() {
        return authorImage;
    }

    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }
}
