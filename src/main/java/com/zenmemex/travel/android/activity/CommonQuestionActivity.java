/*
 * Shows a fixed list of frequently asked questions. onCreate fills two parallel lists of question
 * and answer text. initList then inflates one row per question, puts the matching answer in it and
 * attaches a listener that expands or collapses that answer. Each listener holds its own row's
 * arrow and answer views, so rows toggle independently of each other.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题
 */
public class CommonQuestionActivity extends DetailActivity {

    /**
     * The two lists are paired by index, so entry i of each must belong together, and answers
     * needs at least as many entries as questions (11 each here).
     */
    List<String> questions = null;
    List<String> answers = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_question);

        // Both lists are filled before initList runs, because initList reads them.
        questions = new ArrayList<String>();
        questions.add("1、忘记密码还能否登录？");
        questions.add("2、已收藏的产品价格是否为实际价格？");
        questions.add("3、订单支付有哪些方式？ ");
        questions.add("4、支付失败的原因有哪些？");
        questions.add("5、申请订单退款有何条件？");
        questions.add("6、订购成功后到景区该如何取票？");
        questions.add("7、跟团游的单房差是什么？ ");
        questions.add("8、酒店最少需要提前多少天预订？");
        questions.add("9、什么是优券？");
        questions.add("10、什么是优币？");
        questions.add("11、优码如何兑换成为优券？");

        answers = new ArrayList<String>();
        answers.add("答：可通过获取手机动态码的方式登陆。 ");
        answers.add("答：不是，请以实际下单时价格为准。");
        answers.add("1） 支付宝支付； 2） 网银支付； 3） 易宝支付； 4） 在线支付； 5） 翼支付。 ");
        answers.add("1） 订单超过限定支付时间，已被系统自动取消； 2） 订单对应的产品库存不足。");
        answers.add("答：根据不同类型产品，申请退款条件各有不同，详情以产品页面规则描述为准。");
        answers.add("答：前往景区指定售票窗口，出示电子门票并验证通过，即可换取景区门票入园游玩。");
        answers.add("答：因旅游过程中的住宿一般是标准间，即两个床位，如果游客的出游人数（成人）为奇数时，有可能需要补足另外一个床位的费用。游客也可以选择接受与其他人拼房，当无法拼房时再补单房差。");
        answers.add("答：需至少提前1个工作日下午17:00前预订（建议提前3天预订）；不接受当天预订。");
        answers.add("答：优券是畅途假期的优惠凭证，下单时可用于抵扣券面金额相等的订单金额。优币最小单位为“元”，在畅途假期中1元优币可抵扣1元RMB订单金额。");
        answers.add("答：优币是畅途假期的虚拟金币，下单时可用于抵扣部分消费金额。优币最小单位为“元”，在畅途假期中1元优币可抵扣1元RMB订单金额。");
        answers.add("1） 游客登录后，可通过“我的畅途—个人信息—我的钱包”的优码兑换功能操作； 2） 游客预订产品填写订单信息时选择使用优券，通过页面的优码兑换功能操作。");
        // 初始化列表
        initList();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        setTitle("常见问题");
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        View container;
        MyTextView arrowText;
        TextView questionText;
        TextView answerView;
        LinearLayout columnView;
        // The loop bound comes from questions alone; answers.get(i) throws if answers is shorter.
        for (int i = 0; i < questions.size(); i++) {
            // Each row is inflated on its own, so every question gets separate view instances for
            // its listener to hold.
            container = LayoutInflater.from(context).inflate(R.layout.view_question_text, null);
            columnView = (LinearLayout)container.findViewById(R.id.ll_column);
            questionText = (TextView)container.findViewById(R.id.tv_column);
            arrowText = (MyTextView)container.findViewById(R.id.mtv_down);
            answerView = (TextView)container.findViewById(R.id.tv_content);
            // 设置问题
            questionText.setText(questions.get(i));
            // 设置回答
            answerView.setText(answers.get(i));
            // 设置箭头点击问题
            columnView.setOnClickListener(new OnClickListener(arrowText, answerView));
            contentLayout.addView(container);
        }
    }

    /**
     * A new instance is made per row, bound to that row's arrow and answer views.
     */
    class OnClickListener implements View.OnClickListener {
        private MyTextView arrowView;
        private TextView answerView;

        public OnClickListener(MyTextView arrowView, TextView answerView) {
            this.answerView = answerView;
            this.arrowView = arrowView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_column:
                    // The arrow's text is the toggle state: the down icon means collapsed, so the
                    // answer is shown and the arrow turns up; any other text switches to the down
                    // icon and hides the answer.
                    if(arrowView.getText().equals(getResources().getString(R.string.ico_arrows_down))) {
                        arrowView.setText(getResources().getString(R.string.ico_arrows_up));
                        answerView.setVisibility(View.VISIBLE);
                    }else {
                        arrowView.setText(getResources().getString(R.string.ico_arrows_down));
                        answerView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
