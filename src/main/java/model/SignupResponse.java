/*
 * Carries the sign-up answer in getter-only fields. With no setters or constructor, values are
 * filled by reflection-based deserialisation, and both flags read false when absent. It has no
 * permissions, currency or stage-tracking fields, unlike LoginResponse.
 */
package model;

/**
 * Answer to a successful sign-up: the new owner's session token and account details.
 */
public class SignupResponse {
    private String token;
    private String farmName;
    private String email;
    private String role;
    private String name;
    private boolean superUser;
    private boolean subscriptionWebActive;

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

    public String getName() {
        return name;
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public boolean isSubscriptionWebActive() {
        return subscriptionWebActive;
    }
}
