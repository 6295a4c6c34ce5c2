package paging;

import java.util.List;

/**
 * One page of records pulled from the server: the records changed since the requested cursor,
 * the cursor to store once the last page has arrived, and whether this is the last page.
 */
public class Page<T> {
    private List<T> items;
    private String cursor;
    private boolean lastPage;

    public List<T> getItems() {
        return items;
    }

    public String getCursor() {
        return cursor;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
