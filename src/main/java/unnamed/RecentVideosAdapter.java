package unnamed;
public class RecentVideosAdapter {}
