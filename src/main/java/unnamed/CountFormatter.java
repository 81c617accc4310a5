package unnamed;
public class CountFormatter {}
