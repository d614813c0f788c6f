/*
 * Binds a list of per-app energy usage entries to list rows. Each row shows the app's icon and
 * name, its percent rounded to two decimals, a progress bar and a running or stopped label. Rows
 * are recycled through a holder stored in each row's tag. For a running app, tapping the label
 * opens that app's system details screen. setItems swaps in a new list and tells the list view to
 * redraw.
 */
package com.welvevik.battery.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevik.battery.model.AppUsage;
import com.welvevik.battery.myview.CustomProgressBar;
import com.welvevik.battery.saver.R;

import java.math.BigDecimal;
import java.util.List;

public class StatisticsAdapter extends BaseAdapter {
	
	private Context context;
	private List<AppUsage> items;
	
	public StatisticsAdapter(Context context, List<AppUsage> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Null is accepted here, and getCount then reports zero rows.
	 */
	public void setItems(List<AppUsage> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On a row's first use, inflate it and cache its child views in a holder tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.statistics_item, null);
			holder.icon = convertView.findViewById(R.id.vater_appIcon);
			holder.name = convertView.findViewById(R.id.vater_appName);
			holder.percent = convertView.findViewById(R.id.vater_appPercent);
			holder.progress = convertView.findViewById(R.id.vater_appProgress);
			holder.state = convertView.findViewById(R.id.vater_appState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AppUsage app = items.get(position);
		holder.icon.setImageDrawable(app.icon);
		holder.name.setText(app.label);
		holder.percent.setText(roundPercent(app.percent)+"%");
		// The bar gets the percent rounded up, so a small nonzero share such as 0.3 shows as 1
		// instead of an empty bar.
		int per = (int) Math.ceil(app.percent);
		holder.progress.setProgress(per);
		if(!app.running){
			holder.state.setText(R.string.stop);
			holder.state.setClickable(false);
		}else{
			holder.state.setClickable(true);
			holder.state.setText(R.string.running);
			// The listener captures this row's app, so it is set again on every bind of a running
			// app.
			holder.state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starting the settings screen can throw, for example when no activity handles
					// it, and the failure is only logged.
					try {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", app.packageName, null));
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Rounds half up to two decimals through BigDecimal, for example 3.14159 becomes 3.14.
	 */
	private float roundPercent(float percent) {
		return new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	class ViewHolder {
		ImageView icon;
		TextView name, percent;
		CustomProgressBar progress;
		TextView state;
	}
}
