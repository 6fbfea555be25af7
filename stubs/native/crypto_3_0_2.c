/*
 * Stand-in for libcrypto_3_0_2, the FIPS build of OpenSSL that SQLCipher's FIPS variant loads
 * (SQLiteCipherDatabaseHelper.loadSQLCipherLibs) before its own library. That build cannot be had
 * here, and SQLCipher itself runs on its Java stand-in (stubs/java/net/sqlcipher) over Android's
 * SQLite, so this library holds no code: the build compiles it so that the loading code runs as
 * written.
 */
