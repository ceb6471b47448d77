/*
 * Detects capture devices once through reflection-loaded classes, opens a start wizard or the
 * broadcast dialog for a session, and keeps the last chosen devices and transmit source in a map
 * that round-trips through a versioned byte blob. WizardCompletion runs when those windows close
 * and copies the accepted window, multicast flag and track counts back here. addTargets and
 * removeTargets then add or drop RTP destinations on each stream target, and stopSession or reset
 * tear the window down.
 */
package app.media;

import com.sun.media.util.Registry;
import com.uvc.core.AbstractApplication;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import app.media.api.MediaPluginInterface;
import app.media.api.MediaController;
import app.media.api.SessionListener;
import app.media.api.Session;

import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import javax.media.rtp.SessionAddress;

/**
 * Loads JMF class if JMF has been installed
 */
public class MediaPlugin implements MediaPluginInterface {
	public static boolean captureEnabled = true;
	/**
	 * Assigned by WizardCompletion once a session is accepted with a processor; addTargets,
	 * removeTargets and stopSession act on it, and reset and stopSession set it to null.
	 */
	protected TransmissionWindow broadcastWindow = null;
	private int instanceId;
	private AbstractApplication application;

	static final String[] WINDOWS_NATIVE_LIBS = new String[]{
			"jmacm.dll",
			"jmam.dll",
			"jmcvid.dll",
			"jmdaud.dll",
			"jmdaudc.dll",
			"jmddraw.dll",
			"jmfjawt.dll",
			"jmg723.dll",
			"jmgsm.dll",
			"jmh263enc.dll",
			"jmjpeg.dll",
			"jmmci.dll",
			"jmmpa.dll",
			"jmmpegv.dll",
			"jmutil.dll",
			"jmvcm.dll",
			"jmvfw.dll",
			"jmvh263.dll"
	};

	static final String[] LINUX_NATIVE_LIBS = new String[]{
			"libjmcvid.so",
			"libjmdaud.so",
			"libjmfjawt.so",
			"libjmg723.so",
			"libjmgsm.so",
			"libjmh261.so",
			"libjmh263enc.so",
			"libjmjpeg.so",
			"libjmmpa.so",
			"libjmmpegv.so",
			"libjmmpx.so",
			"libjmutil.so",
			"libjmv4l.so",
			"libjmxlib.so"
	};
	/**
	 * Set by the first detectDevices call, after which unforced calls return false without probing
	 * again.
	 */
	private boolean detectionStarted = false;
	public static final String KEY_LAST_CAPTURE_VIDEO_DEVICE = "Last Capture Video Device";
	public static final String KEY_LAST_CAPTURE_AUDIO_DEVICE = "Last Capture Audio Device";
	public static final String KEY_LAST_TRANSMIT_SOURCE_TYPE = "Last Transmit Source Type";
	public static final String KEY_LAST_TRANSMIT_SOURCE = "Last Transmit Source";
	/**
	 * Last transmit source type, source and devices under the KEY_ constants; setDataBlob replaces
	 * the whole map.
	 */
	private HashMap data = new HashMap();
	/**
	 * Track counts copied from the accepted broadcast dialog; getSourceType returns the video
	 * count and getMode the audio count, both 0 before any session.
	 */
	int videoTrackCount;
	int audioTrackCount;
	/**
	 * When true, isAllowed returns true and addTargets and removeTargets leave the stream targets
	 * untouched.
	 */
	boolean multicast = false;
	PluggablePanelInterface panel;
	private MediaController controller;
	BroadcastDialog broadcastDialog;
	StartConversationWizard wizard;
	Frame parentFrame;

	public MediaPlugin(int id, AbstractApplication application) {
		instanceId = id;
		this.application = application;
	}

