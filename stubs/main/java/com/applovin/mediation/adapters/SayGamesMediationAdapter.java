// Stand-in for the maker's MAX mediation adapter (com.applovin.mediation.adapters.SayGamesMediationAdapter,
// not in the AppLovin SDK): only the two helpers the SayPromo load callbacks call. A load error is MAX's
// "no fill"; a loaded placement is the extra info bundle (key "placement_id").
package com.applovin.mediation.adapters;

import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapterError;

import pellevan.saypromo.SayPromoAdLoadError;

public class SayGamesMediationAdapter {
    public static MaxAdapterError a(SayGamesMediationAdapter adapter, SayPromoAdLoadError error) {
        return MaxAdapterError.NO_FILL;
    }

    public static Bundle a(SayGamesMediationAdapter adapter, String placementId) {
        Bundle extraInfo = new Bundle();
        extraInfo.putString("placement_id", placementId);
        return extraInfo;
    }
}
