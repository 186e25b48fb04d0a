/*
 * Assigns each kind of MQTT message its integer command code, and the Chinese doc comments give
 * the meaning of each code. The message models pass one of these constants to their base class.
 * fromCode performs the reverse lookup from a received code back to a constant.
 */
package app.mqtt.model

/**
 * The codes have gaps (10, 11, 15, 33 to 49 and others) and do not follow declaration order, so
 * ordinal cannot stand in for command. Every shown code is distinct.
 */
enum class ModelType(val command: Int) {
    POSE(1),

    /**
     * 上报当前动作
     */
    CURRENT_ACTION(2),

    /**
     * 上报电池百分比
     */
    BATTERY_PERCENTAGE(3),

    /**
     * 上报机器人的充电状态
     */
    BATTERY_IS_CHARGING(4),

    /**
     * 上报充电器的连接状态
     */
    DC_IS_CONNECTED(5),

    /**
     * 上报主板温度
     */
    BOARD_TEMPERATURE(6),

    /**
     * 上报基于充电桩校准后的探索图
     */
    EXPLORE_MAP(7),
    /**
     * 上报基于充电桩校准后的清扫图
     */
    SWEEP_MAP(8),

    /**
     * 上报虚拟墙
     */
    VIRTUAL_WALLS(9),

    /**
     * 上报清扫模式清扫时间
     */
    SWEEP_TIME(12),

    /**
     * 上报固件升级进度
     */
    FIRMWARE_PROCESS(13),

    /**
     * 上报固件信息
     */
    FIRMWARE_INFO(14),

    /**
     * 热点上传消息
     */
    HELLO(16),

    /**
     * 上报基于充电桩校准后的探索栅格地图
     */
    ENTIRE_EXPLORE_MAP(17),

    /**
     * 上报基于充电桩校准后的清扫栅格地图
     */
    ENTIRE_SWEEP_MAP(18),


    ROBOTRACK(19),

    SWEEP_AREA(20),

    /**
     * 获取充电桩姿态
     */
    DOCK_POSE(21),

    /**
     * 上报状态描述
     */
    ROBOT_STATUS(22),

    /**
     * 固件升级反馈
     */
    FIRMWARE_UPGRADE_SUCCESS(23),

    /**
     * 网络信息
     */
    NETWORK_INFO(24),

    /**
     * 清扫风机模式
     */
    SWEEP_FAN_MODE(25),

    /**
     * 儿童安全锁
     */
    CHILD_SAFETY_LOCK(26),

    /**
     * 静音模式
     */
    SILENCE_MODE(27),

    /**
     * 清扫地图范围
     */
    SWEEP_REGION(28),

    /**
     * 当前清扫地图的详细信息
     */
    SWEEPING_REGION(29),

    /**
     * 上传绘制清扫轨迹的结果
     */
    DRAWING_SWEEP_TRACK(30),

    /**
     * 设备处理map指令的反馈
     */
    SET_MAP_RESPONSE(31),

    /**
     * 上传清扫拖地模式
     */
    SWEEP_MOP_MODE(32),

    /**
     *  系统消息
     */
    SYSTEM_EVENT(50),

    /**
     * 清扫模式
     */
    SWEEP_DIRECTION(54),

    /**
     * 上报语音升级进度
     */
    VOICE_UPGRADE_PROCESS(55),

    /**
     * 语言升级状态
     */
    VOICE_UPGRADE_SUCCESS(56),

    /**
     * 语音id
     */
    DEVICE_VOICE_ID(57),

    SMART_PRESSURIZATION(58),

    /**
     * 传感器自检状态
     */
    SENSORS_STATUS(59),

    /**
     * 音量
     */
    VOICE_VOLUME(60),

    /**
     * 分区大小
     */
    SWEEP_PARTITION_SIZE(61),

    /**
     * 洗地按键
     */
    WATER_BOX_ON(62),

    /**
     * 染色地图
     */
    DYEING_MAP(66),

    /**
     * 洗地状态
     **/
    DEVICE_EVENTS(67),


    MOP_MODE(101),

    SMART_AREA_MODE(102),

    /**
     * google home 控制
     */
    GOOGLE_HOME_SERVICE(103),

    /**
     * DISCONNECT uses code 100 but is declared after 101 to 103, so iteration order is not numeric
     * order.
     */
    DISCONNECT(100);

    companion object {
        /**
         * VALUES caches values(), because each values() call returns a new copy of the array.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        val VALUES = values()
        /**
         * Scans linearly and returns the entry whose command matches, or null for an unassigned
         * code. For example, 19 gives ROBOTRACK, 100 gives DISCONNECT and 10 gives null.
         */
        fun fromCode(code: Int): ModelType? {
            for (v in VALUES) {
                if (v.command == code) return v
            }
            return null
        }
    }
}
