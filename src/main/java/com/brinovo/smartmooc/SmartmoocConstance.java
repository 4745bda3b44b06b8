/*
 * Holds shared constants: numeric loader IDs, an item count of 10, a first page index of 1 and the
 * UTF-8 charset. Interface fields are implicitly public static final.
 */
package com.brinovo.smartmooc;

import java.nio.charset.Charset;

public interface SmartmoocConstance {

    public interface LoaderID {
        /**
         * 通知消息列表加载器ID
         */
        int Notify_Message_LIST = 1;
        /**
         * 待支付列表加载器ID
         */
        int Wait_Pay_Fragment = 100;
        /**
         * 我的订单列表加载器ID
         */
        int MY_ORDER_Fragment = 101;

        /**
         * 未支付列表加载器ID
         */
        int NOT_PAID_Fragment = 102;
    }

    int ShowDataItem = 10;

    int FirstPageIndex = 1;

    Charset UTF_8 = Charset.forName("UTF-8");

}
