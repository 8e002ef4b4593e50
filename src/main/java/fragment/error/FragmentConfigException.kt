/*
 * A concrete FragmentException subtype that passes the fragment and message straight to its parent
 * constructor.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentConfigException(
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
