package enums;

/**
 * Pig gender as stored in pigs.gender. NONE is the placeholder at spinner position 0.
 */
public enum Gender {
    NONE,
    MALE,
    FEMALE
}
