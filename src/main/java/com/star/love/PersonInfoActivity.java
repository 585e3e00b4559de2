/*
 * Lets the user edit their own profile and partner preferences, one field at a time, and pushes
 * each change to the server. userinfoSetting renders the inherited myglobal.user into the
 * TextViews. Each row click sets kindStr and opens the matching editor: a free-text prompt, a
 * single-choice list, a date picker, or the two-wheel area panel. The editor's confirm step writes
 * the value into myglobal.user and calls setInformation, which sends kindStr as the field name.
 * The response arrives in handler, which saves the user locally and re-renders the fields only
 * when the server answers "1". kindStr and contentStr are shared by all editors, so kindStr must
 * be set before any editor opens.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.dlg.TransQuestionDialog1;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;

import java.util.Calendar;

import org.selrivo.wheel.widget.OnWheelChangedListener;
import org.selrivo.wheel.widget.OnWheelScrollListener;
import org.selrivo.wheel.widget.WheelView;
import org.selrivo.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Acts as the single click listener for every row, the area panel buttons and the date dialog's OK
 * button. It passes itself to TransQuestionDialog1 in set_Time, and onClick handles
 * R.id.btn_ok_alert by reading that dialog's np1..np3.
 */
@SuppressLint("HandlerLeak")
public class PersonInfoActivity extends MyBaseActivity implements View.OnClickListener{
	
	
	/**
	 * Panel that hosts the shi/qu wheels. The living and hometown rows make it visible, and
	 * btnCancel and btnSave hide it again.
	 */
	LinearLayout loSelCity;
	/**
	 * Two linked wheels: qu always lists the children of the item selected in shi, and
	 * updateWheelQu rebuilds it whenever shi settles on a new item.
	 */
	WheelView shi,qu;
	
	
	/**
	 * Display views, one per profile field, cached by init_view. userinfoSetting rewrites all of
	 * them after each successful save.
	 */
	TextView t_nickName,t_age,t_living,t_height,t_weight,t_education,t_marriage,t_nationality,t_religion,t_ddy,t_birthday,
	         t_graduated,t_profession,t_unit,t_house,t_car,t_hometown,t_family,t_familyNo,t_child,t_starPlace,t_blood,
	         t_weibo,t_otherAge,t_otherLivingArea,t_otherMarriage,t_otherChild,t_otherHeight,t_otherEducation,
	         t_otherMoney;
	
	/**
	 * Date picker built fresh by each set_Time call. It stays null until the birthday row is first
	 * clicked, and the btn_ok_alert case dereferences it.
	 */
	TransQuestionDialog1 dlg;
	/**
	 * kindStr is the key of the row last clicked and is also the server field name sent as
	 * fldName; contentStr is the value sent. Every dialog callback reads kindStr at confirm time,
	 * so it must not change while a dialog is open.
	 */
	String kindStr = "",contentStr = "";
	
	
	/**
	 * True while shi is being dragged. It suppresses the per-step rebuild in the changed listener
	 * so that qu is reloaded once, when the scroll finishes.
	 */
	private boolean scrollingShi = false;
	
