package fragment.error

import androidx.fragment.app.Fragment

/** Base class for errors that concern a [Fragment]. */
abstract class FragmentException(
    @JvmField
    val fragment: Fragment,
    message: String?
) : RuntimeException(message)
