/*
 * Shows the parameter comparison for the car models whose comma-joined ids arrive in the "ids"
 * intent extra. The ids go to a CarModelContrastResultFragment placed in the layout's container.
 * The activity implements CarParamsInterface: setModelParamGuide fills a grid of parameter group
 * names inside a sliding layer, and onGroupChanged puts the current group name on the right
 * action-bar button. Tapping a grid item passes its position to the fragment and closes the layer,
 * and models added through the event bus are forwarded to the fragment.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.event.AddCarModelVsEvent;
import cn.com.drabevan.android.browser.bean.event.AddToCompareEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.ParamGridAdapter;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarModelContrastResultFragment;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarParamsInterface;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.List;

public class CarModelContrastResultActivity extends CustomActionBarActivity implements View.OnClickListener, CarParamsInterface {

    private static final String TAG = CarModelContrastResultActivity.class.getSimpleName();

    private TextView mTitleTV = null;

    private CarModelContrastResultFragment carModelContrastResultFragment;

    private Button mTopLeftBtn = null, mTopRightBtn = null;

    /**
     * Stays empty unless findView reads the extra; a missing extra makes it null.
     */
    private String ids = "";

    private SlidingLayer mSlidingLayer = null;

    private GridView mGridView = null;

    private ParamGridAdapter mModelParamAdapter = null;

    private List<String> paramsGuideStrings;

    private int curPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carmodel_contrast_result_layout);
        Logs.d(TAG, "-------onCreate-------");
        // findView must run before the fragment is built because it reads ids; initData creates
        // mModelParamAdapter, which the CarParamsInterface callbacks use.
        findView();
        initData();
        carModelContrastResultFragment = CarModelContrastResultFragment.newInstance(ids);
        // commitAllowingStateLoss commits even after the state has been saved, at the cost that
        // the transaction may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.carParamFragment_layout, carModelContrastResultFragment).commitAllowingStateLoss();
        // Registering enables onEvent and is paired with the unregister in onDestroy.
        BusProvider.getEventBusInstance().register(this);
    }


    @Override
    public void setModelParamGuide(List<String> data) {
        // The list is kept so that onGroupChanged can take its button title from it.
        paramsGuideStrings = data;
        mModelParamAdapter.resetData(data);
        mModelParamAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupChanged(int position) {
        // Clears any icon on the right button before setting its text. Example: with groups A and
        // B, position 1 shows B; position 5, or no groups yet, falls back to the default guide
        // text.
        mTopRightBtn.setCompoundDrawables(null, null, null, null);
        if (paramsGuideStrings != null && paramsGuideStrings.size() > 0 && paramsGuideStrings.size() > position) {
            mTopRightBtn.setText(paramsGuideStrings.get(position));
        } else {
            mTopRightBtn.setText(R.string.param_guide_txt);
        }
        // Stored and passed to the grid adapter, which is then redrawn.
        curPosition = position;
        mModelParamAdapter.setCurPosition(curPosition);
        mModelParamAdapter.notifyDataSetChanged();
    }


    private void findView() {
        Intent intent = getIntent();
        if (intent != null) {
            ids = intent.getStringExtra("ids");
        }
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        mTitleTV = actionBar.getTitleTV();
        mTopLeftBtn = actionBar.getActionLeftIV();
        mTopRightBtn = actionBar.getActionRightIV();
        mTopLeftBtn.setText(R.string.return_text);
        mTopRightBtn.setText(R.string.param_guide_txt);
        mTopLeftBtn.setVisibility(View.VISIBLE);
        mTopRightBtn.setVisibility(View.VISIBLE);
        mTopLeftBtn.setOnClickListener(this);
        mTopRightBtn.setOnClickListener(this);
        mTitleTV.setText(R.string.vs_result_txt);

        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
        mSlidingLayer.setStickTo(-1);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
        // Aligns the layer to the parent's right edge with a 70 dp left margin, converted to
        // pixels for this screen.
        rlp.setMargins(DisplayUtils.convertDIP2PX(getApplicationContext(), 70), 0, 0, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSlidingLayer.setLayoutParams(rlp);

    }


    private void initData() {
        mGridView = (GridView) findViewById(R.id.gridview);
        mModelParamAdapter = new ParamGridAdapter(getApplicationContext());
        mGridView.setAdapter(mModelParamAdapter);
        mGridView.setOnItemClickListener(paramLayerItemListener);
    }


    public void addVs() {
        // Counts the stored selected contrast models; at 10 or more the selector is not opened and
        // a toast is shown, matching the adapter's limit of 10.
        int count = InfoSubsDBManager.getInstance(getApplicationContext()).getCarModelContrastSelectedCount();
        if (count < 10) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择车型");
            bundle.putInt("mode", 3);

            bundle.putInt("fromType", -1);


            IntentUtils.startActivity(this, CarSelectorActivity.class, bundle);
        } else {
            Toast.makeText(getApplicationContext(), R.string.carmodel_add_failure_txt, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for configuration changes the activity handles itself; it logs and leaves the
        // layout as is.
        super.onConfigurationChanged(newConfig);
        Logs.d(TAG, "configChanges");
    }


    public void onEvent(AddCarModelVsEvent event) {
        if (event != null) {
            // The new id goes straight to the existing fragment rather than recreating it;
            // AddToCompareEvent(1) with the same id is then reposted, as on the list screen.
            carModelContrastResultFragment.addVs(event.getModelId());
            BusProvider.getEventBusInstance().post(new AddToCompareEvent(1, event.getModelId()));
        }
    }


    private String getIds() {
        // Reads the selected contrast ids from the database rather than from the intent extra.
        String ids = InfoSubsDBManager.getInstance(getApplicationContext()).getCarModelContrastSelectedIds();
        return ids;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }


    AdapterView.OnItemClickListener paramLayerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The grid position is passed to the fragment's onParamsChangedEvent; the layer closes
            // whether or not the adapter exists.
            if (mModelParamAdapter != null) {
                carModelContrastResultFragment.onParamsChangedEvent(position);
            }
            mSlidingLayer.closeLayer(true);
        }
    };

    @Override
    public void onClick(View view) {
        // Left finishes the activity; right opens the sliding layer if it is closed and closes it
        // if it is open.
        switch (view.getId()) {
            case R.id.actionLeftIV: {
                this.finish();
                break;
            }
            case R.id.actionRightIV: {
                if (mSlidingLayer.isOpened()) {
                    mSlidingLayer.closeLayer(true);
                } else {
                    mSlidingLayer.openLayer(true);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Analytics page timing starts here and ends in onPause.
        super.onResume();
        Mofang.onResume(this, "参配对比页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
