/*
 * Exception with a fixed message and no cause, for invalid auth info.
 */
package app.error

class InvalidAuthInfoException : Exception("Invalid Auth Info Exception")
