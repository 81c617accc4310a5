package unnamed;
public class AboutListAdapter {}
