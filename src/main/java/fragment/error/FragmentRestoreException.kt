/*
 * A concrete FragmentStateException subtype; its message may be null, as RuntimeException allows.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentRestoreException(
    fragment: Fragment,
    message: String?
) : FragmentStateException(fragment, message)
