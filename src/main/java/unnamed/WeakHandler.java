package unnamed;
public class WeakHandler {}
