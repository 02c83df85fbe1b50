/*
 * Two-level picker for the province and city where a bank account was opened, returned to the
 * caller as an activity result. requestBankAreas posts an empty form and parses the data.list
 * object into one KeyValues per province, whose key is the province and whose values are its
 * cities. It keeps these in mBankAreas and shows the province names. mCurrentAdapter records which
 * level the single list shows: tapping a province stores it in mProvinceName and swaps in its
 * cities, while tapping a city finishes with both names. At city level, the back key or a toolbar
 * item swaps back to provinces instead of leaving.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import com.lormevio.adapter.StringAdapter;
import com.lormevio.data.KeyValues;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.StringUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseBankAreaActivity extends BaseActivity
{
    private ListView mBankAreaLv;
    private StringAdapter mAreaAdapter;
    private List<KeyValues<String>> mBankAreas;

    /**
     * Allowed values for mCurrentAdapter; the IntDef below lets lint flag any other int assigned
     * to it.
     */
    public static final int ADAPTER_PROVINCE_LEVEL = 1;

    public static final int ADAPTER_CITY_LEVEL = 2;

    /**
     * 记录当前 ListView 的 Adapter 是显示省份，还是显示城市
     */
    @IntDef({ADAPTER_PROVINCE_LEVEL, ADAPTER_CITY_LEVEL})
    public @interface ADAPTER_TYPE
    {
    }

    /**
     * Starts at province level because the first data shown is the province list.
     */
    @ADAPTER_TYPE
    private int mCurrentAdapter = ADAPTER_PROVINCE_LEVEL;
    // 当前选中的省份
    private String mProvinceName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_area);
        initToolbar();
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // At city level, any toolbar item, including the up arrow, rebuilds the province list from
        // the cached mBankAreas instead of closing, so no new request is made.
        if (mCurrentAdapter == ADAPTER_CITY_LEVEL)
        {
            //显示省份页面
            mAreaAdapter.setAdapterData(getProvinces(mBankAreas));
            mCurrentAdapter = ADAPTER_PROVINCE_LEVEL;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Matches the toolbar behaviour: at city level the first back press returns to provinces,
        // and only a press at province level leaves the screen.
        if (mCurrentAdapter == ADAPTER_CITY_LEVEL)
        {
            //显示省份页面
            mAreaAdapter.setAdapterData(getProvinces(mBankAreas));
            mCurrentAdapter = ADAPTER_PROVINCE_LEVEL;
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void initToolbar()
    {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("开户地区");
    }

    private void initView()
    {
        ImageView emptyView = (ImageView) findViewById(R.id.bank_area_empty_view);
        mBankAreaLv = (ListView) findViewById(R.id.lv_bank_area);
        mBankAreaLv.setEmptyView(emptyView);
        mAreaAdapter = new StringAdapter(this, R.layout.list_simple_item);
        mAreaAdapter.setOnStringSelectedListener(new StringAdapter.OnStringSelectedListener()
        {
            @Override
            public void onStringSelected(String content)
            {

                // Both levels share one listener, so mCurrentAdapter decides whether content is a
                // province or a city name.
                if (mCurrentAdapter == ADAPTER_PROVINCE_LEVEL)
                {
                    // Saved here because a city row carries only the city name, while
                    // backLoanBankCardActivity must return the province as well.
                    mProvinceName = content;
                    mAreaAdapter.setAdapterData(getCities(content, mBankAreas));
                    mCurrentAdapter = ADAPTER_CITY_LEVEL;
                }
                else if (mCurrentAdapter == ADAPTER_CITY_LEVEL)
                {
                    backLoanBankCardActivity(content);
                }
            }
        });
        mBankAreaLv.setAdapter(mAreaAdapter);
    }

    private void initData()
    {
        // Starts empty so getProvinces yields an empty list if back is pressed before the response
        // arrives.
        mBankAreas = new ArrayList<>();
        requestBankAreas();
    }

    private void requestBankAreas()
    {
        showDialog();

        String url = Config.getInstanceConfig(this).getXiaoYingCity();
        // No fields are added, so the POST sends no parameters.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface()
        {
            @Override
            public void postResult(RequestMsg requestMsg)
            {
                // Dismissed before branching so the success path, the parse-error path and the
                // error-code path all close the progress dialog.
                dismissDialog();
                // Only code 1 counts as success. Any other code passes the server's description to
                // showToast together with the generic error string id.
                if (requestMsg.getCode() == 1)
                {
                    try
                    {
                        JSONObject resultObject = requestMsg.getResult();
                        JSONObject dataObject = resultObject.optJSONObject("data");
                        JSONObject listObject = dataObject.optJSONObject("list");

                        // Each key of list is a province. For example, {"A":["a1","a2"]} becomes
                        // one KeyValues with key "A" and values {0:"a1", 1:"a2"}.
                        Iterator<String> keys = listObject.keys();
                        while (keys.hasNext())
                        {
                            KeyValues<String> bankArea = new KeyValues<>();
                            String key = keys.next();
                            bankArea.key = key;
                            SparseArray<String> values = new SparseArray<>();
                            JSONArray array = listObject.optJSONArray(key);
                            for (int i = 0; i < array.length(); i++)
                            {
                                String city = array.getString(i);
                                // Appending with increasing indices keeps the SparseArray in the
                                // same order as the cities in the JSON array.
                                values.append(i, city);
                            }

                            bankArea.values = values;
                            mBankAreas.add(bankArea);
                        }

                        mAreaAdapter.setAdapterData(getProvinces(mBankAreas));

                    } catch (Exception ignored)
                    {
                        // A missing data or list object, or a value that is not an array, throws
                        // inside the try, and the whole parse falls back to the generic error
                        // toast. Areas added before the failure stay in mBankAreas but are not
                        // shown.
                        showToast(getString(R.string.gjj_friendly_error_toast), R.string.gjj_friendly_error_toast);
                    }

                }
                else
                {
                    showToast(requestMsg.getDesc(), R.string.gjj_friendly_error_toast);
                }

            }
        });

    }

    /**
     * 获取省列表
     *
     * @param bankAreas 银行卡开户地区列表
     *
     * @return 省份名称列表，无数据时返回空列表
     */
    private List<String> getProvinces(List<KeyValues<String>> bankAreas)
    {
        List<String> provinces = new ArrayList<>();
        // Skips null entries and entries with a null or empty key, so only usable province names
        // remain, in the order of mBankAreas.
        if (!ExtendUtil.isListNullOrEmpty(bankAreas))
        {
            for (KeyValues<String> value : bankAreas)
            {
                if (value == null)
                {
                    continue;
                }
                String key = value.key;
                if (!StringUtil.isNullOrEmpty(key))
                {
                    provinces.add(key);
                }
            }
        }
        return provinces;
    }

    /**
     * @param cityName 省份名称
     * @param bankAreas  银行卡开户地区列表
     *
     * @return 该省份下的城市列表，找不到时返回null
     */
    private List<String> getCities(String cityName, List<KeyValues<String>> bankAreas)
    {
        // Returns the cities of the first entry whose key equals the given name exactly,
        // converting its SparseArray through ExtendUtil.asList.
        if (!StringUtil.isNullOrEmpty(cityName) && !ExtendUtil.isListNullOrEmpty(bankAreas))
        {
            for (KeyValues<String> values : bankAreas)
            {
                if (values != null && cityName.equals(values.key))
                {
                    return ExtendUtil.asList(values.values);
                }
            }
        }
        return null;
    }


    /**
     * 返回申请贷款发送银行卡开户地区
     *
     * @param bankCity 银行卡城市
     */
    private void backLoanBankCardActivity(String bankCity)
    {
        Intent intent = new Intent(this, LoanBankCardActivity.class);
        // The caller reads the province and city from the "BANK_PROVINCE" and "BANK_CITY" extras
        // in onActivityResult.
        intent.putExtra("BANK_PROVINCE", mProvinceName);
        intent.putExtra("BANK_CITY", bankCity);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
