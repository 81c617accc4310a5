package unnamed;
public class CommentAdapter {}
