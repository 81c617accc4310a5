package unnamed;

/**
 * One search suggestion: the query text it searches.
 */
public class SuggestionItem {

    private String query;

    public SuggestionItem(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
