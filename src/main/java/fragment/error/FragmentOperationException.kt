/*
 * An abstract grouping layer; catching it covers FragmentCommitException, FragmentSaveException
 * and FragmentTransactionException.
 */
package fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentOperationException(
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
