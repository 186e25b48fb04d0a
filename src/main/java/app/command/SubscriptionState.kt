/*
 * Three states of a subscription: subscribed, in progress, or not subscribed.
 */
package app.command

enum class SubscriptionState {
    SUBSCRIBED,
    SUBSCRIBING,
    NOT_SUBSCRIBED
}
