/*
 * Snapshots a loaded AppLovin MaxAd as an AdImpression. Revenue, unit id, format label, network
 * details and creative id are read once at construction, and the MAX waterfall is converted into
 * WaterfallInfo holding NetworkResponse entries. The static helpers do that conversion, flattening
 * response credential Bundles into read-only maps. JSON building is handed to AdJson together with
 * the wrapped MaxAd itself.
 */
package pellevan.saykit.core;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import org.json.JSONObject;

public final class AdData implements AdImpression {
    public final MaxAd maxAd;
    public final double revenue;
    public final String adUnitId;
    public final String format;
    public final String networkName;
    public final String networkPlacement;
    public final String creativeId;
    public final WaterfallInfo waterfall;
    public final JSONObject extras;

    public AdData(MaxAd maxAd) {
        this.maxAd = maxAd;
        this.revenue = maxAd.getRevenue();
        this.adUnitId = maxAd.getAdUnitId();
        this.format = maxAd.getFormat().getLabel();
        this.networkName = maxAd.getNetworkName();
        this.networkPlacement = maxAd.getNetworkPlacement();
        this.creativeId = maxAd.getCreativeId();
        this.waterfall = AdData.toWaterfall(maxAd.getWaterfall());
        // The extras come from whichever AppLovin ad implementation this ad is
        JSONObject u2Extras = maxAd instanceof com.applovin.impl.u2 ? ((com.applovin.impl.u2) maxAd).g() : null;
        // Stays null whenever maxAd is not an instance of that implementation class, so extras can
        // be absent for some ads.
        this.extras = u2Extras;
    }

    /**
     * Copies every key of a Bundle into a read-only map, descending into nested Bundles so each
     * Bundle value becomes a nested map; other values, null included, are stored as they are.
     * Example: {a=1, b=Bundle{c=x}} gives {a=1, b={c=x}}.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = MapsKt.createMapBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle)
                value = bundleToMap((Bundle) value);
            map.put(key, value);
        }
        return MapsKt.build(map);
    }

    /**
     * Builds a NetworkResponse from one waterfall entry, with isSuccess given by the caller from
     * the load state; a missing error becomes code 0, and missing credentials or mediated network
     * become null.
     */
    public static NetworkResponse toNetworkResponse(MaxNetworkResponseInfo response, boolean isSuccess) {
        return new NetworkResponse(
                response.isBidding(),
                isSuccess,
                response.getLatencyMillis(),
                response.getError() != null ? response.getError().getCode() : 0,
                response.getCredentials() != null ? bundleToMap(response.getCredentials()) : null,
                response.getMediatedNetwork() != null ? response.getMediatedNetwork().getName() : null
        );
    }

    /**
     * Returns null for a null waterfall, and an empty response list when MAX reports no network
     * responses.
     */
    private static WaterfallInfo toWaterfall(MaxAdWaterfallInfo waterfall) {
        if (waterfall == null)
            return null;
        List<NetworkResponse> responses;
        if (waterfall.getNetworkResponses() == null)
            responses = CollectionsKt.emptyList();
        else {
            responses = new ArrayList<>();
            for (MaxNetworkResponseInfo response : waterfall.getNetworkResponses()) {
                NetworkResponse networkResponse = null;
                MaxNetworkResponseInfo.AdLoadState adLoadState = response.getAdLoadState();
                // Only entries that loaded or failed to load are kept; any other state, or a null
                // one, is dropped, so the list can be shorter than the waterfall. Example: loaded,
                // failed and a third in another state give two responses.
                if (adLoadState != null) {
                    switch (adLoadState) {
                        case AD_LOADED:
                            networkResponse = toNetworkResponse(response, true);
                            break;
                        case FAILED_TO_LOAD:
                            networkResponse = toNetworkResponse(response, false);
                            break;
                        default:
                            break;
                    }
                }
                if (networkResponse != null)
                    responses.add(networkResponse);
            }
        }
        // The waterfall's own latency is kept alongside the filtered responses.
        return new WaterfallInfo(
                waterfall.getLatencyMillis(),
                responses
        );
    }

    @Override
    public JsonObject toJson(boolean rewarded, boolean replace, Float floor, String payload, Integer floorIndex, Float bannerFloorCoef, List timers, Boolean extraLoad, AdKeyedUnit adUnitType, Float postBiddingCoefficient, List ads, AdCallback callback, Integer lc, Integer sc, Integer lcIir, Integer scIir, boolean cross, Integer lorder, Long lcpm, List adUnitTypes, boolean premium) {
        return AdJson.buildAdJson(maxAd, rewarded, replace, floor, payload, floorIndex, bannerFloorCoef, timers, extraLoad, adUnitType, postBiddingCoefficient, ads, callback, lc, sc, lcIir, scIir, cross, lorder, lcpm, adUnitTypes, premium);
    }

    @Override
    public String toString() {
        return "AdData(maxAd=" + this.maxAd + ')';
    }

    @Override
    public Waterfall getAdInfo() {
        return this.waterfall;
    }

    @Override
    public double getRevenue() {
        return this.revenue;
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public String getCreativeId() {
        return this.creativeId;
    }

    @Override
    public String getNetworkName() {
        return this.networkName;
    }

    @Override
    public String getNetworkPlacement() {
        return this.networkPlacement;
    }
}
