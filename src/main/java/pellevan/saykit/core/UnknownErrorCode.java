/*
 * Wraps an integer code as an InstallReferrerState with value equality. Two instances are equal
 * exactly when their codes match, their hash codes follow the code, and toString prints the value
 * as Unknown(code=N).
 */
package pellevan.saykit.core;

public final class UnknownErrorCode implements InstallReferrerState {
    public final int code;

    public UnknownErrorCode(int code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnknownErrorCode)) {
            return false;
        }
        UnknownErrorCode other = (UnknownErrorCode) obj;
        return code == other.code;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(code);
    }

    @Override
    public final String toString() {
        return "Unknown(code=" + code + ")";
    }
}
