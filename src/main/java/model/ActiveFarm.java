package model;

/**
 * The farm new records are filed under. The app keeps a single local farm.
 */
public final class ActiveFarm {

    private static final String DEFAULT_FARM_ID = "default";

    private ActiveFarm() {
    }

    public static String getId() {
        return DEFAULT_FARM_ID;
    }
}
