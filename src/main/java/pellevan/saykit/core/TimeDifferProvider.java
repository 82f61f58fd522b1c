/*
 * Gives its implementer a single TimeDiffer.
 */
package pellevan.saykit.core;

import pellevan.shared.common.TimeDiffer;

public interface TimeDifferProvider {
    public abstract TimeDiffer getTimeDiffer();
}
