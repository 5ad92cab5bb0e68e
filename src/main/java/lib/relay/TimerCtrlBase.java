package lib.relay;

/**
 * Timer of the relay keep-alive; RelayInterface names only the type and its listener and never
 * builds one. Its behaviour comes with the issue on the relay.
 */
public class TimerCtrlBase {

	public interface TimerRunListener {
		void TimerRun();
	}
}
