/*
 * Two kinds of message: device messages and broadcast messages.
 */
package app.devicemessage

enum class MessageType{
    DeviceMessage,
    BroadcastMessage
}
