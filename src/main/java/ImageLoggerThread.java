/*
 * Logs an image under a fixed title on its own thread, adds a horizontal-rule line after it, and
 * posts info messages before and after.
 */
import Jeli.Logging.Logger;
import Jeli.Logging.SaveImageInfo;
import Jeli.Utility;

import java.awt.Image;

public class ImageLoggerThread extends Thread {
	private Image im;
	private Logger logger;
	private SaveImageInfo sio;

	public ImageLoggerThread(Image im, Logger logger, SaveImageInfo sio) {
		this.im = im;
		this.logger = logger;
		this.sio = sio;
	}

	public void run() {
		Utility.displayMessage(JSController.MT_INFO, "Starting to log image");

		logger.logImage(im, "Java Execution Simulator", sio);
		logger.logStringSimple("<hr>\n");
		Utility.displayMessage(JSController.MT_INFO, "Logging of image done");
	}
}
