package com.bratedex.reflexwav.service;

import android.content.Context;
import android.content.Intent;

import com.bratedex.reflexwav.ble.BluetoothCommandService;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends a firmware file to the band. App command 110 carries the file's path in the extra
 * MSG_PARAM_FILEPATH (an absolute path) and switches the band to binary speed; command 114 then
 * starts the transfer (it waits for the speed if need be).
 *
 * Wire format, lines on HOT_SPP ending in CR LF:
 *   app  -> band  "70 size"                      file ready, size in bytes
 *   band -> app   "70 1" accepted, "70 0" refused
 *   app  -> band  "71 blocks blockSize sum"      file header, sum = byte sum mod 65536
 *   band -> app   "71 1" ok, "71 0" error
 *   app  -> band  each block on HOT_BINARY_SERVICE (SendBinaryBlock): 16 bytes on
 *                 HOT_BINARY_HEADER (4 ASCII digits of the block length, then its first 12
 *                 bytes), the rest in 20-byte packs on HOT_BINARY, the last pack again on
 *                 HOT_BINARY_END
 *   band -> app   "72 block 1" stored, "72 block 0" send it again
 *   app  -> band  "73" after the last block, or to cancel: file mode ends
 *   band -> app   "73 1" the user skipped the update on the band, "73 0" the band stopped it
 * Blocks are BLOCK_SIZE bytes; the last one takes the rest, joined to the one before when
 * under 12 bytes, as the block header carries 12 of them. A reply missing for ACK_TIMEOUT ms
 * sends the step again, MAX_RETRY times at most. Progress and the result go to the callback
 * with BluetoothCommandService's FIRMWARE_* codes and the percent sent.
 */
public class FirmwareDownloadHelper {

    private static final String TAG = "FirmwareDownload";

    public static final String MSG_PARAM_FILEPATH = "MSG_PARAM_FILEPATH";

    private static final int BLOCK_SIZE = 512;
    private static final int MIN_BLOCK = 12;
    private static final int MAX_RETRY = 3;
    private static final long ACK_TIMEOUT = 5000;
    private static final long TICK = 1000;
    private static final int MAX_SPEED_CHECKS = 10;

    public interface FirmwareCallback {
        boolean SendBinaryBlock2(byte[] bin, boolean force);
        void publishFirmwareDownloadEvents2(int what, int percent, String mesg);
        boolean Send2(String command, boolean force);
        boolean getBinSpeed2();
        void setBinSpeed2(byte speed);
    }

    public int cmdRetry = 0;
    public int curStatus = 0;
    public Timer firmwareDownloadTimer;

    private FirmwareCallback mCallback;
    private byte[] mFile;
    private int mBlockCount;
    private int mCurBlock;
    private int mWaitingFor;
    private long mSentAt;
    private int mSpeedChecks;
    private boolean mSpeedReady;
    private boolean mSpeedSwitched;
    private boolean mFileReadyWanted;
    private boolean mEnded;

    public FirmwareDownloadHelper(Context context, FirmwareCallback callback) {
        mCallback = callback;
        firmwareDownloadTimer = new Timer("FirmwareDownload", true);
    }

