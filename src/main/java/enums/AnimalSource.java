package enums;

/**
 * How a pig came to the farm, stored by name in pigs.add_case (OTHER stores free text instead).
 */
public enum AnimalSource {
    NONE,
    BORN,
    PURCHASED,
    OTHER
}
