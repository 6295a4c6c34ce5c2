/*
 * Has getters only, so its twelve lists and the cursor are filled by reflection-based
 * deserialisation. A list the server omits stays null rather than empty, so callers must check for
 * null before iterating over it.
 */
package response;

import java.util.List;

import request.CategoryDeleteRequest;

/**
 * Records deleted on the server since the deletions cursor, by type, and the new cursor.
 */
public class DeletionsResponse {
    /**
     * Every list holds CategoryDeleteRequest objects, the same uid-only type for every kind of
     * record. The list a uid sits in is therefore the only thing that says which kind of record it
     * names.
     */
    private List<CategoryDeleteRequest> deletedGroups;
    private List<CategoryDeleteRequest> deletedBreeds;
    private List<CategoryDeleteRequest> deletedFeedNames;
    private List<CategoryDeleteRequest> deletedFeeds;
    private List<CategoryDeleteRequest> deletedReducedFeeds;
    private List<CategoryDeleteRequest> deletedPigs;
    private List<CategoryDeleteRequest> deletedExpenseCategories;
    private List<CategoryDeleteRequest> deletedIncomeCategories;
    private List<CategoryDeleteRequest> deletedIncomes;
    private List<CategoryDeleteRequest> deletedExpenses;
    private List<CategoryDeleteRequest> deletedEvents;
    private List<CategoryDeleteRequest> deletedMassEvents;
    /**
     * A single cursor string covers all twelve lists, so one response advances the deletions
     * position for every record type at once.
     */
    private String cursor;

    public List<CategoryDeleteRequest> getDeletedGroups() {
        return deletedGroups;
    }

    public List<CategoryDeleteRequest> getDeletedBreeds() {
        return deletedBreeds;
    }

    public List<CategoryDeleteRequest> getDeletedFeedNames() {
        return deletedFeedNames;
    }

    public List<CategoryDeleteRequest> getDeletedFeeds() {
        return deletedFeeds;
    }

    public List<CategoryDeleteRequest> getDeletedReducedFeeds() {
        return deletedReducedFeeds;
    }

    public List<CategoryDeleteRequest> getDeletedPigs() {
        return deletedPigs;
    }

    public List<CategoryDeleteRequest> getDeletedExpenseCategories() {
        return deletedExpenseCategories;
    }

    public List<CategoryDeleteRequest> getDeletedIncomeCategories() {
        return deletedIncomeCategories;
    }

    public List<CategoryDeleteRequest> getDeletedIncomes() {
        return deletedIncomes;
    }

    public List<CategoryDeleteRequest> getDeletedExpenses() {
        return deletedExpenses;
    }

    public List<CategoryDeleteRequest> getDeletedEvents() {
        return deletedEvents;
    }

    public List<CategoryDeleteRequest> getDeletedMassEvents() {
        return deletedMassEvents;
    }

    public String getCursor() {
        return cursor;
    }
}
