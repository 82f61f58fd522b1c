package pellevan.saypromo;

/**
 * Stand-in for the maker's SayPromo SDK (cross-promotion), which is not served: only the members
 * the SDK calls. Its start does nothing.
 */
public final class SayPromo {
    public static final class Version {
        public static final String name = "0.0.0";
    }

    public void start() {
    }
}
