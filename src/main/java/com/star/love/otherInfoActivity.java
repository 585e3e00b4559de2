/*
 * Fills a read-only screen about another user from the shared myglobal.otherUser object. onCreate
 * reads the call_type intent extra. init_view uses that value to pick the title and the visible
 * layout sections, then binds every TextView field. userinfoSetting then writes each field,
 * turning stored integer codes into fixed Chinese labels and using "未定" as the fallback for
 * unknown codes or empty strings. The on-screen back area and the hardware back key both close the
 * activity.
 */
package com.star.love;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyUtil;

/**
 * Activity for viewing another member's data; it is its own click listener, and only the back area
 * is registered with it.
 */
@SuppressLint("HandlerLeak")
public class otherInfoActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * Identity badge whose background shows whether otherUser has a card number.
	 */
	ImageView i_card;
	/**
	 * Views for otherUser's own profile fields, bound in init_view and written in userinfoSetting.
	 */
	TextView t_nickName,t_age,t_living,t_height,t_weight,t_education,t_marriage,t_nationality,t_ddy;
	TextView t_religion,t_birthday,t_graduated,t_profession,t_unit,t_house,t_car,t_hometown,t_family;
	/**
	 * Fields from t_otherAge onward show otherUser's requirements for a partner.
	 */
	TextView t_familyNo,t_child,t_starPlace,t_blood,t_weibo,t_otherAge,t_otherLivingArea,t_otherMarriage;
	TextView t_otherChild,t_otherHeight,t_otherEducation,t_otherMoney;
	/**
	 * Display mode from the intent; 0 is also the default when the extra is absent.
	 */
	int call_type=0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.person_info);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Read before init_view, which branches on it.
		call_type=getIntent().getIntExtra("call_type", 0);
		// Order matters: init_view assigns all view fields and userinfoSetting dereferences them,
		// so swapping these calls would throw NullPointerException.
		init_view();
		userinfoSetting();
	}
	
	private void init_view(){
		RelativeLayout r_btn = (RelativeLayout)findViewById(R.id.r_Back);
		r_btn.setOnClickListener(this);
		TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
		TextView t_head1=(TextView)findViewById(R.id.t_head1);
		LinearLayout l_head=(LinearLayout)findViewById(R.id.l_head);
		LinearLayout l_needs=(LinearLayout)findViewById(R.id.l_needs);
		LinearLayout l_detail=(LinearLayout)findViewById(R.id.l_detail);
		LinearLayout l_condition=(LinearLayout)findViewById(R.id.l_condition);
		i_card=(ImageView)findViewById(R.id.i_card);
		// call_type 0 shows the basic profile, anything else shows the dating conditions
		if(call_type!=0){
			// Conditions mode hides the needs, detail and header sections and shows only the
			// condition block.
			l_needs.setVisibility(View.GONE);
			l_detail.setVisibility(View.GONE);
			l_condition.setVisibility(View.VISIBLE);
			l_head.setVisibility(View.GONE);
			// The title depends on myglobal.user's sex code, not otherUser's: 1 picks the "her"
			// wording, and any other value picks the "his" wording.
			if(myglobal.user.getsex()==1) {
				tvTitle.setText("她的交友条件");
			}
			else {
				tvTitle.setText("他的交友条件");
			}	
		}
		else {
			if(myglobal.user.getsex()==1) {
				tvTitle.setText("她的资料");
			}
			else {
				tvTitle.setText("他的资料");
			}
			// In profile mode, l_needs and l_detail keep whatever visibility the layout gives
			// them; only the header and condition blocks are switched.
			t_head1.setText("基本资料");
			l_head.setVisibility(View.VISIBLE);
			l_condition.setVisibility(View.GONE);
		}
		// All fields are bound in both modes, so userinfoSetting can write to each one whether or
		// not its section is visible.
		t_nickName=(TextView)findViewById(R.id.t_nickName);
		t_age=(TextView)findViewById(R.id.t_age);
		t_living=(TextView)findViewById(R.id.t_living);
		t_height=(TextView)findViewById(R.id.t_height);
		t_weight=(TextView)findViewById(R.id.t_weight);
		t_education=(TextView)findViewById(R.id.t_education);
		t_marriage=(TextView)findViewById(R.id.t_marriage);
		t_nationality=(TextView)findViewById(R.id.t_nationality);
		t_religion=(TextView)findViewById(R.id.t_religion);
		t_ddy=(TextView)findViewById(R.id.t_ddy);
		t_birthday=(TextView)findViewById(R.id.t_birthday);
		t_graduated=(TextView)findViewById(R.id.t_graduated);
		t_profession=(TextView)findViewById(R.id.t_profession);
		t_unit=(TextView)findViewById(R.id.t_unit);
		t_house=(TextView)findViewById(R.id.t_house);
		t_car=(TextView)findViewById(R.id.t_car);
		t_hometown=(TextView)findViewById(R.id.t_hometown);
		t_family=(TextView)findViewById(R.id.t_family);
		t_familyNo=(TextView)findViewById(R.id.t_familyNo);
		t_child=(TextView)findViewById(R.id.t_child);
		t_starPlace=(TextView)findViewById(R.id.t_starPlace);
		t_blood=(TextView)findViewById(R.id.t_blood);
		t_weibo=(TextView)findViewById(R.id.t_weibo);
		t_otherAge=(TextView)findViewById(R.id.t_otherAge);
		t_otherLivingArea=(TextView)findViewById(R.id.t_otherLivingArea);
		t_otherMarriage=(TextView)findViewById(R.id.t_otherMarriage);
		t_otherChild=(TextView)findViewById(R.id.t_otherChild);
		t_otherHeight=(TextView)findViewById(R.id.t_otherHeight);
		t_otherEducation=(TextView)findViewById(R.id.t_otherEducation);
		t_otherMoney=(TextView)findViewById(R.id.t_otherMoney);
	}

	/**
	 * Runs once from onCreate and copies otherUser's data into the views; nothing refreshes them
	 * on resume, so later changes to otherUser are not shown. Each String getter's result has
	 * .equals called on it, so a null return would throw NullPointerException.
	 */
	private void userinfoSetting(){
		// An empty card number shows the not-obtained badge; any other value shows the obtained
		// badge.
		if(myglobal.otherUser.getcardNo().equals("")){
			i_card.setBackgroundResource(R.drawable.identity_notget_icon);
		}
		else {
			i_card.setBackgroundResource(R.drawable.identity_get_icon); 
		}
		// An empty nickname leaves the field blank instead of showing the placeholder.
		if(myglobal.otherUser.getnickName().equals("")){
			t_nickName.setText("");
		}
		else {
			t_nickName.setText(myglobal.otherUser.getnickName());
		}
		if(String.valueOf(myglobal.otherUser.getage()).equals("")){
			t_age.setText("0");
		}
		else {
			// Numbers are shown through String.valueOf, so an age of 28 is displayed as "28".
			t_age.setText(String.valueOf(myglobal.otherUser.getage()));
		}
		if(myglobal.otherUser.getlivingName().equals("")){
			t_living.setText("未定");
		}
		else {
			t_living.setText(myglobal.otherUser.getlivingName());
		}
		if(String.valueOf(myglobal.otherUser.getheight()).equals("")){
			t_height.setText("0");
		}
		else {
			t_height.setText(String.valueOf(myglobal.otherUser.getheight()));
		}
		if(String.valueOf(myglobal.otherUser.getweight()).equals("")){
			t_weight.setText("0");
		}
		else {
			t_weight.setText(String.valueOf(myglobal.otherUser.getweight()));
		}
		// Coded fields below follow one pattern: each known integer maps to a fixed label, and
		// anything else, including 0 or negatives, shows "未定". For education, code 1 shows junior
		// high and each step rises to 6, doctorate.
		if(myglobal.otherUser.geteducation()==1){
			t_education.setText("初中");
		}
		else if(myglobal.otherUser.geteducation()==2){
			t_education.setText("高中");
		}
		else if(myglobal.otherUser.geteducation()==3){
			t_education.setText("大专");
		}
		else if(myglobal.otherUser.geteducation()==4){
			t_education.setText("本科");
		}
		else if(myglobal.otherUser.geteducation()==5){
			t_education.setText("硕士");
		}
		else if(myglobal.otherUser.geteducation()==6){
			t_education.setText("博士");
		}
		else {
			t_education.setText("未定");
		}
		// Marriage codes 1 to 4 cover single, divorced, widowed and other; so 3 shows the widowed
		// label.
		if(myglobal.otherUser.getmarriage()==1){
			t_marriage.setText("未婚");
		}
		else if(myglobal.otherUser.getmarriage()==2){
			t_marriage.setText("离异");
		}
		else if(myglobal.otherUser.getmarriage()==3){
			t_marriage.setText("丧偶");
		}
		else if(myglobal.otherUser.getmarriage()==4){
			t_marriage.setText("其他");
		}
		else {
			t_marriage.setText("未定");
		}
		if(myglobal.otherUser.getnationality()==1){
			t_nationality.setText("汉族");
		}
		else if(myglobal.otherUser.getnationality()==2){
			t_nationality.setText("少数民族");
		}
		else {
			t_nationality.setText("未定");
		}
		if(myglobal.otherUser.getreligion()==1){
			t_religion.setText("佛教");
		}
		else if(myglobal.otherUser.getreligion()==2){
			t_religion.setText("基督教");
		}
		else if(myglobal.otherUser.getreligion()==3){
			t_religion.setText("伊斯兰教");
		}
		else if(myglobal.otherUser.getreligion()==4){
			t_religion.setText("其他宗教");
		}		
		else if(myglobal.otherUser.getreligion()==5){
			t_religion.setText("无");
		}
		else {
			t_religion.setText("未定");
		}
		// Zodiac animal codes 1 to 12 follow the traditional cycle from rat; for example, 5 shows
		// dragon and 13 falls to "未定".
		if(myglobal.otherUser.getddy()==1){
			t_ddy.setText("鼠");
		}
		else if(myglobal.otherUser.getddy()==2){
			t_ddy.setText("牛");
		}
		else if(myglobal.otherUser.getddy()==3){
			t_ddy.setText("虎");
		}
		else if(myglobal.otherUser.getddy()==4){
			t_ddy.setText("兔");
		}
		else if(myglobal.otherUser.getddy()==5){
			t_ddy.setText("龙");
		}
		else if(myglobal.otherUser.getddy()==6){
			t_ddy.setText("蛇");
		}		
		else if(myglobal.otherUser.getddy()==7){
			t_ddy.setText("马");
		}
		else if(myglobal.otherUser.getddy()==8){
			t_ddy.setText("羊");
		}
		else if(myglobal.otherUser.getddy()==9){
			t_ddy.setText("猴");
		}
		else if(myglobal.otherUser.getddy()==10){
			t_ddy.setText("鸡");
		}
		else if(myglobal.otherUser.getddy()==11){
			t_ddy.setText("狗");
		}
		else if(myglobal.otherUser.getddy()==12){
			t_ddy.setText("猪");
		}
		else {
			t_ddy.setText("未定");
		}
		// A birthday whose text is "0" counts as unset and shows blank; any other value is passed
		// to MyUtil.getDate and the returned string is shown.
		if(String.valueOf(myglobal.otherUser.getbirthday()).equals("") || String.valueOf(myglobal.otherUser.getbirthday()).equals("0")){
			t_birthday.setText("");
		}
		else {
			t_birthday.setText(MyUtil.getDate(myglobal.otherUser.getbirthday()));
		}
		if(myglobal.otherUser.getgraduated().equals("")){
			t_graduated.setText("未定");
		}
		else {
			t_graduated.setText(myglobal.otherUser.getgraduated());
		}
		if(myglobal.otherUser.getprofession().equals("")){
			t_profession.setText("未定");
		}
		else {
			t_profession.setText(myglobal.otherUser.getprofession());
		}
		if(myglobal.otherUser.getunit().equals("")){
			t_unit.setText("未定");
		}
		else {
			t_unit.setText(myglobal.otherUser.getunit());
		}
		// House and car share one scheme: 1 means owned, 2 means not owned (renting, for a house),
		// and other values show the placeholder.
		if(myglobal.otherUser.gethouse()==1){
			t_house.setText("已购房");
		}
		else if(myglobal.otherUser.gethouse()==2){
			t_house.setText("租房");
		}
		else {
			t_house.setText("未定");
		}
		if(myglobal.otherUser.getcar()==1){
			t_car.setText("已购车");
		}
		else if(myglobal.otherUser.getcar()==2){
			t_car.setText("没购车");
		}
		else {
			t_car.setText("未定");
		}
		if(myglobal.otherUser.getbirthName().equals("")){
			t_hometown.setText("未定");
		}
		else {
			t_hometown.setText(myglobal.otherUser.getbirthName());
		}
		if(myglobal.otherUser.getfamily()==1){
			t_family.setText("农业户口");
		}
		else if(myglobal.otherUser.getfamily()==2){
			t_family.setText("非农业户口");
		}
		else {
			t_family.setText("未定");
		}
		// Birth order labels cover only 1 to 5, so a value of 6 shows "未定".
		if(myglobal.otherUser.getfamilyNo()==1){
			t_familyNo.setText("老大");
		}
		else if(myglobal.otherUser.getfamilyNo()==2){
			t_familyNo.setText("老二");
		}
		else if(myglobal.otherUser.getfamilyNo()==3){
			t_familyNo.setText("老三");
		}
		else if(myglobal.otherUser.getfamilyNo()==4){
			t_familyNo.setText("老四");
		}
		else if(myglobal.otherUser.getfamilyNo()==5){
			t_familyNo.setText("老五");
		}
		else {
			t_familyNo.setText("未定");
		}
		if(myglobal.otherUser.getchild()==1){
			t_child.setText("有");
		}
		else if(myglobal.otherUser.getchild()==2){
			t_child.setText("无");
		}
		else {
			t_child.setText("未定");
		}
		// Star sign codes 1 to 12 run from Aries to Pisces in calendar order; for example, 10
		// shows Capricorn.
		if(myglobal.otherUser.getstarPlace()==1){
			t_starPlace.setText("白羊座");
		}
		else if(myglobal.otherUser.getstarPlace()==2){
			t_starPlace.setText("金牛座");
		}
		else if(myglobal.otherUser.getstarPlace()==3){
			t_starPlace.setText("双子座");
		}
		else if(myglobal.otherUser.getstarPlace()==4){
			t_starPlace.setText("巨蟹座");
		}
		else if(myglobal.otherUser.getstarPlace()==5){
			t_starPlace.setText("狮子座");
		}
		else if(myglobal.otherUser.getstarPlace()==6){
			t_starPlace.setText("处女座");
		}
		else if(myglobal.otherUser.getstarPlace()==7){
			t_starPlace.setText("天秤座");
		}
		else if(myglobal.otherUser.getstarPlace()==8){
			t_starPlace.setText("天蝎座");
		}
		else if(myglobal.otherUser.getstarPlace()==9){
			t_starPlace.setText("射手座");
		}
		else if(myglobal.otherUser.getstarPlace()==10){
			t_starPlace.setText("摩羯座");
		}
		else if(myglobal.otherUser.getstarPlace()==11){
			t_starPlace.setText("水瓶座");
		}
		else if(myglobal.otherUser.getstarPlace()==12){
			t_starPlace.setText("双鱼座");
		}
		else {
			t_starPlace.setText("未定");
		}
		// Blood type codes run A, B, AB, O, then 5 for a rare type.
		if(myglobal.otherUser.getblood()==1){
			t_blood.setText("A型");
		}
		else if(myglobal.otherUser.getblood()==2){
			t_blood.setText("B型");
		}
		else if(myglobal.otherUser.getblood()==3){
			t_blood.setText("AB型");
		}
		else if(myglobal.otherUser.getblood()==4){
			t_blood.setText("O型");
		}
		else if(myglobal.otherUser.getblood()==5){
			t_blood.setText("稀有血型");
		}
		else {
			t_blood.setText("未定");
		}
		if(myglobal.otherUser.getweibo().equals("")){
			t_weibo.setText("未定");
		}
		else {
			t_weibo.setText(myglobal.otherUser.getweibo());
		}
		// The partner requirement codes below are bounds. For age, code 1 shows "under 25", and
		// each step adds 5 years up to code 6, "under 50".
		if(myglobal.otherUser.getotherAge()==1){
			t_otherAge.setText("25以下");
		}
		else if(myglobal.otherUser.getotherAge()==2){
			t_otherAge.setText("30以下");
		}
		else if(myglobal.otherUser.getotherAge()==3){
			t_otherAge.setText("35以下");
		}
		else if(myglobal.otherUser.getotherAge()==4){
			t_otherAge.setText("40以下");
		}
		else if(myglobal.otherUser.getotherAge()==5){
			t_otherAge.setText("45以下");
		}
		else if(myglobal.otherUser.getotherAge()==6){
			t_otherAge.setText("50以下");
		}
		else {
			t_otherAge.setText("未定");
		}
		// Living area preference: 1 means the same city, 2 means willing to go to the other
		// person's city, and 3 means no preference.
		if(myglobal.otherUser.getotherLivingArea()==1){
			t_otherLivingArea.setText("跟我同个城市");
		}
		else if(myglobal.otherUser.getotherLivingArea()==2){
			t_otherLivingArea.setText("可以去对方城市");
		}
		else if(myglobal.otherUser.getotherLivingArea()==3){
			t_otherLivingArea.setText("无所谓");
		}
		else {
			t_otherLivingArea.setText("未定");
		}
		if(myglobal.otherUser.getotherMarriageHistory()==1){
			t_otherMarriage.setText("无婚史");
		}
		else if(myglobal.otherUser.getotherMarriageHistory()==2){
			t_otherMarriage.setText("无所谓");
		}
		else {
			t_otherMarriage.setText("未定");
		}
		if(myglobal.otherUser.getotherChild()==1){
			t_otherChild.setText("无");
		}
		else if(myglobal.otherUser.getotherChild()==2){
			t_otherChild.setText("无所谓");
		}
		else {
			t_otherChild.setText("未定");
		}
		// Height code 1 means at least 150 cm, and each step adds 5 cm, so code 7 means at least
		// 180 cm.
		if(myglobal.otherUser.getotherHeight()==1){
			t_otherHeight.setText("150cm以上");
		}
		else if(myglobal.otherUser.getotherHeight()==2){
			t_otherHeight.setText("155cm以上");
		}
		else if(myglobal.otherUser.getotherHeight()==3){
			t_otherHeight.setText("160cm以上");
		}
		else if(myglobal.otherUser.getotherHeight()==4){
			t_otherHeight.setText("165cm以上");
		}
		else if(myglobal.otherUser.getotherHeight()==5){
			t_otherHeight.setText("170cm以上");
		}
		else if(myglobal.otherUser.getotherHeight()==6){
			t_otherHeight.setText("175cm以上");
		}
		else if(myglobal.otherUser.getotherHeight()==7){
			t_otherHeight.setText("180cm以上");
		}
		else {
			t_otherHeight.setText("未定");
		}
		// Education requirement codes 1 to 4 mean junior high or above through bachelor or above;
		// unlike the profile field, there are no higher levels.
		if(myglobal.otherUser.getotherEducation()==1){
			t_otherEducation.setText("初中以上");
		}
		else if(myglobal.otherUser.getotherEducation()==2){
			t_otherEducation.setText("高中以上");
		}
		else if(myglobal.otherUser.getotherEducation()==3){
			t_otherEducation.setText("大专以上");
		}
		else if(myglobal.otherUser.getotherEducation()==4){
			t_otherEducation.setText("本科以上");
		}
		else {
			t_otherEducation.setText("未定");
		}
		// Income is compared with the exact literals 1.0 to 4.0, so only those whole values match;
		// a value such as 2.5 shows "未定". Code 4 means no preference.
		if(myglobal.otherUser.getotherMoney()==1.0){
			t_otherMoney.setText("5000以上");
		}
		else if(myglobal.otherUser.getotherMoney()==2.0){
			t_otherMoney.setText("10000以上");
		}
		else if(myglobal.otherUser.getotherMoney()==3.0){
			t_otherMoney.setText("20000以上");
		}
		else if(myglobal.otherUser.getotherMoney()==4.0){
			t_otherMoney.setText("无所谓");
		}
		else {
			t_otherMoney.setText("未定");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back area was given this listener in init_view, so other ids fall through to
		// the default case.
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	 	// On ACTION_DOWN of the back key, the activity finishes and the method returns false,
	 	// reporting the event as not consumed. Other keys and actions go to the superclass.
	 	if (event.getAction() == KeyEvent.ACTION_DOWN){
			 switch (keyCode)
		      {
		        case KeyEvent.KEYCODE_BACK: 
		        	finish();
		            return false;
		        default:
			        	return super.onKeyDown(keyCode, event);
		      }
		 }        
		return super.onKeyDown(keyCode, event);
    }
		
	@Override
	public void onResume() {
		// Only delegates; no data is reloaded here.
		super.onResume(); 
	}
	
	 @Override
	 protected void onDestroy() {
		 // Only delegates; this class holds nothing of its own to release.
		 super.onDestroy();
	}
}
