/*
 * Runs the billing store's failed-confirmation work on the coroutine dispatcher supplied through
 * the AppContext's dispatchers. Each public suspend-style method wraps a task object in
 * withContext, so the work leaves the caller's thread and the caller resumes when it finishes. The
 * DAO, billing accessor and logger the tasks need are forwarded from the same AppContext.
 */
package pellevan.saykit.core;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;

import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao;

public final class GoogleBillingStorage implements ConfirmationStore, ConfirmationStoreDependencies {
    public final ConfirmationStoreDependencies delegate;

    public GoogleBillingStorage(AppContext appContext) {
        delegate = appContext;
    }

    @Override
    public FailedConfirmationDao getFailedConfirmationDao() {
        return delegate.getFailedConfirmationDao();
    }

    @Override
    public DatabaseProvider getBillingAccessor() {
        return delegate.getBillingAccessor();
    }

    public Object replaceFailedConfirmations(List list, Continuation continuation) {
        Object result = BuildersKt.withContext(
            delegate.getDispatchers().getDispatcher(),
            new ReplaceFailedConfirmationsTask(this, list, null),
            continuation
        );
        // While the coroutine is suspended, the COROUTINE_SUSPENDED marker must be passed up
        // unchanged. Once the task has finished, its own result is dropped and Unit is returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public Object retryFailedConfirmations(Continuation continuation) {
        // Unlike replaceFailedConfirmations, this returns the task's result unchanged.
        return BuildersKt.withContext(
            delegate.getDispatchers().getDispatcher(),
            new RetryFailedConfirmationsTask(this, null),
            continuation
        );
    }

    @Override
    public Logger getLogger() {
        return delegate.getLogger();
    }

    @Override
    public NotificationConfig getDispatchers() {
        return delegate.getDispatchers();
    }
}
