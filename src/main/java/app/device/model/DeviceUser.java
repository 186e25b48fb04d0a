package app.device.model;

import com.dorrinia.android.common_models.moshi.DeviceUserMoshi;

import io.realm.RealmObject;
import io.realm.h1_2;
import io.realm.h2_2;
import io.realm.internal.RealmObjectProxy;

/**
 * Stored user of a device. The conversion reads through the accessors, so a managed instance
 * supplies its stored values.
 */
public class DeviceUser extends RealmObject implements
    h2_2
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

  public void initDefaults(h1_2 listener) {

  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String x() {
    return id;
  }

  @Override
  public String c() {
    return name;
  }

  @Override
  public String A0() {
    return email;
  }

  @Override
  public String l() {
    return phone;
  }

  @Override
  public String n() {
    return address;
  }

  @Override
  public String b() {
    return avatar;
  }

  public DeviceUserMoshi toDeviceUserMoshi () {
    // The final flag is always false for users built here. The other fields pass through
    // unchanged, nulls included.
    return new DeviceUserMoshi(
        x(),
        c(),
        A0(),
        l(),
        n(),
        b(),
        false
    );
  }

}
