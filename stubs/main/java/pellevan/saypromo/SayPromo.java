// Stand-in for the maker's SayPromo SDK (pellevan.saypromo, not served): only its version name, which the
// SDK reports to Crashlytics.
package pellevan.saypromo;

public final class SayPromo {
    public static final class Version {
        public static final String name = "stand-in";
    }
}
