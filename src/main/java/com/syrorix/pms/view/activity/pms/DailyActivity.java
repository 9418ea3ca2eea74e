/*
 * Shows a form for creating or editing one daily work record (project, module, work day, cost and
 * remark) and hands cost checks and submission to the presenter built in onCreate. onCreate runs
 * initView before initData, because initData writes into the views and may disable them. It then
 * subscribes to RxBus streams of ProjectInfo, ModuleInfo and Date that refill the form when those
 * objects are posted. The chosen project and module ids are kept in the tags of textView1 and
 * textView2, and the getters read the form back from the views. The last chosen project is stored
 * per user in shared preferences, and its module list is fetched so that a module is preset when
 * the project has none or exactly one.
 */
package com.syrorix.pms.view.activity.pms;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.DailyInfo;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.util.DialogUtil;
import com.syrorix.pms.presenter.api.pms.IDailyPresenter;
import com.syrorix.pms.presenter.compl.pms.DailyPresenterCompl;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.pms.view.api.pms.IDailyView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class DailyActivity extends ProgressActivity implements View.OnClickListener, IDailyView, ISubmitView {

	/**
	 * textView1 shows the project, textView2 the module and textView3 the work day; the first two
	 * also carry the selected ids as view tags, which getProjectId and getModuleId read.
	 */
	private TextView textView1, textView2, textView3;
	/**
	 * editText1 holds the cost figure and editText2 the remark text.
	 */
	private EditText editText1, editText2;
	private FloatingActionButton fab;
	private ImageButton minusBtn, plusBtn;

	/**
	 * Read from preferences in initData and used as a prefix on every project preference key, so
	 * each user keeps a separate last project.
	 */
	private String userId = "";
	private ProjectInfo pi = null;// 传给MyModuleListActivity
	/**
	 * The record being edited; for a new record it is an empty DailyInfo, and an empty id is how
	 * the code tells the two cases apart.
	 */
	private DailyInfo di = null;
	private TextWatcher textWatcher = null;
	private IDailyPresenter dailyPresenter = null;
	/**
	 * The loading dialog currently shown; it is set back to null after each dismiss so the next
	 * showLoadingProgress builds a fresh one.
	 */
	private LoadingProgress lp = null;

	/**
	 * Opens a DatePicker seeded from the "yyyy-MM-dd" text and writes the confirmed date back into
	 * textView3.
	 */
	private void openDatePikerDialog(String date) {
		try {
			DatePicker datePicker = new DatePicker(this);
			// The date range is limited only when a date string is given; with an empty string the
			// picker opens unrestricted at its default date.
			if (!TextUtils.isEmpty(date)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				Date dateTmp = sdf.parse(date);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateTmp);
				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

				// 设置DatePicker控件日期区间为前一年和当前时间
				datePicker.setMaxDate(LocalDate.now().toDate().getTime());// 设置当前时间为最大时间
				// If the current year is Y, the picker allows dates from January 1 of Y-1 through
				// today.
				datePicker.setMinDate(LocalDate.now().minusYears(1).withMonthOfYear(1).withDayOfMonth(1).toDate().getTime());// 设置去年的1月1日为最小时间
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(datePicker);
			builder.setNegativeButton(getString(R.string.pms_cancel), null);
			builder.setPositiveButton(getString(R.string.pms_confirm), (dialog, which) -> {
				if (DoubleClickUtils.isDoubleClick(500)) {
					return;
				}
				// DatePicker months are 0-based, so getMonth() 2 is written as "03" after the +1.
				textView3.setText(String.format(Locale.CHINA, "%d-%02d-%02d", datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth()));
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {
		// Only an existing record arrives through the "data" extra; without it the screen starts a
		// new daily.
		di = (DailyInfo) getIntent().getSerializableExtra("data");
		if (di == null) {
			di = new DailyInfo();
			setSwipeBackEnable(true);// 侧滑返回
			setDisplayHomeAsUpEnabled(true);// 设置home显示返回箭头
			setTitle(getString(R.string.pms_daily));
		} else {
			setSwipeBackEnable(true);// 侧滑返回
			setDisplayHomeAsUpEnabled(true);// 设置home显示返回箭头
			setTitle(getString(R.string.pms_update_daily));

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			try {
				// If the work day fails to parse, cal stays at the current time, so the lock check
				// below does not fire.
				Date dateTmp = simpleDateFormat.parse(di.getWorkDay());
				cal.setTimeInMillis(dateTmp.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 判断日报日期是否早于去年
			if (LocalDateTime.now().minusYears(1).getYear() > cal.get(Calendar.YEAR)) {
				// With current year Y, a work day in Y-2 or earlier makes the form read-only and
				// hides the submit button, while Y-1 stays editable.
				SnackBarUtils.infoShort(fab, getString(R.string.pms_daily_day_error_msg));
				textView1.setEnabled(false);
				textView2.setEnabled(false);
				textView3.setEnabled(false);
				editText1.setEnabled(false);
				editText2.setEnabled(false);
				minusBtn.setVisibility(View.GONE);
				plusBtn.setVisibility(View.GONE);
				fab.hide();
			}
		}

		// Preferences hold the last project chosen through the RxBus handler in onCreate; roles
		// are stored as one string that is split on "#" below.
		userId = SharedPreferenceUtils.get(this, "user_id", "");
		String projectId = SharedPreferenceUtils.get(this, userId + "project_id", "");
		String projectName = SharedPreferenceUtils.get(this, userId + "project_name", "");
		String projectRole = SharedPreferenceUtils.get(this, userId + "project_role", "");

		// Passed as the "data" extra to MyModuleListActivity, so it must carry the current project
		// id before the module picker is opened.
		pi = new ProjectInfo();
		// A daily opened for editing keeps its own project and module: the last project's modules are not asked for.
		if (!TextUtils.isEmpty(projectId) && TextUtils.isEmpty(di.getId())) {
			textView1.setTag(projectId);
			pi.setId(projectId);

			RetrofitClient.getInstance().create(PmsApiService.class).modules(projectId, userId).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<ArrayList<ModuleInfo>>>() {

				@Override
				public void onSubscribe(Disposable disposable) {
					DailyActivity.this.markDisposable(disposable);
					DailyActivity.this.showLoadingProgress();
				}

				@Override
				public void onNext(Result<ArrayList<ModuleInfo>> result) {
					// The list is used only when the result code is 200; with two or more modules
					// textView2 is left unchanged for the user to pick.
					if (result.getRet() == 200 && result.getData() != null) {
						if (result.getData().size() == 0) {
							textView2.setText(getString(R.string.pms_wu));
							textView2.setTag("");

						} else if (result.getData().size() == 1) {
							// A single module is preselected, with its id placed in the tag that
							// getModuleId returns.
							textView2.setText(result.getData().get(0).getName());
							textView2.setTag(result.getData().get(0).getId());
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					DailyActivity.this.loadingProgressDismiss();
				}

				@Override
				public void onComplete() {
					DailyActivity.this.loadingProgressDismiss();
				}
			});
		}

		if (!TextUtils.isEmpty(projectName)) {
			textView1.setText(projectName);
			pi.setName(projectName);
		}

		if (!TextUtils.isEmpty(projectRole)) {
			pi.setRoles(Arrays.asList(projectRole.split("#")));
		}

		// Values from the record come after the preference values, so when editing, the record's
		// own project replaces the last chosen one.
		if (!TextUtils.isEmpty(di.getProjectName())) {
			textView1.setText(di.getProjectName());// 回填项目名
			pi.setName(di.getProjectName());
		}
		if (!TextUtils.isEmpty(di.getProjectId())) {
			textView1.setTag(di.getProjectId());// 回填项目id
			pi.setId(di.getProjectId());// its module list is this project's
		}

		if (!TextUtils.isEmpty(di.getModuleName())) {
			textView2.setText(di.getModuleName());// 回填模块名
		} else if (!TextUtils.isEmpty(di.getId())) {// 没有模块名又不是新建日报
			textView2.setText(DailyActivity.this.getString(R.string.pms_wu));// "无"
		}
		if (!TextUtils.isEmpty(di.getModuleId())) {
			textView2.setTag(di.getModuleId());// 回填模块id
		} else if (!TextUtils.isEmpty(di.getId())) {// 没有模块id又不是新建日报
			textView2.setTag("");
		}

		// A new daily defaults to today's date in the same "yyyy-MM-dd" form that the picker and
		// getCostDate use.
		if (di.getWorkDay() != null) {
			textView3.setText(di.getWorkDay());
		} else {
			textView3.setText(DateFormat.format("yyyy-MM-dd", new Date()));
		}

		if (di.getCost() != null) {
			editText1.setText(String.valueOf(di.getCost()));
		} else {
			// Leaves the cursor at the end of any existing text in the cost field.
			editText1.setSelection(editText1.getText().length());
		}

		if (!TextUtils.isEmpty(di.getRemark())) {
			editText2.setText(di.getRemark());
		}
	}

	@Override
	public void initView() {
		textView1 = findViewById(R.id.textView1);
		textView2 = findViewById(R.id.textView2);
		textView3 = findViewById(R.id.textView3);

		editText1 = findViewById(R.id.editText1);
		editText2 = findViewById(R.id.editText2);

		fab = findViewById(R.id.fab);

		minusBtn = findViewById(R.id.minusBtn);
		plusBtn = findViewById(R.id.plusBtn);

		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);

		fab.setOnClickListener(this);
		minusBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);

		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit of the cost text, including programmatic setText from setCost, is
				// passed to the presenter's checkCostNum.
				dailyPresenter.checkCostNum(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		editText1.addTextChangedListener(textWatcher);
	}

	@Override
	public void loadingProgressDismiss() {
		// Both dismiss paths null lp even when it was not showing, so a stale dialog is never
		// reused.
		if (lp != null && lp.isShowing()) {
			lp.dismiss();
		}
		lp = null;
	}

	@Override
	public void loadingProgressDone() {
		if (lp != null && lp.isShowing()) {
			lp.done();
		}
		lp = null;
	}

	@Override
	public void onClick(View view) {
		// Focus moves to the clicked view before the keyboard is closed; any exception thrown by a
		// click action is caught and printed.
		view.requestFocus();// 点击View后再关闭键盘
		KeyBoardUtils.closeKeyboard(this, view);

		try {
			int viewId = view.getId();
			if (viewId == R.id.textView1) {
				if (DoubleClickUtils.isDoubleClick(500)) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(this, MyProjectListActivity.class);
				startActivity(intent);

			} else if (viewId == R.id.textView2) {
				if (DoubleClickUtils.isDoubleClick(500)) {
					return;
				}

				// The module picker needs a project id, taken from the textView1 tag that is set
				// from preferences, the record or an RxBus ProjectInfo.
				if (TextUtils.isEmpty((String) textView1.getTag())) {
					SnackBarUtils.warningShort(textView1, getString(R.string.pms_please_select_project));
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("data", pi);
				intent.setClass(this, MyModuleListActivity.class);
				startActivity(intent);

			} else if (viewId == R.id.textView3) {
				if (DoubleClickUtils.isDoubleClick(500)) {
					return;
				}
				// The current field text seeds the picker, which is what limits its date range.
				openDatePikerDialog(textView3.getText().toString());

			} else if (viewId == R.id.minusBtn) {
				VibrateUtils.vibrate(this, 100);
				// The minus and plus buttons send the current cost text to the presenter, which
				// may write a new value back through setCost.
				dailyPresenter.minusCost(editText1.getText().toString());

			} else if (viewId == R.id.plusBtn) {
				VibrateUtils.vibrate(this, 100);
				dailyPresenter.plusCost(editText1.getText().toString());

			} else if (viewId == R.id.fab) {
				if (DoubleClickUtils.isDoubleClick(500)) {
					return;
				}

				// The presenter reads the form through the getters below, such as getProjectId and
				// getCostNum.
				dailyPresenter.submitDaily(userId);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pms_activity_daily);

		// Created before initView, because the cost TextWatcher calls into it on the first text
		// change.
		dailyPresenter = new DailyPresenterCompl(this, this, this);

		initView();
		// initData runs after initView because it writes to and may disable the views that
		// initView looks up.
		initData();

		// Each RxBus subscription is registered through markDisposable; events are delivered on
		// the main thread because they update views.
		RxBus.get().toObservable(ProjectInfo.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ProjectInfo>() {

					@Override
					public void onSubscribe(Disposable disposable) {
						DailyActivity.this.markDisposable(disposable);
					}

					@Override
					public void onNext(ProjectInfo projectInfo) {
						// A new project replaces pi and clears the module text and tag, so a
						// module from the old project cannot be submitted with the new one.
						pi = projectInfo;
						textView1.setText(projectInfo.getName());
						textView1.setTag(projectInfo.getId());

						textView2.setText("");
						textView2.setTag(null);

						// Stores the project under user-prefixed keys so that the next new daily
						// starts with it.
						SharedPreferenceUtils.put(DailyActivity.this, userId + "project_id", projectInfo.getId());
						SharedPreferenceUtils.put(DailyActivity.this, userId + "project_name", projectInfo.getName());

						// An empty role list clears the previously stored roles.
						if (projectInfo.getRoles().size() > 0) {
							StringBuilder roleStr = dailyPresenter.buildRoleStr(projectInfo);
							SharedPreferenceUtils.put(DailyActivity.this, userId + "project_role", roleStr);
						} else {
							SharedPreferenceUtils.put(DailyActivity.this, userId + "project_role", "");
						}

						// Same fetch as in initData: it presets the module when the new project
						// has zero or exactly one module.
						RetrofitClient.getInstance().create(PmsApiService.class)
								.modules(projectInfo.getId(), userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Observer<Result<ArrayList<ModuleInfo>>>() {

									@Override
									public void onSubscribe(Disposable disposable) {
										DailyActivity.this.markDisposable(disposable);
										DailyActivity.this.showLoadingProgress();
									}

									@Override
									public void onNext(Result<ArrayList<ModuleInfo>> result) {
										if (result.getRet() == 200 && result.getData() != null) {
											if (result.getData().size() == 0) {
												textView2.setText(getString(R.string.pms_wu));
												textView2.setTag("");

											} else if (result.getData().size() == 1) {
												textView2.setText(result.getData().get(0).getName());
												textView2.setTag(result.getData().get(0).getId());
											}
										}
									}

									@Override
									public void onError(Throwable e) {
										DailyActivity.this.loadingProgressDismiss();
									}

									@Override
									public void onComplete() {
										DailyActivity.this.loadingProgressDismiss();
									}
								});
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});

		RxBus.get().toObservable(ModuleInfo.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ModuleInfo>() {

					@Override
					public void onSubscribe(Disposable disposable) {
						DailyActivity.this.markDisposable(disposable);
					}

					@Override
					public void onNext(ModuleInfo moduleInfo) {
						// A module picked elsewhere and posted on RxBus fills textView2 and its id
						// tag.
						textView2.setText(moduleInfo.getName());
						textView2.setTag(moduleInfo.getId());
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});

		RxBus.get().toObservable(Date.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Date>() {

			@Override
			public void onSubscribe(Disposable disposable) {
				DailyActivity.this.markDisposable(disposable);
			}

			@Override
			public void onNext(Date date) {
				// Dates posted as Date objects are shown in the same "yyyy-MM-dd" form as the
				// picker output.
				textView3.setText(DateFormat.format("yyyy-MM-dd", date));
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The history menu is inflated only for a new daily, which relies on initData having set
		// di during onCreate.
		if (TextUtils.isEmpty(di.getId())) {
			getMenuInflater().inflate(R.menu.pms_menu_home, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (textWatcher != null) {
			// Removes the cost watcher from editText1 once the activity is destroyed.
			editText1.removeTextChangedListener(textWatcher);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A repeated tap within 500 ms returns false, so the selection is treated as unhandled.
		if (DoubleClickUtils.isDoubleClick(500)) {
			return false;
		}

		if (item.getItemId() == R.id.action_history) {
			Intent intent = new Intent();
			intent.setClass(this, DailyListActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void setCost(CharSequence cost) {
		// The cursor is moved to the end after the text is replaced, so further typing appends to
		// the new value.
		editText1.setText(cost);
		editText1.setSelection(editText1.getText().length());
	}

	@Override
	public void setDismissListener(int flag) {
		switch (flag) {
			case 0:
				// Uses the lp of the current loading dialog, so showLoadingProgress must have run
				// first; the chosen action runs once that dialog is dismissed.
				lp.setOnDismissListener(dialog -> DialogUtil.create(this)
														.setTitle(getString(R.string.pms_hint), DialogUtil.DialogTitleType.INFO)
														.setMessage(getString(R.string.pms_jixutianxie_daily))
														.setButton1(getString(R.string.pms_no), () -> {
															if (DoubleClickUtils.isDoubleClick(500)) {
																return;
															}

															Intent intent = new Intent();
															// The work day is read before di is replaced below,
															// so the list opens on the day that was just saved.
															intent.putExtra("localDate", di.getWorkDay());
															intent.setClass(DailyActivity.this, DailyListActivity.class);
															startActivity(intent);

															// Both answers start a new record and clear cost and
															// remark, while project, module and date are kept
															// for the next entry.
															di = new DailyInfo();
															editText1.setText("");
															editText2.setText("");
														})
														.setButton2(getString(R.string.pms_yes), () -> {
															if (DoubleClickUtils.isDoubleClick(500)) {
																return;
															}

															di = new DailyInfo();
															editText1.setText("");
															editText2.setText("");
														})
														.setCancelable(false)
														.show());
				break;

			case 1:
				lp.setOnDismissListener(dialog -> {
					// Posts a refresh string on RxBus, then closes this screen once the loading
					// dialog is gone.
					RxBus.get().post("REFRESH_COST_LIST");
					DailyActivity.this.finish();
				});
				break;

			default:
				break;
		}
	}

	@Override
	public void showLoadingProgress() {
		// A dialog that is already showing is reused, so two requests starting together do not
		// stack two dialogs.
		if (lp == null || !lp.isShowing()) {
			lp = new LoadingProgress(this);
			lp.setCancellable(false);
			lp.show();
		}
	}

	@Override
	public String getContent() {
		return editText2.getText().toString().trim();
	}

	@Override
	public String getCostDate() {
		return textView3.getText().toString().trim();
	}

	@Override
	public String getCostNum() {
		return editText1.getText().toString().trim();
	}

	@Override
	public DailyInfo getDailyInfo() {
		return di;
	}

	@Override
	public String getModuleId() {
		// Can return null after a project change until a module is chosen or the module fetch sets
		// the tag.
		return (String) textView2.getTag();
	}

	@Override
	public String getModuleName() {
		return textView2.getText().toString().trim();
	}

	@Override
	public String getProjectId() {
		return (String) textView1.getTag();
	}

	@Override
	public void markDisposable(Disposable disposable) {
		super.markDisposable(disposable);
	}

	@Override
	public void onBackPressed() {
		// Back simply finishes the activity, without calling the superclass handler.
		this.finish();
	}

	@Override
	public void showError(String msg) {
		SnackBarUtils.errorShort(fab, msg);
	}

	@Override
	public void showWarning(String msg) {
		SnackBarUtils.warningShort(fab, msg);
	}
}
