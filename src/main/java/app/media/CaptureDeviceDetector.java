/*
 * Runs capture device detection on its own thread for the progress dialog that
 * MediaPlugin.detectDevices shows. With native init it launches a RunJMFInit script and waits for
 * that process to exit. Otherwise it instantiates the JavaSound auto-detector, then the VFW or V4L
 * one, by reflection. Result 1 marks success, and progress 3 is set at the end whether or not a
 * step threw.
 */
package app.media;

import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.io.File;

class CaptureDeviceDetector extends Thread {
	final MediaPlugin owner;
	final boolean useNativeInit;
	final boolean useV4L;
	final com.uvc.ui.wizard.ProgressDialog progressDialog;

	CaptureDeviceDetector(MediaPlugin owner, boolean useNativeInit,
			boolean useV4L, com.uvc.ui.wizard.ProgressDialog progressDialog) {
		super();
		this.owner = owner;
		this.useNativeInit = useNativeInit;
		this.useV4L = useV4L;
		this.progressDialog = progressDialog;

	}

	@Override
	public void run() {
		UVCLogger.info("Detecting Capture Devices");
		try {

			if (useNativeInit) {
				String cmd;

				if (!useV4L) {
					String dir = Utils.getInstallDirectory();
					if (dir.charAt(dir.length() - 1) != File.separatorChar) {
						dir = dir + File.separatorChar;
					}

					cmd = dir + "RunJMFInit.bat";
				} else {
					// The parent of a relative File's absolute path is the working directory, so
					// the script is taken from there.
					String dir = new File(new File("UVC")
							.getAbsolutePath()).getParent();

					if (dir.charAt(dir.length() - 1) != File.separatorChar) {
						dir = dir + File.separatorChar;
					}

					cmd = dir + "RunJMFInit";
				}

				Process proc = Runtime.getRuntime().exec(new String[]{cmd, ""});

				progressDialog.setProgress(1);
				proc.waitFor();
			} else {
				Class device = Class.forName("JavaSoundAuto");
				device.newInstance();
				progressDialog.setProgress(1);
				if (!useV4L) {
					device = Class.forName("VFWAuto");
					device.newInstance();
				} else {
					device = Class.forName("V4LAuto");
					device.newInstance();
				}

			}
			progressDialog.setResult(1);
		} catch (Throwable e) {
		}
		progressDialog.setProgress(3);
	}
}
