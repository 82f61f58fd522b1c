package pellevan.saykit.core;

import com.applovin.mediation.MaxAd;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Every AdImpression getter reads adInfo. The wrapped maxAd field is only used by toString.
 */
public final class CustomAdData implements AdImpression {

    public final AdData adInfo;
    public final MaxAd maxAd;

    public CustomAdData(MaxAd maxAd, AdData adData) {
        adInfo = adData;
        this.maxAd = maxAd;
    }

    @Override
    public Waterfall getAdInfo() {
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

    public String toString() {
        // Prints only the MaxAd, none of the revenue or network fields.
        return "CustomAdData(maxAd=" + this.maxAd + ")";
    }

    @Override
    public final JsonObject toJson(
        boolean z, boolean z2, Float f, String str, Integer num, Float f2, List list, Boolean bool, AdKeyedUnit adKeyedUnit,
        Float f3, List list2, AdCallback adCallback, Integer num2, Integer num3, Integer num4, Integer num5, boolean z3, Integer num6, Long l,
        List list3, boolean z4
    ) {
        // Builds from adInfo's own MaxAd, not this.maxAd. The arguments are passed through in the
        // same order.
        return AdJson.buildAdJson(adInfo.maxAd, z, z2, f, str, num, f2, list, bool, adKeyedUnit, f3, list2, adCallback, num2, num3, num4, num5, z3, num6, l, list3, z4);
    }
}
