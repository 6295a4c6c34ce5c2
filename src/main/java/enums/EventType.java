package enums;

/**
 * Type of a single-pig event, stored by name in events.type. Screens build spinners from
 * values() and switch on ordinal(), so the declaration order matters.
 */
public enum EventType {
    NONE,
    DRY_OFF,
    TREATED,
    INSEMINATED,
    WEIGHED,
    GIVES_BIRTH,
    WEANED,
    CASTRATED,
    VACCINATED,
    PREGNANT,
    ABORTED_PREGNANCY,
    DEWORMING,
    HOOF_TRIMMING,
    OTHER
}
