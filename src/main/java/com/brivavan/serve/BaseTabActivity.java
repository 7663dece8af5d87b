/*
 * Hosts a two-tab screen in which two fragments from the layout are shown one at a time by
 * setChioceItem, driven by taps on the two tab layouts or by an update_TabBar broadcast that
 * selects the first tab. On each resume it marks a notification's file as handled, asks the server
 * whether the stored session is still valid and whether a newer version exists, and starts
 * background services that are not running. Both server calls go through com_post_data_json_hidden
 * on one Volley queue, which hands successful data to receive_data_json with a which code (1 for
 * login, 2 for update). onCreate must run first, since it fills the fragment array, views and
 * queue that the other methods use.
 */
package com.brivavan.serve;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brivavan.serve.RegisterLogin.denglu_ac;
import com.brivavan.serve.common.CustomDialog;
import com.brivavan.serve.common.MyCommon;
import com.brivavan.serve.common.OSUtils;
import com.brivavan.serve.common.UpdateManager;
import com.brivavan.serve.common.mJsonRequest;
import com.brivavan.serve.common.xj_AM_Base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseTabActivity extends FragmentActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Index 0 and 1 hold the two layout fragments, and setChioceItem indexes them directly, so
     * both entries must be non-null before any tab switch.
     */
    private Fragment[] mFragments;


    private Fragment fragment_one;
    private Fragment fragment_two;


    private ImageView one_image;
    private ImageView two_image;

    private TextView one_text;
    private TextView two_text;

    private RelativeLayout one_layout;
    private RelativeLayout two_layout;

    private RequestQueue mainQueue;

    /**
     * Maps a tap on either tab layout to its index; taps on any other view id are ignored.
     */
    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.one_layout:
                    setChioceItem(0);
                    break;
                case R.id.two_layout:
                    setChioceItem(1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it can fire while the activity is
     * in the background; it reacts only to update_TabBar, and then selects tab 0.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("update_TabBar")){
                setChioceItem(0);
            }
        }
    };

    /**app更新时状态标记.*/
    public static String tag_for_downloading="";

    /**写单个文件到SD卡中
     * @param fileName 文件路径
     * @param content 文件内容*/
    @SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue"})
    public void writeFileSdcardFile(String fileName, String content) throws IOException {
        // FileOutputStream truncates an existing file, so content replaces it, encoded with the
        // platform default charset. Every exception, including one from close, is caught here, so
        // callers never receive the declared IOException.
        try (FileOutputStream fout = new FileOutputStream(fileName)) {
            byte[] bytes = content.getBytes();
            fout.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so a name that resolves outside dir or to dir itself returns
     * false: for dir /a and name ../b the file resolves to /b, which lacks the /a/ prefix. An
     * IOException while resolving is treated as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes my_content to path/filename once the name passes isInsideDir; when the folder holds
     * more than one entry, every entry not named filename is deleted first. listFiles returns null
     * for a missing folder, which skips the deletion before mkdirs creates it.
     */
    void out_write(String path, String filename, String my_content){
        File dir = new File(path);
        if(!isInsideDir(dir, new File(dir, filename))){
            return;
        }

        //保留文件夹中指定名称的文件，删除其他的
        File []files = dir.listFiles();
        if(files !=null && files.length>1){
            for(File f : files){
                if(!f.getName().equals(filename)) f.delete();
            }
        }

        Log.e("path", path);

        if(!dir.exists()){
            dir.mkdirs();
        }

        // An absent file is first created empty; the second write then replaces it with
        // my_content.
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
     * The fragment array, tab views and mainQueue assigned here are used later by setChioceItem,
     * the receiver and the request helpers, so none of those can run before this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab);

        //通知栏颜色修改
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));

        //加入应用程序栈数据
        xj_AM_Base.getScreenManager().popAllActivity();
        xj_AM_Base.getScreenManager().pushActivity(this);

        // 初始化ImageLoader配置文件
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // The ImageLoader singleton must be initialised before its display calls are used; default
        // configuration is built from this context.
        ImageLoader.getInstance().init(config);

        //注册广播事件
        IntentFilter filter=new IntentFilter();
        filter.addAction("update_TabBar");
        registerReceiver(mBroadcastReceiver,filter);

        mFragments = new Fragment[2];
        fragmentManager = getSupportFragmentManager();
        fragment_one = fragmentManager.findFragmentById(R.id.fragement_one);
        fragment_two = fragmentManager.findFragmentById(R.id.fragement_two);
        mFragments[0] = fragment_one;
        mFragments[1] = fragment_two;

        // Hides both fragments, then shows index 0, so the first tab is visible at start; the tab
        // icons are not set here and keep their layout defaults.
        fragmentTransaction = fragmentManager.beginTransaction()
                                                .hide(mFragments[0])
                                                .hide(mFragments[1]);
        fragmentTransaction.show(mFragments[0]).commit();

        one_image=findViewById(R.id.one_image);
        two_image=findViewById(R.id.two_image);


        one_text=findViewById(R.id.one_text);
        two_text=findViewById(R.id.two_text);

        one_layout=findViewById(R.id.one_layout);
        two_layout=findViewById(R.id.two_layout);

        TabClickListener mTabClickListener = new TabClickListener();
        one_layout.setOnClickListener(mTabClickListener);
        two_layout.setOnClickListener(mTabClickListener);

        // Stopped in onDestroy, after which requests still in this queue are not dispatched.
        mainQueue  = Volley.newRequestQueue(this);

        // Runtime permission checks exist only from API 23 (M); below that, manifest permissions
        // are granted at install.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            initPermission();
        }

    }

    @Override
    public void onDestroy(){
        //移除广播监听
        unregisterReceiver(mBroadcastReceiver);
        // Undoes the registration and queue created in onCreate before the superclass teardown.
        mainQueue.stop();
        super.onDestroy();
    }

    /**activity跳转回来*/
    @Override
    protected void onResume() {
        super.onResume();
        try{
            // The fileName extra is present when this activity was opened from a notification
            // built by HmsPushService. Writing 1-0 to that file makes the sound loop there read
            // tag 1 and stop. The write repeats on every resume while the launching intent keeps
            // the extra.
            String fileName = getIntent().getStringExtra("fileName");
            if(fileName!=null){
                out_write(getFilesDir().getAbsolutePath()+"/yqserve", fileName, "1-0");
            }
        }catch (Exception e){
            Log.e("onCreate", e.getMessage());
        }
        // The update check is skipped while tag_for_downloading holds any non-empty value; the
        // session check runs on every resume.
        if(tag_for_downloading.equals("")) checkUpdate();
        checkLogin();

        //服务启动唤醒
        if (!MyCommon.isServiceWork(getApplicationContext(), "com.brivavan.serve.Service.ServiceMain2")) {
            Intent serverVer2 = new Intent();
            serverVer2.setComponent(new ComponentName("com.brivavan.serve", "com.brivavan.serve.Service.ServiceMain2"));
            startService(serverVer2);
        }

        //其他机型启动小米消息推送底层service
        if(OSUtils.getOSName().equals("other")) {
            if (!MyCommon.isServiceWork(getApplicationContext(), "com.xiaomi.push.service.XMPushService")) {
                Intent serverVer3 = new Intent();
                serverVer3.setComponent(new ComponentName("com.brivavan.serve", "com.xiaomi.push.service.XMPushService"));
                startService(serverVer3);
            }
        }
    }

    /**
     * Greys both icons and labels so that setChioceItem can then highlight just one.
     */
    public void clearChioce(){
        one_image.setImageResource(R.mipmap.tab_home2);
        one_text.setTextColor(Color.GRAY);

        two_image.setImageResource(R.mipmap.tab_mine2);
        two_text.setTextColor(Color.GRAY);
    }

    public void setChioceItem(int index){
        // Hides both fragments and greys both tabs, then shows and highlights the fragment at
        // index. Any index other than 0 or 1 leaves the transaction uncommitted, so both fragments
        // keep their visibility while both tabs turn grey.
        fragmentTransaction=fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]);
        clearChioce();
        switch (index){
            case 0:
                one_image.setImageResource(R.mipmap.tab_home);
                one_text.setTextColor(getResources().getColor(R.color.mainColor));

                // Tab 0 uses commitAllowingStateLoss, so a switch fired by the update_TabBar
                // receiver after state is saved does not throw; plain commit, used for tab 1,
                // throws IllegalStateException in that state.
                fragmentTransaction.show(mFragments[0]).commitAllowingStateLoss();
                break;
            case 1:
                two_image.setImageResource(R.mipmap.tab_mine);
                two_text.setTextColor(getResources().getColor(R.color.mainColor));
                fragmentTransaction.show(mFragments[1]).commit();
                break;
            default:
                break;
        }
    }

    private void checkLogin(){
        // Reads userCode, appOs and regId from the JSON saved under FrontUser/data_str. If the
        // value is missing or a key is absent, the fields not yet read stay empty and the request
        // is still sent.
        String data_str=MyCommon.get_sp(this,"FrontUser","data_str");
        String userCode = "";
        String appOs = "";
        String regId="";

        try{
            JSONObject dataObj=new JSONObject(data_str);
            JSONObject userObj=dataObj.getJSONObject("user");
            JSONObject appInfoObj=dataObj.getJSONObject("userAppInfo");
            userCode=userObj.getString("userCode");
            appOs=appInfoObj.getString("appOs");
            regId=appInfoObj.getString("regId");
        }catch (Exception e){
            Log.e("checkLogin", e.getMessage());
        }

        // timeStr and the sign derived from it by MyCommon go into both request bodies built here.
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("timeStr", timeStr);
            jsonobj.put("sign", sign);
            jsonobj.put("userCode", userCode);
            jsonobj.put("os", appOs);
            jsonobj.put("regId", regId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        String httpUrl= MyCommon.getHttpUrl("Serve/CheckLogin");
        // The reply reaches receive_data_json with which 1.
        com_post_data_json_hidden(httpUrl, jsonobj, 1);
    }

    //获取app版本号
    private void checkUpdate(){
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("timeStr", timeStr);
            jsonobj.put("sign", sign);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        String httpUrl= MyCommon.getHttpUrl("AppCare/GetNewAndroidVersionServe");
        // The reply reaches receive_data_json with which 2.
        com_post_data_json_hidden(httpUrl, jsonobj, 2);
    }

    /**不显示进度的POST访问数据*/
    protected void com_post_data_json_hidden(final String httpurl, final JSONObject jsonobj, final int which) {
        Log.e(httpurl, jsonobj.toString());
        // With error 0, the reply's data field goes to receive_data_json with the caller's which
        // code; any other error value shows the reply's message as a toast, and a missing field is
        // only logged. Network failures toast the Volley error message.
        JsonRequest<JSONObject> jsonRequest =  new mJsonRequest(Request.Method.POST, httpurl, jsonobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(httpurl, "response -> " + response);
                        try{
                            int err = response.getInt("error");
                            if(err==0){
                                Object data=response.get("data");
                                receive_data_json(data, which);
                            }else{
                                //错误提示
                                Toast.makeText(BaseTabActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Log.e(httpurl, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(httpurl, error.getMessage(), error);
                        Toast.makeText(BaseTabActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier: 500*1000
        // gives 500000 ms (500 s) for the first attempt, with one retry allowed.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500*1000, 1, 1.0f));
        mainQueue.add(jsonRequest);
    }

    /**接受返回的数据*/
    protected void receive_data_json(Object data, int which){
        //账号是否被登陆
        try{
            if(which==1){
                // data must be a JSONObject with a boolean loginOut; a wrong type or missing key
                // is caught and printed, and the which 2 branch below still makes its own check.
                boolean loginOut = ((JSONObject)data).getBoolean("loginOut");
                //是否被迫退出登录
                if(loginOut){
                    // A true loginOut shows a dialog that cannot be dismissed by back or outside
                    // taps. Its only button calls popAllActivity, clears the FrontUser preferences
                    // that checkLogin reads, then opens denglu_ac.
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle("提示")
                            .setMessage("账户已在其它设备登录，您被迫下线")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    //退出到到登录页面
                                    xj_AM_Base.getScreenManager().popAllActivity();

                                    //清除前台sharedPreferces
                                    MyCommon.clear_sp(BaseTabActivity.this, "FrontUser");

                                    //跳转登录界面
                                    Intent intent = new Intent(BaseTabActivity.this, denglu_ac.class);
                                    startActivity(intent);
                                }
                            });
                    CustomDialog customDialog = builder.CreateOk();
                    customDialog.setCancelable(false);
                    customDialog.show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //版本号是否更新
        if(which==2){
            try{
                // data carries version and apkUrl. MyCommon.checkVersionNameDaxiao compares the
                // server version with updateManager.getVersion(), and only a result of 1 leads to
                // the dialog.
                JSONObject obj = (JSONObject) data;
                String versionCode = obj.getString("version");
                String apkUrl = obj.getString("apkUrl");
                UpdateManager updateManager = new UpdateManager(this);
                int ifUpdate = MyCommon.checkVersionNameDaxiao(versionCode, updateManager.getVersion());
                if(ifUpdate==1){
                    //关闭启动页面
                    Intent i = new Intent("splash_clear_data");
                    // Broadcasts splash_clear_data before the dialog opens. apkUrl2 is a static
                    // field set before showUpdateDialog, which takes no URL argument.
                    sendBroadcast(i);
                    //提示用户下载最新版本应用
                    UpdateManager.apkUrl2=apkUrl;
                    updateManager.showUpdateDialog();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**按返回键时清除通知并回到桌面*/
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Does not call super, so back never finishes this activity; instead it cancels all of
        // this app's notifications and launches the home screen, leaving the task in the
        // background.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }


    /**
     * Matched in onRequestPermissionsResult to pick out this activity's own request.
     */
    private final int mRequestCode = 100;//权限请求码
    String permissions[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Filled by initPermission with the permissions not yet granted; it only decides whether a
     * request is made.
     */
    List<String> mPermissionList = new ArrayList<>();
    AlertDialog mPermissionDialog;
    /**
     * When any of the four permissions is not granted, the whole permissions array is requested,
     * not just the missing entries; with all granted, nothing is shown.
     */
    private void initPermission() {

        mPermissionList.clear();//清空没有通过的权限

        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this,permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }

        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this,permissions,mRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored, and one denied entry is enough to show the
        // settings dialog. An empty grantResults, as when the request is interrupted, counts as
        // all granted.
        if (mRequestCode == requestCode){
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                    allGranted = false;
                }
            }
            if (!allGranted){
                //提示用户权限被禁的后果
                showPermissionDialog();
            }

        }

    }
    /**
     * The dialog is built on first use and kept in mPermissionDialog, so later denials reuse it.
     * Its settings button opens this app's details page through a package: URI.
     */
    private void showPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            Uri packageUri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    // 关闭dialog
    private void cancelPermissionDialog() {
        // Requires mPermissionDialog to have been built by showPermissionDialog; both of its
        // buttons call this before doing anything else.
        mPermissionDialog.cancel();
    }



}
