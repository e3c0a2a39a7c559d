/*
 * Handles login by mobile number and verification code, with auto-registration enabled. Mode 3
 * asks the server for a code and is triggered by the send button or sendCaptcha. Mode 1 submits
 * the code, plus sessionId when one is present. Both modes post to the same no-password login
 * method with QuickLoginResponseHandler, which receives the mode. captchaSent gates the send
 * button. showMessage switches the message area between success and error styles and re-enables
 * the login button. The countdown task and handler are built with this fragment.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

public class FragmentQuickLogin extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	static final String TAG = FragmentQuickLogin.class.getName();
	
	EditText mobileInput;
	private EditText captchaInput;
	Button captchaButton;
	Button loginButton;
	TextView errorText;
	private ImageView errorIcon;
	private LinearLayout errorLayout;
	LinearLayout partnerLayout;
	RadioGroup partnerGroup;
	long partnerId;
	Resources resources;
	Activity hostActivity;
	LoginResult.PartnerType selectedPartner;
	/**
	 * volatile makes a write from another thread visible to login. The value is sent as
	 * zenmemex_sessid_1 only when non-null.
	 */
	volatile String sessionId;
	String lastMobile;
	List<LoginResult.PartnerType> partnerTypes = new ArrayList<LoginResult.PartnerType>();
	/**
	 * While this is true, clicking the send button does nothing. This class only reads it.
	 */
	boolean captchaSent;
	private boolean successShown = false;
	Runnable countdownTask = new QuickLoginCountdownTask(this);
	/**
	 * The lint suppression silences the warning about a Handler that holds a reference to its
	 * enclosing object.
	 */
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new QuickLoginCountdownHandler(this);
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_quick_login, null);
		hostActivity = this.getActivity();

		// The inputs, send button, error views and partner area are looked up inside
		// mobile_layout. The login button and the partner radio group are looked up from the root
		// view.
		LinearLayout mobileLayout = (LinearLayout) rootView.findViewById(R.id.mobile_layout);
		mobileInput = (EditText) mobileLayout.findViewById(R.id.mobile);
		captchaInput = (EditText) mobileLayout.findViewById(R.id.captcha);
		captchaButton = (Button) mobileLayout.findViewById(R.id.send_captcha);
		captchaButton.setOnClickListener(this);
		
		loginButton = (Button) rootView.findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		
		errorLayout = (LinearLayout) mobileLayout.findViewById(R.id.error_layout);
		errorLayout.setVisibility(View.GONE);
		errorText = (TextView) mobileLayout.findViewById(R.id.errorText);
		errorIcon = (ImageView) mobileLayout.findViewById(R.id.errorIcon);
		partnerLayout = (LinearLayout) mobileLayout.findViewById(R.id.partner);
		partnerLayout.setVisibility(View.GONE);
		partnerGroup = (RadioGroup) rootView.findViewById(R.id.quick_radio_partner);
		// The focus listener is attached to the code input.
		captchaInput.setOnFocusChangeListener(new QuickLoginFocusListener(this));

		resources = FragmentQuickLogin.this.getResources();
		return rootView;
	}

	@Override
	public void onClick(View view){
		int id = view.getId();
		switch(id){
		case R.id.login:
			this.login(1);
			break;
		case R.id.send_captcha:
			if (!captchaSent){
				this.login(3);
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    switch(requestCode){
	    // Only an OK result that carries data is acted on. The "type" extra and a fixed channel
	    // page url are forwarded only when "type" is non-empty, and then the host returns the
	    // intent and finishes.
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

	// requests a captcha for the entered mobile number
	static void sendCaptcha(FragmentQuickLogin login){
		login.login(3);
	}
	
	/**
	 * The mobile checks show err_mobile_empty or err_mobile_length and return before the button is
	 * disabled. Mode 3 skips the code check entirely.
	 */
	final void login(int fromWhere){
		final String mobile = mobileInput.getText().toString();
		if (EmptyChecker.isEmpty(mobile)){
			showMessage(false, errorText, View.VISIBLE, resources.getString(R.string.err_mobile_empty));
			return;
		}else if(!PhoneUtils.isValidPhone(mobile)){
			showMessage(false, errorText, View.VISIBLE, resources.getString(R.string.err_mobile_length));
			return;
		}
		// lastMobile starts null here. StringUtils.isEmpty is checked before equals, so a number
		// that was never entered keeps the current partner.
		if (StringUtils.isEmpty(lastMobile) || lastMobile.equals(mobile)){
			
		}else{// 非当前用户，需要重置PARTNER
			partnerId = 0;
			partnerLayout.setVisibility(View.GONE);
		}
		
		// The mobile number and is_auto_register "1" are sent in every mode.
		Request_Params params = new Request_Params();
		params.put("mobile", mobile);
		
		params.put("is_auto_register", "1");
		
		// Only mode 1 requires the code. An empty code shows err_captcha_blank and nothing is
		// posted.
		if (fromWhere==1){
			String captcha = captchaInput.getText().toString();
			if (EmptyChecker.isEmpty(captcha)){
				showMessage(false, errorText, View.VISIBLE, resources.getString(R.string.err_captcha_blank));
				return;
			}
			params.put("captcha", captcha);
			if (sessionId != null){
				params.put("zenmemex_sessid_1", sessionId);
			}
		}
		
		params.put("domain", "android");
		// partnerId 0 means no partner. Any other value is sent as its decimal text.
		if (partnerId != 0){
			params.put("partner_id", partnerId+"");
		}
		
		AppConfig.currentActivity = hostActivity;
		// The button stays disabled until showMessage re-enables it.
		loginButton.setEnabled(false);
		// The submit uses AppConfig.currentActivity, which was assigned from hostActivity just
		// above.
		ApiClient.post(AppConfig.currentActivity, "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.member.nopwd.login", params, new QuickLoginResponseHandler(this, hostActivity, fromWhere, mobile));
	}

	/**
	 * The member is set in memory and then saved through a DAO on the host activity, which needs
	 * onCreateView to have run first.
	 */
	static void saveMemberInfo(FragmentQuickLogin login, MemberInfoMode mode){
		BaseDao<MemberInfoMode, Integer> dao = new BaseDao<MemberInfoMode, Integer>(login.hostActivity, MemberInfoMode.class);
		ApplicationWeekend.setMemberInfo(mode);
		dao.save(mode);
	}
	
	/**
	 * The last style applied is kept per instance of this class. Restyling runs only when isSuccess differs
	 * from the last style applied, while text and visibility are set every time.
	 */
	protected final void showMessage(boolean isSuccess, TextView errorText, int visible, String message){
		// Both success and error messages re-enable the button. For example, with successShown
		// false, a call with true applies the success style and sets the flag. A second call with
		// true then skips the restyle.
		loginButton.setEnabled(true);
		errorLayout.setVisibility(visible);
		if (successShown != isSuccess){
			if(isSuccess){
				errorLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.wrong_channel_bg_icon));
				this.errorText.setTextColor(resources.getColor(R.color.success_text));
				errorIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.wrong_icon_2));
			}else{
				errorLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.wrong_channel_icon_2));
				this.errorText.setTextColor(resources.getColor(R.color.error_text));
				errorIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.wrong_icon));
			}
			successShown = isSuccess;
		}
		if (visible == View.VISIBLE){
			// Text over 50 characters keeps its first 50 followed by " ...".
			errorText.setText(message.length()>50? (message.substring(0, 50)+" ...") : message);
		}
	}
	

	/**
	 * The partner tip is appended to the row. partnerId is read from partnerTypes at the same
	 * position, which must be within that list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		TextView selected = (TextView) view.findViewById(R.id.item);
		selected.setText(selected.getText().toString() + resources.getString(R.string.blank_space) + resources.getString(R.string.partner_tips));
		selected.setTextColor(Color.BLACK);
		selected.setBackgroundColor(Color.WHITE);
		selected.setGravity(Gravity.LEFT);		
		partnerId = partnerTypes.get(position).getPartner_id();
	}

	/**
	 * Clearing the selection leaves partnerId unchanged.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent){
	}

}
