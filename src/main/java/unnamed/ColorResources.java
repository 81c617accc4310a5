package unnamed;
public class ColorResources {}
