package app.media;

import android.os.MessageQueue;

/**
 * Releases the four cached objects of its owner the next time the message queue goes idle.
 */
final class IdleRecycler implements MessageQueue.IdleHandler {

	private RecycleHolder owner;

	IdleRecycler(RecycleHolder owner) {
		this.owner = owner;
	}

	@Override
	public final boolean queueIdle() {
		// Cleared first so a new idle handler can be posted while this one still runs; returning
		// false removes this handler once it has run.
		this.owner.pendingIdle = null;
	    if (this.owner.cacheA != null) {
	    	this.owner.cacheA.recycle();
	    	this.owner.cacheA = null;
	    }

	    if (this.owner.cacheB != null) {
	    	this.owner.cacheB.recycle();
	    	this.owner.cacheB = null;
	    }

	    if (this.owner.cacheC != null) {
	    	this.owner.cacheC.recycle();
	    	this.owner.cacheC = null;
	    }

	    if (this.owner.cacheD != null) {
	    	this.owner.cacheD.recycle();
	    	this.owner.cacheD = null;
	    }

	    return false;
	}

}
