/*
 * Exception signalling that data exceeds the tag's memory, reporting the tag size in its message.
 */
package app.media

class NdefSizeException(tagSize: Int) : Exception(String.format("Tag memory size exceeded. Tag size:%d.", tagSize)) {
}
