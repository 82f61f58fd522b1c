/*
 * LoadEvent with the fixed name "int_load" carrying whether the ad was rewarded, its ad unit and a
 * price that may be null.
 */
package pellevan.saykit.core;

public final class InterstitialLoadEvent extends LoadEvent {

    public final boolean rewarded;
    public final String adUnit;
    public final Double price;

    public InterstitialLoadEvent(
            boolean rewarded,
            String adUnit,
            Double price,
            LiveUpdatesAdInfo adInfo) {
        super("int_load", adInfo);
        this.rewarded = rewarded;
        this.adUnit = adUnit;
        this.price = price;
    }
}
