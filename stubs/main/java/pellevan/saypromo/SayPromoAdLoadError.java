// Stand-in for the maker's SayPromo SDK (pellevan.saypromo, not served): a load error, passed on as it is.
package pellevan.saypromo;

public class SayPromoAdLoadError {
}
