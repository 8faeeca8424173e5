/*
 * Holds one process-wide manager that prepares a fingerprint database from a data file and matches
 * recorded audio fingerprints against it. init stores the listener, context and licence key, then
 * starts a background thread. That thread copies the data file under the app's files directory,
 * checks the database and meta files, and gives a digest, the meta text and the licence key to the
 * AudioFingerprinter. It then opens the database and reports back on the thread that called init.
 * recognize works only after a successful init: it starts the fingerprinter, then looks up the
 * returned fingerprints by hash and scores each track by how many hits share one time offset.
 * Results and the final stop are posted to the thread that called recognize.
 */
package com.quadavan.android.runacrsdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.android.runacrsdk.database.DatabaseHelper;
import com.quadavan.android.runacrsdk.utils.FileDigest;
import com.quadavan.android.runacrsdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. The fingerprinter and its options are built only when the first
 * instance is created, so options passed to later init calls are not applied to it.
 */
public class QuadaVanManager {

    /**
     * The single manager, created by the first init and reused by every later one, together with
     * its fingerprinter.
     */
    private static QuadaVanManager instance;

    /**
     * Set true only at the end of a fully successful initialize, and reset to false at the start
     * of each init.
     */
    private boolean initialized;

    /**
     * Bound to the thread that called init; init callbacks are posted to it.
     */
    private Handler initHandler;

    /**
     * Bound to the thread that last called recognize; recognition callbacks are posted to it.
     */
    private Handler mainHandler;


    private InitListener initListener;

    private RecognizeListener recognizeListener;

    private Context context;

    private DatabaseHelper databaseHelper;

    /**
     * Read-only handle opened by initialize and queried by findMatch.
     */
    private SQLiteDatabase database;

    /**
     * Points at the caller's data file path, not at the copy; isInitialized requires this file to
     * still be a regular file.
     */
    private File dataFile;

    private String filePath;

    private AudioFingerprinter fingerprinter;

    private String licenceKey;

    /**
     * Wall-clock milliseconds at which the last recognition started; findMatch turns it into
     * elapsed seconds.
     */
    private long startTime;

    /**
     * Throws instead of returning null until an init has fully succeeded, so recognition never
     * starts against an unprepared database.
     */
    public static synchronized QuadaVanManager getInstance(){
        if(!isInitialized()){
            throw new IllegalArgumentException("Call QuadaVanManager.init() before getting instance");
        }
        return instance;
    }

    /**
     * Only dataPath is checked for null here; a null or empty licence key comes back later as an
     * asynchronous INVALID_LICENCE_ERROR1.
     */
    public static void init(Context context, String licenceKey, String dataPath, InitListener listener, RecognizeOptions options){
        if(dataPath == null)
            throw new NullPointerException("Invalid file name: null");
        if(options == null)
            options = RecognizeOptions.create();
        if(instance == null){
            instance = new QuadaVanManager(options);
        }
        instance.initListener = listener;
        // Cleared before the new initialization starts, so getInstance throws until this init
        // succeeds, even if an earlier init had succeeded.
        instance.initialized = false;
        instance.setContext(context);
        instance.setLicenceKey(licenceKey);
        instance.startInitialization(dataPath);
    }

    /**
     * Readiness needs all three: an instance, the original data file still present as a regular
     * file, and the flag set by a successful initialize.
     */
    public static boolean isInitialized(){
        if(instance == null)
            return false;
        if(instance.dataFile == null || !instance.dataFile.isFile())
            return false;
        if(!instance.initialized)
            return false;

        return true;
    }

    public void setRecognizeListener(RecognizeListener listener){
        this.recognizeListener = listener;
    }
    /**
     * The given listener replaces any earlier one before matching starts.
     */
    public void recognize(RecognizeListener l){
        this.setRecognizeListener(l);
        this.startMatching();
    }

    private void startMatching(){
        // new Handler() binds to the calling thread's Looper, so recognize must be called from a
        // thread that has one, such as the main thread.
        mainHandler = new Handler();
        // onStart runs synchronously on the caller's thread, before any fingerprinting begins.
        recognizeListener.onStart();
        startTime = System.currentTimeMillis();
        // Serial mode starts the recording thread and parallel mode starts fingerprinting; either
        // way, results come back through fingerprinterListener.
        if(fingerprinter.settings.mode.equals(RecognizeOptions.Mode.serial)){
            fingerprinter.startRecordingThread();
        }
        else if(fingerprinter.settings.mode.equals(RecognizeOptions.Mode.parallel)){
           fingerprinter.startFingerprinting();
        }
    }

    /**
     * Builds the fingerprinter once with the given options and routes its callbacks to findMatch
     * and to the error path.
     */
    private QuadaVanManager(RecognizeOptions options){
        this.fingerprinter = new AudioFingerprinter(options);
        fingerprinter.setCallback(this.fingerprinterListener);
    }

