// Stand-in for the maker's SayPromo SDK (pellevan.saypromo, not served): only the members the SDK calls.
package pellevan.saypromo;

public interface SayPromoAdLoadCallback {
    void onError(SayPromoAdLoadError error);

    void onSuccess(String placementId);
}
