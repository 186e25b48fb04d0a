/*
 * Exception with a fixed message and no cause, for Retrofit creation failure.
 */
package app.error

class RetrofitCreationException : Exception("Failed to create retrofit.")
