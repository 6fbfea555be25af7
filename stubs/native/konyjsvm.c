/*
 * Stand-in for the native libraries that protected builds load before their root check
 * (libc++_shared and libkonyjsvm). The JavaScript VM of this runtime runs on Rhino, in Java, so
 * these libraries hold no code: the build compiles this file into both so that the given loading
 * code runs as written.
 */
