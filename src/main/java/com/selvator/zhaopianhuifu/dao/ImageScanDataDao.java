/*
 * Keeps a single shared list of recoverable images found on device storage and publishes it, with
 * scan-state events, through LiveData. Callers set up filters with loadConfig, then findFile
 * queues a scan that one background thread runs; the scan clears the list, walks each storage root
 * twice (cache files first, then ordinary files) on a thread pool, and appends any ImageInfo whose
 * decoded width and height are both positive. Progress reaches observers through
 * notifyDataChanged, which is throttled to every 30 images and gated by the static searchStop flag
 * that stopLoad sets. Selection state is tracked by index into the same list, guarded by
 * imageInfoLock.
 */
package com.selvator.zhaopianhuifu.dao;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.selvator.zhaopianhuifu.entity.ImageFileInfo;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.util.FileUtil;
import com.selvator.zhaopianhuifu.util.ImageSuffix;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.selvator.zhaopianhuifu.util.ImageUtil;
import com.obleren.unqlite.UnqliteArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.tormevex.Image;

public class ImageScanDataDao {

    private static final String TAG = "ImageScanDataDao";
    private static ImageScanDataDao imageScanDataDao;
    public final static String SDIMAGE_RECOVER = "YCImage";
    /**
     * Static so the static directory filter can read it; once set, all filters reject everything
     * and notifications stop, which unwinds every running walk.
     */
    static AtomicBoolean searchStop = new AtomicBoolean(false);
    private final ImageRecoverApplication application;
    private MutableLiveData<UnqliteArray> imageInfoData = new MutableLiveData<>();
    private MutableLiveData<ImageScan> imageScanData = new MutableLiveData<>();
    private LinkedBlockingQueue<Runnable> findQueues = new LinkedBlockingQueue<>();
    /**
     * Minimum image size in bytes; 30 * 1024 = 30720 until loadConfig replaces it with the
     * configured kilobyte value.
     */
    private AtomicLong filterSize = new AtomicLong(30 * 1024);
    private AtomicBoolean filterJpg = new AtomicBoolean(true);
    private AtomicBoolean filterPng = new AtomicBoolean(false);
    /**
     * Every found image is appended here from pool threads, and selection methods address its
     * entries by position.
     */
    private volatile UnqliteArray unqliteArray;
    /**
     * A single thread, so queued scans run one at a time in the order they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A fresh pool is created for each pass of a scan and set back to null once that pass
     * finishes.
     */
    private ExecutorService findExecutor = null;

    private ReentrantLock imageInfoLock = new ReentrantLock();
    private AtomicInteger selectCount = new AtomicInteger(0);
    /**
     * Holds positions into unqliteArray, so it is replaced whenever that array is cleared or
     * refilled.
     */
    private List<Integer> selectIndexs = new ArrayList<>();
    private AtomicBoolean findFile = new AtomicBoolean(false);

    /**
     * LiveData.setValue must run on the main thread, so the first getInstance call has to come
     * from there; startFind then starts the thread that waits for scan requests.
     */
    private ImageScanDataDao(ImageRecoverApplication application) {
        this.application = application;
        unqliteArray = new UnqliteArray();
        imageInfoData.setValue(unqliteArray);
        startFind();
    }

