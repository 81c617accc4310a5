package unnamed;
public class ItemDeleter {}
