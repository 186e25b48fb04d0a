package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * Base class for exceptions relating to the state of a fragment.
 */
abstract class FragmentStateException constructor(
    fragment: Fragment,
    message: String
) : FragmentException(fragment, message)
