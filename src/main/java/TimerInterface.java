// A task that BaseTimer runs, told by its id
public interface TimerInterface {
	/**
	 * Called on the timer thread; id tells the tasks apart.
	 */
	void task(int id);
}
