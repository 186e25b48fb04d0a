/*
 * Extends the AndroidX FileProvider without changes, so it can be declared as a provider class of
 * its own.
 */
package com.dorrinia.android.robohome.utils

import androidx.core.content.FileProvider

class TaldabexFileProvider : FileProvider()
