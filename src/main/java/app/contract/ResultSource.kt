/*
 * Joins Source and Sink of one element type into a single interface.
 */
package app.contract

import app.lazy.Sink

interface ResultSource<R> : Source<R>, Sink<R>
