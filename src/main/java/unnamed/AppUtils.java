package unnamed;
public class AppUtils {}
