/*
 * Backs a list of walking routes taken from a search result, one row per route. setWalkRoutes
 * keeps the result's route list. getView shows distance and duration on the first line and the
 * route's first step instruction on the second. Until routes are set, the count is zero and
 * getItem returns null.
 */
package com.brivavan.serve.Navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.lbssearch.object.result.WalkingResultObject;
import com.brivavan.serve.R;

import java.util.List;

public class RoadPlanAdapter extends BaseAdapter
{

	private Context mContext;
	private List<WalkingResultObject.Route> walkRoutes;

	public RoadPlanAdapter(Context c)
	{
		mContext = c;
	}

	public void setWalkRoutes(WalkingResultObject routes)
	{
		// Keeps the result's own list instead of a copy, and the argument and its result must be
		// non-null.
		walkRoutes = routes.result.routes;
	}

	public List<WalkingResultObject.Route> getWalkRoutes()
	{
		return walkRoutes;
	}

	@Override
	public int getCount()
	{
		if (walkRoutes != null)
		{
			return walkRoutes.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position)
	{
		if (walkRoutes != null)
		{
			return walkRoutes.get(position);
		}
		else
		{
			return null;
		}

	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// Rows are recycled: a new view is inflated only when none is offered, and its holder
		// rides along in the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.suggestion_list_item, null);
			holder.label = convertView.findViewById(R.id.label);
			holder.desc = convertView.findViewById(R.id.desc);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		String distance = "";
		String duration = "";
		String desc = "";
		if (walkRoutes != null)
		{
			WalkingResultObject.Route route = walkRoutes.get(position);
			distance = getDistance(route.distance);
			duration = getDuration(route.duration);
			distance = "距离：" + distance + ", 预计用时：" + duration;
			// A route without steps gets a placeholder text in place of an instruction preview.
			if (route.steps != null && route.steps.size() > 0)
			{
				desc = route.steps.get(0).instruction + "... ...";
			}
			else
			{
				desc = "暂无详情";
			}
		}
		holder.label.setText(distance);
		holder.desc.setText(desc);
		return convertView;
	}

	protected String getDistance(float distance)
	{
		String dis = null;
		if (distance < 1000)
		{
			// Below 1000 the value is truncated to whole meters, for example 999.9 becomes "999米".
			dis = Integer.toString((int) distance) + "米";
		}
		else
		{
			// Truncates to two decimals of kilometers without rounding, for example 1234.5 gives
			// 123.45, then 123, then 1.23 and finally "1.23千米".
			dis = Float.toString((int) (distance / 10) / 100f) + "千米";
		}
		return dis;
	}

	protected String getDuration(float duration)
	{
		String time = null;
		if (duration < 60)
		{
			time = Integer.toString((int) duration) + "分钟";
		}
		else
		{
			// The input is treated as minutes, for example 135 gives 2 hours and 15 minutes, shown
			// as "2小时15分钟".
			time = Integer.toString((int) (duration / 60)) + "小时" + Integer.toString((int) (duration % 60)) + "分钟";
		}
		return time;
	}

	class ViewHolder
	{
		TextView label;
		TextView desc;
	}

}
