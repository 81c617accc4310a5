package unnamed;
public class SuggestionsAdapter {}
