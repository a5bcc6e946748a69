/*
 * Runs simulation work on a dedicated thread, which the constructor starts at once. Other threads
 * post RunEvents through the synchronized insert methods, and run handles them in order by
 * stepping the frame, waiting for a repaint, or toggling expansion. When the queue is empty,
 * getNextEvent asks the controller to check breakpoints; if the controller reports it is running,
 * a step is returned without queueing one, and otherwise the thread waits until notified.
 */
import Jeli.Utility;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

public class RunningThread extends Thread {
    private JSFrame jsFrame;
    private Vector eventQueue;
    private long runDelay = 500;

    private JSController jsController;
    private boolean abortAnimate;

    public RunningThread(JSFrame jsFrame, JSController jsController) {
        this.jsFrame = jsFrame;
        this.jsController = jsController;
        eventQueue = new Vector();
        setName("Java Simulation Run Thread");
        // start comes last so the queue exists before run reads it.
        start();
    }

    public void setRunDelay(long n) {
        runDelay = n;
    }

    public long getRunDelay() {
        return runDelay;
    }

    public void run() {
        while (true) {
            RunEvent event = getNextEvent();
            if (event.type == RunEvent.TYPE_STEP) {
                jsFrame.executeOneStep();
            } else if (event.type == RunEvent.TYPE_REDISPLAY) {
                jsFrame.waitForRepaint();
            } else if (event.type == RunEvent.TYPE_TOGGLE_EXPANDED) {
                if (event.block != null) {
                    event.block.setExpanded(!event.block.getExpanded());
                } else if (event.object != null) {
                    event.object.setExpanded(!event.object.getExpanded());
                }
                jsFrame.waitForRepaint();
            }
            // A redisplay skips the pause so repaints do not slow the run; a delay of 0 disables
            // pausing entirely.
            if (runDelay > 0 && event.type != RunEvent.TYPE_REDISPLAY) {
                trySleep(runDelay);
            }
        }
    }

    private void trySleep(long stime) {
        try {
            sleep(stime);
        } catch (InterruptedException e) {
        }
    }

    public void executeOneStep() {
        insertEvent(RunEvent.stepEvent);
    }

    public synchronized void insertEvent(RunEvent event) {
        eventQueue.addElement(event);
        notifyAll();
    }

    public synchronized void wakeup() {
        notifyAll();
    }

    public synchronized void insertEventTop(RunEvent event) {
        eventQueue.add(0, event);
        notifyAll();
    }

    public synchronized void emptyQueue() {
        eventQueue.removeAllElements();
    }

    /**
     * wait releases the lock, so inserts can still proceed; every insert and wakeup notifies, and
     * the loop then rechecks the breakpoint and running state.
     */
    private synchronized RunEvent getNextEvent() {
        while (eventQueue.size() == 0) {
            // check for breakpoint
            jsController.checkBreakpoint();
            if (jsController.getRunningState()) {
                return RunEvent.stepEvent;
            }
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        RunEvent event = (RunEvent)eventQueue.elementAt(0);
        eventQueue.remove(0);
        return event;
    }

    public void setAbortAnimate() {
        abortAnimate = true;
    }

    /**
     * Repaints com about every 50 ms until the mover returns null for the current time or
     * setAbortAnimate is called; the controller is told the animation is done either way.
     */
    public void animate(Mover mover, Component com) {
        abortAnimate = false;
        Point p;
        while ((p = mover.getPoint(System.currentTimeMillis())) != null) {
            com.repaint();
            try {
                sleep(50);
            } catch (InterruptedException e) {
            }
            if (abortAnimate) {
                break;
            }
        }
        jsController.setAnimationDone();
    }

    public synchronized void showQueue() {
        Utility.displayMessage(JSController.MT_INFO, "Queue has size "+eventQueue.size());
        for (int i=0; i<eventQueue.size(); i++) {
            Utility.displayMessage(JSController.MT_INFO, ""+((RunEvent)eventQueue.elementAt(i)).type);
        }
    }
}
