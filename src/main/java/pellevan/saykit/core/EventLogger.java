/*
 * Static helpers that apply a default-argument bit mask to an event's arguments and pass the
 * result on to EventTracker.track. Each argument slot has its own bit, and a set bit swaps that
 * argument for null or 0. Bit 2 turns the privacy flag off. trackEvent always passes 0 for the
 * fourth value and null for the third extra, while trackLongEvent lets the caller supply both.
 * Both helpers cast the given EventLogger to EventTracker, so a logger of any other type makes the
 * call throw ClassCastException.
 */
package pellevan.saykit.core;

public interface EventLogger {

    // Replaces every argument whose bit is set in mask with its default and forwards to the tracker.
    static void trackEvent(EventLogger logger, String name, String label1, String label2, String label3, int value1, int value2, int value3, String extra1, String extra2, int mask) {
        String resolvedLabel1;
        String resolvedLabel2;
        String resolvedLabel3;
        int resolvedValue1;
        int resolvedValue2;
        int resolvedValue3;
        String resolvedExtra1;
        String resolvedExtra2;
        // Bit 2 clears the privacy flag, and bit 1 is never read. Example: mask 3998 sets bits 2,
        // 4, 8, 16, 128, 256, 512, 1024 and 2048. Here that gives privacy=false, three null
        // labels, value3=0 and null extras, so only value1 and value2 are kept.
        boolean privacy = true;
        // Privacy starts as true, so a mask of 0 forwards every argument unchanged with privacy
        // on.
        if ((mask & 2) != 0) {
            privacy = false;
        }
        if ((mask & 4) != 0) {
            resolvedLabel1 = null;
        } else {
            resolvedLabel1 = label1;
        }
        if ((mask & 8) != 0) {
            resolvedLabel2 = null;
        } else {
            resolvedLabel2 = label2;
        }
        if ((mask & 16) != 0) {
            resolvedLabel3 = null;
        } else {
            resolvedLabel3 = label3;
        }
        // Numeric slots fall back to 0 rather than null, so the tracker cannot tell a masked value
        // from a real zero.
        if ((mask & 32) != 0) {
            resolvedValue1 = 0;
        } else {
            resolvedValue1 = value1;
        }
        if ((mask & 64) != 0) {
            resolvedValue2 = 0;
        } else {
            resolvedValue2 = value2;
        }
        if ((mask & 128) != 0) {
            resolvedValue3 = 0;
        } else {
            resolvedValue3 = value3;
        }
        // This variant has no fourth value or third extra, so bits 256 and 2048 have no effect
        // here.
        if ((mask & 512) != 0) {
            resolvedExtra1 = null;
        } else {
            resolvedExtra1 = extra1;
        }
        if ((mask & 1024) != 0) {
            resolvedExtra2 = null;
        } else {
            resolvedExtra2 = extra2;
        }
        ((EventTracker) logger).track(name, privacy, resolvedLabel1, resolvedLabel2, resolvedLabel3, resolvedValue1, resolvedValue2, resolvedValue3, 0, resolvedExtra1, resolvedExtra2, null);
    }

    // Replaces every argument whose bit is set in mask with its default and forwards to the tracker.
    static void trackLongEvent(EventLogger logger, String name, String label1, String label2, String label3, long value1, long value2, long value3, long value4, String extra1, String extra2, String extra3, int mask) {
        String resolvedLabel1;
        String resolvedLabel2;
        String resolvedLabel3;
        long resolvedValue1;
        long resolvedValue2;
        long resolvedValue3;
        long resolvedValue4;
        String resolvedExtra1;
        String resolvedExtra2;
        // Unlike trackEvent, every bit from 4 through 2048 maps to a slot here, and bit 1 is still
        // never read.
        boolean privacy = true;
        if ((mask & 2) != 0) {
            privacy = false;
        }
        if ((mask & 4) != 0) {
            resolvedLabel1 = null;
        } else {
            resolvedLabel1 = label1;
        }
        if ((mask & 8) != 0) {
            resolvedLabel2 = null;
        } else {
            resolvedLabel2 = label2;
        }
        if ((mask & 16) != 0) {
            resolvedLabel3 = null;
        } else {
            resolvedLabel3 = label3;
        }
        if ((mask & 32) != 0) {
            resolvedValue1 = 0;
        } else {
            resolvedValue1 = value1;
        }
        if ((mask & 64) != 0) {
            resolvedValue2 = 0;
        } else {
            resolvedValue2 = value2;
        }
        if ((mask & 128) != 0) {
            resolvedValue3 = 0;
        } else {
            resolvedValue3 = value3;
        }
        if ((mask & 256) != 0) {
            resolvedValue4 = 0;
        } else {
            resolvedValue4 = value4;
        }
        if ((mask & 512) != 0) {
            resolvedExtra1 = null;
        } else {
            resolvedExtra1 = extra1;
        }
        if ((mask & 1024) != 0) {
            resolvedExtra2 = null;
        } else {
            resolvedExtra2 = extra2;
        }
        // Example: mask 3998 here nulls all three labels, zeroes value3 and value4, and nulls all
        // three extras, so only value1 and value2 reach the tracker.
        String resolvedExtra3 = (mask & 2048) != 0 ? null : extra3;
        ((EventTracker) logger).track(name, privacy, resolvedLabel1, resolvedLabel2, resolvedLabel3, resolvedValue1, resolvedValue2, resolvedValue3, resolvedValue4, resolvedExtra1, resolvedExtra2, resolvedExtra3);
    }
}
