package pellevan.saykit.core;

import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao;

/** What the failed-confirmation storage ({@link GoogleBillingStorage}) takes from the container. */
public interface ConfirmationStoreDependencies {
    FailedConfirmationDao getFailedConfirmationDao();

    DatabaseProvider getBillingAccessor();

    Logger getLogger();

    NotificationConfig getDispatchers();
}
