/*
 * Carries the server's log-in answer in getter-only fields. With no setters and no constructor
 * arguments, the private fields stay at their defaults (null or false) unless they are populated
 * by reflection-based deserialisation.
 */
package model;

/**
 * Answer to a successful log-in: the session token and what the app stores about the user and farm.
 */
public class LoginResponse {
    private String token;
    private String farmName;
    private String email;
    private String role;
    /**
     * permissions and role are single strings, kept exactly as received.
     */
    private String permissions;
    private String name;
    private String defaultCurrency;
    /**
     * The booleans default to false when the server omits them. An absent flag therefore reads as
     * not a super user, an inactive web subscription, or stage tracking off.
     */
    private boolean superUser;
    private boolean subscriptionWebActive;
    private boolean stageTrackingEnabled;
    private String subscriptionStatus;

    public String getToken() {
        return token;
    }

    public String getFarmName() {
        return farmName;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getName() {
        return name;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public boolean isSubscriptionWebActive() {
        return subscriptionWebActive;
    }

    public boolean isStageTrackingEnabled() {
        return stageTrackingEnabled;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
