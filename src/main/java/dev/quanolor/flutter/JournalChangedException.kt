package dev.quanolor.flutter

/** The sync journal no longer has the digest the writer expected. */
class JournalChangedException : IllegalStateException("Sync journal changed")
