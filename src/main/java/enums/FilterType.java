package enums;

/**
 * Kind of list a searchable spinner is filled from.
 */
public enum FilterType {
    BREEDS,
    CATEGORIES,
    FEED_NAMES,
    GROUPS
}
