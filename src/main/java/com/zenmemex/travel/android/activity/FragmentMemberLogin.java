/*
 * Handles login by mobile number and password. onCreateView wires the buttons and hides the error
 * and partner areas. login validates the input and posts a login request handled by
 * MemberLoginResponseHandler. Mode 1 comes from the login button and sends the password; mode 2
 * comes from loginWithoutPassword and omits it. showMessage reports errors and re-enables the
 * login button that login disables before posting. A partner chosen through onItemSelected is
 * stored in partnerId and sent with the next login. A result with request code 5 closes the host
 * activity with an intent for MainActivity.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.lang.util.text.EmptyChecker;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainActivity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.util.ArrayList;
import java.util.List;

public class FragmentMemberLogin extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	static final String TAG = FragmentMemberLogin.class.getName();

	EditText mobileInput;
	private EditText passwordInput;
	Button loginButton;
	private Button forgetPwdButton;
	TextView errorText;
	private ImageView errorIcon;
	private LinearLayout errorLayout;
	LinearLayout partnerLayout;
	RadioGroup partnerGroup;
	/**
	 * Zero means no partner: partner_id is only added to the request when this is nonzero.
	 */
	long partnerId;
	Resources resources;
	Activity hostActivity;
	LoginResult.PartnerType selectedPartner;
	private String loginUrl;
	List<LoginResult.PartnerType> partnerTypes = new ArrayList<LoginResult.PartnerType>();
	/**
	 * It starts empty, so the first login never resets the partner. This class only reads it.
	 */
	String lastMobile = "";
	/**
	 * Static, so it is shared by every instance of this fragment. In this class it is only read
	 * and cleared, inside showMessage.
	 */
	private static boolean successShown = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_login, null);
		hostActivity = this.getActivity();
		Intent i = hostActivity.getIntent();
		// The "url" extra is read from the host activity's launch intent.
		loginUrl = i.getStringExtra("url");
		
		mobileInput = (EditText) rootView.findViewById(R.id.mobile);
		passwordInput = (EditText) rootView.findViewById(R.id.password);
		loginButton = (Button) rootView.findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		
		forgetPwdButton = (Button) rootView.findViewById(R.id.forgetpwd);
		forgetPwdButton.setOnClickListener(this);

		errorText = (TextView) rootView.findViewById(R.id.errorText);
		errorIcon = (ImageView) rootView.findViewById(R.id.errorIcon);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.error_layout);
		errorLayout.setVisibility(View.GONE);
		partnerLayout = (LinearLayout) rootView.findViewById(R.id.partner);
		partnerLayout.setVisibility(View.GONE);
		partnerGroup = (RadioGroup) rootView.findViewById(R.id.radio_partner);
		passwordInput.setOnFocusChangeListener(new MemberLoginFocusListener(this));

		resources = FragmentMemberLogin.this.getResources();
		return rootView;
	}

	@Override
	public void onClick(View view){
		// Ids other than the two handled below do nothing. The new Intent is only used on the
		// forgot-password path.
		int id = view.getId();
		Intent i = new Intent();
		switch(id){
		case R.id.login:
			this.login(1);
			break;
		case R.id.forgetpwd:
			i.setClass(hostActivity, ForgetPwdActivity.class);
			startActivity(i);
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    switch(requestCode){
	    // Only an OK result that carries data is acted on. The "type" extra and a fixed channel
	    // page url are forwarded to MainActivity only when "type" is non-empty, and then the host
	    // returns that intent and finishes.
	    case 5:
	    	if (resultCode == Activity.RESULT_OK && data != null){
		    	Intent intent = new Intent(hostActivity, MainActivity.class);
		    	String theUrl = data.getStringExtra("type");
		    	if(!EmptyChecker.isEmpty(theUrl)){
		    		intent.putExtra("type", theUrl);
		    		intent.putExtra("url", "http://m.travelapp.example/weixin/vip/channel.html");
		    	}
		    	hostActivity.setResult(Activity.RESULT_OK, intent);
		    	hostActivity.finish();
	    	}
	    	break;
	    default:
	    	break;
	    }
	}

	// logs in without sending the password
	static void loginWithoutPassword(FragmentMemberLogin login){
		login.login(2);
	}

	/**
	 * The checks run in this order: empty mobile, invalid phone, then, in mode 1, empty password.
	 * Each failure shows its message and returns before the button is disabled. For example, an
	 * empty mobile field shows err_mobile_blank and sends nothing.
	 */
	final void login(int fromWhere){
		final String mobile = mobileInput.getText().toString();
		if (EmptyChecker.isEmpty(mobile)){
			showMessage(errorText, View.VISIBLE, resources.getString(R.string.err_mobile_blank));
			return;
		}else if(!PhoneUtils.isValidPhone(mobile)){
			showMessage(errorText, View.VISIBLE, resources.getString(R.string.err_mobile_length));
			return;
		}
		
		// The empty branch keeps the current partner. Only a number that differs from a non-empty
		// lastMobile clears it. For example, with lastMobile "A" and mobile "B", partnerId becomes
		// 0 and the partner area is hidden.
		if (StringUtils.isEmpty(lastMobile) || lastMobile.equals(mobile)){
			
		}else{// 非当前用户，需要重置PARTNER
			partnerId = 0;
			partnerLayout.setVisibility(View.GONE);
		}
		
		Request_Params params = new Request_Params();
		// Only mode 1 reads and requires the password, so mode 2 posts the mobile number alone.
		if (fromWhere==1){
			final String password = passwordInput.getText().toString();
			if (EmptyChecker.isEmpty(password)){
				showMessage(errorText, View.VISIBLE, resources.getString(R.string.err_pwd_blank));
				return;
			}
			params.put("password", password);
		}
		
		params.put("mobile", mobile);
		// The id is sent as text; partnerId 12 becomes "12".
		if (partnerId != 0){
			params.put("partner_id", partnerId+"");
		}
				
		params.put("domain", "android");
		// AppConfig.currentActivity is set to the host before the post.
		AppConfig.currentActivity = hostActivity;
		// Disabling the button blocks repeat submits. The handler receives fromWhere and the
		// mobile number it was posted with.
		loginButton.setEnabled(false);
		ApiClient.post(hostActivity, "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.member.login", params, new MemberLoginResponseHandler(this, hostActivity, fromWhere, mobile));
	}

	/**
	 * The member is set in memory through ApplicationWeekend and then saved through a DAO built on
	 * the host activity. hostActivity must already be assigned, which happens in onCreateView.
	 */
	static void saveMemberInfo(FragmentMemberLogin login, MemberInfoMode mode){
		BaseDao<MemberInfoMode, Integer> dao = new BaseDao<MemberInfoMode, Integer>(login.hostActivity, MemberInfoMode.class);
		ApplicationWeekend.setMemberInfo(mode);
		dao.save(mode);
	}
	
	/**
	 * Every call re-enables the login button. The error style is applied again only when
	 * successShown is set. The text goes to the errorText parameter, while the color goes to the
	 * field of the same name.
	 */
	protected final void showMessage(TextView errorText, int visible, String message){
		loginButton.setEnabled(true);
		errorLayout.setVisibility(visible);
		if (successShown){
			errorLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.wrong_channel_icon_2));
			this.errorText.setTextColor(resources.getColor(R.color.error_text));
			errorIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.wrong_icon));
			successShown = false;
		}
		if (visible == View.VISIBLE){
			// Messages longer than 50 characters are cut. For example, a 60-character message
			// shows its first 50 characters followed by " ...".
			errorText.setText(message.length()>50? (message.substring(0, 50)+" ...") : message);
		}
	}
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		// The partner tip is appended to the chosen row's text. The partnerId is then taken from
		// partnerTypes at the same position, so position must be within that list.
		TextView selected = (TextView) view.findViewById(R.id.item);
		selected.setText(selected.getText().toString() + resources.getString(R.string.blank_space) + resources.getString(R.string.partner_tips));
		selected.setTextColor(Color.BLACK);
		selected.setBackgroundColor(Color.WHITE);
		selected.setGravity(Gravity.LEFT);		
		partnerId = partnerTypes.get(position).getPartner_id();
	}

	/**
	 * Clearing the selection keeps the previous partnerId.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent){
	}

}
