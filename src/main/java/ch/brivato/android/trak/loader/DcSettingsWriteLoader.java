/*
 * Writes settings to the dive computer over USB on the loader's background thread, and delivers
 * true or false from writeDiveComputerSettings. When a ProgressDialog is given, a polling thread
 * adds the growth of getDcSettingsInProgress to it every 100 ms, scaled against the caller's
 * maxSize. loadInBackground clears finished, starts the poller, performs the write, then sets
 * finished on both the success and the disconnection paths. ProgressHandler then fills the bar to
 * its maximum on the thread that created it.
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

import java.text.NumberFormat;

public class DcSettingsWriteLoader extends AsyncTaskLoader<Boolean> implements Runnable {

    Context context;

    private boolean finished;
    /**
     * Expected transfer size for the bar; 0 from the two-argument constructor.
     */
    private int maxSize = 0;
    private int prevSize = 0;
    private int curSize = 0;
    private Thread progressThread;
    private ConnectService connectService;
    private ProgressHandler handler;

    public DcSettingsWriteLoader(Context context, ConnectService connectService,
            ProgressDialog progressDialog, int maxSize) {
        super(context);

        this.maxSize = maxSize;

        this.context = context;
        this.connectService = connectService;

        if (progressDialog != null) {
            this.handler = new ProgressHandler(progressDialog);
        }

        // The write begins as soon as the loader is constructed.
        forceLoad();
    }

    public DcSettingsWriteLoader(Context context, ConnectService connectService) {
        this(context, connectService, null, 0);
    }

    // Polls the write progress every 100 ms until the load has finished.
    @Override
    public void run() {

        // Runs until finished is set; there is no other exit.
        outer: while (true) {
            if (finished)
                break outer;

            if (this.handler != null) {
                curSize = connectService.getDcSettingsInProgress();
                Log.d(this.getClass().getName(), "getDcSettingsInProgress " + curSize);
                // The delta can be negative if the service's counter drops, which moves the bar
                // backwards.
                handler.step(curSize - prevSize);

                prevSize = curSize;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interruption is logged and polling carries on.
                e.printStackTrace();
            }
        }

        // Reset so the next load measures deltas from zero.
        prevSize = 0;
        curSize = 0;

        handler.close();
    }

    @Override
    public Boolean loadInBackground() {
        try {
            flush();
            // Order matters: finished must be false before initProgress starts the poller.
            initProgress();

            boolean result = connectService.writeDiveComputerSettings();
            // Stops the poller once the write returns, whatever its result.
            interrupt();
            return result;

        } catch (UsbNotConnectedException e) {
            Log.d(this.getClass().getName(), "loadInBackground UsbNotConnectedException");
            // Also stops the poller when the device is not connected.
            interrupt();
        }

        // A disconnected device is reported as a failed write, the same as a write that returns
        // false.
        return false;
    }

    public ProgressDialog getProgressDialog() {
        return this.handler != null ? this.handler.progressDialog : null;
    }

    private void initProgress() {
        if (this.handler != null) {
            synchronized (this) {
                // Example: maxSize 0 gives max 1 and maxSize 512 gives max 512.
                handler.progressDialog.setMax(maxSize <= 0 ? 1 : maxSize);
                handler.progressDialog.setProgress(0);

                // Interrupting only wakes a previous poller from sleep; it ends when it next reads
                // finished.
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
     * Relays progress to the dialog and performs the final fill on the constructing thread.
     */
    class ProgressHandler implements Runnable {
        ProgressDialog progressDialog;
        Handler handler;

        public ProgressHandler(ProgressDialog progressDialog) {
            super();
            this.progressDialog = progressDialog;
            this.progressDialog.show();

            // Uses the upload title, where the reading loaders use the download one.
            this.progressDialog.setTitle(getContext().getText(R.string.dialog_progress_title_upload));
            this.progressDialog.setProgress(0);
            this.progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(false);

            this.progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
            // A null number format leaves only the percentage visible.
            this.progressDialog.setProgressNumberFormat(null);

            handler = new Handler();
        }

        int step;

        void step(int step) {
            this.step = step;

            progressDialog.incrementProgressBy(step);
            handler.post(this);
        }

        /**
         * Posted by the poller after its loop ends; the fill happens only if finished is true when
         * it runs.
         */
        void close() {
            handler.post(this);
        }

        // Fills the bar up to its maximum once the load has finished.
        @Override
        public void run() {
            if (finished) {
                if (progressDialog.getProgress() < progressDialog.getMax()) {
                    // Example: max 512 and progress 500 give missing 12, which completes the bar.
                    int missing = progressDialog.getMax() - progressDialog.getProgress();
                    progressDialog.incrementProgressBy(missing);
                }
            }
        }
    }

    public synchronized void interrupt() {
        finished = true;
    }

    /**
     * Synchronized like interrupt; called at the start of every load.
     */
    public synchronized void flush() {
        finished = false;
    }
}