	/**
	 * Returns true only when a forced native run ends with result 1. Neither VFWAuto nor V4LAuto
	 * loading means JavaSound setup; one of them plus hm20player means deleting the listed native
	 * library files; one of them without hm20player means threaded detection behind a progress
	 * dialog, and only when forceDetection is set.
	 */
	private boolean detectDevices(Frame parent, boolean forceDetection,
			boolean useNativeInit) {
		if (detectionStarted && !forceDetection)
			return false;
		detectionStarted = true;
		Class windowsAuto = null;
		Class v4lAuto = null;
		boolean nativeDetection = false;

		try {
			// If VFWAuto fails to load, windowsAuto stays null and the V4L probe runs; if it
			// loads, nativeDetection stays true only when hm20player then fails to load.
			windowsAuto = Class.forName("VFWAuto");
			UVCLogger.info("JMF Windows detected");
			nativeDetection = true;
			Class.forName("hm20player");
			nativeDetection = false;
		} catch (Throwable t) {
		}

		if (windowsAuto == null) {
			try {
				v4lAuto = Class.forName("V4LAuto");
				UVCLogger.info("JMF Linux detected");
				nativeDetection = true;
				Class.forName("hm20player");
				nativeDetection = false;
			} catch (Throwable t) {
			}
		}

		if (nativeDetection == false) {
			String[] nativeFiles;
			if (windowsAuto == null && v4lAuto == null) {
				Registry.set("secure.allowCaptureFromApplets", Boolean.TRUE);
				Registry.set("secure.allowSaveFileFromApplets", Boolean.TRUE);

				// ThreadDeath is rethrown so a stopped thread still ends; any other failure is
				// only logged.
				try {
					Class.forName("JavaSoundAuto").newInstance();
				} catch (ThreadDeath ex) {
					throw ex;
				} catch (Throwable t) {
					UVCLogger.error(t,
							"JavaSound capturer detection failed! " + t, false);
				}

			} else {
				if (windowsAuto != null)
					nativeFiles = WINDOWS_NATIVE_LIBS;
				else {
					nativeFiles = LINUX_NATIVE_LIBS;
				}
				try {
					String dir = Utils.getInstallDirectory();
					if (dir != null)
						for (int i = 0; i < nativeFiles.length; i++) {
							File file = new File(dir + nativeFiles[i]);
							if (file.exists()) {
								file.delete();
							}
						}
				} catch (Throwable t) {
				}
			}
		} else {
			if (!forceDetection)
				return false;
			Registry.set("secure.allowCaptureFromApplets", Boolean.TRUE);
			Registry.set("secure.allowSaveFileFromApplets", Boolean.TRUE);

			// The 0 to 3 range matches CaptureDeviceDetector, which sets progress 1 after its
			// first step and 3 when done; the detector starts before show() and the result is read
			// after show() returns.
			com.uvc.ui.wizard.ProgressDialog monitor = new com.uvc.ui.wizard.ProgressDialog(parent, true,
					LocaleUtils.getString("Resources/Messenger/LocaleInfo",
					"Detecting_Capture_Devices..."), 0, 3);
			monitor
					.setMessage(
					LocaleUtils.getString("Resources/Messenger/LocaleInfo",
					"Please_wait._This_may_take_several_seconds..."),
					false);
			CaptureDeviceDetector detector = new CaptureDeviceDetector(this,
					useNativeInit, v4lAuto != null, monitor);
			detector.start();
			monitor.getProgressBar().setIndeterminate(true);
			monitor.show();
			if ((monitor.getResult() == 1) && (v4lAuto != null)) {
				application
						.restartApp(
						null,
						LocaleUtils
						.getString(
						"Resources/Messenger/LocaleInfo",
						"You_must_restart_UVC_for_the_changes_to_take_effect.\nDo_you_want_to_restart_now?"));
			}

			return monitor.getResult() == 1;
		}

		return false;
	}

	public boolean isAllowed() {
		return multicast;
	}

