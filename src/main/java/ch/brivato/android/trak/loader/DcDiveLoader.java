/*
 * Downloads dives from a USB-connected device on the loader's background thread, while a second
 * thread polls the transfer and feeds an optional ProgressDialog. loadInBackground clears the
 * finished flag, sizes the dialog from the device's reported data length, starts the polling
 * thread (this object's run), then blocks in downloadDives. Its finally block sets finished so the
 * poller stops. Every 100 ms the poller passes the growth in the transferred byte count to
 * ProgressHandler, which posts to the thread that built it. Once finished is set, that posted task
 * fills the bar to its maximum, and finished is the state all three threads share.
 */
package ch.brivato.android.trak.loader;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ch.brivato.android.trak.R;
import ch.brivato.android.trak.exception.UsbNotConnectedException;
import ch.brivato.android.trak.service.ConnectService;
import ch.brivato.android.trak.service.DiveService;
import ch.brivato.cplib.persistence.entity.Dive;

import java.text.NumberFormat;
import java.util.Collection;

public class DcDiveLoader extends AsyncTaskLoader<Collection<Dive>> implements Runnable {

    Context context;

    /**
     * Byte count seen at the previous poll, so each step passes only the growth since then rather
     * than the running total.
     */
    private int prevSize = 0;
    private int curSize = 0;
    /**
     * Polling thread started by initProgress; it exists only when a dialog was supplied.
     */
    private Thread progressThread;
    /**
     * Stop signal for the polling loop and gate for ProgressHandler.run; set by interrupt and
     * cleared by flush, both synchronized.
     */
    private boolean finished;
    private ConnectService connectService;
    private DiveService diveService;
    private ProgressHandler handler;

    /**
     * With a null progressDialog no ProgressHandler is made, so initProgress starts no polling
     * thread and the load runs without progress.
     */
    public DcDiveLoader(Context context, ConnectService connectService,
            ProgressDialog progressDialog) {
        super(context);
        this.context = context;

        this.connectService = connectService;

        if (progressDialog != null) {
            // ProgressHandler builds an android.os.Handler with the no-argument constructor, which
            // binds to the calling thread's Looper, so this constructor must run on a Looper
            // thread such as the UI thread.
            this.handler = new ProgressHandler(progressDialog);
        }

        // Starts the background load at once, so the loader begins work as soon as it is
        // constructed.
        forceLoad();
    }

    public DcDiveLoader(Context context, ConnectService connectService) {
        this(context, connectService, null);
    }

    /**
     * Stores only the DiveService; connectService is left null by this constructor.
     */
    public DcDiveLoader(Context context, DiveService diveService,
            ProgressDialog progressDialog) {
        super(context);
        this.context = context;

        this.diveService = diveService;

        if (progressDialog != null) {
            this.handler = new ProgressHandler(progressDialog);
        }

        forceLoad();
    }

    // Polls the download progress every 100 ms until the load has finished.
    @Override
    public void run() {
        try {
            outer: while (true) {
                if (finished)
                    break outer;

                if (this.handler != null) {
                    // Example: if the previous poll saw 4096 bytes and this one sees 6144, step
                    // receives 2048 and prevSize becomes 6144.
                    curSize = (int) connectService.getSizeInProgress();
                    handler.step(curSize - prevSize);

                    prevSize = curSize;
                }

                // An interrupted sleep is swallowed and the loop goes on, so the thread ends only
                // when finished is set or the device reports disconnection.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }
        } catch (UsbNotConnectedException e) {
            // A disconnection while polling ends the loop early; the download itself may still be
            // running.
            Log.d(this.getClass().getName(), "run UsbNotConnectedException");
        }

        // Reset so a later load computes its deltas from zero again.
        prevSize = 0;
        curSize = 0;

        // Posts one last ProgressHandler.run; if finished is already true, that tops the bar up to
        // its maximum.
        handler.close();
    }

    @Override
    public Collection<Dive> loadInBackground() {
        try {
            // flush must come before initProgress; otherwise a finished flag left over from an
            // earlier load would make the new poller exit on its first check.
            flush();
            initProgress();

            return connectService.downloadDives();

        } catch (UsbNotConnectedException e) {
            // On disconnection the loader delivers null instead of a collection.
            Log.d(this.getClass().getName(), "loadInBackground UsbNotConnectedException");
        } finally {
            // Runs on success and on exception alike, so the poller always receives its stop
            // signal.
            interrupt();
        }

        return null;
    }

    public ProgressDialog getProgressDialog() {
        return this.handler != null ? this.handler.progressDialog : null;
    }

    private void initProgress() {
        if (this.handler != null) {
            synchronized (this) {
                try {
                    long length = connectService.readDataLength();
                    Log.d(this.getClass().getName(), "readDataLength " + length);

                    // Clamped so the bar's maximum is at least 1; a reported length of 0 or -1
                    // gives max 1, and a long above int range is truncated by the cast.
                    this.handler.progressDialog.setMax((int) (length <= 0 ? 1 : length));
                } catch (UsbNotConnectedException e) {
                    Log.d(this.getClass().getName(), "initProgress UsbNotConnectedException");
                }

                // interrupt only wakes the old thread from its sleep; it leaves its loop only when
                // it next sees finished set.
                if (progressThread != null) {
                    progressThread.interrupt();

                    progressThread = null;
                }
                progressThread = new Thread(this);
                progressThread.start();
            }
        }
    }

    /**
     * Adds poll deltas to the dialog and, by posting itself, runs the final fill on the thread
     * that created it.
     */
    class ProgressHandler implements Runnable {
        ProgressDialog progressDialog;
        Handler handler;

        public ProgressHandler(ProgressDialog progressDialog) {
            super();
            this.progressDialog = progressDialog;
            // The dialog is shown first because AlertDialog's buttons are created when the dialog
            // is, and getButton returns null before that.
            this.progressDialog.show();

            this.progressDialog.setTitle(getContext().getText(R.string.dialog_progress_title_download));
            this.progressDialog.setProgress(0);
            this.progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(false);
            this.progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
            // A null number format hides the count text, leaving only the percentage.
            this.progressDialog.setProgressNumberFormat(null);

            handler = new Handler();
        }

        int step;

        void step(int step) {
            this.step = step;

            progressDialog.incrementProgressBy(step);
            // The posted run does nothing while finished is false, so during the transfer only the
            // increment above moves the bar.
            handler.post(this);
        }

        void close() {
            handler.post(this);
        }

        // Fills the bar up to its maximum once the load has finished.
        @Override
        public void run() {
            if (finished) {
                if (progressDialog.getProgress() < progressDialog.getMax()) {
                    // Example: with max 5000 and progress 4200, missing is 800, which brings the
                    // bar to exactly 100%.
                    int missing = progressDialog.getMax() - progressDialog.getProgress();
                    progressDialog.incrementProgressBy(missing);
                }
            }
        }
    }

    /**
     * Synchronized so it cannot interleave with initProgress replacing the polling thread.
     */
    public synchronized void interrupt() {
        finished = true;
    }

    public synchronized void flush() {
        finished = false;
    }
}
