/*
 * Keeps one app-wide table of manufacturers and their device models, and answers lookups on it by
 * numeric manufacturer and model codes. The first read of instance builds the registry. Its
 * property initializers load and parse the device_config raw resource into configModels, and then
 * init fills entries from the per-manufacturer model enums. getDeviceBitmap and getCategory search
 * entries, getGeneration asks the model enums directly, and supportsFeature reads only the parsed
 * JSON config. The list searches all take the first match, so a repeated code after the first is
 * never reached.
 */
package app.device3

import ai.taldabex.android.vacuum.R
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.collection.ArraySet
import app.robot.BuildFlavor
import app.robot.RobotBrand
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.service.device.ManufacturerConfigModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.ParameterizedType

/**
 * The private constructor means the only instance is the one SingletonHolder creates and instance
 * exposes.
 */
class DeviceRegistry private constructor()
{
    private object SingletonHolder
    {
        val registry = DeviceRegistry()
    }

    companion object RegistryCompanion
    {
        // by lazy is synchronized by default, so concurrent first reads still share a single
        // registry.
        val instance: DeviceRegistry by lazy { SingletonHolder.registry }
    }

    /**
     * Only init writes this list. It is declared before configModels, so both are initialized when
     * the init block runs.
     */
    private val entries = mutableListOf<ManufacturerData>()

    /**
     * Holds the parsed per-model feature config. It is null when the resource text is empty, when
     * parsing yields null, or when any exception is thrown while opening, reading or parsing.
     */
    private val configModels = try
    {
        val sb = StringBuilder()
        val inputStream = BaseApplication.globalContext.resources.openRawResource(R.raw.device_config)

        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        // Lines are joined without newline characters. JSON needs no whitespace between tokens, so
        // JSON split across lines still parses.
        for (str in bufferedReader.readLines())
        {
            sb.append(str)
        }
        bufferedReader.close()

        var configModels: List<ManufacturerConfigModel>? = null
        val jsonStr = sb.toString()

        if (jsonStr.length > 0)
        {
            // Moshi needs the full runtime type List<ManufacturerConfigModel>, built here because
            // the JVM erases the generic argument.
            val type: ParameterizedType = Types.newParameterizedType(List::class.java,
                    ManufacturerConfigModel::class.java)
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter<List<ManufacturerConfigModel>>(type)
            configModels = jsonAdapter.fromJson(jsonStr)
        }
        configModels
    }
    catch (ex: Exception)
    {
        null
    }

    init
    {
        // The property initializers above run first, in declaration order, and then this block.
        entries += buildEntries()
    }

    /**
     * Adds one ManufacturerData for every Manufacturer constant, including those that fall to else
     * with no models. For example, FMART gets one model entry, with modelId 0x015e and type
     * VACUUM.
     */
    private fun buildEntries(): MutableSet<ManufacturerData>
    {
        val vals = ArraySet<ManufacturerData>()

        for (m in Manufacturer.values())
        {
            var models = ArraySet<DeviceModelData>()

            var productModels = ArraySet<ProductModel>()

            // Constants without a branch here fall to else and get an empty model set.
            when (m)
            {
                Manufacturer.DORRINIA ->
                {
                    productModels.addAll(DorriniaModel.values())
                }
                Manufacturer.CANBOT ->
                {
                    productModels.addAll(U05Model.values())
                }
                Manufacturer.CSJ ->
                {
                    productModels.addAll(SnowmanModel.values())
                }
                Manufacturer.FMART ->
                {
                    productModels.addAll(FmartModel.values())
                }
                Manufacturer.GOERTEK ->
                {
                    productModels.addAll(GoertekModel.values())
                }
                Manufacturer.TALDABEX ->
                {
                    productModels.addAll(LbpvModel.values())
                }
                Manufacturer.BLITZWOLF ->
                {
                    productModels.addAll(VacuumWaveType.values())
                }
                Manufacturer.TESLA ->
                {
                    productModels.addAll(TeslaModel.values())
                }
                Manufacturer.OPOVE ->
                {
                    productModels.addAll(RobotModel.values())
                }
                Manufacturer.TOCMOC ->
                {
                    productModels.addAll(ProductModelT.values())
                }
                Manufacturer.ZOOZEE ->
                {
                    productModels.addAll(Z70Model.values())
                }

                Manufacturer.SUMEC ->
                {
                    productModels.addAll(SumecModel.values())
                }

                Manufacturer.KAYKYA ->
                {
                    productModels.addAll(KaModel.values())
                }

                Manufacturer.TAKEONE ->
                {
                    productModels.addAll(TakeoneModel.values())
                }

                Manufacturer.TRISA ->
                {
                    productModels.addAll(ProductModelBot.values())
                }

                Manufacturer.ZELMER ->
                {
                    productModels.addAll(ProductModelZvc.values())
                }
                Manufacturer.WAYZ ->
                {
                    productModels.addAll(ProductModelC100.values())
                }
                Manufacturer.BEBOT ->
                {
                    productModels.addAll(VacuumSingleType.values())
                }
                else ->
                {
                }
            }

            // Copies the code and type out of each enum constant, so entries holds plain data
            // rather than the enum values themselves.
            for (pm in productModels)
            {
                models.add(DeviceModelData(
                        modelId = pm.code,
                        type = pm.type))
            }

            vals.add(ManufacturerData(
                    manufacturer = m.code,
                    models = models
            ))
        }

        return vals
    }

