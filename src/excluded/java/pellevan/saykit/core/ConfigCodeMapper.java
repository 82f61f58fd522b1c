/*
 * Converts between ErrorCode values and their integer codes in both directions, and null on either
 * side maps to null.
 */
package pellevan.saykit.core;

import java.util.Iterator;

public final class ConfigCodeMapper {
    public static Integer fromErrorCode(ErrorCode errorCode) {
        if (errorCode != null) {
            return errorCode.code;
        }
        return null;
    }

    public static ErrorCode toErrorCode(Integer code) {
        Iterator iterator = ErrorCode.entries.iterator();
        while (true) {
            Object next;
            if (iterator.hasNext()) {
                next = iterator.next();
                int entryCode = ((ErrorCode) next).code;
                // A null code matches no entry, so the loop runs to the end and returns null.
                // Otherwise the first entry with an equal code is returned.
                if (code == null || entryCode != code.intValue()) {
                    continue;
                }
            } else {
                next = null;
            }
            return (ErrorCode) next;
        }
    }
}
