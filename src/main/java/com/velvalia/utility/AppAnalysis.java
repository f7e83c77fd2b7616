/*
 * Builds a crash report from files in a sandbox directory: it checks for, deletes or reads a stack
 * trace file and points to a gcm log beside it, then appends app info, device build properties and
 * the text read from /proc/cpuinfo and /proc/meminfo. One shared instance comes from getInstance,
 * while the paths are static and are only filled in by setSandboxPath. So setSandboxPath must run
 * before the exist, delete and trace methods, because until then the paths are null and new
 * File(null) throws NullPointerException.
 */
package com.velvalia.utility;

import android.os.Build;
import android.util.Log;

import com.velvalia.P2PDev;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppAnalysis {

    private static String sandboxPath = null;
    private static String crashLogPath = null;
    private static String gcmLogPath = null;
    private static AppAnalysis instance = null;

    /**
     * Returns "" for null or empty input and changes only the first character, so "samsung"
     * becomes "Samsung" while "HTC" is returned as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private String buildAppInfo(final String appVersion, final String Developer) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("APP INFO\n");
        // The version and developer strings are joined with no separator between them.
        sb.append("App Version:").append(appVersion).append(Developer).append("\n");
        sb.append("API Version:").append(P2PDev.getApiVersion());

        return sb.toString();
    }

    private String getCpuInfo() {
        String Command = "cat /proc/cpuinfo";
        String Result = execCommand(Command);
        return Result;
    }

    private String getMemInfo() {
        String Command = "cat /proc/meminfo";
        String Result = execCommand(Command);
        return Result;
    }

    private String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("Device INFO\n");
        sb.append("Model:").append(getDeviceModel()).append("\n");
        sb.append("OS Version:").append(Build.VERSION.INCREMENTAL).append("\n");
        sb.append("Anderoid Version:").append(Build.VERSION.RELEASE).append("API-").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("Cpu Abi:").append(Build.CPU_ABI).append("\n");
        sb.append("Cpu Abi2:").append(Build.CPU_ABI2).append("\n");
        sb.append("Hardware:").append(Build.HARDWARE);

        return sb.toString();
    }

    /**
     * Returns null when exec or reading fails with IOException, and only the process's standard
     * output is read. The process is destroyed after readStream has read its output to the end.
     */
    private String execCommand(String command) {
        String result = null;

        try {
            Process mLinuxProcess = Runtime.getRuntime().exec(command);
            InputStream mInputStream = mLinuxProcess.getInputStream();
            result = readStream(mInputStream).toString();
            mLinuxProcess.destroy();
        } catch (IOException e) {
            Log.e("AppAnalysis", "------ get " + command + " IOException " + e.getMessage());
        }
        return result;
    }

    /**
     * Each line is stored with a trailing "\n". On a read error the lines read so far are kept.
     * Closing the reader also closes the stream that was passed in.
     */
    private StringBuilder readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line = "";

        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");

            }
        } catch (IOException e) {
            Log.e("AppAnalysis", "getStringFromInputStream IOException, " + e.getMessage());
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                Log.e("AppAnalysis", "getStringFromInputStream IOException, " + e.getMessage());
            }
        }

        return sb;
    }

    /**
     * The instance is created lazily, and the method is synchronized so concurrent first calls get
     * the same object.
     */
    public static synchronized AppAnalysis getInstance() {
        if (instance == null) {
            instance = new AppAnalysis();
        }
        return instance;
    }

    public boolean GcmLogExist() {
        File config = new File(gcmLogPath);
        return config.exists();
    }

    public boolean crashLogExist() {
        File crashLog = new File(crashLogPath);
        return crashLog.exists();
    }

    public void deleteCrashLog() {
        File crashLogFile = new File(crashLogPath);

        if (crashLogFile.exists()) {
            crashLogFile.delete();
        }
    }

    public String getCrashLog() {
        return crashLogPath;
    }

    /**
     * Avoids repeating the manufacturer name: with manufacturer "HTC" and model "HTC One", the
     * prefix matches ignoring case and "HTC One" is returned. With "samsung" and "SM-G950F", the
     * result is "Samsung SM-G950F".
     */
    public String getDeviceModel() {
        String pre = getDeviceVender();
        String model = Build.MODEL;

        if (model.toLowerCase().startsWith(pre.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(pre) + " " + model;
        }
    }

    public String getDeviceVender() {
        return Build.MANUFACTURER;
    }

    public String getGcmLog() {
        return gcmLogPath;
    }

    public String getSandBoxPath() {
        return sandboxPath;
    }

    public String getSystemInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDeviceInfo());
        sb.append("\n\n");
        sb.append("CPU INFO\n");
        sb.append(getCpuInfo());
        sb.append("\n\n");
        sb.append("MEMORY INFO\n");
        sb.append(getMemInfo());
        return sb.toString();
    }

    /**
     * Returns null only when the trace file is absent. If opening or reading it fails, the trace
     * part is empty but the app and system info are still appended.
     */
    public StringBuilder getTraceLog(final String appVersion, final String Developer) {
        StringBuilder sb = new StringBuilder();

        if (!crashLogExist()) {
            return null;
        }

        File trace = new File(getCrashLog());

        try {
            FileInputStream mInputStream = new FileInputStream(trace);
            // readStream returns a new builder, which replaces the empty one created above.
            sb = readStream(mInputStream);
            mInputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("AppAnalysis", "getTraceLog FileNotFoundException, " + e.getMessage());
        } catch (IOException e) {
            Log.e("AppAnalysis", "getTraceLog IOException, " + e.getMessage());
        }

        return sb.append(buildAppInfo(appVersion, Developer))
                .append(getSystemInfo());
    }

    public boolean isJswVender() {
        String vender = getDeviceVender();
        // Compares the manufacturer after uppercasing it, so "jsw" and "Jsw" also match.
        return vender.toUpperCase().equals("JSW");
    }

    /**
     * Both file paths are derived from the given directory. The method returns the static
     * instance, which stays null until getInstance has been called.
     */
    public AppAnalysis setSandboxPath(String path) {
        sandboxPath = path;

        crashLogPath = sandboxPath + File.separator + "stack.trace";
        gcmLogPath = sandboxPath + File.separator + "gcm.log";
        return instance;
    }
}
