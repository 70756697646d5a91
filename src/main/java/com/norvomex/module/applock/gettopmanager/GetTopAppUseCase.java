/*
 * Finds the name of the app currently in the foreground. On SDK above 19, getTopPackage tries
 * three sources in order and moves on only when the previous one returns null or throws. The first
 * is running processes, picking one whose importance is foreground or whose hidden processState
 * field reads 2. The second is the most recently used entry in the last ten seconds of usage
 * stats. The third is a scan of /proc that ranks the remaining candidates by oom_score. On older
 * SDKs it reads the top activity of the first running task. The reflected field, usage stats
 * manager and comparator are created on first use and then reused.
 */
package com.norvomex.module.applock.gettopmanager;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

//com.norvomex.module.applock.gettopmanager.GetTopAppUseCase

public class GetTopAppUseCase extends MyUseCase<Void,String>{

    public boolean legacyMode =false;

    /**
     * Reflective handle to RunningAppProcessInfo.processState, looked up once on the first call to
     * getTopFromProcessState and reused afterwards.
     */
    Field processStateField = null;

    private ActivityManager activityManager;
    private UsageStatsManager usageStatsManager;
    /**
     * Orders UsageStats newest first by last time used; built together with usageStatsManager.
     */
    private Comparator comparator;

    /**
     * Command lines the /proc scan never picks as top, filled by the static block at the end of
     * the class and shared by all instances.
     */
    static HashMap<String,Boolean> ignoredProcesses =new HashMap<>();

    public GetTopAppUseCase(Context context, ActivityManager activityManager, boolean legacyMode) {
        super(context);
        this.activityManager = activityManager;
        this.legacyMode = legacyMode;
    }


