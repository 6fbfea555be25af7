package com.solvavo.api.net;

public interface Cancellable{
	void onConnected();
    void onDisconnected();
}
