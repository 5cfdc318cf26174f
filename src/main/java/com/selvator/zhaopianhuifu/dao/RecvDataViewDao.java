/*
 * Stores one pending recovery job (selected images, pay order number, contact number) as a
 * serialized object at a fixed path built from the app's files directory, so an unfinished payment
 * can be offered again. PayViewDao writes the job when payment details arrive and deletes it when
 * recovery ends or the server reports no payment. showRecoveryData reads the job back, enables
 * checking on PayViewDao and passes the data to checkPayAndRecovery.
 */
package com.selvator.zhaopianhuifu.dao;

import android.support.v7.app.AppCompatActivity;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class RecvDataViewDao {
    private static RecvDataViewDao instance;
    /**
     * Back reference used to enable checking and to resume the job.
     */
    private PayViewDao payViewDao;

    private RecvDataViewDao(PayViewDao payViewDao) {
        this.payViewDao = payViewDao;
    }


    /**
     * Reports whether a saved job exists; as a side effect, when one does, it turns on
     * PayViewDao's canCheck flag.
     */
    private boolean canRecovery(AppCompatActivity activity) {
        boolean ret = true;
        String file = ImageRecoverApplication.getContext().getFilesDir().getAbsolutePath() +
                File.pathSeparator + "nodelete.data";
        File recvData = new File(file);
        if (recvData.exists()) {
            payViewDao.setCanCheck(true);
        } else {
            ret = false;
        }

        return ret;
    }

    public static RecvDataViewDao getInstance(PayViewDao payViewDao) {
        if (instance == null) {
            synchronized (RecvDataViewDao.class) {
                if (instance == null) {
                    instance = new RecvDataViewDao(payViewDao);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if the file cannot be read or does not hold a known class, so callers must
     * check for null.
     */
    private RecvData getRecivData(String pathName) {
        RecvData temp = null;
        File file = new File(pathName);
        ObjectInputStream ois = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // The cast needs the file to hold a RecvData, and the ImageInfo list inside it must
            // deserialize as well.
            temp = (RecvData) ois.readObject();
            ois.close();
            System.out.println("read object success!");
        } catch (IOException e) {
            System.out.println("read object failed");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return temp;
    }

    private void saveRecvData(RecvData recvData, String pathName) {
        File file = new File(pathName);
        ObjectOutputStream oos = null;
        try {
            // Opening the stream truncates any existing file, so each save replaces the earlier
            // job; only the latest one is kept.
            FileOutputStream fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(recvData);
            oos.flush();
            oos.close();
            System.out.println("write object success!");
        } catch (IOException e) {
            System.out.println("write object failed");
            e.printStackTrace();
        }
    }

    public void saveImageData(List<ImageInfo> infos, String payorderno, String contactno) {
        saveRecvData(new RecvData(infos, payorderno, contactno), ImageRecoverApplication.getContext().getFilesDir().getAbsolutePath() +
                File.pathSeparator + "nodelete.data");
    }

    public void setImageDataReciveOver(String payorderno) {
        String file = ImageRecoverApplication.getContext().getFilesDir().getAbsolutePath() +
                File.pathSeparator + "nodelete.data";
        File recvData = new File(file);
        if (recvData.exists()) {
            // Removes the stored job file at the shared path, whatever order number is passed in.
            recvData.delete();
        }
    }

    public void showRecoveryData(AppCompatActivity activity) {
        if (canRecovery(activity)) {
            // Data is read only after canRecovery has found the file and enabled checking, so the
            // dialog can appear.
            RecvData recvData = getRecivData(ImageRecoverApplication.getContext().getFilesDir().getAbsolutePath() +
                    File.pathSeparator + "nodelete.data");
            if (recvData != null) {
                List<ImageInfo> imageInfos = recvData.infos;
                String payorderno = recvData.payorderno;
                String contactno = recvData.contactno;
                payViewDao.checkPayAndRecovery(activity, "亲, 有个订单还未处理, 您是否已经支付? (切勿选错)", imageInfos,
                        payorderno, contactno);
            }
        }
    }

    /**
     * Serializable holder for one job; its fields stay package-private and showRecoveryData reads
     * them directly.
     */
    public static class RecvData implements Serializable {
        List<ImageInfo> infos;
        String payorderno;
        String contactno;

        public RecvData(List<ImageInfo> infos, String payorderno, String contactno) {
            this.infos = infos;
            this.payorderno = payorderno;
            this.contactno = contactno;
        }
    }
}