    /**
     *
     * @param voids
     * @return the package name of the top app
     */
    public String getTopPackage(Void... voids){

        String topApp=null;
        // Each source below is wrapped in its own catch, so an exception or error in one only
        // leaves topApp null and lets the next source run.
        if(Build.VERSION.SDK_INT >19){
            try {
                topApp=getTopFromProcessState();
            }catch (Exception | Error e) {
                e.printStackTrace();
            }

            //fall back to usage stats
            if(topApp==null){
                try{
                    topApp=getTopFromUsageStats();
                }catch (Exception | Error e){
                    e.printStackTrace();
                }
            }

            //fall back to scanning /proc
            if(topApp==null){
                try{
                    topApp=getTopFromProcFiles();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }else{
            // Only the first task is requested, and it counts as top only when it has running
            // activities and a non-null top activity.
            List<ActivityManager.RunningTaskInfo> taskInfoList =
                    activityManager.getRunningTasks(1);

            if(taskInfoList!=null && taskInfoList.size()>0){
                ActivityManager.RunningTaskInfo appProcess =taskInfoList.get(0);
                if(appProcess.numRunning>0 && appProcess.topActivity !=null){
                    topApp= appProcess.topActivity.getPackageName();
                }
            }
        }

        return topApp;
    }

     private String getTopFromProcessState() throws IllegalAccessException, NoSuchFieldException {
        if(processStateField==null){
            // Throws NoSuchFieldException when the field is absent; getTopPackage catches it and
            // falls back to usage stats.
            processStateField= ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            processStateField.setAccessible(true);
        }

        List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager.getRunningAppProcesses();
        if(processes!=null){
            // The first process in list order that passes either test wins. A foreground
            // importance returns the process name, while a processState of 2 returns the first
            // entry of pkgList.
            for(ActivityManager.RunningAppProcessInfo process :processes){
                if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    return process.processName;
                }else if(processStateField.getInt(process) == 2){
                    return process.pkgList[0];
                }
            }
        }

        return null;
    }


    @TargetApi(21)
    private String getTopFromUsageStats() {
        if(usageStatsManager==null){
            usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            comparator =new Comparator(){
                @Override
                public int compare(Object first, Object second) {
                    return compareByLastTimeUsed((UsageStats) first,(UsageStats) second);
                }

                @TargetApi(21)
                public int compareByLastTimeUsed(UsageStats a, UsageStats b) {
                    // Negative when a was used more recently, so sorting puts the newest first;
                    // times 500 and 300 give -1, placing 500 ahead.
                    return a.getLastTimeUsed() > b.getLastTimeUsed() ? -1
                            : a.getLastTimeUsed() == b.getLastTimeUsed() ? 0 : 1;
                }

            };
        }

        long time = System.currentTimeMillis();
        // Covers only the last 10000 ms; with no usage in that window the list is empty and null
        // sends getTopPackage on to the /proc scan.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 10000, time);
        if ((stats == null) || (stats.size() == 0)) {
            return null;
        }

        // Sort the stats by the last time used
        Collections.sort(stats, comparator);
        // After the newest-first sort, index 0 is the most recently used package.
        return stats.get(0).getPackageName();//return last top
    }


    public static String getTopFromProcFiles(){
        String topApp= null;
        // Starts at the largest int so the first scored candidate always replaces it.
        int topScore=Integer.MAX_VALUE;

        File[] files = new File("/proc").listFiles();
        for(File file : files){
            String name= file.getName();
            //Loop through to get these file that were named by digit
            int pid;
            try{
                // Only directories named by a number are processes; any other name is skipped.
                pid= Integer.parseInt(name);
            }catch (NumberFormatException e){
                continue;
            }

            try{
                String cgroup= readFileText(String.format("/proc/%d/cgroup",pid));//读取信息

                if(cgroup.contains("bg_non_interactive")){
                    continue;
                }

                //与名称文件相匹配
                if(!cgroup.endsWith(name)){
                    // Reached when the cgroup text does not end with this directory's pid digits;
                    // that process is skipped.
                    continue;
                }

                // Parses the digits between "uid_" and the last slash: for "uid_10057/pid_1234" it
                // takes "10057". A missing marker or non-digits throws, and the catch below skips
                // this pid.
                int uid= Integer.parseInt(cgroup.substring(cgroup.indexOf("uid_")+4,cgroup.lastIndexOf("/")));
                if (uid >= 1000 && uid <= 1038) {      // skip system uids
                    continue;
                }
                // Subtracts 10000, then strips 100000 while above it: 10057 becomes 57, and
                // 1110057 also becomes 57. Any uid under 10000 ends up negative and is skipped.
                uid -= 10000;
                while (uid > 100000) {// strip the per-user uid offset
                    uid -= 100000;
                }
                if (uid < 0) {
                    continue;
                }

                String cmdline= readFileText(String.format("/proc/%d/cmdline",pid));
                // Matches the whole cmdline text exactly against the ignored names.
                if(ignoredProcesses.containsKey(cmdline)){
                    continue;
                }

                //读取oom_score_adj，0 最顶层
                File oom_score_adj =new File(String.format("/proc/%d/oom_score_adj",pid));
                // When oom_score_adj is readable, only a value of exactly 0 keeps the process;
                // when it is unreadable this test is skipped.
                if(oom_score_adj.canRead()){
                    if(0!= Integer.parseInt(readFileText(oom_score_adj.getAbsolutePath()))){
                        continue;
                    }
                }
                //获取oom_score，分数最低的为顶层
                int score= Integer.parseInt(readFileText(String.format("/proc/%d/oom_score",pid)));
                // Keeps the lowest oom_score; on a tie the earlier process stays, and the cmdline
                // text is what gets returned.
                if(score<topScore){
                    topScore=score;
                    topApp =cmdline;
                }

            } catch (IOException | NumberFormatException | StringIndexOutOfBoundsException e) {
                // A read or parse failure drops only this pid, and the scan goes on.
                e.printStackTrace();
            }
        }

        // Null when no process passed every filter.
        return topApp;
    }

    private static String readFileText(String path) throws IOException {
        BufferedReader bufferedReader=null;
        try {
            StringBuilder text = new StringBuilder();
            bufferedReader = new BufferedReader(new FileReader(path));
            // Appends lines with no separator and trims the result, so a one-line file yields just
            // that line.
            for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
                text.append(s);
            }

            return text.toString().trim();
        }finally {
            // Closing in finally releases the reader even when a read throws.
            if(bufferedReader!=null)
                bufferedReader.close();
        }

    }



    static {
        // Filled once when the class loads, before any scan runs.
        ignoredProcesses.put("com.android.systemui", true);
        ignoredProcesses.put("android.process.acore", true);
        ignoredProcesses.put("android.process.media", true);
    }
}
