package pellevan.saykit.core;

public abstract class ResultCodes {
    /**
     * Returns true only when the code is exactly 1.
     */
    public static final boolean isOk(int i) {
        boolean z = true;
        if (i != 1) {
            z = false;
        }
        return z;
    }
}
