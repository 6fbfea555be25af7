/*
 * A single-method interface, so a lambda can implement it. The response arrives as a plain Object
 * that the receiver must cast.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Called once an operation ends: its response, and the error or null.
 */
public interface ICompletionHandler {
    void completion(Object response, OfflineObjectsException error);
}
