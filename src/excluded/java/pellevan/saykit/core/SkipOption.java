/*
 * The PolicyOption that PolicyTypeAdapter writes and reads as "skip".
 */
package pellevan.saykit.core;

public final class SkipOption implements PolicyOption {
}