    /**
     * Never returns null. When no matching picture is found, the default decoded below is returned
     * instead.
     */
    fun getDeviceBitmap(manufacturerCode: Int, robotModelCode: Int, color: DeviceColor?): Bitmap
    {
        var manufacturerData = entries.firstOrNull { x -> x.manufacturer == manufacturerCode }
        var modelData = manufacturerData?.models
                ?.firstOrNull { y -> y.modelIdValue == robotModelCode }

        val flavor = BuildFlavor.getInstance()

        var image: Bitmap? = null

        // In legacy builds, a picture is used only when the looked-up manufacturer is the one the
        // build's brand maps to.
        if (flavor.isLegacyModel)
        {
            // Brands not listed here are treated as TALDABEX.
            val manufacturer = when (flavor.flavor)
            {
                RobotBrand.BANGGOOD -> Manufacturer.BLITZWOLF
                RobotBrand.BEBOT -> Manufacturer.BEBOT
                RobotBrand.OPOVE -> Manufacturer.OPOVE
                RobotBrand.TESLA -> Manufacturer.TESLA
                RobotBrand.TOCMOC -> Manufacturer.TOCMOC
                RobotBrand.ZOOZEE -> Manufacturer.ZOOZEE
                RobotBrand.SUMEC -> Manufacturer.SUMEC
                RobotBrand.KACOTBOR -> Manufacturer.KAYKYA
                RobotBrand.TAKEONE -> Manufacturer.TAKEONE
                RobotBrand.TRISA -> Manufacturer.TRISA
                RobotBrand.ZELMER -> Manufacturer.ZELMER
                else -> Manufacturer.TALDABEX
            }

            // For example, a BANGGOOD legacy build asking for a TALDABEX device fails this test,
            // because BANGGOOD maps to BLITZWOLF, so it gets only the default image.
            if (manufacturerData?.manufacturer == manufacturer.code &&
                    modelData != null)
            {
                val imagesByColor = modelData.imagesByColor

                // Unlike the non-legacy branch, a null color is passed to the map lookup as is
                // instead of selecting modelData.image.
                image = imagesByColor?.get(color)?.getBitmap()
            }
        }
        else
        {
            if (modelData != null)
            {
                // Without a color, the model's single image is used. With a color, only the
                // per-color map is consulted, and a missing color falls through to the default.
                if (color == null)
                {
                    image = modelData.image?.getBitmap()
                }
                else
                {
                    val imagesByColor = modelData.imagesByColor

                    image = imagesByColor?.get(color)?.getBitmap()
                }
            }
        }

        val resources = BaseApplication.globalContext.resources

        // Only TALDABEX devices in taldabex, robohome or jdLam builds can get default_device, and only
        // for the four LBPV codes below. Every other case uses default_device_2.
        val defaultImage: Bitmap = if ((flavor.isTaldabex || flavor.isRobohome ||
                        flavor.isJdLam) &&
                        manufacturerCode == Manufacturer.TALDABEX.code
        )
        {
            when
            {
                robotModelCode == LbpvModel.LBPVCN1.codeValue ||
                        robotModelCode == LbpvModel.LBPVCN1S.codeValue ||
                        robotModelCode == LbpvModel.LBPVEN1.codeValue ||
                        robotModelCode == LbpvModel.LBPVEU1.codeValue ->
                {
                    BitmapFactory.decodeResource(resources, R.mipmap.default_device)
                }
                else -> BitmapFactory.decodeResource(resources, R.mipmap.default_device_2)
            }
        }
        else if (flavor.isTesla)
        {
            BitmapFactory.decodeResource(resources, R.mipmap.default_device_2)
        }
        else
        {
            BitmapFactory.decodeResource(resources, R.mipmap.default_device_2)
        }

        // A missing manufacturer, model, image or color entry all end here at the default.
        return image ?: defaultImage
    }


