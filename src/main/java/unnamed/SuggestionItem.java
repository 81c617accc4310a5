package unnamed;
public class SuggestionItem {}
