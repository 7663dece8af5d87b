/*
 * Handles HMS push tokens and messages. A new token is rebroadcast; a data message, when a user is
 * stored under FrontUser, triggers a receive_notify broadcast, a notification that opens
 * BaseTabActivity with the message's fileName, and a thread that repeats a sound. A small
 * per-message file under files/yqserve holds tag-count text: the thread plays while the tag reads
 * 0, and stops once BaseTabActivity writes 1-0 or the count passes 5.
 */
package com.brivavan.serve;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.json.JSONObject;

public class HmsPushService extends HmsMessageService {

    /**
     * One player is shared by every loop thread, so play and stop hold the service's lock.
     * reset() before each play clears the previous source.
     */
    private MediaPlayer player =  new MediaPlayer();

    //播放语音
    public synchronized void play(AssetFileDescriptor afd) {
        // prepare blocks until the source is ready, and playback continues after the method
        // returns; a later call restarts the player with its own source.
        try {
            player.reset();
            player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());

            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //停止语音
    public synchronized void stop(){
        if(player.isPlaying()){
            player.stop();
        }

    }

    /**写单个文件到SD卡中
     * @param fileName 文件路径
     * @param content 文件内容*/
    @SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue"})
    public void writeFileSdcardFile(String fileName, String content) throws IOException {
        // Overwrites the file; every exception, including one from close, is caught and printed,
        // so nothing reaches the caller.
        try (FileOutputStream fout = new FileOutputStream(fileName)) {
            byte[] bytes = content.getBytes();
            fout.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**读取SD卡中的文本文件*/
    public String readFileSdcardFile(String fileName) throws IOException {
        // Reads available() bytes in one read and decodes them with the default charset; a missing
        // or unreadable file yields the empty string instead of an exception.
        String res="";
        try{
            FileInputStream fin = new FileInputStream(fileName);

            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer);
            fin.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes every other entry whenever the folder is non-empty, so only the latest message's
     * file remains; a loop whose file is missing reads tag 1 at its next check and ends.
     */
    void out_write(String path, String filename, String my_content){
        File dir = new File(path);
        if(!isInsideDir(dir, new File(dir, filename))){
            return;
        }

        //保留文件夹中指定名称的文件，删除其他的
        File []files = dir.listFiles();
        if(files !=null && files.length>0){
            for(File f : files){
                if(!f.getName().equals(filename)) f.delete();
            }
        }

        Log.e("path", path);

        if(!dir.exists()){
            dir.mkdirs();
        }

        File file1 = new File(path + File.separator + filename);
        if(!file1.exists()){
            try{
                writeFileSdcardFile(path + File.separator + filename, "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try{
            writeFileSdcardFile(path + File.separator + filename, my_content);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Parses the text before the first dash, so 0-3 gives 0; a missing, empty or malformed file
     * gives 1, which ends the play loop.
     */
    int read_tag(String tag_path){
        int res=1;
        try {
            String read_str=readFileSdcardFile(tag_path);
            String[] read_arr=read_str.split("-");
            res=Integer.parseInt(read_arr[0]);
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Parses the second dash field, so 0-3 gives 3; any failure, including text without a dash,
     * gives 0.
     */
    int read_count(String tag_path){
        int res=0;
        try {
            String read_str=readFileSdcardFile(tag_path);
            String[] read_arr=read_str.split("-");
            res=Integer.parseInt(read_arr[1]);
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("onNewToken", token);

        // Hands the token to other components through a huawei_get_token_tag broadcast with a
        // token extra.
        Intent intent=new Intent();
        intent.setAction("huawei_get_token_tag");
        intent.putExtra("token", token);
        sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.e("onMessageReceived", "11111");

        SharedPreferences sp=getSharedPreferences("FrontUser",Context.MODE_PRIVATE);
        String data_strs=sp.getString("data_str","");
        // Without a stored data_str, the message is dropped before any broadcast or notification.
        if(data_strs.equals("")){
            return;
        }

        Intent intent=new Intent("receive_notify");
        sendBroadcast(intent);

        if (message.getData().length() > 0) {
            Log.d("pushMsg1", "data payload: " + message.getData());
            String title = "";
            String content = "";
            String fileName = "";
            try{
                // The payload is a JSON string read for title, content and fileName; a parse
                // failure leaves the keys not yet read empty.
                JSONObject dataobj = new JSONObject(message.getData());
                title = dataobj.getString("title");
                content = dataobj.getString("content");
                fileName = dataobj.getString("fileName");

            }catch (Exception e){
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Random random = new Random();
            Intent intent1 = new Intent(getApplicationContext(), BaseTabActivity.class);
            intent1.putExtra("fileName", fileName);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),0,intent1,PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "service");

            mBuilder.setSmallIcon(R.mipmap.noti)
                    .setContentTitle(title)//设置通知栏标题
                    .setContentText(content) //设置通知栏显示内容
                    .setContentIntent(pi) //设置通知栏点击意图
                    .setAutoCancel(true);

            // A random id in 0..9999 keeps notifications from replacing one another unless two ids
            // collide.
            notificationManager.notify(random.nextInt(10000), mBuilder.build());

            final String saveFilePath=getFilesDir().getAbsolutePath()+"/yqserve";   //文件保存路径
            // Sets tag 0 and count 0 before the thread starts; with no file, read_tag would return
            // 1 and the loop would never run.
            out_write(saveFilePath, fileName, "0-0");
            final String fileNameFinal=fileName;

            Thread mThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass plays, bumps the count and sleeps 5 s. From 0-0 the passes write
                    // 0-1 through 0-6, and at 0-6 the count exceeds 5, so 1-0 is written: six
                    // plays, then the next check exits. An exception skips the sleep, so the check
                    // repeats at once.
                    while(read_tag(saveFilePath+File.separator+fileNameFinal)==0){
                        AssetFileDescriptor afd;
                        try{
                            afd=getAssets().openFd("audio/service.mp3");
                            play(afd);
                            afd.close();

                            int count = read_count(saveFilePath+File.separator+fileNameFinal);
                            out_write(saveFilePath, fileNameFinal, "0-"+(count+1));

                            //超过五次语音播放，设置状态为1
                            if(read_count(saveFilePath+File.separator+fileNameFinal)>5){
                                out_write(saveFilePath, fileNameFinal, "1-0");
                            }

                            Thread.sleep(5000); //睡眠5秒
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
            mThread.start();

        }

    }

    /**
     * This callback and onSendError below only log.
     */
    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        Log.e("onMessageSent", s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Log.e("onSendError", s);
    }
}
