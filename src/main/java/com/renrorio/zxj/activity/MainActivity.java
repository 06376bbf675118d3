/*
 * Builds the tab host with one child activity per tab, in the order home, merchant, goods, news,
 * more, and selects the starting tab from Constant.tableindex.
 */
package com.renrorio.zxj.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.renrorio.zxj.R;
import com.renrorio.zxj.application.StsApplication;
import com.renrorio.zxj.constant.Constant;

/**
 * 主界面：五个标签页（首页、商家、商品、资讯、更多），打开时选中 Constant.tableindex。
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	TabHost tabHost;
	StsApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);
		// Registered so that exitSystem from any tab also finishes this host.
		app = (StsApplication) getApplication();
		app.register(this);

		tabHost = getTabHost();
		addTab("home", R.string.tab_home, HomeActivity.class);
		addTab("merchant", R.string.tab_merchant, MerchantListActivity.class);
		addTab("goods", R.string.tab_goods, BuyGoodsActivity.class);
		addTab("information", R.string.tab_information, InformationListActivity.class);
		addTab("more", R.string.tab_more, MoreActivity.class);
		// tableindex is a position in the order the tabs were added above, so 0 is home and 4 is
		// more.
		tabHost.setCurrentTab(Constant.tableindex);
	}

	/**
	 * tag names the tab, label is a string resource id for its indicator, and cls is launched as
	 * the tab's content.
	 */
	private void addTab(String tag, int label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, cls)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		app.unregister(this);
	}
}
