/*
 * A concrete FragmentOperationException subtype that adds no fields or behaviour of its own.
 */
package fragment.error

import androidx.fragment.app.Fragment

class FragmentSaveException(
    fragment: Fragment,
    message: String?
) : FragmentOperationException(fragment, message)
