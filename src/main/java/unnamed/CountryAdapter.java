package unnamed;
public class CountryAdapter {}
