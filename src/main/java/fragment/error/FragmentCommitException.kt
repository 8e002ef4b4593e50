/*
 * A concrete subtype of FragmentOperationException, so a catch of either parent type also takes
 * it.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentCommitException(
    fragment: Fragment,
    message: String?
) : FragmentOperationException(fragment, message)
