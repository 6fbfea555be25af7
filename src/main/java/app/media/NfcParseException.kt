package app.media

/**
 * An NDEF record, or a script's record table, of a kind the NFC code does not handle.
 */
class NfcParseException : Exception("Unsupported data type")
