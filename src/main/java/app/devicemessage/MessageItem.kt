/*
 * Holds one message's read flag, type name, description, date and level. Values can be set only
 * through the five-argument constructor, while the empty constructor leaves the defaults false,
 * null and 0.
 */
package app.devicemessage

class MessageItem {
    constructor() {}
    constructor(isRead: Boolean, typeName: String, desc: String, date: String, level: Int) {
        this.isRead = isRead
        this.typeName = typeName
        this.description = desc
        this.date = date
        this.level = level
    }

    var isRead // 是否已读
            = false
        private set
    var typeName // 消息类型名称
            : String? = null
        private set
    var description // 描述信息
            : String? = null
        private set
    var date // 发生的日期
            : String? = null
        private set
    var level = 0 // 消息的等级
        private set
}
