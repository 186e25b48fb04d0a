/*
 * Holds a device's configuration as one Realm object and converts it to and from a flat string
 * map. The fields fall into hardware serial numbers and color, six numbered map id/name slots, and
 * account-link and connection settings. loadFromMap and toMap use the same fixed set of 22 string
 * keys, each tied to exactly one field, so a map produced by toMap and fed to loadFromMap on
 * another instance copies every field. Both methods go through the setters and getters rather than
 * the fields themselves.
 */
package app.device.model;

import io.realm.RealmDeviceConfigRealmProxyInterface;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;
import java.util.Map;

public class RealmDeviceConfig extends RealmObject implements RealmDeviceConfigRealmProxyInterface {
    /**
     * Hardware identity: component serial numbers plus the color, filled from the keys ending in
     * `_sn` and from `color`.
     */
    private String rplidarSerial;
    private String color;
    private String assemblySerial;
    private String slamwareCoreSerial;
    private String motherboardSerial;

    /**
     * Six fixed map slots, where slot n is read from `map_id_n` and `map_name_n`. The id and name
     * are set independently, so a slot can hold one without the other.
     */
    private String mapId1;
    private String mapName1;
    private String mapId2;
    private String mapName2;
    private String mapId3;
    private String mapName3;
    private String mapId4;
    private String mapName4;
    private String mapId5;
    private String mapName5;
    private String mapId6;
    private String mapName6;

    /**
     * Account-link and connection settings, each copied as an opaque string with no parsing or
     * checking.
     */
    private String googleHomeCurrentUserId;
    private String googleHomePreviousUserId;
    private String alexaRefreshToken;
    private String preferredEndPoint;
    private String timeZone;

    public RealmDeviceConfig() {
        // A generated Realm proxy binds itself to its database context here; a plain instance
        // stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setListener(null);
    }

    public void setListener(RealmChangeListener listener) {
    }

    /**
     * Overwrites all 22 fields from the map. A missing key yields null from get and clears that
     * field, and keys outside the set are ignored. Example: a map holding only `color=red` leaves
     * color set to "red" and the other 21 fields null. A null map throws NullPointerException at
     * the first get, before any field changes.
     */
    public void loadFromMap(Map<String, String> map) {
        this.setRplidarSerial(map.get("rplidar_sn"));
        this.setColor(map.get("color"));
        this.setAssemblySerial(map.get("assembly_sn"));
        this.setSlamwareCoreSerial(map.get("slamware_core_sn"));
        this.setMotherboardSerial(map.get("motherboard_sn"));
        this.setMapId1(map.get("map_id_1"));
        this.setMapName1(map.get("map_name_1"));
        this.setMapId2(map.get("map_id_2"));
        this.setMapName2(map.get("map_name_2"));
        this.setMapId3(map.get("map_id_3"));
        this.setMapName3(map.get("map_name_3"));
        this.setMapId4(map.get("map_id_4"));
        this.setMapName4(map.get("map_name_4"));
        this.setMapId5(map.get("map_id_5"));
        this.setMapName5(map.get("map_name_5"));
        this.setMapId6(map.get("map_id_6"));
        this.setMapName6(map.get("map_name_6"));
        this.setGoogleHomeCurrentUserId(map.get("google_home_current_user_id"));
        this.setGoogleHomePreviousUserId(map.get("google_home_previous_user_id"));
        // This key string must match the one used in toMap character for character, or this field
        // is dropped on a round trip.
        this.setAlexaRefreshToken(map.get("alexa_refreash_token"));
        this.setPreferredEndPoint(map.get("preferred_end_point"));
        this.setTimeZone(map.get("time_zone"));
    }

