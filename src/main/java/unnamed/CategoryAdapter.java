package unnamed;
public class CategoryAdapter {}