    private void setContext(Context context){
        this.context = context;
    }

    private void setLicenceKey(String licenceKey){
        this.licenceKey = licenceKey;
    }

    private void startInitialization(String dataPath){
        // Like mainHandler, this needs the calling thread to have a Looper; init callbacks are
        // later delivered on that thread.
        initHandler = new Handler();
        Thread initThread = createInitThread(dataPath);
        initThread.start();
    }

    private Thread createInitThread(final String path) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the init thread its own Looper. Once initialize returns, loop() runs what
                // is already queued and returns, so the thread ends.
                Looper.prepare(); // prepare looper for thread
                initialize(path);
                Looper.myLooper().quitSafely();
                Looper.loop(); // loop looper
            }
        });
    }

    /**
     * Runs on the init thread. Each failed check reports one error code and returns, which leaves
     * initialized false.
     */
    private void initialize(String path){
        this.filePath = path;
        dataFile = new File(path);
        // A missing path or a directory fails with INVALID_FILE_ERROR before anything is copied.
        if(!dataFile.isFile()){
            notifyInitFailure(QuadaVanError.INVALID_FILE_ERROR);
            return;
        }

        try {
            // Copies into filesDir plus "/r/"; the database and meta files are then looked for in
            // that same folder.
            FileUtils.copy(dataFile, new File(context.getFilesDir()+getPath()));
            File databaseFile = new File(context.getFilesDir()+getPath()+getDatabaseName()+ AudioFingerprinter.databaseType());
            if (!databaseFile.isFile()){
                notifyInitFailure(QuadaVanError.INVALID_DATAFILE_ERROR);
                return;
            }

            // The digest of the database file becomes the first credential.
            final String hash = readDataFile(databaseFile);

            File metaFile = new File(context.getFilesDir()+getPath()+AudioFingerprinter.certificateType());
            if (!metaFile.isFile()){
                notifyInitFailure(QuadaVanError.INVALID_META_DATA_ERROR);
                return;
            }

            final String text = readMetaFile(metaFile);
            // A null or empty digest, meta text or licence key fails here, before any credentials
            // reach the fingerprinter.
            if(hash == null || hash.isEmpty() || text == null || text.isEmpty() || licenceKey == null || licenceKey.isEmpty()){
                Logger.log("", "Lecince error");
                notifyInitFailure(QuadaVanError.INVALID_LICENCE_ERROR1);
                return;
            }

            // The fingerprinter receives the digest, meta text and licence key here, before the
            // database is opened and the manager is marked ready.
            fingerprinter.setCredentials(hash, text, licenceKey);

            // A helper left by an earlier init is closed before it is replaced.
            if(databaseHelper != null) databaseHelper.close();
            this.databaseHelper = new DatabaseHelper(this.context, this.context.getFilesDir()+getPath()+getDatabaseName()+AudioFingerprinter.databaseType());
            this.database = databaseHelper.getReadableDatabase();
            // A null readable database reports INVALID_FILE_CONTENT_ERROR.
            if(database == null){
                notifyInitFailure(QuadaVanError.INVALID_FILE_CONTENT_ERROR);
                return;
            }
            // Set before the success callback is posted, so onSuccess already sees isInitialized
            // return true.
            initialized = true;
            notifyInitSuccess();
        }
        catch (IOException e){
            // An IOException thrown anywhere in this block, such as by the copy, reports
            // UNKNOWN_ERROR.
            notifyInitFailure(QuadaVanError.UNKNOWN_ERROR);
            return;
        }
    }

    private String readDataFile(File file){
        return FileDigest.compute(file);
    }

    /**
     * Returns null when reading fails, and initialize then reports that as INVALID_LICENCE_ERROR1.
     */
    private String readMetaFile(File file){
        String fileText = null;
        try {
            fileText = FileUtils.read(file);
        } catch (IOException e) {
        }
        return fileText;
    }

    /**
     * One hash match between a query fingerprint and a database row. time starts as database time
     * minus query time and is later shifted by minOffset.
     */
    private class MatchHit {
        public int id;
        public int time;
        public int queryTime;
        public int queryHash;
    }

    /**
     * One database row as findMatch reads it: track id, time taken from num1, and hash taken from
     * num2.
     */
    private class DbRow {
        public int id;
        public int dbTime;
        public int dbHash;
    }

    /**
     * The database file name is this prefix followed by AudioFingerprinter.databaseType().
     */
    private String getDatabaseName(){
        return "db1.";
    }

    /**
     * Sub-folder under the app's files directory that holds the copied data; it starts and ends
     * with a slash, so plain concatenation builds full paths.
     */
    private String getPath(){
        return "/r/";
    }

    /**
     * A candidate track. score is the number of hits in the window around its peak offset, and
     * hitCount is every hit for that track.
     */
    private class MatchResult {
        public int score;
        public int id;
        public double timeOffset;
        public int hitCount;
    }

    /**
     * Finds database rows with the same hashes as the query and computes each hit's time offset.
     * For each track it takes the most common offset. The track whose window around that offset
     * holds the most hits wins, but only if its peak exceeds the threshold.
     */
    private void findMatch(ArrayList<AudioFingerprinter.Fingerprint> incomingHashes){
        String hashesString = "";

        // Builds a comma-separated list of the query hashes for the IN clause, keeping any
        // duplicates.
        for(int i=0; i<incomingHashes.size(); i++){
            if(i != 0){
                hashesString += ","+incomingHashes.get(i).hash;
            }
            else{
                hashesString += incomingHashes.get(i).hash;
            }
        }

        // num1 holds the database time and num2 the hash, as the loop below reads them.
        String query = "SELECT track_id AS id, num1, num2 FROM '"+"db"+"' WHERE num2 IN("+hashesString+")";

        Cursor cursor = this.database.rawQuery(query, null);

        Map<Integer, List<DbRow>> dbHashesMap = new HashMap<Integer, List<DbRow>>();

        // With no rows the map stays empty, so no hits follow and the result is CANNOT_RECOGNIZE.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();

            do{
                int num2 = cursor.getInt(cursor.getColumnIndex("num2"));

                List<DbRow> rows;

                // Groups rows by hash so each query fingerprint finds all its rows in one lookup;
                // one hash can map to rows from many tracks.
                if(dbHashesMap.containsKey(num2)){
                    rows = dbHashesMap.get(num2);
                }
                else{
                    rows = new ArrayList<DbRow>();
                }

                DbRow row = new DbRow();

                row.id = cursor.getInt(cursor.getColumnIndex("id"));
                row.dbTime = cursor.getInt(cursor.getColumnIndex("num1"));
                row.dbHash = num2;

                rows.add(row);

                dbHashesMap.put(num2, rows);

            } while (cursor.moveToNext());
        }
        cursor.close();

        int minOffset = Integer.MAX_VALUE;

        List<MatchHit> hitsList = new ArrayList<MatchHit>();

        Map<Integer, Integer> hitsMap = new HashMap<Integer, Integer>();

        // Every pair of a query fingerprint and a database row with an equal hash is one hit; a
        // hash repeated in the query adds its rows again.
        for(int i=0; i<incomingHashes.size(); i++) {
            if (dbHashesMap.containsKey(incomingHashes.get(i).hash)) {

                List<DbRow> rows = dbHashesMap.get(incomingHashes.get(i).hash);

                for (int k = 0; k < rows.size(); k++) {

                    MatchHit hit = new MatchHit();

                    hit.id = rows.get(k).id;

                    // Example: database time 120 and query time 20 give an offset of 100; hits
                    // from the true track cluster at one offset.
                    hit.time = rows.get(k).dbTime - incomingHashes.get(i).time;

                    hit.queryHash = incomingHashes.get(i).hash;

                    hit.queryTime = incomingHashes.get(i).time;

                    hitsList.add(hit);

                    int cnt = 0;

                    if (hitsMap.containsKey(rows.get(k).id)) {
                        cnt = hitsMap.get(rows.get(k).id);
                    }

                    cnt++;

                    // Counts every hit for each track, whatever its offset; this count becomes
                    // hitCount.
                    hitsMap.put(rows.get(k).id, cnt);

                    if (hit.time < minOffset)
                        minOffset = hit.time;
                }
            }
        }

        // Shifts every offset so the smallest becomes 0; with minOffset -5, an offset of 100
        // becomes 105. Because offsets are now non-negative, the window's lower clamp at 0 never
        // cuts off real bins.
        for(int j=0; j<hitsList.size(); j++){
            hitsList.get(j).time = hitsList.get(j).time - minOffset;
        }

        // Half-width of the score window around the peak offset, in offset units.
        int rad = 2;

        // A track's peak offset bin must hold more than 10 hits, that is at least 11, for the
        // track to become a candidate.
        int thr = 10;

        List<MatchResult> results = new ArrayList<MatchResult>();

        for(Map.Entry<Integer, Integer> entry : hitsMap.entrySet()){
            // Each track's offsets are counted in a histogram of its own.
            Map<Integer, Integer> offsetHistogram = new HashMap<Integer, Integer>();

            Integer id = entry.getKey();
            Integer cnt = entry.getValue();

            int maxval = 0;
            int timeOffset = 0;

            // Scans the whole hit list once for each track, so the cost grows with the number of
            // tracks times the number of hits.
            for(int i=0; i<hitsList.size(); i++){
                if(hitsList.get(i).id == id){
                    int currentCount = 0;

                    if(offsetHistogram.containsKey(hitsList.get(i).time)){
                        currentCount = offsetHistogram.get(hitsList.get(i).time);
                    }

                    currentCount++;

                    offsetHistogram.put(hitsList.get(i).time, currentCount);
                }
            }

            // Only a strictly larger count replaces the peak, so on equal counts the bin the
            // HashMap yields first is kept.
            for(Map.Entry<Integer, Integer> e : offsetHistogram.entrySet()){
                Integer off = e.getKey();
                Integer val = e.getValue();

                if(val > maxval){
                    maxval = val;
                    timeOffset = off;
                }
            }

            if(maxval > thr){
                int matchingScoreSum = 0;
                int start = timeOffset - rad;
                if(start < 0){
                    start = 0;
                }

                // For a peak at 50 with rad 2, this sums bins 48 to 52.
                for(int z = start; z <= timeOffset + rad; z++){
                    if(offsetHistogram.containsKey(z)){
                        matchingScoreSum = matchingScoreSum + offsetHistogram.get(z);
                    }
                }

                MatchResult matchResult = new MatchResult();
                matchResult.id = id;
                // Adds minOffset back so the reported offset is in the original, unshifted units.
                matchResult.timeOffset = timeOffset+minOffset;
                matchResult.score = matchingScoreSum;
                matchResult.hitCount = cnt;

                results.add(matchResult);
            }
        }

        MatchResult bestMatch = null;

        // The highest score wins; on a tie, the earlier result in HashMap order stays.
        for(int i=0; i<results.size(); i++){
            if(bestMatch == null){
                bestMatch = results.get(i);
            }
            else{
                if(results.get(i).score > bestMatch.score){
                    bestMatch = results.get(i);
                }
            }
        }

        if(bestMatch != null){
            // Multiplies the offset by a fixed factor; an offset of 100 becomes about 2.322.
            bestMatch.timeOffset = bestMatch.timeOffset * 0.02321995464853;
        }

        // Seconds since startMatching, so 3500 ms gives 3.5; this value is added to the offset to
        // form relativeTimeOffset.
        double endTime = (System.currentTimeMillis() - startTime) / 1000.0;

        if(bestMatch != null){
            // The result is posted before the stop, so listeners get onSuccess or onFailure first
            // and then onStop.
            notifyRecognizeSuccess(bestMatch, endTime);
        }
        else{
            notifyRecognizeFailure(QuadaVanError.CANNOT_RECOGNIZE);
        }
        notifyRecognizeStop();
    }

    private void notifyInitSuccess(){
        // startInitialization always sets initHandler before the init thread starts, so the
        // posting branch is the one taken.
        if(initHandler != null){
            initHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onSuccess();
                }
            });
        }
        else{
            initListener.onSuccess();
        }
    }

    private void notifyInitFailure(final int errorCode){
        if(initHandler != null){
            initHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onFailure(errorCode);
                }
            });
        }
        else{
            initListener.onFailure(errorCode);
        }
    }

    /**
     * The posted task builds the RecognizeResult from the id, the scaled offset, and the scaled
     * offset plus the elapsed seconds.
     */
    private void notifyRecognizeSuccess(final MatchResult result, final double endTime){
        if(mainHandler != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recognizeListener.onSuccess(new RecognizeResult(result.id, result.timeOffset, result.timeOffset + endTime));
                }
            });
        }
        else{
            recognizeListener.onSuccess(new RecognizeResult(result.id, result.timeOffset, result.timeOffset + endTime));
        }
    }

    private void notifyRecognizeFailure(final int errorCode){
        if(mainHandler != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recognizeListener.onFailure(errorCode);
                }
            });
        }
        else{
            recognizeListener.onStop();
            recognizeListener.onFailure(errorCode);
        }
    }
    private void notifyRecognizeStop(){
        if(mainHandler != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recognizeListener.onStop();
                }
            });
        }
        else{
            recognizeListener.onStop();
        }
    }

    /**
     * Fingerprint batches go to findMatch on whichever thread the fingerprinter calls back on; an
     * error posts onStop first, then onFailure with INVALID_LICENCE_ERROR2.
     */
    private AudioFingerprinter.ResultListener fingerprinterListener = new AudioFingerprinter.ResultListener() {
        @Override
        public void onFingerprints(ArrayList<AudioFingerprinter.Fingerprint> fingerprints) {
            findMatch(fingerprints);
        }

        @Override
        public void onError() {
            notifyRecognizeStop();
            notifyRecognizeFailure(QuadaVanError.INVALID_LICENCE_ERROR2);
        }
    };

}
