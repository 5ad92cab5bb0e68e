package pc;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PC stand-in, not the real PC program: the shot & send port (function 64). The phone says nothing
 * on it; while a phone holds it, a capture is a JPEG of the data folder sent to the phone as one
 * file job (FileJobs.Pusher) whose root is empty, so it lands at the top of the phone's shot & send
 * folder under the JPEG's name. Setting: shot (a JPEG's name in the data folder, sent as soon as a
 * phone holds the port). Tests call Shoot(name).
 */
public class ShotSendPort implements PcStandIn.Port {
	private final PcStandIn pc;
	private final List<FileJobs.Pusher> listHolders = Collections.synchronizedList(new ArrayList<FileJobs.Pusher>());
	/** How many files each finished capture sent whole (1, or 0 when the phone refused it). */
	public final List<Integer> listShots = Collections.synchronizedList(new ArrayList<Integer>());

	public ShotSendPort(PcStandIn pc) {
		this.pc = pc;
	}

	@Override
	public void Serve(Socket s) throws IOException {
		FileJobs.Pusher pusher = new FileJobs.Pusher(s);
		listHolders.add(pusher);
		try {
			if (pc.props.getProperty("shot") != null)
				Send(pusher, pc.props.getProperty("shot"));
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true)
				pusher.Take(PcStandIn.Read(in));
		} finally {
			listHolders.remove(pusher);
		}
	}

	/** Sends the data folder's JPEG strName to every phone that holds the port. */
	public void Shoot(String strName) {
		synchronized (listHolders) {
			for (FileJobs.Pusher pusher : listHolders)
				Send(pusher, strName);
		}
	}

	/** Pushes a copy of the JPEG, alone in a folder of its own, on another thread. */
	private void Send(final FileJobs.Pusher pusher, final String strName) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (pusher) {
					try {
						File dir = Files.createTempDirectory("shot").toFile();
						File fileShot = new File(dir, strName);
						Files.copy(new File(pc.fileData, strName).toPath(), fileShot.toPath());
						listShots.add(pusher.Push(dir, false, -1));
						System.out.println("[ShotSendPort] sent the capture " + strName);
						fileShot.delete();
						dir.delete();
					} catch (IOException e) {
						System.out.println("[ShotSendPort] capture " + strName + ": " + e);
					}
				}
			}
		}, "ShotSendPort");
		t.setDaemon(true);
		t.start();
	}
}
