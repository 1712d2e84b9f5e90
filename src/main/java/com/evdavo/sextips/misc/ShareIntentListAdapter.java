/*
 * Fills each list row with a ResolveInfo's icon and label. getView reuses the recycled row or
 * inflates layoutId, then loads both through the package manager on every call. Items are held as
 * Object and cast back to ResolveInfo, so the array must contain only ResolveInfo entries.
 */
package com.evdavo.sextips.misc;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavo.sextips.R;

/** Rows of the "Share with..." dialog: each target's icon and label. */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private final Activity context;
	private final int layoutId;

	public ShareIntentListAdapter(Activity context, int layoutId, Object[] items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the first rows that fill the list are inflated, and later rows reuse them; the
		// layout must contain R.id.logo and R.id.text1.
		View row = convertView != null ? convertView : context
				.getLayoutInflater().inflate(layoutId, parent, false);
		ResolveInfo info = (ResolveInfo) getItem(position);
		PackageManager pm = context.getPackageManager();
		((ImageView) row.findViewById(R.id.logo)).setImageDrawable(info.loadIcon(pm));
		((TextView) row.findViewById(R.id.text1)).setText(info.loadLabel(pm));
		return row;
	}
}
