/*
 * Keeps UI flags and the area unit in preferences through PrefsHelper under fixed keys, behind one
 * shared instance. Each shouldShow method returns the inverse of its stored flag with a default of
 * false, so a guide shows until its setter stores true, and storing false makes it show again.
 * areaUnit is read once when the instance is built; after that only updateAreaUnit changes it,
 * writing memory and preferences together, so a value written to AREA_UNIT by other code is not
 * picked up.
 */
package alexa

import app.robot.BuildFlavor
import app.ui.PrefsHelper
import com.dorrinia.android.robohome.BaseApplication

/**
 *@Description: 引导页设置工具类
 */
class GuideSettings private constructor() {

    var areaUnit : AreaUnit
        private set

    init {
        // The flavor default applies only when AREA_UNIT was never stored; a stored but unknown
        // code becomes UNIT_METER through fromValue, not the flavor default.
        val defaultAreaUnit = if (BuildFlavor.get().usesImperialUnits){
            AreaUnit.UNIT_FEET
        }else {
            AreaUnit.UNIT_METER
        }
        areaUnit = AreaUnit.fromValue(PrefsHelper.getInt(BaseApplication.instance, "AREA_UNIT", defaultAreaUnit.value))
    }

    // 是否显示首次进入引导页
    fun shouldShowFirstGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "FIRST_GUIDE", false)
    }

    fun setFirstGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "FIRST_GUIDE", value)
    }

    /**
     * Updates the in-memory copy first, then persists, so reads of areaUnit see the new unit
     * immediately.
     */
    fun updateAreaUnit(type: AreaUnit) {
        this.areaUnit = type
        PrefsHelper.putInt(BaseApplication.instance, "AREA_UNIT", type.value)
    }

    // 是否显示加载地图引导页
    fun shouldShowLoadMapGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "LOAD_MAP_GUIDE", false)
    }

    fun setLoadMapGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "LOAD_MAP_GUIDE", value)
    }

    // 是否显示选区清扫引导页
    fun shouldShowRegionSweepGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "REGION_SWEEP_GUIDE", false)
    }

    fun setRegionSweepGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "REGION_SWEEP_GUIDE", value)
    }

    // 是否显示手绘清扫引导页
    fun shouldShowDrawSweepGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "DRAW_SWEEP_GUIDE", false)
    }

    fun setDrawSweepGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "DRAW_SWEEP_GUIDE", value)
    }

    // 是否显示禁区设置引导页
    fun shouldShowForbiddenRegionGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "FORBIDDEN_REGION_GUIDE", false)
    }

    fun setForbiddenRegionGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "FORBIDDEN_REGION_GUIDE", value)
    }

    // 是否显示禁拖提示引导页
    fun shouldShowMopForbiddenWarning(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "com.dorrinia.android.robohome.feature.mop_forbidden_warning", false)
    }

    /**
     * Unlike the set methods, this can only store true, so this class offers no way to show the
     * warning again.
     */
    fun markMopForbiddenWarningShown() {
        PrefsHelper.putBoolean(BaseApplication.instance, "com.dorrinia.android.robohome.feature.mop_forbidden_warning", true)
    }


    // 是否显示清扫点引导页
    fun shouldShowSweepSpotGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "SWEEP_SPOT_GUIDE", false)
    }

    fun setSweepSpotGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "SWEEP_SPOT_GUIDE", value)
    }

    // 是否显示电子墙设置引导页
    fun shouldShowVwallGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "VWALL_GUIDE", false)
    }

    fun setVwallGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "VWALL_GUIDE", value)
    }

    // 是否显示智能分区引导页
    fun shouldShowSmartPartitionGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "SMART_PARTITION_GUIDE", false)
    }

    fun setSmartPartitionGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "SMART_PARTITION_GUIDE", value)
    }

    // 是否显示使用条款及隐私权贵引导页
    fun shouldShowTermAndPrivacy(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "showTermAndPrivacy", false)
    }

    fun markTermAndPrivacyShown() {
        PrefsHelper.putBoolean(BaseApplication.instance, "showTermAndPrivacy", true)
    }

    fun setMessageNotificationOpen(open : Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "isOpenMessageNotification", open)
    }

    fun isMessageNotificationOpen() : Boolean {
        // Defaults to true, unlike the guide flags, so notifications count as open until
        // explicitly turned off.
        return PrefsHelper.getBoolean(BaseApplication.instance, "isOpenMessageNotification", true)
    }

    // 是否显示手动控制引导页
    fun shouldShowManualControlGuide(): Boolean {
        return !PrefsHelper.getBoolean(BaseApplication.instance, "MANUAL_CONTROL_GUIDE", false)
    }

    fun setManualControlGuide(value: Boolean) {
        PrefsHelper.putBoolean(BaseApplication.instance, "MANUAL_CONTROL_GUIDE", value)
    }

    /**
     * The holder object is initialized on first access to SettingsSingleton, so the preference
     * read in init runs only when instance is first used.
     */
    private object SettingsSingleton {
        val instance = GuideSettings()
    }

    companion object {
        val instance: GuideSettings by lazy { SettingsSingleton.instance }

        // The same instance under the name its other callers use.
        @JvmName("instanceOf")
        fun getInstance(): GuideSettings = instance
    }
}
