package app.media

/**
 * The tag holds NDEF data but is read-only.
 */
class NotWritableException : Exception("Tag is read only.")