    /**
     * Null codes never match, so null input, unknown codes and a model without a typeValue all
     * return DeviceType.SDP.
     */
    fun getCategory(manufacturerCode: Int?, robotModelCode: Int?): DeviceType
    {
        var manufacturerData = entries.firstOrNull { x ->
            manufacturerCode != null && x.manufacturer == manufacturerCode
        }
        var modelResult = manufacturerData?.models
                ?.firstOrNull { y -> robotModelCode != null && y.modelIdValue == robotModelCode }

        val type = modelResult?.typeValue
        if (type != null)
        {
            return type
        }

        return DeviceType.SDP
    }

    /**
     * Returns null for null input, for an unknown manufacturer or model code, and for
     * manufacturers without a branch, such as DORRINIA, CANBOT, CSJ, FMART or GOERTEK.
     */
    fun getGeneration(manufacturer: Int?, model: Int?): HardwareGeneration?
    {
        if (manufacturer == null || model == null)
        {
            return null
        }

        // Model codes repeat across manufacturers: 0x200 is Sumec R5_BK, Takeone S8 and Tesla
        // IQ600. So the manufacturer picks which enum reads the model code, and each branch gives
        // null when the code is not one of that enum's models.
        return when (Manufacturer.fromCode(manufacturer))
        {
            Manufacturer.TALDABEX ->
            {
                LbpvModel.fromCode(model)?.generation
            }
            Manufacturer.BLITZWOLF ->
            {
                VacuumWaveType.fromCode(model)?.generation
            }
            Manufacturer.TESLA ->
            {
                // The Tesla, Sumec and Takeone enums expose findByCode and a getGeneration
                // function, where the others use fromCode and a generation property.
                TeslaModel.findByCode(model)?.getGeneration()
            }
            Manufacturer.OPOVE ->
            {
                RobotModel.fromCode(model)?.generation
            }
            Manufacturer.TOCMOC ->
            {
                ProductModelT.fromCode(model)?.generation
            }
            Manufacturer.ZOOZEE ->
            {
                Z70Model.fromCode(model)?.generation
            }
            Manufacturer.SUMEC ->
            {
                SumecModel.findByCode(model)?.getGeneration()
            }
            Manufacturer.KAYKYA ->
            {
                KaModel.fromCode(model)?.generation
            }
            Manufacturer.TAKEONE ->
            {
                TakeoneModel.findByCode(model)?.getGeneration()
            }
            Manufacturer.TRISA ->
            {
                ProductModelBot.fromCode(model)?.generation
            }
            Manufacturer.ZELMER ->
            {
                ProductModelZvc.fromCode(model)?.generation
            }
            Manufacturer.WAYZ ->
            {
                ProductModelC100.fromCode(model)?.generation
            }
            Manufacturer.BEBOT ->
            {
                VacuumSingleType.fromCode(model)?.generation
            }
            else -> null
        }
    }

    /**
     * Answers from the JSON config only. A device present in entries but absent from
     * device_config, or any device when the config failed to load, reports false.
     */
    fun supportsFeature(feature: RobotCommand, manufacturerCode: Int, modelCode: Int): Boolean
    {
        val manufacturer = this.configModels?.firstOrNull { x ->
            x.manufacturerId == manufacturerCode
        }

        val model = manufacturer?.models?.firstOrNull { y ->
            y.modelId == modelCode
        }

        if (model == null)
        {
            return false
        }

        return model.supportedFeatures.contains(feature)
    }
}
