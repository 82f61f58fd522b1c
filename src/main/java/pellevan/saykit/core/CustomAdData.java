/*
 * Pairs an ad from the mediation SDK with the AdData that describes it, and answers AdImpression
 * queries from that AdData: network names, ad unit, creative, placement, revenue and waterfall.
 * toJson forwards its many load parameters unchanged to AdJson.buildAdJson, together with the
 * MaxAd held by the AdData.
 */
package pellevan.saykit.core;

import com.applovin.mediation.MaxAd;
import com.google.gson.JsonObject;

import java.util.List;

public final class CustomAdData implements AdImpression {

    public final AdData adInfo;
    /**
     * This field is read only by toString; toJson uses the MaxAd stored in adInfo.
     */
    public final MaxAd maxAd;

    public CustomAdData(MaxAd maxAd, AdData adData) {
        adInfo = adData;
        this.maxAd = maxAd;
    }

    @Override
    public Waterfall getAdInfo() {
        // The waterfall is taken from the AdData, not from the MaxAd.
        return adInfo.waterfall;
    }

    @Override
    public String getNormalizedNetworkName() {
        return adInfo.getNormalizedNetworkName();
    }

    @Override
    public long getRevenueMicros() {
        return adInfo.getRevenueMicros();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.adUnitId;
    }

    @Override
    public String getCreativeId() {
        return adInfo.creativeId;
    }

    @Override
    public String getNetworkName() {
        return adInfo.networkName;
    }

    @Override
    public String getNetworkPlacement() {
        return adInfo.networkPlacement;
    }

    @Override
    public double getRevenue() {
        return adInfo.revenue;
    }

    /**
     * Shows only the MaxAd; the AdData is left out.
     */
    public String toString() {
        return "CustomAdData(maxAd=" + this.maxAd + ")";
    }

    @Override
    public final JsonObject toJson(
        boolean rewarded, boolean replace, Float floor, String payload, Integer floorIndex, Float bannerFloorCoef, List timers, Boolean extraLoad, AdKeyedUnit adUnitType,
        Float postBiddingCoefficient, List ads, AdCallback callback, Integer lc, Integer sc, Integer lcIir, Integer scIir, boolean cross, Integer lorder, Long lcpm,
        List adUnitTypes, boolean premium
    ) {
        return AdJson.buildAdJson(adInfo.maxAd, rewarded, replace, floor, payload, floorIndex, bannerFloorCoef, timers, extraLoad, adUnitType, postBiddingCoefficient, ads, callback, lc, sc, lcIir, scIir, cross, lorder, lcpm, adUnitTypes, premium);
    }
}
