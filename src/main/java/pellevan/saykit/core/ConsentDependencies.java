package pellevan.saykit.core;

import pellevan.shared.platform.CurrentDuration;

/** What the own consent's storage takes from the container. */
public interface ConsentDependencies {
    CurrentDuration getCurrentDuration();

    ConsentStore getConsentStore();

    Logger getLogger();
}
