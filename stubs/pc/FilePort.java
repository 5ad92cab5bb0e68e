package pc;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PC stand-in, not the real PC program: the file ports. Each answers the phone's info (513) with
 * 16897. Function 8 (file to PC) stores the jobs the phone sends in the data folder, in the
 * sub-folder each job names (FileJobs.Receiver). Function 4 (file to phone), once the phone holds
 * it (after 16897), pushes the files of the folder in its settings as one job (FileJobs.Pusher).
 * Settings: push (a folder; without it nothing is pushed), pushstop (end the push as stopped after
 * that many bytes).
 */
public class FilePort implements PcStandIn.Port {
	private final PcStandIn pc;
	private final int iFunc;
	/** Function 8: what the phone sent. */
	public final FileJobs.Receiver receiver;
	/** Function 4: how many files each finished push sent whole. */
	public final List<Integer> listPushed = Collections.synchronizedList(new ArrayList<Integer>());

	public FilePort(PcStandIn pc, int iFunc) {
		this.pc = pc;
		this.iFunc = iFunc;
		receiver = new FileJobs.Receiver(pc.fileData);
	}

	@Override
	public void Serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		final FileJobs.Pusher pusher = new FileJobs.Pusher(s);
		while (true) {
			byte[] data = PcStandIn.Read(in);
			WGPktHeader hdr = new WGPktHeader();
			hdr.Deserialize(data);
			if (hdr.nCmdID == 513) {
				PcStandIn.Send(s, PcStandIn.Header(16897, 0));
				final String strPush = pc.props.getProperty("push");
				if (iFunc == 4 && strPush != null) {
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {
								int iWhole = pusher.Push(new File(strPush), true, Long.parseLong(pc.props.getProperty("pushstop", "-1")));
								System.out.println("[FilePort] pushed " + iWhole + " whole files of " + strPush + " to the phone");
								listPushed.add(iWhole);
							} catch (IOException e) {
								System.out.println("[FilePort] push: " + e);
							}
						}
					}, "FilePort push");
					t.setDaemon(true);
					t.start();
				}
			} else if (iFunc == 8)
				receiver.Handle(s, data);
			else
				pusher.Take(data);
		}
	}
}
