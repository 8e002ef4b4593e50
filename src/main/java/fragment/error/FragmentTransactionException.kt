/*
 * A concrete FragmentOperationException subtype whose only addition is its own type.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentTransactionException(
    fragment: Fragment,
    message: String?
) : FragmentOperationException(fragment, message)
