/*
 * Converts between a three-key JSON object and ModelConfigMoshi, using the same pattern as the app
 * version adapter. fromJson collects version, last_updated and model_types into nullable locals by
 * option index, then requires all three. toJson writes them back in that order. Converting each
 * model_types element is left to whatever adapter Moshi supplies for DeviceModelTypeMoshi.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ModelConfigMoshiJsonAdapter(
	moshi: Moshi
) : JsonAdapter<ModelConfigMoshi>() {
	private val options: JsonReader.Options = JsonReader.Options.of("version", "last_updated",
			"model_types")

	private val intAdapter: JsonAdapter<Int> =
			moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "version")

	private val stringAdapter: JsonAdapter<String> =
			moshi.adapter(String::class.java, emptySet(), "lastUpdated")

	/**
	 * The type is built with Types.newParameterizedType because a plain List class would lose the
	 * element type to erasure.
	 */
	private val listAdapter: JsonAdapter<List<DeviceModelTypeMoshi>> =
			moshi.adapter(Types.newParameterizedType(List::class.java, DeviceModelTypeMoshi::class.java),
					emptySet(), "modelTypes")

	override fun fromJson(reader: JsonReader): ModelConfigMoshi {
		reader.beginObject()
		var version: Int? = null
		var lastUpdated: String? = null
		var modelTypes: List<DeviceModelTypeMoshi>? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
				0 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
				1 -> lastUpdated = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdated", "last_updated", reader)
				// A null list throws, but an empty array yields an empty list and is accepted.
				2 -> modelTypes = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelTypes", "model_types", reader)
			}
		}
		reader.endObject()
		// A key left out fails here, after the object has been closed.
		return ModelConfigMoshi(
				version = version ?: throw Util.missingProperty("version", "version", reader),
				lastUpdated = lastUpdated ?: throw Util.missingProperty("lastUpdated", "last_updated", reader),
				modelTypes = modelTypes ?: throw Util.missingProperty("modelTypes", "model_types", reader),
		)
	}

	override fun toJson(writer: JsonWriter, value: ModelConfigMoshi?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("version")
		intAdapter.toJson(writer, value.version)
		writer.name("last_updated")
		stringAdapter.toJson(writer, value.lastUpdated)
		writer.name("model_types")
		listAdapter.toJson(writer, value.modelTypes)
		writer.endObject()
	}

	/**
	 * 38 is 21 for "GeneratedJsonAdapter(", 16 for "ModelConfigMoshi" and 1 for the parenthesis.
	 */
	override fun toString(): String = buildString(38) {
		append("GeneratedJsonAdapter(").append("ModelConfigMoshi")
				.append(')')
	}
}
