package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * Base class for exceptions relating to [Fragment] usage.
 */
abstract class FragmentException constructor(
    public val fragment: Fragment,
    message: String
) : RuntimeException(message)
