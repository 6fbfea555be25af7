/*
 * Declares the marker and work interfaces that DatabaseHandle uses to hand a transaction to
 * DbTaskRunner.
 */
package com.solvavo.api.db;

/**
 * The pieces of an asynchronous database job that DbTaskRunner runs later on the script thread.
 */
final class DbTasks
{
	private DbTasks()
	{
	}

	/** What the tasks belong to: the database they work on. */
	interface Owner
	{
	}

	/** One piece of work. */
	interface Task
	{
		void execute();
	}
}
