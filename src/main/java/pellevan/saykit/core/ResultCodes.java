/*
 * Treats only code 1 as success. Every other value, including 0 and negatives, is not OK.
 */
package pellevan.saykit.core;

public abstract class ResultCodes {
    public static final boolean isOk(int code) {
        return code == 1;
    }
}
