package farm.model;

/**
 * Farm settings sent to the server: currency, stage tracking, breeding periods and the Play
 * subscription token the server checks the subscription with.
 */
public class FarmSettings {
    private String currencyCode;
    private boolean stageTrackingEnabled;
    private int gestationPeriod;
    private int heatCycle;
    private int weanMonths;
    private String subscriptionToken;

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setStageTrackingEnabled(boolean stageTrackingEnabled) {
        this.stageTrackingEnabled = stageTrackingEnabled;
    }

    public void setGestationPeriod(int gestationPeriod) {
        this.gestationPeriod = gestationPeriod;
    }

    public void setHeatCycle(int heatCycle) {
        this.heatCycle = heatCycle;
    }

    public void setWeanMonths(int weanMonths) {
        this.weanMonths = weanMonths;
    }

    public void setSubscriptionToken(String subscriptionToken) {
        this.subscriptionToken = subscriptionToken;
    }
}