    /**
     * Builds a new HashMap on each call with all 22 keys present. Null fields are stored as null
     * values, so containsKey is true for every key even when the field is unset. Because the
     * values are immutable strings, later changes to either the map or this object do not show up
     * in the other.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("rplidar_sn", this.getRplidarSerial());
        map.put("color", this.getColor());
        map.put("assembly_sn", this.getAssemblySerial());
        map.put("slamware_core_sn", this.getSlamwareCoreSerial());
        map.put("motherboard_sn", this.getMotherboardSerial());
        map.put("map_id_1", this.getMapId1());
        map.put("map_name_1", this.getMapName1());
        map.put("map_id_2", this.getMapId2());
        map.put("map_name_2", this.getMapName2());
        map.put("map_id_3", this.getMapId3());
        map.put("map_name_3", this.getMapName3());
        map.put("map_id_4", this.getMapId4());
        map.put("map_name_4", this.getMapName4());
        map.put("map_id_5", this.getMapId5());
        map.put("map_name_5", this.getMapName5());
        map.put("map_id_6", this.getMapId6());
        map.put("map_name_6", this.getMapName6());
        map.put("google_home_current_user_id", this.getGoogleHomeCurrentUserId());
        map.put("google_home_previous_user_id", this.getGoogleHomePreviousUserId());
        map.put("alexa_refreash_token", this.getAlexaRefreshToken());
        map.put("preferred_end_point", this.getPreferredEndPoint());
        map.put("time_zone", this.getTimeZone());
        return map;
    }

    @Override
    public String getMapId1() {
        return mapId1;
    }

    @Override
    public String getAssemblySerial() {
        return assemblySerial;
    }

    public void setAlexaRefreshToken(String alexaRefreshToken) {
        this.alexaRefreshToken = alexaRefreshToken;
    }

    @Override
    public String getMapName5() {
        return mapName5;
    }

    public void setAssemblySerial(String assemblySerial) {
        this.assemblySerial = assemblySerial;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String getGoogleHomePreviousUserId() {
        return googleHomePreviousUserId;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setGoogleHomeCurrentUserId(String currentUserId) {
        this.googleHomeCurrentUserId = currentUserId;
    }

    public void setGoogleHomePreviousUserId(String previousUserId) {
        this.googleHomePreviousUserId = previousUserId;
    }

    @Override
    public String getMapId4() {
        return mapId4;
    }

    public void setMapId1(String mapId1) {
        this.mapId1 = mapId1;
    }

    public void setMapId2(String mapId2) {
        this.mapId2 = mapId2;
    }

    @Override
    public String getMapName4() {
        return mapName4;
    }

    public void setMapId3(String mapId3) {
        this.mapId3 = mapId3;
    }

    @Override
    public String getMapId3() {
        return mapId3;
    }

    public void setMapId4(String mapId4) {
        this.mapId4 = mapId4;
    }

    public void setMapId5(String mapId5) {
        this.mapId5 = mapId5;
    }

    public void setMapId6(String mapId6) {
        this.mapId6 = mapId6;
    }

    public void setMapName1(String mapName1) {
        this.mapName1 = mapName1;
    }

    public void setMapName2(String mapName2) {
        this.mapName2 = mapName2;
    }

    @Override
    public String getGoogleHomeCurrentUserId() {
        return googleHomeCurrentUserId;
    }

    public void setMapName3(String mapName3) {
        this.mapName3 = mapName3;
    }

    @Override
    public String getMapName3() {
        return mapName3;
    }

    public void setMapName4(String mapName4) {
        this.mapName4 = mapName4;
    }

    public void setMapName5(String mapName5) {
        this.mapName5 = mapName5;
    }

    public void setMapName6(String mapName6) {
        this.mapName6 = mapName6;
    }

    public void setMotherboardSerial(String motherboardSerial) {
        this.motherboardSerial = motherboardSerial;
    }

    public void setPreferredEndPoint(String preferredEndPoint) {
        this.preferredEndPoint = preferredEndPoint;
    }

    public void setRplidarSerial(String rplidarSerial) {
        this.rplidarSerial = rplidarSerial;
    }

    public void setSlamwareCoreSerial(String slamwareCoreSerial) {
        this.slamwareCoreSerial = slamwareCoreSerial;
    }

    @Override
    public String getMapId6() {
        return mapId6;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public String getMapName2() {
        return mapName2;
    }

    @Override
    public String getSlamwareCoreSerial() {
        return slamwareCoreSerial;
    }

    @Override
    public String getMapId5() {
        return mapId5;
    }

    @Override
    public String getMapName1() {
        return mapName1;
    }

    @Override
    public String getMotherboardSerial() {
        return motherboardSerial;
    }

    @Override
    public String getMapId2() {
        return mapId2;
    }

    @Override
    public String getPreferredEndPoint() {
        return preferredEndPoint;
    }

    @Override
    public String getAlexaRefreshToken() {
        return alexaRefreshToken;
    }

    @Override
    public String getRplidarSerial() {
        return rplidarSerial;
    }

    @Override
    public String getMapName6() {
        return mapName6;
    }

    @Override
    public String getTimeZone() {
        return timeZone;
    }
}