	/**
	 * Writes version byte 2, then four slots in fixed order (source type, video device, audio
	 * device, source), each a 0 byte when absent or a 1 byte plus the serialized value. For
	 * example, only source type 3 set gives 2, 1, Integer 3, 0, 0, 0. Returns null after logging
	 * on failure.
	 */
	public byte[] getDataBlob() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeByte(2);
			Object value = getTransmitSourceType();
			if (value == null)
				oos.writeByte(0);
			else {
				oos.writeByte(1);
				oos.writeObject(value);
			}
			value = getVideoDevice();
			if (value == null)
				oos.writeByte(0);
			else {
				oos.writeByte(1);
				oos.writeObject(value);
			}
			value = getAudioDevice();
			if (value == null)
				oos.writeByte(0);
			else {
				oos.writeByte(1);
				oos.writeObject(value);
			}
			value = getTransmitSource();
			if (value == null)
				oos.writeByte(0);
			else {
				oos.writeByte(1);
				oos.writeObject(value);
			}
			oos.flush();
			return baos.toByteArray();
		} catch (Throwable t) {
			UVCLogger.error(t, "Media getDataBlob: ", true);
		}
		return null;
	}

	/**
	 * Reads the slots in the same order getDataBlob writes them. The map is replaced first, so a
	 * version byte of 1 or lower, or a mid-read failure, leaves only the entries read before that
	 * point; a slot flagged 1 holding null stores nothing.
	 */
	public void setDataBlob(byte[] blob) {
		data = new HashMap();
		ByteArrayInputStream bais = new ByteArrayInputStream(blob);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			if (ois.readByte() <= 1) {
				return;
			}
			Object value = null;
			byte hasValue = ois.readByte();
			if (hasValue == 1) {
				value = ois.readObject();
			}
			if (value != null)
				data.put(KEY_LAST_TRANSMIT_SOURCE_TYPE, value);
			value = null;
			hasValue = ois.readByte();
			if (hasValue == 1) {
				value = ois.readObject();
			}
			if (value != null)
				data.put(KEY_LAST_CAPTURE_VIDEO_DEVICE, value);
			value = null;
			hasValue = ois.readByte();
			if (hasValue == 1) {
				value = ois.readObject();
			}
			if (value != null)
				data.put(KEY_LAST_CAPTURE_AUDIO_DEVICE, value);
			value = null;
			hasValue = ois.readByte();
			if (hasValue == 1) {
				value = ois.readObject();
			}
			if (value != null)
				data.put(KEY_LAST_TRANSMIT_SOURCE, value);
		} catch (Throwable t) {
			UVCLogger.error(t, "Media setDataBlob: ", true);
		}
	}

	public FormatSettings createDeviceConfig() {
		return new FormatSettings();
	}

	/**
	 * Both device getters return null when the key is missing or holds something other than a
	 * FormatSettings.
	 */
	public FormatSettings getVideoDevice() {
		FormatSettings config = null;
		Object value = data.get(KEY_LAST_CAPTURE_VIDEO_DEVICE);
		if ((value != null) && ((value instanceof FormatSettings))) {
			config = (FormatSettings) value;
		}
		return config;
	}

	public FormatSettings getAudioDevice() {
		FormatSettings config = null;
		Object value = data.get(KEY_LAST_CAPTURE_AUDIO_DEVICE);
		if ((value != null) && ((value instanceof FormatSettings))) {
			config = (FormatSettings) value;
		}
		return config;
	}

	public void setAudioDevice(FormatSettings config) {
		data.put(KEY_LAST_CAPTURE_AUDIO_DEVICE, config);
	}

	public void setVideoDevice(FormatSettings config) {
		data.put(KEY_LAST_CAPTURE_VIDEO_DEVICE, config);
	}

	public void setTransmitSourceType(int type) {
		data.put(KEY_LAST_TRANSMIT_SOURCE_TYPE, type);
	}

	public Integer getTransmitSourceType() {
		Object type = data.get(KEY_LAST_TRANSMIT_SOURCE_TYPE);
		if ((type != null) && ((type instanceof Integer))) {
			return (Integer) type;
		}
		return null;
	}

	public void setTransmitSource(String source) {
		data.put(KEY_LAST_TRANSMIT_SOURCE, source);
	}

	public String getTransmitSource() {
		String value = null;
		Object url = data.get(KEY_LAST_TRANSMIT_SOURCE);
		if (url != null)
			value = url.toString();
		return value;
	}

	/**
	 * Stops the controller given to open and forgets the window and panel; unlike stopSession it
	 * does not close the window.
	 */
	public void reset() {
		if (controller != null)
			controller.stop();
		broadcastWindow = null;
		panel = null;
	}

	public int getSourceType() {
		return videoTrackCount;
	}

	public int getMode() {
		return audioTrackCount;
	}

	public String addTargets(String value, Object attendee) {
		if (multicast) {
			return value;
		}
		int end = value.indexOf('\r');
		if (end == -1) {
			end = value.length();
		}
		value = value.substring(0, end);
		int current = value.indexOf('\t');
		if (current == -1) {
			return null;
		}
		String host = value.substring(0, current);
		// Without a broadcast window the list is empty, so nothing is added and no attendee
		// recorded, yet the trimmed value is still returned.
		ArrayList<StreamTarget> targets = broadcastWindow != null ? broadcastWindow.getTargets() : new ArrayList<StreamTarget>();
		synchronized (targets) {
			for (StreamTarget target : targets) {
				// current steps through the tabs; at -1 the ports are used up and later targets
				// get none, and surplus ports are ignored. parseInt sits outside the try, so a
				// non-numeric port throws out of the method, while a failed lookup or addTarget is
				// logged and the loop continues.
				int previous = current;
				int port;
				if (previous == -1)
					break;
				current = value.indexOf('\t', current + 1);
				if (current != -1)
					port = Integer.parseInt(value.substring(previous + 1,
							current));
				else {
					port = Integer.parseInt(value.substring(previous + 1));
				}

				try {
					SessionAddress address = new SessionAddress(
							InetAddress.getByName(host), port);
					target.manager.addTarget(address);
				} catch (Throwable t) {
					UVCLogger.error(t, null, false);
				}
			}

		}

		if (broadcastWindow != null) {
			broadcastWindow.addAttendee(attendee);
		}
		return value;
	}

	/**
	 * Removal counterpart of addTargets with the same host and tab-separated port layout, but no
	 * carriage-return cut and no return value; each target drops its destination with reason
	 * Destination Closed.
	 */
	public void removeTargets(String address, Object attendee) {
		if (multicast) {
			return;
		}
		int current = address.indexOf('\t');
		if (current == -1) {
			return;
		}
		String host = address.substring(0, current);
		ArrayList<StreamTarget> targets = broadcastWindow != null ? broadcastWindow.getTargets() : new ArrayList<StreamTarget>();
		synchronized (targets) {
			for (StreamTarget target : targets) {
				int previous = current;
				int port;
				if (previous == -1)
					break;
				current = address.indexOf('\t', current + 1);
				if (current != -1)
					port = Integer.parseInt(address.substring(previous + 1,
							current));
				else {
					port = Integer.parseInt(address.substring(previous + 1));
				}
				try {
					SessionAddress sessionAddress = new SessionAddress(InetAddress
							.getByName(host), port);
					target.manager.removeTarget(sessionAddress, "Destination Closed");
				} catch (Throwable t) {
					UVCLogger.error(t, null, false);
				}
			}

		}

		if (broadcastWindow != null) {
			broadcastWindow.removeAttendee(attendee);
		}
	}

	public PluggablePanelInterface getPanel() {
		return panel;
	}

	/**
	 * Allows one session UI at a time: an open wizard or dialog is brought to the front instead.
	 * Otherwise it runs unforced detection, which never opens the native detection dialog, builds
	 * the broadcast dialog, and shows the wizard or the dialog, both sharing one WizardCompletion.
	 */
	public void open(Frame owner, String unicastAddress, String multicastAddress,
			MediaController controller, PluggablePanelInterface panel, int type,
			boolean wizard, Runnable onClose) {
		if (this.wizard != null) {
			this.wizard.toFront();
			return;
		}
		if (broadcastDialog != null) {
			broadcastDialog.toFront();
			return;
		}
		detectDevices(owner, false, false);

		Runnable closer = new WizardCompletion(this, onClose);
		parentFrame = owner;
		this.controller = controller;
		broadcastDialog = new BroadcastDialog(owner, false, this, panel, type);
		this.broadcastDialog.setAddresses(unicastAddress, multicastAddress);
		this.panel = panel;
		if (wizard) {
			this.wizard = new StartConversationWizard(owner, false,
					this.broadcastDialog);
			this.wizard.setOnClose(closer);
			this.wizard.setVisible(true);
		} else {
			this.broadcastDialog.setOnClose(closer);
			this.broadcastDialog.setVisible(true);
		}
	}

	/**
	 * Acts only when top is the frame passed to open, closing the wizard if present, else the
	 * broadcast dialog.
	 */
	public void close(Frame top) {
		if (parentFrame != top)
			return;
		if (wizard != null)
			wizard.requestClose();
		else if (broadcastDialog != null)
			broadcastDialog.requestClose();
	}

	public void stopSession() {
		if (broadcastWindow == null) {
			return;
		}
		broadcastWindow.doClose(true);
		broadcastWindow = null;
		panel = null;
	}

	public Session createSession(String host, String[] targetURLs,
			Frame parent, SessionListener target, String title) {
		SessionImpl session = new SessionImpl(host, targetURLs, parent, target,
				title);
		if (!session.initialize()) {
			System.err.println("Failed to initialize the sessions.");
			return null;
		}
		return session;
	}

	/**
	 * A direct user request forces detection against the active frame and returns its result;
	 * otherwise JMFRegistry is loaded through this class's loader and shown as an AWT component,
	 * giving false if loading, creation or the cast fails.
	 */
	public boolean showPreferences(boolean directFromUser, String fromVersion) {
		if (directFromUser) {
			return detectDevices(application.getDesktopExtensions()
					.getActiveFrame(), true, false);
		}
		try {
			Class c = getClass().getClassLoader().loadClass("JMFRegistry");
			((Component) c.newInstance()).show();
		} catch (Throwable t) {
			UVCLogger.error(t, "mediaPreferences: " + t, false);
			return false;
		}
		return true;
	}
}
