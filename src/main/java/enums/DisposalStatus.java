package enums;

/**
 * Remark of a feed reduction, stored by name in reduced_feeds.remark. DEFAULT is the placeholder.
 */
public enum DisposalStatus {
    DEFAULT,
    CONSUMED,
    EXPIRED,
    LOST,
    OTHER
}
