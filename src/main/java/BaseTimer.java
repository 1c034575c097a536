import java.util.Timer;
import java.util.TimerTask;

// Runs a TimerInterface's task once, after a delay, on the app's timer thread
public class BaseTimer extends TimerTask {
	/**
	 * One shared timer thread runs every task, one after another.
	 */
	private static Timer timer = new Timer();
	private TimerInterface target;
	private int id;

	public BaseTimer(TimerInterface target, int id) {
		this.target = target;
		this.id = id;
	}

	public void run() {
		target.task(id);
	}

	public static void schedule(long delay, TimerInterface target, int id) {
		// A TimerTask can be scheduled only once, hence a new one per call.
		timer.schedule(new BaseTimer(target, id), delay);
	}
}
