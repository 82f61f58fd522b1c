/*
 * Exposes the consent store, device id manager and logger as one dependency group.
 */
package pellevan.saykit.core;

import pellevan.shared.manager.DeviceIdManager;

public interface DeviceComponent {
   ConsentStore getConsentStore();

   DeviceIdManager getDeviceIdManager();

   Logger getLogger();
}
