package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * [FragmentStateException] that is thrown when getting the target fragment
 * from a fragment.
 */
class TargetFragmentException constructor(fragment: Fragment) :
    FragmentStateException(
        fragment, "Attempting to get target fragment from fragment $fragment"
    )