	/**
	 * areaIdx ids of the items chosen in the two wheels, computed only on btnSave. Each falls back
	 * to 0 when the wheel position is outside its id array.
	 */
	int IdxShi = 0,IdxQu = 0;
    /**
     * Parallel arrays filled by getCityData: arrShi[i] is the display name and arrIntShi[i] the
     * areaIdx of the same row, and likewise for arrQu/arrIntQu.
     */
    String[] arrShi,arrQu;
	int[] arrIntShi,arrIntQu;
	
	
	/**
	 * Zero-based index of the last list choice; the code stored and sent is this index plus 1.
	 */
	int selected_position = 0;
	
	
	//学历
	final String[] arrayeducation = {"初中","高中","大专","本科","硕士","博士"};
	//婚姻状态
	final String[] arraymarriage = {"未婚","离异","丧偶","其他"};
	//民族
	final String[] arraynationality = {"汉族","少数民族"};
	//宗教信仰
	final String[] arrayreligion = {"佛教","基督教","伊斯兰教","其他宗教","无"};
	//属相
	final String[] arrayddy = {"鼠","牛","虎","兔","龙","蛇","马","羊","猴","鸡","狗","猪"};
	//住房情况
	final String[] arrayhouse = {"已购房","租房"};
	//购车情况
	final String[] arraycar = {"已购车","没购车"};
	//户口
	final String[] arrayfamily = {"农业户口","非农业户口"};
	//家中排行
	final String[] arrayfamilyNo = {"老大","老二","老三","老四","老五"};
	//有无子女
	final String[] arraychild = {"有","无"};
	//星座
	final String[] arraystarPlace = {"白羊座","金牛座","双子座","巨蟹座","狮子座","处女座",
			                         "天秤座","天蝎座","射手座","摩羯座","水瓶座","双鱼座"};
	//血型
	final String[] arrayblood = {"A型","B型","AB型","O型","稀有血型"};
	//对方年龄范围
	final String[] arrayotherAge = {"25以下","30以下","35以下","40以下","45以下","50以下"};
	//对方婚史
	final String[] arrayotherMarriage = {"无婚史","无所谓"};
	//对方有无子女
	final String[] arrayotherChild = {"无","无所谓"};
	//对方身高
	final String[] arrayotherHeight = {"150cm以上","155cm以上","160cm以上","165cm以上","170cm以上","175cm以上",
			                           "180cm以上"};
	//对方学历
	final String[] arrayotherEducation = {"初中以上","高中以上","大专以上","本科以上"};
	//对方月收入
	final String[] arrayotherMoney = {"5000以上","10000以上","20000以上","无所谓"};
	//对方居住地
	final String[] arrayotherLivingArea = {"跟我同个城市","可以去对方城市","无所谓"};
	
	
	/**
	 * The order matters: the window feature is set before the content view, init_view looks up
	 * views that only exist after setContentView, and userinfoSetting writes into the views that
	 * init_view caches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content;
		// calling this later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.person_info);
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
		
		init_view();
		userinfoSetting();
	}
	
	
	/**
	 * Wires every click listener, loads the area wheels with their initial selection, and caches
	 * the display TextViews.
	 */
	private void init_view(){
		RelativeLayout r_btn = (RelativeLayout)findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("完善资料");
		
		Button btn1 = (Button)findViewById(R.id.btnCancel);
		btn1.setOnClickListener(this);
		
		Button btn11 = (Button)findViewById(R.id.btnSave);
		btn11.setOnClickListener(this);
		
		// 城市选择
		loSelCity = (LinearLayout)findViewById(R.id.loSelCity);
		shi = (WheelView)findViewById(R.id.shi);
		qu = (WheelView)findViewById(R.id.qu);
		// Loads rows whose parentIdx is 0 into arrShi/arrIntShi. This must run before the adapter
		// below is built from arrShi.
		getCityData(0,2);
		shi.setVisibleItems(5);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, arrShi);
		adapter.setTextSize(18);
		shi.setViewAdapter(adapter);
		// Preselects the top-level item whose id is 1. getIndexOfArray returns -1 when that id is
		// absent, which the check turns into position 0.
		int pos2 = getIndexOfArray(arrIntShi,1);
		if(pos2 < 0 || pos2 >= arrIntShi.length)
			pos2 = 0;
        // Only touches the wheels when the top level has rows. updateWheelQu must fill arrIntQu
        // before it is searched for id 72; when 72 is not among those children, pos3 is -1 and
        // becomes 0.
        if(arrIntShi.length > 0){
        	shi.setCurrentItem(pos2);
        	updateWheelQu(pos2);
    		int pos3 = getIndexOfArray(arrIntQu,72);
    		if(pos3 < 0 || pos3 >= arrIntQu.length)
    			pos3 = 0;
            if(arrIntQu.length > 0)
            	qu.setCurrentItem(pos3);
        }
        // Rebuilds qu on every selection change that is not part of a drag, such as a programmatic
        // setCurrentItem. During a drag, scrollingShi makes this a no-op.
        shi.addChangingListener(new OnWheelChangedListener(){
			@Override
			public void onChanged(WheelView wheel, int oldValue,int newValue) {
				if (!scrollingShi)
					updateWheelQu(newValue);
			}
        });
        // Brackets a drag: the flag is raised at the start, and at the end qu is rebuilt once from
        // shi's final item. This is needed because the changed listener skipped every intermediate
        // step.
        shi.addScrollingListener(new OnWheelScrollListener(){
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrollingShi = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrollingShi = false;
				updateWheelQu(shi.getCurrentItem());
			}
        });
        
        // Every row shares this activity as its listener; onClick tells the rows apart by view id.
        LinearLayout l_btn = (LinearLayout)findViewById(R.id.l_nickName);
        l_btn.setOnClickListener(this);
        
        LinearLayout l_btn1 = (LinearLayout)findViewById(R.id.l_age);
        l_btn1.setOnClickListener(this);
        
        LinearLayout l_btn2 = (LinearLayout)findViewById(R.id.l_living);
        l_btn2.setOnClickListener(this);
        
        LinearLayout l_btn3 = (LinearLayout)findViewById(R.id.l_height);
        l_btn3.setOnClickListener(this);
        
        LinearLayout l_btn4 = (LinearLayout)findViewById(R.id.l_weight);
        l_btn4.setOnClickListener(this);
        
        LinearLayout l_btn5 = (LinearLayout)findViewById(R.id.l_education);
        l_btn5.setOnClickListener(this);
        
        LinearLayout l_btn6 = (LinearLayout)findViewById(R.id.l_marriage);
        l_btn6.setOnClickListener(this);
        
        LinearLayout l_btn7 = (LinearLayout)findViewById(R.id.l_nationality);
        l_btn7.setOnClickListener(this);
        
        LinearLayout l_btn8 = (LinearLayout)findViewById(R.id.l_religion);
        l_btn8.setOnClickListener(this);
        
        LinearLayout l_btn9 = (LinearLayout)findViewById(R.id.l_ddy);
        l_btn9.setOnClickListener(this);
        
        LinearLayout l_btn10 = (LinearLayout)findViewById(R.id.l_birthday);
        l_btn10.setOnClickListener(this);
        
        LinearLayout l_btn11 = (LinearLayout)findViewById(R.id.l_graduated);
        l_btn11.setOnClickListener(this);
        
        LinearLayout l_btn12 = (LinearLayout)findViewById(R.id.l_profession);
        l_btn12.setOnClickListener(this);
        
        LinearLayout l_btn13 = (LinearLayout)findViewById(R.id.l_unit);
        l_btn13.setOnClickListener(this);
        
        LinearLayout l_btn14 = (LinearLayout)findViewById(R.id.l_house);
        l_btn14.setOnClickListener(this);
        
        LinearLayout l_btn15 = (LinearLayout)findViewById(R.id.l_car);
        l_btn15.setOnClickListener(this);
        
        LinearLayout l_btn16 = (LinearLayout)findViewById(R.id.l_hometown);
        l_btn16.setOnClickListener(this);
        
        LinearLayout l_btn17 = (LinearLayout)findViewById(R.id.l_family);
        l_btn17.setOnClickListener(this);
        
        LinearLayout l_btn18 = (LinearLayout)findViewById(R.id.l_familyNo);
        l_btn18.setOnClickListener(this);
        
        LinearLayout l_btn19 = (LinearLayout)findViewById(R.id.l_child);
        l_btn19.setOnClickListener(this);
        
        LinearLayout l_btn20 = (LinearLayout)findViewById(R.id.l_starPlace);
        l_btn20.setOnClickListener(this);
        
        LinearLayout l_btn21 = (LinearLayout)findViewById(R.id.l_blood);
        l_btn21.setOnClickListener(this);
        
        LinearLayout l_btn22 = (LinearLayout)findViewById(R.id.l_weibo);
        l_btn22.setOnClickListener(this);
        
        LinearLayout l_btn23 = (LinearLayout)findViewById(R.id.l_otherAge);
        l_btn23.setOnClickListener(this);
        
        LinearLayout l_btn24 = (LinearLayout)findViewById(R.id.l_otherLivingArea);
        l_btn24.setOnClickListener(this);
        
        LinearLayout l_btn25 = (LinearLayout)findViewById(R.id.l_otherMarriage);
        l_btn25.setOnClickListener(this);
        
        LinearLayout l_btn26 = (LinearLayout)findViewById(R.id.l_otherChild);
        l_btn26.setOnClickListener(this);
        
        LinearLayout l_btn27 = (LinearLayout)findViewById(R.id.l_otherHeight);
        l_btn27.setOnClickListener(this);
        
        LinearLayout l_btn28 = (LinearLayout)findViewById(R.id.l_otherEducation);
        l_btn28.setOnClickListener(this);
        
        LinearLayout l_btn29 = (LinearLayout)findViewById(R.id.l_otherMoney);
        l_btn29.setOnClickListener(this);
        
        
        // These lookups must finish before userinfoSetting runs, since it writes into every one of
        // these fields.
        t_nickName = (TextView)findViewById(R.id.t_nickName);
        t_age = (TextView)findViewById(R.id.t_age);
        t_living = (TextView)findViewById(R.id.t_living);
        
        t_height = (TextView)findViewById(R.id.t_height);
        t_weight = (TextView)findViewById(R.id.t_weight);
        t_education = (TextView)findViewById(R.id.t_education);
        t_marriage = (TextView)findViewById(R.id.t_marriage);
        t_nationality = (TextView)findViewById(R.id.t_nationality);
        t_religion = (TextView)findViewById(R.id.t_religion);
        t_ddy = (TextView)findViewById(R.id.t_ddy);
        t_birthday = (TextView)findViewById(R.id.t_birthday);
        
        t_graduated = (TextView)findViewById(R.id.t_graduated);
        t_profession = (TextView)findViewById(R.id.t_profession);
        t_unit = (TextView)findViewById(R.id.t_unit);
        
        t_house = (TextView)findViewById(R.id.t_house);
        t_car = (TextView)findViewById(R.id.t_car);
        t_hometown = (TextView)findViewById(R.id.t_hometown);
        t_family = (TextView)findViewById(R.id.t_family);
        t_familyNo = (TextView)findViewById(R.id.t_familyNo);
        t_child = (TextView)findViewById(R.id.t_child);
        
        t_starPlace = (TextView)findViewById(R.id.t_starPlace);
        t_blood = (TextView)findViewById(R.id.t_blood);
        t_weibo = (TextView)findViewById(R.id.t_weibo);
        
        t_otherAge = (TextView)findViewById(R.id.t_otherAge);
        t_otherLivingArea = (TextView)findViewById(R.id.t_otherLivingArea);
        t_otherMarriage = (TextView)findViewById(R.id.t_otherMarriage);
        t_otherChild = (TextView)findViewById(R.id.t_otherChild);
        t_otherHeight = (TextView)findViewById(R.id.t_otherHeight);
        t_otherEducation = (TextView)findViewById(R.id.t_otherEducation);
        t_otherMoney = (TextView)findViewById(R.id.t_otherMoney);
	}
	
	
	
	/**
	 * Renders myglobal.user into the views. Text fields show their value, or the undecided label
	 * "未定" when empty. Coded fields map codes 1..n in the same order as the matching option array,
	 * and any other code, including 0, shows "未定". Runs at startup and again after each update the
	 * server confirms.
	 */
	private void userinfoSetting(){
		
		if(myglobal.user.getnickName().equals("")){
			t_nickName.setText("未定");
		}else{
		    t_nickName.setText(myglobal.user.getnickName());
		}
		
		
		// Numeric fields are shown through their String.valueOf form, with "0" when that form is
		// empty.
		if(String.valueOf(myglobal.user.getage()).equals("")){
			t_age.setText("0");
		}else{
		    t_age.setText(String.valueOf(myglobal.user.getage()));
		}
		if(myglobal.user.getlivingName().equals("")){
			t_living.setText("未定");
		}else{
		    t_living.setText(myglobal.user.getlivingName());
		}
		
		
		if(String.valueOf(myglobal.user.getheight()).equals("")){
			t_height.setText("0");
		}else{
		    t_height.setText(String.valueOf(myglobal.user.getheight()));
		}
		if(String.valueOf(myglobal.user.getweight()).equals("")){
			t_weight.setText("0");
		}else{
		    t_weight.setText(String.valueOf(myglobal.user.getweight()));
		}
		
		
		// Codes mirror arrayeducation order plus one: code 3 is index 2, "大专". The same
		// code-to-array mapping holds for every coded field below.
		if(myglobal.user.geteducation() == 1){
			t_education.setText("初中");
		}else if(myglobal.user.geteducation() == 2){
			t_education.setText("高中");
		}else if(myglobal.user.geteducation() == 3){
			t_education.setText("大专");
		}else if(myglobal.user.geteducation() == 4){
			t_education.setText("本科");
		}else if(myglobal.user.geteducation() == 5){
			t_education.setText("硕士");
		}else if(myglobal.user.geteducation() == 6){
			t_education.setText("博士");
		}else{
			t_education.setText("未定");
		}
		
		if(myglobal.user.getmarriage() == 1){
			t_marriage.setText("未婚");
		}else if(myglobal.user.getmarriage() == 2){
			t_marriage.setText("离异");
		}else if(myglobal.user.getmarriage() == 3){
			t_marriage.setText("丧偶");
		}else if(myglobal.user.getmarriage() == 4){
			t_marriage.setText("其他");
		}else{
			t_marriage.setText("未定");
		}
		
		if(myglobal.user.getnationality() == 1){
			t_nationality.setText("汉族");
		}else if(myglobal.user.getnationality() == 2){
			t_nationality.setText("少数民族");
		}else{
			t_nationality.setText("未定");
		}
		
		if(myglobal.user.getreligion() == 1){
			t_religion.setText("佛教");
		}else if(myglobal.user.getreligion() == 2){
			t_religion.setText("基督教");
		}else if(myglobal.user.getreligion() == 3){
			t_religion.setText("伊斯兰教");
		}else if(myglobal.user.getreligion() == 4){
			t_religion.setText("其他宗教");
		}else if(myglobal.user.getreligion() == 5){
			t_religion.setText("无");
		}else{
			t_religion.setText("未定");
		}
		
		if(myglobal.user.getddy() == 1){
			t_ddy.setText("鼠");
		}else if(myglobal.user.getddy() == 2){
			t_ddy.setText("牛");
		}else if(myglobal.user.getddy() == 3){
			t_ddy.setText("虎");
		}else if(myglobal.user.getddy() == 4){
			t_ddy.setText("兔");
		}else if(myglobal.user.getddy() == 5){
			t_ddy.setText("龙");
		}else if(myglobal.user.getddy() == 6){
			t_ddy.setText("蛇");
		}else if(myglobal.user.getddy() == 7){
			t_ddy.setText("马");
		}else if(myglobal.user.getddy() == 8){
			t_ddy.setText("羊");
		}else if(myglobal.user.getddy() == 9){
			t_ddy.setText("猴");
		}else if(myglobal.user.getddy() == 10){
			t_ddy.setText("鸡");
		}else if(myglobal.user.getddy() == 11){
			t_ddy.setText("狗");
		}else if(myglobal.user.getddy() == 12){
			t_ddy.setText("猪");
		}else{
			t_ddy.setText("未定");
		}
		
		// A date just picked in the dialog (myglobal.birth) takes precedence over the stored
		// birthday, so the picked value stays on screen across re-renders. A stored value of "" or
		// "0" shows blank; anything else is formatted by MyUtil.getDate.
		if(myglobal.birth.equals("")){
			if(String.valueOf(myglobal.user.getbirthday()).equals("") || String.valueOf(myglobal.user.getbirthday()).equals("0")){
				t_birthday.setText("");
			}else{
			    t_birthday.setText(MyUtil.getDate(myglobal.user.getbirthday()));
			}
		}else{
			t_birthday.setText(myglobal.birth);
		}
		
		
		
		if(myglobal.user.getgraduated().equals("")){
			t_graduated.setText("未定");
		}else{
		    t_graduated.setText(myglobal.user.getgraduated());
		}
		
		if(myglobal.user.getprofession().equals("")){
			t_profession.setText("未定");
		}else{
		    t_profession.setText(myglobal.user.getprofession());
		}
		
		if(myglobal.user.getunit().equals("")){
			t_unit.setText("未定");
		}else{
		    t_unit.setText(myglobal.user.getunit());
		}
		
		if(myglobal.user.gethouse() == 1){
			t_house.setText("已购房");
		}else if(myglobal.user.gethouse() == 2){
			t_house.setText("租房");
		}else{
			t_house.setText("未定");
		}
		
		
		if(myglobal.user.getcar() == 1){
			t_car.setText("已购车");
		}else if(myglobal.user.getcar() == 2){
			t_car.setText("没购车");
		}else{
			t_car.setText("未定");
		}
		
		
		// The hometown label comes from birthName, which the btnSave branch for "hometown"
		// updates.
		if(myglobal.user.getbirthName().equals("")){
			t_hometown.setText("未定");
		}else{
			t_hometown.setText(myglobal.user.getbirthName());
		}
		
		
		
		if(myglobal.user.getfamily() == 1){
			t_family.setText("农业户口");
		}else if(myglobal.user.getfamily() == 2){
			t_family.setText("非农业户口");
		}else{
			t_family.setText("未定");
		}
		
		
		if(myglobal.user.getfamilyNo() == 1){
			t_familyNo.setText("老大");
		}else if(myglobal.user.getfamilyNo() == 2){
			t_familyNo.setText("老二");
		}else if(myglobal.user.getfamilyNo() == 3){
			t_familyNo.setText("老三");
		}else if(myglobal.user.getfamilyNo() == 4){
			t_familyNo.setText("老四");
		}else if(myglobal.user.getfamilyNo() == 5){
			t_familyNo.setText("老五");
		}else{
			t_familyNo.setText("未定");
		}
		
		
		if(myglobal.user.getchild() == 1){
			t_child.setText("有");
		}else if(myglobal.user.getchild() == 2){
			t_child.setText("无");
		}else{
			t_child.setText("未定");
		}
		
		
		
		if(myglobal.user.getstarPlace() == 1){
			t_starPlace.setText("白羊座");
		}else if(myglobal.user.getstarPlace() == 2){
			t_starPlace.setText("金牛座");
		}else if(myglobal.user.getstarPlace() == 3){
			t_starPlace.setText("双子座");
		}else if(myglobal.user.getstarPlace() == 4){
			t_starPlace.setText("巨蟹座");
		}else if(myglobal.user.getstarPlace() == 5){
			t_starPlace.setText("狮子座");
		}else if(myglobal.user.getstarPlace() == 6){
			t_starPlace.setText("处女座");
		}else if(myglobal.user.getstarPlace() == 7){
			t_starPlace.setText("天秤座");
		}else if(myglobal.user.getstarPlace() == 8){
			t_starPlace.setText("天蝎座");
		}else if(myglobal.user.getstarPlace() == 9){
			t_starPlace.setText("射手座");
		}else if(myglobal.user.getstarPlace() == 10){
			t_starPlace.setText("摩羯座");
		}else if(myglobal.user.getstarPlace() == 11){
			t_starPlace.setText("水瓶座");
		}else if(myglobal.user.getstarPlace() == 12){
			t_starPlace.setText("双鱼座");
		}else{
			t_starPlace.setText("未定");
		}
		
		
		
		if(myglobal.user.getblood() == 1){
			t_blood.setText("A型");
		}else if(myglobal.user.getblood() == 2){
			t_blood.setText("B型");
		}else if(myglobal.user.getblood() == 3){
			t_blood.setText("AB型");
		}else if(myglobal.user.getblood() == 4){
			t_blood.setText("O型");
		}else if(myglobal.user.getblood() == 5){
			t_blood.setText("稀有血型");
		}else{
			t_blood.setText("未定");
		}
		
		
		if(myglobal.user.getweibo().equals("")){
			t_weibo.setText("未定");
		}else{
			t_weibo.setText(myglobal.user.getweibo());
		}
		
		
		// Partner-preference fields follow the same scheme, each mapping to its own array:
		// otherAge codes 1..6, otherLivingArea 1..3, otherHeight 1..7, and so on.
		if(myglobal.user.getotherAge() == 1){
			t_otherAge.setText("25以下");
		}else if(myglobal.user.getotherAge() == 2){
			t_otherAge.setText("30以下");
		}else if(myglobal.user.getotherAge() == 3){
			t_otherAge.setText("35以下");
		}else if(myglobal.user.getotherAge() == 4){
			t_otherAge.setText("40以下");
		}else if(myglobal.user.getotherAge() == 5){
			t_otherAge.setText("45以下");
		}else if(myglobal.user.getotherAge() == 6){
			t_otherAge.setText("50以下");
		}else{
			t_otherAge.setText("未定");
		}
		
		
		if(myglobal.user.getotherLivingArea() == 1){
			t_otherLivingArea.setText("跟我同个城市");
		}else if(myglobal.user.getotherLivingArea() == 2){
			t_otherLivingArea.setText("可以去对方城市");
		}else if(myglobal.user.getotherLivingArea() == 3){
			t_otherLivingArea.setText("无所谓");
		}else{
			t_otherLivingArea.setText("未定");
		}
		
		
		if(myglobal.user.getotherMarriageHistory() == 1){
			t_otherMarriage.setText("无婚史");
		}else if(myglobal.user.getotherMarriageHistory() == 2){
			t_otherMarriage.setText("无所谓");
		}else{
			t_otherMarriage.setText("未定");
		}
		
		
		
		if(myglobal.user.getotherChild() == 1){
			t_otherChild.setText("无");
		}else if(myglobal.user.getotherChild() == 2){
			t_otherChild.setText("无所谓");
		}else{
			t_otherChild.setText("未定");
		}
		
		
		
		if(myglobal.user.getotherHeight() == 1){
			t_otherHeight.setText("150cm以上");
		}else if(myglobal.user.getotherHeight() == 2){
			t_otherHeight.setText("155cm以上");
		}else if(myglobal.user.getotherHeight() == 3){
			t_otherHeight.setText("160cm以上");
		}else if(myglobal.user.getotherHeight() == 4){
			t_otherHeight.setText("165cm以上");
		}else if(myglobal.user.getotherHeight() == 5){
			t_otherHeight.setText("170cm以上");
		}else if(myglobal.user.getotherHeight() == 6){
			t_otherHeight.setText("175cm以上");
		}else if(myglobal.user.getotherHeight() == 7){
			t_otherHeight.setText("180cm以上");
		}else{
			t_otherHeight.setText("未定");
		}
		
		
		if(myglobal.user.getotherEducation() == 1){
			t_otherEducation.setText("初中以上");
		}else if(myglobal.user.getotherEducation() == 2){
			t_otherEducation.setText("高中以上");
		}else if(myglobal.user.getotherEducation() == 3){
			t_otherEducation.setText("大专以上");
		}else if(myglobal.user.getotherEducation() == 4){
			t_otherEducation.setText("本科以上");
		}else{
			t_otherEducation.setText("未定");
		}
		
		
		if(myglobal.user.getotherMoney() == 1){
			t_otherMoney.setText("5000以上");
		}else if(myglobal.user.getotherMoney() == 2){
			t_otherMoney.setText("10000以上");
		}else if(myglobal.user.getotherMoney() == 3){
			t_otherMoney.setText("20000以上");
		}else if(myglobal.user.getotherMoney() == 4){
			t_otherMoney.setText("无所谓");
		}else{
			t_otherMoney.setText("未定");
		}
		
		
		
	}
	
	
	/**
	 * Sends a local broadcast with action "com.star.love.action.USERInfo" to receivers registered
	 * through LocalBroadcastManager in this process. Both exit paths, the back view and the back
	 * key, call it before finish.
	 */
	private void setResultStr(){
		Intent theIntent = new Intent("com.star.love.action.USERInfo");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent); 
	}
	
	
	/**
	 * Hides the soft keyboard through the focused view's window token. When nothing has focus, it
	 * does nothing.
	 */
	private void key_hidden(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	
	/**
	 * Opens the date picker preset to now. It formats the current time as zero-padded "yyyy-MM-dd
	 * HH:mm" and then cuts it apart again.
	 */
	private void set_Time(){
		//设置默认显示时间
		Calendar curCal = Calendar.getInstance();
    	// Calendar.MONTH is zero-based, hence the +1. With a four-digit year, the first '-' is at
    	// index 4 and the second at index 7.
    	String default_date = String.format("%04d-%02d-%02d %02d:%02d",
    			curCal.get(Calendar.YEAR),curCal.get(Calendar.MONTH)+1,
    			curCal.get(Calendar.DATE),curCal.get(Calendar.HOUR_OF_DAY),
    			curCal.get(Calendar.MINUTE));
    	int y_pos = default_date.indexOf("-");
    	int m_pos = default_date.indexOf("-", y_pos + 1);
    	
    	String _year = default_date.substring(0, y_pos);
    	String _month = default_date.substring(y_pos +1, m_pos);
    	String _day = default_date.substring(m_pos + 1, default_date.indexOf(" "));
    	String _hour = default_date.substring(default_date.indexOf(" ") + 1, default_date.indexOf(":"));
    	// The minute is the two characters after the colon, which %02d guarantees exist.
    	String _minute = default_date.substring(default_date.indexOf(":") + 1, default_date.indexOf(":") + 3);
    	
    	// The hour and minute are passed along, but only np1..np3 are read back when OK is
    	// pressed.
    	dlg = new TransQuestionDialog1(this, "date_picker", this, Integer.parseInt(_year), Integer.parseInt(_month), Integer.parseInt(_day),Integer.parseInt(_hour), Integer.parseInt(_minute));
    	dlg.show();
	}
	
	

	/**
	 * Central dispatcher. Text rows open inputDialog, coded rows open showSelectDialog, birthday
	 * opens the date picker, and living/hometown reveal the wheel panel. kindStr is always
	 * assigned before the editor opens because the editor's callbacks read it later.
	 */
	@Override
	public void onClick(View v) {
		String strStartTime = "";
		switch(v.getId()){
		case R.id.btnCancel:
			loSelCity.setVisibility(View.GONE);
			break;
		case R.id.r_Back:
			setResultStr();
			finish();
			break;
		// Date OK button: it formats the three pickers as zero-padded "%04d-%02d-%02d" and relies
		// on kindStr still being "birthday" from the row click. Storing the date in myglobal.birth
		// keeps it displayed by userinfoSetting.
		case R.id.btn_ok_alert:
			strStartTime = String.format("%04d-%02d-%02d", 
		    		dlg.np1.getValue(),dlg.np2.getValue(), dlg.np3.getValue());
			t_birthday.setText(strStartTime);
			contentStr = strStartTime;
			myglobal.birth = contentStr;
			setInformation(kindStr,contentStr);
			dlg.dismiss();
			break;
		case R.id.l_nickName:
			kindStr = "nickName";
			inputDialog();
			break;
		case R.id.l_age:
			kindStr = "age";
			inputDialog();
			break;
		// Unlike the other rows, living and hometown send nothing here; the value is assembled and
		// sent when btnSave is pressed.
		case R.id.l_living:
			kindStr = "living";
			key_hidden();
			loSelCity.setVisibility(View.VISIBLE);
			break;
		case R.id.l_height:
			kindStr = "height";
			inputDialog();
			break;
		case R.id.l_weight:
			kindStr = "weight";
			inputDialog();
			break;
		case R.id.l_education:
			key_hidden();
			kindStr = "education";
			showSelectDialog();
			break;
		case R.id.l_marriage:
			key_hidden();
			kindStr = "marriage";
			showSelectDialog();
			break;
		case R.id.l_nationality:
			key_hidden();
			kindStr = "nationality";
			showSelectDialog();
			break;
		case R.id.l_religion:
			key_hidden();
			kindStr = "religion";
			showSelectDialog();
			break;
		case R.id.l_ddy:
			key_hidden();
			kindStr = "ddy";
			showSelectDialog();
			break;
		case R.id.l_birthday:
			key_hidden();
			kindStr = "birthday";
			set_Time();
			break;
		case R.id.l_graduated:
			kindStr = "graduated";
			inputDialog();
			break;
		case R.id.l_profession:
			kindStr = "profession";
			inputDialog();
			break;
		case R.id.l_unit:
			kindStr = "unit";
			inputDialog();
			break;
		case R.id.l_house:
			key_hidden();
			kindStr = "house";
			showSelectDialog();
			break;
		case R.id.l_car:
			key_hidden();
			kindStr = "car";
			showSelectDialog();
			break;
		case R.id.l_hometown:
			kindStr = "hometown";
			key_hidden();
			loSelCity.setVisibility(View.VISIBLE);
			break;
		case R.id.l_family:
			key_hidden();
			kindStr = "family";
			showSelectDialog();
			break;
		case R.id.l_familyNo:
			key_hidden();
			kindStr = "familyNo";
			showSelectDialog();
			break;
		case R.id.l_child:
			key_hidden();
			kindStr = "child";
			showSelectDialog();
			break;
		case R.id.l_starPlace:
			key_hidden();
			kindStr = "starPlace";
			showSelectDialog();
			break;
		case R.id.l_blood:
			key_hidden();
			kindStr = "blood";
			showSelectDialog();
			break;
		case R.id.l_weibo:
			kindStr = "weibo";
			inputDialog();
			break;
		case R.id.l_otherAge:
			key_hidden();
			kindStr = "otherAge";
			showSelectDialog();
			break;
		case R.id.l_otherLivingArea:
			kindStr = "otherLivingArea";
			showSelectDialog();
			break;
		case R.id.l_otherMarriage:
			key_hidden();
			// This key differs from the row id because it must match both the server field name
			// and the branch in showSelectDialog and its callback.
			kindStr = "otherMarriageHistory";
			showSelectDialog();
			break;
		case R.id.l_otherChild:
			key_hidden();
			kindStr = "otherChild";
			showSelectDialog();
			break;
		case R.id.l_otherHeight:
			key_hidden();
			kindStr = "otherHeight";
			showSelectDialog();
			break;
		case R.id.l_otherEducation:
			key_hidden();
			kindStr = "otherEducation";
			showSelectDialog();
			break;
		case R.id.l_otherMoney:
			key_hidden();
			kindStr = "otherMoney";
			showSelectDialog();
			break;
		// Converts the two wheel positions to ids and names, falling back to 0 and "" when a
		// position is out of range. The text becomes "name-name" plus two spaces, and contentStr
		// appends both ids: names A and B with ids 5 and 9 give "A-B  ,5,9".
		case R.id.btnSave:
			int curShi = shi.getCurrentItem();
			int curQu = qu.getCurrentItem();
			if(curShi >= 0 && curShi < arrIntShi.length)
				IdxShi = arrIntShi[curShi];
			else
				IdxShi = 0;
			if(curQu >= 0 && curQu < arrIntQu.length)
				IdxQu = arrIntQu[curQu];
			else
				IdxQu = 0;
			// This local String shadows the shi wheel field, so below this point shi means the
			// chosen name.
			String shi = curShi >= 0 && curShi < arrShi.length ? arrShi[curShi] : "";
			String gu = curQu >= 0 && curQu < arrQu.length ? arrQu[curQu] : "";
			if(kindStr.equals("living")){
				// The text colour is set explicitly when a new area is shown.
				t_living.setTextColor(0xff111111);
				t_living.setText(shi + "-" + gu + "  ");
				contentStr = t_living.getText().toString()+","+IdxShi+","+IdxQu;
				myglobal.user.setlivingName(t_living.getText().toString());
			}else if(kindStr.equals("hometown")){
				t_hometown.setTextColor(0xff111111);
				t_hometown.setText(shi + "-" + gu + "  ");
				contentStr = t_hometown.getText().toString()+","+IdxShi+","+IdxQu;
				myglobal.user.setbirthName(t_hometown.getText().toString());
			}
			// The panel is hidden before the request is sent, and contentStr is posted for
			// whichever kindStr is current.
			loSelCity.setVisibility(View.GONE);
			setInformation(kindStr,contentStr);
			break;
		}
	}
	
	
	
	/**
	 * Chooses the title and options from kindStr. An unrecognised key leaves an empty title and an
	 * empty list. The item callback stores the choice as the one-based code string: picking "大专"
	 * (which = 2) stores "3", which userinfoSetting maps back to "大专". It then updates the view
	 * and myglobal.user and posts the change.
	 */
	void showSelectDialog(){
		
		String title = "";
		String[] arrayTemp = {};
		
		if(kindStr.equals("education")){
			title = "学历";
			arrayTemp = arrayeducation;
		}else if(kindStr.equals("marriage")){
			title = "婚姻状态";
			arrayTemp = arraymarriage;
		}else if(kindStr.equals("nationality")){
			title = "民族";
			arrayTemp = arraynationality;
		}else if(kindStr.equals("religion")){
			title = "宗教信仰";
			arrayTemp = arrayreligion;
		}else if(kindStr.equals("ddy")){
			title = "属相";
			arrayTemp = arrayddy;
		}else if(kindStr.equals("house")){
			title = "住房情况";
			arrayTemp = arrayhouse;
		}else if(kindStr.equals("car")){
			title = "购车情况";
			arrayTemp = arraycar;
		}else if(kindStr.equals("family")){
			title = "户口";
			arrayTemp = arrayfamily;
		}else if(kindStr.equals("familyNo")){
			title = "家中排行";
			arrayTemp = arrayfamilyNo;
		}else if(kindStr.equals("child")){
			title = "有无子女";
			arrayTemp = arraychild;
		}else if(kindStr.equals("starPlace")){
			title = "星座";
			arrayTemp = arraystarPlace;
		}else if(kindStr.equals("blood")){
			title = "血型";
			arrayTemp = arrayblood;
		}else if(kindStr.equals("otherAge")){
			title = "年龄范围";
			arrayTemp = arrayotherAge;
		}else if(kindStr.equals("otherMarriageHistory")){
			title = "婚史";
			arrayTemp = arrayotherMarriage;
		}else if(kindStr.equals("otherChild")){
			title = "有无子女";
			arrayTemp = arrayotherChild;
		}else if(kindStr.equals("otherHeight")){
			title = "身高";
			arrayTemp = arrayotherHeight;
		}else if(kindStr.equals("otherEducation")){
			title = "学历";
			arrayTemp = arrayotherEducation;
		}else if(kindStr.equals("otherMoney")){
			title = "月收入";
			arrayTemp = arrayotherMoney;
		}else if(kindStr.equals("otherLivingArea")){
			title = "居住地";
			arrayTemp = arrayotherLivingArea;
		}

		
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
				
				.setItems(arrayTemp, new DialogInterface.OnClickListener()           
				{

					@Override    
					public void onClick(DialogInterface dialog, int which) 
					{
						// Codes sent to the server are one-based, while list indices are
						// zero-based.
						selected_position = which;
						contentStr = String.valueOf(selected_position + 1);
						
						if(kindStr.equals("education")){
							if(selected_position >= 0 && selected_position <= arrayeducation.length)
								t_education.setText(arrayeducation[selected_position]);
							else
								t_education.setText("");
							myglobal.user.seteducation(contentStr);
						}else if(kindStr.equals("marriage")){
							if(selected_position >= 0 && selected_position <= arraymarriage.length)
								t_marriage.setText(arraymarriage[selected_position]);
							else
								t_marriage.setText("");
							myglobal.user.setmarriage(contentStr);
						}else if(kindStr.equals("nationality")){
							if(selected_position >= 0 && selected_position <= arraynationality.length)
								t_nationality.setText(arraynationality[selected_position]);
							else
								t_nationality.setText("");
							myglobal.user.setnationality(contentStr);
						}else if(kindStr.equals("religion")){
							if(selected_position >= 0 && selected_position <= arrayreligion.length)
								t_religion.setText(arrayreligion[selected_position]);
							else
								t_religion.setText("");
							myglobal.user.setreligion(contentStr);
						}else if(kindStr.equals("ddy")){
							if(selected_position >= 0 && selected_position <= arrayddy.length)
								t_ddy.setText(arrayddy[selected_position]);
							else
								t_ddy.setText("");
							myglobal.user.setddy(contentStr);
						}else if(kindStr.equals("house")){
							if(selected_position >= 0 && selected_position <= arrayhouse.length)
								t_house.setText(arrayhouse[selected_position]);
							else
								t_house.setText("");
							myglobal.user.sethouse(contentStr);
						}else if(kindStr.equals("car")){
							if(selected_position >= 0 && selected_position <= arraycar.length)
								t_car.setText(arraycar[selected_position]);
							else
								t_car.setText("");
							myglobal.user.setcar(contentStr);
						}else if(kindStr.equals("family")){
							if(selected_position >= 0 && selected_position <= arrayfamily.length)
								t_family.setText(arrayfamily[selected_position]);
							else
								t_family.setText("");
							myglobal.user.setfamily(contentStr);
						}else if(kindStr.equals("familyNo")){
							if(selected_position >= 0 && selected_position <= arrayfamilyNo.length)
								t_familyNo.setText(arrayfamilyNo[selected_position]);
							else
								t_familyNo.setText("");
							myglobal.user.setfamilyNo(contentStr);
						}else if(kindStr.equals("child")){
							if(selected_position >= 0 && selected_position <= arraychild.length)
								t_child.setText(arraychild[selected_position]);
							else
								t_child.setText("");
							myglobal.user.setchild(contentStr);
						}else if(kindStr.equals("starPlace")){
							if(selected_position >= 0 && selected_position <= arraystarPlace.length)
								t_starPlace.setText(arraystarPlace[selected_position]);
							else
								t_starPlace.setText("");
							myglobal.user.setstarPlace(contentStr);
						}else if(kindStr.equals("blood")){
							if(selected_position >= 0 && selected_position <= arrayblood.length)
								t_blood.setText(arrayblood[selected_position]);
							else
								t_blood.setText("");
							myglobal.user.setblood(contentStr);
						}else if(kindStr.equals("otherAge")){
							if(selected_position >= 0 && selected_position <= arrayotherAge.length)
								t_otherAge.setText(arrayotherAge[selected_position]);
							else
								t_otherAge.setText("");
							myglobal.user.setotherAge(contentStr);
						}else if(kindStr.equals("otherMarriageHistory")){
							if(selected_position >= 0 && selected_position <= arrayotherMarriage.length)
								t_otherMarriage.setText(arrayotherMarriage[selected_position]);
							else
								t_otherMarriage.setText("");
							myglobal.user.setotherMarriageHistory(contentStr);
						}else if(kindStr.equals("otherChild")){
							if(selected_position >= 0 && selected_position <= arrayotherChild.length)
								t_otherChild.setText(arrayotherChild[selected_position]);
							else
								t_otherChild.setText("");
							myglobal.user.setotherChild(contentStr);
						}else if(kindStr.equals("otherHeight")){
							if(selected_position >= 0 && selected_position <= arrayotherHeight.length)
								t_otherHeight.setText(arrayotherHeight[selected_position]);
							else
								t_otherHeight.setText("");
							myglobal.user.setotherHeight(contentStr);
						}else if(kindStr.equals("otherEducation")){
							if(selected_position >= 0 && selected_position <= arrayotherEducation.length)
								t_otherEducation.setText(arrayotherEducation[selected_position]);
							else
								t_otherEducation.setText("");
							myglobal.user.setotherEducation(contentStr);
						}else if(kindStr.equals("otherMoney")){
							if(selected_position >= 0 && selected_position <= arrayotherMoney.length)
								t_otherMoney.setText(arrayotherMoney[selected_position]);
							else
								t_otherMoney.setText("");
							myglobal.user.setotherMoney(contentStr);
						}else if(kindStr.equals("otherLivingArea")){
							if(selected_position >= 0 && selected_position <= arrayotherLivingArea.length)
								t_otherLivingArea.setText(arrayotherLivingArea[selected_position]);
							else
								t_otherLivingArea.setText("");
							myglobal.user.setotherLivingArea(contentStr);
						}
						
						// Each list pick is sent at once; there is no batch save.
						setInformation(kindStr,contentStr);
					}    
			})    
			.setNegativeButton("取消", new DialogInterface.OnClickListener()    
			{
				// Cancelling the list only calls setThread_flag(false); nothing is stored or sent.
				@Override    
				public void onClick(DialogInterface dialog, int which)  
				{    
					setThread_flag(false);
				}    
			}).create();    
			alertDialog.show();   
	}
	
	
	
	/**
	 * Limits the prompt to the numeric keyboard. It must run after userInput has been assigned in
	 * inputDialog.
	 */
	private void setIntInput(){
		userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	
	/**
	 * Holds the EditText of the prompt that is currently open. Each inputDialog call replaces it,
	 * and the confirm callback reads from it.
	 */
	EditText userInput; 
	/**
	 * Builds a free-text prompt from the prompt layout. The title and the prefilled current value
	 * are chosen by kindStr, and age, height and weight switch to numeric input.
	 */
	private void inputDialog(){
		
		LayoutInflater li = LayoutInflater.from(mContext);
		View promptsView = li.inflate(R.layout.prompt, null);
 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setView(promptsView);
		
		TextView tvTitle = (TextView) promptsView.findViewById(R.id.tvTitle);
		if(kindStr.equals("nickName"))
			tvTitle.setText("请输入昵称：");
		else if(kindStr.equals("age"))
			tvTitle.setText("请输入年龄：");
		else if(kindStr.equals("height"))
			tvTitle.setText("请输入身高：");
		else if(kindStr.equals("weight"))
			tvTitle.setText("请输入体重：");
		else if(kindStr.equals("graduated"))
			tvTitle.setText("请输入毕业院校：");
		else if(kindStr.equals("profession"))
			tvTitle.setText("请输入职业：");
		else if(kindStr.equals("unit"))
			tvTitle.setText("请输入单位：");
		else if(kindStr.equals("weibo"))
			tvTitle.setText("请输入微博账号：");
		else
			tvTitle.setText("请输入资料：");
		
		
		
		userInput = (EditText) promptsView.findViewById(R.id.etValue);
		if(kindStr.equals("nickName"))
			userInput.setText(myglobal.user.getnickName());
		else if(kindStr.equals("age")){
			setIntInput();
			userInput.setText(String.valueOf(myglobal.user.getage()));
		}else if(kindStr.equals("height")){
			setIntInput();
			userInput.setText(String.valueOf(myglobal.user.getheight()));
		}else if(kindStr.equals("weight")){
			setIntInput();
			userInput.setText(String.valueOf(myglobal.user.getweight()));
		}else if(kindStr.equals("graduated"))
			userInput.setText(String.valueOf(myglobal.user.getgraduated()));
		else if(kindStr.equals("profession"))
			userInput.setText(String.valueOf(myglobal.user.getprofession()));
		else if(kindStr.equals("unit"))
			userInput.setText(String.valueOf(myglobal.user.getunit()));
		else if(kindStr.equals("weibo"))
			userInput.setText(String.valueOf(myglobal.user.getweibo()));
		else
			userInput.setText("");
		

		// setCancelable(false) means back or an outside tap won't dismiss it. The positive slot
		// carries the cancel label and only closes; the negative slot carries the confirm label
		// and performs the save.
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("取消",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			 	  dialog.cancel();
			    }
			  })
			.setNegativeButton("确定",
		 	  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	contentStr = userInput.getText().toString();
			    	// Empty input is ignored: nothing is stored in myglobal.user and no request is
			    	// sent. Numeric fields are stored as the typed string.
			    	if(!contentStr.equals("")){
			    		if(kindStr.equals("nickName"))
			    			myglobal.user.setnickName(contentStr);
			    		else if(kindStr.equals("age"))
			    			myglobal.user.setage(contentStr);
			    		else if(kindStr.equals("height"))
			    			myglobal.user.setheight(contentStr);
			    		else if(kindStr.equals("weight"))
			    			myglobal.user.setweight(contentStr);
			    		else if(kindStr.equals("graduated"))
			    			myglobal.user.setgraduated(contentStr);
			    		else if(kindStr.equals("profession"))
			    			myglobal.user.setprofession(contentStr);
			    		else if(kindStr.equals("unit"))
			    			myglobal.user.setunit(contentStr);
			    		else if(kindStr.equals("weibo"))
			    			myglobal.user.setweibo(contentStr);
			    		setInformation(kindStr,contentStr);
			    	}
				  }
		        });
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
	}
	
	
	/**
	 * Posts one field update as fldName/value to the MyHttpConnection.updateUserInfo request type.
	 * handler receives the outcome, tagged with that same type.
	 */
	private void setInformation(String kStr,String cStr) {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("fldName", kStr);
		params.put("value", cStr);
		con.post(mContext, MyHttpConnection.updateUserInfo, params, handler);
	}

	
	
	/**
	 * Reloads qu with the children of the shi item at index, then resets qu to its first row. An
	 * out-of-range index queries parentIdx -1 instead.
	 */
	private void updateWheelQu(int index) {
		if(index >= 0 && index < arrIntShi.length)
    		getCityData(arrIntShi[index],3);
    	else
    		getCityData(-1,3);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, arrQu);
		adapter.setTextSize(18);
		qu.setViewAdapter(adapter);
        if(arrQu.length > 0)
        	qu.setCurrentItem(0);
    }
	
	
	
	
	/**
	 * Reads tb_area rows whose parentIdx matches. Type 2 fills the Shi arrays; any other type
	 * fills the Qu arrays. Both arrays are sized from the row count and filled in cursor order,
	 * and the i >= cnt guard stops writes past that size. A null cursor leaves the previous arrays
	 * untouched.
	 */
	public void getCityData(int parentIdx,int type){
		
		String strSql = "select * from tb_area where parentIdx='"+parentIdx+"'";
		Cursor cursor = myglobal.dbAdp.execQuery(strSql);
		
		if(cursor != null){
			int cnt = cursor.getCount();
			if(type == 2){
			    arrShi = new String[cnt];
			    arrIntShi = new int[cnt];
			}else{
				arrQu = new String[cnt];
			    arrIntQu = new int[cnt];
			}
		    int i = 0;
		    while(cursor.moveToNext()){
		    	if(i >= cnt) return;
		    	
		    	if(type == 2){
		    	    arrShi[i] = cursor.getString(cursor.getColumnIndex("areaName"));
		    	    arrIntShi[i] = cursor.getInt(cursor.getColumnIndex("areaIdx"));
		    	}else{
		    		arrQu[i] = cursor.getString(cursor.getColumnIndex("areaName"));
		    	    arrIntQu[i] = cursor.getInt(cursor.getColumnIndex("areaIdx"));
		    	}
		    	
		    	i++;
		    }
		}
		if(cursor != null)
			cursor.close();
	}
	
	
	/**
	 * Linear search that returns the position of the first element equal to value, or -1 when
	 * there is none, including for an empty array.
	 */
	private int getIndexOfArray(int[] arrInt,int value){
		int i;
		for(i=0;i<arrInt.length;i++){
			if(arrInt[i] == value)
				return i;
		}
		return -1;
	}


	/**
	 * Runs on the main thread for every network reply. A status of "-7" in the inherited status is
	 * checked before the reply type: it dismisses the progress dialog and broadcasts
	 * "com.star.love.action.Talogin" instead of handling the result.
	 */
	public Handler handler = new Handler(){
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			
			// The request type, result state and body arrive in the message's data bundle.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			
			if(myglobal.status.equals("-7")){
				if(prog != null){
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent("com.star.love.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent); 
			}else{
				// The progress dialog is dismissed and cleared for every reply, whatever its
				// outcome.
				if(prog != null){
					prog.dismiss();
					prog = null;
				}
				
				switch(type){
				case MyHttpConnection.updateUserInfo:
					setThread_flag(false);
				    // A server error shows a network-settings toast, and a content error shows a
				    // could-not-receive-data toast.
				    if(state == MyHttpConnection.NET_RESULT_ERROR_SERVER){
					    Toast.makeText(mContext,"网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				    }else if(state == MyHttpConnection.NET_RESULT_ERROR_CONTENT){
				    	Toast.makeText(mContext,"不能收取数据。", Toast.LENGTH_SHORT).show();
				    }else if(state == MyHttpConnection.NET_RESULT_OK){
				    	// Only a body of exactly "1" counts as success. It persists the user
				    	// through MyUtil.saveUserBaseInfo and re-renders all fields; any other
				    	// body is ignored without a message.
				    	if(content.equals("1")){
				    		MyUtil.saveUserBaseInfo(mContext);
				    		userinfoSetting();
				    	}
				    }
				    break;
				}
			}
		}
	};

	

	/**
	 * Handles a back press like the back view: it broadcasts, finishes and returns false. Every
	 * other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		
		if((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_BACK)){
			setResultStr();
			finish();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);  
		}
	}
	
	

	/**
	 * Only defers to the base class. Fields are refreshed from onCreate and handler, not on
	 * resume.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