    public boolean checkFile(Intent intent) {
        String path = intent.getStringExtra(MSG_PARAM_FILEPATH);
        if (path == null) {
            Utility.writeFirmwareLog(TAG, "No firmware file given");
            return false;
        }
        File file = new File(path);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            if (read < MIN_BLOCK) {
                Utility.writeFirmwareLog(TAG, "Firmware file too short: " + file + " " + read);
                return false;
            }
            mFile = Arrays.copyOf(data, read);
        } catch (IOException e) {
            Utility.writeFirmwareLog(TAG, "Firmware file not readable: " + file + " " + e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
        mBlockCount = mFile.length / BLOCK_SIZE;
        if (mFile.length % BLOCK_SIZE >= MIN_BLOCK || mBlockCount == 0) {
            mBlockCount++;
        }
        Utility.writeFirmwareLog(TAG, "Firmware file " + file + ": " + mFile.length + " bytes, " + mBlockCount + " blocks");
        return true;
    }

    /*
    The band drops the link when its speed changes and the service connects again at once, so
    the speed is read back each second until the band reports it with the link up.
     */
    public void switchToBinarySpeed() {
        firmwareDownloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    tick();
                } catch (Exception e) {
                    Utility.writeLogException(TAG, e);
                }
            }
        }, 0, TICK);
    }

    private void tick() {
        if (mEnded) {
            return;
        }
        if (mSpeedReady) {
            checkReply();
            return;
        }
        if (CommonDataArea.sppConnected && mCallback.getBinSpeed2()) {
            synchronized (this) {
                if (mEnded) return;
                mSpeedReady = true;
                mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_BINSPEED_ENABLED, 0, null);
                if (mFileReadyWanted) {
                    sendFileReady();
                }
            }
            return;
        }
        mSpeedChecks++;
        if (mSpeedChecks > MAX_SPEED_CHECKS) {
            onDownloadEnd(BluetoothCommandService.FIRMWARE_BINSPEED_FAILED, "Band did not switch to binary speed");
        } else if (!mSpeedSwitched && CommonDataArea.sppConnected) {
            mSpeedSwitched = true;
            mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_BINSPEED_ENABLING, 0, null);
            mCallback.setBinSpeed2((byte) 1);
        } else {
            mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_BINSPEED_WAIT, 0, null);
        }
    }

    private synchronized void checkReply() {
        if (mEnded || mWaitingFor == 0 || System.currentTimeMillis() - mSentAt < ACK_TIMEOUT) {
            return;
        }
        cmdRetry++;
        if (cmdRetry > MAX_RETRY) {
            int status;
            if (!CommonDataArea.sppConnected) {
                status = BluetoothCommandService.FIRMWARE_CONNECTION_LOST;
            } else if (mWaitingFor == BluetoothCommandService.SEND_FILE_READY) {
                status = BluetoothCommandService.FIRMWARE_FILEREADY_ACK_FAILED;
            } else if (mWaitingFor == BluetoothCommandService.SEND_FILE_HEADER) {
                status = BluetoothCommandService.FIRMWARE_FILEHEADER_ERROR;
            } else {
                status = BluetoothCommandService.FIRMWARE_FILEBLOCK_TIMEOUT;
            }
            onDownloadEnd(status, "No reply from band to " + mWaitingFor);
            return;
        }
        Utility.writeFirmwareLog(TAG, "No reply to " + mWaitingFor + ", retry " + cmdRetry);
        if (mWaitingFor == BluetoothCommandService.SEND_FILE_READY) {
            sendReadyLine();
        } else if (mWaitingFor == BluetoothCommandService.SEND_FILE_HEADER) {
            sendHeader();
        } else {
            mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_FILEBLOCK_RETRY, percent(), null);
            sendBlock();
        }
    }

    public synchronized void sendFileReady() {
        if (mEnded) {
            return;
        }
        if (!mSpeedReady) {
            // Sent once the band runs at binary speed
            mFileReadyWanted = true;
            return;
        }
        mFileReadyWanted = false;
        cmdRetry = 0;
        mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_FILEREADY_SENDING, 0, null);
        sendReadyLine();
    }

    private void sendReadyLine() {
        curStatus = BluetoothCommandService.SEND_FILE_READY;
        mWaitingFor = BluetoothCommandService.SEND_FILE_READY;
        mSentAt = System.currentTimeMillis();
        mCallback.Send2(BluetoothCommandService.SEND_FILE_READY + " " + mFile.length, true);
    }

    public synchronized void processFileReadyReply(String param) {
        if (mEnded || mWaitingFor != BluetoothCommandService.SEND_FILE_READY) {
            return;
        }
        if ("1".equals(param.trim())) {
            mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_FILEREADY_ACCEPTED, 0, null);
            cmdRetry = 0;
            sendHeader();
        } else {
            onDownloadEnd(BluetoothCommandService.FIRMWARE_FILEREADY_REJECTED, "Band refused the file");
        }
    }

    private void sendHeader() {
        int sum = 0;
        for (int i = 0; i < mFile.length; i++) {
            sum += mFile[i] & 0xFF;
        }
        mWaitingFor = BluetoothCommandService.SEND_FILE_HEADER;
        mSentAt = System.currentTimeMillis();
        mCallback.Send2(BluetoothCommandService.SEND_FILE_HEADER + " " + mBlockCount + " " + BLOCK_SIZE + " " + (sum & 0xFFFF), true);
    }

    public synchronized void processFileHeaderReply(String param) {
        if (mEnded || mWaitingFor != BluetoothCommandService.SEND_FILE_HEADER) {
            return;
        }
        if ("1".equals(param.trim())) {
            mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_FILEHEADER_SUCCESS, 0, null);
            mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_FILEBLOCK_SENDING, 0, null);
            cmdRetry = 0;
            mCurBlock = 0;
            sendBlock();
        } else {
            onDownloadEnd(BluetoothCommandService.FIRMWARE_FILEHEADER_ERROR, "Band refused the file header");
        }
    }

    private void sendBlock() {
        int start = mCurBlock * BLOCK_SIZE;
        int end = mCurBlock == mBlockCount - 1 ? mFile.length : start + BLOCK_SIZE;
        mWaitingFor = BluetoothCommandService.SEND_FILE_BLOCK;
        mSentAt = System.currentTimeMillis();
        mCallback.SendBinaryBlock2(Arrays.copyOfRange(mFile, start, end), false);
    }

    public synchronized void processFileBlockAck(String param) {
        String ack[] = param.trim().split(" ");
        int block;
        try {
            block = Integer.parseInt(ack[0]);
        } catch (NumberFormatException e) {
            return;
        }
        // Acks of blocks already stored come from retries: only the block in flight counts
        if (mEnded || mWaitingFor != BluetoothCommandService.SEND_FILE_BLOCK || block != mCurBlock) {
            return;
        }
        if (ack.length > 1 && "1".equals(ack[1])) {
            mCurBlock++;
            cmdRetry = 0;
            mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_FILEBLOCK_SUCCESS, percent(), null);
            if (mCurBlock == mBlockCount) {
                onDownloadEnd(BluetoothCommandService.FIRMWARE_DOWNLOAD_SUCCESSFUL, "Firmware sent to band");
            } else {
                sendBlock();
            }
        } else {
            cmdRetry++;
            if (cmdRetry > MAX_RETRY) {
                onDownloadEnd(BluetoothCommandService.FIRMWARE_FILEBLOCK_RETRY_FAILED, "Band refused block " + block);
            } else {
                mCallback.publishFirmwareDownloadEvents2(BluetoothCommandService.FIRMWARE_FILEBLOCK_RETRY, percent(), null);
                sendBlock();
            }
        }
    }

    private int percent() {
        return mBlockCount == 0 ? 0 : mCurBlock * 100 / mBlockCount;
    }

    /*
    Ends the download once: tells the band to leave file mode unless it ended it (curStatus 73),
    leaves binary mode, reports the result and puts the band back to normal speed.
     */
    public synchronized void onDownloadEnd(int status, String mesg) {
        if (mEnded) {
            return;
        }
        mEnded = true;
        mWaitingFor = 0;
        firmwareDownloadTimer.cancel();
        Utility.writeFirmwareLog(TAG, "Download end " + status + ": " + mesg);
        if (curStatus != BluetoothCommandService.STOP_FILE_MODE) {
            mCallback.Send2(BluetoothCommandService.STOP_FILE_STRING, true);
        }
        curStatus = BluetoothCommandService.STOP_FILE_MODE;
        CommonDataArea.binaryMode = false;
        mCallback.publishFirmwareDownloadEvents2(status, percent(), mesg);
        if (CommonDataArea.sppConnected) {
            try {
                mCallback.setBinSpeed2((byte) 0);
            } catch (Exception e) {
                Utility.writeLogException(TAG, e);
            }
        }
    }
}
