/*
 * A concrete subtype of FragmentStateException, so catching FragmentStateException also catches
 * it.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentLifecycleException(
    fragment: Fragment,
    message: String?
) : FragmentStateException(fragment, message)
