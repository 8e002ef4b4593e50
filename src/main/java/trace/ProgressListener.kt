package trace

/** Receives the name of each stage a long preparation enters. */
typealias ProgressListener = (String) -> Unit
