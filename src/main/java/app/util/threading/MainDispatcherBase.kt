package app.util.threading

import r7.m0_2
import r7.q1_2

/**
 * Base of the main dispatcher built in [MainDispatchers].
 */
sealed class MainDispatcherBase : q1_2(), m0_2
