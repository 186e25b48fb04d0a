package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * Exception thrown when a fragment is reused with a previous fragment id.
 */
class FragmentReuseException constructor(
    fragment: Fragment,
    private val previousFragmentId: String
) : FragmentException(
    fragment, "Attempting to reuse fragment " + fragment +
            " with previous ID " + previousFragmentId
)
