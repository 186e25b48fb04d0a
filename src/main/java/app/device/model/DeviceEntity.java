package app.device.model;

import com.dorrinia.android.common_models.moshi.DeviceMoshi;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.f2_2;
import io.realm.h1_2;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

/**
 * Persisted device record. Unmanaged instances keep their values in these fields, while managed
 * proxies answer through the overridden accessors instead.
 */
public class DeviceEntity extends RealmObject implements
    f2_2
{

  private String id;
  private String model;
  private String firmwareVersion;
  private boolean enabled;
  private String ip;
  private int port;
  private int timeoutMs;
  private String serialNumber;
  private String description;
  private String location;
  private String macAddress;
  private boolean online;
  /**
   * The constructor creates no list for channels or users, so both may be null; toDeviceMoshi
   * checks for that.
   */
  private RealmList<RealmDevice> channels;
  private RealmDeviceConfig owner;
  private RealmList<DeviceUser> users;

  public DeviceEntity() {
    // Injection runs first so that any proxy override reached from the calls below already has its
    // object context.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
    initDefaults(null);

    // A new device always starts disabled, whatever initDefaults did before this.
    realmSetEnabled(false);
  }

  public void initDefaults(h1_2 listener) {

  }

  public String getId() {
    // Reads through the accessor, not the field, so a managed proxy returns its stored value.
    return Z();
  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String Z() {
    return id;
  }

  @Override
  public String K() {
    return model;
  }

  @Override
  public String e() {
    return firmwareVersion;
  }

  public boolean isEnabled() {
    return g();
  }

  @Override
  public boolean g() {
    return enabled;
  }

  @Override
  public String N() {
    return ip;
  }

  @Override
  public int F() {
    return port;
  }

  @Override
  public int X() {
    return timeoutMs;
  }

  @Override
  public String c0() {
    return serialNumber;
  }

  @Override
  public String m0() {
    return description;
  }

  @Override
  public RealmList i0() {
    return channels;
  }

  public RealmDeviceConfig getOwner() {
    return y();
  }

  @Override
  public RealmDeviceConfig y() {
    return owner;
  }

  public void setId(String id) {
    // Every setter routes through a realmSet method, so a subclass overriding those sees each
    // write.
    realmSetId(id);
  }

  public void realmSetId(String id) {
    this.id = id;
  }

  public void setModel(String model) {
    realmSetModel(model);
  }

  public void realmSetModel(String model) {
    this.model = model;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    realmSetFirmwareVersion(firmwareVersion);
  }

  public void realmSetFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setEnabled(boolean enabled) {
    realmSetEnabled(enabled);
  }

  public void realmSetEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setIp(String ip) {
    realmSetIp(ip);
  }

  public void realmSetIp(String ip) {
    this.ip = ip;
  }

  public void setPort(int port) {
    realmSetPort(port);
  }

  public void realmSetPort(int port) {
    this.port = port;
  }

  @Override
  public String G() {
    return location;
  }

  public void setTimeoutMs(int timeoutMs) {
    realmSetTimeoutMs(timeoutMs);
  }

  public void realmSetTimeoutMs(int timeoutMs) {
    this.timeoutMs = timeoutMs;
  }

  public void setSerialNumber(String serialNumber) {
    realmSetSerialNumber(serialNumber);
  }

  public void realmSetSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setDescription(String description) {
    realmSetDescription(description);
  }

  public void realmSetDescription(String description) {
    this.description = description;
  }

  public void setLocation(String location) {
    realmSetLocation(location);
  }

  public void realmSetLocation(String location) {
    this.location = location;
  }

  public void setOwner(RealmDeviceConfig owner) {
    realmSetOwner(owner);
  }

  public void realmSetOwner(RealmDeviceConfig owner) {
    this.owner = owner;
  }

  @Override
  public String m() {
    return macAddress;
  }

  public void setMacAddress(String macAddress) {
    realmSetMacAddress(macAddress);
  }

  public void realmSetMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  @Override
  public boolean p0() {
    return online;
  }

  public void setOnline(boolean online) {
    realmSetOnline(online);
  }

  public void realmSetOnline(boolean online) {
    this.online = online;
  }

  public DeviceMoshi toDeviceMoshi () {
    // Arguments are positional, so their order must match the DeviceMoshi constructor. A missing
    // owner gives a null map here rather than an exception.
    DeviceMoshi deviceMoshi = new DeviceMoshi(
        getId(),
        K(),
        N(),
        F(),
        c0(),
        X(),
        new ArrayList<>(),
        e(),
        m(),
        null,
        p0(),
        null,
        null,
        new ArrayList<>(),
        G(),
        m0(),
        getOwner() != null ? getOwner().toMap(): null,
        null,
        null,
        null,
        null
        );

    // A null channel list adds no components.
    if (i0() != null) {
      // The cast is unchecked because the accessor returns a raw RealmList.
      for (RealmDevice channel: (RealmList<RealmDevice>) i0()) {
        deviceMoshi.getComponents().add(channel.toMoshi());
      }
    }

    // Users are added after channels. A null users list likewise adds nothing.
    if (r() != null) {
      for (DeviceUser deviceUser: (RealmList<DeviceUser>) r()) {
        deviceMoshi.getDeviceUsers().add(deviceUser.toDeviceUserMoshi());
      }
    }

    return deviceMoshi;
  }

  @Override
  public RealmList r() {
    return users;
  }
}
