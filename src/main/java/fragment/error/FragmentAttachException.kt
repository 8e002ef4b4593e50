/*
 * A concrete FragmentException subtype that adds no members, only a distinct type to catch.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentAttachException(
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
