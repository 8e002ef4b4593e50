/*
 * An abstract grouping layer; catching it covers FragmentLifecycleException and
 * FragmentRestoreException together.
 */
package fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentStateException(
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
