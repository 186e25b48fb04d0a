package app.map

/**********************************************
 * 地图编辑模式
 * Map edit modes
 *********************************************/
enum class VacuumImageControlMode {
    // 虚拟墙
    // virtual wall
    VIRTUAL_WALL,

    // 节点选区
    // zone setting
    REGION_NON_CHOSEN,
    REGION_CHOSEN,

    // 分区
    // room setting
    SMART_PARTITION,
    /**
     * Each SMART_PARTITION_* value is its own constant, so comparing against SMART_PARTITION alone
     * never matches them.
     */
    SMART_PARTITION_EDIT,
    SMART_PARTITION_AREA_CHOOSE,
    SMART_PARTITION_AREA_LABEL,
    SMART_PARTITION_FAN,
    SMART_PARTITION_WATER,
    SMART_PARTITION_RECLAC,

    // 绘制地面
    // drawing sweep
    DRAWING_SWEEP,
    DRAWING_SWEEP_ADD,
    DRAWING_SWEEP_PICTURE,

    // 无
    // no map edit enabled
    NONE
}
