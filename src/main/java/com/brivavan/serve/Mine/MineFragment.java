/*
 * Shows the signed-in user's profile page and handles logout. bind_var looks up the views, sets
 * the version label and then attaches click handlers that open the order list, statistics and
 * driver-map screens or start logout. onActivityCreated fills the name and phone from the user
 * JSON kept in the "FrontUser" preferences under "data_str". Logout asks for confirmation, posts a
 * logout request with the stored userCode, then clears the activity stack and the preferences and
 * opens the login screen. clickEnable is cleared while the logout request is pending and set again
 * when the response with code 1 is handled.
 */
package com.brivavan.serve.Mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavan.serve.BaseFragment;
import com.brivavan.serve.R;
import com.brivavan.serve.RegisterLogin.denglu_ac;
import com.brivavan.serve.common.CustomDialog;
import com.brivavan.serve.common.MyCommon;
import com.brivavan.serve.common.xj_AM_Base;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    private String TAG = MineFragment.class.getSimpleName();
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_order;
    private TextView tv_sijimap;

    private TextView tv_version;
    private TextView tv_out;
    private RelativeLayout rl_tongji;

    @Override
    protected View bindLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    protected void bind_var(View view) {
        tv_name = view.findViewById(R.id.tv_name);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_order = view.findViewById(R.id.tv_order);
        tv_sijimap = view.findViewById(R.id.tv_sijimap);

        tv_version = view.findViewById(R.id.tv_version);
        tv_out = view.findViewById(R.id.tv_out);
        rl_tongji = view.findViewById(R.id.rl_tongji);

        // The version label is set once here; the name and phone labels are filled later, in
        // onActivityCreated.
        tv_version.setText(MyCommon.getVersionName(mContext));

        // Listeners are attached only after every field above is assigned, since the handlers are
        // set on tv_order, rl_tongji, tv_sijimap and tv_out.
        bind_event();
    }

    private void bind_event() {
        tv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,Order2Activity.class));
            }
        });
        rl_tongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,Tongji2Activity.class);
                startActivity(intent);
            }
        });
        tv_sijimap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,SijiActivity.class));
            }
        });
        tv_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuichu();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG,"onActivityCreated");
        // Expects a JSON object shaped like {"user": {"name": ..., "phone": ...}}. Both values are
        // read before either label is set, so a missing or malformed stored value or a missing key
        // leaves both labels with their layout text, and the exception is only logged.
        String data_str = MyCommon.get_sp(getContext(), "FrontUser", "data_str");
        try {
            JSONObject object = new JSONObject(data_str);
            JSONObject user = object.getJSONObject("user");
            String phone = user.getString("phone");
            String name = user.getString("name");

            tv_name.setText(name);
            tv_phone.setText(phone);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a two-button confirmation dialog: cancel only dismisses it, while confirm runs the
     * whole logout sequence.
     */
    protected void tuichu() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("确认退出吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // tuichu_do runs before clear_sp below, so the request arguments are built from
                // the userCode still stored under "FrontUser" when that call is made.
                tuichu_do();
                xj_AM_Base.getScreenManager().popAllActivity();
                MyCommon.clear_sp(getActivity(),"FrontUser");
                Intent intent = new Intent(getActivity(), denglu_ac.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the logout request. If the stored data can't be parsed, userCode stays an empty string
     * and the request is still posted with it.
     */
    private void tuichu_do() {
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);
        String data_str = MyCommon.get_sp(getContext(), "FrontUser", "data_str");
        String userCode = "";
        try {
            JSONObject object = new JSONObject(data_str);
            JSONObject user = object.getJSONObject("user");
            userCode = user.getString("userCode");
        }catch (Exception e){
            e.printStackTrace();
        }

        JSONObject arg = new JSONObject();
        try {
            arg.put("timeStr",timeStr);
            arg.put("from","table");
            arg.put("sign",sign);
            arg.put("userCode",userCode);
        }catch (Exception e){
            e.printStackTrace();
        }
        // clickEnable is set back to true in receive_data_json when the response with code 1
        // arrives.
        clickEnable = false;
        com_post_data_json_hidden(MyCommon.getHttpUrl("User/LoginOut"),arg,1);
    }

    @Override
    protected void receive_data_json(Object Obj, int what) {
        // Code 1 is the value tuichu_do passes with the logout post. The response body is not
        // read; only clickEnable is restored.
        if (what == 1) {
            try {
                clickEnable = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
