package enums;

/**
 * Type of a mass event, stored by name in mass_events.type.
 */
public enum EventType2 {
    VACCINATION,
    HERD_SPRAYING,
    DEWORMING,
    TREATMENT,
    HOOF_TRIMMING,
    TAGGING,
    OTHER
}
