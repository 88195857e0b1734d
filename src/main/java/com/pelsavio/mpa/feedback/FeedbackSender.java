/*
 * Sends feedback files through the native FeedbackEngine and turns each outcome into a numeric
 * result code. sendFeedback checks PerfCache to pick the platinum or product schema, starts the
 * engine in that mode if needed, streams the file to the engine in blocks, and then waits on a
 * lock and condition until onSendFinished reports the engine's code or the configured wait runs
 * out. The finished flag and errorCode are shared with that callback, while started and
 * startedPlatinum carry the engine's mode from one call to the next.
 */
package com.pelsavio.mpa.feedback;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.MpaPreferences;
import com.pelsavio.mpa.PerfCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class FeedbackSender
    implements FeedbackEngine.SendFinishListener
{
    private static final String logTag = MpaLog.tagFor(FeedbackSender.class);
    private final Context context;

    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    /**
     * Raw engine code written by onSendFinished; volatile so the waiting thread sees the
     * callback's value.
     */
    private volatile int errorCode;

    private final FeedbackConfig config;
    private final FeedbackApi.ProxyConfig proxy;

    FeedbackSender(Context context, FeedbackConfig config, FeedbackApi.ProxyConfig proxy)
    {
        this.context = context;
        this.config = config;
        this.proxy = proxy;
        this.mpaHelper = new MpaPreferences(this.context);
    }

    /**
     * Track whether the engine is running and in which mode; only ensureStarted and stopIfStarted
     * change them.
     */
    private boolean started = false;
    private boolean startedPlatinum = false;
    private volatile boolean finished = false;
    private MpaPreferences mpaHelper;

    private boolean initEngine(File feedbackDir, String productStage) {
        if (!FeedbackEngine.init())
            return false;
        return FeedbackEngine.initCtx(feedbackDir.getPath(),
                getDataFilePath(),
                productStage,
                this.config.getProductGuid(),
                this.config.getSyncInterval(),
                1,
                this.config.getLogLevel(),
                1024,
                MpaLog.LogFlags.enableDebug);
    }

    private boolean startEngine(String productStage, boolean isPlatinum)
    {
        if (MpaLog.LogFlags.enableDebug)
            Log.d(logTag, "Begin starting feedback engine");

        boolean started = false;

        File feedbackDir = getFeedbackDir();
        // Leftover files from an earlier run are deleted before the engine is initialized on this
        // directory; a subdirectory is removed only if already empty, since File.delete does not
        // recurse.
        clearDirectory(feedbackDir);

        // Registers this instance so the engine's completion reaches onSendFinished and wakes
        // awaitFinish.
        FeedbackEngine.setSendFinishCallback(this);

        if (initEngine(feedbackDir, productStage))
        {
            if (this.proxy != null) {
                boolean set = FeedbackEngine.setProxy(this.proxy.proxyType.ordinal(),this.proxy.host, this.proxy.port, this.proxy.username, this.proxy.password);
                if (MpaLog.LogFlags.enableDebug && !set) {
                    Log.e(logTag, "Failed to set Feedback Engine Proxy");
                }
            }

            new MpaPreferences(context);
            // Platinum sends use the platinum-mobile schema id and all others the product schema
            // id, both read from MpaPreferences.
            String schemaId = isPlatinum ? mpaHelper.getSchemaIdPlatinumMobile() : mpaHelper.getSchemaIdProduct();
            Log.d(logTag, "FeedbackEngine.startEng with schema id - " + schemaId);
            started = FeedbackEngine.startEng(config.getProductId(), config.getProductVersion(), config.getProductName(), schemaId);
            if (MpaLog.LogFlags.enableDebug && !started) {
                Log.e(logTag, "Start Feedback Engine failed. ");
            }
        }
        else
        {
            if (MpaLog.LogFlags.enableDebug) {
                Log.e(logTag, "Init Feedback Engine failed. ");
            }
        }
        if (MpaLog.LogFlags.enableDebug)
            Log.d(logTag, "End starting feedback engine, result:" + started);

        return started;
    }

    private boolean ensureStarted(boolean isPlatinum)
    {
        // An engine started in the other mode is stopped first, so switching between platinum and
        // product restarts it with the matching schema. startedPlatinum is recorded even when the
        // start fails.
        if (started && startedPlatinum != isPlatinum) {
            stopIfStarted();
        }
        if (!started) {
            started = startEngine(config.getProductStage(), isPlatinum);
            startedPlatinum = isPlatinum;
        }
        return started;
    }

    /**
     * Translates the engine's callback code: 1 becomes 0 (success), -804 becomes 106, -803 becomes
     * 105, and any other value becomes 104.
     */
    private int mapErrorCode(int errorCode)
    {
        switch (errorCode)
        {
            case 1:
                return 0;
            case -804:
                return 106;
            case -803:
                return 105;
        }

        return 104;
    }

    /**
     * Returns 107 for a null or empty file, 101 when it cannot be opened, 102 on a read error, 103
     * when sendData fails and 0 when the engine accepted the data; the final outcome arrives later
     * through the callback.
     */
    private int sendFile(File file)
    {
        if (file == null)
        {
            return 107;
        }

        byte [][] buf = new byte [2][2048];
        InputStream src = null;
        try {
            src = new FileInputStream(file);
            // two buffers alternate so the last block read can be sent with the final flag
            int[] rlen = new int[]{0, 0};
            int idx = 0;
            rlen[idx] = src.read(buf[idx]);
            if(rlen[idx] == -1){
                return 107;
            }
            idx = 1 - idx;
            // For a 3000-byte file, the first read puts 2048 bytes in buf[0]; the loop reads 952
            // into buf[1] and sends buf[0] as non-final; the next read returns -1, so buf[1] with
            // its 952 bytes goes out with the final flag. A file of 2048 bytes or fewer sends its
            // single block as final.
            while ((rlen[idx] = src.read(buf[idx])) != -1) {
                FeedbackEngine.addDataBlob(buf[1 - idx], rlen[1 - idx], false);
                idx = 1 - idx;
            }

            FeedbackEngine.addDataBlob(buf[1 - idx], rlen[1 - idx], true);
            boolean success = FeedbackEngine.sendData();
            int errorCode = 103;
            if (success)
            {
                errorCode = 0;
            }
            return errorCode;
        } catch (FileNotFoundException ex) {
            if (MpaLog.LogFlags.enableError)
                Log.e(logTag, ex.getMessage(), ex);
            return 101;
        } catch (IOException ex) {
            if (MpaLog.LogFlags.enableError)
                Log.e(logTag, ex.getMessage(), ex);
            return 102;
        } finally {
            try {
                if (src != null) {
                    src.close();
                }
            } catch (IOException ex) {
                if (MpaLog.LogFlags.enableError)
                    Log.e(logTag, ex.getMessage(), ex);
            }
        }
    }

    private void stopIfStarted() {
        if (started){
            stopEngine();
            started = false;
        }
    }

    /**
     * signal wakes only one waiter. A callback arriving before awaitFinish locks is recorded in
     * finished, so the wait returns at once.
     */
    private void signalFinished() {
        lock.lock();
        finished = true;
        condition.signal();
        lock.unlock();
    }

    private void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f: files)
        {
            f.delete();
        }
    }

    private boolean awaitFinish(int seconds)
        throws InterruptedException
    {
        lock.lock();
        // If the callback already ran, finished is true and no wait happens; otherwise await
        // releases the lock while waiting and returns false on timeout. If await is interrupted it
        // has reacquired the lock when it throws, and this method then skips its unlock.
        boolean signaled = finished || condition.await(seconds, TimeUnit.SECONDS);
        lock.unlock();
        return signaled;
    }

    private void stopEngine()
    {
        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Stop Feedback Engine. ");
        }
        FeedbackEngine.stopEng();
        FeedbackEngine.deinit();
    }

    private String getDataFilePath()
    {
        // The data file lives in the app's files dir and is copied from the asset of the same name
        // only when missing; the path is returned whether or not that copy succeeded.
        File file = new File(this.context.getFilesDir(), config.getAssetFileName());
        if (!file.exists())
        {
            copyAssetToFiles();
        }
        return file.getPath();
    }

    private void copyAssetToFiles()
    {

        String assetFileName = config.getAssetFileName();

        InputStream in = null;
        FileOutputStream out = null;

        try
        {
            in = context.getAssets().open(assetFileName);
            out = context.openFileOutput(assetFileName, 0);

            byte [] buf = new byte[2524];
            int len;
            while ((len = in.read(buf, 0, 2524)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException ex)
        {
            if (MpaLog.LogFlags.enableError)
                Log.e(logTag, ex.getMessage(), ex);
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException ex)
            {
                if (MpaLog.LogFlags.enableError)
                    Log.e(logTag, ex.getMessage(), ex);
            }
        }
    }

    public int sendFeedback(File file) {
        Log.d(logTag, "feedback -> " + file.getAbsolutePath());

        PerfCache perfCache = PerfCache.getInstance(context);
        // A non-empty product id stored against this file's absolute path marks a platinum send;
        // that entry is removed after sendFile whatever its result.
        String productId = perfCache.findKeyByValue(file.getAbsolutePath());
        boolean isPlatinum = !TextUtils.isEmpty(productId);
        Log.d(logTag, "isPlatinum -> " + isPlatinum);

        ensureStarted(isPlatinum);
        // Reset once the engine is up and before sendFile, so the completion callback for this
        // send is the one awaitFinish observes.
        errorCode = -1;
        finished = false;

        int errCode = sendFile(file);

        if(isPlatinum){
            perfCache.remove(productId);
        }

        // A non-zero sendFile code skips the wait and leaves the engine started for the next call.
        if(errCode == 0) {
            try {
                // A timeout returns 108 before stopIfStarted, so the engine stays running and is
                // reused if the next send has the same mode.
                if (!awaitFinish(config.getWaitSeconds())) {
                    return 108;
                }
                errCode = mapErrorCode(errorCode);
            } catch (InterruptedException e) {
                if(MpaLog.LogFlags.enableDebug)
                    Log.d(logTag, "interrupt this thread.");
                // awaitFinish leaves the lock held when await throws, so it is released here.
                lock.unlock();
                errCode = 109;
            }
            stopIfStarted();
        }
        return errCode;
    }

    File getFeedbackDir()
    {
        File baseFeedbackDir;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            baseFeedbackDir = new File(this.context.getExternalFilesDir(null), config.getCacheSubdir());
        }
        else
        {
            baseFeedbackDir = new File(this.context.getCacheDir(), config.getCacheSubdir());
        }
        if (!baseFeedbackDir.exists())
        {
            baseFeedbackDir.mkdirs();
        }
        return baseFeedbackDir;
    }

    @Override
    public void onSendFinished(int errorCode)
    {
        // The code is stored before signalling so the woken sender reads this call's value in
        // mapErrorCode.
        this.errorCode = errorCode;
        signalFinished();
        if (MpaLog.LogFlags.enableDebug)
            Log.d(logTag, "onFinished, errorCode:" + errorCode);
    }

}
