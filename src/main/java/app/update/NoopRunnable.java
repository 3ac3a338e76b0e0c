/*
 * Runnable with an empty constructor and a run method that does nothing.
 */
package app.update;

class NoopRunnable implements Runnable
{
	NoopRunnable()
	{
	}

	@Override
	public void run()
	{
	}
}
