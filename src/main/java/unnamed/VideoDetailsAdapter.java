package unnamed;
public class VideoDetailsAdapter {}
