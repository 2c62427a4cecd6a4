/*
 * Builds a list dialog from three parallel arrays indexed by row position. NAMES gives the row
 * text, COLORS the row's mark, and PLATFORMS the value passed to the listener on a tap. The stock
 * ArrayAdapter view fills the text, and the override only paints the image. A tap made before
 * setOnClickListener is dropped.
 */
package com.talrator.billing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Login method chooser of the channel login: QQ, WeChat or guest. Each row shows a colour mark
 * (QQ blue, WeChat green, guest grey) and the platform's name.
 */
public class LoginPlatformDialog extends Dialog {
	public interface OnClickListener {
		void onClick(ePlatform platform);
	}

	/**
	 * The three arrays must keep the same length and order: row i uses entry i of each, so
	 * reordering one alone mislabels a platform.
	 */
	private static final ePlatform[] PLATFORMS = { ePlatform.QQ, ePlatform.WX, ePlatform.Guest };
	private static final String[] NAMES = { "QQ登录", "微信登录", "游客登录" };
	private static final int[] COLORS = { 0xFF1E88E5, 0xFF43A047, 0xFF9E9E9E };

	private OnClickListener listener;

	public LoginPlatformDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_login_platform);
		ListView list = (ListView)findViewById(R.id.dlg_platform_rv);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.item_login_platform, R.id.list_platform_value, NAMES) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView may reuse convertView and sets the name text. The colour is set
				// again every time because a recycled row keeps its old mark.
				View row = super.getView(position, convertView, parent);
				((ImageView)row.findViewById(R.id.list_platform_img)).setImageDrawable(new ColorDrawable(COLORS[position]));
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null listener means the tap is ignored and the dialog stays open.
				if (listener != null)
					listener.onClick(PLATFORMS[position]);
			}
		});
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
}
