/*
 * Holds the consent flag and GDPR timestamp, reading both from shared consent state at
 * construction and writing them back when consent changes. The constructor copies the flag and
 * seeds a default timestamp when none is stored; grant() sets the flag and records the current
 * time in the store, the key-value store and this object.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import pellevan.saykit.core.jvm.Duration;

import pellevan.shared.platform.CurrentDuration;

public final class ConsentStorage implements ConsentStorageApi, ConsentDependencies {
   public final ConsentDependencies delegate;
   public int gdprTimestamp;
   public boolean granted;

   public ConsentStorage(AppContext dependencies) {
      this.delegate = dependencies;
      // makes sure the consent store exists before its shared state is read
      dependencies.consentStoreLazy.getValue();
      boolean storedGranted;
      // Reads the shared flag under the same lock that setGranted writes it with.
      synchronized (ConsentState.lock) {
         storedGranted = ConsentState.granted;
      }
      this.granted = storedGranted;
      this.gdprTimestamp = dependencies.consentStoreLazy.getValue().gdprTimestamp;
      if (this.gdprTimestamp == 0) {
         // no stored timestamp yet: fall back to a fixed default
         dependencies.getConsentStore().gdprTimestamp = 1584621000;
         KeyValueStore.INSTANCE.putInt("SAYKIT_GDPR_TIMESTAMP", 1584621000);
         this.gdprTimestamp = 1584621000;
      }

   }

   @Override
   public CurrentDuration getCurrentDuration() {
      return this.delegate.getCurrentDuration();
   }

   @Override
   public ConsentStore getConsentStore() {
      return this.delegate.getConsentStore();
   }

   @Override
   public Logger getLogger() {
      return this.delegate.getLogger();
   }

   public void grant() {
      this.getLogger().debug("[ConsentStorage][grant]");
      this.setGranted(true);
      // Whole seconds of the current duration, narrowed to int to match the stored timestamp
      // field.
      int ts = (int)Duration.getInWholeSeconds_impl(this.getCurrentDuration().getValue_UwyO8pc());
      ((ConsentStoreImpl) this.getConsentStore()).gdprTimestamp = ts;
      KeyValueStore.INSTANCE.putInt("SAYKIT_GDPR_TIMESTAMP", ts);
      this.gdprTimestamp = ts;
   }

   public void setGranted(boolean granted) {
      synchronized (ConsentState.lock) {
         ConsentState.granted = granted;
         // tryEmit does not suspend, so the change notice can be sent while the lock is held.
         ConsentState.changes.tryEmit(Unit.INSTANCE);
      }
      this.granted = granted;
   }
}