    /**
     * 获取所有存储卷路径，获取失败时使用外部存储目录
     */
    public static ArrayList<String> getStoragePaths(Context mContext) {
        ArrayList<String> pathArray = new ArrayList<String>();
        //得到StorageManager
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            //通过反射调用此方法
            Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePathsMethod.invoke(storageManager);
            if (paths != null && paths.length > 0) {
                pathArray.addAll(Arrays.asList(paths));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pathArray.size() == 0) {
            if (Environment.getExternalStorageDirectory() != null) {
                pathArray.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }
        return pathArray;
    }

    /**
     * Decides which directories FileUtils.listFiles descends into; rejecting a directory prunes
     * its whole subtree.
     */
    private static final class MyDirectoryFileFilter extends AbstractFileFilter implements Serializable {
        private static final long serialVersionUID = -991394813941491234L;

        /**
         * Restrictive consructor.
         */
        protected MyDirectoryFileFilter() {
        }

        private boolean cache;

        public MyDirectoryFileFilter(boolean cache) {
            super();
            this.cache = cache;
        }

        /**
         * Creates a new instance of this filter.
         */
        public static IOFileFilter INSTANCE(boolean cache) {
            return new MyDirectoryFileFilter(cache);
        }

        @Override
        public boolean accept(File file) {
            String p = file.getAbsolutePath();
            // The path checks below use the full lower-cased absolute path, so any ancestor name
            // containing the word also counts.
            boolean accept = !searchStop.get() && file.isDirectory();
            if (cache) {
                // In the cache pass, camera folders are skipped so that only cache-like locations
                // are searched for embedded JPEGs.
                accept = accept && !p.toLowerCase().contains("DCIM".toLowerCase());
            }
            if (ImageRecoverApplication.filterTencent()) {
                accept = accept && !p.toLowerCase().contains("tencent".toLowerCase());
            }
            return accept;
        }
    }

    /**
     * File filter for the cache pass: accepts regular files whose absolute path contains "thumb"
     * or "imgcache" while no stop is requested.
     */
    class CacheFilter implements IOFileFilter {
        @Override
        public boolean accept(File file) {
            boolean result = false;
            if (file.isFile()) {

                String name = file.getAbsolutePath().toLowerCase();
                if (!searchStop.get() &&
                        (
                                name.contains("thumb")
                                        || name.contains("imgcache")
                        )) {

                    result = true;
                }
            }
            return result;
        }

        @Override
        public boolean accept(File file, String name) {
            String p = file.getAbsolutePath();
            return !searchStop.get() && !p.toLowerCase().contains("YCImage".toLowerCase()) && !p.toLowerCase().contains("tencent".toLowerCase());
        }
    }


    /**
     * File filter for the normal pass: accepts regular files strictly larger than filterSize, so a
     * 30720-byte file is skipped with the default limit.
     */
    class ImageFilter implements IOFileFilter {
        @Override
        public boolean accept(File file) {
            return !searchStop.get() && file.isFile() && file.length() > filterSize.get();
        }

        @Override
        public boolean accept(File file, String name) {
            String p = file.getAbsolutePath();
            return !searchStop.get() && !p.toLowerCase().contains("YCImage".toLowerCase()) && !p.toLowerCase().contains("tencent".toLowerCase());
        }
    }

    /**
     * Runs the two scan passes in order: cache files first, then ordinary image files. Each pass
     * hands every top-level directory of each root to the pool as an ImageRunnable, handles loose
     * top-level files on the calling thread, and blocks until the pool drains before the next pass
     * starts.
     */
    private void bianliSupportFileDirs(List<String> paths) {
        // A pool left over from an earlier pass is stopped by raising searchStop so filters reject
        // everything, interrupting its threads and waiting; the flag is then lowered so this scan
        // can proceed.
        if (findExecutor != null) {
            searchStop.set(true);
            findExecutor.shutdownNow();
            try {
                findExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            findExecutor = null;
            searchStop.set(false);
        }
        // Two threads per processor, for example 16 on an eight-core device, since the work is
        // mostly waiting on storage reads.
        findExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        for (String path : paths) {
            File file = new File(path);
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (File dir : files) {
                    if (dir.isDirectory()) {
                        findExecutor.execute(new ImageRunnable(dir, true));
                    } else if (dir.isFile()) {
                        ImageFileInfo imageFileInfo = imageFileInfo(dir, true);
                        if (imageFileInfo.isImage()) {
                            calculateImage(dir, true, imageFileInfo);
                        }
                    }
                }
                // Posts after each root's top-level entries are dispatched, so files found
                // directly in the root show up without waiting for the directory workers.
                notifyDataChanged();
            }
        }
        findExecutor.shutdown();
        try {
            findExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        findExecutor = null;
        // Called with false and later with true; notifyDataChanged posts the same CHANGE event for
        // either value.
        notifyDataChanged(false);

        findExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        for (String path : paths) {
            File file = new File(path);
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (File dir : files) {
                    if (dir.isDirectory()) {
                        findExecutor.execute(new ImageRunnable(dir, false));
                    } else if (dir.isFile()) {
                        ImageFileInfo imageFileInfo = imageFileInfo(dir, false);
                        if (imageFileInfo.isImage()) {
                            calculateImage(dir, false, imageFileInfo);
                        }
                    }
                }
                notifyDataChanged();
            }
        }
        findExecutor.shutdown();
        try {
            findExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        findExecutor = null;
        notifyDataChanged(true);
    }

    /**
     * In cache mode the file is parsed for embedded images and one ImageInfo is built per embedded
     * range; otherwise the whole file is one candidate. An entry is kept only if its size meets
     * filterSize and its decoded width and height are both positive.
     */
    private void calculateImage(File dir, boolean cache, ImageFileInfo imageFileInfo) {
        if (cache) {
            Image image = new Image();
            image.read(dir.getAbsolutePath());
            if (image.isImage()) {
                // Number of embedded images that headIndex and tailIndex can be asked about, with
                // indices 0 to length - 1.
                long length = image.size();
                RandomAccessFile randomAccessFile = null;
                try {
                    // Opened once per cache file and reused for every embedded range, then closed
                    // in the finally block.
                    randomAccessFile = new RandomAccessFile(dir.getAbsolutePath(), "r");


                    for (int i = 0; i < length; i++) {
                        ImageInfo info = new ImageInfo();
                        info.setImgPath(dir.getAbsolutePath());
                        info.setHeadIndex(image.headIndex(i));
                        info.setTailIndex(image.tailIndex(i));
                        info.setImageType(ImageType.IMAGECACHE);
                        // Size counts from headIndex through tailIndex plus two bytes; for example
                        // head 100 and tail 5097 give 5097 - 100 + 2 = 4999 bytes.
                        info.setImgSize(info.getTailIndex() - info.getHeadIndex() + 2);
                        if (info.getImgSize() >= filterSize.get()) {
                            info.setImgSizeStr(FileUtil.GetFileSize(info.getImgSize()));
                            info.setImageSuffix(ImageSuffix.JPEG);
                            try {
                                // The whole embedded range is read into memory so its dimensions
                                // can be decoded from bytes instead of from a file path.
                                byte[] imageByte = new byte[(int) info.getImgSize()];

                                randomAccessFile.seek(info.getHeadIndex());

                                randomAccessFile.readFully(imageByte, 0, imageByte.length);
                                int[] imageWidthHeight = ImageUtil.getImageWidthHeight(imageByte);
                                info.setImgWidth(imageWidthHeight[0]);
                                info.setImgHeight(imageWidthHeight[1]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (info.getImgWidth() > 0 && info.getImgHeight() > 0) {
                                unqliteArray.add(info);
                                // Throttles updates: the 30th, 60th, 90th image and so on trigger
                                // a post, and the end of each directory walk posts the rest.
                                if (imgCount.incrementAndGet() % 30 == 0) {
                                    notifyDataChanged();
                                }
                            }
                        }
                    }
                } catch (FileNotFoundException fileNotFoundException) {
                    fileNotFoundException.printStackTrace();
                } finally {
                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs whether or not the file parsed as an image, so the parser is released on both
            // paths.
            image.release();
        } else {
            // Files reached through ImageFilter already exceed filterSize; this check matters for
            // loose top-level files, which only go through imageFileInfo.
            if (dir.length() >= filterSize.get()) {
                ImageInfo info = new ImageInfo();
                info.setImgPath(dir.getAbsolutePath());
                info.setImageType(ImageType.IMAGE);
                info.setImgSize(dir.length());
                info.setImgSizeStr(FileUtil.GetFileSize(dir.length()));
                info.setImageSuffix(imageFileInfo.getImageSuffix());
                // Dimensions are decoded from the file on disk, so a file that cannot be decoded
                // is dropped by the positive-size check below.
                int[] imageWidthHeight = ImageUtil.getImageWidthHeight(info.getImgPath());
                info.setImgWidth(imageWidthHeight[0]);
                info.setImgHeight(imageWidthHeight[1]);

                if (info.getImgWidth() > 0 && info.getImgHeight() > 0) {

                    unqliteArray.add(info);

                    if (imgCount.incrementAndGet() % 30 == 0) {
                        notifyDataChanged();
                    }
                }
            }
        }
    }

    /**
     * Lazily creates the single instance; the application passed on later calls is ignored once
     * the instance exists.
     */
    public static ImageScanDataDao getInstance(ImageRecoverApplication application) {
        if (imageScanDataDao == null) {
            synchronized (ImageScanDataDao.class) {
                if (imageScanDataDao == null) {
                    imageScanDataDao = new ImageScanDataDao(application);
                }
            }
        }
        return imageScanDataDao;
    }

    /**
     * Returns true when the file is a JPEG or PNG allowed by the current filters, checking the
     * extension first and only then sniffing the content through ImageUtil.imageSuffix.
     */
    private boolean image(File f) {
        boolean result = false;
        String name = f.getAbsolutePath().toLowerCase();
        if (filterJpg.get() && (
                name.endsWith(".jpg")
                        || name.endsWith(".jpeg")
        )) {
            result = true;
        }

        if (filterPng.get()) {
            // A name such as photo.png is accepted only if PNG filtering is on and no JPEG match
            // was already found.
            if (!result && name.endsWith(".png")) {
                result = true;
            }
        }

        if (!result) {
            String p = f.getAbsolutePath();
            ImageSuffix imageSuffix = ImageUtil.imageSuffix(p);
            boolean isImage = false;
            if (filterJpg.get() && imageSuffix == ImageSuffix.JPEG) {
                isImage = true;
            }
            if (filterPng.get() && imageSuffix == ImageSuffix.PNG) {
                isImage = true;
            }
            result = isImage;
        }

        return result;
    }

    /**
     * Classifies a file for the given pass: the result carries the detected suffix and whether
     * calculateImage should process it, taking the JPEG and PNG switches into account.
     */
    private ImageFileInfo imageFileInfo(File f, boolean cache) {
        ImageFileInfo imageFileInfo = new ImageFileInfo();
        boolean isImage = false;
        String p = f.getAbsolutePath();
        String name = p.toLowerCase();
        // Any path containing "ycimage" is rejected with an UNKNOWN suffix in both passes.
        if (name.contains(SDIMAGE_RECOVER.toLowerCase())) {
            imageFileInfo.setImageSuffix(ImageSuffix.UNKNOWN);
            imageFileInfo.setImage(isImage);
            return imageFileInfo;
        }
        if (cache) {
            // 缓存文件只处理不是普通图片的文件，从中查找内嵌的 JPEG
            if (name.contains("thumb")
                    || name.contains("imgcache")
            ) {
                // Files under thumb or imgcache paths that already read as ordinary JPEG or PNG
                // are left to the normal pass; other files there get JPEG as their suffix for the
                // embedded search, and are searched only when JPEG filtering is on.
                if (!image(f)) {
                    imageFileInfo.setImageSuffix(ImageSuffix.JPEG);
                    isImage = filterJpg.get();
                }
            }
        } else {
            if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                imageFileInfo.setImageSuffix(ImageSuffix.JPEG);
                isImage = filterJpg.get();
            } else if (name.endsWith(".png")) {
                imageFileInfo.setImageSuffix(ImageSuffix.PNG);
                isImage = filterPng.get();
            } else if (name.endsWith(".gif")) {
                isImage = false;
                imageFileInfo.setImageSuffix(ImageSuffix.GIF);
            } else if (name.endsWith(".webp")) {
                isImage = false;
                imageFileInfo.setImageSuffix(ImageSuffix.WEBP);
            } else {
                // Without a known extension, the content is sniffed; a sniffed JPEG wins over PNG,
                // and the sniffed suffix is stored even when the file is rejected.
                ImageSuffix imageSuffix = ImageUtil.imageSuffix(p);
                isImage = false;
                if (filterJpg.get() && imageSuffix == ImageSuffix.JPEG) {
                    isImage = true;
                }
                if (!isImage) {
                    if (filterPng.get() && imageSuffix == ImageSuffix.PNG) {
                        isImage = true;
                    }
                }
                imageFileInfo.setImageSuffix(imageSuffix);
            }

        }

        imageFileInfo.setImage(isImage);

        return imageFileInfo;
    }

    // 支持扫描的文件系统类型
    private boolean isSupport(String fileType) {
        fileType = fileType.toLowerCase(Locale.ROOT);
        return fileType.contains("fat")
                || fileType.contains("ext")
                || fileType.contains("ntfs")
                || fileType.contains("btrfs")
                || fileType.contains("yaffs")
                || fileType.contains("fuseblk")
                || fileType.contains("usbfs")
                || fileType.contains("iso9660")
                || fileType.contains("f2fs")
                || fileType.contains("hfs");
    }

    private void notifyDataChanged() {
        notifyDataChanged(false);
    }

    /**
     * Does nothing once a stop is requested, so a cancelled scan stops updating observers; posting
     * under imageInfoLock keeps these posts from interleaving with selection changes and stopLoad.
     */
    private void notifyDataChanged(boolean change) {
        if (!searchStop.get()) {
            imageInfoLock.lock();
            try {

                imageInfoData.postValue(unqliteArray);
                imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.CHANGE));
            } finally {
                imageInfoLock.unlock();
            }
        }
    }

    /**
     * Walks one top-level directory for a single pass, picking CacheFilter or ImageFilter for
     * files and a pass-specific directory filter.
     */
    private class ImageRunnable implements Runnable {

        private final File file;

        private final boolean cache;

        private ImageRunnable(File file, boolean cache) {
            this.file = file;
            this.cache = cache;
        }

        @Override
        public void run() {

            IOFileFilter cacheFilter = new CacheFilter();
            IOFileFilter imageFilter = new ImageFilter();
            // listFiles collects the full tree before returning, so nothing is classified until
            // the walk completes; a stop makes both filters reject the remaining entries.
            Collection<File> files = FileUtils.listFiles(file, !cache ? imageFilter : cacheFilter, MyDirectoryFileFilter.INSTANCE(cache));
            for (File f : files) {
                ImageFileInfo info = imageFileInfo(f, cache);
                if (info.isImage()) {
                    calculateImage(f, cache, info);
                }
            }
            // Final post for this directory, covering images that fell between the every-30
            // throttle points.
            notifyDataChanged();
        }

    }

    /**
     * Runs on the single executor thread forever, taking one scan request at a time from
     * findQueues.
     */
    private void startFind() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Runnable take = findQueues.take();
                        if (take != null) {
                            Log.i("ScanDao", "find run");
                            take.run();
                        }
                        // After a scan finishes, older pending requests are dropped until one is
                        // left, so repeated findFile calls during a scan collapse into the most
                        // recently queued one.
                        while (findQueues.size() > 1) {
                            Log.i("ScanDao", "poll run");
                            findQueues.poll();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    AtomicInteger imgCount = new AtomicInteger(0);

    /**
     * Queues a scan request instead of scanning directly; put blocks only if the thread is
     * interrupted, and the scan itself runs on the executor thread.
     */
    public void findFile() {
        try {
            findQueues.put(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "StartRecover......");
                        findFile.set(true);
                        // Cleared as the scan starts, so a stop while mount is read still holds.
                        searchStop.set(false);

                        // The list is emptied before SCANNING is posted, so observers see an empty
                        // list at the start of each scan.
                        unqliteArray.clear();
                        // The old selection points into the cleared array.
                        selectCount.set(0);
                        selectIndexs = new ArrayList<>();
                        imageInfoData.postValue(unqliteArray);
                        imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.SCANNING));

                        // Reads the output of the mount command line by line until the process
                        // closes its stream.
                        Process process = Runtime.getRuntime().exec("mount");
                        InputStream is = process.getInputStream();
                        Thread.sleep(250);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        //存储读取的内容，一行一行
                        String line;
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<String> devices = new ArrayList<>();
                        ArrayList<String> mountPaths = new ArrayList<>();
                        //按行读取命令输出
                        while ((line = reader.readLine()) != null) {
                            Log.i(TAG, line);
                            list.add(line);
                        }
                        //关闭管道流
                        reader.close();
                        is.close();

                        for (String s : list) {
                            // Splits on whitespace, so a line like "/dev/block/sda1 on /data type
                            // ext4 (rw)" gives the device at index 0, the mount point at 2 and the
                            // filesystem type at 4.
                            String[] split = s.split("\\s+");
                            if (split != null && split.length >= 3) {
                                if (split.length > 4) {
                                    if (split[1].equals("on") && split[3].equals("type")) {
                                        if (isSupport(split[4])) {
                                            String device = split[0];
                                            String path = split[2];
                                            devices.add(device);
                                            mountPaths.add(path);
                                        }
                                    }
                                }
                            }
                        }
                        // The walk itself runs over the storage volume paths, not over the parsed
                        // mount points.
                        bianliSupportFileDirs(getStoragePaths(application.getApplicationContext()));

                        // A stop during the walk leaves searchStop set, which turns the final
                        // state into CANCEL instead of END_SCAN.
                        imageScanData.postValue(new ImageScan().setImageScanState(!searchStop.get() ? ImageScan.ImageScanState.END_SCAN : ImageScan.ImageScanState.CANCEL));
                        Log.i(TAG, "StopRecover......" + unqliteArray.size());

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared in finally so isLoading reports false even when the scan ends
                        // with an exception.
                        findFile.set(false);
                    }
                }
            });
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }

    public MutableLiveData<UnqliteArray> getImageInfoData() {
        return imageInfoData;
    }

    public MutableLiveData<UnqliteArray> getImageInfoDataUnqlite() {
        return null;
    }

    public MutableLiveData<ImageScan> getImageScanData() {
        return imageScanData;
    }


    public int getSelectCount() {
        return selectCount.get();
    }

    public boolean isLoading() {
        return findFile.get();
    }

    /**
     * Opens the on-disk array under the app's external files "database" directory, then reads the
     * size limit in kilobytes; for example 50 becomes 51200 bytes, and a zero or negative value is
     * reset to 30 and saved back.
     */
    public void loadConfig() {
        unqliteArray.open(application.getExternalFilesDir("database").getAbsolutePath() + File.separator + "Scan");
        filterSize.set(ImageRecoverApplication.filterLen() * 1024L);
        if (filterSize.get() <= 0) {
            filterSize.set(30 * 1024);
            ImageRecoverApplication.setFilterLen(30L);
        }
        filterJpg.set(ImageRecoverApplication.filterJpg());
        filterPng.set(ImageRecoverApplication.filterPng());
    }

    public void clearData() {
    }

    /**
     * Config is loaded before the request is queued, so the scan runs with the current size and
     * type filters.
     */
    public void loadImageInfos() {
        loadConfig();

        imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.START_SCAN));
        findFile();

    }

    public void onDestroy() {
        stopLoad();
    }

    /**
     * Sets or clears the selection flag of the entry at position p and keeps selectCount and
     * selectIndexs in step; positions at or past the end are ignored.
     */
    public void selectImageInfo(boolean val, int p) {
        imageInfoLock.lock();
        try {

            if (unqliteArray.size() > p) {
                ImageInfo imageInfo = (ImageInfo) unqliteArray.get(p);
                imageInfo.setSelect(val);
                if (val) {
                    // The contains check stops a repeated select of the same position from
                    // counting twice; selecting positions 2, 2 and 5 leaves a count of 2.
                    if (!selectIndexs.contains(p)) {
                        selectCount.incrementAndGet();
                        selectIndexs.add(Integer.valueOf(p));
                    }
                } else {
                    if (selectIndexs.contains(p)) {
                        selectCount.decrementAndGet();
                        // Integer.valueOf makes remove drop the element equal to p rather than the
                        // element at index p.
                        selectIndexs.remove(Integer.valueOf(p));
                    }
                    if (selectCount.get() < 0) {
                        selectCount.set(0);
                    }
                }
                // Written back so the changed flag is stored in the array, and the CLICK event
                // carries p so observers can refresh just that entry.
                unqliteArray.set(p, imageInfo);
                imageInfoData.postValue(unqliteArray);
                imageScanData.postValue(new ImageScan().setP(p).setImageScanState(ImageScan.ImageScanState.CLICK));
            }
        } finally {
            imageInfoLock.unlock();
        }
    }

    /**
     * Marks every entry selected and rebuilds selectIndexs as 0 to size - 1, so the count equals
     * the list size.
     */
    public void allSelect() {
        selectIndexs = new ArrayList<>(unqliteArray.size());
        for (int i = 0; i < unqliteArray.size(); i++) {
            ImageInfo imageInfo = (ImageInfo) unqliteArray.get(i);
            imageInfo.setSelect(true);
            unqliteArray.set(i, imageInfo);
            selectIndexs.add(i);
        }
        selectCount.set(unqliteArray.size());
        imageInfoData.postValue(unqliteArray);
        imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.CHANGE));
    }

    /**
     * Clears every entry's flag and the index list, then posts a CHANGE so observers redraw the
     * whole list.
     */
    public void allUnselect() {
        selectIndexs = new ArrayList<>();
        for (int i = 0; i < unqliteArray.size(); i++) {
            ImageInfo imageInfo = (ImageInfo) unqliteArray.get(i);
            imageInfo.setSelect(false);
            unqliteArray.set(i, imageInfo);
        }
        selectCount.set(0);
        imageInfoData.postValue(unqliteArray);
        imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.CHANGE));
    }

    /**
     * Returns the live list, which selection calls replace or change in place.
     */
    public List<Integer> selectIndexArray() {
        return selectIndexs;
    }

    /**
     * Raising searchStop makes every filter reject further entries and every later
     * notifyDataChanged skip its post; the CHANGE posted here is the last update observers get for
     * the cancelled scan.
     */
    public void stopLoad() {
        imageInfoLock.lock();
        try {
            searchStop.set(true);
            imageInfoData.postValue(unqliteArray);
            imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.CHANGE));
        } finally {
            imageInfoLock.unlock();
        }
    }
}
