/*
 * A concrete FragmentException subtype that callers can catch apart from its sibling exceptions.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentBackStackException(
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
