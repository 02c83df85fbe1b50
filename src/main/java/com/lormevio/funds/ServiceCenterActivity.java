/*
 * Shows every service entry grouped under headings, loaded from the server on each pull-to-refresh
 * and once automatically on open. loadData posts the current home skin type and decodes the
 * "results.entrys" array into groups. updateContentView rebuilds the whole group container from
 * that list, adding one header and a three-column grid of entries per group. The grid's look
 * follows the same skin type.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapers.HomeEntryAdapter;
import com.lormevio.data.GjjServiceCenterData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RecycleViewDivider;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.List;

import org.json.JSONArray;

public class ServiceCenterActivity extends BaseActivity {

	private RefreshLayout mRefreshLayout;
	private LinearLayout mGroupLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_center);
		initView();
	}

	private void initView(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("全部服务");

		mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
		// The listener is registered before autoRefresh so the refresh started below can reach
		// loadData.
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		mRefreshLayout.autoRefresh();

		mGroupLayout = (LinearLayout) findViewById(R.id.group_layout);
	}

	private void loadData(){
		// When offline no request is made, and the refresh indicator is ended at once.
		if(isNetConneted()) {
			String url = Config.getInstanceConfig(this).getURL_SERVICE_ALL();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			// The skin value controls which set of services the server returns and matches the
			// adapter mode chosen in updateContentView.
			builder.add("skin", String.valueOf(LormevioFund.getHomeFragmentType()));
			OkhttpUtils.postRequest(this, url, builder, new CyHttpInterface() {
				@Override
				public void postResult(RequestMsg result) {
					// Ends the refresh indicator before the result is parsed, so it stops even
					// when parsing fails or the result is an error.
					mRefreshLayout.refreshComplete(null);
					try {
						if(result.getCode() == 1){
							// Missing "results" or "entrys" leaves the current groups on screen,
							// with no message.
							if(result.getResult() != null && result.getResult().optJSONObject("results") != null){
								JSONArray entrysArr = result.getResult().optJSONObject("results").optJSONArray("entrys");
								if(entrysArr != null){
									List<GjjServiceCenterData> serviceGroupList = JsonUtil.decodeToList(entrysArr.toString(), GjjServiceCenterData.class);
									updateContentView(serviceGroupList);
								}
							}
						} else {
							showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
						}
					} catch (JsonSyntaxException e){
						showToast(getString(R.string.gjj_friendly_error_toast));
					}
				}
			});
		} else {
			mRefreshLayout.refreshComplete(null);
		}
	}

	private void updateContentView(List<GjjServiceCenterData> serviceGroupList){
		// A null or empty list keeps the previous groups rather than clearing the screen. A
		// non-empty list replaces all of them.
		if(serviceGroupList != null && serviceGroupList.size() > 0){
			mGroupLayout.removeAllViews();
			for(GjjServiceCenterData groupData : serviceGroupList){
				View convertView = LayoutInflater.from(this).inflate(R.layout.group_service_center_item, null);
				TextView headerView = (TextView) convertView.findViewById(R.id.gjj_service_header);
				RecyclerView entryList = (RecyclerView) convertView.findViewById(R.id.gjj_service_entry);

				headerView.setText(groupData.getFirsttitle());
				mGroupLayout.addView(convertView);

				// Two dividers with arguments 0 and 1 and a size of 3 separate cells in the
				// three-column grid.
				entryList.addItemDecoration(new RecycleViewDivider(this, 0, 3));
				entryList.addItemDecoration(new RecycleViewDivider(this, 1, 3));
				entryList.setLayoutManager(new GridLayoutManager(this, 3));
				HomeEntryAdapter entryAdapter = new HomeEntryAdapter(this, getSupportFragmentManager(), null,
						LormevioFund.getHomeFragmentType() == 0 ? FundMainEntrysFragment.MainEntrysMode.Default
								: FundMainEntrysFragment.MainEntrysMode.MultColor);
				entryList.setAdapter(entryAdapter);
				entryList.setItemAnimator(new DefaultItemAnimator());

				Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
				LayoutAnimationController lac = new LayoutAnimationController(animation);
				// Each grid child starts its bottom-in animation 0.4 of the animation's duration
				// after the previous one, in normal order.
				lac.setDelay((float) 0.4);
				lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
				entryList.setLayoutAnimation(lac);

				// Data is supplied after the layout animation is set, so the first layout of the
				// entries plays it.
				entryAdapter.resetData(groupData.getContent());
			}
		}
	}

}
