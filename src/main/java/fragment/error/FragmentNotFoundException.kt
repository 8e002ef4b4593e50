/*
 * A concrete FragmentException subtype; since it is a RuntimeException, callers need not declare
 * it.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentNotFoundException(
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
