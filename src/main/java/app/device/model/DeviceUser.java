/*
 * Represents a user attached to a device as a Realm object and turns it into a DeviceUserMoshi;
 * the constructor injects the proxy context for managed instances and then calls initDefaults.
 */
package app.device.model;

import com.dorrinia.android.common_models.moshi.DeviceUserMoshi;

import io.realm.RealmObject;
import io.realm.RealmChangeListener;
import io.realm.DeviceUserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DeviceUser extends RealmObject implements
    DeviceUserRealmProxyInterface
{

  private String id;
  private String name;
  private String email;
  private String phone;
  private String address;
  private String avatar;

  public DeviceUser() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
    initDefaults(null);
  }

  public void initDefaults(RealmChangeListener listener) {

  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public String getPhone() {
    return phone;
  }

  @Override
  public String getAddress() {
    return address;
  }

  @Override
  public String getAvatar() {
    return avatar;
  }

  /**
   * Copies the six fields through the proxy accessors in declaration order, so a managed user
   * yields its stored values; the final constructor argument is always false.
   */
  public DeviceUserMoshi toDeviceUserMoshi () {
    return new DeviceUserMoshi(
        getId(),
        getName(),
        getEmail(),
        getPhone(),
        getAddress(),
        getAvatar(),
        false
    );
  }

}
