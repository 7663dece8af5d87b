/*
 * Shows one ride order's details and lets the signed-in user move it through its service steps.
 * onCreate reads the order code from the launching intent, binds the views, wires the buttons and
 * posts a detail request. receive_data_json fills the screen from that reply and shows at most one
 * action panel, chosen by the order status. Each confirmed action (accept, start, cancel, finish,
 * cash received) posts the same signed body with the stored user code and order code, and each
 * reply handled for those tags calls init_data again, so the status and panels are redrawn.
 * orderGoodsDTO and phoneNum are filled only by a parsed detail reply and are read later by the
 * navigation and call handlers.
 */
package com.brivavan.serve.Order;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.brivavan.serve.BaseActivity;
import com.brivavan.serve.R;
import com.brivavan.serve.common.CustomDialog;
import com.brivavan.serve.common.MyCommon;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetail2Activity extends BaseActivity {
    /**
     * Taken from the launching intent's orderBusinessCode extra in onCreate, and null if that
     * extra is missing. Every request body carries it, so all replies concern the same order.
     */
    private String orderBusinessCode="";//订单编号

    /**
     * Driver section. It is visible only when the detail reply's orderServeDTO is not JSON null,
     * and hidden otherwise.
     */
    private LinearLayout ll_serve;
    private TextView tv_serveName;
    private TextView tv_servePhone;
    private TextView tv_startTime;
    private TextView tv_endTime;
    /**
     * Payment section. It is visible only for status 15 or 16.
     */
    private LinearLayout ll_pay;
    private TextView tv_payType;
    private TextView tv_payTime;
    /**
     * Rating section. It is visible only when orderBusinessAppraise is not JSON null.
     */
    private LinearLayout ll_appraise;
    private TextView tv_remarks;
    private TextView tv_appraiseTime;

    /**
     * Action panels. receive_data_json shows ll_jiedan for status 11, ll_willStart for 12,
     * ll_serveOver for 13 and ll_shoukuan for 14. Each test compares against a different value, so
     * at most one panel is visible, and statuses 15 to 19 show none.
     */
    public LinearLayout ll_jiedan;
    public Button btn_jiedan;
    public LinearLayout ll_willStart;
    public Button btn_start;
    public Button btn_cancelOrder;
    public Button btn_goStart;
    public Button btn_goEnd;
    public LinearLayout ll_serveOver;
    public Button btn_serveOver;
    public LinearLayout ll_shoukuan;
    public Button btn_shoukuan;

    /**
     * Order summary labels. receive_data_json rewrites each one on every detail reply that parses
     * as far as that label.
     */
    public TextView tv_time;//时间
    public TextView tv_status;//状态
    public TextView tv_nameStart;//起点
    public TextView tv_nameEnd;//终点
    public TextView tv_distance;//代驾距离
    public TextView tv_xiaoji;//本单金额
    public TextView tv_phone;//手机号

    /**
     * Null when the detail reply had null for userLonLat. The navigation buttons pass only the
     * destination, so they don't need it.
     */
    JSONObject userLonLat = null;
    /**
     * First element of listOrderGoodsDTO from the last parsed detail reply. It holds the start and
     * end names and coordinates that the navigation buttons read, and stays null until a reply
     * parses that far.
     */
    JSONObject orderGoodsDTO = null;
    /**
     * Receive phone from the last detail reply. It stays empty until then, so an early call tap
     * dials "tel:" with no number.
     */
    String phoneNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bind_var, because findViewById looks views up in it.
        setContentView(R.layout.activity_order_detail2);
        //改变状态栏颜色
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.mainColor));

        // A null extra reaches the request bodies as a null value, and Android's JSONObject.put
        // removes a key whose value is null, so the server would then get no order code.
        orderBusinessCode=getIntent().getStringExtra("orderBusinessCode");
        // bind_var must run before bind_event, because the listeners are attached to the fields it
        // fills; a field still null would throw there.
        bind_var();
        bind_event();
        // The detail request goes out last, once every view and listener is ready for the reply.
        init_data();
    }

    /**
     * 绑定变量
     */
    private void bind_var(){
        //服务详情部分
        tv_time = findViewById(R.id.tv_time);
        tv_status = findViewById(R.id.tv_status);
        tv_nameStart = findViewById(R.id.tv_nameStart);
        tv_nameEnd = findViewById(R.id.tv_nameEnd);
        tv_distance = findViewById(R.id.tv_distance);
        tv_xiaoji = findViewById(R.id.tv_xiaoji);
        tv_phone = findViewById(R.id.tv_phone);
        //司机信息部分
        ll_serve = findViewById(R.id.ll_serve);
        tv_serveName = findViewById(R.id.tv_serveName);
        tv_servePhone = findViewById(R.id.tv_servePhone);
        tv_startTime = findViewById(R.id.tv_startTime);
        tv_endTime = findViewById(R.id.tv_endTime);
        //付款详情部分
        ll_pay = findViewById(R.id.ll_pay);
        tv_payType = findViewById(R.id.tv_payType);
        tv_payTime = findViewById(R.id.tv_payTime);
        //用户评价部分
        ll_appraise = findViewById(R.id.ll_appraise);
        tv_remarks = findViewById(R.id.tv_remarks);
        tv_appraiseTime = findViewById(R.id.tv_appraiseTime);


        //等待接单部分
        ll_jiedan = findViewById(R.id.ll_jiedan);
        btn_jiedan = findViewById(R.id.btn_jiedan);
        //等待开始服务部分
        ll_willStart = findViewById(R.id.ll_willStart);
        btn_start=findViewById(R.id.btn_start);
        btn_cancelOrder = findViewById(R.id.btn_cancelOrder);
        btn_goStart = findViewById(R.id.btn_goStart);
        btn_goEnd = findViewById(R.id.btn_goEnd);
        //等待结束服务部分
        ll_serveOver = findViewById(R.id.ll_serveOver);
        btn_serveOver=findViewById(R.id.btn_serveOver);
        //待收款部分
        ll_shoukuan = findViewById(R.id.ll_shoukuan);
        btn_shoukuan=findViewById(R.id.btn_shoukuan);
    }

    /**
     * 绑定事件
     */
    private void bind_event(){
        //返回事件
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen without sending any request.
                finish();
            }
        });
        //打电话
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on every tap, and the call is placed only when
                // CALL_PHONE is already granted. A tap that leads to a permission prompt or the
                // settings page does not dial, so the user must tap again.
                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // When the system reports that a rationale should be shown, the app details
                    // settings page for this package opens instead of a new prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(OrderDetail2Activity.this, Manifest.permission.CALL_PHONE)) {
                        // 用户取消授权，跳转到应用设置页
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        // Request code 1. This tap ends here without dialing.
                        ActivityCompat.requestPermissions(OrderDetail2Activity.this,new String[]{Manifest.permission.CALL_PHONE},1 );
                    }
                }else {
                    // ACTION_CALL dials directly instead of opening the dialer, which is why the
                    // permission is needed. phoneNum is the number from the last detail reply, not
                    // the label text.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + phoneNum);
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });
        //接单
        btn_jiedan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action button follows the same pattern. The confirm button dismisses the
                // dialog and then sends the request, and the cancel button only dismisses it, so
                // no request goes out without confirmation. This one calls jiedan, tag 2.
                new CustomDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确认接单吗?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                jiedan();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

            }
        });
        //开始代驾
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls start, tag 3.
                new CustomDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确认开始服务吗?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                start();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        //取消订单
        btn_cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls cancel, tag 4.
                new CustomDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确认取消订单吗?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancel();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        //去起点
        btn_goStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // orderGoodsDTO is set only by a successful detail reply. Until then these lookups
                // throw and the catch returns without opening a route page.
                try {
                    // getDouble also accepts numeric strings, so a latStart of "30.5" and one of
                    // 30.5 give the same point. A missing or non-numeric value throws into the
                    // catch.
                    double latB = orderGoodsDTO.getDouble("latStart");
                    double lonB = orderGoodsDTO.getDouble("lonStart");
                    String nameB = orderGoodsDTO.getString("nameStart");

                    // LatLng takes latitude first, then longitude.
                    LatLng end = new LatLng(latB,lonB);

                    // The empty third argument is the point id; only the name and position are
                    // set.
                    Poi end1 = new Poi(nameB,end,"");


                    // The two null arguments leave out the start point and the way points. The
                    // route page opens in driving mode.
                    AmapNaviParams params = new AmapNaviParams(null,null,end1,AmapNaviType.DRIVER);
                    // Guidance uses the SDK's built-in voice.
                    params.setUseInnerVoice(true);
                    //算路方式
                    params.setMultipleRouteNaviMode(true);
                    //如果需要在导航结束时销毁sdk单例，设置：
                    params.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);

                    // The null third argument registers no listener, so no navigation events come
                    // back to this class.
                    AmapNaviPage.getInstance().showRouteActivity(mContext,params,null);
                }catch (Exception e){

                    // Failures are only printed; the user sees nothing.
                    e.printStackTrace();
                }

            }
        });
        //去终点
        btn_goEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as the start button: without orderGoodsDTO, no route page opens.
                try {
                    // Same construction as the start button, but it reads the latEnd, lonEnd and
                    // nameEnd keys.
                    double latB = orderGoodsDTO.getDouble("latEnd");
                    double lonB = orderGoodsDTO.getDouble("lonEnd");
                    String nameB = orderGoodsDTO.getString("nameEnd");

                    LatLng end = new LatLng(latB,lonB);

                    Poi end1 = new Poi(nameB,end,"");
                    AmapNaviParams params = new AmapNaviParams(null,null,end1,AmapNaviType.DRIVER);
                    params.setUseInnerVoice(true);
                    //算路方式
                    params.setMultipleRouteNaviMode(true);
                    //如果需要在导航结束时销毁sdk单例，设置：
                    params.setNeedDestroyDriveManagerInstanceWhenNaviExit(true);
                    AmapNaviPage.getInstance().showRouteActivity(mContext,params,null);
                }catch (Exception e){

                    e.printStackTrace();
                }
            }
        });
        //完成服务
        btn_serveOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls over, tag 5.
                new CustomDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确认完成服务吗?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                over();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        //已收款=已付款
        btn_shoukuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls cashpay, tag 6.
                new CustomDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确认已收款吗?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cashpay();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void init_data(){
        //发送请求
        String timeStr= MyCommon.getTimestr();
        // timeStr and sign are made fresh for each request, and both go into the body together.
        String sign=MyCommon.getSign(timeStr);//签名
        JSONObject postDataJosnObject = new JSONObject();
        try {
            postDataJosnObject.put("timeStr",timeStr);
            // Only this request sends "table" as its from value; the action requests send
            // "android".
            postDataJosnObject.put("from","table");
            postDataJosnObject.put("sign",sign);

            postDataJosnObject.put("orderBusinessCode",orderBusinessCode);//订单编号
        } catch (Exception e) {
            Log.e("init_data",e.getMessage());
        }
        // Cleared here and set back to true at the start of the tag 1 branch in receive_data_json.
        clickEnable=false;
        // Tag 1 marks this as the detail request. It uses the hidden post variant, unlike the
        // action requests.
        com_post_data_json_hidden(MyCommon.getHttpUrl("OrderBusiness/OrderDetail"),postDataJosnObject,1);
    }



    /**
     * 接单
     */
    private void jiedan(){
        // Stays empty if the stored FrontUser JSON is missing or unparsable, or lacks
        // user.userCode. The request is still sent with the empty value.
        String userCode="";
        // Reads the string MyCommon keeps under FrontUser and data_str; it is parsed as JSON just
        // below.
        String FrontUser= MyCommon.get_sp(mContext,"FrontUser","data_str");
        try {
            JSONObject FrontUserJO=new JSONObject(FrontUser);
            JSONObject user=FrontUserJO.getJSONObject("user");
            userCode=user.getString("userCode");
        }catch (Exception e){
            Log.e("jiedan",e.getMessage());
        }
        String timeStr= MyCommon.getTimestr();
        String sign=MyCommon.getSign(timeStr);//签名
        JSONObject postDataJosnObject = new JSONObject();
        try {
            postDataJosnObject.put("timeStr",timeStr);
            postDataJosnObject.put("from","android");
            postDataJosnObject.put("sign",sign);

            postDataJosnObject.put("userCode",userCode);//用户编号
            postDataJosnObject.put("orderBusinessCode",orderBusinessCode);//订单编号
        } catch (Exception e) {
            Log.e("jiedan",e.getMessage());
        }
        clickEnable=false;
        // Tag 2. Its reply reloads the order, so the panel for the new status appears.
        com_post_data_json(MyCommon.getHttpUrl("OrderBusiness/Receipt"),postDataJosnObject,2);
    }

    /**
     * 开始服务
     */
    private void start(){
        // Same user code lookup as jiedan; a failure leaves the code empty.
        String userCode="";
        String FrontUser= MyCommon.get_sp(mContext,"FrontUser","data_str");
        try {
            JSONObject FrontUserJO=new JSONObject(FrontUser);
            JSONObject user=FrontUserJO.getJSONObject("user");
            userCode=user.getString("userCode");
        }catch (Exception e){
            Log.e("start",e.getMessage());
        }
        String timeStr= MyCommon.getTimestr();
        String sign=MyCommon.getSign(timeStr);//签名
        JSONObject postDataJosnObject = new JSONObject();
        try {
            postDataJosnObject.put("timeStr",timeStr);
            postDataJosnObject.put("from","android");
            postDataJosnObject.put("sign",sign);

            postDataJosnObject.put("userCode",userCode);//用户编号
            postDataJosnObject.put("orderBusinessCode",orderBusinessCode);//订单编号
        } catch (Exception e) {
            Log.e("start",e.getMessage());
        }
        clickEnable=false;
        // Tag 3. The body matches jiedan's and is sent to ServeStart.
        com_post_data_json(MyCommon.getHttpUrl("OrderBusiness/ServeStart"),postDataJosnObject,3);
    }

    /**
     * 取消订单
     */
    private void cancel(){
        // Same user code lookup as jiedan.
        String userCode="";
        String FrontUser= MyCommon.get_sp(mContext,"FrontUser","data_str");
        try {
            JSONObject FrontUserJO=new JSONObject(FrontUser);
            JSONObject user=FrontUserJO.getJSONObject("user");
            userCode=user.getString("userCode");
        }catch (Exception e){
            Log.e("cancel",e.getMessage());
        }
        String timeStr= MyCommon.getTimestr();
        String sign=MyCommon.getSign(timeStr);//签名
        JSONObject postDataJosnObject = new JSONObject();
        try {
            postDataJosnObject.put("timeStr",timeStr);
            postDataJosnObject.put("from","android");
            postDataJosnObject.put("sign",sign);

            postDataJosnObject.put("userCode",userCode);//用户编号
            postDataJosnObject.put("orderBusinessCode",orderBusinessCode);//订单编号
        } catch (Exception e) {
            Log.e("cancel",e.getMessage());
        }
        clickEnable=false;
        // Tag 4. The body matches jiedan's and is sent to OrderCancelServe.
        com_post_data_json(MyCommon.getHttpUrl("OrderBusiness/OrderCancelServe"),postDataJosnObject,4);
    }

    /**
     * 结束服务
     */
    private void over(){
        // Same user code lookup as jiedan.
        String userCode="";
        String FrontUser= MyCommon.get_sp(mContext,"FrontUser","data_str");
        try {
            JSONObject FrontUserJO=new JSONObject(FrontUser);
            JSONObject user=FrontUserJO.getJSONObject("user");
            userCode=user.getString("userCode");
        }catch (Exception e){
            Log.e("over",e.getMessage());
        }
        String timeStr= MyCommon.getTimestr();
        String sign=MyCommon.getSign(timeStr);//签名
        JSONObject postDataJosnObject = new JSONObject();
        try {
            postDataJosnObject.put("timeStr",timeStr);
            postDataJosnObject.put("from","android");
            postDataJosnObject.put("sign",sign);

            postDataJosnObject.put("userCode",userCode);//用户编号
            postDataJosnObject.put("orderBusinessCode",orderBusinessCode);//订单编号
        } catch (Exception e) {
            Log.e("over",e.getMessage());
        }
        clickEnable=false;
        // Tag 5. The body matches jiedan's and is sent to ServeEnd.
        com_post_data_json(MyCommon.getHttpUrl("OrderBusiness/ServeEnd"),postDataJosnObject,5);
    }

    /**
     * 现金付款
     */
    private void cashpay(){
        // Same user code lookup as jiedan.
        String userCode="";
        String FrontUser= MyCommon.get_sp(mContext,"FrontUser","data_str");
        try {
            JSONObject FrontUserJO=new JSONObject(FrontUser);
            JSONObject user=FrontUserJO.getJSONObject("user");
            userCode=user.getString("userCode");
        }catch (Exception e){
            Log.e("over",e.getMessage());
        }
        String timeStr= MyCommon.getTimestr();
        String sign=MyCommon.getSign(timeStr);//签名
        JSONObject postDataJosnObject = new JSONObject();
        try {
            postDataJosnObject.put("timeStr",timeStr);
            postDataJosnObject.put("from","android");
            postDataJosnObject.put("sign",sign);

            postDataJosnObject.put("userCode",userCode);//用户编号
            postDataJosnObject.put("orderBusinessCode",orderBusinessCode);//订单编号
        } catch (Exception e) {
            Log.e("over",e.getMessage());
        }
        clickEnable=false;
        // Tag 6. The body matches jiedan's and is sent to OrderCashPay.
        com_post_data_json(MyCommon.getHttpUrl("OrderBusiness/OrderCashPay"),postDataJosnObject,6);
    }

    /**
     * 数据接收处理
     * @param data
     * @param requestType
     */
    @Override
    protected void receive_data_json(Object data, int requestType) {
        // Tag 1 is the detail reply. Any exception inside, such as a missing key or an empty
        // listOrderGoodsDTO, jumps to the catch. Views filled before the failing step keep their
        // new values, and later ones keep their old values.
        if(requestType==1){
            try {
                // Set before parsing, so a reply that fails to parse still turns clicks back on.
                clickEnable=true;
                // The cast expects a JSONObject; anything else throws into the catch.
                JSONObject result= (JSONObject) data;
                JSONObject order = result.getJSONObject("order");
                JSONObject orderBusiness = result.getJSONObject("orderBusiness");
                JSONArray listOrderGoodsDTO = result.getJSONArray("listOrderGoodsDTO");
                // getJSONObject throws on a JSON null, so the value is first compared by its text,
                // since JSONObject.NULL prints as "null". The same test guards orderServeDTO,
                // startTime, endTime and orderBusinessAppraise below.
                if(result.get("userLonLat").toString().equals("null")){
                    userLonLat = null;
                }else {
                    userLonLat = result.getJSONObject("userLonLat");
                }

                // Only the first goods entry is used. An empty array throws here, and
                // orderGoodsDTO keeps its previous value, which is null on first load.
                orderGoodsDTO = listOrderGoodsDTO.getJSONObject(0);

                String createTime = orderBusiness.getString("createTime");//创建时间
                int status = orderBusiness.getInt("status");//订单状态
                double price = orderBusiness.getDouble("price");//本单费用
                tv_time.setText(MyCommon.dealDateFormatMin(createTime));
                tv_status.setText(getStatusTitle(status));

                String nameStart = orderGoodsDTO.getString("nameStart");
                String nameEnd = orderGoodsDTO.getString("nameEnd");
                // getInt cuts off any fraction, so a distance of 1234.9 shows as 1234米.
                int distance = orderGoodsDTO.getInt("distance");
                tv_nameStart.setText("出发点："+nameStart);
                tv_nameEnd.setText("目的地："+nameEnd);
                tv_distance.setText("代驾距离："+distance+"米");
                // Two decimal places: a price of 35.5 shows as ¥35.50, and 12 shows as ¥12.00.
                tv_xiaoji.setText("¥"+String.format("%.2f", price));
                //收件人手机
                String receivePhone = order.getString("receivePhone");
                tv_phone.setText("手机:"+receivePhone);
                // Stored for the call handler.
                phoneNum = receivePhone;
                //司机信息部分
                if(!result.get("orderServeDTO").toString().equals("null")){
                    JSONObject orderServeDTO = result.getJSONObject("orderServeDTO");
                    ll_serve.setVisibility(View.VISIBLE);
                    // userDTO is read twice. If it is missing, the first read throws and the rest
                    // of the update is skipped.
                    tv_serveName.setText("司机姓名："+orderServeDTO.getJSONObject("userDTO").getString("name"));
                    tv_servePhone.setText("司机手机号："+orderServeDTO.getJSONObject("userDTO").getString("phone"));
                    if(!orderServeDTO.get("startTime").toString().equals("null")){
                        String startTime = orderServeDTO.getString("startTime");
                        tv_startTime.setText("开始时间："+MyCommon.dealDateFormatMin(startTime));
                    }else {
                        tv_startTime.setText("开始时间：");
                    }
                    if(!orderServeDTO.get("endTime").toString().equals("null")){
                        String endTime = orderServeDTO.getString("endTime");
                        tv_endTime.setText("结束时间："+MyCommon.dealDateFormatMin(endTime));
                    }else {
                        tv_endTime.setText("结束时间：");
                    }

                }else {
                    ll_serve.setVisibility(View.GONE);
                }
                //付款信息
                if(status==15||status==16){
                    ll_pay.setVisibility(View.VISIBLE);
                    String payType = orderBusiness.getString("payType");
                    String payTypeNmae = "平台支付";
                    if(payType.equals("cash")){
                        payTypeNmae = "现金支付";
                    }
                    tv_payType.setText("付款类型："+payTypeNmae);
                    String payTime = orderBusiness.getString("payTime");
                    tv_payTime.setText("支付时间："+MyCommon.dealDateFormatMin(payTime));

                }else {
                    ll_pay.setVisibility(View.GONE);
                }
                //评价
                if(!result.get("orderBusinessAppraise").toString().equals("null")){
                    JSONObject orderBusinessAppraise = result.getJSONObject("orderBusinessAppraise");
                    ll_appraise.setVisibility(View.VISIBLE);
                    String remarks = orderBusinessAppraise.getString("remarks");
                    String remarksName = "";
                    // A remarks of "1" maps to 好评, a value ending in "2", such as "2", maps to 中评,
                    // and anything else, for example "3", maps to 差评.
                    if(remarks.equals("1")){
                        remarksName = "好评";
                    }else if(remarks.endsWith("2")){
                        remarksName = "中评";
                    }else {
                        remarksName = "差评";
                    }
                    tv_remarks.setText("评价："+remarksName);
                    String createTimeAppraise = orderBusinessAppraise.getString("createTime");
                    tv_appraiseTime.setText("评价时间："+MyCommon.dealDateFormatMin(createTimeAppraise));
                }else {
                    ll_appraise.setVisibility(View.GONE);
                }

                // The four checks below each compare against a single status, so for 12 only
                // ll_willStart becomes visible, and for 15 no panel does.
                if(status==11){
                    ll_jiedan.setVisibility(View.VISIBLE);
                }else {
                    ll_jiedan.setVisibility(View.GONE);
                }
                if(status==12){
                    ll_willStart.setVisibility(View.VISIBLE);
                }else {
                    ll_willStart.setVisibility(View.GONE);
                }
                if(status==13){
                    ll_serveOver.setVisibility(View.VISIBLE);
                }else {
                    ll_serveOver.setVisibility(View.GONE);
                }
                if(status==14){
                    ll_shoukuan.setVisibility(View.VISIBLE);
                }else {
                    ll_shoukuan.setVisibility(View.GONE);
                }


            }catch (Exception e){
                Log.e("receive_data_json",e.getMessage());
            }
        }
        // Tags 2 to 6 are the action replies. Each turns clicks back on and then reloads the order
        // with init_data, which clears clickEnable again until the fresh detail arrives; the new
        // status then decides which panel shows.
        if(requestType==2){
            try {
                clickEnable=true;
                //刷新数据
                init_data();
            }catch (Exception e){
                Log.e("receive_data_json",e.getMessage());
            }
        }
        // Start reply, handled the same way as tag 2.
        if(requestType==3){
            try {
                clickEnable=true;
                //刷新数据
                init_data();
            }catch (Exception e){
                Log.e("receive_data_json",e.getMessage());
            }
        }
        // Cancel reply, handled the same way as tag 2.
        if(requestType==4){
            try {
                clickEnable=true;
                //刷新数据
                init_data();
            }catch (Exception e){
                Log.e("receive_data_json",e.getMessage());
            }
        }
        // Finish reply, handled the same way as tag 2.
        if(requestType==5){
            try {
                clickEnable=true;
                //刷新数据
                init_data();
            }catch (Exception e){
                Log.e("receive_data_json",e.getMessage());
            }
        }
        // Cash-received reply, handled the same way as tag 2.
        if(requestType==6){
            try {
                clickEnable=true;
                //刷新数据
                init_data();
            }catch (Exception e){
                Log.e("receive_data_json",e.getMessage());
            }
        }
    }

    /**
     * 订单状态
     * @param status
     * @return
     */
    private String getStatusTitle(int status){
        // Maps the codes 11 to 19 to a label. Any other code, such as 0 or 20, falls through to
        // 其它.
        if(status==11){
            return "待接单";
        }
        if(status==12){
            return "已接单";
        }
        if(status==13){
            return "服务中";
        }
        if(status==14){
            return "待付款";
        }
        if(status==15){
            return "已付款";
        }
        // Both 15 and 16 show the payment section in receive_data_json.
        if(status==16){
            return "已评价";
        }
        // The three cancel codes differ by who cancelled: the user, the driver or the system. None
        // of them shows an action panel.
        if(status==17){
            return "已取消（用户）";
        }
        if(status==18){
            return "已取消（司机）";
        }
        if(status==19){
            return "已取消（系统）";
        }
        return "其它";
    }
}
