/*
 * Converts a map record between JSON and MapMoshi with Moshi's streaming reader and writer.
 * fromJson matches each key by position against a fixed name table, reads it with a per-type
 * adapter into a nullable local, and builds the object at the end, throwing when a required key is
 * absent. toJson writes the same keys in the same order. The wall list, both area lists and the
 * two poses are optional; everything else is required. The adapter fields are created once from
 * the Moshi instance and shared by both directions.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Construction looks up every delegate adapter from the given Moshi, so adapters for
 * MapVirtualWallMoshi and MapPoseMoshi must be resolvable at that point.
 */
class MapMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapMoshi>() {
    /**
     * Positions must match the when branches in fromJson: map_id is 0, last_updated is 18.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("map_id", "kind", "type",
            "size", "resource_key", "checksum", "realX", "realY", "resolutionX", "resolutionY",
            "dimensionX", "dimensionY", "v_walls", "v_areas", "v_forbidden_areas", "pose",
            "dock_pose", "created", "last_updated")

    /**
     * One String adapter is shared by map_id, kind, type, resource_key, checksum, created and
     * last_updated, though it is requested under mapId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "mapId")

    /**
     * Primitive long adapter, used for size only.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "size")

    /**
     * Shared by realX, realY, resolutionX and resolutionY.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
            emptySet(), "realX")

    /**
     * Shared by dimensionX and dimensionY.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "dimensionX")

    /**
     * Reads v_walls as a list of MapVirtualWallMoshi, each element handled by that type's own
     * adapter.
     */
    private val listOfWallAdapter: JsonAdapter<List<MapVirtualWallMoshi>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            MapVirtualWallMoshi::class.java), emptySet(), "virtualWalls")

    /**
     * Reads both v_areas and v_forbidden_areas as lists of strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "sweepAreas")

    /**
     * Used for both pose and dock_pose.
     */
    private val poseAdapter: JsonAdapter<MapPoseMoshi?> = moshi.adapter(MapPoseMoshi::class.java,
            emptySet(), "pose")

    override fun toString(): String = "GeneratedJsonAdapter(${"MapMoshi"})"

    override fun fromJson(reader: JsonReader): MapMoshi {
        // Each property starts as null, so after the loop null means the key never appeared.
        var mapId: String? = null
        var mapKind: String? = null
        var mapType: String? = null
        var size: Long? = null
        var resourceKey: String? = null
        var checksum: String? = null
        var realX: Float? = null
        var realY: Float? = null
        var resolutionX: Float? = null
        var resolutionY: Float? = null
        var dimensionX: Int? = null
        var dimensionY: Int? = null
        // The optional keys stay null when absent, which is also the default of virtualWalls.
        var virtualWalls: List<MapVirtualWallMoshi>? = null
        var sweepAreas: List<String>? = null
        var forbiddenAreas: List<String>? = null
        var pose: MapPoseMoshi? = null
        var dockPose: MapPoseMoshi? = null
        var created: String? = null
        var lastUpdated: String? = null
        reader.beginObject()
        // Keys may come in any order; a key seen twice keeps its last value, because each branch
        // just overwrites its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key fails here at once through unexpectedNull,
                // whereas an absent key is caught only after the object ends, through
                // missingProperty.
                0 -> mapId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("mapId", "map_id", reader)
                1 -> mapKind = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("mapKind", "kind", reader)
                2 -> mapType = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("mapType", "type", reader)
                // size uses the primitive long adapter, so a non-integer or out-of-range number
                // fails inside the adapter.
                3 -> size = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("size", "size", reader)
                4 -> resourceKey = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("resourceKey", "resource_key", reader)
                5 -> checksum = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("checksum", "checksum", reader)
                6 -> realX = floatAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("realX", "realX", reader)
                7 -> realY = floatAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("realY", "realY", reader)
                8 -> resolutionX = floatAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("resolutionX", "resolutionX", reader)
                9 -> resolutionY = floatAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("resolutionY", "resolutionY", reader)
                10 -> dimensionX = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("dimensionX", "dimensionX", reader)
                11 -> dimensionY = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("dimensionY", "dimensionY", reader)
                // Optional values accept JSON null and are stored without a check.
                12 -> virtualWalls = listOfWallAdapter.fromJson(reader)
                13 -> sweepAreas = listOfStringAdapter.fromJson(reader)
                14 -> forbiddenAreas = listOfStringAdapter.fromJson(reader)
                15 -> pose = poseAdapter.fromJson(reader)
                16 -> dockPose = poseAdapter.fromJson(reader)
                17 -> created = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("created", "created", reader)
                18 -> lastUpdated = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("lastUpdated", "last_updated", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unknown name unread, so both the name and this value
                    // must be skipped; without skipValue, the next selectName would land on the
                    // value instead of a name.
                    reader.skipValue()
                }
            }
        }
        // endObject checks that the object is closed before the required fields are validated.
        reader.endObject()
        // For example, JSON holding every key but "checksum" passes the loop and throws here with
        // missingProperty for checksum; if only "v_walls" is absent instead, virtualWalls stays
        // null and the object is built.
        return MapMoshi(
            mapId = mapId ?: throw Util.missingProperty("mapId", "map_id", reader),
            mapKind = mapKind ?: throw Util.missingProperty("mapKind", "kind", reader),
            mapType = mapType ?: throw Util.missingProperty("mapType", "type", reader),
            size = size ?: throw Util.missingProperty("size", "size", reader),
            resourceKey = resourceKey ?: throw Util.missingProperty("resourceKey", "resource_key",
                    reader),
            checksum = checksum ?: throw Util.missingProperty("checksum", "checksum", reader),
            realX = realX ?: throw Util.missingProperty("realX", "realX", reader),
            realY = realY ?: throw Util.missingProperty("realY", "realY", reader),
            resolutionX = resolutionX ?: throw Util.missingProperty("resolutionX", "resolutionX",
                    reader),
            resolutionY = resolutionY ?: throw Util.missingProperty("resolutionY", "resolutionY",
                    reader),
            dimensionX = dimensionX ?: throw Util.missingProperty("dimensionX", "dimensionX",
                    reader),
            dimensionY = dimensionY ?: throw Util.missingProperty("dimensionY", "dimensionY",
                    reader),
            virtualWalls = virtualWalls,
            sweepAreas = sweepAreas,
            forbiddenAreas = forbiddenAreas,
            pose = pose,
            dockPose = dockPose,
            created = created ?: throw Util.missingProperty("created", "created", reader),
            lastUpdated = lastUpdated ?: throw Util.missingProperty("lastUpdated", "last_updated",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MapMoshi?) {
        // A null MapMoshi is rejected with NullPointerException instead of being written as JSON
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written with the same wire names as the name table, so fromJson reads back
        // whatever this writes.
        writer.beginObject()
        writer.name("map_id")
        stringAdapter.toJson(writer, value.mapId)
        writer.name("kind")
        stringAdapter.toJson(writer, value.mapKind)
        writer.name("type")
        stringAdapter.toJson(writer, value.mapType)
        writer.name("size")
        longAdapter.toJson(writer, value.size)
        writer.name("resource_key")
        stringAdapter.toJson(writer, value.resourceKey)
        writer.name("checksum")
        stringAdapter.toJson(writer, value.checksum)
        writer.name("realX")
        floatAdapter.toJson(writer, value.realX)
        writer.name("realY")
        floatAdapter.toJson(writer, value.realY)
        writer.name("resolutionX")
        floatAdapter.toJson(writer, value.resolutionX)
        writer.name("resolutionY")
        floatAdapter.toJson(writer, value.resolutionY)
        writer.name("dimensionX")
        intAdapter.toJson(writer, value.dimensionX)
        writer.name("dimensionY")
        intAdapter.toJson(writer, value.dimensionY)
        writer.name("v_walls")
        // The optional lists and poses are passed through even when null, leaving null handling to
        // the delegate adapters and the writer's serializeNulls setting.
        listOfWallAdapter.toJson(writer, value.virtualWalls)
        writer.name("v_areas")
        listOfStringAdapter.toJson(writer, value.sweepAreas)
        writer.name("v_forbidden_areas")
        listOfStringAdapter.toJson(writer, value.forbiddenAreas)
        writer.name("pose")
        poseAdapter.toJson(writer, value.pose)
        writer.name("dock_pose")
        poseAdapter.toJson(writer, value.dockPose)
        writer.name("created")
        stringAdapter.toJson(writer, value.created)
        writer.name("last_updated")
        stringAdapter.toJson(writer, value.lastUpdated)
        writer.endObject()
    }
}
