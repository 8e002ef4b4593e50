package dev.quanolor.flutter

/** Identity of one render request: a result whose request was dropped or replaced is not used. */
class AsyncTask
