/*
 * Persists a labelled, versioned group of firmware packages as a Realm object; a managed proxy
 * first gets its Realm context injected, then every instance gets a fresh empty package list.
 */
package app.device.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.DeviceBundleRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DeviceBundle extends RealmObject implements
    DeviceBundleRealmProxyInterface
{

  private String label;
  private int version;
  private RealmList<FirmwarePackage> packages;

  public DeviceBundle() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
    // Gives an unmanaged bundle an empty list, so getPackages() is not null before setPackages is
    // called.
    setPackages(new RealmList<FirmwarePackage>());
  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public int getVersion() {
    return version;
  }

  @Override
  public RealmList getPackages() {
    return packages;
  }

  public void setPackages(RealmList packages) {
    this.packages = packages;
  }
}
