package com.zenmemex.travel.android.pay;

/**
 * 支付宝 PayTask.pay 的返回串，形如 "resultStatus={9000};memo={...};result={...}"。
 * parse() 之后 getResult() 给出状态码：9000 成功，8000 结果确认中，6001 用户取消，4000 失败。
 */
public class AlipayResult {
    private final String rawResult;
    private String resultStatus;

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        resultStatus = valueOf("resultStatus");
    }

    /**
     * 状态码；串中没有 resultStatus 或未 parse 时为 null。
     */
    public String getResult() {
        return resultStatus;
    }

    /**
     * 取 key={value} 中的 value，各段以 ';' 分隔。
     */
    private String valueOf(String key) {
        if (rawResult == null) {
            return null;
        }
        for (String part : rawResult.split(";")) {
            String item = part.trim();
            if (item.startsWith(key + "={") && item.endsWith("}")) {
                return item.substring(key.length() + 2, item.length() - 1);
            }
        }
        return null;
    }
}
