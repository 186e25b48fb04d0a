/*
 * Stores one device record in Realm, keyed by deviceId, and converts it into a DeviceMoshi for
 * transfer. Each public setter forwards to a realmSet* method that writes the field. Plain getters
 * such as getId, isEnabled and getOwner go through the proxy-interface accessors, so a managed
 * proxy's overrides are the ones read. toDeviceMoshi reads every value through those accessors,
 * then fills the component and user lists from the channel and user relations.
 */
package app.device.model;

import com.dorrinia.android.common_models.moshi.DeviceMoshi;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.DeviceEntityRealmProxyInterface;
import io.realm.RealmChangeListener;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

public class DeviceEntity extends RealmObject implements
    DeviceEntityRealmProxyInterface
{

  /**
   * deviceId is the primary key; both getId() and setDeviceId reach this field.
   */
  @PrimaryKey
  private String deviceId;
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
   * channels and users are relations to other Realm objects; the constructor creates neither list,
   * so on a new unmanaged instance both stay null.
   */
  private RealmList<RealmDevice> channels;
  private RealmDeviceConfig owner;
  private RealmList<DeviceUser> users;

  public DeviceEntity() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
    initDefaults(null);

    // Runs after the proxy context is injected and initDefaults has run, so a new device starts
    // disabled.
    realmSetEnabled(false);
  }

  public void initDefaults(RealmChangeListener listener) {

  }

  /**
   * Calls the accessor rather than reading deviceId, so a managed proxy's override supplies the
   * value.
   */
  public String getId() {
    return getDeviceId();
  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String getDeviceId() {
    return deviceId;
  }

  @Override
  public String getDeviceModel() {
    return model;
  }

  @Override
  public String getDeviceFirmwareVersion() {
    return firmwareVersion;
  }

  public boolean isEnabled() {
    return isDeviceEnabled();
  }

  @Override
  public boolean isDeviceEnabled() {
    return enabled;
  }

  @Override
  public String getDeviceIp() {
    return ip;
  }

  @Override
  public int getDevicePort() {
    return port;
  }

  @Override
  public int getDeviceTimeoutMs() {
    return timeoutMs;
  }

  @Override
  public String getDeviceSerialNumber() {
    return serialNumber;
  }

  @Override
  public String getDeviceDescription() {
    return description;
  }

  @Override
  public RealmList getDeviceChannels() {
    return channels;
  }

  public RealmDeviceConfig getOwner() {
    return getDeviceOwner();
  }

  @Override
  public RealmDeviceConfig getDeviceOwner() {
    return owner;
  }

  /**
   * Each setDeviceX below delegates to the matching realmSetX, and those realmSetX methods are the
   * only code that assigns the fields.
   */
  public void setDeviceId(String id) {
    realmSetId(id);
  }

  public void realmSetId(String id) {
    this.deviceId = id;
  }

  public void setDeviceModel(String model) {
    realmSetModel(model);
  }

  public void realmSetModel(String model) {
    this.model = model;
  }

  public void setDeviceFirmwareVersion(String firmwareVersion) {
    realmSetFirmwareVersion(firmwareVersion);
  }

  public void realmSetFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setDeviceEnabled(boolean enabled) {
    realmSetEnabled(enabled);
  }

  public void realmSetEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setDeviceIp(String ip) {
    realmSetIp(ip);
  }

  public void realmSetIp(String ip) {
    this.ip = ip;
  }

  public void setDevicePort(int port) {
    realmSetPort(port);
  }

  public void realmSetPort(int port) {
    this.port = port;
  }

  @Override
  public String getDeviceLocation() {
    return location;
  }

  public void setDeviceTimeoutMs(int timeoutMs) {
    realmSetTimeoutMs(timeoutMs);
  }

  public void realmSetTimeoutMs(int timeoutMs) {
    this.timeoutMs = timeoutMs;
  }

  public void setDeviceSerialNumber(String serialNumber) {
    realmSetSerialNumber(serialNumber);
  }

  public void realmSetSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setDeviceDescription(String description) {
    realmSetDescription(description);
  }

  public void realmSetDescription(String description) {
    this.description = description;
  }

  public void setDeviceLocation(String location) {
    realmSetLocation(location);
  }

  public void realmSetLocation(String location) {
    this.location = location;
  }

  public void setDeviceOwner(RealmDeviceConfig owner) {
    realmSetOwner(owner);
  }

  public void realmSetOwner(RealmDeviceConfig owner) {
    this.owner = owner;
  }

  @Override
  public String getDeviceMacAddress() {
    return macAddress;
  }

  public void setDeviceMacAddress(String macAddress) {
    realmSetMacAddress(macAddress);
  }

  public void realmSetMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  @Override
  public boolean getDeviceOnline() {
    return online;
  }

  public void setDeviceOnline(boolean online) {
    realmSetOnline(online);
  }

  public void realmSetOnline(boolean online) {
    this.online = online;
  }

  /**
   * Builds the DTO in one positional constructor call with two fresh empty ArrayLists and several
   * nulls. The owner config is converted with toMap() and becomes null when there is no owner. The
   * argument order must match the DeviceMoshi constructor, because many slots share a type.
   */
  public DeviceMoshi toDeviceMoshi () {
    DeviceMoshi deviceMoshi = new DeviceMoshi(
        getId(),
        getDeviceModel(),
        getDeviceIp(),
        getDevicePort(),
        getDeviceSerialNumber(),
        getDeviceTimeoutMs(),
        new ArrayList<>(),
        getDeviceFirmwareVersion(),
        getDeviceMacAddress(),
        null,
        getDeviceOnline(),
        null,
        null,
        new ArrayList<>(),
        getDeviceLocation(),
        getDeviceDescription(),
        getOwner() != null ? getOwner().toMap(): null,
        null,
        null,
        null,
        null
        );

    // A null channel list, as on a new unmanaged entity, is skipped rather than iterated.
    // Otherwise each channel's toMoshi() result is appended, in list order, to the DTO's component
    // list.
    if (getDeviceChannels() != null) {
      // The raw list is cast unchecked to RealmDevice elements, so any other element type fails
      // with ClassCastException inside the loop.
      for (RealmDevice channel: (RealmList<RealmDevice>) getDeviceChannels()) {
        deviceMoshi.getComponents().add(channel.toMoshi());
      }
    }

    // Users follow the same pattern: they are skipped when the list is null, and otherwise each is
    // converted with toDeviceUserMoshi() and appended in order.
    if (getDeviceUsers() != null) {
      for (DeviceUser deviceUser: (RealmList<DeviceUser>) getDeviceUsers()) {
        deviceMoshi.getDeviceUsers().add(deviceUser.toDeviceUserMoshi());
      }
    }

    return deviceMoshi;
  }

  @Override
  public RealmList getDeviceUsers() {
    return users;
  }
}
