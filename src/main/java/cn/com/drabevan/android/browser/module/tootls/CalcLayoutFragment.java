/*
 * Drives the input page of a car purchase calculator hosted by InsuranceCalcActivity. It reads and
 * writes public fields on that activity (chosen model, price, down payment, loan term, calculation
 * type and history ids), which serve as shared state with the result fragment. CALC_TYPE 0 and 1
 * switch between the full-payment and loan layouts through buttons in the activity's own layout,
 * while type 2 hides that tab bar. Starting a calculation copies the inputs into the activity,
 * swaps the before and result fragments, and asks the result fragment to refresh from those
 * fields.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.widget.CustomDialog;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.pc.framwork.utils.app.SoftInputUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

public class CalcLayoutFragment extends BaseFragment {
	protected String TAG = CalcLayoutFragment.class.getSimpleName();
	private LinearLayout carSelectLL, carPriceLL, firstPayLL, creditbackLL,
			belowLL;
	private LinearLayout tabLL;
	private TextView carselectET, firstPayET, creditbackET,begincalculator;
	private EditText carPriceET;
	private Button allBuyBTN, creditBuyBTN;
	private InsuranceCalcActivity mActivity;
	private CustomDialog firstPayLLDialog, creditbackLLDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an InsuranceCalcActivity; any other activity makes this cast throw.
		mActivity = (InsuranceCalcActivity) getActivity();
	}

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		// The view is inflated only once and reused if the layout is loaded again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.calc_fragment, null);
		}
	}

	@Override
	protected void findViewById() {
		carSelectLL = (LinearLayout) findViewById(R.id.carSelectLL);
		carPriceLL = (LinearLayout) findViewById(R.id.carPriceLL);
		firstPayLL = (LinearLayout) findViewById(R.id.firstPayLL);
		creditbackLL = (LinearLayout) findViewById(R.id.creditbackLL);

		carPriceET = (EditText) findViewById(R.id.carPriceET);
		
		carselectET = (TextView) findViewById(R.id.carselectET);
		firstPayET = (TextView) findViewById(R.id.firstPayET);
		creditbackET = (TextView) findViewById(R.id.creditbackET);
		
		belowLL = (LinearLayout) findViewById(R.id.belowLL);
		begincalculator = (TextView) findViewById(R.id.begincalculator);

		// These three views belong to the activity's layout rather than the fragment's, so they
		// are looked up on mActivity.
		allBuyBTN = (Button) mActivity.findViewById(R.id.allBuyBTN);
		creditBuyBTN = (Button) mActivity.findViewById(R.id.creditBuyBTN);
		tabLL = (LinearLayout) mActivity.findViewById(R.id.tabLL);
		belowLL = (LinearLayout) findViewById(R.id.belowLL);
		// The loan rows start hidden, matching the full-payment layout.
		belowLL.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		carSelectLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择车型");
				bundle.putInt("mode", 0);
				IntentUtils.startActivity(mActivity,
						CarSelectorActivity.class, bundle);
				mActivity.IntentType = 0;
			}
		});

		carPriceET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the soft keyboard that was opened for the price field.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mActivity.getWindow()
							.getDecorView().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		firstPayLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both dialogs are created in initDialogData, which init calls, so these clicks
				// depend on init having run.
				firstPayLLDialog.show();
			}
		});
		creditbackLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					creditbackLLDialog.show();
			}
		});
		begincalculator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Types 0 and 1 record one counter id and type 2 another; after that, every type
				// takes the same calculation path.
				if(mActivity.CALC_TYPE==0||mActivity.CALC_TYPE==1){
					CountUtils.incCounterAsyn(mActivity, 118);//计算器全款button click
				}else if(mActivity.CALC_TYPE==2){
					CountUtils.incCounterAsyn(mActivity, 120);//保险计算器计算button click
				}
				beginCalculatorOfBtn();
			}
		});
	}

	@Override
	protected void init() {
		carselectET.setText(mActivity.carSelect);
		carPriceET.setText(mActivity.carPrice);
		carPriceET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// For types 0 and 1 the tab buttons toggle the loan rows and set CALC_TYPE. Type 2 has no
		// tabs, so the bar is hidden.
		if(mActivity.CALC_TYPE != 2){
			allBuyBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					belowLL.setVisibility(View.GONE);
					mActivity.CALC_TYPE = 0;
				}
			});
			creditBuyBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					belowLL.setVisibility(View.VISIBLE);
					mActivity.CALC_TYPE = 1;
				}
			});
		}else{
			tabLL.setVisibility(View.GONE);
		}
		initDialogData();
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When either activity flag is set, the result page is shown at once instead of waiting
		// for a click.
		if (mActivity.isCalcOnstart||mActivity.inHostory) {
			beginCalculator();// 判断从什么界面跳过来的
		}
	}

	/**
	 * Refreshes both fields from the activity's model and price. Clearing and then appending
	 * leaves the caret after the price text.
	 */
	public void notifyDataSetChanged() {
		Log.i("calc_debug", mActivity.carSelect + "  " + mActivity.carPrice);
		carselectET.setText(mActivity.carSelect);
		carPriceET.setText("");
		carPriceET.append(mActivity.carPrice);
	}

	/**
	 * Clears the inputs and the activity's car id, history id and history data, then calls
	 * onDestroy on the result fragment directly.
	 */
	public void reset() {
		carPriceET.setText("");
		carselectET.setText("");
		creditbackET.setText("");
		firstPayET.setText("");
		mActivity.carID =0;
		mActivity.hostoryID=0;
		mActivity.calcHistoryData=null;
		mActivity.resultFragment.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible again, the loan rows are re-synced with CALC_TYPE; type 2 leaves
		// them as they are.
		if(!hidden){
			if (mActivity.CALC_TYPE==0) {
				belowLL.setVisibility(View.GONE);
				mActivity.CALC_TYPE=0;
			} else if (mActivity.CALC_TYPE==1) {
				belowLL.setVisibility(View.VISIBLE);
				mActivity.CALC_TYPE=1;
			} 
		}
	}

	/**
	 * 点击开始计算后跳转前做的事情
	 */
	private void beginCalculatorOfBtn() {
		// canCalc passes if either field is filled, but the price is still required. A chosen
		// model with an empty price gives the no-quote toast and stops, while both fields empty
		// shakes both rows instead.
		if(canCalc()){
			if("".equals(carPriceET.getText().toString().trim())){
				Toast.makeText(mActivity, "暂无报价", Toast.LENGTH_LONG).show();
				return;
			}
			// The fields are copied into the activity before switching, because the result
			// fragment reads them from there.
			mActivity.carSelect = "" + carselectET.getText();// 车型
			mActivity.carPrice = "" + carPriceET.getText();// 裸车价
			mActivity.carFisrtPay = "" + firstPayET.getText();// 首付
			mActivity.carCreditYear = "" + creditbackET.getText();// 年限
			beginCalculator();
		}else{
			YoYo.with(Techniques.Shake).duration(700).playOn(carSelectLL);
			YoYo.with(Techniques.Shake).duration(700).playOn(carPriceLL);
			Toast.makeText(mActivity, "请输入价格或者选择车型", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 显示计算结果
	 */
	private void beginCalculator() {
		FragmentTransaction ft = mActivity.getSupportFragmentManager()
				.beginTransaction();
		ft.show(mActivity.resultFragment);
		ft.hide(mActivity.beforeFragment);		
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved, though the change may then not survive a state restore.
		ft.commitAllowingStateLoss();
		SoftInputUtils.closedSoftInput(mActivity);
		// Runs after the fields are stored, so the result fragment computes from the current
		// values.
		mActivity.resultFragment.notifyDataSetChanged();
	}
	/**
	 * 是否可以计算
	 * @return
	 */
	private boolean canCalc(){
		// Returns false only when both price and model are blank after trimming.
		if("" .equals(carPriceET.getText().toString().trim())&&"".equals(carselectET.getText().toString().trim())){
			return false;
		}
		return true;
	}

	/**
	 * 显示初始化对换框的数据
	 */
	private void initDialogData() {
		// Single-choice grids of three columns, with the first option preselected. The chosen text
		// goes straight into its field, so the down payment is kept as a percentage string such as
		// "30%" and the term as a year count such as "5".
		firstPayLLDialog = new CustomDialog(mActivity, new String[] { "30%",
				"40%", "50%", "60%" }, CustomDialog.ChoiceMode.Single);
		firstPayLLDialog.setNumCol(3);
		firstPayLLDialog.setDefaultPosition(0);
		firstPayLLDialog.setTitleText("请选择首付比例");
		firstPayLLDialog.setResultCallBack(new CustomDialog.ChoiceResult() {

			@Override
			public void getResult(List<String> choiceText) {
				// An empty selection, or an empty first item, leaves the field unchanged.
				if (choiceText.size() == 0||"" .equals(choiceText.get(0))) {
					return;
				} else {
					firstPayET.setText(choiceText.get(0));
				}
			}
		});

		creditbackLLDialog = new CustomDialog(mActivity, new String[] { "1",
				"2", "3", "5" }, CustomDialog.ChoiceMode.Single);
		creditbackLLDialog.setNumCol(3);
		creditbackLLDialog.setDefaultPosition(0);
		creditbackLLDialog.setTitleText("请选择还款年限");
		creditbackLLDialog.setResultCallBack(new CustomDialog.ChoiceResult() {

			@Override
			public void getResult(List<String> choiceText) {
				if (choiceText.size() == 0||"" .equals(choiceText.get(0))) {
					return;
				} else {
					creditbackET.setText(choiceText.get(0));
				}
			}
		});
	}

	@Override
	protected String setRequestTag() {
		// Fixed tag string this page returns to BaseFragment.
		return "计算前页面";
	}
}
