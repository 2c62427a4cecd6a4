/* App-store SDK internal (missing): the pay module's calls, as PayModule implements them. */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

public interface PayInterface {
    void setEnv(String env);

    void setLogEnable(boolean isLogEnable);

    void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener);

    void buyGoods(String zoneId, PayItem item, String midasKey, byte[] resData, boolean isCanChange, String position,
                  String ysdkExtInfo, PayListener listener);

    void buyGoods(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData, String ysdkExt, PayListener listener);

    void buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener listener);

    String getProductId(boolean isCanChange, PayItem item, String midasKey, String position);

    void setPayEnable(boolean enable, MsgItem msg);
}
