/*
 * JobStore keeps network jobs in two tiers: a map from job ID to JobContext in memory, and a
 * SQLite table "jobStore" in "jobStore.db" whose rows hold the job arguments as Java-serialized
 * blobs. storeJob writes to both tiers. hasJob and getJob check the map first; on a miss they copy
 * the database row into the map with status "status_initial". Status, the cancel flag, the retry
 * count and the attached job object live only in memory, so the database keeps the status given
 * when the job was stored. A single instance comes from getInstance, and every public instance
 * method is synchronized on it. retore2MemoryJob reloads rows after a restart and schedules an
 * alarm one second out.
 */
package com.pelsavio.tmmssuite.service;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobStore {
    
    public static final String TAG = ServiceConfig.makeLogTag(JobStore.class);
    
    /**
     * These names must match the CREATE TABLE in bootstrapCacheDatabase. The raw SELECT and DELETE
     * statements spell the column names out instead of using these constants.
     */
    private static final String PK_COL = "_id";
    private static final String JOB_ID_COL = "job_id";
    private static final String JOB_STATUS_COL = "job_status";
    private static final String JOB_TYPE_COL = "job_type";
    private static final String JOB_PARA1_COL = "job_para1";
    /**
     * init drops and recreates the table whenever the stored database version differs from this
     * value, so changing it discards every stored job on the next start.
     */
    private static final int JOBSTORE_DATABASE_VERSION = 2;

    /**
     * Null until init succeeds and again after close(); most database helpers check for null and
     * skip the database in that case.
     */
    private SQLiteDatabase jobStoreDatabase = null;
    /**
     * Bound to the jobStore table of the current database handle, so it is rebuilt whenever the
     * handle is replaced in init or sureOpen.
     */
    private DatabaseUtils.InsertHelper jobInserter = null;
    private static JobStore mInstance = null;  
    private Map<String, JobContext> map = new HashMap<String, JobContext>();
      
    /**
     * These column positions come from jobInserter and are only valid for the helper that produced
     * them, so they are looked up again each time a helper is created.
     */
    private int JOB_ID_INDEX = 0;
    private int JOB_STATUS_INDEX = 0;
    private int JOB_TYPE_INDEX = 0;
    private int JOB_PARA1_INDEX = 0;


    /**
     * Turns a stored blob back into JobArguments with Java deserialization. It returns null for a
     * null buffer or for any stream or class-loading error, and callers treat null as an
     * unreadable row.
     */
    public static NetworkJobManager.JobArguments byte2JobArguments(byte[] buffer) {
        ByteArrayInputStream bais = null;  
        ObjectInputStream ois = null;  
        NetworkJobManager.JobArguments arguments = null;
        if (buffer == null) {
            Logger.error(TAG, "Read object from byte array error!");
            return null;
        }
        try {  
            bais = new ByteArrayInputStream(buffer);  
            ois = new ObjectInputStream(bais);  
            arguments = (NetworkJobManager.JobArguments)ois.readObject();  
        } catch (StreamCorruptedException e) {  
            e.printStackTrace();
            Logger.error(TAG, "Read object from byte array error!");
        } catch (IOException e) {  
            e.printStackTrace();
            Logger.error(TAG, "Read object from byte array error!");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "Read object from byte array error!");
        } finally {
            try{
                if(ois!=null)
                    ois.close();
            }catch(IOException e ){
                e.printStackTrace();
            }
        }
        return arguments;
    }  
    
    /**
     * Serializes the arguments with Java object serialization. If writing throws an IOException,
     * the error is logged and null is returned, and that null is then bound as the blob value.
     */
    public static byte[] JobArguments2byte(NetworkJobManager.JobArguments arguments) {
        byte[] buffer = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(arguments);
            buffer = baos.toByteArray();  
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "write object to byte array error!");
        } finally {
            if(oos!=null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Inserts one row for the job. Because the table declares UNIQUE (job_id) ON CONFLICT REPLACE,
     * storing an ID that already exists replaces the old row instead of failing. prepareForInsert
     * clears the previous bindings before the four columns are bound.
     */
    private void addDatabaseJob(DatabaseJobResult result) {
        Logger.debug(TAG, "store job to database");
        jobInserter.prepareForInsert();
        jobInserter.bind(this.JOB_ID_INDEX, result.jobID);
        jobInserter.bind(this.JOB_STATUS_INDEX, result.jobStatus);
        jobInserter.bind(this.JOB_TYPE_INDEX, result.jobType);
        jobInserter.bind(this.JOB_PARA1_INDEX, JobArguments2byte(result.jobArguments));
        jobInserter.execute();
    }
    
    /**
     * Builds a fresh JobContext, which resets the retry count and the attached job, but carries
     * over the cancel flag of an existing entry. For example, a job cancelled and then stored
     * again stays cancelled.
     */
    private void addMemoryJob(String jobID, NetworkJobManager.JobArguments arguments, String jobType, String status) {
        // Keep the original cancel flag from memory store
        boolean isCancel = false;
        if (hasMemoryJob(jobID)) {
            Logger.debug(TAG, "update memory store for " + jobID);
            // A memory hit makes getJob return straight from the map, so this lookup does not
            // touch the database.
            isCancel = getJob(jobID).isCancel();
        }
        JobContext context = new JobContext(arguments, jobType, status);
        context.isCancel = isCancel;
        Logger.debug(TAG, "add memory job " + jobID);
        map.put(jobID,context);
    }

    /**
     * Plain CREATE TABLE fails if the table exists, so init always runs upgradeCacheDatabase first
     * to drop it.
     */
    private void bootstrapCacheDatabase() {
        if (jobStoreDatabase != null) {
            jobStoreDatabase.execSQL("CREATE TABLE jobStore (_id INTEGER PRIMARY KEY, job_id TEXT NOT NULL, job_status TEXT, job_type TEXT, job_para1 BLOB, " + " UNIQUE (job_id) ON CONFLICT REPLACE);");
        }
    }


    /**
     * Does nothing when the database is closed or null; the memory entry is removed separately by
     * deleteMemoryJob.
     */
    private void deleteDatabaseJob(String jobID) {
        if (jobStoreDatabase!=null && jobStoreDatabase.isOpen()) {
            jobStoreDatabase.execSQL("DELETE FROM jobStore WHERE job_id = ?", new String[] {jobID});
        }

    }

    private void deleteMemoryJob(String jobID) {
        Logger.debug(TAG, "delete memory job " + jobID);
        map.remove(jobID);
    }


    /**
     * Reads every row. A row whose blob cannot be deserialized is logged and skipped but stays in
     * the table. The result is an empty list when there is no database.
     */
    private List<DatabaseJobResult> getAllDatabaseJob() {
        Cursor cursor = null;
        List<DatabaseJobResult> list = new ArrayList<DatabaseJobResult>();
        if(jobStoreDatabase != null) {
            try {
                cursor = jobStoreDatabase.rawQuery("SELECT job_id, job_status, job_type, job_para1 FROM jobStore", null);
                while(cursor.moveToNext()) {
                    DatabaseJobResult result = new DatabaseJobResult();
                    result.jobID = cursor.getString(0);
                    result.jobStatus = cursor.getString(1);
                    result.jobType = cursor.getString(2);
                    result.jobArguments = byte2JobArguments(cursor.getBlob(3));
                    if(result.jobArguments==null) {
                        Logger.error(TAG, "read job arguments error in get all jobs " + result.jobID);
                    } else {
                        list.add(result);
                    }
                }
            } catch (IllegalStateException se) {
                Logger.error(TAG,"get job from database " + se); 
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * job_id is unique, so at most one row matches. The method returns null both when no row
     * exists and when the arguments cannot be read back.
     */
    private DatabaseJobResult getDatabaseJobResult(String jobID) {
        DatabaseJobResult result = null;
        Cursor cursor = null;
        try {
            cursor = jobStoreDatabase.rawQuery("SELECT job_id, job_status, job_type, job_para1 FROM jobStore WHERE job_id = ?", new String[]{jobID});
            if (cursor.moveToFirst()) {
                result = new DatabaseJobResult();
                result.jobID = cursor.getString(0);
                result.jobStatus = cursor.getString(1);
                result.jobType = cursor.getString(2);
                result.jobArguments = byte2JobArguments(cursor.getBlob(3));
                if(result.jobArguments==null) {
                    Logger.error(TAG, "read job arguments error " + result.jobID);
                    result = null;
                }
            }
        } catch (IllegalStateException se) {
            Logger.error(TAG,"get job from database " + se);
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Lazily creates the single instance. Only the Context from the first call is used; later
     * contexts are ignored.
     */
    public  static synchronized JobStore getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new JobStore(mContext);
        }
        return mInstance;
    }
    
    private JobContext getMemoryJob(String jobID) {
        return map.get(jobID);
    }
    
    /**
     * The result is true when at least one row carries the ID, and false when there is no database
     * or the query throws IllegalStateException.
     */
    private boolean hasDatabaseJob(String jobID) {
        boolean res = false;
        Cursor cursor = null;
        if (jobStoreDatabase != null) {
            try {
                cursor = jobStoreDatabase.query("jobStore", new String[] {JOB_ID_COL}, JOB_ID_COL + "=?", new String[] {jobID}, null, null, null);
                res = cursor.moveToFirst();
            } catch (IllegalStateException se) {
                Logger.error(TAG, "hasJob ", se);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        return res;
    }
    
    private boolean hasMemoryJob(String jobID) {
        Logger.debug(TAG, "query memory job " + jobID);
        boolean res = map.containsKey(jobID);
        return res;
    }

    /**
     * If opening throws SQLiteException, the file is deleted and opened once more. If the delete
     * fails, the handle stays null and every later database step is skipped.
     */
    private void init(Context mContext) {
        try{
            this.jobStoreDatabase = mContext.openOrCreateDatabase("jobStore.db", Context.MODE_PRIVATE, null);
        }catch(SQLiteException sqle){
            boolean result = mContext.deleteDatabase("jobStore.db");
            if(result==true){
                this.jobStoreDatabase = mContext.openOrCreateDatabase("jobStore.db", Context.MODE_PRIVATE, null);
            }
        }
        // A freshly created file reports version 0. Since that differs from 2, the table is
        // dropped if present, the version is set to 2 and the table is created, all inside one
        // transaction that ends in the finally block.
        if (this.jobStoreDatabase != null && this.jobStoreDatabase.getVersion() != JOBSTORE_DATABASE_VERSION) {
            this.jobStoreDatabase.beginTransaction();
            try {
                upgradeCacheDatabase();
                bootstrapCacheDatabase();
                this.jobStoreDatabase.setTransactionSuccessful();
            } finally {
                this.jobStoreDatabase.endTransaction();
            }
        }
        if(this.jobStoreDatabase!=null) {
            jobInserter = new DatabaseUtils.InsertHelper(this.jobStoreDatabase, "jobStore");
            JOB_ID_INDEX = jobInserter.getColumnIndex(JOB_ID_COL);
            JOB_STATUS_INDEX = jobInserter.getColumnIndex(JOB_STATUS_COL);
            JOB_TYPE_INDEX = jobInserter.getColumnIndex(JOB_TYPE_COL);
            JOB_PARA1_INDEX = jobInserter.getColumnIndex(JOB_PARA1_COL);
        }
    }

    private JobStore(Context mContext) {
        init(mContext);
    }

    /**
     * Dropping the table discards every stored job; the version is stamped before the table is
     * recreated in the same transaction.
     */
    private void upgradeCacheDatabase() {
        this.jobStoreDatabase.execSQL("DROP TABLE IF EXISTS jobStore");
        this.jobStoreDatabase.setVersion(JOBSTORE_DATABASE_VERSION);
    }
    
    
    /**
     * Uses getJob, so a job found only in the database is loaded into memory before its counter is
     * raised.
     */
    public synchronized void addRetryTimes(String jobID) {
        final JobContext context = getJob(jobID);
        if(context==null) {
            Logger.debug(TAG,"No job for adding retry times " + jobID);
        } else {
            context.addRunTimes();
        }
    }
    
    /**
     * Cancel job with the jobID.
     * 
     * @param jobID
     */
    public synchronized void cancelJob(String jobID) {
        final JobContext context = getJob(jobID);
        if(context==null) {
            Logger.debug(TAG, "No job for cancel " + jobID);
        } else {
            Logger.debug(TAG,"Cancel job for " + jobID);
            context.setCancel(true);   
        }
    }
    
    /**
     * Empties both tiers. The database handle is used without a null check.
     */
    public synchronized void clearJobs() {
        map.clear();
        jobStoreDatabase.execSQL("DELETE FROM jobStore", new Object[] {});
    }

    /**
     * Nulling the field makes later database helpers skip their work. Because the handle is then
     * null, sureOpen takes its delete-and-init path afterwards.
     */
    public synchronized void close() {
        if(this.jobStoreDatabase!=null) {
            this.jobStoreDatabase.close();
            this.jobStoreDatabase = null;
        }
    }
    
    /**
     * Delete job with the jobID.
     * 
     * @param jobID
     */
    public synchronized void deleteJob(String jobID) {
        deleteDatabaseJob(jobID);
        deleteMemoryJob(jobID);
    }

    /**
     * This method is used to clean pending job with same jobType.
     * 
     * @param jobType
     */
    public synchronized void filterJobs(String jobType) {
        // The keys are iterated from a copy because deleteJob removes entries from the map during
        // the loop. For example, with type A jobs in "status_run" and "status_waitretry", only the
        // waiting one is deleted, from both memory and the database.
        Iterator<String> keys = new HashSet<String>(map.keySet()).iterator();
        while(keys!=null && keys.hasNext()) {
            String jobID = keys.next();
            JobContext context = map.get(jobID);
            if(context.jobType.equals(jobType) && !context.jobStatus.equals("status_run")) {
                Logger.debug(TAG, "Will filter job " + jobID + "for type " + jobType);
                deleteJob(jobID);
            }
        }
    }

    /**
     * Walks the live key set and matches the status exactly. Results follow the HashMap's
     * iteration order, and only memory entries are considered.
     */
    public synchronized List<JobContext> getAllMemoryJobForStatus(String status) {
        List<JobContext> list = new LinkedList<JobContext>();
        Set<String> set = map.keySet();
        Iterator<String> ite = set.iterator();
        while(ite.hasNext()) {
            String jobID = ite.next();
            JobContext context = map.get(jobID);
            if(context.jobStatus.equals(status)) {
                Logger.debug(TAG, "find job " + jobID + " match status " + status);
                list.add(map.get(jobID));
            }
        }
        return list;
    }

    
    /**
     * May load the job from the database as a side effect of hasJob.
     */
    public synchronized JobContext getJob(String jobID) {
        if(!hasJob(jobID))
            return null;
        return getMemoryJob(jobID);
    }
    
    /**
     * Returns 0 for an unknown job, which cannot be told apart from a job with no retries.
     */
    public synchronized int getRetryTimes(String jobID) {
        int ret =0;
        JobContext context = getJob(jobID);
        if(context==null) {
            Logger.debug(TAG,"No job for getting retry times " + jobID);
        } else {
            ret = context.getRunTimes();
            Logger.debug(TAG,"job retry times " + ret);
        }
        return ret;
    }

    /**
     * On a memory miss with a database hit, the job is put into the map as "status_initial",
     * whatever status the row holds. After that, lookups for the ID are answered from memory.
     */
    public synchronized boolean hasJob(String jobID) {
        //Check from the memory first.
        if(hasMemoryJob(jobID)) {
            return true;
        } else {
            Logger.debug(TAG, "Find no job in memory " + jobID);
            DatabaseJobResult result = getDatabaseJobResult(jobID);
            if(result==null) {
                Logger.debug(TAG, "Database also has no job " + jobID);
                return false;
            }
            Logger.debug(TAG,"Copy job from database2memory " + jobID);
            addMemoryJob(jobID, result.jobArguments, result.jobType, "status_initial");
            return true;
        }
    }

    /**
     * Checks only memory, for some job of the given type other than jobID. For example, if a and b
     * both have type T, hasJob(T, "a") is true because of b; with only a present it is false.
     */
    public synchronized boolean hasJob(String jobType, String jobID) {
        boolean ret = false;
        Iterator<String> keys = new HashSet<String>(map.keySet()).iterator();
        while(keys!=null && keys.hasNext()) {
            String id = keys.next();
            JobContext context = map.get(id);
            if(!id.equals(jobID) && context.jobType.equals(jobType)) {
                ret = true;
                Logger.debug(TAG, "job already exist in memory " + jobType +"  jobID:"+id);
                break;
            }
        }
        return ret;
    }

    public synchronized boolean isCancelJob(String jobID) {
        // Defaults to true, so an ID with no job in either tier is reported as cancelled.
        boolean ret = true;
        final JobContext context = getJob(jobID);
        if(context==null) {
            Logger.debug(TAG,"No job for checking cancel " + jobID);
        } else {
            ret = context.isCancel();
            Logger.debug(TAG,"check job cancel result " + ret);
        }
        return ret;
    }

    /**
     * The row list is read before the loop. For a type in SINGLE_JOB_SET, filterJobs first deletes
     * non-running jobs of that type from memory and the database, including rows loaded earlier in
     * this loop. For example, with rows x then y of such a type, x is removed when y is processed
     * and only y remains. Any newly loaded job triggers one alarm 1000 ms out.
     */
    public synchronized void retore2MemoryJob(AlarmManager mAlarmMgr, Context mContext) {
        boolean needAlarm = false;
        List<DatabaseJobResult> list = getAllDatabaseJob();
        for (DatabaseJobResult result : list) {
            if (hasMemoryJob(result.jobID)) {
                Logger.debug(TAG, "memory already has job " + result.jobID);
                continue;
            }
            JobContext context = new JobContext(result.jobArguments, result.jobType, "status_waitretry");
            if(ServiceConfig.SINGLE_JOB_SET.contains(context.jobType)) {
                filterJobs(context.jobType);
            }
            map.put(result.jobID, context);
            needAlarm = true;
            Logger.debug(TAG,"will restart job from database for " + result.jobID);
        }
        if(needAlarm==true) {
            NetworkBaseJob.scheduleJob(1000L, mAlarmMgr, mContext);
        }
    }
    
    /**
     * Writes the database first and then memory. On a repeated ID the row is replaced, the retry
     * count restarts at 0 and the cancel flag is kept.
     */
    public synchronized void storeJob(String jobID, String jobType, String status, NetworkJobManager.JobArguments arguments) {
        DatabaseJobResult result = new DatabaseJobResult(jobID, status, jobType, arguments);
        addDatabaseJob(result);
        addMemoryJob(jobID, arguments, jobType, status);
    }
 
    /**
     * Try to reopen and init all database instances when the remote app calls.
     * 
     * @param mContext
     */
    public synchronized void sureOpen(Context mContext) {
        // A null handle leads to deleting the file before init, so stored rows are lost and an
        // empty table is created; the memory map is untouched.
        if(this.jobStoreDatabase==null){
            mContext.deleteDatabase("jobStore.db");
            init(mContext);
        }
        // A handle that was closed elsewhere is reopened without the version check, and the insert
        // helper and column positions are rebuilt for the new handle.
        if(!this.jobStoreDatabase.isOpen()){
            this.jobStoreDatabase = mContext.openOrCreateDatabase("jobStore.db", Context.MODE_PRIVATE, null);
            if(this.jobStoreDatabase!=null){
                jobInserter = new DatabaseUtils.InsertHelper(this.jobStoreDatabase, "jobStore");
                JOB_ID_INDEX = jobInserter.getColumnIndex(JOB_ID_COL);
                JOB_STATUS_INDEX = jobInserter.getColumnIndex(JOB_STATUS_COL);
                JOB_TYPE_INDEX = jobInserter.getColumnIndex(JOB_TYPE_COL);
                JOB_PARA1_INDEX = jobInserter.getColumnIndex(JOB_PARA1_COL);
            }
        }
    }
    
    /**
     * Only the memory tier is consulted, unlike getJob, so a job that exists only in the database
     * yields false.
     */
    public synchronized boolean updateMemoryJob(String jobID, NetworkBaseJob job) {
        boolean ret = false;
        JobContext context = map.get(jobID);
        if(context==null) {
            Logger.debug(TAG, "update job find empty for " + jobID );
        } else {
            context.setJob(job);
            ret = true;
        }
        return ret;
    }
    
    /**
     * Update job with the jobID and status.
     * 
     * @param jobID
     * @param status
     */
    public synchronized boolean updateMemoryJobStatus(String jobID, String status) {
        Logger.debug(TAG,"update " + status + " for " + jobID );
        boolean ret = false;
        JobContext context = map.get(jobID);
        if(context==null) {
            Logger.debug(TAG, "update job tatus find empty for " + jobID );
        } else{
            context.setJobStatus(status);
            ret = true;
        }
        return ret;
        
    }

    /**
     * One row of the jobStore table. Its fields are public and filled directly by the database
     * readers.
     */
    public static class DatabaseJobResult {
        public String jobID = null;
        public String jobStatus = null;
        public String jobType = null;
        public NetworkJobManager.JobArguments jobArguments = null;


        public DatabaseJobResult() {
        }
        
        public DatabaseJobResult(String jobID, String jobStatus, String jobType, NetworkJobManager.JobArguments arguments) {
            this.jobID = jobID;
            this.jobStatus = jobStatus;
            this.jobType = jobType;
            this.jobArguments = arguments;
        }


        @Override
        public String toString() {
            return "DatabaseJobResult [jobID=" + jobID + ", jobStatus=" + jobStatus + ", jobType=" + jobType + "]";
        }
        
    }
    
    /**
     * Per-job runtime state held in the memory map; none of it except the type and arguments comes
     * from the database.
     */
    public static class JobContext{
        public String jobType = null;
        public String jobStatus = null;
        public NetworkJobManager.JobArguments arguments = null;
        public NetworkBaseJob job = null;
        /**
         * Package-private so that addMemoryJob can copy it directly between contexts.
         */
        boolean isCancel = false;
        private int runTimes =0; 

        public JobContext(NetworkJobManager.JobArguments arguments, String jobType, String jobStatus) {
            this.arguments = arguments;
            this.jobType = jobType;
            this.jobStatus = jobStatus;
        }
        
        public void addRunTimes() {
            // The count wraps at 10: after nine it goes back to 0, so getRunTimes never exceeds 9.
            runTimes = (runTimes+1) % 10;
        }
        
        public NetworkBaseJob getJob() {
            return job;
        }
        
        public String getJobStatus() {
            return jobStatus;
        }

        public String getJobType() {
            return jobType;
        }
        
        public int getRunTimes() {
            return runTimes;
        }
        
        public boolean isCancel() {
            return isCancel;
        }
        
        public void setCancel(boolean isCancel) {
            this.isCancel = isCancel;
        }

        public void setJob(NetworkBaseJob job) {
            this.job = job;
        }

        public void setJobStatus(String status) {
            this.jobStatus = status;
        }

        public void setJobType(String type) {
            this.jobType = type;
        }
        
    }
    
}
