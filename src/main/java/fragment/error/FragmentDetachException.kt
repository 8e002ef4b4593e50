/*
 * A concrete FragmentException subtype; the fragment stays readable through the inherited fragment
 * field.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentDetachException(
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
