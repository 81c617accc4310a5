package unnamed;
public class ChannelAdapter {}
